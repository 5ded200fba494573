/*
 * Shows the database-fault history of one node over a date range through a dedicated time-series
 * collection. Unlike the ASP and CPU history panels, it also overrides the y-axis label and the
 * legend subtext with its own resource texts.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * PerformanceCenterDBFaultsHistoryGraphPanel is a graph panel dashboard.
 */
public class PerformanceCenterDBFaultsHistoryGraphPanel extends PerformanceCenterDashboardGraphPanel {

    private static ResourceBundleHandler  rbh = ResourceBundleHandler.getHandler(PerformanceCenterDBFaultsHistoryGraphPanel.class);


    public PerformanceCenterDBFaultsHistoryGraphPanel(ProductIID hostProductIID,
                                                      int nodeSystemIID,
                                                      int dateRange) {

        super(hostProductIID, nodeSystemIID, dateRange);

        tsCollection = new PerformanceCenterDBFaultsHistoryTimeSeriesCollection(hostProductIID, nodeSystemIID, dateRange);
        buildChart();
    }

    /**
     * Overridden as public, so callers outside the class hierarchy can read the label; the text
     * comes from the "faults" standard message.
     */
    @Override  // from class PerformanceCenterDashboardGraphPanel
    public String getYAxisLabel() {
        return rbh.getStdMsg("faults");
    }


    /**
     * Supplies the "memory_pool" standard message for the legend subtext.
     */
    @Override  // from class PerformanceCenterDashboardGraphPanel
    protected String getLegendSubtext() {
        return rbh.getStdMsg("memory_pool");
    }

}
