package com.elratia.network.core.busobj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The supported dashboards and products pair by position, as getProductType pairs them.
 */
class DashboardMetricTest {

	@Test
	void supportedDashboardsPairWithTheirProducts() {
		assertEquals(DashboardMetric.SUPPORTED_PRODUCTS.length, DashboardMetric.SUPPORTED_DASHBOARDS.length);
		for (int i = 0; i < DashboardMetric.SUPPORTED_PRODUCTS.length; i++) {
			assertEquals(DashboardMetric.SUPPORTED_DASHBOARDS[i],
					DashboardMetric.getProductType(DashboardMetric.SUPPORTED_PRODUCTS[i]));
		}
	}
}
