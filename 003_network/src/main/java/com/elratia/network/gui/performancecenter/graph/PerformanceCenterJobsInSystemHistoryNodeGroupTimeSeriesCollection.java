package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A time series collection to build series<br>
 * for the node group Jobs In System History graph.
 *
 */
public class PerformanceCenterJobsInSystemHistoryNodeGroupTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection {

	private static Logger logger = LogManager.getLogger(PerformanceCenterJobsInSystemHistoryNodeGroupTimeSeriesCollection.class);
	private static final long serialVersionUID = -1088916661559851288L;

	/**
	 * Constructor.
	 * @param hostProductIID
	 * @param nodeGroupOid
	 * @param dateRange
	 */
	public PerformanceCenterJobsInSystemHistoryNodeGroupTimeSeriesCollection(ProductIID hostProductIID, int nodeGroupOid, int dateRange) {
		
		super(hostProductIID, nodeGroupOid, dateRange);
		
	}
	
	/**
	 * Builds one series per node in the group and fills in the graph data.
	 */
	@Override
	public synchronized void buildSeries() {
		
		// Remove the previous series
		removeAllSeries();

		// Any failure is caught and only logged at debug level, leaving the graph with no series.
		try {
			
			PerformanceMetricsCollection[] nodeMetricsCollections = 
				NetworkMRHelper.getPerformanceMetricsDM(hostProductIID).getNodeGroupJobsInSystemHistory(systemID, dateRange);
					
			// A null result leaves the graph empty, since the old series were already removed.
			if (nodeMetricsCollections != null) {
				for (int i = 0; i < nodeMetricsCollections.length; i++) {
					
					// Null entries get no series but stay in the array passed to buildGraphData.
					if (nodeMetricsCollections[i] != null) {
						// Series are keyed by the key text, here the node name, not the numeric
						// key used by the disk and pool graphs.
						String nodeName = nodeMetricsCollections[i].getCollectionKeyText();
						addSeries(new ProductMetricSeries(nodeName, 20001));
					}
					
				}
																		
				// Build the graph data
				buildGraphData(nodeMetricsCollections);
			}
			
		} catch (Throwable e) {
			logger.debug("Unable to load Performance Metrics", e);
		}

	}


}
