/*
 * Bar chart panel for response time per node: each refresh builds a new dataset from the given
 * collections and rebuilds the chart, with axis and tooltip text read from the resource bundle.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceCollection;

public class PerformanceCenterResponseTimeNodeGroupBarChartPanel extends PerformanceCenterDashboardBarChartPanel {

    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(PerformanceCenterResponseTimeNodeGroupBarChartPanel.class.getName());

    @Override
    public void refreshComponent(PerformanceCollection[] performCollections) {
        // The dataset is replaced before buildChart, so the chart is built from the new
        // collections rather than the previous ones.
        categoryDataset = new PerformanceCenterResponseTimeNodeGroupCategoryDataset(performCollections);
        buildChart();
    }

    @Override
    protected String getXAxisLabel() {
        return rbh.getText("node");
    }

    @Override
    protected String getYAxisLabel() {
        return rbh.getStdMsg("seconds");
    }

    @Override
    protected String getToolTip() {
        return rbh.getStdMsg("time_tool_tip");
    }
}
