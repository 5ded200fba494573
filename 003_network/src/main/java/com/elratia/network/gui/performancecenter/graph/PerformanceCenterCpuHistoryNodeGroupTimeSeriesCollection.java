/*
 * Builds one CPU history series for each node in a node group. Every buildSeries call removes all
 * existing series, fetches the group's per-node CPU histories for dateRange from the host's
 * performance-metrics data manager, adds a series for each non-null entry under its key text, and
 * then hands the entire array to buildGraphData. Because the method is synchronized, concurrent
 * rebuilds run one after another. If anything throws, the Throwable is only logged at debug level,
 * and the collection stays without series.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PerformanceCenterCpuHistoryNodeGroupTimeSeriesCollection is a data model class that collects the
 * data elements for an org.jfree.data.time.TimeSeriesCollection used by a
 * PerformanceCenterDashboardGraphPanel.
 */
public class PerformanceCenterCpuHistoryNodeGroupTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection {

    private static Logger logger = LogManager.getLogger(PerformanceCenterCpuHistoryNodeGroupTimeSeriesCollection.class);

    private final static long serialVersionUID = -1088916661559851288L;

    private static ResourceBundleHandler  rbh = ResourceBundleHandler.getHandler(PerformanceCenterCpuHistoryNodeGroupTimeSeriesCollection.class);


    public PerformanceCenterCpuHistoryNodeGroupTimeSeriesCollection(ProductIID hostProductIID, int nodeGroupOid, int dateRange) {
        super(hostProductIID, nodeGroupOid, dateRange);
    }

    @Override
    public synchronized void buildSeries() {

        // Removing first means a second call replaces the series rather than doubling them. If the
        // fetch fails, the chart is left empty.
        removeAllSeries();

        try {
            PerformanceMetricsCollection[] nodeMetricsCollections = NetworkMRHelper.getPerformanceMetricsDM(hostProductIID)
                    .getNodeGroupCpuHistory(systemID, dateRange);  // system id is the nodegroup oid in this case.

            if (nodeMetricsCollections != null) {
                for (int i = 0; i < nodeMetricsCollections.length; i++) {
                    // Skipped null entries add no series, yet the array passed to buildGraphData
                    // keeps them.
                    if (nodeMetricsCollections[i] != null) {

                        String nodeName = nodeMetricsCollections[i].getCollectionKeyText();
                        // Uses metric id 20001, the same id the single-node CPU series and the CPU
                        // bar chart dataset use.
                        addSeries(new ProductMetricSeries(nodeName, 20001));

                    }
                }
                buildGraphData(nodeMetricsCollections);  // for PerformanceMetricsCollection dm pattern
            }
        }
        catch (Throwable t) {
            // Every Throwable is caught here, and it is logged only at debug level.
            logger.debug("Unable to load Performance Metrics", t);
        }
    }

}
