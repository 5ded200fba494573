/*
 * Shows ASP history for every node in a node group. The group oid goes into the base panel's
 * second argument, the same position the single-node panels use for a node system id.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;

/**
 * PerformanceCenterAspHistoryNodeGroupGraphPanel is a graph panel dashboard to display ASP
 * for historical nodegroups.
 */
public class PerformanceCenterAspHistoryNodeGroupGraphPanel extends PerformanceCenterDashboardGraphPanel {

    public PerformanceCenterAspHistoryNodeGroupGraphPanel(ProductIID hostProductIID,
                                                          int nodeGroupOid,
                                                          int dateRange) {

        super(hostProductIID, nodeGroupOid, dateRange);

        // The group collection adds one series per node each time it builds its series, so the
        // chart has a line for each node.
        tsCollection = new PerformanceCenterAspHistoryNodeGroupTimeSeriesCollection(hostProductIID, nodeGroupOid, dateRange);
        buildChart();
    }

}
