package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PerformanceCenterCpuHistoryTimeSeriesCollection is a data model class that collects the
 * data elements for an org.jfree.data.time.TimeSeriesCollection used by a
 * PerformanceCenterDashboardGraphPanel, i.e., this class will provide jFreeChart Cpu time series data
 * for a historical time period.
 */
public class PerformanceCenterCpuHistoryTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection {

    private static Logger logger = LogManager.getLogger(PerformanceCenterCpuHistoryTimeSeriesCollection.class);

    private final static long serialVersionUID = -1082912881529851288L;


    /**
     * The single CPU series is added once and is refilled by each call to buildSeries.
     */
    public PerformanceCenterCpuHistoryTimeSeriesCollection(ProductIID hostProductIID, int nodeSystemIID, int dateRange) {
        super(hostProductIID, nodeSystemIID, dateRange);

        addSeries(new ProductMetricSeries(PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT,
                                          20001));
    }


    /**
     * A failed fetch is logged at debug level, and the existing series data is kept.
     */
    @Override
    public synchronized void buildSeries() {

        try {
            DataSet<PerformanceMetrics> ds = NetworkMRHelper.getPerformanceMetricsDM(hostProductIID)
                                                            .getCpuHistory(systemID, dateRange);
            buildGraphData(ds);

        }
        catch (Throwable t) {
            logger.debug("Unable to load Performance Metrics", t);
        }
    }

}
