package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceCollection;

/**
 * PerformanceCenterAspBarChartPanel is a bar graph that displays system ASP.
 */
public class PerformanceCenterAspBarChartPanel extends PerformanceCenterDashboardBarChartPanel {

    private static ResourceBundleHandler  rbh = ResourceBundleHandler.getHandler(PerformanceCenterAspBarChartPanel.class.getName());

    /**
     * Call to clear old data and display updated data.
     *
     * @param   performanceCollections
     */
    @Override  // from class PerformanceCenterDashboardBarChartPanel
    public void refreshComponent(PerformanceCollection[] performanceCollections) {
        categoryDataset = new PerformanceCenterAspCategoryDataset(performanceCollections);
        buildChart();
    }

    /**
     * Builds the string for the x-axis label.
     *
     */
    @Override  // from class PerformanceCenterDashboardBarChartPanel
    protected String getXAxisLabel() {
        return rbh.getText("node");
    }

    /**
     * Builds the string for the y-axis label.
     *
     */
    @Override  // from class PerformanceCenterDashboardBarChartPanel
    protected String getYAxisLabel() {
        return rbh.getStdMsg("percent");
    }

    /**
     * Builds the string for the tool tip.
     *
     */
    @Override  // from class PerformanceCenterDashboardBarChartPanel
    protected String getToolTip() {
        return rbh.getStdMsg("time_percent_tool_tip");
    }

}
