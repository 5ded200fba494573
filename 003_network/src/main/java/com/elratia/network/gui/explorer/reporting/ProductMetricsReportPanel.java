package com.elratia.network.gui.explorer.reporting;

import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.elratia.network.core.reporting.ProductMetricsReportInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductMetricsReportPanel extends AbstractReportPanel {
	private static Logger logger = LogManager.getLogger(ProductMetricsReportPanel.class);

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMetricsReportPanel.class.getName());

	// This array contains the combo items to setup the date type selection combo.
	private static Object[] dateSelectionTypes = {
			new ReportPanelComboItem(ProductMetricsReportPanel.DATE_TYPE_ALL_DESC, "0"),
			new ReportPanelComboItem(ProductMetricsReportPanel.DATE_TYPE_TODAY_DESC, "1"),
			new ReportPanelComboItem(ProductMetricsReportPanel.DATE_TYPE_YESTERDAY_DESC, "7"),
			new ReportPanelComboItem(ProductMetricsReportPanel.DATE_TYPE_BEFORE_DATE_DESC, "4"),
			new ReportPanelComboItem(ProductMetricsReportPanel.DATE_TYPE_AFTER_DATE_DESC, "5"),
			new ReportPanelComboItem(ProductMetricsReportPanel.DATE_TYPE_MONTH_TO_DATE_DESC, "2"),
			new ReportPanelComboItem(ProductMetricsReportPanel.DATE_TYPE_YEAR_TO_DATE_DESC, "3"),
			new ReportPanelComboItem(ProductMetricsReportPanel.DATE_TYPE_RANGE_DESC, "6")
	};


	private ProductMetricsReportInfo reportInfo;

	private DatePicker dateStartDate;
	private DatePicker dateEndDate;
	private JLabel lblSystem = new JLabel();
	private JComboBox cmbSystem = new JComboBox<>();
	private JLabel lblProduct = new JLabel();
	private JLabel lblDateSelection = new JLabel();
	private JComboBox cmbDateSelectionType = new JComboBox<>(dateSelectionTypes);
	private JLabel lblStartDate = new JLabel();
	private JLabel lblEndDate = new JLabel();
	private JComboBox cmbProduct = new JComboBox();
	private JPanel pnlFiller = new JPanel();


	public ProductMetricsReportPanel(AbstractReportInfo ari){
		// Only the report named "RBN407J" is accepted, and the cast below relies on that name
		// check. Any other report info is rejected before any components are built.
		if (ari.getName().equals("RBN407J")){
			this.reportInfo = (ProductMetricsReportInfo)ari;
		}
		else{
			throw new IllegalArgumentException(rbh.getStdMsg("incorrect_report_error", ari.getName()));
		}

		try{
			jbInit();
		}catch(Exception ex){
			// A failure while building the components is only logged, so the panel can come back
			// partly built with no error shown.
			logger.debug("Error creating dialog.", ex);
		}
	}

	void jbInit() throws Exception {
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createTitledBorder(rbh.getStdMsg("report_selection")));

		// Create the individual filter components.
		dateStartDate = new DatePicker(this.getDefaultStartDate());
		dateEndDate = new DatePicker(this.getDefaultEndDate());

		lblSystem.setText(rbh.getText("system_node") + ":");

		cmbSystem.setEnabled(true);

		lblProduct.setText(rbh.getStdMsg("product") + ":");

		lblDateSelection.setText(rbh.getStdMsg("date_selection") + ":");

		// Index 4 is the fifth entry of dateSelectionTypes, the "after date" item with key "5", so
		// the panel opens with only the start date enabled. Reordering that array changes this
		// default.
		cmbDateSelectionType.setSelectedIndex(4);
		cmbDateSelectionType.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				updateDateTypeSelection();
			}
		});

		HSJTextField tmpSizer = new HSJTextField(8);

		lblStartDate.setText(rbh.getStdMsg("start_date") + ":");
		dateStartDate.setPreferredSize(tmpSizer.getPreferredSize());
		dateStartDate.setEnabled(false);


		lblEndDate.setText(rbh.getStdMsg("end_date") + ":");
		dateEndDate.setPreferredSize(tmpSizer.getPreferredSize());
		// Sizes the end-date picker to match the start picker. Which pickers end up enabled is
		// decided by updateDateTypeSelection(), which runs after layout and overrides the enabled
		// flags set here.
		dateStartDate.setEnabled(false);


		// Add the filter components to the panel.
		this.add(lblSystem, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,6,6,6),0,0));
		// The system and product combos copy the date-type combo's preferred size so all three
		// have the same width.
		cmbSystem.setPreferredSize(cmbDateSelectionType.getPreferredSize());
		this.add(cmbSystem, new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,6,6,6),0,0));

		this.add(lblProduct, new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,6,6,6),0,0));
		cmbProduct.setPreferredSize(cmbDateSelectionType.getPreferredSize());
		this.add(cmbProduct, new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,6,6,6),0,0));

		this.add(lblDateSelection, new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,6,6,6),0,0));
		this.add(cmbDateSelectionType, new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,6,6,6),0,0));

		this.add(lblStartDate, new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,6,6,6),0,0));
		this.add(dateStartDate, new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,6,6,6),0,0));

		this.add(lblEndDate, new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,6,6,6),0,0));
		this.add(dateEndDate, new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6,6,6,6),0,0));

		// Row 7 with weight 1,1 takes up all the spare space, which keeps the filter rows packed
		// at the top-left.
		this.add(pnlFiller, new GridBagConstraints(0,7,2,1,1,1,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));


		// Update the display to match the user specified date type selection.
		this.updateDateTypeSelection();

		// Load the report info values into the panel components.
		this.loadReportInfo();
	}


	/**
	 * Update the panel display to match the user-specified date type selection.
	 */
	private void updateDateTypeSelection(){
		ReportPanelComboItem ci = (ReportPanelComboItem)cmbDateSelectionType.getSelectedItem();
		String dateSelectionType = ci.getKey().toString();

		// Key "5" (after date) and "6" (range) need a start date, and "4" (before date) and "6"
		// need an end date. These keys must stay in step with the same tests in
		// updateReportDefinition(), or a disabled picker would be required, or an enabled one
		// ignored.
		if (dateSelectionType.equals("5") || dateSelectionType.equals("6")){
			dateStartDate.setEnabled(true);
		}
		else{
			dateStartDate.setEnabled(false);
		}

		if (dateSelectionType.equals("4") || dateSelectionType.equals("6")){
			dateEndDate.setEnabled(true);
		}
		else{
			dateEndDate.setEnabled(false);
		}
	}

	/*
	 * Load the component data from the ReportInfo into the panel components.
	 */
	private void loadReportInfo(){
		this.loadNodes();
		this.loadProducts();

		// These set values replace the default dates given to the DatePicker constructors.
		this.dateStartDate.setSelectedDate(reportInfo.getStartDateFilter());
		this.dateEndDate.setSelectedDate(reportInfo.getEndDateFilter());
	}

	private void loadNodes(){

		// Add an "All" option to the combo.
		cmbSystem.addItem(new ReportPanelComboItem(rbh.getStdMsg("all"), new Integer(-1)));

		// Add the list of possible Nodes.
		if (reportInfo.getDmBasicID() != null){
			NodeDM nodeDM = null;
			ProductInstanceDM piDM = null;
			try{
				nodeDM = NetworkMRHelper.getNodeDM(reportInfo.getDmBasicID());
				piDM = NetworkMRHelper.getProductInstanceDM(reportInfo.getDmBasicID());
				Node[] nodes = nodeDM.getList(false, false);
				String nodeName = "";
				for (int i=0; i < nodes.length; i++){
					nodeName = nodes[i].getAliasName();
					if (nodeName.isEmpty()){
						nodeName = nodes[i].getName();
					}
					ProductInstance pi = piDM.get(nodes[i].getProductIID());
					// Only nodes whose product instance is version 11 or higher are offered. If
					// piDM.get() fails for any node, the loop stops, and the nodes already added
					// stay in the combo.
					if(pi.getVersion() >= 11)
						this.cmbSystem.addItem(new ReportPanelComboItem(nodeName, new Integer(nodes[i].getProductIIDInt())));
				}

			}
			catch(Exception ex){
				logger.error("Error loading Node list.", ex);
			}
		}

		// Select the combo item that matches the filter value currently in the ReportInfo.
		for(int i=0; i < cmbSystem.getItemCount(); i++){
			ReportPanelComboItem item = (ReportPanelComboItem)cmbSystem.getItemAt(i);
			Integer itemKey = (Integer)item.getKey();
			// The "All" item's key is -1, so a node filter of -1 selects "All". The Integer keys
			// compare by int value, so different boxed instances still match.
			if (itemKey.intValue() == reportInfo.getNodeFilter()){
				cmbSystem.setSelectedIndex(i);
				return;
			}
		}

		// If the current filter value in the ReportInfo is not in the list, the first item stays selected.
		logger.trace("A node filter was not pre-selected.");
	}

	private void loadProducts(){

		// Add an "All" option to the combo.
		cmbProduct.addItem(new ReportPanelComboItem(rbh.getStdMsg("all"), ""));

		ProductDefaultsDM productDefaultsDM = null;
		NodeDM nodeDM = null;
		// This set is never filled. Products are added to the combo in the order returned by
		// getList(), not in sorted order.
		Set<String> productSet = new TreeSet<String>();
		if (reportInfo.getDmBasicID() != null){
			try{
				productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(reportInfo.getDmBasicID());
				//Get the list of product defaults
				ProductDefaults productDefaultsList[] = productDefaultsDM.getList();
				for(int k = 0; k < productDefaultsList.length; k++){

					//If the product can collect performance metrics then add to list
					if(productDefaultsList[k].canCollectMetrics()){
						cmbProduct.addItem(new ReportPanelComboItem(productDefaultsList[k].getName(), productDefaultsList[k].getProductCode()));
					}
				}



			}
			catch(Exception ex){
				logger.error("Error loading Product list.", ex);
			}
		}

		// Select the combo item that matches the filter value currently in the ReportInfo.
		for(int i=0; i < cmbProduct.getItemCount(); i++){
			ReportPanelComboItem item = (ReportPanelComboItem)cmbProduct.getItemAt(i);
			String itemPrdName = (String)item.getKey();
			// The "All" item's key is the empty string. Calling equals on the item key also means
			// a null product filter matches nothing and leaves the first item selected.
			if (itemPrdName.equals(reportInfo.getProductFilter())){
				cmbProduct.setSelectedIndex(i);
				return;
			}
		}

		// If the current filter value in the ReportInfo is not in the list, the first item stays selected.
		logger.trace("A product filter was not pre-selected.");
	}

	@Override
	public AbstractReportInfo getReportInfo(){
		return this.reportInfo;
	}

	/**
	 * Update the values in the ReportInfo to match the current values of the panel components.
	 */
	@Override
	public void updateReportDefinition(boolean processOutput) throws IllegalArgumentException, ResourceUnavailableException {
		// First update the node filter value.
		ReportPanelComboItem nodeItem = (ReportPanelComboItem)cmbSystem.getSelectedItem();
		Integer nodeID = (Integer)nodeItem.getKey();
		// The filters are written into reportInfo one at a time, so a later validation exception
		// leaves the earlier ones already updated.
		reportInfo.setNodeFilter(nodeID);

		// Next, update the product filter value.
		ReportPanelComboItem prdItem = (ReportPanelComboItem)cmbProduct.getSelectedItem();
		String prdName = (String)prdItem.getKey();
		reportInfo.setProductFilter(prdName);

		// Next, update the date type selection.
		ReportPanelComboItem dateSelectionTypeItem = (ReportPanelComboItem)cmbDateSelectionType.getSelectedItem();
		String dateSelectionType = (String)dateSelectionTypeItem.getKey();
		reportInfo.setDateSelectionType(dateSelectionType);

		boolean isStartDateRequired = false;
		boolean isEndDateRequired = false;

		if (dateSelectionType.equals("5") || dateSelectionType.equals("6")){
			isStartDateRequired = true;
		}

		if (dateSelectionType.equals("4") || dateSelectionType.equals("6")){
			isEndDateRequired = true;
		}

		Date startDate = null;
		Date endDate = null;

		if (isStartDateRequired){
			try {
				startDate = dateStartDate.getSelectedDate();

				if (startDate == null){
					throw new IllegalArgumentException(rbh.getStdMsg("invalid_start_date_error"));
				}
			}
			catch (ParseException ex) {
				throw new IllegalArgumentException(rbh.getStdMsg("invalid_start_date_error"));
			}
		}

		// The start date is stored as null whenever the selected type does not use it, which
		// clears any earlier value.
		reportInfo.setStartDateFilter(startDate);

		if (isEndDateRequired){
			try {
				endDate = dateEndDate.getSelectedDate();

				if (endDate == null){
					throw new IllegalArgumentException(rbh.getStdMsg("invalid_end_date_error"));
				}
			}
			catch (ParseException ex) {
				// Unlike the start date, a parse failure here reports the parser's own message
				// rather than the localized error text.
				throw new IllegalArgumentException(ex.getMessage());
			}
		}

		reportInfo.setEndDateFilter(endDate);

		// Both dates are non-null here, because each required date throws if it is null. The range
		// check runs only for key "6", and the ReportInfo has already been given both dates by the
		// time it throws.
		if ( isStartDateRequired && isEndDateRequired && endDate.before(startDate) ){
			throw new IllegalArgumentException(rbh.getStdMsg("invalid_date_range_error", DateTranslator.formatShortDate(endDate), DateTranslator.formatShortDate(startDate)));
		}

		// Finally, call the validate() method to verify the fields in the ReportInfo.
		if (processOutput){
			// Run validation on the report info.
			this.reportInfo.validate(CurrentUser.getInstance().getIdentity());
		}
	}


	/**
	 * Overridden setEnabled() so we can enable/disable our internal components accordingly.
	 */
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);

		cmbSystem.setEnabled(enable);
		cmbProduct.setEnabled(enable);
		cmbDateSelectionType.setEnabled(enable);

		// On enable, the date pickers follow the selected date type instead of simply turning on,
		// so pickers the type doesn't use stay disabled.
		if (enable){
			// Update the date fields based on the selected date type.
			this.updateDateTypeSelection();
		}
		else{
			// Disable all of the data filter components.
			dateStartDate.setEnabled(false);
			dateEndDate.setEnabled(false);
		}
	}


	/**
	 * Return the default start date for a date range.
	 * @return String - The first day of the current month, formatted as a short date.
	 */
	private static String getDefaultStartDate(){
		// Day 1 of the current month in the default time zone. For example, if today is the 17th,
		// the result is the 1st of the same month, formatted as a short date.
		Date date = new Date(System.currentTimeMillis());
		Calendar cal = new GregorianCalendar();

		cal.setTime(date);
		cal.set(Calendar.DATE, 1);

		return DateTranslator.formatShortDate(cal.getTime());
	}

	/**
	 * Return the default end date for a date range.
	 * @return String - The current date, formatted as a short date.
	 */
	private static String getDefaultEndDate(){
		Date date = new Date(System.currentTimeMillis());
		Calendar cal = new GregorianCalendar();

		cal.setTime(date);

		return DateTranslator.formatShortDate(cal.getTime());
	}
}
