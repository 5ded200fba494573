/*
 * Runs the SQL text and parameter binding that SQLWhereClause produces for a DataFilter with
 * CONJUNCTION_NOT, over a five-row PostgreSQL table. getSQL builds the condition text spliced into
 * the prepared statement. prepareSQLWhereClause then binds the criteria values into that same
 * statement, so both calls must get the same filter.
 */
package com.elratia.common.access;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A negating filter with several criteria gives SQL that runs and excludes each criterion.
 */
class SQLWhereClauseTest {

	@Test
	void negatingFilterWithTwoCriteriaExcludesBoth() throws Exception {
		String url = System.getProperty("ELRATIA_PG_URL", System.getenv().getOrDefault("ELRATIA_PG_URL",
				"jdbc:postgresql://127.0.0.1:5432/elratia_test"));
		DataFilter filter = new DataFilter(DataFilter.CONJUNCTION_NOT, new FilterCriteria[] {
				new FilterCriteria("n", 3, 4), new FilterCriteria("n", 1, 0) });
		try (Connection con = DriverManager.getConnection(url, "elratia", "elratia"); Statement st = con.createStatement()) {
			st.execute("drop table if exists where_not_rows");
			st.execute("create table where_not_rows (n integer)");
			st.execute("insert into where_not_rows values (1), (2), (3), (4), (5)");
			List<Integer> found = new ArrayList<Integer>();
			try (PreparedStatement ps = con.prepareStatement("select n from where_not_rows where "
					+ SQLWhereClause.getSQL(filter, false) + " order by n")) {
				// Binding starts at index 1 because the spliced condition holds the statement's
				// only placeholders.
				SQLWhereClause.prepareSQLWhereClause(ps, 1, filter);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						found.add(rs.getInt(1));
					}
				}
			}
			// Rows 1, 4 and 5 must be gone. Between them, the two criteria match those three
			// values, and the negation drops each one.
			assertEquals(List.of(2, 3), found);
			st.execute("drop table where_not_rows");
		}
	}
}
