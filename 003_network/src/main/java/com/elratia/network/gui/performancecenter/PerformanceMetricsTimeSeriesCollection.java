package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.LocalizedTimestamp;
import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetric;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.PerformanceMetricsDM;
import com.elratia.network.gui.dashboards.StatsBarNotification;

import java.sql.Timestamp;
import java.util.HashMap;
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

/**
 * Chart data set holding one series per performance metric; also tracks axis labels, value range
 * and last value per series.
 */
public class PerformanceMetricsTimeSeriesCollection extends TimeSeriesCollection {

	private static Logger logger = LogManager
			.getLogger(PerformanceMetricsTimeSeriesCollection.class);

	static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(PerformanceMetricsTimeSeriesCollection.class);

	private static final long serialVersionUID = -6883912641729850149L;

	/**
	 * Type of performance metric
	 */
	private int performanceMetricType;

	/**
	 * Sub Type of performance metric
	 */
	private int performanceMetricSubType;

	/**
	 * True if detailed performance data is being requested
	 */
	private boolean detailed = false;

	/**
	 * Default label in case of mixed axis
	 */
	private static final String DFT_VALUE_LABEL = rbh.getStdMsg("value");

	/**
	 * cache somewhat smart default sort
	 */
	private GenericSortField defaultSort = new GenericSortField(11111, SortField.SORT_ASCENDING);

	/**
	 * True if points should be marked
	 */
	private boolean showVisibleDataPointShapes = false;

	/**
	 * used in graph display
	 */
	private float minValue = 0F;

	/**
	 * used in graph display
	 */
	private float maxValue = 10F;

	/**
	 * last value loaded for each series
	 */
	private float[] lastValue = null;

	private LocalizedRenderer localRen = new LocalizedRenderer();

	/* X Axis Values */
	StaticDate fromDate = null;
	StaticDate toDate = null;

	/**
	 * Status Bar so we can share messages on our progress.
	 */
	private StatsBarNotification statsBarNotification;

	/**
	 * Localized label for a particular metric
	 */
	private String valueAxisLabel = DFT_VALUE_LABEL;

	/**
	 * Set of labels. If we have only one label it will get pushed to the graph
	 */
	private HashMap labels = new HashMap();

	/**
	 * Default constructor.
	 */

	public PerformanceMetricsTimeSeriesCollection() {
		super();
	}

	public void setDetailed(boolean det) {
		detailed = det;
	}

	public boolean isDetailed() {
		return detailed;
	}

	public int getPerformanceMetricSubType() {
		return performanceMetricSubType;
	}

	public int getPerformanceMetricType() {
		return performanceMetricType;
	}

	/**
	 * returns dynamic axis label
	 */
	public String getValueAxisLabel() {
		return valueAxisLabel;
	}

	/**
	 * also newValue must be label localized. Also allows different labels of
	 * data points but does not allow different types of value on same axis.
	 * 
	 * @param newValue
	 *            localized key of metric list. Also labels are synonymous with
	 *            value axes!
	 */
	public void setValueAxisLabel(String newValue) {
		// Labels act as a set, so the axis keeps the metric's own label only while every series
		// shares one; two distinct labels fall back to the default.
		labels.put(newValue, newValue);

		if (labels.size() > 1) {
			valueAxisLabel = DFT_VALUE_LABEL;
		} else {
			valueAxisLabel = newValue;
		}
	}

	/**
	 * determines axis label based on detail property
	 */
	public String getTimeAxisLabel() {
		if (isDetailed()) {
			return rbh.getStdMsg("time");
		}
		return rbh.getStdMsg("date");
	}

	/**
	 * Creates a time series collection from the passed set of PerformanceMetric
	 * list.
	 * 
	 * @return the number of series that were created
	 */
	public int setTimeSeries(PerformanceMetric[] list) {
		// Clearing labels first keeps a previous metric list from forcing the default axis label.
		labels.clear();

		if (getSeriesCount() > 0)
			removeAllSeries();

		if (list == null || list.length < 1)
			return getSeriesCount();

		for (int i = 0; i < list.length; i++) {
			setValueAxisLabel(PerformanceMetrics
					.getValueAxisLabel(list[i].getMetricsKey()));

			addSeries(new PerformanceMetricSeries(list[i]));
		}
		return getSeriesCount();
	}

	/**
	 * clear all graphs of data. Graphs are still there just empty.
	 */
	private void clearGraphs() {
		List series = getSeries();
		synchronized (series) {
			Iterator iter = series.iterator();
			while (iter.hasNext()) {
				PerformanceMetricSeries pMetricSeries = (PerformanceMetricSeries) iter
						.next();
				pMetricSeries.clear();
			}
		}
	}

	/**
	 * update the graphData for time series with the filtered data.
	 * 
	 * @param routingID
	 * @param dfIn
	 *            , data filter for data to show
	 * @param range
	 *            , non-zero to query the offset metric keys
	 * @return true if data exists false if not data for period
	 */
	public boolean buildGraphData(BasicIdentifier routingID, DataFilter dfIn,
			int range) {

		DataSet<PerformanceMetrics> ds = null;
		boolean dataExists = false;

		try {
			clearGraphs();
			minValue = 0F;
			maxValue = 10F;
			PerformanceMetricsDM dm = NetworkMRHelper
					.getPerformanceMetricsDM(routingID);
			List series = getSeries();

			// With a non-zero range, keys below 100000 are shifted by 100000 to query the offset
			// metrics, e.g. 10017 becomes 110017; keys already at or above 100000 are left as they
			// are.
			int FUDGE_FACTOR = 0;
			if (range != 0)
				FUDGE_FACTOR = 100000;

			synchronized (series) {
				if (logger.isTraceEnabled())
					logger.trace("series size " + series.size());
				Iterator iter = series.iterator();
				// One slot per series, indexed by nowServing in iteration order; each starts at 0
				// so a series with no rows reports 0.
				lastValue = new float[series.size()];

				int nowServing = -1;
				while (iter.hasNext()) {
					nowServing++;
					lastValue[nowServing] = 0;

					PerformanceMetricSeries PerformanceMetricseries = (PerformanceMetricSeries) iter
							.next();
					if (logger.isTraceEnabled()) {
						String msg = rbh.getMsg("loading_series",
								PerformanceMetricseries.getName());
						logger.trace(msg);
					}
					Object[] stats = null;
					int[] keys = PerformanceMetricseries.getMetricKeys();
					// Only single-key series are loaded; series with several keys stay empty here.
					if (keys.length == 1) {
						int v = keys[0];
						if (v < 100000)
							v = v + FUDGE_FACTOR;

						// Key 120011 is queried as 320010 instead.
						if (v == 120011) {
							v = 320010;
						}
						FilterCriteria crit = new FilterCriteria(
								"getMetricsKey", v, 0);
						// Cloned so the caller's filter keeps no per-key criteria between series.
						DataFilter dfnew = (DataFilter) dfIn.clone();
						dfnew.setDataFilterName("Key(" + keys[0] + ")");

						dfnew.addCriteria(crit);

						int offset = 0;
						int length = 100;
						int max = 0;
						try {
							ds = dm.getUnlimitedDataSet(null, dfnew, defaultSort);
							max = ds.size();
							if (logger.isTraceEnabled())
								logger.trace("Series data size is " + max + ".");

							// Reads the data set in chunks of 100, shrinking the last chunk to
							// what remains, e.g. 250 rows read as 100, 100, 50.
							while (offset < max) {
								if (offset + length > max) {
									length = max - offset;
								}
								stats = new PerformanceMetrics[length];
								if (logger.isTraceEnabled())
									logger.trace("Getting  " + length
											+ " records.");
								stats = ds.get(offset, length);
								offset = offset + length;
								updateStats(PerformanceMetricseries, stats);

								int z = stats.length - 1;
								if (stats.length > 0) {
									PerformanceMetrics o = (PerformanceMetrics) stats[z];
									// The last row of each chunk overwrites lastValue, so the
									// final value is the newest row in the sort order.
									lastValue[nowServing] = this.getGraphData(
											o.getNumericData(), v);
								}
							}
						} catch (BadDataArrayException e) {
							logger.debug("Unable to fully load object.", e);
							// A partial load still plots and records whatever objects came back.
							stats = (PerformanceMetrics[]) e
									.getArray();
							updateStats(PerformanceMetricseries, stats);

							int z = stats.length - 1;
							if (stats.length > 0) {
								PerformanceMetrics o = (PerformanceMetrics) stats[z];
								lastValue[nowServing] = this.getGraphData(
										o.getNumericData(), v);
							}
						} catch (Throwable e) {
							String msg = "Unable to load metrics: ";
							logger.debug(msg, e);
							broadcastMessage(msg);
							stats = new PerformanceMetrics[0];
						}

						if (!dataExists) {
							dataExists = !PerformanceMetricseries.isEmpty();
						}

						try {
							stats = null;
							ds.close();
						} catch (Throwable t) {
							// no need to worry
						}
					}

					// Any series with points makes the whole result true.
					if (!dataExists) {
						dataExists = !PerformanceMetricseries.isEmpty();
					}

					try {
						stats = null;
						ds.close();
					} catch (Throwable t) {
						// no need to worry
					}
				}

				return dataExists;
			}
		} finally {
			// Closes the last data set again on every exit path; close failures are ignored.
			try {
				if (ds != null)
					ds.close();
			} catch (DataSetException e2) {
				// We are trying hard to release resources, so we really can't
				// care any more if that fails.
			}
		}

	}

	/**
	 * Gets graph data object value
	 */
	private float getGraphData(float value, int key) {
		// Key 10017 is stored in milliseconds and shown in seconds, e.g. 2500 becomes 2.5.
		if (key == 10017) {
			// They want to display in seconds, we are stored in millis.
			return value / 1000;
		} else {
			return value;
		}
	}

	private void setToAndFromTimestamps(DataFilter dfIn) {
		boolean hasSetOneDate = false;
		FilterCriteria list[] = dfIn.getCriteria();

		for (int i = 0; i < list.length; i++) {
			if (list[i].getFieldName().equals("setCollectionServicesDateTime")) {
				Object o = list[i].getValue();

				if (o instanceof StaticDate) {
					if (!hasSetOneDate) {
						fromDate = (StaticDate) o;
						hasSetOneDate = true;
					} else {
						toDate = (StaticDate) o;
					}
				}

			}
		}

		// Swaps so fromDate is never after toDate; with fewer than two date criteria a date may
		// still be null here.
		if (fromDate.after(toDate)) {
			StaticDate tempDate = toDate;
			toDate = fromDate;
			fromDate = tempDate;
		}

	}

	private void broadcastMessage(String msg) {
		if (statsBarNotification != null)
			statsBarNotification.setStatusBarText(msg);
	}

	private void updateStats(PerformanceMetricSeries pMetricSeries,
			Object[] stats) {
		boolean showTicks = false;

		// Notification is off during the batch so listeners get one change event instead of one
		// per point.
		pMetricSeries.setNotify(false);
		for (int i = 0; i < stats.length; i++) {
			if (stats[i] instanceof PerformanceMetrics) {
				PerformanceMetrics stat = (PerformanceMetrics) stats[i];
				RegularTimePeriod p = null;
				try {
					if (isDetailed()) {
						p = getSecondPoint(stat
								.getCollectionServicesDateTime());
					} else {
						p = getDayPoint(stat.getCollectionServicesDateTime());
					}
					// addOrUpdate means two rows in the same second or day leave only the later
					// value.
					pMetricSeries.addOrUpdate(p,
							getMeticData(stat.getNumericData(), stat
									.getMetricsKey()));

				} catch (Exception e) {
					logger.debug("Unable to plot date: "
							+ stat.getCollectionServicesDateTime()
							+ " and Value: " + stat.getNumericData(), e);
				}
			}
		}

		// A single point would draw no line, so point shapes are shown instead; the flag reflects
		// only the last batch loaded.
		if (stats != null && stats.length == 1) {
			showTicks = true;
		}
		showVisibleDataPointShapes = showTicks;
		pMetricSeries.setNotify(true);
		pMetricSeries.fireSeriesChanged();

	}

	/**
	 * calls to run through min and max on the fly.
	 * 
	 * @param val
	 *            raw metric value
	 * @param k
	 *            metric key
	 */
	private Float getMeticData(float val, int k) {
		Float v = getGraphData(val, k);

		// Widens the running range, which starts at 0 to 10 for each build.
		if (v < minValue) {
			minValue = v.floatValue();
			return new Float(v.floatValue());
		}

		if (v > maxValue) {
			maxValue = v.floatValue();
		}
		return new Float(v.floatValue());

	}

	/**
	 * Find metric graph series with lowest point and returns that value
	 */
	public float getMinimumValue() {
		// With no series this returns Float.MAX_VALUE.
		float newMin = Float.MAX_VALUE;
		List series = getSeries();
		synchronized (series) {
			Iterator iter = series.iterator();
			while (iter.hasNext()) {
				PerformanceMetricSeries pMetricSeries = (PerformanceMetricSeries) iter
						.next();
				float f = pMetricSeries.getMinValue();
				if (f < newMin)
					newMin = f;
			}
		}
		minValue = newMin;
		return minValue;
	}

	/**
	 * Find metric graph series with highest point and returns that value
	 */
	public float getMaximumValue() {
		// Starts at 0, so the maximum is never reported below 0 even if all values are negative.
		float newMax = 0;
		List series = getSeries();
		synchronized (series) {
			Iterator iter = series.iterator();
			while (iter.hasNext()) {
				PerformanceMetricSeries pMetricSeries = (PerformanceMetricSeries) iter
						.next();
				float f = pMetricSeries.getMaxValue();
				if (f > newMax)
					newMax = f;

			}
		}
		maxValue = newMax;
		return maxValue;
	}

	/**
	 * Returns second point
	 */
	private Second getSecondPoint(Timestamp timeStamp) {
		TimeZone z = null;
		// Uses the timestamp's own zone when it carries one, otherwise the default zone.
		if ((Object) timeStamp instanceof LocalizedTimestamp)
			z = ((LocalizedTimestamp) (Object) timeStamp).getTimeZone();
		if (z == null)
			z = TimeZone.getDefault();

		return new Second(timeStamp, z, Locale.getDefault());
	}

	/**
	 * Returns day point
	 */
	private Day getDayPoint(Timestamp timeStamp) {
		TimeZone z = null;
		if ((Object) timeStamp instanceof LocalizedTimestamp)
			z = ((LocalizedTimestamp) (Object) timeStamp).getTimeZone();
		if (z == null)
			z = TimeZone.getDefault();

		return new Day(timeStamp, z, Locale.getDefault());

	}

	/**
	 * Returns whether to show point shapes
	 */
	public Boolean isShowVisibleDataPointShapes() {
		return showVisibleDataPointShapes;
	}

	/**
	 * @param notification
	 *            receives progress messages for the status bar
	 */
	public void setParentalNotification(StatsBarNotification notification) {
		statsBarNotification = notification;
	}
}
