/*
 * Builds and refreshes a JFreeChart time-series line chart for one host product and node system
 * over a selectable date range. The constructor only stores settings and picks the time-axis
 * label. Subclasses then assign tsCollection and call buildChart, which creates the chart from
 * that collection, styles it, puts it in the inherited component panel and shows the COMPONENT
 * card. refresh colours the series from preferences, shows the LOADING card, and rebuilds the
 * series on a new thread while holding the collection's lock. It then hands back to the event
 * thread, where finished sets the y-axis bounds and shows the chart again.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.performancecenter.PerformanceCenterFrame;
import com.elratia.network.gui.performancecenter.PerformanceCenterPreferences;
import com.incors.plaf.alloy.themes.SystemFontTheme;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.CompositeTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class PerformanceCenterDashboardGraphPanel extends PerformanceCenterDashboardComponentPanel
{
    private static ResourceBundleHandler                        rbh                     =
            ResourceBundleHandler.getHandler(PerformanceCenterDashboardGraphPanel.class.getName());

    /**
     * Series indices 0 through this value inclusive are styled and coloured, so sixteen series get
     * a preference colour and the thin unmarked line.
     */
    private static final int                                    NUMBER_OF_SERIES_USING_PREFERENCES =
            15;

    private static final Color                                  CHART_PLOT_BACKGROUND_COLOR =
            new Color(255, 255, 255);

    private static final Color                                  CHART_PLOT_GRIDLINE_COLOR =
            new Color(190, 190, 190);

    private static final String                                 DATE_SEPARATOR          =
            Character.toString(DateTranslator.getDateSeparator());

    /**
     * The three date patterns come from the resource bundle with the platform date separator
     * filled in, and they are static, so every panel shares the same formatter instances.
     */
    private static final SimpleDateFormat                       DMY_DATE_FORMAT         =
            new SimpleDateFormat(rbh.getStdMsg("dashboard_DMY_DATE_FORMAT", DATE_SEPARATOR));

    private static final SimpleDateFormat                       MDY_DATE_FOMRAT         =
            new SimpleDateFormat(rbh.getStdMsg("dashboard_MDY_DATE_FORMAT", DATE_SEPARATOR));

    private static final SimpleDateFormat                       YMD_DATE_FORMAT         =
            new SimpleDateFormat(rbh.getStdMsg("dashboard_YMD_DATE_FORMAT", DATE_SEPARATOR));

    /**
     * Besides formatting hourly labels, getToolTipGenerator compares against this exact instance
     * to choose time-style tooltip wording.
     */
    private static final SimpleDateFormat                       HHMM_DATE_FORMAT        =
            new SimpleDateFormat("HH:mm");

    protected int                                               nodeSystemIID;

    protected JFreeChart                                        chart;

    private ChartPanel                                          chartPanel;

    /**
     * Subclass constructors assign this before buildChart, because it becomes the chart's dataset;
     * refresh also uses it as the lock held while series are rebuilt.
     */
    protected PerformanceCenterTimeSeriesCollection             tsCollection;

    /**
     * One renderer serves the chart's lifetime: buildChart and setDateFormat configure it, refresh
     * recolours it, and buildChart installs it in place of the plot's default renderer.
     */
    private XYLineAndShapeRenderer                              renderer                =
            new XYLineAndShapeRenderer();

    protected ProductIID                                        hostProductIID;

    /**
     * A value of 0 selects two-hour ticks with HH:mm labels, 1 and 2 select one- and two-day
     * ticks, and any other value selects monthly ticks; the last three follow the locale date
     * order.
     */
    protected int                                               dateRange;

    private String                                              timeAxisLabel;

    /**
     * Re-reads Panel.background on every UIManager property change, such as a look-and-feel
     * switch; before buildChart has created the chart it does nothing.
     */
    private PropertyChangeListener                              uiPropertyChangelistener =
            new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent event)
                {
                    if (chart != null)
                    {
                        chart.setBackgroundPaint(UIManager.getColor("Panel.background"));
                    }
                }
            };

    /**
     * Leaves tsCollection, chart and chartPanel null; a dateRange of 0 labels the time axis by
     * hour, and any other value labels it by date.
     */
    public PerformanceCenterDashboardGraphPanel(ProductIID hostProductIID,
                                                int nodeSystemIID,
                                                int dateRange)
    {
        this.hostProductIID = hostProductIID;
        this.nodeSystemIID = nodeSystemIID;
        this.dateRange = dateRange;

        if (dateRange == 0)
        {
            timeAxisLabel = rbh.getStdMsg("hour"); //$NON-NLS-1$
        }
        else
        {
            timeAxisLabel = rbh.getStdMsg("date"); //$NON-NLS-1$;
        }
    }

    /**
     * Precondition: tsCollection must already be set. The chart is created with a legend and
     * tooltips and without URLs, and the time axis label comes from the constructor.
     */
    public void buildChart()
    {
        chart = ChartFactory.createTimeSeriesChart(null,
                                                   timeAxisLabel,
                                                   getYAxisLabel(),
                                                   tsCollection,
                                                   true,
                                                   true,
                                                   false);

        chart.setPadding(new RectangleInsets(0D, 0D, 0D, 12D));

        TextTitle legendText = new TextTitle(getLegendSubtext() + " ");
        legendText.setPadding(new RectangleInsets(5, 0, 0, 0));

        // Puts the legend-subtext title to the left of the chart's own legend, inside one
        // composite title drawn below the plot.
        BlockContainer blockcontainer = new BlockContainer(new BorderArrangement());
        blockcontainer.add(legendText, RectangleEdge.LEFT);
        blockcontainer.add(chart.getLegend(), RectangleEdge.RIGHT);

        CompositeTitle compositetitle = new CompositeTitle(blockcontainer);
        compositetitle.setPosition(RectangleEdge.BOTTOM);
        // After removeLegend below, this composite becomes subtitle 0, which finished shows or
        // hides. The legend object stays inside the composite, so it is still drawn once, here.
        chart.addSubtitle(compositetitle);

        // Remove legend.
        chart.removeLegend();

        // Apply System Font
        StandardChartTheme chartTheme = new StandardChartTheme("Network");

        // Maps the look-and-feel's system fonts onto the theme's four sizes; the large and
        // extra-large sizes both use the control-text font.
        SystemFontTheme fontTheme = new SystemFontTheme();
        chartTheme.setSmallFont(fontTheme.getSubTextFont());
        chartTheme.setRegularFont(fontTheme.getMenuTextFont());
        chartTheme.setLargeFont(fontTheme.getControlTextFont());
        chartTheme.setExtraLargeFont(fontTheme.getControlTextFont());
        // The theme is applied before the explicit chart and plot paints below, because
        // StandardChartTheme.apply assigns its own paints and would overwrite colours set earlier.
        chartTheme.apply(chart);

        // Preferred size is 680 by 420, drawn unscaled between 300 by 200 and 1024 by 768.
        // Buffering and the built-in properties, copy, save, print and zoom menu items are off,
        // and tooltips are on.
        chartPanel =
                new ChartPanel(chart,
                               680,
                               420,
                               300,
                               200,
                               1024,
                               768,
                               false,
                               false,
                               false,
                               false,
                               false,
                               false,
                               true);

        chart.setBackgroundPaint(PerformanceCenterFrame.COMPONENT_BACKGROUND_COLOR);

        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        chartPanel.setOpaque(false);

        // This runs on every buildChart call. UIManager holds the listener, and through it this
        // panel, until removeChartFromListener is called.
        UIManager.addPropertyChangeListener(uiPropertyChangelistener);

        // Colors for plot.
        XYPlot plot = chart.getXYPlot();
        // This message shows until the dataset has items; finished swaps it for the no-data
        // message when a load returns nothing.
        plot.setNoDataMessage(rbh.getStdMsg("loading"));
        plot.setBackgroundPaint(CHART_PLOT_BACKGROUND_COLOR);
        plot.setDomainGridlinePaint(CHART_PLOT_GRIDLINE_COLOR);
        plot.setRangeGridlinePaint(CHART_PLOT_GRIDLINE_COLOR);

        // turn off minor domain grid lines.
        plot.setDomainMinorGridlinesVisible(false);

        // createTimeSeriesChart gives the plot a DateAxis domain, so this cast matches the chart
        // built above.
        DateAxis dateAxis = (DateAxis)chart.getXYPlot().getDomainAxis();

        // Set the time frame
        if (dateRange == 0)
        {
            // Intervals of 2 HOURS
            dateAxis.setTickUnit(new DateTickUnit(DateTickUnit.HOUR, 2));
            // setTickUnit switches automatic tick selection off, so each branch turns it back on
            // afterwards. The HH:mm override keeps hour-and-minute labels whatever unit is drawn.
            dateAxis.setAutoTickUnitSelection(true);
            // Format for date
            dateAxis.setDateFormatOverride(HHMM_DATE_FORMAT);
            // Passing the HH:mm formatter makes getToolTipGenerator use the time wording instead
            // of the date wording.
            renderer.setBaseToolTipGenerator(getToolTipGenerator(HHMM_DATE_FORMAT));
        }
        else if (dateRange == 1)
        {
            // Intervals of 1 DAY
            dateAxis.setTickUnit(new DateTickUnit(DateTickUnit.DAY, 1));
            dateAxis.setAutoTickUnitSelection(true);
            // setDateFormat sets both the axis labels and the tooltips to the locale's date order.
            this.setDateFormat(dateAxis);
        }
        else if (dateRange == 2)
        {
            // Intervals of 2 DAYS
            dateAxis.setTickUnit(new DateTickUnit(DateTickUnit.DAY, 2));
            dateAxis.setAutoTickUnitSelection(true);
            this.setDateFormat(dateAxis);
        }
        else
        {
            // Intervals of 1 MONTH
            dateAxis.setTickUnit(new DateTickUnit(DateTickUnit.MONTH, 1));
            dateAxis.setAutoTickUnitSelection(true);
            this.setDateFormat(dateAxis);
        }

        // Each series from 0 to 15 is drawn as a 1.5-wide line without point markers; higher
        // indices keep the renderer defaults.
        for (int i = 0; i <= NUMBER_OF_SERIES_USING_PREFERENCES; ++i)
        {
            renderer.setSeriesShapesVisible(i, false);
            renderer.setSeriesStroke(i, new BasicStroke(1.5f));
        }

        // Replacing the factory's renderer is what makes the tooltip generator and line styles set
        // above take effect.
        plot.setRenderer(renderer);

        ((JPanel)component).add(chartPanel);
        cardLayout.show(cardPanel, "COMPONENT");
    }

    /**
     * Empty by default. A non-empty override appears left of the legend and, followed by a space,
     * at the start of each tooltip.
     */
    protected String getLegendSubtext()
    {
        return "";
    }

    /**
     * Keeps axis labels and tooltips in the same date order; any code other than 0 or 1 falls
     * through to year-month-day.
     */
    private void setDateFormat(DateAxis dateAxis)
    {
        switch (DateTranslator.getDateFormat())
        {
            // MDY
            case 0:
                dateAxis.setDateFormatOverride(MDY_DATE_FOMRAT);
                renderer.setBaseToolTipGenerator(this.getToolTipGenerator(MDY_DATE_FOMRAT));
                break;
            // DMY
            case 1:
                dateAxis.setDateFormatOverride(DMY_DATE_FORMAT);
                renderer.setBaseToolTipGenerator(this.getToolTipGenerator(DMY_DATE_FORMAT));
                break;
            // YMD. Should be the default.
            default:
                dateAxis.setDateFormatOverride(YMD_DATE_FORMAT);
                renderer.setBaseToolTipGenerator(this.getToolTipGenerator(YMD_DATE_FORMAT));
                break;
        }
    }

    /**
     * Picks one of four resource patterns. Time wording is used only when the HH:mm formatter
     * instance itself is passed, otherwise date wording. Percent wording is used when the y-axis
     * label equals the percent message. Each generator formats x with the given date format and y
     * with the default-locale NumberFormat.
     */
    private XYToolTipGenerator getToolTipGenerator(DateFormat dateTimeFormat)
    {
        String legendSubtext = "";

        // A subtext S becomes the prefix S plus a space; an empty subtext adds nothing.
        if (this.getLegendSubtext().length() > 0)
        {
            legendSubtext = this.getLegendSubtext() + " ";
        }

        if (HHMM_DATE_FORMAT == dateTimeFormat)
        {
            if (rbh.getStdMsg("percent").equals(getYAxisLabel()))
            {
                return new StandardXYToolTipGenerator(legendSubtext
                    + rbh.getStdMsg("time_percent_tool_tip"),
                                                      dateTimeFormat,
                                                      NumberFormat.getInstance());
            }
            else
            {
                return new StandardXYToolTipGenerator(legendSubtext
                    + rbh.getStdMsg("time_tool_tip"),
                                                      dateTimeFormat,
                                                      NumberFormat.getInstance());
            }
        }
        else
        {
            if (rbh.getStdMsg("percent").equals(getYAxisLabel()))
            {
                return new StandardXYToolTipGenerator(legendSubtext
                    + rbh.getStdMsg("date_percent_tool_tip"),
                                                      dateTimeFormat,
                                                      NumberFormat.getInstance());
            }
            else
            {
                return new StandardXYToolTipGenerator(legendSubtext
                    + rbh.getStdMsg("date_tool_tip"),
                                                      dateTimeFormat,
                                                      NumberFormat.getInstance());
            }
        }
    }

    /**
     * Defaults to the percent message; overriding it also changes which tooltip wording
     * getToolTipGenerator picks.
     */
    protected String getYAxisLabel()
    {
        return rbh.getStdMsg("percent");
    }

    /**
     * Call on the event thread after buildChart, because chart is dereferenced at once. Each call
     * starts a new thread; concurrent rebuilds queue on the collection's lock, and each one later
     * runs finished.
     */
    public void refresh()
    {
        // Apply the series colors from the preferences.
        chart.getXYPlot().setNoDataMessage(rbh.getStdMsg("loading"));

        for (int i = 0; i <= NUMBER_OF_SERIES_USING_PREFERENCES; ++i)
        {
            // Preference colours are numbered from 1, so series 0 takes colour 1 and series 15
            // takes colour 16; a null colour leaves that series' current paint.
            Color c =
                    PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeriesColor(i + 1);

            if (c != null)
            {
                renderer.setSeriesPaint(i, c);
            }
        }

        // The LOADING card covers the chart until finished switches back.
        cardLayout.show(cardPanel, "LOADING");

        // Start the thread to collect the data for the graph.
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                // This runs off the event thread; rebuilds are serialized on the collection.
                synchronized (tsCollection)
                {
                    // Collections such as the disk busy history collection declare buildSeries
                    // synchronized on the same object, so only one rebuild runs at a time.
                    tsCollection.buildSeries();
                }
                // finished touches Swing components and the chart, so it is posted to the event
                // thread instead of running on this worker thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finished();
                    }
                });

            }
        };

        Thread refreshThread = new Thread(r);
        refreshThread.start();
    }

    private void finished()
    {
        // Set minimum and maximum for the graph, up the max by 10% so chart is
        // not so close to the edge
        if (DatasetUtilities.isEmptyOrNull(chart.getXYPlot().getDataset()))
        {
            chart.getXYPlot().setNoDataMessage(rbh.getStdMsg("no_data"));
            chart.getSubtitle(0).setVisible(false);
        }
        else
        {
            // Shown again here, on the event thread, in case an earlier empty load hid it.
            chart.getSubtitle(0).setVisible(true);
        }

        // Auto range is turned off first; when both min and max are 0 the axis gets the fixed
        // range 0 to 1.
        NumberAxis yAxis = (NumberAxis)chart.getXYPlot().getRangeAxis();
        yAxis.setAutoRange(false);

        float min = tsCollection.getMinimumValue();
        float max = tsCollection.getMaximumValue();

        if (min == 0 && max == 0)
        {
            yAxis.setLowerBound(0);
            yAxis.setUpperBound(1D);
        }
        else
        {
            boolean useAuto = false;

            // The lower bound is one tenth of min, not min minus ten percent, and never below 0.
            // For example, min 40 and max 80 give bounds 4 to 88, and min -5 gives a lower bound
            // of 0.
            double d = min * 0.10d;

            if (d <= 0D)
            {
                d = 0;
            }

            double e = max + (max * 0.10d);

            // An upper bound below 1, such as max 0.5 giving 0.55, restores NumberAxis's standard
            // tick units, which include fractional sizes.
            if (e < 1.0d)
            {
                useAuto = true;
                yAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
            }

            yAxis.setAutoRange(useAuto);
            yAxis.setLowerBound(d);
            yAxis.setUpperBound(e);
        }

        // Forces a redraw with the new bounds and no-data message before the chart card is shown
        // again.
        chart.fireChartChanged();
        cardLayout.show(cardPanel, "COMPONENT");
    }

    /**
     * Call when the panel is discarded; after that, look-and-feel changes no longer repaint the
     * chart background.
     */
    public void removeChartFromListener()
    {
        UIManager.removePropertyChangeListener(uiPropertyChangelistener);
    }

    @Override
    protected JComponent createComponent()
    {
        // This BorderLayout container holds the chart panel added in buildChart; with no
        // constraint the chart panel goes in the centre and fills it.
        return new JPanel(new BorderLayout());
    }

    @Override
    public void setPopupMenu(JPopupMenu p)
    {
        // A null menu, or a call before buildChart has created chartPanel, is ignored; the menu is
        // not kept for later.
        if (p != null)
        {
            if (chartPanel != null)
            {
                this.chartPanel.setPopupMenu(p);
            }
        }
    }
}
