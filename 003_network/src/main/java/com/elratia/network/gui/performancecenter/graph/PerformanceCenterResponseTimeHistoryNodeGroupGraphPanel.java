/*
 * History graph of response time across the nodes of a node group, one line per node, with the y
 * axis labelled by the seconds message.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Response time node group history graph panel.
 *	
 */
public class PerformanceCenterResponseTimeHistoryNodeGroupGraphPanel extends PerformanceCenterDashboardGraphPanel {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterResponseTimeHistoryNodeGroupGraphPanel.class);
	
	/**
	 * Constructor.
	 */
	public PerformanceCenterResponseTimeHistoryNodeGroupGraphPanel(ProductIID hostProductIID, int nodeGroupOid, int dateRange) {
		super(hostProductIID, nodeGroupOid, dateRange);
		
		// Its buildSeries clears old series and adds one per non-null node collection, named by
		// the node's key text; a load failure is only logged at debug level.
		tsCollection = new PerformanceCenterResponseTimeHistoryNodeGroupTimeSeriesCollection(hostProductIID, nodeGroupOid, dateRange);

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
