/*
 * Builds one dashboard widget: a panel with a metric chooser, an optional resource-type chooser, a
 * Details button and a JFreeChart time-series chart fed by a DashboardMetricsTimeSeriesCollection.
 * The constructor lays out the controls with a loading label. The caller then supplies a data
 * filter and calls constructGraph, or refresh, to load the series, decide whether the chart must
 * be rebuilt, and set the axes. Combo box changes start a RefreshWorker that runs refresh again.
 * For widget types 20 and 30, a second worker computes an automation percentage that is shown over
 * the chart. The date formats are static fields shared by every instance.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.DashboardMetric;
import com.elratia.network.core.busobj.ProductMetricProxy;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductMetricsDM;
import com.incors.plaf.alloy.themes.SystemFontTheme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.ui.RectangleInsets;

/**
 * Widget type codes 10, 20, 30, 40, 50 and 60 choose the metric list and the dashboard name. Only
 * 40 adds a resource chooser, and only 20 and 30 start an automation index worker.
 */
public class DashboardMetricLoader {
	/**
	 * Shared by all instances for every label, message and format pattern looked up below.
	 */
	static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DashboardMetricLoader.class);
	private static Logger logger = LogManager.getLogger(DashboardMetricLoader.class);

	public static final String FLD_PRODUCT_INSTANCE_ID = "getSourceProductIID"; //$NON-NLS-1$
	/**
	 * Applied to the plot area in getGraphPanel after the chart theme, so these colors win over
	 * the theme's.
	 */
	public static final Color CHART_PLOT_BACKGROUND_COLOR = new java.awt.Color(255, 255, 255);
	public static final Color CHART_PLOT_GRIDLINE_COLOR = new java.awt.Color(190, 190, 190);
	/**
	 * Only a DashboardViewer parent gets a working Details button. showDetails forwards to it only
	 * in that case.
	 */
	private HSWindow parentViewer = null;

	private int widgetType;
	private GridBagLayout mainLayout = new GridBagLayout();
	private JPanel mainPnl = new JPanel();
	private JComboBox productMetricsTypeComboBox = null;
	/**
	 * Set only through setParent. removeWidget ignores it unless it is a JPanel, while repaint
	 * dereferences it unconditionally.
	 */
	private Component parent;
	private JButton btnDetails = null;

	// These variables are used to determine the need to redraw the graph when the Product Metrics are
	// toggled between the different supported types.
	private DashboardMetric currentDashboardMetric = null;
	private int currentRsc = 0; // the current selected resource type if applicable.

	/**
	 * Takes whatever the shared year-month-day format holds when this instance is created. Later
	 * calls to setYMD_DATE_FORMAT do not change this field.
	 */
	private SimpleDateFormat DFT_DATE_FORMAT = getYMD_DATE_FORMAT();
	/**
	 * These formats are static, so updateDateFormats in any instance replaces them for all
	 * instances.
	 */
	private static SimpleDateFormat simpleDateFormat;
	private static SimpleDateFormat MDY_DATE_FORMAT;
	private static SimpleDateFormat YMD_DATE_FORMAT;
	private static SimpleDateFormat DMY_DATE_FORMAT;
	/**
	 * The chart, its panel and the renderer are all replaced each time getGraphPanel runs. Several
	 * methods read chart without a null check, so they need constructGraph to have run first.
	 */
	private JFreeChart chart = null;
	private ChartPanel chartPanel = null;
	/**
	 * Holds the series the chart plots. buildGraphData refills it, and setTimeSeries switches it
	 * to another metric or resource.
	 */
	private DashboardMetricsTimeSeriesCollection tsCollection = new DashboardMetricsTimeSeriesCollection();
	private XYLineAndShapeRenderer renderer = null;
	private AutomationIndexPanel automationIndexPanel = new AutomationIndexPanel();
	/**
	 * Written by an automation index worker in construct and read by the same worker in finished.
	 * If a query fails or returns no rows, it keeps its previous value.
	 */
	private double automationIndex;

	private TitledBorder border = null;
	private ProductIID prdIIDIn;
	private BasicIdentifier systemID;
	private DataFilter dataFilter;
	private JComboBox rscComboBox;
	private StatsBarNotification statsBarNotification;
	/**
	 * While true, changes to either combo box do not start a RefreshWorker. This lets callers
	 * change the selection programmatically without a reload.
	 */
	private boolean suspendListenerReload;
	private JPanel gridPanel;

	/**
	 * Records whether the last data load left every series with fewer than 7 points.
	 * constructGraph compares it with the new load to decide whether to rebuild the chart.
	 */
	private boolean currentChartLessThanSevenDays;

	private JLabel loadingLabel = new JLabel(rbh.getText("loading"), JLabel.CENTER);

	/**
	 * Keeps the chart background in step with the look-and-feel's panel color whenever a UIManager
	 * property changes. It is registered in getGraphPanel and must be removed with
	 * removeChartFromListener.
	 */
	private PropertyChangeListener uiPropertyChangelistener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (chart != null) {
				chart.setBackgroundPaint(UIManager.getColor("Panel.background"));
			}
		}
	};


	/**
	 * Only builds the layout. No data is loaded until setDataFilter and constructGraph are called,
	 * so gridPanel shows only the loading label until then.
	 */
	public DashboardMetricLoader(HSWindow parent, int type, BasicIdentifier systemIID, ProductIID hostProductIID) {
		this.systemID = systemIID;
		this.prdIIDIn = hostProductIID;
		this.parentViewer = parent;

		// The status bar receives messages only when the window implements StatsBarNotification.
		// Otherwise broadcastMessage does nothing.
		if (parent instanceof StatsBarNotification) {
			statsBarNotification = (StatsBarNotification) parent;
			tsCollection.setParentalNotification(statsBarNotification);
		}

		setWidgetType(type);
		mainPnl = new JPanel();
		mainPnl.setBackground(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
		mainPnl.setLayout(mainLayout);
		border = getBorder();
		mainPnl.setBorder(border);

		JPanel cmbPnl = new JPanel(new GridBagLayout());
		cmbPnl.setBackground(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
		// Row 0 holds the chooser panel on the left. For type 40 it also holds the resource
		// chooser.
		cmbPnl.add(getComboList(type), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6,
				6, 6), 4, 0));
		cmbPnl.add(getRscComboList(type), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,
				6, 6, 6), 0, 0));

		mainPnl.add(cmbPnl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0,
				0));

		// The Details button, or an empty label, sits at the right end of row 0.
		mainPnl.add(getDetailsButton(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6,
				6, 6), 0, 0));
		gridPanel = new JPanel(new GridBagLayout());
		gridPanel.setBackground(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
		gridPanel.add(loadingLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(38, 60,
				80, 28), 0, 0));
		// A fixed preferred and minimum size stop the chart cell from collapsing when its contents
		// are swapped.
		gridPanel.setPreferredSize(new Dimension(400, 250));
		gridPanel.setMinimumSize(new Dimension(400, 250));
		// The chart cell spans both columns of row 1 and takes all spare space.
		mainPnl.add(gridPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(6, 6, 6 ,6), 0, 0));
	}

	/**
	 * Inserted into the date patterns by updateDateFormats.
	 */
	private static String getDateSeparatorAsString() {
		return Character.toString(DateTranslator.getDateSeparator());
	}

	private boolean supportsAutomationIndex() {
		return DashboardMetric.supportsAutomationIndex(widgetType);
	}

	public void setSystemIID(BasicIdentifier systemid) {
		this.systemID = systemid;
	}

	public void setProductIID(ProductIID hostProductid) {
		this.prdIIDIn = hostProductid;
	}

	/**
	 * Types other than 40 get an empty panel, so the grid cell still exists and the layout stays
	 * the same.
	 */
	private Component getRscComboList(int type) {
		if (type == 40) {
			JPanel panel = new JPanel();
			panel.setBackground(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
			panel.setLayout(new GridBagLayout());
			panel.add(new JLabel(rbh.getStdMsg("resource_type")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
			panel.add(getResourceComboBox(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
					0, 0, 6), 4, 0));
			return panel;
		}
		JPanel panel = new JPanel();
		panel.setBackground(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
		return panel;
	}

	/**
	 * Created lazily with an empty title and reused. setHideTitleBorder relies on this field being
	 * set, which the constructor ensures.
	 */
	private TitledBorder getBorder() {
		if (this.border == null) {
			this.border = new TitledBorder("");
		}
		return this.border;
	}

	// Percentage of scheduled jobs among scheduled and manual jobs.
	private void updateScheduleAutomationIndex() {
		// dataFilter must already be set, because it is cloned below. The caller checks for this
		// only indirectly: constructGraph starts this worker only after data was found, and that
		// needs a filter.
		ProductMetricsDM productMetricsDM = NetworkMRHelper.getProductMetricsDM(this.systemID);

		// metric key 4: scheduled jobs
		FilterCriteria scheduledJobsFilterCriteria = new FilterCriteria("getMetricsKey", 4, 0);//$NON-NLS-1$
		// Each query clones the base filter before adding its key criterion, so dataFilter itself
		// is never altered and the two criteria never combine.
		DataFilter scheduledJobsDataFilter = (DataFilter) this.dataFilter.clone();
		scheduledJobsDataFilter.setDataFilterName("Key(4)");//$NON-NLS-1$
		scheduledJobsDataFilter.addCriteria(scheduledJobsFilterCriteria);

		// metric key 9: manual jobs
		FilterCriteria manualJobsFilterCriteria = new FilterCriteria("getMetricsKey", 9, 0);//$NON-NLS-1$
		DataFilter manualJobsDataFilter = (DataFilter) this.dataFilter.clone();
		manualJobsDataFilter.setDataFilterName("Key(9)");//$NON-NLS-1$
		manualJobsDataFilter.addCriteria(manualJobsFilterCriteria);

		try {
			int numberOfScheduledJobs = 0;
			DataSet<ProductMetrics> scheduledJobsProductMetricsDataSet = productMetricsDM.getUnlimitedDataSet(null, scheduledJobsDataFilter, null);
			int scheduledJobsProductMetricsDataSetSize = scheduledJobsProductMetricsDataSet.size();
			if (scheduledJobsProductMetricsDataSetSize > 0) {
				// Only element 0 of the returned rows is used as the count.
				Object[] scheduledJobsProductMetrics = scheduledJobsProductMetricsDataSet.get(0, scheduledJobsProductMetricsDataSetSize);
				ProductMetrics latestScheduledJobsProductMetrics = (ProductMetrics) scheduledJobsProductMetrics[0];

				numberOfScheduledJobs = latestScheduledJobsProductMetrics.getMetricsData();
			}

			// With no scheduled jobs the index is set to 0. When there are scheduled jobs but the
			// manual query returns no rows, the index is left unchanged.
			if (numberOfScheduledJobs > 0) {
				DataSet<ProductMetrics> manualJobsProductMetricsDataSet = productMetricsDM.getUnlimitedDataSet(null, manualJobsDataFilter, null);
				int manualJobsProductMetricsDataSetSize = manualJobsProductMetricsDataSet.size();
				if (manualJobsProductMetricsDataSetSize > 0) {
					Object[] manualJobsProductMetrics = manualJobsProductMetricsDataSet.get(0, manualJobsProductMetricsDataSetSize);
					ProductMetrics lastManualJobsProductMetrics = (ProductMetrics) manualJobsProductMetrics[0];

					// Integer arithmetic drops the fraction before the result is stored as a
					// double. For example, 30 scheduled and 10 manual give 3000 / 40 = 75, and 1
					// scheduled with 2 manual gives 100 / 3 = 33.
					this.automationIndex = (numberOfScheduledJobs * 100) / (numberOfScheduledJobs + lastManualJobsProductMetrics.getMetricsData());
				}
			} else {
				this.automationIndex = 0.0;
			}
		} catch (BadDataArrayException e) {
			logger.debug("Unable to load product metrics to compute schedule automation index.", e);
		} catch (DataSetException e) {
			logger.debug("Unable to load product metrics to compute console automation index.", e);
		} catch (ResourceUnavailableException e) {
			logger.debug("Unable to load product metrics to compute console automation index.", e);
		}
	}

	/**
	 * Computes the console automation percentage as (messages set + messages suppressed) * 100 /
	 * (inquiry + informational totals). Each count comes from element 0 of its own key-filtered
	 * query on a clone of dataFilter.
	 */
	private void updateConsoleAutomationIndex() {
		ProductMetricsDM dm = NetworkMRHelper.getProductMetricsDM(this.systemID);

		// metric key 1007: messages set
		FilterCriteria messageSetFilterCriteria = new FilterCriteria("getMetricsKey", 1007, 0);//$NON-NLS-1$
		DataFilter messageSetDataFilter = (DataFilter) this.dataFilter.clone();
		messageSetDataFilter.setDataFilterName("Key(1007)");//$NON-NLS-1$
		messageSetDataFilter.addCriteria(messageSetFilterCriteria);

		// metric key 1001: messages suppressed
		FilterCriteria suppressedFilterCriteria = new FilterCriteria("getMetricsKey", 1001, 0);//$NON-NLS-1$
		DataFilter suppressedDataFilter = (DataFilter) this.dataFilter.clone();
		suppressedDataFilter.setDataFilterName("Key(1001)");//$NON-NLS-1$
		suppressedDataFilter.addCriteria(suppressedFilterCriteria);

		// metric key 1003: total inquiry message count
		FilterCriteria totalInquiryFilterCriteria = new FilterCriteria("getMetricsKey", 1003, 0);//$NON-NLS-1$
		DataFilter totalInquiryDataFilter = (DataFilter) this.dataFilter.clone();
		totalInquiryDataFilter.setDataFilterName("Key(1003)");//$NON-NLS-1$
		totalInquiryDataFilter.addCriteria(totalInquiryFilterCriteria);

		// metric key 1004: total informational message count
		FilterCriteria totalInformationalFilterCriteria = new FilterCriteria("getMetricsKey", 1004, 0);//$NON-NLS-1$
		DataFilter totalInformationalDataFilter = (DataFilter) this.dataFilter.clone();
		totalInformationalDataFilter.setDataFilterName("Key(1004)");//$NON-NLS-1$
		totalInformationalDataFilter.addCriteria(totalInformationalFilterCriteria);

		try {
			int numberOfAutomatedMessages = 0;
			DataSet<ProductMetrics> messageSetProductMetricsDataSet = dm.getUnlimitedDataSet(null, messageSetDataFilter, null);
			int messageSetProductMetricsDataSetSize = messageSetProductMetricsDataSet.size();
			DataSet<ProductMetrics> suppressedProductMetricsDataSet = dm.getUnlimitedDataSet(null, suppressedDataFilter, null);
			int suppressedProductMetricsDataSetSize = suppressedProductMetricsDataSet.size();

			if (messageSetProductMetricsDataSetSize + suppressedProductMetricsDataSetSize > 0) {
				// The automated count is messages set plus messages suppressed, each taken from
				// element 0 of its data set; a data set without rows counts as 0.
				if (messageSetProductMetricsDataSetSize > 0) {
					Object[] messageSetProductMetrics = messageSetProductMetricsDataSet.get(0, messageSetProductMetricsDataSetSize);
					ProductMetrics latestMessageSetProductMetrics = (ProductMetrics) messageSetProductMetrics[0];
					numberOfAutomatedMessages += latestMessageSetProductMetrics.getMetricsData();
				}

				if (suppressedProductMetricsDataSetSize > 0) {
					Object[] suppressedProductMetrics = suppressedProductMetricsDataSet.get(0, suppressedProductMetricsDataSetSize);
					ProductMetrics latestSuppressedProductMetrics = (ProductMetrics) suppressedProductMetrics[0];
					numberOfAutomatedMessages += latestSuppressedProductMetrics.getMetricsData();
				}
			}

			// The total queries run only when some automated messages were counted. Unlike the
			// schedule index, a zero count leaves automationIndex unchanged rather than setting it
			// to 0.
			if (numberOfAutomatedMessages > 0) {
				DataSet<ProductMetrics> totalInquiryProductMetricsDataSet = dm.getUnlimitedDataSet(null, totalInquiryDataFilter, null);
				int totalInquiryProductMetricsDataSetSize = totalInquiryProductMetricsDataSet.size();
				DataSet<ProductMetrics> totalInformationalProductMetricsDataSet = dm.getUnlimitedDataSet(null, totalInformationalDataFilter, null);
				int totalInformationalProductMetricsDataSetSize = totalInformationalProductMetricsDataSet.size();

				if (totalInquiryProductMetricsDataSetSize + totalInformationalProductMetricsDataSetSize > 0) {
					int totalMessages = 0;
					if (totalInquiryProductMetricsDataSetSize > 0) {
						Object[] totalInquiryProductMetrics = totalInquiryProductMetricsDataSet.get(0, totalInquiryProductMetricsDataSetSize);
						ProductMetrics latestTotalInquiryProductMetrics = (ProductMetrics) totalInquiryProductMetrics[0];
						totalMessages += latestTotalInquiryProductMetrics.getMetricsData();
					}

					if (totalInformationalProductMetricsDataSetSize > 0) {
						Object[] totalInformationalProductMetrics = totalInformationalProductMetricsDataSet.get(0,
								totalInformationalProductMetricsDataSetSize);
						ProductMetrics latestTotalInformationalProductMetrics = (ProductMetrics) totalInformationalProductMetrics[0];
						totalMessages += latestTotalInformationalProductMetrics.getMetricsData();
					}

					// Integer arithmetic, for example: 40 set + 10 suppressed = 50 automated, and
					// 150 inquiry + 50 informational = 200 total, so 5000 / 200 = 25.
					this.automationIndex = (numberOfAutomatedMessages * 100) / totalMessages;
				}
			}
		} catch (BadDataArrayException e) {
			logger.debug("Unable to load product metrics to compute console automation index.", e);
		} catch (DataSetException e) {
			logger.debug("Unable to load product metrics to compute console automation index.", e);
		} catch (ResourceUnavailableException e) {
			logger.debug("Unable to load product metrics to compute console automation index.", e);
		}
	}

	/**
	 * Does nothing before a chart exists. Otherwise it also runs updateXYLabels, which in turn
	 * reapplies line colors and date formats, so every message change refreshes all three.
	 */
	private void updateChartText(String txt) {
		if (this.chart != null) {
			XYPlot plot = this.chart.getXYPlot();
			plot.setNoDataMessage(txt);
			updateXYLabels();
		}
	}

	/**
	 * Series index i takes preference color i + 1. A null preference leaves the renderer's current
	 * paint. It needs a chart and always ends by rebuilding the date formats.
	 */
	public void updateLineColors() {
		XYPlot plot = this.chart.getXYPlot();
		int x = plot.getSeriesCount();
		if (x > 0) {
			XYItemRenderer renderer = this.chart.getXYPlot().getRenderer();

			DashboardPreferences prefs = DashboardPreferences.getDashboardPreferences();
			for (int i = 0; i <= x; i++) {
				final Color c = prefs.getSeriesColor(i + 1);
				if (c != null) {
					renderer.setSeriesPaint(i, c);
				}
			}
		}
		updateDateFormats();
	}

	/**
	 * Rebuilds the date formats from the current date separator and applies the one matching the
	 * configured date format.
	 */
	private void updateDateFormats() {
		// All three patterns are rebuilt from resource messages with the current separator, so a
		// separator change is picked up on the next call.
		final XYItemRenderer renderer = this.chart.getXYPlot().getRenderer();
		setMDY_DATE_FORMAT(new SimpleDateFormat(rbh.getStdMsg("dashboard_MDY_DATE_FORMAT", getDateSeparatorAsString())));
		setYMD_DATE_FORMAT(new SimpleDateFormat(rbh.getStdMsg("dashboard_YMD_DATE_FORMAT", getDateSeparatorAsString())));
		setDMY_DATE_FORMAT(new SimpleDateFormat(rbh.getStdMsg("dashboard_DMY_DATE_FORMAT", getDateSeparatorAsString())));
		final DateAxis daxis = (DateAxis) this.chart.getXYPlot().getDomainAxis();
		// Date format 0 selects month-day-year, 1 selects day-month-year, and any other value
		// selects year-month-day.
		switch (DateTranslator.getDateFormat()) {
			case 0:
				updateDateFormatter(getMDY_DATE_FORMAT(), daxis, renderer);
				break;
			case 1:
				updateDateFormatter(getDMY_DATE_FORMAT(), daxis, renderer);
				break;
			default:
				updateDateFormatter(getYMD_DATE_FORMAT(), daxis, renderer);
				break;
		}
	}

	/**
	 * @param mDY_DATE_FORMAT the mDY_DATE_FORMAT to set
	 */
	public static void setMDY_DATE_FORMAT(SimpleDateFormat mDY_DATE_FORMAT) {
		MDY_DATE_FORMAT = mDY_DATE_FORMAT;
	}

	/**
	 * @return the mDY_DATE_FORMAT
	 */
	public static SimpleDateFormat getMDY_DATE_FORMAT() {
		return MDY_DATE_FORMAT;
	}

	/**
	 * @param yMD_DATE_FORMAT the yMD_DATE_FORMAT to set
	 */
	public static void setYMD_DATE_FORMAT(SimpleDateFormat yMD_DATE_FORMAT) {
		YMD_DATE_FORMAT = yMD_DATE_FORMAT;
	}

	/**
	 * @return the yMD_DATE_FORMAT
	 */
	public static SimpleDateFormat getYMD_DATE_FORMAT() {
		return YMD_DATE_FORMAT;
	}

	/**
	 * @param dMY_DATE_FORMAT the dMY_DATE_FORMAT to set
	 */
	public static void setDMY_DATE_FORMAT(SimpleDateFormat dMY_DATE_FORMAT) {
		DMY_DATE_FORMAT = dMY_DATE_FORMAT;
	}

	/**
	 * @return the dMY_DATE_FORMAT
	 */
	public static SimpleDateFormat getDMY_DATE_FORMAT() {
		return DMY_DATE_FORMAT;
	}

	/**
	 * @return the simpleDateFormat
	 */
	public static SimpleDateFormat getsSimpleDateFormat() {
		return simpleDateFormat;
	}

	/**
	 * Axis labels come from the series collection, so a metric switch through setTimeSeries shows
	 * up the next time this runs.
	 */
	private void updateXYLabels() {
		XYPlot plot = this.chart.getXYPlot();
		plot.getDomainAxis().setLabel(tsCollection.getTimeAxisLabel());
		plot.getRangeAxis().setLabel(tsCollection.getValueAxisLabel());
		updateLineColors();
	}

	/**
	 * Update the {@link DateAxis}, {@link SimpleDateFormat}s used for the displays.
	 * 
	 * @param dateFmt
	 * @param daxis
	 * @param rend
	 */
	private void updateDateFormatter(SimpleDateFormat dateFmt, DateAxis daxis, XYItemRenderer rend) {
		// The axis tick labels and the tooltip dates use the same format, so both always show
		// dates the same way.
		daxis.setDateFormatOverride(dateFmt);
		rend.setBaseToolTipGenerator(new StandardXYToolTipGenerator(rbh.getStdMsg("tool_tip"), dateFmt, NumberFormat.getInstance()));
	}

	/**
	 * Builds a fresh chart on every call and overwrites the chart, renderer and chartPanel fields.
	 * Only constructGraph calls it, when no chart exists yet or the 7-point state has flipped.
	 */
	private Component getGraphPanel() {
		int c;

		// No title (constructGraph sets one later), a legend, tooltips, and no URL generation.
		this.chart = ChartFactory.createTimeSeriesChart(null, tsCollection.getTimeAxisLabel(), tsCollection.getValueAxisLabel(), tsCollection, true, true,
				false);
		this.chart.setPadding(new RectangleInsets(0, 0, 0, 12));
		StandardChartTheme chartTheme = new StandardChartTheme("Network");//$NON-NLS-1$
		SystemFontTheme fontTheme = new SystemFontTheme();
		chartTheme.setSmallFont(fontTheme.getSubTextFont());
		chartTheme.setRegularFont(fontTheme.getMenuTextFont());
		chartTheme.setLargeFont(fontTheme.getControlTextFont());
		chartTheme.setExtraLargeFont(fontTheme.getControlTextFont());
		// Applied before the plot settings below, so those settings override the theme's.
		chartTheme.apply(this.chart);
		XYPlot plot = this.chart.getXYPlot();
		plot.setNoDataMessage(rbh.getText("loading"));
		plot.setBackgroundPaint(CHART_PLOT_BACKGROUND_COLOR);
		plot.setDomainGridlinePaint(CHART_PLOT_GRIDLINE_COLOR);
		plot.setRangeGridlinePaint(CHART_PLOT_GRIDLINE_COLOR);
		plot.setDomainMinorGridlinesVisible(false);

		// This renderer replaces the factory's default and is installed at the setRenderer call
		// below.
		this.renderer = new XYLineAndShapeRenderer();
		DateAxis daxis = (DateAxis) plot.getDomainAxis();

		daxis.setAutoRange(true);
		List series = this.tsCollection.getSeries();

		// Every series in turn overwrites the tick-unit setting, so the last series in the list
		// decides it. For example, counts of 10 and then 3 leave auto tick selection off. An empty
		// list leaves the axis default.
		synchronized (series) {
			for (Iterator it = series.iterator(); it.hasNext();) {
				ProductMetricSeries productMetricSeries = (ProductMetricSeries) it.next();
				int itemCount = productMetricSeries.getItemCount();
				if (itemCount >= 7) {
					daxis.setAutoTickUnitSelection(true);
				} else {
					daxis.setAutoTickUnitSelection(false);
				}
			}

		}

		updateDateFormatter(DFT_DATE_FORMAT, daxis, renderer);

		NumberAxis axis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units with an initial range of 0 to 10. constructGraph adjusts the range
		// once data is known.
		axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		axis.setAutoRange(true);
		axis.setLowerBound(0); // force the lower bound to be zero.
		axis.setUpperBound(10);

		plot.setRenderer(this.renderer);

		int seriesCount = getSeriesCount();

		// The 1.5-pixel stroke is used only when there are fewer than 6 series. With 6 or more,
		// the renderer's default stroke stays.
		if (seriesCount < 6) {
			for (c = 0; c < seriesCount; c++) {
				this.renderer.setSeriesStroke(c, new BasicStroke(1.5F));
			}
		}

		// 680x420 preferred size, drawn unscaled between 300x200 and 1024x768. No buffer, no
		// properties menu item, save and print menu items enabled, no zoom menu items, tooltips
		// enabled.
		this.chartPanel = new ChartPanel(this.chart, 680, 420, 300, 200, 1024, 768, false, false, true, true, false, true);

		chart.setBackgroundPaint(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
		this.chartPanel.setDomainZoomable(false);
		this.chartPanel.setRangeZoomable(false);
		this.chartPanel.setOpaque(false);

		// Added on every rebuild. removeChartFromListener removes it when the widget is discarded.
		UIManager.addPropertyChangeListener(uiPropertyChangelistener);
		return this.chartPanel;
	}

	private int getSeriesCount() {
		return this.tsCollection.getSeriesCount();
	}

	/**
	 * Other parents get an empty label, so the east cell of row 0 is still filled.
	 */
	private Component getDetailsButton() {
		if (parentViewer instanceof DashboardViewer) {
			btnDetails = new JButton(rbh.getStdMsg("details"));
			btnDetails.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reads the current metric and resource index when clicked, not when the
					// button is created.
					showDetails(widgetType, currentDashboardMetric, currentRsc);
				}
			});
			return btnDetails;
		}
		return new JLabel();
	}

	private Component getResourceComboBox() {
		this.rscComboBox = new JComboBox(ProductMetricProxy.CONSOLE_RSC_TYPE_LIST);
		this.rscComboBox.setBackground(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
		this.rscComboBox.setEditable(false);
		this.rscComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateSelection(rscComboBox.getSelectedIndex());
			}

			// Returns early when the index equals currentRsc. constructGraph updates currentRsc,
			// so reselecting the shown resource never reloads.
			private void updateSelection(int selection) {
				if (currentRsc == selection)
					return;
				if (!suspendListenerReload) {
					RefreshWorker refreshWorker = new RefreshWorker();
					refreshWorker.startOnSwingWorker();
				}
			}
		});
		return this.rscComboBox;
	}

	private Component setComboBox(DashboardMetric[] list) {
		productMetricsTypeComboBox = new JComboBox(list);
		productMetricsTypeComboBox.setBackground(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
		productMetricsTypeComboBox.setEditable(false);
		productMetricsTypeComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateSelection((DashboardMetric) productMetricsTypeComboBox.getSelectedItem());
			}

			// Before the first constructGraph there is no current metric, so selection changes are
			// ignored until a graph has been built once.
			private void updateSelection(DashboardMetric dm) {
				if (currentDashboardMetric == null)
					return;
				if (currentDashboardMetric.equals(dm))
					return;
				if (!suspendListenerReload) {
					RefreshWorker refreshWorker = new RefreshWorker();
					refreshWorker.startOnSwingWorker();
				}
			}
		});
		return productMetricsTypeComboBox;
	}

	/**
	 * An unrecognized type gets a single default DashboardMetric, so the chooser is never empty.
	 */
	private Component getComboList(int type) {
		switch (type) {
			case 10:
				return setComboBox(DashboardMetric.DASHBOARD_NETWORK_LIST);
			case 20:
				return setComboBox(DashboardMetric.DASHBOARD_SCHEDULE_LIST);
			case 30:
				return setComboBox(DashboardMetric.DASHBOARD_CONSOLE_MESSAGES_LIST);
			case 40:
				return setComboBox(DashboardMetric.DASHBOARD_CONSOLE_RESOURCES_LIST);
			case 50:
				return setComboBox(DashboardMetric.DASHBOARD_SAVE_LIST);
			case 60:
				return setComboBox(DashboardMetric.DASHBOARD_REPORTS_LIST);
		}
		final DashboardMetric[] unknown = { new DashboardMetric() };
		return setComboBox(unknown);
	}

	public static String getDashboardName(int type) {
		switch (type) {
			case 10:
				return DashboardMetric.DASHBOARD_NETWORK_TXT;
			case 20:
				return DashboardMetric.DASHBOARD_SCHEDULE_TXT;
			case 30:
				return DashboardMetric.DASHBOARD_CONSOLE_MESSAGES_TXT;
			case 40:
				return DashboardMetric.DASHBOARD_CONSOLE_RESOURCES_TXT;
			case 50:
				return DashboardMetric.DASHBOARD_SAVE_TXT;
			case 60:
				return DashboardMetric.DASHBOARD_REPORTS_TXT;
		}
		return "Unsupported Dashboard";
	}

	public Component getWidget() {
		return this.mainPnl;
	}

	/**
	 * Only detaches the panel and invalidates the parent. The UIManager listener is removed
	 * separately with removeChartFromListener.
	 */
	public void removeWidget() {
		if (parent instanceof JPanel) {
			JPanel p = (JPanel) parent;
			p.remove(mainPnl);
			p.invalidate();
		}
	}

	private String getLoadingText() {
		return rbh.getStdMsg("loading");
	}


	/**
	 * Order matters. First make sure a metric is selected, then switch series if the selection
	 * changed, then load data, then rebuild the chart if needed. Only after that are the title,
	 * messages and axes set, the automation worker started, and any load failure rethrown.
	 */
	public void constructGraph() {
		if (productMetricsTypeComboBox.getSelectedItem() == null) {
			// Listeners are suspended so this programmatic selection does not start a
			// RefreshWorker in the middle of a build.
			suspendListeners(true);
			productMetricsTypeComboBox.setSelectedIndex(0);
			suspendListeners(false);
		}

		DashboardMetric selectedDataMetric = (DashboardMetric) productMetricsTypeComboBox.getSelectedItem();

		int selectedRsc = 0;
		if (rscComboBox != null) {
			selectedRsc = rscComboBox.getSelectedIndex();
		}

		// setTimeSeries is called only when the metric or the resource index differs from what is
		// already shown. Otherwise the existing series are refilled by createDataSet.
		if (!selectedDataMetric.equals(currentDashboardMetric) || (selectedRsc != currentRsc)) {
			currentDashboardMetric = selectedDataMetric;
			currentRsc = selectedRsc;
			tsCollection.setTimeSeries(currentDashboardMetric.getMetricId(), selectedRsc);
		}

		boolean dataExists = false;
		Throwable badThing = null;
		// defer any failure until the chart has been updated.
		try {
			dataExists = createDataSet();
		} catch (Throwable t) {
			badThing = t;
			dataExists = false;
		}

		boolean moreThanSevenDaysFound = false;

		// Check whether any series holds at least 7 data points
		List series = this.tsCollection.getSeries();
		synchronized (series) {
			for (Iterator it = series.iterator(); it.hasNext();) {
				ProductMetricSeries productMetricSeries = (ProductMetricSeries) it.next();
				int itemCount = productMetricSeries.getItemCount();
				if (itemCount >= 7) {
					moreThanSevenDaysFound = true;
					break;
				}

			}
		}
		// The chart is rebuilt whenever the "fewer than 7 points" state changes. The flag starts
		// false, so a first load with 3 points forces a rebuild and sets it true. A first load
		// with 10 points keeps it false, but the chart is still built because chart is null.
		boolean redrawChart = false;
		if (moreThanSevenDaysFound && this.currentChartLessThanSevenDays) {
			redrawChart = true;
			this.currentChartLessThanSevenDays = false;
		} else if (!moreThanSevenDaysFound && !this.currentChartLessThanSevenDays) {
			redrawChart = true;
			this.currentChartLessThanSevenDays = true;
		} else if (moreThanSevenDaysFound) {
			this.currentChartLessThanSevenDays = false;
		} else if (!moreThanSevenDaysFound) {
			this.currentChartLessThanSevenDays = true;
		}

		// The automation panel, the loading label and the chart all share cell 0,0, stacked in
		// that order. The automation panel is added only for widget types that support an index.
		if (this.chart == null || redrawChart) { 
			gridPanel.removeAll();
			if (supportsAutomationIndex()) {
				gridPanel.add(this.automationIndexPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(38, 60, 80, 28), 0, 0));
			}
			gridPanel.add(loadingLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(38, 60,
					80, 28), 0, 0));
			gridPanel.add(getGraphPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(7, 7, 7, 7), 0, 0));
		}

		// Set the Title
		this.chart.setTitle(getDashboardName(widgetType) + " - " + currentDashboardMetric.getName());
		updateChartText(getLoadingText());

		// Details stays disabled until data is confirmed below, so it cannot open details for a
		// metric that is still loading.
		if (this.btnDetails != null) {
			this.btnDetails.setEnabled(false);
		}

		// On no data the no_data message is shown and the overlays are hidden. The domain axis
		// lower bound is set to the current time, and any failure caught earlier is rethrown
		// wrapped.
		if (!dataExists) {
			if (this.btnDetails != null) {
				this.btnDetails.setEnabled(false);
			}
			updateChartText(rbh.getStdMsg("no_data"));
			this.loadingLabel.setVisible(false);
			this.automationIndexPanel.setVisible(false);
			DateAxis axis = (DateAxis) this.chart.getXYPlot().getDomainAxis();
			axis.setLowerBound(System.currentTimeMillis());
			if (badThing != null) {
				throw new RuntimeException("Unable to load Product Metric.", badThing);
			}
			return;
		}

		DateAxis daxis = (DateAxis) this.chart.getXYPlot().getDomainAxis();
		daxis.setAutoRange(true);
		this.loadingLabel.setVisible(false);
		if (this.btnDetails != null) {
			this.btnDetails.setEnabled(true);
		}

		int c;
		int seriesCount = getSeriesCount();
		for (c = 0; c < seriesCount; c++) {
			this.renderer.setSeriesShapesVisible(c, this.tsCollection.isShowVisibleDataPointShapes());
		}

		NumberAxis axis = (NumberAxis) this.chart.getXYPlot().getRangeAxis();
		float min = this.tsCollection.getMinimumValue();
		float max = this.tsCollection.getMaximumValue();
		// All-zero data gets a fixed range of 0 to 10 so the axis is not degenerate.
		if (min == 0 && max == 0) {
			axis.setAutoRange(false);
			axis.setLowerBound(0); // force the lower bound to be zero.
			axis.setUpperBound(10);
		} else {
			boolean useAuto = false;
			// Bounds are 10% below the minimum and 10% above the maximum, floored at 0. For
			// example, min 20 and max 50 give 2 to 55, and min -5 gives a lower bound of 0. A max
			// of 0.5 gives 0.55, which is below 1, so standard fractional tick units are used.
			double d = min * 0.1;
			if (d <= 0) {
				d = 0; // force the lower bound to be zero.
			}
			double e = max + .10 * max;
			if (e < 1) {
				useAuto = true;
				axis.setStandardTickUnits(NumberAxis.createStandardTickUnits());

			}
			axis.setAutoRange(useAuto);
			axis.setLowerBound(d);
			axis.setUpperBound(e);

		}

		// Only types 30 and 20 compute an automation index. The worker's finished step shows the
		// panel.
		if (this.widgetType == 30) {
			ConsoleAutomationIndexWorker worker = new ConsoleAutomationIndexWorker();
			worker.startOnSwingWorker();
		} else if (this.widgetType == 20) {
			ScheduleAutomationIndexWorker worker = new ScheduleAutomationIndexWorker();
			worker.startOnSwingWorker();
		}

		// The chart is already updated at this point, so the caller sees the failure but the
		// widget still reflects whatever data loaded.
		if (badThing != null) {
			throw new RuntimeException("Unable to load Product Metric.", badThing);
		}
	}

	/**
	 * Returns false without a data filter, so setDataFilter must be called before any data can
	 * appear.
	 */
	private boolean createDataSet() {
		if (this.dataFilter == null) {
			return false;
		}
		return this.tsCollection.buildGraphData(this.systemID, this.prdIIDIn, this.dataFilter);
	}

	private void broadcastMessage(String msg) {
		if (this.statsBarNotification != null) {
			this.statsBarNotification.setStatusBarText(msg);
		}
	}

	/**
	 * Needs setParent and a built chart, because parent and chartPanel are used without checks.
	 */
	public void repaint() {
		mainLayout.layoutContainer(mainPnl);
		parent.repaint();
		mainPnl.repaint();
		chartPanel.repaint();
	}

	public void setWidgetType(int widgetType) {
		this.widgetType = widgetType;
	}

	public int getWidgetType() {
		return this.widgetType;
	}

	public void setParent(JPanel main) {
		parent = main;
	}

	public Component getParent() {
		return parent;
	}

	/**
	 * Details is disabled and the loading text shown before the rebuild. RefreshWorker calls this
	 * from construct.
	 */
	public void refresh() {
		if (this.btnDetails != null) {
			this.btnDetails.setEnabled(false);
		}
		updateChartText(getLoadingText());
		constructGraph();
	}

	private void showDetails(int widgetType, DashboardMetric curDm, int curRsc) {
		if (parentViewer instanceof DashboardViewer) {
			((DashboardViewer) parentViewer).launchDetails(widgetType, curDm, curRsc);
		}
	}

	/**
	 * Toggles the border on the main panel while keeping the same border object, so it can be
	 * shown again later.
	 */
	public void setHideTitleBorder(boolean hide) {
		if (this.border != null) {
			if (!hide) {
				this.mainPnl.setBorder(this.border);
			} else {
				this.mainPnl.setBorder(null);
			}
		}
	}

	public void setDataFilter(DataFilter df) {
		this.dataFilter = df;
	}

	@Override
	public String toString() {
		return getDashboardName(getWidgetType());
	}

	/**
	 * Setting the item fires the combo's action listener. Wrap this call in suspendListeners if no
	 * reload is wanted.
	 */
	public void selectDashboardMetric(DashboardMetric curDmIn) {
		this.productMetricsTypeComboBox.setSelectedItem(curDmIn);
	}

	/**
	 * A no-op for widgets without a resource chooser, meaning types other than 40.
	 */
	public void setSelectedRsc(int curRscIn) {
		if (this.rscComboBox != null) {
			this.rscComboBox.setSelectedIndex(curRscIn);
		}
	}

	public void suspendListeners(boolean suspend) {
		this.suspendListenerReload = suspend;
	}

	/**
	 * @return the dataFilter
	 */
	public DataFilter getDataFilter() {
		return this.dataFilter;
	}

	/**
	 * Reloads through refresh in construct and reports completion to the status bar in finished.
	 */
	private class RefreshWorker extends SwingWorkerTarget {
		public void construct() {
			refresh();
		}

		public void finished() {
			broadcastMessage(rbh.getStdMsg("refresh_complete"));
		}
	}

	/**
	 * Computes the console index in construct. The panel is shown in finished only once a metric
	 * has been chosen.
	 */
	private class ConsoleAutomationIndexWorker extends SwingWorkerTarget {
		public void construct() {
			updateConsoleAutomationIndex();
		}

		public void finished() {
			if (automationIndexPanel != null && currentDashboardMetric != null) {
				automationIndexPanel.setValue(automationIndex);
				automationIndexPanel.setVisible(true);
			}
			broadcastMessage(rbh.getStdMsg("refresh_complete"));
		}
	}

	/**
	 * Computes the schedule index in construct and shows the result the same way as the console
	 * worker.
	 */
	private class ScheduleAutomationIndexWorker extends SwingWorkerTarget {
		public void construct() {
			updateScheduleAutomationIndex();
		}

		public void finished() {
			if (automationIndexPanel != null && currentDashboardMetric != null) {
				automationIndexPanel.setValue(automationIndex);
				automationIndexPanel.setVisible(true);
			}
			broadcastMessage(rbh.getStdMsg("refresh_complete"));
		}
	}

	/**
	 * Call this when the widget is discarded so UIManager stops holding this loader through the
	 * listener.
	 */
	public void removeChartFromListener() {
		UIManager.removePropertyChangeListener(uiPropertyChangelistener);
	}
}
