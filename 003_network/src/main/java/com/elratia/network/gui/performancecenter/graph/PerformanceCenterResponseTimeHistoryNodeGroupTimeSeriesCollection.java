package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A time series collection to build series<br>
 * for the node group response time history graph.
 *
 */
public class PerformanceCenterResponseTimeHistoryNodeGroupTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection {

	private static Logger logger = LogManager.getLogger(PerformanceCenterResponseTimeHistoryNodeGroupTimeSeriesCollection.class);
	private static final long serialVersionUID = -1088916661559851288L;

	/**
	 * Constructor.
	 * @param hostProductIID
	 * @param nodeGroupOid
	 * @param dateRange
	 */
	public PerformanceCenterResponseTimeHistoryNodeGroupTimeSeriesCollection(ProductIID hostProductIID, int nodeGroupOid, int dateRange) {
		
		super(hostProductIID, nodeGroupOid, dateRange);
		
	}
	
	/**
	 * Builds one series per node in the group and fills in the graph data.
	 */
	@Override
	public synchronized void buildSeries() {
		
		// Remove the previous series
		removeAllSeries();

		// Failures are caught and only logged at debug level, leaving no series.
		try {
					
			PerformanceMetricsCollection[] nodeMetricsCollections = 
				NetworkMRHelper.getPerformanceMetricsDM(hostProductIID).getNodeGroupResponseTimeHistory(systemID, dateRange);
			
			// A null result leaves the graph empty, since the old series were already removed.
			if (nodeMetricsCollections != null) {
				for (int i = 0; i < nodeMetricsCollections.length; i++) {
					
					// Null entries get no series but stay in the array passed to buildGraphData.
					if (nodeMetricsCollections[i] != null) {
						// Series are keyed by the node name text, one per node in the group.
						String nodeName = nodeMetricsCollections[i].getCollectionKeyText();
						addSeries(new ProductMetricSeries(nodeName, 20010));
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
