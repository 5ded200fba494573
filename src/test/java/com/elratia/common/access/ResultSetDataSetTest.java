package com.elratia.common.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ResultSetDataSet sizing and closing against PostgreSQL.
 */
class ResultSetDataSetTest {

	private static String url;

	@BeforeAll
	static void createTable() throws Exception {
		url = System.getProperty("ELRATIA_PG_URL", System.getenv().getOrDefault("ELRATIA_PG_URL",
				"jdbc:postgresql://127.0.0.1:5432/elratia_test"));
		try (Connection con = open(); Statement st = con.createStatement()) {
			st.execute("drop table if exists rsds_rows");
			st.execute("create table rsds_rows (n integer)");
			st.execute("insert into rsds_rows select generate_series(1, 15)");
		}
	}

	private static Connection open() throws SQLException {
		return DriverManager.getConnection(url, "elratia", "elratia");
	}

	private static ResultSet query(Connection con, String sql) throws SQLException {
		return con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
	}

	private static final BusinessObjectGenerator NUMBERS = new BusinessObjectGenerator() {
		public Object generateObject(ResultSet rs) throws SQLException {
			return rs.getInt(1);
		}

		public Object[] generateObjectArray(ResultSet rs) {
			throw new UnsupportedOperationException();
		}
	};

	@Test
	void sizeHintAboveRowCountStillGivesEveryRow() throws Exception {
		try (Connection con = open()) {
			DataSet ds = ResultSetDataSet.createDataSet(query(con, "select n from rsds_rows order by n"), NUMBERS, 30);
			assertEquals(15, ds.size());
			assertEquals(15, ds.get(14, 1)[0]);
		}
	}

	@Test
	void failedCopyStillClosesTheConnection() throws Exception {
		Connection con = open();
		BusinessObjectGenerator failing = new BusinessObjectGenerator() {
			public Object generateObject(ResultSet rs) {
				throw new IllegalStateException("bad row");
			}

			public Object[] generateObjectArray(ResultSet rs) {
				throw new UnsupportedOperationException();
			}
		};
		assertThrows(DataSetException.class,
				() -> ResultSetDataSet.createDataSet(query(con, "select n from rsds_rows"), failing, 15));
		assertTrue(con.isClosed());
	}

	@Test
	void closingAReloadableDataSetClosesTheConnection() throws Exception {
		Connection con = open();
		PreparedStatement dataPS = con.prepareStatement("select n from rsds_rows order by n",
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		PreparedStatement countPS = con.prepareStatement("select count(*) from rsds_rows");
		DataSet ds = ResultSetDataSet.createDataSet(dataPS, countPS, dataPS.executeQuery(), NUMBERS, 15);
		ds.close();
		assertTrue(con.isClosed());
	}
}
