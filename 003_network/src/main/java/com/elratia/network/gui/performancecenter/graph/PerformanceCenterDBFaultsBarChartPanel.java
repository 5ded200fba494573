package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceCollection;

/**
 * PerformanceCenterDBFaultsBarChartPanel is a bar graph that displays database faults.
 */
public class PerformanceCenterDBFaultsBarChartPanel extends PerformanceCenterDashboardBarChartPanel {

    private static ResourceBundleHandler  rbh = ResourceBundleHandler.getHandler(PerformanceCenterDBFaultsBarChartPanel.class.getName());

    /**
     * Call to clear old data and display updated data.
     *
     * @param   performanceCollection
     */
    @Override  // from class PerformanceCenterDashboardBarChartPanel
    public void refreshComponent(PerformanceCollection performanceCollection) {
        categoryDataset = new PerformanceCenterDBFaultsCategoryDataset(performanceCollection);
        buildChart();
    }

    /**
     * Builds the string for the x-axis label.
     *
     */
    @Override  // from class PerformanceCenterDashboardBarChartPanel
    protected String getXAxisLabel() {
        return rbh.getText("memory_pool");
    }


    @Override  // from class PerformanceCenterDashboardBarChartPanel
    protected String getYAxisLabel() {
        return rbh.getStdMsg("faults");
    }

    @Override  // from class PerformanceCenterDashboardBarChartPanel
    protected String getToolTip() {
        // The pattern shows {1} as the pool ID and {2} as the value. {0} is not used.
        return rbh.getStdMsg("memory_pool_tool_tip");
    }
}
