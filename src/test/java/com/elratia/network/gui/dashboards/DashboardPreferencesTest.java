package com.elratia.network.gui.dashboards;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * The Dashboards viewer lays out the visible dashboards in the order of their stored positions.
 */
class DashboardPreferencesTest {

	@Test
	void hidingOneDashboardKeepsTheOthersInOrder() {
		DashboardPreferences prefs = new DashboardPreferences();
		// Schedule hidden, the others at their default positions 0, 2, 3, 4 and 5.
		prefs.setShowScheduleIndex(-1);

		// 60 comes before 50, so the order follows the stored positions and not the dashboard
		// values.
		assertArrayEquals(new int[] { 10, 30, 40, 60, 50 }, prefs.getVisibleDashboardList());
	}
}
