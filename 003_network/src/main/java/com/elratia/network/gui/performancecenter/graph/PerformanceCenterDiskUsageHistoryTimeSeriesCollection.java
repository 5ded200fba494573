package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A time series collection<br>
 * to build a set of series for a disk usage history graph.
 *
 */
public class PerformanceCenterDiskUsageHistoryTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection {

	private static Logger logger = LogManager.getLogger(PerformanceCenterDiskUsageHistoryTimeSeriesCollection.class);
	private static final long serialVersionUID = -1088912881559851288L;

	/**
	 * Constructor.
	 * @param hostProductIID
	 * @param nodeSystemIID
	 * @param dateRange
	 */
	public PerformanceCenterDiskUsageHistoryTimeSeriesCollection(ProductIID hostProductIID, int nodeSystemIID, int dateRange) {
		
		super(hostProductIID, nodeSystemIID, dateRange);
		
	}
	
	/**
	 * Builds one series per disk unit and fills in the graph data.
	 */
	@Override
	public synchronized void buildSeries() {
		
		// Remove the previous series
		removeAllSeries();

		try {
			
			// Any failure from the lookup or from building the graph is caught below and only
			// logged at debug level, so the graph is left with no series rather than showing an
			// error.
			PerformanceMetricsCollection[] diskUnitMetricsCollections = 
				NetworkMRHelper.getPerformanceMetricsDM(hostProductIID).getDiskUsageHistory(systemID, dateRange);

			// A null result leaves the series removed above in place of old data, so the graph
			// shows empty rather than stale.
			if (diskUnitMetricsCollections != null) {
				for (int i = 0; i < diskUnitMetricsCollections.length; i++) {
					
					// Null entries get no series, but the whole array, nulls included, is still
					// handed to buildGraphData.
					if (diskUnitMetricsCollections[i] != null) {
						// Each disk unit series is keyed by the string form of its collection key.
						String seriesKey = String.valueOf(diskUnitMetricsCollections[i].getCollectionKey());
						addSeries(new ProductMetricSeries(seriesKey, 10004));
					}
					
				}
																		
				// Build the graph data
				buildGraphData(diskUnitMetricsCollections);

			}
			
		} catch (Throwable e) {
			logger.debug("Unable to load Performance Metrics", e);
		}

	}


}
