/*
 * History graph of jobs in system across the nodes of a node group.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Jobs in system for node group history graph panel.
 * 	 
 */
public class PerformanceCenterJobsInSystemHistoryNodeGroupGraphPanel extends PerformanceCenterDashboardGraphPanel {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterJobsInSystemHistoryNodeGroupGraphPanel.class.getName());

	/**
	 * Constructor.
	 */
	public PerformanceCenterJobsInSystemHistoryNodeGroupGraphPanel(ProductIID hostProductIID, int nodeGroupOid, int dateRange) {
		
		// The node group OID fills the slot that single-node panels use for the node system IID.
		super(hostProductIID, nodeGroupOid, dateRange);
		
		// Its buildSeries replaces all series with one per non-null node collection, named by the
		// node's key text; a load failure is only logged at debug level.
		tsCollection = new PerformanceCenterJobsInSystemHistoryNodeGroupTimeSeriesCollection(hostProductIID, nodeGroupOid, dateRange);
		
		buildChart();
	  
	}
	
	@Override
	protected String getYAxisLabel()
	{
		return rbh.getStdMsg("jobs");
	}
	
}
