/*
 * Integration test of CommonCalendarObjectDMJdbc against PostgreSQL. A calendar.rbtcal table is
 * rebuilt once before all tests. One test reads the data set from getProxyList and checks
 * isInDatabase; the other points the manager at a port where no server listens. User and password
 * travel inside the shared url because the manager is given only the url.
 */
package com.elratia.common.access.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.Proxy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Lists calendars from the database through AbstractDatabaseManager's connections and
 * statements, DefaultProxyGenerator and ResultSetDataSet.
 */
class CommonCalendarObjectDMJdbcTest {

	private static String url;

	@BeforeAll
	static void createTable() throws Exception {
		String base = System.getProperty("ELRATIA_PG_URL", System.getenv().getOrDefault("ELRATIA_PG_URL",
				"jdbc:postgresql://127.0.0.1:5432/elratia_test"));
		// Adds '&' when the base url already has a query string, otherwise '?'. For example,
		// ".../elratia_test" becomes ".../elratia_test?user=elratia&password=elratia".
		url = base + (base.contains("?") ? "&" : "?") + "user=elratia&password=elratia";
		try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
			st.execute("create schema if not exists calendar");
			st.execute("drop table if exists calendar.rbtcal");
			st.execute("create table calendar.rbtcal (calendar_name char(10), description varchar(50), prd_instance_id int)");
			// WEEKEND and HOLIDAYS have prd_instance_id 0, while MONTHEND has 7.
			st.execute("insert into calendar.rbtcal values ('WEEKEND', 'Saturdays and Sundays', 0), "
					+ "('HOLIDAYS', 'Public holidays', 0), ('MONTHEND', 'Last day', 7)");
		}
	}

	@Test
	void listsCalendarsInNameOrder() throws Exception {
		CommonCalendarObjectDMJdbc dm = new CommonCalendarObjectDMJdbc(url, "calendar", "COMMON.CommonCalendarDM");
		DataSet ds = dm.getProxyList();
		// Reads every row from offset 0 up to size, then closes the data set before any assertion.
		Object[] rows = ds.get(0, ds.size());
		ds.close();
		assertEquals(3, rows.length);
		assertEquals("HOLIDAYS", ((Proxy) rows[0]).getName());
		assertEquals("Public holidays", ((Proxy) rows[0]).getDescription());
		// Sorted by name the rows are HOLIDAYS, MONTHEND and WEEKEND, so index 1 is MONTHEND with
		// product id 7.
		assertEquals(7, ((Proxy) rows[1]).getProductIIDInt());
		assertTrue(dm.isInDatabase("WEEKEND"));
		// MONTHEND exists in the table, yet false is expected; in the rows its only difference
		// from WEEKEND is prd_instance_id 7 instead of 0.
		assertFalse(dm.isInDatabase("MONTHEND"));
	}

	@Test
	void unreachableDatabaseIsResourceUnavailable() {
		// The constructor sits outside assertThrows, so it must not touch the database. The
		// failure has to surface at getProxyList as ResourceUnavailableException.
		CommonCalendarObjectDMJdbc dm = new CommonCalendarObjectDMJdbc("jdbc:postgresql://127.0.0.1:1/none", "calendar", "X");
		assertThrows(ResourceUnavailableException.class, dm::getProxyList);
	}
}
