package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceCollection;
import com.elratia.network.gui.performancecenter.PerformanceCenterFrame;
import com.elratia.network.gui.performancecenter.PerformanceCenterPreferences;
import com.incors.plaf.alloy.themes.SystemFontTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Paint;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.ui.RectangleInsets;

public class PerformanceCenterDashboardBarChartPanel extends PerformanceCenterDashboardComponentPanel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler
	.getHandler(PerformanceCenterDashboardBarChartPanel.class.getName());

	private static final Color CHART_PLOT_BACKGROUND_COLOR = new Color(255, 255, 255);
	private static final Color CHART_PLOT_GRIDLINE_COLOR = new Color(190, 190, 190);
	
	protected JFreeChart chart;
	protected ChartPanel chartPanel;
	protected JPopupMenu popup;
	protected PerformanceCenterCategoryDataset categoryDataset;
	
	
	/**
	 * Builds the bar chart and places its chart panel in the "component"
	 * panel.
	 */
	protected void buildChart() {

		// Vertical bar chart with no legend, with tooltips and without URLs; labels come from the
		// overridable getters, which return empty text here.
		chart = ChartFactory.createBarChart(null, getXAxisLabel(), getYAxisLabel(), 
										    categoryDataset, PlotOrientation.VERTICAL, 
										    false, true, false);

		chart.getPlot().setNoDataMessage(rbh.getStdMsg("loading"));

		// The "loading" message set just above is replaced by "no_data" when the dataset is null
		// or empty at build time.
		if (DatasetUtilities.isEmptyOrNull(chart.getCategoryPlot().getDataset()))
			//use custom localized message
			chart.getPlot().setNoDataMessage(rbh.getStdMsg("no_data"));
		
		//The following is needed to reach to the border of chart panel
		chart.setPadding(new RectangleInsets(0, 0, 0, 12));

		//** apply font themes
		StandardChartTheme chartTheme = new StandardChartTheme("Network");
		SystemFontTheme fontTheme = new SystemFontTheme();
		
		//setup the fonts from the current font theme...then do the apply
		chartTheme.setSmallFont(fontTheme.getSubTextFont());
		chartTheme.setRegularFont(fontTheme.getMenuTextFont());
		chartTheme.setLargeFont(fontTheme.getControlTextFont());
		chartTheme.setExtraLargeFont(fontTheme.getControlTextFont());
		
		//call apply method...
		chartTheme.apply(chart);
		
		//* creates the appropriate chart panel with custom draw sizes
		chartPanel = new ChartPanel(chart, 680, 420, 300, 200, 1024, 768, false, false,false, false, false, false, true);
		chart.setBackgroundPaint(PerformanceCenterFrame.COMPONENT_BACKGROUND_COLOR);
		
	      // Set up the panel for no zooming...
	      chartPanel.setDomainZoomable(false);
	      chartPanel.setRangeZoomable(false);

	      chartPanel.setOpaque(false);
	      
	      //resets the chart background when UIManager attributes change
	      UIManager.addPropertyChangeListener(uiPropertyChangelistener);
	      
	      //setting custom colors for chart
	      CategoryPlot plot = chart.getCategoryPlot();
	      plot.setBackgroundPaint(CHART_PLOT_BACKGROUND_COLOR);
	      plot.setDomainGridlinePaint(CHART_PLOT_GRIDLINE_COLOR);
	      plot.setRangeGridlinePaint(CHART_PLOT_GRIDLINE_COLOR);
	      
	      BarColumnRenderer barColumnRenderer = new BarColumnRenderer();
	      // Caps each bar at 20% of the plot width so a single category does not fill the chart.
	      barColumnRenderer.setMaximumBarWidth(0.2);
	      plot.setRenderer(barColumnRenderer);
	      //use the default locale's number format
	      barColumnRenderer.setBaseToolTipGenerator(new NodeGroupToolTipGenerator(
										getToolTip(), NumberFormat.getInstance()));
		
	      ((JPanel)component).removeAll();
		  ((JPanel)component).add(chartPanel);
		
		  // A popup set before the chart existed is applied here, because setPopupMenu skips the
		  // chart panel while it is still null.
		  if (popup != null){
			  chartPanel.setPopupMenu(popup);
		  }
	}

	/**
	 * Gets the label associated with the Y axis.
	 * 
	 * @return The Y axis label.
	 */
	protected String getYAxisLabel() {
		return "";
	}

	/**
	 * Gets the label associated with the X axis.
	 * 
	 * @return The X axis label.
	 */
	protected String getXAxisLabel() {
		return "";
	}

	/**
	 * Gets the tool tip associated with the component.
	 * 
	 * @return The tool tip text.
	 */
	protected String getToolTip() {
		return "";
	}

	/**
	 * Set the data collection for this component and refresh the data.
	 * 
	 * @param performanceCollection
	 *            The new performance data.
	 */
	public void refresh(PerformanceCollection performanceCollection) {
		// Shows the loading card around a synchronous refresh; both switches happen on the calling
		// thread.
		cardLayout.show(cardPanel, LOADING_CONSTRAINT);
		
		refreshComponent(performanceCollection);
		
		cardLayout.show(cardPanel, COMPONENT_CONSTRAINT);
	}

	/**
	 * Refreshes the component with the new data collection.
	 * 
	 * @param performanceCollection
	 *            The new performance data.
	 */
	protected void refreshComponent(PerformanceCollection performanceCollection) {
	}

	/**
	 * Set the data collections for this component and refresh the data.
	 * 
	 * @param performanceCollections
	 *            The new performance data.
	 */
	public void refresh(PerformanceCollection[] performanceCollections) {
		cardLayout.show(cardPanel, LOADING_CONSTRAINT);
		
		refreshComponent(performanceCollections);
		
		cardLayout.show(cardPanel, COMPONENT_CONSTRAINT);
	}

	/**
	 * Refreshes the component with the new data collections.
	 * 
	 * @param performanceCollections
	 *            The new performance data.
	 */
	protected void refreshComponent(PerformanceCollection[] performanceCollections) {
	}

	/**
	 * Method to create the component to be used by this panel in the
	 * <code>cardPanel</code>. The chart panel is placed in this component.
	 * 
	 * @return <code>JPanel</code>
	 */
	protected JComponent createComponent() {
		return new JPanel(new BorderLayout());
	}
	
	// removes the UIManager property change listener
	public void removeChartFromListener() {
		UIManager.removePropertyChangeListener(uiPropertyChangelistener);
	}
	
	
	// change the palette colors in the bar chart
	private class BarColumnRenderer extends BarRenderer
	{
		/**
		 * Colour is chosen by column (category), not by series row, so every bar in a category
		 * gets the same colour; columns beyond 15 fall back to the series 1 colour.
		 */
		public Paint getItemPaint (int row, int column) 
				
		{
			//based on the column, returns series value
			switch (column)
			{
			
				case 0:	
			        return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries1Color();
					
				case 1:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries2Color();

				case 2:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries3Color();
					
				case 3:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries4Color();
					
				case 4:
				    return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries5Color();

				case 5:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries6Color();
						
				case 6:
				    return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries7Color();
					    
				case 7:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries8Color();
						
				case 8:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries9Color();
						
				case 9:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries10Color();
						
				case 10:	
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries11Color();
							
				case 11:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries12Color();
							
				case 12:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries13Color();
							
				case 13:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries14Color();
							
				case 14:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries15Color();
								
				case 15:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries16Color();
									
				default:
					return PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeries1Color();
			}
				
		}
	}
	
	/**
	 * This listener watches for events which impact this component and
	 * correctly updates the graphic.
	 */
	private PropertyChangeListener uiPropertyChangelistener = new PropertyChangeListener() {
		
		// Replaces the frame's component background set in buildChart with the look and feel panel
		// colour whenever any UIManager property changes.
		public void propertyChange(PropertyChangeEvent event) {
			
			//use the look and feel's current panel background color
				if (chart != null)
					chart.setBackgroundPaint(UIManager.getColor("Panel.background"));
			
		 }
	 };
	 
	
	 /**
	  * Add a popup menu
	  *
	  * @param p The popup to add
	  */
	 public void setPopupMenu(JPopupMenu p) {
		 
		 popup = p;
		 
		 if (p != null && chartPanel != null){
			chartPanel.setPopupMenu(p);
		}
	}

	
	 //changes the tool tip generator to follow NLS format
	 private class NodeGroupToolTipGenerator extends StandardCategoryToolTipGenerator{
		 
	 private LocalizedRenderer localizedRenderer = new LocalizedRenderer();
	 private NumberFormat formatter;
	 
	public NodeGroupToolTipGenerator(String labelFormat, NumberFormat formatter) {
			
			super(labelFormat, formatter);
			this.formatter = formatter;
		}
		
		public String generateToolTip(CategoryDataset dataset, int row, int column) {

			// Assumes the chart's dataset is a PerformanceCenterCategoryDataset; any other dataset
			// type throws ClassCastException here.
			PerformanceCenterCategoryDataset performanceCenterCategoryDataset = (PerformanceCenterCategoryDataset) dataset;

			if (performanceCenterCategoryDataset instanceof PerformanceCenterAspCategoryDataset
					|| performanceCenterCategoryDataset instanceof PerformanceCenterCpuCategoryDataset 
					|| performanceCenterCategoryDataset instanceof PerformanceCenterResponseTimeNodeGroupCategoryDataset 
					|| performanceCenterCategoryDataset instanceof PerformanceCenterJobsInSystemCategoryDataset ){

                 // Column indexes the dataset's collection array, so the array must line up one to
                 // one with the categories.
                 PerformanceCollection performanceCollection = performanceCenterCategoryDataset.getPerformancCollections()[column];
				 // Formats the value from this panel's categoryDataset field rather than the
				 // dataset argument; the arguments fill placeholders 0 (name), 1 (date and time)
				 // and 2 (value) in the tooltip text.
				 Object[] objs = new Object[] { performanceCollection.getName(), localizedRenderer.doFormat(performanceCollection.getCollectionServicesDateTime()), formatter.format(categoryDataset.getValue(row, column)) };
				 return MessageFormat.format(getToolTip(), objs);
			}

			// Dataset types outside the four listed use the standard label format.
			return super.generateToolTip(dataset, row, column);

		}
	 }
}
