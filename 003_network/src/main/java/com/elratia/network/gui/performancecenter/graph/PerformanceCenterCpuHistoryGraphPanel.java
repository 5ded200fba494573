/*
 * Shows the CPU history of one node over a date range. The constructor passes host, node and range
 * to the base panel, then installs a CPU time-series collection and builds the chart.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;

/**
 * PerformanceCenterCpuHistoryGraphPanel is a graph panel dashboard.
 */
public class PerformanceCenterCpuHistoryGraphPanel extends PerformanceCenterDashboardGraphPanel {

    public PerformanceCenterCpuHistoryGraphPanel(ProductIID hostProductIID,
                                                 int nodeSystemIID,
                                                 int dateRange) {

        super(hostProductIID, nodeSystemIID, dateRange);

        // The collection is created with the panel's own host, node and range, and it exists
        // before buildChart is called.
        tsCollection = new PerformanceCenterCpuHistoryTimeSeriesCollection(hostProductIID, nodeSystemIID, dateRange);
        buildChart();
    }

}
