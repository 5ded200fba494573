/*
 * Time-series graph of disk usage history for one system over the chosen date range. Its legend
 * and tooltips are labelled with the disk unit message.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;

public class PerformanceCenterDiskUsageHistoryGraphPanel
    extends PerformanceCenterDashboardGraphPanel
{
    private static ResourceBundleHandler rbh =
            ResourceBundleHandler.getHandler(PerformanceCenterDiskUsageHistoryGraphPanel.class);

    public PerformanceCenterDiskUsageHistoryGraphPanel(ProductIID hostProductIID,
                                                       int nodeSystemIID,
                                                       int dateRange)
    {
        super(hostProductIID, nodeSystemIID, dateRange);

        // Must be assigned before buildChart, which hands tsCollection to the chart as its
        // dataset.
        tsCollection = new PerformanceCenterDiskUsageHistoryTimeSeriesCollection(hostProductIID,
                                                                                 nodeSystemIID,
                                                                                 dateRange);
        buildChart();
    }

    /**
     * Shown left of the legend and used, followed by a space, as the tooltip prefix.
     */
    @Override
    protected String getLegendSubtext()
    {
        return rbh.getStdMsg("disk_unit");
    }
}
