/*
 * Bar chart of each disk's current used percentage. Each refreshComponent call builds a new
 * disk-used category dataset from the given collection and rebuilds the chart. The x axis is
 * labelled by disk number and the y axis in percent.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceCollection;

public class PerformanceCenterDiskUsageBarChartPanel extends PerformanceCenterDashboardBarChartPanel
{
    private static ResourceBundleHandler rbh =
            ResourceBundleHandler.getHandler(PerformanceCenterDiskUsageBarChartPanel.class.getName());

    @Override
    public void refreshComponent(PerformanceCollection performanceCollection)
    {
        // A new dataset is built on each refresh, and buildChart then draws from it.
        categoryDataset = new PerformanceCenterDiskUsedCategoryDataset(performanceCollection);
        buildChart();
    }

    @Override
    protected String getXAxisLabel()
    {
        return rbh.getText("disk_number");
    }

    @Override
    protected String getYAxisLabel()
    {
        return rbh.getStdMsg("percent");
    }

    @Override
    protected String getToolTip()
    {
        return rbh.getStdMsg("disk_unit_tool_tip");
    }
}
