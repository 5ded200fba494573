/*
 * Bar chart of jobs in system by node, with axis and tool tip texts read from this class's
 * resource bundle.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceCollection;

/**
 * A Class to render bar Chart Of Jobs In System By Node
 * 
 *
 */
public class PerformanceCenterJobsInSystemBarChartPanel extends PerformanceCenterDashboardBarChartPanel {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterJobsInSystemBarChartPanel.class.getName());

	/**
	 * Refresh the graph.
	 */
	@Override
	public void refreshComponent(PerformanceCollection[] performanceCollections) {
				
		// Refresh the data
		categoryDataset = new PerformanceCenterJobsInSystemCategoryDataset(performanceCollections);
		
		// The dataset is rebuilt on every refresh rather than updated in place; it holds one value
		// per node, keyed by node name, and uses zero for a node with no jobs-in-system metric.
		buildChart();

	}
	
	@Override
	protected String getXAxisLabel()
	{
		return rbh.getText("node");
	}
	
	@Override
	protected String getYAxisLabel()
	{
		return rbh.getStdMsg("jobs");
	}
	
	@Override
	protected String getToolTip()
	{
		return rbh.getStdMsg("time_tool_tip");
	}

}
