/*
 * Rebuilds the disk busy history series for one host product and system. It fetches one metrics
 * collection per disk from the product's performance metrics data manager. It adds one series per
 * non-null entry, keyed by that entry's collection key, then fills the series with buildGraphData.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceCenterDiskBusyHistoryTimeSeriesCollection extends PerformanceCenterTimeSeriesCollection
{
    private static Logger                    logger           =
            LogManager.getLogger(PerformanceCenterDiskBusyHistoryTimeSeriesCollection.class);

    private static final long                serialVersionUID = -1088912881559851288L;
    private static ResourceBundleHandler     rbh              =
            ResourceBundleHandler.getHandler(PerformanceCenterDiskBusyHistoryTimeSeriesCollection.class);

    public PerformanceCenterDiskBusyHistoryTimeSeriesCollection(ProductIID hostProductIID,
                                                                int nodeSystemIID,
                                                                int dateRange)
    {
        super(hostProductIID, nodeSystemIID, dateRange);
    }

    /**
     * Synchronized on this collection, the same lock refresh takes, so two rebuilds never overlap.
     */
    @Override
    public synchronized void buildSeries()
    {
        // Cleared first, so a null result leaves the collection empty and finished shows the
        // no-data message.
        removeAllSeries();

        try
        {
            PerformanceMetricsCollection[] diskUnitMetricsCollections =
                    NetworkMRHelper.getPerformanceMetricsDM(hostProductIID).getDiskBusyHistory(systemID,
                                                                                               dateRange);

            if (diskUnitMetricsCollections != null)
            {
                for (int i = 0; i < diskUnitMetricsCollections.length; ++i)
                {
                    if (diskUnitMetricsCollections[i] != null)
                    {
                        String seriesKey =
                                String.valueOf(diskUnitMetricsCollections[i].getCollectionKey());
                        this.addSeries(new ProductMetricSeries(seriesKey,
                                                               10011));
                    }
                }

                // Receives the whole array, null entries included.
                buildGraphData(diskUnitMetricsCollections);
            }
        }
        catch (Throwable e)
        {
            // Any failure, errors included, is only logged at debug level and not rethrown. The
            // series added before the failure stay, and the refresh thread still posts finished.
            logger.debug("Unable to load Performance Metrics", e);
        }
    }
}
