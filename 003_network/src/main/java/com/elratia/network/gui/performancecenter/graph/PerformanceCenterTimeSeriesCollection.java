/*
 * Base JFreeChart time series collection for the performance center graphs. It holds the host
 * product, system and date range that subclasses use in buildSeries to fetch data. Both
 * buildGraphData variants clear every series and then hand arrays of metrics to updateStats.
 * updateStats turns each timestamp into a Second or Day period and records running minimum and
 * maximum values. Iteration over the series list holds that list's lock.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.data.time.Day;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeriesCollection;

public class PerformanceCenterTimeSeriesCollection extends TimeSeriesCollection {

    private static Logger logger = LogManager.getLogger(PerformanceCenterTimeSeriesCollection.class);
    private static final long serialVersionUID = -1088912881559851288L;

    /**
     * Running extremes of plotted values, updated by getMetricData; both start at 0, so the
     * minimum only moves for negative values and the maximum only for positive ones.
     */
    private float minValue;
    private float maxValue;
    protected ProductIID hostProductIID; // hostProductID
    protected int systemID; // NodeSystemIID
    protected int dateRange;
    /**
     * Supplies the time zone used to place timestamps; the JVM default zone is used when it
     * returns none.
     */
    private LocalizedRenderer localRen = new LocalizedRenderer();

    private int maxItemCount;

    public PerformanceCenterTimeSeriesCollection(ProductIID hostProductIID, int systemId, int dateRange) {
        super();
        this.hostProductIID = hostProductIID;
        this.systemID = systemId;
        this.dateRange = dateRange;
    }

    /**
     * Clears the graphs
     */
    protected void clearGraphs() {
        // Clear out the existing set of series.
        List series = getSeries();
        // Holds the series list's lock while iterating, so other code synchronizing on the same
        // list cannot change it mid-loop.
        synchronized (series) { // To protect against concurrent modification
            Iterator iter = series.iterator();
            while (iter.hasNext()) {
                ProductMetricSeries currSeries = (ProductMetricSeries) iter.next();
                currSeries.clear();
            }
        }
    }

    /**
     * Adds the PerformanceMetrics objects of the data set to each single-key series
     */
    protected void buildGraphData(DataSet<PerformanceMetrics> ds) {

        clearGraphs();

        List series = getSeries();
        synchronized (series) {
            Iterator iter = series.iterator();
            while (iter.hasNext()) {
                ProductMetricSeries currSeries = (ProductMetricSeries) iter.next();
                Object[] stats = null;
                int[] keys = currSeries.getMetricKeys();
                // Series built from several metric keys are skipped here and stay empty after
                // clearGraphs.
                if (keys.length == 1) {
                    // Now, let's grab the data and feed it to the currSeries.
                    int offset = 0;
                    // Pages hold up to 100 rows: for a data set of 250, the reads cover 0-99,
                    // 100-199 and then 200-249, after length is cut to 50.
                    int length = 100;

                    int max = 0;
                    try {
                        max = ds.size();
                        while (offset < max) {
                            if (offset + length > max)
                                length = max - offset;
                            stats = new PerformanceMetrics[length];
                            stats = ds.get(offset, length);
                            offset += length;
                            updateStats(currSeries, stats);
                        }
                        ds.close();
                    }
                    catch (Throwable t) {
                        logger.debug("Unable to load Performance Metrics", t);
                    }
                    finally {
                        // Closing again in finally covers the path where reading failed; a failure
                        // to close is ignored.
                        try {
                            ds.close();
                        }
                        catch (DataSetException e) {
                            // Do Nothing
                        }
                    }
                }
            }
        }
    }

    protected void updateStats(ProductMetricSeries currSeries, Object[] stats) {
        // Change notification is off while points are added and is turned back on at the end, so
        // listeners are not notified once per point.
        currSeries.setNotify(false);

        if (stats != null) {

            for (int i = 0; i < stats.length; i++) {

                // Entries of other types, nulls included, are ignored, as are metrics without a
                // collection timestamp.
                if (stats[i] instanceof PerformanceMetrics) {
                    PerformanceMetrics stat = (PerformanceMetrics) stats[i];
                    RegularTimePeriod day = null;
                    Timestamp resolved = null;

                    try {
                        if(stat.getCollectionServicesDateTime() != null ) {
                            resolved = stat.getCollectionServicesDateTime();
                            day = getDayPoint(resolved);
                            // addOrUpdate replaces the value when the period already exists, so
                            // with daily periods several samples from one day end as one point
                            // holding the last value added.
                            currSeries.addOrUpdate(day, getMetricData(stat.getNumericData()));
                        }
                    }
                    catch (Exception e) {
                        // A point that cannot be plotted is logged at debug level and skipped; the
                        // remaining entries are still processed.
                        logger.debug("Unable to plot date: " + resolved + " and Value: " + stat.getNumericData(), e);
                    }

                }
            }
        }

        currSeries.setNotify(true);
        currSeries.fireSeriesChanged();

    }

    private Float getMetricData(float val) {
        // Returns the value unchanged and only records new extremes: starting from 0 and 0, the
        // values 5, -2, 3 leave the minimum at -2 and the maximum at 5.
        if (val < minValue) {
            minValue = val;
            return new Float(val);
        }
        else if (val > maxValue) {
            maxValue = val;
        }

        return new Float(val);
    }

    public float getMinimumValue() {
        return minValue;
    }

    public float getMaximumValue() {
        return maxValue;
    }

    /**
     * With dateRange 0 each point keeps second resolution; any other range puts points on the
     * calendar day in the chosen zone.
     */
    protected RegularTimePeriod getDayPoint(Timestamp timeStamp) {
        TimeZone z = localRen.getCurrentTimeZone();
        if (z == null)
            z = TimeZone.getDefault();
        // Second resolution when dateRange is 0, otherwise daily
        if (dateRange == 0) {
            return new Second(timeStamp, z, Locale.getDefault());
        }
        else {
            return new Day(timeStamp, z, Locale.getDefault());
        }
    }

    /**
     * Does nothing here; subclasses override it to fetch their data and call buildGraphData.
     */
    public void buildSeries() {
        return;
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    /**
     * Adds the metrics of each non-null collection to the series built for it, in order
     */
    protected void buildGraphData(PerformanceMetricsCollection[] performanceMetricsCollections) {
        // Pairs series and collections by position: the n-th series takes the n-th non-null
        // collection, so for [A, null, B] the first series gets A and the second gets B.
        clearGraphs();
        int i = 0;
        List<ProductMetricSeries> series = getSeries();
        synchronized (series) {
            Iterator<ProductMetricSeries> iter = series.iterator();
            while (iter.hasNext()) {
                ProductMetricSeries currSeries = iter.next();
                // Null entries got no series, so they are passed over to keep each series with
                // its own collection.
                while (performanceMetricsCollections[i] == null) {
                    i++;
                }
                updateStats(currSeries, performanceMetricsCollections[i++].getPerformanceMetricsList());
            }
        }
    }
}
