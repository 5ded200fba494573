/*
 * History graph of response time for a single node over a date range, with the y axis labelled by
 * the seconds message.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Response time history graph panel.
 *	
 */
public class PerformanceCenterResponseTimeHistoryGraphPanel extends PerformanceCenterDashboardGraphPanel {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterResponseTimeHistoryGraphPanel.class);
	
	/**
	 * Constructor.
	 */
	public PerformanceCenterResponseTimeHistoryGraphPanel(ProductIID hostProductIID, int nodeSystemIID, int dateRange) {
		super(hostProductIID, nodeSystemIID, dateRange);
		
		// The collection receives the same host product, node system IID and date range as the
		// panel itself.
		tsCollection = new PerformanceCenterResponseTimeHistoryTimeSeriesCollection(hostProductIID, nodeSystemIID, dateRange);

	  	buildChart();
	  
	}
	
	/**
	 * @see com.elratia.network.gui.performancecenter.graph.PerformanceCenterDashboardGraphPanel#getYAxisLabel()
	 */
	@Override
	public String getYAxisLabel() {
		return rbh.getStdMsg("seconds");
	}
}
