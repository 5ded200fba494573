/*
 * Runs SQLManagerHelper against a PostgreSQL table described by an XML mapping, asking for a
 * filtered and sorted DataSet. It also checks DataFilterMatcher on a field that Proxy lacks. The
 * database test rebuilds fs_proxy on each run and needs a server at the URL taken from
 * ELRATIA_PG_URL. It reads every row before closing the DataSet. The second test needs no
 * database.
 */
package com.elratia.common.core.access.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.DataFilterMatcher;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterFieldConstants;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * A manager's DataSet of rows that pass a DataFilter, in the order of a SortField, as the table
 * models ask the managers for it (AbstractHelpingDatabaseManager.getDataSet to SQLManagerHelper).
 */
class DataSetFilterSortTest {

	/**
	 * Maps columns pname and pdesc to Proxy setters of type String, each mapping carrying its own
	 * sort attribute.
	 */
	private static final String MAPPING = "<database-mappings><association class=\"" + Proxy.class.getName()
			+ "\" table=\"fs_proxy\"><mapping field=\"pname\" method=\"setName\" type=\"String\" sort=\"10101\"/>"
			+ "<mapping field=\"pdesc\" method=\"setDescription\" type=\"String\" sort=\"20202\"/>"
			+ "</association></database-mappings>";

	@Test
	void managerDataSetIsFilteredAndSorted() throws Exception {
		// The system property overrides the environment variable, and the environment variable
		// overrides the local default.
		String url = System.getProperty("ELRATIA_PG_URL", System.getenv().getOrDefault("ELRATIA_PG_URL",
				"jdbc:postgresql://127.0.0.1:5432/elratia_test"));
		SQLManagerHelper helper = new SQLManagerHelper(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(MAPPING.getBytes(StandardCharsets.UTF_8))));

		try (Connection con = DriverManager.getConnection(url, "elratia", "elratia"); Statement st = con.createStatement()) {
			// The table is dropped and recreated, so rows from an earlier run cannot change the
			// counts.
			st.execute("drop table if exists fs_proxy");
			st.execute("create table fs_proxy (pname varchar(10), pdesc varchar(10))");
			st.execute("insert into fs_proxy values ('B', 'x'), ('C', 'y'), ('A', 'x')");

			DataFilter filter = new DataFilter();
			// The criterion names the getter and keeps rows whose description equals x, which are
			// B and A but not C.
			filter.addCriteria(new FilterCriteria("getDescription", "x", FilterFieldConstants.OPERATOR_EQUALS));
			DataSet ds = helper.getDataSet(con, new Proxy(), filter, new GenericSortField(Proxy.SORT_NAME,
					SortField.SORT_DESCENDING), null, false);
			// Reads from 0 to size, so every row is in memory before the DataSet is closed.
			Object[] rows = ds.get(0, ds.size());
			ds.close(); // the DataSet owns the connection and closes it

			assertEquals(2, rows.length);
			assertEquals("B", ((Proxy) rows[0]).getName());
			// Descending by name puts B before A.
			assertEquals("A", ((Proxy) rows[1]).getName());
		}
	}

	@Test
	void filterOnMissingFieldFails() {
		DataFilter filter = new DataFilter();
		filter.addCriteria(new FilterCriteria("colour", "red", FilterFieldConstants.OPERATOR_EQUALS));
		// colour is not a field of Proxy, so matching throws ActionFailedException instead of
		// treating the row as a non-match.
		assertThrows(ActionFailedException.class, () -> new DataFilterMatcher(filter).matches(new Proxy()));
	}
}
