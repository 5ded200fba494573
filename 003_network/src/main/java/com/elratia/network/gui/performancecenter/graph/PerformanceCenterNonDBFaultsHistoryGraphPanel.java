/*
 * History graph of non-DB faults for a node, drawn as one line per memory pool.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Non DB faults history graph panel.
 * 	
 */
public class PerformanceCenterNonDBFaultsHistoryGraphPanel extends PerformanceCenterDashboardGraphPanel {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterNonDBFaultsHistoryGraphPanel.class);
	
	/**
	 * Constructor.
	 */
	public PerformanceCenterNonDBFaultsHistoryGraphPanel(ProductIID hostProductIID, int nodeSystemIID, int dateRange) {
		
		super(hostProductIID, nodeSystemIID, dateRange);
		
		// Its buildSeries replaces all series with one per non-null memory pool collection, keyed
		// by the collection key as a string; a load failure is only logged at debug level.
		tsCollection = new PerformanceCenterNonDBFaultsHistoryTimeSeriesCollection(hostProductIID, nodeSystemIID, dateRange);
		
		buildChart();
	  
	}

	@Override
	public String getYAxisLabel() {
		return rbh.getStdMsg("faults");
	}
	
	@Override
	protected String getLegendSubtext() {
		// Subtext for the legend, whose entries are the pool ID series keys.
		return rbh.getStdMsg("memory_pool");
	}


}
