package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PerformanceCenterAspHistoryTimeSeriesCollection is a data model class that collects the
 * data elements for an org.jfree.data.time.TimeSeriesCollection used by a
 * PerformanceCenterDashboardGraphPanel, i.e., this class will provide jFreeChart ASP time series data
 * for a historical time period.
 */
public class PerformanceCenterAspHistoryTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection {

    private static Logger logger = LogManager.getLogger(PerformanceCenterAspHistoryTimeSeriesCollection.class);

    private final static long serialVersionUID = -1088912881559851288L;


    /**
     * The single series is created once here. buildSeries only fills it and never calls
     * removeAllSeries.
     */
    public PerformanceCenterAspHistoryTimeSeriesCollection(ProductIID hostProductIID, int nodeSystemIID, int dateRange) {
        super(hostProductIID, nodeSystemIID, dateRange);

        addSeries(new ProductMetricSeries(PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT,
                                          10018));
    }


    /**
     * A null or failed fetch is logged at debug level and leaves the previous data in place.
     */
    @Override
    public synchronized void buildSeries() {

        try {
            DataSet<PerformanceMetrics> ds = NetworkMRHelper.getPerformanceMetricsDM(hostProductIID)
                                                            .getAspHistory(systemID, dateRange);
            buildGraphData(ds);

        }
        catch (Throwable t) {
            logger.debug("Unable to load Performance Metrics", t);
        }
    }

}
