/*
 * Bar chart of interactive response time for one node, with the y axis labelled by the seconds
 * message and the x axis by the metrics message.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceCollection;

/**
 * A bar Chart Panel to render response time
 * 
 *
 */
public class PerformanceCenterResponseTimeBarChartPanel extends PerformanceCenterDashboardBarChartPanel {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterResponseTimeBarChartPanel.class.getName());

	/**
	 * Refresh the graph.
	 */
	@Override
	public void refreshComponent(PerformanceCollection performanceCollection) {
				
		// Refresh the data
		categoryDataset = new PerformanceCenterResponseTimeCategoryDataset(performanceCollection);
		
		// The new dataset holds at most two bars, average and maximum interactive response, each
		// added only when that metric is non-null, so a collection with neither leaves the dataset
		// empty.
		buildChart();

	}
	
	@Override
	protected String getXAxisLabel()
	{
		return rbh.getStdMsg("metrics");
	}
	
	@Override
	protected String getYAxisLabel()
	{
		return rbh.getStdMsg("seconds");
	}
	
	@Override
	protected String getToolTip()
	{
		return rbh.getStdMsg("response_time_tool_tip");
	}

}
