package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceCenterDBFaultsHistoryTimeSeriesCollection extends
		PerformanceCenterTimeSeriesCollection {
	
	private static Logger logger = LogManager.getLogger(PerformanceCenterDBFaultsHistoryTimeSeriesCollection.class);
	private static final long serialVersionUID = -1088916661559851288L;
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterDBFaultsHistoryTimeSeriesCollection.class);

	/**
	 * The Constructor
	 * 
	 * @param hostProductIID
	 *            - The host product iid.
	 * @param nodeSystemIID the node system iid
	 * @param dateRange the date range
	 */
	public PerformanceCenterDBFaultsHistoryTimeSeriesCollection(ProductIID hostProductIID,
			int nodeSystemIID, int dateRange) {
		super(hostProductIID, nodeSystemIID, dateRange);
	}

	

	/**
	 * Perform the initial build of the data set.
	 */
	public synchronized void buildSeries() {
		
		// Clears any earlier series first, so calling this again rebuilds the set from scratch
		// instead of appending duplicates.
		removeAllSeries();
		
		try {
			
			PerformanceMetricsCollection[] memoryPoolMetricsCollections = NetworkMRHelper.getPerformanceMetricsDM(
					hostProductIID)
					.getDBFaultsHistory(systemID, dateRange);

			if (memoryPoolMetricsCollections != null) {
		
				//run the array of series and get new series names that will be used for the legend
				boolean firstSeries = true;
				String poolID;
				
				for (int i=0; i < memoryPoolMetricsCollections.length; i++){
					if (memoryPoolMetricsCollections[i]!=null) {
						// Each non-null collection becomes one series, named by its collection
						// key; null entries are skipped and get no legend entry.
						poolID = String.valueOf(memoryPoolMetricsCollections[i].getCollectionKey());
						// Series are added before buildGraphData runs, so the data pass finds the
						// series already in place.
						addSeries(new ProductMetricSeries(poolID, 30004));
					}//end if
				}//end for
				
				//next, do the data
				buildGraphData(memoryPoolMetricsCollections);
				
			}//end if


		} catch (Throwable e) {
			// Any failure, including errors, is logged at debug level only and leaves the
			// collection with whatever series were added before the failure.
			logger.debug("Unable to load Performance Metrics",e);
		}
		
	}//end buildSeries


}
