package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A time series collection<br>
 * to build a set of series for a non DB faults history graph.
 *
 */
public class PerformanceCenterNonDBFaultsHistoryTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection {

	private static Logger logger = LogManager.getLogger(PerformanceCenterNonDBFaultsHistoryTimeSeriesCollection.class);
	private static final long serialVersionUID = -1088912881566651288L;

	/**
	 * Constructor.
	 * @param hostProductIID
	 * @param nodeSystemIID
	 * @param dateRange
	 */
	public PerformanceCenterNonDBFaultsHistoryTimeSeriesCollection(ProductIID hostProductIID, int nodeSystemIID, int dateRange) {
		
		super(hostProductIID, nodeSystemIID, dateRange);
		
	}
	
	/**
	 * Builds one series per memory pool and fills in the graph data.
	 */
	@Override
	public synchronized void buildSeries() {
		
		// Remove the previous series
		removeAllSeries();

		// Failures are caught and only logged at debug level, leaving no series.
		try {
			PerformanceMetricsCollection[] memoryPoolMetricsCollections = 
				NetworkMRHelper.getPerformanceMetricsDM(hostProductIID).getNonDBFaultsHistory(systemID, dateRange);

			// A null result leaves the graph empty, since the old series were already removed.
			if (memoryPoolMetricsCollections != null) {
				for (int i = 0; i < memoryPoolMetricsCollections.length; i++) {
					
					// Null entries get no series but stay in the array passed to buildGraphData.
					if (memoryPoolMetricsCollections[i] != null) {
						// Series are keyed by the string form of the pool's collection key.
						String poolID = String.valueOf(memoryPoolMetricsCollections[i].getCollectionKey());
						addSeries(new ProductMetricSeries(poolID, 30006));
					}
					
				}
																		
				// Build the graph data
				buildGraphData(memoryPoolMetricsCollections);

			}
			
		} catch (Throwable e) {
			logger.debug("Unable to load Performance Metrics", e);
		}

	}


}
