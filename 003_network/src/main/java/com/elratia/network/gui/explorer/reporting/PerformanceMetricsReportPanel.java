/*
 * Builds the Swing selection panel for a performance-metrics report and copies what the user picks
 * into the report's PerformanceMetricsReportInfo. The constructor lays out the node, metrics and
 * date-type combos and the date and time pickers, then fills them from the report info.
 * updateDateTypeSelection decides which date and time fields are editable, and both setEnabled and
 * the date-type combo listener call it. updateReportDefinition reads the widgets back in a fixed
 * order, checks the dates and times, and writes each filter into the shared report info object,
 * which getReportInfo returns.
 */
package com.elratia.network.gui.explorer.reporting;

import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.components.timespinner.TimeSpinnerHHMMSS;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.elratia.network.core.reporting.PerformanceMetricsReportInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceMetricsReportPanel extends AbstractReportPanel {
	private static final long serialVersionUID = -5460547333355860598L;
	private static Logger logger = LogManager.getLogger(PerformanceMetricsReportPanel.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsReportPanel.class.getName());
	
	// Metrics	
	private static Object[] metricsSelectionTypes = new Object[] { 
		new ReportPanelComboItem(PerformanceMetricsReportInfo.METRICS_TYPE_ALL_DESC, "0"), 
		new ReportPanelComboItem(PerformanceMetricsReportInfo.METRICS_TYPE_SYSTEM_STATUS_DESC, "1"),
		new ReportPanelComboItem(PerformanceMetricsReportInfo.METRICS_TYPE_MEMORY_POOLS_DESC, "2"),
		new ReportPanelComboItem(PerformanceMetricsReportInfo.METRICS_TYPE_DISKS_DESC, "3") }; 

	// Date selection types
	private static Object[] dateSelectionTypes = new Object[] {
		new ReportPanelComboItem(DATE_TYPE_ALL_DESC, "0"),
		new ReportPanelComboItem(DATE_TYPE_TODAY_DESC, "1"),
		new ReportPanelComboItem(DATE_TYPE_YESTERDAY_DESC, "7"),
		new ReportPanelComboItem(DATE_TYPE_BEFORE_DATE_DESC, "4"),
		new ReportPanelComboItem(DATE_TYPE_AFTER_DATE_DESC, "5"),
		new ReportPanelComboItem(DATE_TYPE_MONTH_TO_DATE_DESC, "2"),
		new ReportPanelComboItem(DATE_TYPE_YEAR_TO_DATE_DESC, "3"),
		new ReportPanelComboItem(DATE_TYPE_RANGE_DESC, "6"), 
	};
	
	/**
	 * This single instance is filled from the widgets by updateReportDefinition and is returned
	 * as-is by getReportInfo.
	 */
	private PerformanceMetricsReportInfo reportInfo;
	
	private DatePicker dateStartDate;
	private DatePicker dateEndDate;

	// Filter types
	private JLabel lblSystem = new JLabel();
	private JComboBox cmbSystem = new JComboBox();
	  
	// Metrics Components	
	private JLabel lblMetrics = new JLabel();	
	
	// Date Components
	private JLabel lblDateSelection = new JLabel();
	private JComboBox cmbDateSelectionType = new JComboBox(dateSelectionTypes);
	private JLabel lblStartDate = new JLabel();	
	private JLabel lblEndDate = new JLabel();
	
	private JLabel lblStartTime = new JLabel();
	private JLabel lblEndTime = new JLabel();
	// Components
	private JComboBox cmbMetrics = new JComboBox(metricsSelectionTypes);
	
	
 	private TimeSpinnerHHMMSS startTimeSpinner = new TimeSpinnerHHMMSS("0"); // 12:00:00AM
	/**
	 * 23:59:45 is 86385 seconds into the day. That is above the 0 of the start spinner, so the
	 * default today or yesterday times pass the start-before-end check.
	 */
	private TimeSpinnerHHMMSS endTimeSpinner = new TimeSpinnerHHMMSS("23:59:45");//11:59:45PM
	
	/**
	 * Holds both date pickers and time spinners in one two-row grid, so start and end line up in
	 * columns.
	 */
	private JPanel startEndPanel = new JPanel();
	
	public TimeSpinnerHHMMSS getStartTimeSpinner() {
		return startTimeSpinner;
	}

	public void setStartTimeSpinner(TimeSpinnerHHMMSS startTimeSpinner) {
		this.startTimeSpinner = startTimeSpinner;
	}

	public TimeSpinnerHHMMSS getEndTimeSpinner() {
		return endTimeSpinner;
	}

	public void setEndTimeSpinner(TimeSpinnerHHMMSS endTimeSpinner) {
		this.endTimeSpinner = endTimeSpinner;
	}

	private JPanel pnlFiller = new JPanel();

	/**
	 * Only the report names RBN408J and RBN408JC are accepted. Any other name throws before the
	 * cast, so the cast to PerformanceMetricsReportInfo is only reached for those two. If jbInit
	 * fails, the error is logged at debug level and a partly built panel is still returned.
	 */
	public PerformanceMetricsReportPanel(AbstractReportInfo ari) {
		if (!ari.getName().equals("RBN408J") && !ari.getName().equals("RBN408JC"))  
			throw new IllegalArgumentException(rbh.getStdMsg("incorrect_report_error", ari.getName()));

		this.reportInfo = (PerformanceMetricsReportInfo) ari;

		try {
			jbInit();
		} catch (Exception ex) {
			logger.debug("Error creating dialog.", ex);
		}
	}

	/**
	 * Order matters here. The date pickers must exist before they are sized and added, and
	 * updateDateTypeSelection must run after all components exist. loadReportInfo runs last, so
	 * saved dates override the first-of-month and today defaults.
	 */
	void jbInit() throws Exception {
		// Set up panel
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createTitledBorder(rbh.getStdMsg("report_selection")));
		startEndPanel.setLayout(new GridBagLayout());

		// Start date defaults to the first of the month, end date to today
		dateStartDate = new DatePicker(getDefaultStartDate());
		dateEndDate = new DatePicker(getDefaultEndDate());

		// Set up filter types
		lblSystem.setText(rbh.getText("system_node") + ":");
		// A consolidated report cannot be filtered by node, so the node combo starts disabled.
		if (!reportInfo.isConsolidatedReport())
			cmbSystem.setEnabled(true);
		else
			cmbSystem.setEnabled(false);

		// Set up metrics
		lblMetrics.setText(rbh.getStdMsg("metrics") + ":");

		// Set up date selection
		lblDateSelection.setText(rbh.getStdMsg("date_selection") + ":");
		cmbDateSelectionType.setSelectedIndex(4); 
		cmbDateSelectionType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateDateTypeSelection();
			}
		});
		
		// Never shown. Its preferred size, an 8-column text field, is only borrowed to give both
		// date pickers the same width.
		HSJTextField tmpSizer = new HSJTextField(8);

		// Set up start date components
		lblStartDate.setText(rbh.getStdMsg("start_date") + ":");
		dateStartDate.setPreferredSize(tmpSizer.getPreferredSize());
		dateStartDate.setEnabled(false);
		lblStartTime.setText(rbh.getStdMsg("start_time") + ":");
		//disable time for starting
		startTimeSpinner.setEnabled(false);

		// Set up end date components
		lblEndDate.setText(rbh.getStdMsg("end_date") + ":");
		dateEndDate.setPreferredSize(tmpSizer.getPreferredSize());
		dateStartDate.setEnabled(false);
		lblEndTime.setText(rbh.getStdMsg("end_time") + ":");
		endTimeSpinner.setEnabled(false);
		
		// Add components to the panel
		this.add(lblSystem, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		// Both filter combos copy the date-type combo's preferred size so the three combos line up
		// in one width.
		cmbSystem.setPreferredSize(cmbDateSelectionType.getPreferredSize());
		this.add(cmbSystem, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		this.add(lblMetrics, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		cmbMetrics.setPreferredSize(cmbDateSelectionType.getPreferredSize());
		this.add(cmbMetrics, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		this.add(lblDateSelection, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		this.add(cmbDateSelectionType, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		this.add(lblStartDate, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		startEndPanel.add(dateStartDate, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		startEndPanel.add(lblStartTime, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
	    startEndPanel.add(startTimeSpinner, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
	    this.add(startEndPanel, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0)); 
	    
		this.add(lblEndDate, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		
		startEndPanel.add(dateEndDate, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		startEndPanel.add(lblEndTime, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
	    startEndPanel.add(endTimeSpinner, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
	    // Adding startEndPanel again moves it, and this later add decides its place. It sits at
	    // column 1, row 3, spans rows 3 and 4 beside the start and end labels, and has no insets
	    // of its own.
	    this.add(startEndPanel, new GridBagConstraints(1, 3, 1, 2, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	  
		// Weight 1.0 in both directions lets this empty panel take all spare space, which keeps
		// the real rows packed at the top left.
		this.add(pnlFiller, new GridBagConstraints(0, 7, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		updateDateTypeSelection();
	
		// Load anything from the report info
		loadReportInfo();
	}

	/**
	 * Sets which fields are editable from the selected key. Keys "5" (after) and "6" (range)
	 * enable the start picker. Keys "4" (before) and "6" enable the end picker. Keys "1" (today)
	 * and "7" (yesterday) enable only the two time spinners. For example, "6" enables both pickers
	 * and no spinners. Any other key leaves all four disabled.
	 */
	private void updateDateTypeSelection() {
		ReportPanelComboItem ci = (ReportPanelComboItem) cmbDateSelectionType.getSelectedItem();
		String dateSelectionType = ci.getKey().toString();

		if(dateSelectionType.equals("5") || dateSelectionType.equals("6"))
		{
			dateStartDate.setEnabled(true);
			startTimeSpinner.setEnabled(false);
		} 
		else 
		{
			dateStartDate.setEnabled(false);
			startTimeSpinner.setEnabled(false);
		}
		
		if (dateSelectionType.equals("4") || dateSelectionType.equals("6")) 
		{
			dateEndDate.setEnabled(true);
			endTimeSpinner.setEnabled(false);
		} 
		else 
		{
			dateEndDate.setEnabled(false);
			endTimeSpinner.setEnabled(false);
		}
		// Times can only be chosen for today and yesterday
		if (dateSelectionType.equals("1") || dateSelectionType.equals("7")) 
		{
			startTimeSpinner.setEnabled(true);
			endTimeSpinner.setEnabled(true);
		}
		
	}
	/**
	 * Nodes are loaded before the dates. The dates come from the report info and replace the
	 * defaults the pickers were built with.
	 */
	private void loadReportInfo() {
		this.loadNodes();
		
		dateStartDate.setSelectedDate(reportInfo.getStartDateFilter());
		dateEndDate.setSelectedDate(reportInfo.getEndDateFilter()); 
	}

	/**
	 * The "all" entry with key -1 is always added first, even when no data-manager ID is present
	 * or the lookup fails. The first item added to an empty JComboBox becomes selected, so "all"
	 * is the fallback selection.
	 */
	private void loadNodes() {
		this.cmbSystem.addItem(new ReportPanelComboItem(rbh.getStdMsg("all"), new Integer(-1)));
		if (this.reportInfo.getDmBasicID() != null) {
			NodeDM nodeDM = null;
			ProductInstanceDM piDM = null;
			try {
				nodeDM = NetworkMRHelper.getNodeDM(this.reportInfo.getDmBasicID());
				piDM = NetworkMRHelper.getProductInstanceDM(this.reportInfo.getDmBasicID());
				Node[] nodes = nodeDM.getList(false, false);
				String nodeName = "";
				
				for (int i = 0; i < nodes.length; i++) {
					nodeName = nodes[i].getAliasName();
					// An empty alias falls back to the node's own name.
					if (nodeName.isEmpty()) {
						nodeName = nodes[i].getName();
					}
					
					// Only nodes at version 11 mod 7 or later are listed
					ProductInstance pi = piDM.get(nodes[i].getProductIID());
					// && binds tighter than ||, so this reads as version > 11, or version 11 with
					// modification level 7 or more. For example, 11 mod 6 is skipped, while 11 mod
					// 7 and 12 mod 0 are listed.
					if( pi.getVersion() > 11 || pi.getVersion() == 11 && pi.getModificationLevel() >= 7 )
					{
						this.cmbSystem.addItem(new ReportPanelComboItem(nodeName, new Integer(nodes[i].getProductIIDInt())));
					}
				}
			} catch (Exception ex) {
				logger.error("Error loading Node list.", ex);
			}
		}
	
		// Selects the first item whose key equals the saved node filter. A filter of -1 matches
		// "all".
		for (int i = 0; i < this.cmbSystem.getItemCount(); i++) {
			ReportPanelComboItem item = (ReportPanelComboItem) this.cmbSystem.getItemAt(i);
			Integer itemKey = (Integer) item.getKey();
		
			if (itemKey.intValue() == this.reportInfo.getNodeFilter()) {
				this.cmbSystem.setSelectedIndex(i);
				return;
			}
		}

		logger.trace("A node filter was not pre-selected.");
	}

	@Override
	public AbstractReportInfo getReportInfo() {
		return this.reportInfo;
	}

	/**
	 * Writes the filters in this order: node, metrics, date type, start date, end date. A later
	 * validation failure throws after the earlier values are already stored in reportInfo. The
	 * start date is required for "5" and "6", and the end date for "4" and "6".
	 */
	@Override
	public void updateReportDefinition(boolean processOutput) throws IllegalArgumentException, ResourceUnavailableException {
		// Process the node filter
		ReportPanelComboItem nodeItem = (ReportPanelComboItem) cmbSystem.getSelectedItem();
		Integer nodeID = (Integer) nodeItem.getKey();
		reportInfo.setNodeFilter(nodeID);
	
		// Process the metrics selection type
		ReportPanelComboItem metricSelectionTypeItem = (ReportPanelComboItem) cmbMetrics.getSelectedItem();
		String metricSelectionType = (String) metricSelectionTypeItem.getKey();
		reportInfo.setMetricsFilter(metricSelectionType);

		// Process the date selection type and date/time range
		ReportPanelComboItem dateSelectionTypeItem = (ReportPanelComboItem) cmbDateSelectionType.getSelectedItem();
		String dateSelectionType = (String) dateSelectionTypeItem.getKey();
		reportInfo.setDateSelectionType(dateSelectionType);

		boolean isStartDateRequired = false;
		boolean isEndDateRequired = false;

		if (dateSelectionType.equals("5") || dateSelectionType.equals("6")) {
			isStartDateRequired = true;
		}

		if (dateSelectionType.equals("4") || dateSelectionType.equals("6")) {
			isEndDateRequired = true;
		}

		Date startDate = null;
		Date endDate = null;
		int time = 0;
		
		if (isStartDateRequired) {
								
			try {
				startDate = dateStartDate.getSelectedDate();
				// A null or unparsable start date turns into IllegalArgumentException with the
				// same localized message in both cases.
				if(startDate == null){
					throw new IllegalArgumentException(rbh.getStdMsg("invalid_start_date_error"));
				}
				
			} catch (ParseException ex) {
				throw new IllegalArgumentException(rbh.getStdMsg("invalid_start_date_error"));
			}
		}
		
		// Validate that end time is after the start time, if the dates are equal or not set
		if(startTimeSpinner.isEnabled() && endTimeSpinner.isEnabled()) {
			if(startDate==null || endDate==null || (!endDate.before(startDate) && !endDate.after(startDate))){
				try {
					int starttime = startTimeSpinner.getTimeInSeconds();
					int endtime = endTimeSpinner.getTimeInSeconds();
					if (starttime >= endtime)
						throw new IllegalArgumentException(rbh.getStdMsg("invalid_time_error"));
				} catch (ParseException ex) {
					throw new IllegalArgumentException(rbh.getStdMsg("invalid_time_error"));
				}
			}
		}
		
		// When the spinner is enabled, the seconds since midnight are passed along with the date.
		// For today and yesterday, startDate is still null at this point.
		if(startTimeSpinner.isEnabled()){
			try {
				time = startTimeSpinner.getTimeInSeconds();
				} catch (ParseException ex) {
					throw new IllegalArgumentException(rbh.getStdMsg("invalid_start_date_error"));
				}
			reportInfo.setStartDateFilter(startDate, time);
			logger.debug("=== reportInfo.getStartDateFilter() "+ reportInfo.getStartDateFilter());
		} else {
			reportInfo.setStartDateFilter(startDate);
		}
		
		if (isEndDateRequired) {
			try {
				endDate = dateEndDate.getSelectedDate();
				if(endDate == null){
					throw new IllegalArgumentException(rbh.getStdMsg("invalid_end_date_error"));
				}
			} catch (ParseException ex) {
				// Unlike the start date, a parse failure here passes on the parser's own message
				// rather than a localized one.
				throw new IllegalArgumentException(ex.getMessage());
			}
		}

		if(endTimeSpinner.isEnabled()){
			try {
				time = endTimeSpinner.getTimeInSeconds();
				} catch (ParseException ex) {
					throw new IllegalArgumentException(rbh.getStdMsg("invalid_start_date_error"));
				}
			reportInfo.setEndDateFilter(endDate, time);
			logger.debug("=== reportInfo.getEndDateFilter() "+ reportInfo.getEndDateFilter());
		} else {
			reportInfo.setEndDateFilter(endDate);
		}
		 
		// Validate that end date is after the start date
		if (isStartDateRequired && isEndDateRequired) {
			if (endDate.before(startDate)) {
				throw new IllegalArgumentException(rbh.getStdMsg("invalid_date_range_error", DateTranslator.formatShortDate(endDate), DateTranslator.formatShortDate(startDate)));
			}
		}

		// The user-level validation of the report info runs only when output is requested. The
		// widget checks above always run.
		if (processOutput) {
			this.reportInfo.validate(CurrentUser.getInstance().getIdentity());
		}
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		
		// This runs for every report, including consolidated ones that disable the node combo in
		// jbInit.
		this.cmbSystem.setEnabled(enable);
		
		this.cmbMetrics.setEnabled(enable);
		this.cmbDateSelectionType.setEnabled(enable);
		
		if (enable) {
			this.updateDateTypeSelection();
		} else {
			this.dateStartDate.setEnabled(false);
			this.dateEndDate.setEnabled(false);
			this.startTimeSpinner.setEnabled(false);
			this.endTimeSpinner.setEnabled(false);
		}
	}

	/**
	 * Returns the first day of the current month as a short date string. For example, on the 17th
	 * it returns the 1st of the same month and year.
	 */
	private static String getDefaultStartDate() {
	    Date date = new Date(System.currentTimeMillis());
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return DateTranslator.formatShortDate(cal.getTime());
	}
	
	/**
	 * Returns today's date formatted as a short date, with no time of day.
	 */
	private static String getDefaultEndDate() {
		Date date = new Date(System.currentTimeMillis());
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return DateTranslator.formatShortDate(cal.getTime());
	}
}
