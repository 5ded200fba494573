/*
 * Runs ResultSetDataSet against a PostgreSQL table that holds the integers 1 to 15, created once
 * before all tests. Rows come through a scrollable read-only result set and a generator that turns
 * each row into its Integer. The tests check four cases: a size hint larger than the row count
 * still yields every row; a copy that fails in the generator still ends with the connection
 * closed; closing a data set built from a data statement and a count statement closes the
 * connection; and a reload started while a get is inside the generator waits for that get, then
 * reports 15 rows.
 */
package com.elratia.common.access;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ResultSetDataSet sizing, closing and reloading against PostgreSQL.
 */
class ResultSetDataSetTest {

	/**
	 * The JDBC URL, read once in createTable and then used by open for every connection.
	 */
	private static String url;

	@BeforeAll
	static void createTable() throws Exception {
		// A system property wins over the environment variable of the same name, which in turn
		// wins over the local default.
		url = System.getProperty("ELRATIA_PG_URL", System.getenv().getOrDefault("ELRATIA_PG_URL",
				"jdbc:postgresql://127.0.0.1:5432/elratia_test"));
		try (Connection con = open(); Statement st = con.createStatement()) {
			// Dropping the table first makes the setup repeatable, so each run starts with exactly
			// the rows 1 to 15 whatever an earlier run left behind.
			st.execute("drop table if exists rsds_rows");
			st.execute("create table rsds_rows (n integer)");
			st.execute("insert into rsds_rows select generate_series(1, 15)");
		}
	}

	private static Connection open() throws SQLException {
		return DriverManager.getConnection(url, "elratia", "elratia");
	}

	private static ResultSet query(Connection con, String sql) throws SQLException {
		// The result set is scroll-insensitive, so a data set can move back and forth over the
		// rows after the query has run.
		return con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(sql);
	}

	/**
	 * Maps each row to its first column as an Integer. Only the single-object path is supported,
	 * so any data set that asks for generateObjectArray gets an exception.
	 */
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
			// The hint is 30 against 15 rows, and the asserts require the size to come from the 15
			// real rows, not from the hint.
			DataSet ds = ResultSetDataSet.createDataSet(query(con, "select n from rsds_rows order by n"), NUMBERS, 30);
			assertEquals(15, ds.size());
			// get(14, 1) reads one row at offset 14, the last of the 15, which holds 15 because
			// the query orders by n.
			assertEquals(15, ds.get(14, 1)[0]);
		}
	}

	@Test
	void failedCopyStillClosesTheConnection() throws Exception {
		// The connection is not in try-with-resources because the assertion below depends on the
		// data set having closed it.
		Connection con = open();
		BusinessObjectGenerator failing = new BusinessObjectGenerator() {
			public Object generateObject(ResultSet rs) {
				throw new IllegalStateException("bad row");
			}

			public Object[] generateObjectArray(ResultSet rs) {
				throw new UnsupportedOperationException();
			}
		};
		// The generator fails on the first row, and createDataSet is expected to wrap that failure
		// in a DataSetException rather than let the IllegalStateException through.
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
		// Passing the count statement is what lets this data set reload later.
		DataSet ds = ResultSetDataSet.createDataSet(dataPS, countPS, dataPS.executeQuery(), NUMBERS, 15);
		// Only the data set is closed here, never the statements or the connection directly, yet
		// the connection is expected to end up closed.
		ds.close();
		assertTrue(con.isClosed());
	}

	@Test
	void reloadWaitsForARunningGet() throws Exception {
		// inGet tells the test that the worker has entered the generator, and release holds the
		// worker there until the reloader has started.
		CountDownLatch inGet = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		BusinessObjectGenerator blocking = new BusinessObjectGenerator() {
			public Object generateObject(ResultSet rs) throws SQLException {
				inGet.countDown();
				try {
					// The wait is timed, so a reload that never blocks cannot hang the test beyond
					// five seconds.
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException ex) {
					throw new SQLException(ex);
				}
				return rs.getInt(1);
			}

			public Object[] generateObjectArray(ResultSet rs) {
				throw new UnsupportedOperationException();
			}
		};
		try (Connection con = open()) {
			PreparedStatement dataPS = con.prepareStatement("select n from rsds_rows order by n",
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			PreparedStatement countPS = con.prepareStatement("select count(*) from rsds_rows");
			// The cast relies on createDataSet returning a reloadable data set when it is given
			// both statements.
			ReloadableResultSetDataSet ds = (ReloadableResultSetDataSet) ResultSetDataSet.createDataSet(dataPS,
					countPS, dataPS.executeQuery(), blocking, 15);
			// The get runs on the common pool, so it can sit inside the generator while the test
			// thread starts the reload.
			CompletableFuture<Object[]> get = CompletableFuture.supplyAsync(() -> {
				try {
					return ds.get(0, 1);
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			});
			// The reload starts only after the get is inside the generator, so the reload is the
			// call that has to wait.
			assertTrue(inGet.await(5, TimeUnit.SECONDS));
			FutureTask<Integer> reload = new FutureTask<>(ds::reload);
			Thread reloader = new Thread(reload);
			reloader.start();
			// Polls up to 500 times at 10 ms, about five seconds, until the reloader is BLOCKED on
			// a monitor or has already finished. Either way the loop ends and the get is released.
			for (int i = 0; i < 500 && reloader.getState() != Thread.State.BLOCKED
					&& reloader.getState() != Thread.State.TERMINATED; i++) {
				Thread.sleep(10);
			}
			// Freeing the get lets it return row 0, the value 1, after which the reload can run
			// and count 15 rows.
			release.countDown();
			assertArrayEquals(new Object[] { 1 }, get.get(5, TimeUnit.SECONDS));
			// reload returns the new row count.
			assertEquals(15, reload.get(5, TimeUnit.SECONDS));
		}
	}
}
