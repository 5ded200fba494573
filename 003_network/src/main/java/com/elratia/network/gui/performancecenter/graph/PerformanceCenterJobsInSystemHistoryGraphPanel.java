/*
 * History graph of jobs in system for a single node over a date range.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Jobs in system history graph panel.
 * 	 
 */
public class PerformanceCenterJobsInSystemHistoryGraphPanel extends PerformanceCenterDashboardGraphPanel {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterJobsInSystemHistoryGraphPanel.class.getName());

	/**
	 * Constructor.
	 */
	public PerformanceCenterJobsInSystemHistoryGraphPanel(ProductIID hostProductIID, int nodeSystemIID, int dateRange) {
		
		super(hostProductIID, nodeSystemIID, dateRange);
		
		// Created after the super call and before buildChart; the collection holds one series,
		// keyed by the system jobs-in-system text, which its buildSeries fills from the node's
		// history.
		tsCollection = new PerformanceCenterJobsInSystemHistoryTimeSeriesCollection(hostProductIID, nodeSystemIID, dateRange);
		
		buildChart();
	  
	}
	
	@Override
	protected String getYAxisLabel()
	{
		return rbh.getStdMsg("jobs");
	}
	
}
