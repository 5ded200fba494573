package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A time series collection to build series<br>
 * for Jobs In System History graph.
 *
 */
public class PerformanceCenterJobsInSystemHistoryTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection {

	private static Logger logger = LogManager.getLogger(PerformanceCenterJobsInSystemHistoryTimeSeriesCollection.class);
	private static final long serialVersionUID = -1088912881559851288L;

	/**
	 * Constructor.
	 * @param hostProductIID
	 * @param nodeSystemIID
	 * @param dateRange
	 */
	public PerformanceCenterJobsInSystemHistoryTimeSeriesCollection(ProductIID hostProductIID, int nodeSystemIID, int dateRange) {
		
		super(hostProductIID, nodeSystemIID, dateRange);
		// The single series is added once, here, and buildSeries never removes it, so repeated
		// builds reuse it.
		addSeries(new ProductMetricSeries(PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT, 20012));
		
	}
	
	/**
	 * Loads the jobs in system history and fills in the graph data.
	 */
	@Override
	public synchronized void buildSeries() {
		
		// Failures are caught and only logged at debug level.
		try {
			
			// Unlike the per unit collections, this returns a DataSet for one series and is passed
			// straight to buildGraphData with no null check here.
			DataSet<PerformanceMetrics> ds = NetworkMRHelper.getPerformanceMetricsDM(hostProductIID)
												.getJobsInSystemHistory(systemID, dateRange);
																		
			// Build the graph data
			buildGraphData(ds);

		} catch (Throwable e) {
			logger.debug("Unable to load Performance Metrics", e);
		}

	}


}
