/*
 * Builds and refreshes a Swing panel that shows a JFreeChart time-series line chart of performance
 * metrics for one node. The constructor lays out a bordered main panel with a centred "loading"
 * label. Callers then supply the metrics, a data filter, a date range and a parent panel.
 * constructGraph, called directly or through refresh, loads the metrics into the shared
 * time-series collection and has it build the graph data. It then creates a new chart, scales its
 * axes, and on success adds the chart panel while hiding the label. Axis and tooltip date formats
 * live in static fields shared by every instance, chosen by DateTranslator's format setting and
 * the detailed flag.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.NetworkBusinessObject;
import com.elratia.network.core.busobj.PerformanceMetric;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.gui.dashboards.DashboardViewer;
import com.elratia.network.gui.dashboards.StatsBarNotification;
import com.incors.plaf.alloy.themes.SystemFontTheme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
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
 * Holds one chart widget: its panels, the chart built over tsCollection, and the filter and range
 * that decide which data that collection loads.
 */
public class PerformanceMetricLoader {

        static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricLoader.class);
        private static Logger logger = LogManager.getLogger(PerformanceMetricLoader.class);
        public final static String FLD_PRODUCT_INSTANCE_ID = "getSourceProductIID";      

        public final static Color CHART_PLOT_BACKGROUND_COLOR = new Color(255,255,255);
        public final static Color CHART_PLOT_GRIDLINE_COLOR = new Color(190,190,190);

        /**
         * Range captions are read from the resource bundle once, when the class loads, so they
         * follow the locale in force at that time.
         */
        public static final String RANGE_DAY = rbh.getStdMsg("range_day");
        public static final String RANGE_WEEK = rbh.getStdMsg("range_week"); 
        public static final String RANGE_MONTH = rbh.getStdMsg("range_month");
        public static final String RANGE_YEAR = rbh.getStdMsg("range_year");
        public static final String RANGE_ALL = rbh.getStdMsg("range_all");
        public static final String RANGE_CUSTOM = rbh.getStdMsg("range_custom");
        
       
        /**
         * If a range is picked by its position in this list, position 0 (the day entry) is the
         * value that setSelectedDateRange treats as detail mode.
         */
        public final static String[] RANGE_LIST =  { RANGE_DAY, RANGE_WEEK, RANGE_MONTH, RANGE_YEAR, RANGE_ALL, RANGE_CUSTOM };   

        private HSWindow parentViewer = null;
        private int widgetType;
        private GridBagLayout mainLayout = new GridBagLayout();

        private JPanel mainPnl = new JPanel();
        private Component parent;
        private JButton btnDetails = null;
        private NetworkBusinessObject detailType;
       
        /**
         * Copied per instance at construction from the static YMD_DATE_FORMAT, so it holds
         * whatever that field holds then (null until updateDateFormats or setYMD_DATE_FORMAT has
         * run); getGraphPanel installs it on each new chart.
         */
        private SimpleDateFormat DFT_DATE_FORMAT = getYMD_DATE_FORMAT(false);
        private static SimpleDateFormat simpleDateFormat;
        /**
         * The plain and _EXT date formats are static, so rebuilding them in updateDateFormats
         * changes them for every loader; the _EXT ones are returned when detailed output is
         * requested.
         */
        private static SimpleDateFormat MDY_DATE_FORMAT;
        private static SimpleDateFormat YMD_DATE_FORMAT;
        private static SimpleDateFormat DMY_DATE_FORMAT;
        private static SimpleDateFormat MDY_DATE_FORMAT_EXT;
        private static SimpleDateFormat YMD_DATE_FORMAT_EXT;
        private static SimpleDateFormat DMY_DATE_FORMAT_EXT;
        
        private JFreeChart chart = null;
        private ChartPanel chartPanel = null;
        /**
         * Dataset behind the chart: it owns the series list, the axis labels and the minimum and
         * maximum values used to scale the range axis.
         */
        private PerformanceMetricsTimeSeriesCollection tsCollection = new PerformanceMetricsTimeSeriesCollection();
        
        private XYLineAndShapeRenderer renderer = null;
        private TitledBorder border = null;
        
        private ProductIID prdIIDIn;
               
        private BasicIdentifier nodeID;
        private BasicIdentifier routingID;
        private DataFilter dataFilter;
       
        private StatsBarNotification statsBarNotification;
        private boolean suspendListenerReload;
        private JPanel gridPanel;
        /**
         * Records whether the last constructGraph found no series with more than seven items.
         */
        private boolean currentChartLessThanSevenDays;
        JCheckBox[] cbList = null;
        
        
        private JLabel loadingLabel = new JLabel(rbh.getStdMsg("loading"), SwingConstants.CENTER);
        /**
         * Keeps the chart background matched to the panel background when a UIManager property
         * changes, such as a look-and-feel switch; it does nothing before a chart exists.
         */
        private PropertyChangeListener uiPropertyChangelistener = new PropertyChangeListener() {
          
            public void propertyChange(PropertyChangeEvent event) {
                if (chart != null) {
                    chart.setBackgroundPaint(UIManager.getColor("Panel.background"));
                }
            }
        };
        
        /**
         * These are the actual list of metrics.
         */
        private PerformanceMetric[] performanceMetrics;
        /**
         * Passed to tsCollection.buildGraphData to choose the time span that is loaded.
         */
        private int selectedDateRange;
        /**
         * Selects the extended (_EXT) date formats in updateDateFormats.
         */
        private boolean detailed;
        private String nodeName;
        /**
         * Selects the time-bearing tooltip text keys in getToolTipFormat; set by
         * setSelectedDateRange, independent of detailed.
         */
        private boolean isDetailMode = false;
        
        //**********
        // Constructor(s)

        public PerformanceMetricLoader(HSWindow parent, int type, BasicIdentifier nodeID, ProductIID hostProductIID, String nodeName,
                                       BasicIdentifier routingID) {
        
            this.nodeName = nodeName;
            this.nodeID= nodeID;
            this.routingID = routingID;
            prdIIDIn = hostProductIID;  
        
            this.parentViewer = parent;
            // When the window also implements StatsBarNotification, status text and collection
            // notifications go to it; otherwise broadcastMessage does nothing.
            if (parent instanceof StatsBarNotification) {
                this.statsBarNotification = (StatsBarNotification)parent;
                this.tsCollection.setParentalNotification(statsBarNotification);
            }
            
            setWidgetType(type);
            
            mainPnl = new JPanel();
            mainPnl.setBackground(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
            mainPnl.setLayout(mainLayout);
      
            border = getBorder();
            mainPnl.setBorder(border);
            JPanel cmbPnl = new JPanel(new GridBagLayout());
            cmbPnl.setBackground(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
            // Row 0 holds an empty, left-anchored control panel; the chart area sits in row 1 and
            // spans two columns.
            mainPnl.add(cmbPnl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
            gridPanel = new JPanel(new GridBagLayout());
            gridPanel.setBackground(DashboardViewer.COMPONENT_BACKGROUND_COLOR);
           
            // The loading label fills the grid panel until constructGraph adds the chart panel
            // beside it and hides the label.
            gridPanel.add(loadingLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(38, 60, 80, 28), 0, 0));
            gridPanel.setPreferredSize(new Dimension(400, 250));
            gridPanel.setMinimumSize(new Dimension(400, 250));
            mainPnl.add(gridPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        }

        private static String getDateSeparatorAsString() {
            return Character.toString(DateTranslator.getDateSeparator());
        }

        public void setSystemIID(BasicIdentifier systemid) {
            this.routingID = systemid;
        }
        
        public void setProductIID(ProductIID hostProductid) {
            this.prdIIDIn = hostProductid;
        }
        
        /**
         * Created lazily and reused, so the same border object can be removed and restored by
         * setHideTitleBorder.
         */
        private TitledBorder getBorder() {
            if (border == null) {            
                border = new TitledBorder("");
            }
            return(border);
        }

        /**
         * Sets the text JFreeChart draws over an empty plot, then refreshes axis labels, which in
         * turn re-applies series colours and date formats; it does nothing before a chart exists.
         */
        private void updateChartText(String txt) {
            if (chart != null) {
                XYPlot plot = chart.getXYPlot();
                plot.setNoDataMessage(txt);
                updateXYLabels();        
            }
        }

        /**
         * Updates the dateformat and updates the line colors.
         */
        public void updateLineColors() {
            // Needs a chart to exist. Preference colour slots are numbered from 1, so series 0
            // takes slot 1 and series 2 takes slot 3; a null colour leaves the renderer's default
            // paint.
            XYPlot plot = chart.getXYPlot();
            int seriesCount = plot.getSeriesCount();
            if (seriesCount > 0) {
                XYItemRenderer renderer = chart.getXYPlot().getRenderer();
                PerformanceCenterPreferences prefs = PerformanceCenterPreferences.getPerformanceCenterPreferences();
                for (int i = 0; i <= seriesCount; i++) {
                    Color c = prefs.getSeriesColor(i+1);
                    if (c != null) {
                        renderer.setSeriesPaint(i, c);
                    }
                }
            }
            updateDateFormats();
        }        

        private void updateDateFormats() {
        
            // Every static format is rebuilt from the resource bundle with the current date and
            // time separators, so a separator change shows up the next time this runs.
            XYItemRenderer renderer = chart.getXYPlot().getRenderer();
            setMDY_DATE_FORMAT(new SimpleDateFormat(rbh.getStdMsg("MDY_DATE_FORMAT", getDateSeparatorAsString())));
            setYMD_DATE_FORMAT(new SimpleDateFormat(rbh.getStdMsg("YMD_DATE_FORMAT", getDateSeparatorAsString())));
            setDMY_DATE_FORMAT(new SimpleDateFormat(rbh.getStdMsg("DMY_DATE_FORMAT", getDateSeparatorAsString())));
            // All three extended formats come from the same TIME_FORMAT pattern, filled with the
            // date separator and the time separator.
            MDY_DATE_FORMAT_EXT = new SimpleDateFormat(rbh.getStdMsg("TIME_FORMAT", getDateSeparatorAsString(), Character.toString(DateTranslator.getTimeSeparator())));
            YMD_DATE_FORMAT_EXT = new SimpleDateFormat(rbh.getStdMsg("TIME_FORMAT", getDateSeparatorAsString(), Character.toString(DateTranslator.getTimeSeparator())));
            DMY_DATE_FORMAT_EXT = new SimpleDateFormat(rbh.getStdMsg("TIME_FORMAT", getDateSeparatorAsString(), Character.toString(DateTranslator.getTimeSeparator())));
            
            DateAxis daxis = (DateAxis) chart.getXYPlot().getDomainAxis();
            SimpleDateFormat fmt = null;
            
            // 0 = month/day/year, 1 = day/month/year, otherwise year/month/day
            switch(DateTranslator.getDateFormat()) {
                case 0:
                    // Example: DateTranslator format 1 with detailed set yields
                    // DMY_DATE_FORMAT_EXT; any value other than 0 or 1 falls to the year/month/day
                    // formats.
                    fmt = getMDY_DATE_FORMAT(isDetailed());
                    break;
                case 1:
                    fmt = getDMY_DATE_FORMAT(isDetailed());
                    break;
                default:
                    fmt = getYMD_DATE_FORMAT(isDetailed());
                    break;    
            }
            
            // The chosen format drives both the axis tick labels and the tooltip dates.
            updateDateFormatter(fmt,daxis, renderer);
        }
        
        /*
         *  Set and get for MDY DATE_FORMAT
         */
        public static void setMDY_DATE_FORMAT(SimpleDateFormat mDY_DATE_FORMAT) {
            MDY_DATE_FORMAT = mDY_DATE_FORMAT;
        }

        /**
         * Returns null until the matching format has been set or built by updateDateFormats.
         */
        public static SimpleDateFormat getMDY_DATE_FORMAT(boolean detailed) {
            if (detailed) {
                return MDY_DATE_FORMAT_EXT;
            }
            
            return MDY_DATE_FORMAT;
        }

        /*
         *  Set and get for YMD DATE_FORMAT
         */
        public static void setYMD_DATE_FORMAT(SimpleDateFormat yMD_DATE_FORMAT) {
            YMD_DATE_FORMAT = yMD_DATE_FORMAT;
        }

        public static SimpleDateFormat getYMD_DATE_FORMAT(boolean detailed) {
            if (detailed) {
                return YMD_DATE_FORMAT_EXT;
            }
            
            return YMD_DATE_FORMAT;
        }

        /*
         *  Set and get for DMY DATE_FORMAT
         */
        public static void setDMY_DATE_FORMAT(SimpleDateFormat dMY_DATE_FORMAT) {
            DMY_DATE_FORMAT = dMY_DATE_FORMAT;
        }

        public SimpleDateFormat getDMY_DATE_FORMAT(boolean isDetailed) {
            if (isDetailed) {
                return DMY_DATE_FORMAT_EXT;
            }            
            return DMY_DATE_FORMAT;
        }

        public static SimpleDateFormat getsSimpleDateFormat() {
            return simpleDateFormat;
        }

        /**
         * Labels are read from the collection, which can change them after setTimeSeries or
         * setDetailed; colours and date formats are refreshed afterwards.
         */
        private void updateXYLabels() {
          
            XYPlot plot = chart.getXYPlot();
            plot.getDomainAxis().setLabel(tsCollection.getTimeAxisLabel());
            plot.getRangeAxis().setLabel(tsCollection.getValueAxisLabel());            
            updateLineColors();
        }        
        
        /**
         * Tooltips pair the given date format for x with a default-locale NumberFormat for y,
         * using the pattern from getToolTipFormat.
         */
        private void updateDateFormatter(SimpleDateFormat dateFmt, DateAxis daxis, XYItemRenderer rend) {
            daxis.setDateFormatOverride(dateFmt);
            rend.setBaseToolTipGenerator(new StandardXYToolTipGenerator(getToolTipFormat(), dateFmt, NumberFormat.getInstance()));
        }
        
        /**
         * Picks one of four tooltip keys from isDetailMode and the percent check; for example
         * detail mode with all-percent series gives time_tool_tip_pct.
         */
        private String getToolTipFormat() {
            boolean isPercent = false;
            DateAxis daxis = (DateAxis) chart.getXYPlot().getDomainAxis();
            if (isPercentSeries()) {
                isPercent = true;
            }
        
            if (isDetailMode) {
                if (isPercent){
                    return rbh.getStdMsg("time_tool_tip_pct");
                } else {
                    return rbh.getStdMsg("time_tool_tip");
                }
            } else {
                if (isPercent) {
                    return rbh.getStdMsg("tool_tip_pct");
                } else {
                    return rbh.getStdMsg("tool_tip");
                }                
            }
        }
        
        /**
         * Holds the series list's lock while iterating, as constructGraph does. An empty list
         * returns true, so a chart without series counts as a percent chart.
         */
        private boolean isPercentSeries() {
            
            List series = tsCollection.getSeries();
                synchronized(series) {
                Iterator iterator = series.iterator();
                while(iterator.hasNext()) {
                    PerformanceMetricSeries metricSeries = (PerformanceMetricSeries)iterator.next();
                    int key = metricSeries.getPerformanceMetric().getMetricsKey();
                    int valueAxisType = PerformanceMetrics.getValueXAxisType(key);
                    // every series must use value axis type 2 for the chart to be a percent chart
                    if (valueAxisType != 2) {
                        return false;
                    } 
                }
            }            
            return true;
        }
        
        /**
         * Builds a new chart, renderer and ChartPanel over tsCollection on each call; the chart
         * uses theme fonts from the Alloy system font theme.
         */
        private Component getGraphPanel() {
        
            chart = ChartFactory.createTimeSeriesChart(null,
                                                                                tsCollection.getTimeAxisLabel(),
                                                                                tsCollection.getValueAxisLabel(),
                                                                                tsCollection, /* dataset */
                                                                                true, /*show legend*/
                                                                                true, /*tooltips*/
                                                                                false); /*URLs*/
                                                                          
        
            chart.setPadding(new RectangleInsets(0, 0, 0, 12));
            StandardChartTheme chartTheme = new StandardChartTheme("Network");
            SystemFontTheme fontTheme = new SystemFontTheme();
            chartTheme.setSmallFont(fontTheme.getSubTextFont());
            chartTheme.setRegularFont(fontTheme.getMenuTextFont());
            chartTheme.setLargeFont(fontTheme.getControlTextFont());
            chartTheme.setExtraLargeFont(fontTheme.getControlTextFont());
            chartTheme.apply(chart);
        
            XYPlot plot = chart.getXYPlot();
            // The plot shows the loading text until constructGraph replaces it with loading or
            // no-data text.
            plot.setNoDataMessage(rbh.getStdMsg("loading"));
            plot.setBackgroundPaint(CHART_PLOT_BACKGROUND_COLOR);
            
            plot.setDomainGridlinePaint(CHART_PLOT_GRIDLINE_COLOR);
            plot.setRangeGridlinePaint(CHART_PLOT_GRIDLINE_COLOR);
            plot.setDomainMinorGridlinesVisible(false);
            
            renderer = new XYLineAndShapeRenderer();          
            DateAxis daxis = (DateAxis) plot.getDomainAxis();            
            // Automatic domain range is off here and is switched on by constructGraph only once
            // data exists.
            daxis.setAutoRange(false);
            daxis.setAutoTickUnitSelection(true);
            updateDateFormatter(DFT_DATE_FORMAT,daxis, renderer);        
            
            NumberAxis axis = (NumberAxis)plot.getRangeAxis();
            // The range axis starts at 0 to 10 with whole-number ticks; constructGraph rescales it
            // from the data.
            axis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            axis.setAutoRange(true);
            axis.setLowerBound(0);
            axis.setUpperBound(10);
            plot.setRenderer(renderer);
            int seriesCount = getSeriesCount();
            
            // Below six series, markers are hidden and lines drawn 1.5 wide; with six or more the
            // renderer keeps its default strokes.
            if (seriesCount < 6){
                for (int c = 0; c < seriesCount; c++) {
                    renderer.setSeriesShapesVisible(c, false);
                    renderer.setSeriesStroke(c, new BasicStroke(1.5f));
                }        
            }
            
            // Preferred size 680x420, drawn without scaling between 300x200 and 1024x768; the
            // flags turn off buffering, properties and print and turn on copy, save and zoom,
            // though zooming is then disabled on both axes.
            chartPanel = new ChartPanel(chart, 680, 420, 300, 200, 1024, 768, false, false, true, true, false, true);
            chart.setBackgroundPaint(parent.getBackground());        
            chartPanel.setDomainZoomable(false);
            chartPanel.setRangeZoomable(false);
            chartPanel.setOpaque(false);
               
            // Removing before adding keeps one registration of the same listener, since
            // getGraphPanel runs on every constructGraph.
            UIManager.removePropertyChangeListener(uiPropertyChangelistener);
            UIManager.addPropertyChangeListener(uiPropertyChangelistener);
            return chartPanel;
        }
        
        private int getSeriesCount() {        
            return tsCollection.getSeriesCount();        
        }
       
        public Component getWidget() {
            return mainPnl;
        }

        /**
         * Acts only when the parent set through setParent is a JPanel; the parent is invalidated,
         * so a later layout pass is needed to show the change.
         */
        public void removeWidget() {   
            if (parent instanceof JPanel) {
                JPanel parentPanel = (JPanel)parent;
                parentPanel.remove(mainPnl);
                parentPanel.invalidate();
            }
        }

        private String getLoadingText() {            
            return rbh.getStdMsg("loading");
        }
        
        /**
         * Steps run in a fixed order: configure the collection, reset the grid to the loading
         * label, build data, build a fresh chart, then either show no data or scale the axes and
         * add the chart.
         */
        public void constructGraph(boolean det) {
       
            // Detail flag and metrics are given to the collection before createDataSet, which
            // builds graph data from them.
            tsCollection.setDetailed(det);
            
            tsCollection.setTimeSeries(performanceMetrics);
        
            // Clears any earlier chart panel so only the loading label shows while the data is
            // built.
            gridPanel.removeAll();  
            loadingLabel.setVisible(true);
            gridPanel.add(loadingLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(38, 60, 80, 28), 0, 0));
            gridPanel.repaint();
            boolean dataExists = false;
            
            Throwable badThing = null;
        
            // A failure while building the data set is held back, not thrown here, so the chart
            // and axes are still set up; it is rethrown further down, once the "no data" text and
            // time axis are in place.
            try{
                dataExists = createDataSet();
            } catch(Throwable t){
                badThing = t;
                dataExists = false;
            }
        
            boolean moreThanSevenDaysFound = false;
        
            List series = tsCollection.getSeries();
           
            synchronized(series) {
                Iterator iterator = series.iterator();
                while(iterator.hasNext()) {

           
                    PerformanceMetricSeries pMetricSeries = (PerformanceMetricSeries)iterator.next();
                    int itemCount = pMetricSeries.getItemCount();
                    // Example: one series with 30 items sets the flag; if every series has seven
                    // or fewer items it stays false and the domain axis keeps its fixed tick
                    // units.
                    if(itemCount > 7){
                        moreThanSevenDaysFound = true;
                        break;
                    }      
                }
            }    
               
        
            boolean redrawChart = true;
            if(moreThanSevenDaysFound){
                if(currentChartLessThanSevenDays){
                    redrawChart = true;
                    currentChartLessThanSevenDays = false;
                } else{
                    redrawChart = true;
                    currentChartLessThanSevenDays = false;
                }
            } else{
                if(currentChartLessThanSevenDays){
                    redrawChart = true;
                    currentChartLessThanSevenDays = true;
                } else{
                    redrawChart = true;
                    currentChartLessThanSevenDays = true;
                }
            }
        
            // Net effect of the blocks above: currentChartLessThanSevenDays becomes the opposite
            // of moreThanSevenDaysFound.
            if(moreThanSevenDaysFound){
                currentChartLessThanSevenDays = false;
            } else {
                currentChartLessThanSevenDays = true;
            }
                   
            Component gp = null;
           
            // Each call builds a new chart and chart panel; the UI listener stays registered only
            // once, so removeChartFromListener releases it.
            gp = getGraphPanel();
            // Title combines the widget type, the detail type's name and the node name; see
            // getPerformanceName.
            chart.setTitle(getPerformanceName(widgetType, getTypeName(), getNodeName()));
            // Applied to the new chart, this also sets axis labels, series colours and date
            // formats.
            updateChartText(getLoadingText());    
            if (btnDetails != null) {
                btnDetails.setEnabled(false);
            }         
            int seriesCount = getSeriesCount();
            // Hides markers on every series, whatever the count.
            for (int c = 0; c < seriesCount; c++) {
                renderer.setSeriesShapesVisible(c, false);
            }    
        
            // Without data the chart panel is not added; the label shows no_data and the domain
            // axis starts at the current time. A failure caught above is rethrown only after this
            // setup.
            if (!dataExists) {
                loadingLabel.setText(rbh.getStdMsg("no_data"));
                if (btnDetails != null) {
                    btnDetails.setEnabled(false);
                }
                updateChartText(rbh.getStdMsg("no_data"));
           
                DateAxis axis = (DateAxis) chart.getXYPlot().getDomainAxis();
                axis.setLowerBound(System.currentTimeMillis());
                if (badThing != null) {
                    throw new RuntimeException("Unable to load Product Metric.", badThing);
                }
                return;
            }
            
            DateAxis daxis = (DateAxis) chart.getXYPlot().getDomainAxis();        
            // Auto tick selection follows moreThanSevenDaysFound, so short series keep the axis's
            // current tick unit.
            daxis.setAutoTickUnitSelection(moreThanSevenDaysFound);        
            daxis.setAutoRange(true);
        
        
            loadingLabel.setVisible(false);      
            if (btnDetails != null) {
                btnDetails.setEnabled(true);
            }   
        
            // set range axis
            NumberAxis axis = (NumberAxis)chart.getXYPlot().getRangeAxis();        
            float min = tsCollection.getMinimumValue();
            float max = tsCollection.getMaximumValue();
            // All-zero data keeps a fixed 0 to 10 axis so the plot does not collapse to a single
            // value.
            if (min == 0 && max == 0) {                
                axis.setAutoRange(false);
                axis.setLowerBound(0);
                axis.setUpperBound(10);
            
            } else {
                boolean useAuto = false;
                // Lower bound is 10% of the minimum, floored at 0; upper is the maximum plus 10%.
                // Example: min 20 and max 80 give 2 to 88; min -5 gives a lower bound of 0.
                double lowerBound = min * .1;
                if (lowerBound <= 0) {
                    lowerBound = 0;
                }
            
                double upperBound = max + (max * .1);
                // Example: max 0.5 gives an upper bound of 0.55, so standard fractional tick units
                // replace the whole-number units set in getGraphPanel.
                if (upperBound < 1.0) {
                    useAuto = true;
                    axis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
                }
           
                axis.setAutoRange(useAuto);
                axis.setLowerBound(lowerBound);
                axis.setUpperBound(upperBound);
            }
        
            // Reached with data and an earlier failure; the error is thrown after the axes are
            // scaled but before the chart panel is added.
            if (badThing != null) {
                throw new RuntimeException("Unable to load Product Metric.", badThing);
            }
            loadingLabel.setVisible(false);
           
            gridPanel.add(gp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));
        }  
      
        private String getNodeName() {
            return nodeName;
        }
        
        private String getTypeName() {
            if (detailType == null) {
                return null;
            }
            return detailType.getName();
        }
        public NetworkBusinessObject getDetailType() {
            return detailType;
        }
        public void setDetailType(NetworkBusinessObject dType) {
            this.detailType = dType;
        }
        
        /**
         * Get the display name for the provided dashboard type
         */
        public static String getPerformanceName(int type, String name, String node) {
            return getPerformanceName(type, name, node, false);
        }
        
        /**
         * Get the display name for the provided dashboard type
         */
        public static String getPerformanceName(int type, String name, String node, boolean forTitleBar) {

            // A blank or all-space node name counts as no node.
            String onNode = null;
            if (node != null && node.trim().length() > 0) {
                onNode = node.trim();
            }
            
            // Types 0 to 5 name a fixed group, optionally on the node; types 6 and 7 can also
            // carry an item name. Example: type 6 with a name and forTitleBar true gives the
            // named_item text without the node.
            switch (type) {
                case 0:
                    if (onNode != null) {
                        return rbh.getStdMsg("on_node", PerformanceMetrics.GRP_SYSTEM_USAGE_TXT, node);
                    }
                    return PerformanceMetrics.GRP_SYSTEM_USAGE_TXT;
                case 1:
                    if (onNode != null) {
                        return rbh.getStdMsg("on_node", PerformanceMetrics.GRP_AUX_STORAGE_TXT, node);
                    }
                    return PerformanceMetrics.GRP_AUX_STORAGE_TXT;
                case 2:
                    if (onNode != null) {
                        return rbh.getStdMsg("on_node", PerformanceMetrics.GRP_JOBS_SYSTEM_TXT, node);
                    }
                    return PerformanceMetrics.GRP_JOBS_SYSTEM_TXT;
                 case 3:
                    if (onNode != null) {
                        return rbh.getStdMsg("on_node", PerformanceMetrics.GRP_RESPONSE_TIME_TXT, node);
                    }
                    return PerformanceMetrics.GRP_RESPONSE_TIME_TXT;
                case 4:
                    if (onNode != null) {
                        return rbh.getStdMsg("on_node", PerformanceMetrics.GRP_WAIT_TIMES_TXT, node);
                    }
                    return PerformanceMetrics.GRP_WAIT_TIMES_TXT;
                case 5:
                    if (onNode != null) {
                        return rbh.getStdMsg("on_node", PerformanceMetrics.GRP_SYSTEM_LOCKS_TXT, node);
                    }
                    return PerformanceMetrics.GRP_SYSTEM_LOCKS_TXT;
                case 6: {
                    String txt = PerformanceMetrics.GRP_MEMORY_POOLS_TXT;
                    if (name != null && name.trim().length() > 0) {
                        txt = rbh.getStdMsg("named_item", PerformanceMetrics.GRP_MEMORY_POOLS_TXT, name);
                    }
                    if (!forTitleBar) {
                        if (onNode != null) {
                            return rbh.getStdMsg("on_node", txt, node);
                        }
                    }
                    return txt;
                }
                case 7: {
                    String txt = PerformanceMetrics.GRP_DISK_UNITS_TXT;
                    if (name != null && name.trim().length() > 0) {
                        txt = rbh.getStdMsg("named_item", PerformanceMetrics.GRP_DISK_UNITS_TXT, name);
                    }
                    if (!forTitleBar) {
                        if (onNode != null) {
                            return rbh.getStdMsg("on_node", txt, node);
                        }
                    }
                    return txt;
                }
            }
        
            // Any type outside 0 to 7 gets this fixed English text, not a bundle message.
            return "Unsupported Dashboard";
        }
            
        /**
         * Get the display name for the provided dashboard type
         */
        public static String getPerformanceName(int type) {
            return getPerformanceName(type, null, null, false);
        }
            
       
      
        /**
         * Without a filter there is no data, so constructGraph shows no_data; otherwise the
         * collection's result says whether any data was loaded.
         */
        private boolean createDataSet() {

            if (dataFilter == null) {
                return false;
            }
            
            return tsCollection.buildGraphData(routingID, dataFilter, getSelectedDateRange());
        }
    
        public void setSelectedDateRange(int range) {
            // Only range 0 switches tooltips to the time-bearing keys; the detailed flag is left
            // unchanged.
            isDetailMode = range == 0;
            selectedDateRange = range;
        }
        
        public int getSelectedDateRange() {
            return selectedDateRange;
        }

        private void broadcastMessage(String msg) {
            if (statsBarNotification != null) {
                statsBarNotification.setStatusBarText(msg);
            }
        }
        
        public void setWidgetType(int widgetType) {
            this.widgetType = widgetType;
        }
        
        public int getWidgetType() {
            return widgetType;
        }
  
        /**
         * Must be called before constructGraph, because getGraphPanel reads this parent's
         * background; removeWidget also uses it.
         */
        public void setParent(JPanel main) {
            this.parent = main;
       }

       public Component getParent() {
           return parent;
       }

       /**
        * Disables the details button and shows the loading text on the current chart, then
        * rebuilds with the current detailed flag.
        */
       public void refresh() {
           if (btnDetails != null) {
               btnDetails.setEnabled(false);
           }
        
           updateChartText(getLoadingText());
           constructGraph(isDetailed());
       }

    
       /**
        * The constructor always creates the border, so the null check is passed once construction
        * is complete.
        */
       public void setHideTitleBorder(boolean hide) {
           if (border != null) {
               if (!hide) {
                mainPnl.setBorder(border);
            } else {
                mainPnl.setBorder(null);
            }            
           }
       }

       private boolean isDetailed() {
           return detailed;
       }
       
       /**
        * Formats are rebuilt only when the flag changes and a chart exists; otherwise the new
        * value applies the next time updateDateFormats runs.
        */
       public void setDetailed(boolean det) {
           
            boolean updateRequired = false;
            if (detailed != det) {
                updateRequired = true;
            }
            
            detailed = det;           
            
            if (updateRequired) {
                if (chart != null) {
                    updateDateFormats();
                }
            }
        }
            
       public void setDataFilter(DataFilter df) {
           dataFilter = df;
       }

       public void suspendListeners(boolean suspend) {
           suspendListenerReload = suspend;
       }
       
       public DataFilter getDataFilter() {
           return dataFilter;
       }
        
       /**
        * Runs refresh in construct, then posts a refresh-complete message to the status bar in
        * finished.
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
        * Call when the widget is discarded, so that UIManager, whose listener list is static,
        * stops holding this loader through its listener.
        */
       public void removeChartFromListener() {
          UIManager.removePropertyChangeListener(uiPropertyChangelistener);
       }
       
       /**
        * Same effect as setWidgetType.
        */
       public void setMetricType(int type) {
           this.widgetType = type;
       }
       
       /**
        * Stored as given; constructGraph passes it to the collection on each build.
        */
       public void setPerformanceMetrics(PerformanceMetric[] performanceMetrics) {
           this.performanceMetrics = performanceMetrics;
       }
       
       public PerformanceMetric[] getPerformanceMetrics() {
           return performanceMetrics;
       }
    
       /**
        * The bare group name for the widget type, without item or node.
        */
       public String getWidgetName() {
           return getPerformanceName(widgetType);
       }
}
