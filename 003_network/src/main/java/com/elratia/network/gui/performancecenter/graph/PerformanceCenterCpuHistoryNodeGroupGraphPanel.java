/*
 * Shows CPU history for each node in a node group. The group oid goes where the single-node panels
 * pass a node system id, and the constructor installs the group CPU collection before building the
 * chart.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;

/**
 * PerformanceCenterCpuHistoryNodeGroupGraphPanel is a graph panel dashboard.
 */
public class PerformanceCenterCpuHistoryNodeGroupGraphPanel extends PerformanceCenterDashboardGraphPanel {

    public PerformanceCenterCpuHistoryNodeGroupGraphPanel(ProductIID hostProductIID,
                                                          int nodeGroupOid,
                                                          int dateRange) {

        super(hostProductIID, nodeGroupOid, dateRange);

        tsCollection = new PerformanceCenterCpuHistoryNodeGroupTimeSeriesCollection(hostProductIID, nodeGroupOid, dateRange);
        buildChart();
    }

}
