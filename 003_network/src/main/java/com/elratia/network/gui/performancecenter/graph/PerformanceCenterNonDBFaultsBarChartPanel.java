package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceCollection;

/**
 * A Class to render bar Chart Of Non DB Fault count By Pool
 * 
 *
 */
public class PerformanceCenterNonDBFaultsBarChartPanel extends PerformanceCenterDashboardBarChartPanel {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterNonDBFaultsBarChartPanel.class.getName());

	/**
	 * Refresh the graph.
	 */
	@Override
	public void refreshComponent(PerformanceCollection performanceCollection) {
				
		// Refresh the data
		categoryDataset = new PerformanceCenterNonDBFaultsCategoryDataset(performanceCollection);
		
		// The dataset is replaced before buildChart, so the chart reflects the collection just
		// passed in.
		buildChart();

	}
	
	@Override
	protected String getXAxisLabel()
	{
		// The x axis label is read with getText, while the other labels use getStdMsg.
		return rbh.getText("memory_pool");
	}
	
	@Override
	protected String getYAxisLabel()
	{
		return rbh.getStdMsg("faults");
	}
	
	@Override
	protected String getToolTip()
	{
		return rbh.getStdMsg("memory_pool_tool_tip");
	}

}
