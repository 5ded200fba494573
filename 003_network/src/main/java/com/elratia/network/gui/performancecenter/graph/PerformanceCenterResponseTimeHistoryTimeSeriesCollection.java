/*
 * Builds the response time history graph. Three time series are created up front: minimum, average
 * and maximum interactive response. buildSeries fetches an array of metric collections for the
 * host product, system and date range, and buildGraphData sends each collection to one series,
 * chosen by its collection key. Points are added through the base class updateStats. After
 * construction, refreshes only clear and refill the points of the same three series.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceCenterResponseTimeHistoryTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection {

    private static Logger logger = LogManager.getLogger(PerformanceCenterResponseTimeHistoryTimeSeriesCollection.class);
    private static final long serialVersionUID = -1088912881559851288L;

    /**
     * Adds the series in the order minimum, average, maximum, each under its short text, which
     * buildGraphData later uses to look it up; the second arguments are 0, 20010 and 20011.
     */
    public PerformanceCenterResponseTimeHistoryTimeSeriesCollection(ProductIID hostProductIID, int nodeSystemIID, int dateRange) {
        super(hostProductIID, nodeSystemIID, dateRange);
        ProductMetricSeries newSeries = new ProductMetricSeries(PerformanceMetrics.SYSTEM_MIN_INTERACTIVE_RESPONSE_SHORT_TEXT,
                0);
        addSeries(newSeries);
        newSeries = new ProductMetricSeries(PerformanceMetrics.SYSTEM_AVG_INTERACTIVE_RESPONSE_SHORT_TEXT,
                20010);
        addSeries(newSeries);
        newSeries = new ProductMetricSeries(PerformanceMetrics.SYSTEM_MAX_INTERACTIVE_RESPONSE_SHORT_TEXT,
                20011);
        addSeries(newSeries);
    }

    /**
     * Retrieves the response time history and builds the graph data from it
     */
    public synchronized void buildSeries() {
        // Synchronized so two refreshes cannot clear and refill the same series at the same time.
        try {
            PerformanceMetricsCollection[] resultCollections = 
                NetworkMRHelper.getPerformanceMetricsDM(hostProductIID).getResponseTimeHistory(systemID, dateRange);
            // A null result leaves the series with the points they already held, because clearing
            // only happens inside buildGraphData.
            if (resultCollections != null) {
                buildGraphData(resultCollections);
            }
        }
        catch (Throwable e) {
            // Any failure, Errors included, is only logged at debug level, so the graph keeps its
            // last data.
            logger.debug("Unable to load Performance Metrics", e);
        }
    }

    /**
     * Adds the metrics of each collection to the series matching its collection key
     */
    protected void buildGraphData(PerformanceMetricsCollection[] performanceMetricsCollections) {
        // Clears every series first, so a rebuild replaces points instead of adding to them.
        clearGraphs();
        for (int i = 0; i < performanceMetricsCollections.length; i++) {
            PerformanceMetricsCollection performanceMetricsCollection = performanceMetricsCollections[i];
            if(performanceMetricsCollection != null ) {
                int collectionKey = performanceMetricsCollection.getCollectionKey();
                ProductMetricSeries currSeries;
                // Two keys feed the average series (20010, 120010), two feed the maximum (20011,
                // 320010) and one feeds the minimum (220010); for example, a collection keyed
                // 320010 is drawn on the maximum line.
                switch(collectionKey) {
                case 20010:
                case 120010:
                    currSeries = (ProductMetricSeries) getSeries(PerformanceMetrics.SYSTEM_AVG_INTERACTIVE_RESPONSE_SHORT_TEXT);
                    updateStats(currSeries, performanceMetricsCollection.getPerformanceMetricsList());
                    break;
                case 20011:
                case 320010:
                    currSeries = (ProductMetricSeries) getSeries(PerformanceMetrics.SYSTEM_MAX_INTERACTIVE_RESPONSE_SHORT_TEXT);
                    updateStats(currSeries, performanceMetricsCollection.getPerformanceMetricsList());
                    break;
                case 220010:
                    currSeries = (ProductMetricSeries) getSeries(PerformanceMetrics.SYSTEM_MIN_INTERACTIVE_RESPONSE_SHORT_TEXT);
                    updateStats(currSeries, performanceMetricsCollection.getPerformanceMetricsList());
                    break;
                // Collections with any other key are passed over without error.
                default:
                }
            }
        }
    }
    
}
