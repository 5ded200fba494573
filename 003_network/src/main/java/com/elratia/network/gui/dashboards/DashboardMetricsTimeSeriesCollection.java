/*
 * Holds the chart series for one dashboard metric and fills them with per-day points from the
 * product-metrics data manager. setTimeSeries must run first: it empties the collection and adds
 * ProductMetricSeries for a numeric type code. buildGraphData then loads each series in order, in
 * pages of 100 rows handed to updateStats. A one-key series is read through a filtered data set
 * sorted by date, and a several-key series through a summarized data set bounded by dates from the
 * filter. Loading also sets state the chart reads afterwards: the min and max values, a last value
 * per series and the data-point-shape flag.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.DashboardMetric;
import com.elratia.network.core.busobj.ProductMetricProxy;
import com.elratia.network.core.busobj.ProductMetricSummary;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductMetricsDM;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.data.time.Day;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeriesCollection;

public class DashboardMetricsTimeSeriesCollection extends
		TimeSeriesCollection {
	private static Logger logger = LogManager
			.getLogger(DashboardMetricsTimeSeriesCollection.class);
	static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(DashboardMetricsTimeSeriesCollection.class);

	private static final long serialVersionUID = -6883912641729850149L;
	private int dashboardMetricType;
	private int dashboardMetricSubType;

	/**
	 * Ascending node date-time sort, used only for one-key series, so the last row read there is
	 * the latest one.
	 */
	private GenericSortField defaultSort = new GenericSortField(ProductMetrics.SORT_NODE_DATE_TIME, SortField.SORT_ASCENDING);
	/**
	 * True until updateStats first runs, and false from then on; read through
	 * isShowVisibleDataPointShapes.
	 */
	private boolean showVisibleDataPointShapes = true;

	/**
	 * Running extremes of plotted values. Each buildGraphData call resets them to these starting
	 * values, so the minimum is never above 0 and the maximum never below 0.01.
	 */
	private float minValue = 0f;
	private float maxValue = 1f / 100f;
	/**
	 * Last metric value read for each series, indexed in series order. It is allocated afresh by
	 * each buildGraphData call and is 0 for a series that got no rows.
	 */
	private int[] lastValue = null;
	/**
	 * Date bounds for summarized loads, filled from the filter by setToAndFromTimestamps and kept
	 * between calls.
	 */
	StaticDate fromDate = null;
	StaticDate toDate = null;
	/**
	 * Receiver of load-failure messages; while it is null, failures are only logged.
	 */
	private StatsBarNotification statsBarNotification;

	public int getDashboardMetricSubType() {
		return dashboardMetricSubType;
	}

	public int getDashboardMetricType() {
		return dashboardMetricType;
	}

	/**
	 * Type 33, whose series come from createConAvtTime, gets the minutes label; every other type
	 * gets the count label.
	 */
	public String getValueAxisLabel() {
		if (dashboardMetricType == 33)
			return rbh.getStdMsg("minutes");

		return rbh.getStdMsg("count");
	}

	public String getTimeAxisLabel() {
		return rbh.getStdMsg("date");
	}

	// Rebuilds the series for the given dashboard metric type and returns the series count.
	public int setTimeSeries(int type, int subType) {
		dashboardMetricType = type;
		dashboardMetricSubType = subType;

		// Removing the old series first keeps repeated calls from stacking series of different
		// types.
		if (this.getSeriesCount() > 0)
			this.removeAllSeries();

		// Each case adds its series in a fixed order, and that order is the index buildGraphData
		// uses for lastValue. An unknown type leaves the collection empty and returns 0.
		switch (dashboardMetricType) {

		case 11:
			return createNetworkBySev();
		case 12:
			return createNetworkTotal();
		case 21:
			return createManVSched();
		case 22:
			return createJobsByEndCode();
		case 24:
			return createJobsWithWarnings();
		case 25:
			return createJobMonitors();
		case 31:
			return createConInquiry();
		case 32:
			return createConByType();
		case 33:
			return createConAvtTime();
		case 34:
			return createConMsgSetUsage();
		case 36:
			return createConMsgTotal();
		case 37:
			return createConInfo();
		case 41:
			return createConRscByState(dashboardMetricSubType);
		case 42:
			return createConRscTotal(dashboardMetricSubType);
		case 51:
			return createSaveVolumes();
		case 52:
			return createSaveError();
		case 53:
			return createSaveOverUsage();
		case 54:
			return createSaveTotal();
		case 61:
			return createReportsAccessHistory();
		case 62:
			return createReportsArchiveStatus();
		case 63:
			return createReportsWaitingDeleted();
		case 64:
			return createReportsProcessingHistory();
		case 65:
			return createReportsReadyForBundling();
		default:
			return getSeriesCount();
		} // end switch
	}

	private int createConMsgTotal()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1002)));

		return this.getSeriesCount();
	}

	private int createConMsgSetUsage()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1008)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1009)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1300)));

		return this.getSeriesCount();
	}

	private int createConByType()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1004)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1003)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1010)));

		return this.getSeriesCount();
	}

	private int createConAvtTime()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1006)));

		return this.getSeriesCount();
	}

	private int createJobMonitors()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(6)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(7)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(8)));

		return this.getSeriesCount();
	}

	private int createJobsWithWarnings()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(5)));

		return this.getSeriesCount();
	}

	/**
	 * Uses only the first metric that DashboardMetric returns for type 42 and this subtype, as one
	 * series labelled and keyed by it.
	 */
	private int createConRscTotal(int subType)
	{
		ProductMetricProxy.ProductMetric[] pm = DashboardMetric
				.getProductMetricKeys(42, subType);
		this.addSeries(new ProductMetricSeries(pm[0].getMetricLabel(),
				pm[0].getMetricsKey()));

		return this.getSeriesCount();
	}

	/**
	 * Adds one series per metric returned for type 41 and this subtype; an empty array leaves the
	 * collection without series.
	 */
	private int createConRscByState(int subType)
	{
		ProductMetricProxy.ProductMetric[] pm = DashboardMetric
				.getProductMetricKeys(41, subType);
		for (int i = 0; i < pm.length; i++) {
			this.addSeries(new ProductMetricSeries(pm[i].getMetricLabel(),
					pm[i].getMetricsKey()));
		}
		return this.getSeriesCount();
	}

	private int createJobsByEndCode()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(2)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(3)));

		return this.getSeriesCount();
	}

	private int createManVSched()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(9)));

		return this.getSeriesCount();
	}

	private int createNetworkBySev()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(2003)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(2002)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(2001)));

		return this.getSeriesCount();
	}

	private int createNetworkTotal()
	{
		// Three keys in one series, so buildGraphData loads it through the summarized branch
		// rather than by a single key.
		int[] list = new int[] { 2001, 2002, 2003 };

		this.addSeries(new ProductMetricSeries(rbh.getText("total_messages"),
				list));
		return this.getSeriesCount();
	}

	private int createSaveVolumes()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(3003)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(3001)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(3002)));

		return this.getSeriesCount();
	}

	private int createSaveOverUsage()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(3005)));

		return this.getSeriesCount();
	}

	private int createSaveError()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(3004)));

		return this.getSeriesCount();
	}

	private int createSaveTotal()
	{
		// Five keys in one series, so this also goes through the summarized branch of
		// buildGraphData.
		int[] list = new int[] { 3003, 3004, 3001, 3002, 3005 };

		this.addSeries(new ProductMetricSeries(rbh.getText("total_volumes"),
				list));
		return this.getSeriesCount();
	}

	private int createReportsAccessHistory()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4006)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4007)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4009)));

		return this.getSeriesCount();
	}

	private int createReportsReadyForBundling()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4008)));

		return this.getSeriesCount();
	}

	private int createReportsArchiveStatus()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4003)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4004)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4005)));
		return this.getSeriesCount();
	}

	private int createReportsProcessingHistory()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4001)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4002)));

		return this.getSeriesCount();
	}

	private int createReportsWaitingDeleted()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(4010)));
		return this.getSeriesCount();
	}

	private int createConInquiry()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1003)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1007)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1005)));

		return this.getSeriesCount();
	}

	private int createConInfo()
	{
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1004)));
		this.addSeries(new ProductMetricSeries(ProductMetricProxy.ProductMetric
				.getProductMetric(1001)));

		return this.getSeriesCount();
	}

	/**
	 * Empties the points of every series but keeps the series themselves, holding the series
	 * list's lock as buildGraphData does. Each element must be a ProductMetricSeries, which every
	 * create method here adds.
	 */
	private void clearGraphs() {
		List series = this.getSeries();
		synchronized (series) {

			Iterator iter = series.iterator();
			while (iter.hasNext()) {
				ProductMetricSeries productMetricSeries = (ProductMetricSeries) iter
						.next();
				productMetricSeries.clear();
			}
		}

	}

	/**
	 * This method will ensure that the TimeSeriesCollection is populated with
	 * the corresponding data.
	 *
	 * @param systemID
	 *            Identifier of the system to load the metrics from.
	 * @param prdIIDIn
	 *            Product instance identifier.
	 * @param dfIn
	 *            Filter applied when loading the metrics.
	 * @return true if any series received data.
	 */
	public boolean buildGraphData(BasicIdentifier systemID, ProductIID prdIIDIn, DataFilter dfIn) {
		ProductMetricsDM dm;
		DataSet<ProductMetrics> ds = null;

		boolean dataExists = false;

		try {
			// Clears old points first so points loaded under an earlier filter do not remain among
			// the new ones.
			this.clearGraphs();

			// Extremes restart at their initial values, so getMinimumValue and getMaximumValue
			// describe only this load.
			minValue = 0f;
			maxValue = 1f / 100f;
			dm = NetworkMRHelper.getProductMetricsDM(systemID);
			List series = this.getSeries();
			synchronized (series) {

				if (logger.isTraceEnabled())
					logger.trace("series size " + series.size());

				Iterator iter = series.iterator();
				// One slot per series. nowServing starts at -1 and is raised before use, so the
				// first series writes slot 0.
				lastValue = new int[series.size()];
				int nowServing = -1;
				while (iter.hasNext()) {
					nowServing++;
					lastValue[nowServing] = 0;
					ProductMetricSeries productMetricSeries = (ProductMetricSeries) iter
							.next();
					if (logger.isTraceEnabled()) {
						String msg = rbh.getMsg("loading_series",productMetricSeries.getName());
						logger.trace(msg);
					}

					Object[] stats = null;
					int[] keys = productMetricSeries.getMetricKeys();
					// A series with one key is read through a filter; a series with several keys
					// goes to the summarized branch below.
					if (keys.length == 1) {
						FilterCriteria crit = new FilterCriteria(
								"getMetricsKey", keys[0], 0);
						// The key criterion is added to a clone of dfIn rather than to dfIn
						// itself.
						DataFilter dfnew = (DataFilter) dfIn.clone();
						dfnew.setDataFilterName("Key(" + keys[0] + ")");
						dfnew.addCriteria(crit);

						// Rows are fetched in pages of at most 100: 250 rows give pages of 100,
						// 100 and 50. An empty set skips the loop, adds no points and leaves this
						// series' lastValue at 0.
						int offset = 0;
						int length = 100;
						int max = 0;

						try {
							ds = dm.getUnlimitedDataSet(
									null, dfnew, defaultSort);
							max = ds.size();
							if (logger.isTraceEnabled())
								logger.trace("Series data size is " + max
										+ ".");

							while (offset < max) {
								if ((offset + length) > max) {
									length = max - offset;
								}
								stats = new ProductMetrics[length];
								if (logger.isTraceEnabled())
									logger.trace("Getting  " + length
											+ " records.");
								stats = ds.get(
										offset, length);
								offset = offset + length;
								this.updateStats(productMetricSeries, stats);
								// Each page overwrites lastValue with its final row, so after the
								// loop the slot holds the last row of the whole set, the latest by
								// the ascending sort.
								int z = stats.length - 1;
								if (stats.length > 0) {
									// takes the last in the list
									ProductMetrics o = (ProductMetrics) stats[z];
									lastValue[nowServing] = o.getMetricsData();
								}
							}
						} catch (BadDataArrayException e) {
							logger.debug("Unable to fully load object.", e);
							// On a partial load the rows read so far are still plotted, and the
							// last row read sets lastValue.
							stats = e.getArray();
							this.updateStats(productMetricSeries, stats);

							int z = stats.length - 1;
							if (stats.length > 0) {
								ProductMetrics o = (ProductMetrics) stats[z];
								lastValue[nowServing] = o.getMetricsData();
							}
						} catch (Throwable e) {
							String msg = "Unable to load metrics: ";
							logger.debug(msg, e);
							broadcastMessage(msg);

							stats = new ProductMetrics[0];
						}

						// Once any series has points, the result stays true for the rest of this
						// check.
						if (!dataExists)
							dataExists = !productMetricSeries.isEmpty();

						// Each series' data set is closed before the next series opens its own.
						try {
							stats = null;
							ds.close();
						} catch (Throwable ignore) {
						}
					} else {
						productMetricSeries.clear();

						int offset = 0;
						int length = 100;
						int max = 0;

						stats = new ProductMetricSummary[0];
						dataExists = false;
						try {
							// The summarized query is shaped by the keys and the date range found
							// in dfIn, not by dfIn itself, and is given product instance 0.
							int prdIID = 0;
							setToAndFromTimestamps(dfIn);
							ds = dm.getSummarizedUnlimitedDataSet(prdIID,
									keys, fromDate, toDate);
							max = ds.size();
							if (logger.isTraceEnabled())
								logger.trace("Series data size is " + max
										+ ".");
							// Same paging as the one-key branch, but no sort is passed here, so
							// lastValue takes whichever row the data set returns last.
							while (offset < max) {

								if ((offset + length) > max) {
									length = max - offset;
								}
								stats = new ProductMetricSummary[length];
								if (logger.isTraceEnabled())
									logger.trace("Getting  " + length
											+ " records.");
								stats = ds.get(
										offset, length);
								offset = offset + length;
								this.updateStats(productMetricSeries, stats);
								int z = stats.length - 1;
								if (stats.length > 0) {
									// takes the last in the list
									ProductMetricSummary o = (ProductMetricSummary) stats[z];
									lastValue[nowServing] = o.getMetricsData();
								}
							}
						} catch (BadDataArrayException e) {
							logger.debug("Unable to fully load object.", e);
							stats = e.getArray();
							this.updateStats(productMetricSeries, stats);

							int z = stats.length - 1;
							if (stats.length > 0) {
								ProductMetricSummary o = (ProductMetricSummary) stats[z];
								lastValue[nowServing] = o.getMetricsData();
							}
						} catch (Throwable e) {
							String msg = "Unable to load metrics: ";
							logger.debug(msg, e);
							broadcastMessage(msg);

							stats = new ProductMetricSummary[0];
						}

					}

					if (!dataExists)
						dataExists = !productMetricSeries.isEmpty();
					try {
						stats = null;
						ds.close();
					} catch (Throwable ignore) {
					}

				}
				return dataExists;
			}
		} finally {
			try {
				if (ds != null)
					ds.close();
			} catch (DataSetException ignore) {
			}
		}
	}

	/**
	 * Scans dfIn for getNodeDateTime criteria that hold a StaticDate. The first becomes fromDate
	 * and each later one overwrites toDate, so with three such criteria the third sets toDate. A
	 * date not found in the filter keeps its value from an earlier call.
	 */
	private void setToAndFromTimestamps(DataFilter dfIn) {
		boolean hasSetOneDate = false;
		FilterCriteria[] list = dfIn.getCriteria();
		for (int i = 0; i < list.length; i++) {
			if (list[i].getFieldName().equals("getNodeDateTime")) {
				Object o = list[i].getValue();
				if (o instanceof StaticDate) {
					if (!hasSetOneDate) {
						fromDate = (StaticDate) o;
						hasSetOneDate = true;
					} else
						toDate = (StaticDate) o;
				}
			}
		}

		// swap dates if out of order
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

	/**
	 * Plots rows of either metric type as one point per calendar day and skips rows of any other
	 * type. Notification is off during the batch, so listeners get a single change event from
	 * fireSeriesChanged at the end.
	 */
	private void updateStats(ProductMetricSeries productMetricSeries,
			Object[] stats) {

		productMetricSeries.setNotify(false);

		for (int i = 0; i < stats.length; i++) {

			if (stats[i] instanceof ProductMetrics) {
				ProductMetrics stat = (ProductMetrics) stats[i];

				RegularTimePeriod day = null;
				try {
					day = getDayPoint(stat.getNodeDateTime());
					// addOrUpdate replaces a value already on that day, so only the last row for a
					// day is kept: values 3 then 7 on the same day plot 7.
					productMetricSeries.addOrUpdate(day,
							this.getMeticData(stat.getMetricsData()));
				} catch (Exception e) {
					logger.debug("Unable to plot date: "
							+ stat.getNodeDateTime() + " and Value: "
							+ stat.getMetricsData(), e);
				}
			}
			else if (stats[i] instanceof ProductMetricSummary) {
				ProductMetricSummary stat = (ProductMetricSummary) stats[i];

				RegularTimePeriod day = null;
				try {
					day = getDayPoint(stat.getNodeDateTime());
					productMetricSeries.addOrUpdate(day,
							this.getMeticData(stat.getMetricsData()));
				} catch (Exception e) {
					logger.debug("Unable to plot date: "
							+ stat.getNodeDateTime() + " and Value: "
							+ stat.getMetricsData(), e);
				}
			}

		}
		// Set false after any call, even one with an empty array.
		showVisibleDataPointShapes = false;
		productMetricSeries.setNotify(true);
		productMetricSeries.fireSeriesChanged();

	}

	/**
	 * Records extremes as a side effect: values 5, -2 and 9 after a reset leave min -2 and max 9.
	 * The early return skips the max check, which a value below the minimum cannot need while min
	 * stays at or below max.
	 */
	private Integer getMeticData(int val) {
		if (val < minValue) {
			minValue = val;
			return new Integer(val);
		}

		if (val > maxValue) {
			maxValue = val;
		}
		return new Integer(val);
	}

	public float getMinimumValue() {
		return minValue;
	}

	public float getMaximumValue() {
		return maxValue;
	}

	private Day getDayPoint(Timestamp timeStamp) {
		// Timestamp.toString() always gives yyyy-mm-dd hh:mm:ss..., so formats 0, 1 and 2 all
		// read the fields at the same offsets.
		String s = timeStamp.toString();
		int dateFormat = DateTranslator.getDateFormat();

		int month = 0;
		int day = 0;
		int year = 0;

		// Only formats 0, 1 and 2 read the fields; for any other format, day, month and year are
		// still 0 when the Day is built.
		if (dateFormat == 0 || dateFormat == 1 || dateFormat == 2) {
			// Characters 0–3, 5–6 and 8–9 of the string give year, month and day.
			year = Integer.valueOf(s.substring(0, 4));
			month = Integer.valueOf(s.substring(5, 7));
			day = Integer.valueOf(s.substring(8, 10));
		}

		return new Day(day, month, year);

	}

	public Boolean isShowVisibleDataPointShapes() {
		return showVisibleDataPointShapes;
	}

	/**
	 * Sets where load failures are reported; passing null stops the status-bar messages.
	 */
	public void setParentalNotification(StatsBarNotification rent) {
		statsBarNotification = rent;
	}
}
