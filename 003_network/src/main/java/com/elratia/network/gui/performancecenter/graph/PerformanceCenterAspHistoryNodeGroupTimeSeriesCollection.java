/*
 * Builds one ASP history series for each node in a node group. Each buildSeries call first removes
 * every series, asks the host's performance-metrics data manager for the group's per-node ASP
 * histories over dateRange, adds a series for each non-null result named by its key text, and
 * passes the whole array to buildGraphData. The method is synchronized, so two rebuilds cannot
 * interleave their remove and add steps. Any failure is logged at debug level and leaves the
 * collection empty.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PerformanceCenterAspHistoryNodeGroupTimeSeriesCollection is a data model class that collects the
 * data elements for an org.jfree.data.time.TimeSeriesCollection used by a
 * PerformanceCenterDashboardGraphPanel.
 */
public class PerformanceCenterAspHistoryNodeGroupTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection {

    private static Logger logger = LogManager.getLogger(PerformanceCenterAspHistoryNodeGroupTimeSeriesCollection.class);

    private final static long serialVersionUID = -1088916661559851288L;


    public PerformanceCenterAspHistoryNodeGroupTimeSeriesCollection(ProductIID hostProductIID, int nodeGroupOid, int dateRange) {
        super(hostProductIID, nodeGroupOid, dateRange);
    }

    @Override
    public synchronized void buildSeries() {

        // Clearing first keeps repeated rebuilds from stacking duplicate series, and it leaves an
        // empty graph if the fetch below throws.
        removeAllSeries();  // remove current series if any

        try {
            PerformanceMetricsCollection[] nodeMetricsCollections = NetworkMRHelper.getPerformanceMetricsDM(hostProductIID)
                    .getNodeGroupAspHistory(systemID, dateRange);  // system id is the nodegroup oid in this case.

            if (nodeMetricsCollections != null) {
                for (int i = 0; i < nodeMetricsCollections.length; i++) {
                    // Null entries get no series, so there can be fewer series than array entries.
                    // buildGraphData still receives the full array, nulls included.
                    if (nodeMetricsCollections[i] != null) {

                        String nodeName = nodeMetricsCollections[i].getCollectionKeyText();
                        // Uses the same metric id, 10018, as the single-node ASP series and the
                        // ASP bar chart dataset.
                        addSeries(new ProductMetricSeries(nodeName, 10018));

                    }
                }
                buildGraphData(nodeMetricsCollections);  // for PerformanceMetricsCollection dm pattern
            }
        }
        catch (Throwable t) {
            // The catch takes every Throwable, Errors included, and logs it at debug level, so the
            // failure is silent at higher log levels.
            logger.debug("Unable to load Performance Metrics", t);
        }
    }

}
