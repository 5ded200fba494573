/*
 * Shows the ASP history of one node over a date range. The constructor passes host, node and range
 * to the base panel, then installs an ASP time-series collection and builds the chart.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;

/**
 * PerformanceCenterAspHistoryGraphPanel is a graph panel dashboard.
 */
public class PerformanceCenterAspHistoryGraphPanel extends PerformanceCenterDashboardGraphPanel {

    public PerformanceCenterAspHistoryGraphPanel(ProductIID hostProductIID,
                                                 int nodeSystemIID,
                                                 int dateRange) {

        super(hostProductIID, nodeSystemIID, dateRange);

        // The collection is created with the same host, node and range as the panel, before
        // buildChart runs.
        tsCollection = new PerformanceCenterAspHistoryTimeSeriesCollection(hostProductIID, nodeSystemIID, dateRange);
        buildChart();
    }

}
