/*
 * Builds a Swing form that gathers the filter settings for the status history report and writes
 * them into a StatusHistoryReportInfo. The constructor checks the report name and then calls
 * jbInit. jbInit lays out a two-column grid and then calls loadReportInfo. loadReportInfo fills
 * the system and product combos from the server's data managers and preselects the saved values.
 * updateDateTypeSelection turns the two date pickers on or off from the chosen date-type key.
 * updateReportDefinition reads the controls back, checks the dates and copies the results into the
 * same reportInfo object that the loaders read.
 */
package com.elratia.network.gui.explorer.reporting;

import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.elratia.network.core.reporting.StatusHistoryReportInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel to prompt for report parameters associated with the RBN406J or RBN406JC report.
 */
public class StatusHistoryReportPanel extends AbstractReportPanel {
    private static Logger logger = LogManager.getLogger(StatusHistoryReportPanel.class);

    /**
     * Resolves every label and error message text shown by the panel, so these keys must exist in
     * the bundle for this class name.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusHistoryReportPanel.class.getName());

    /**
     * The list order sets the combo index, while the key string is what is stored. jbInit picks
     * index 4, the after-date entry whose key is "5". The keys "4", "5" and "6" control which date
     * pickers are active in updateDateTypeSelection and updateReportDefinition.
     */
    private static Object[] dateSelectionTypes = new Object[] {
            new ReportPanelComboItem(DATE_TYPE_ALL_DESC, "0"),
            new ReportPanelComboItem(DATE_TYPE_TODAY_DESC, "1"),
            new ReportPanelComboItem(DATE_TYPE_YESTERDAY_DESC, "7"),
            new ReportPanelComboItem(DATE_TYPE_BEFORE_DATE_DESC, "4"),
            new ReportPanelComboItem(DATE_TYPE_AFTER_DATE_DESC, "5"),
            new ReportPanelComboItem(DATE_TYPE_MONTH_TO_DATE_DESC, "2"),
            new ReportPanelComboItem(DATE_TYPE_YEAR_TO_DATE_DESC, "3"),
            new ReportPanelComboItem(DATE_TYPE_RANGE_DESC, "6"), };

    /**
     * The "All" entry has an empty key, so updateReportDefinition stores an empty severity filter
     * rather than a code.
     */
    private static Object[] severities = new Object[] {
            new ReportPanelComboItem(rbh.getStdMsg("all"), ""),
            new ReportPanelComboItem(rbh.getStdMsg("attention_noun"), "10"),
            new ReportPanelComboItem(rbh.getStdMsg("warning_noun"), "20"),
            new ReportPanelComboItem(rbh.getStdMsg("informational_noun"), "30") };

    /**
     * The keys "0" and "1" are turned into a boolean by Convert.zeroOneToBoolean in
     * updateReportDefinition.
     */
    private static Object[] includeHistoryValues = new Object[] {
            new ReportPanelComboItem(rbh.getStdMsg("no"), "0"),
            new ReportPanelComboItem(rbh.getStdMsg("yes"), "1") };

    // Data for retrieving value list for filters.
    private StatusHistoryReportInfo reportInfo = null;

    /**
     * Created in jbInit with a default text date. loadReportInfo then overwrites it with the saved
     * filter.
     */
    private DatePicker dateStartDate;
    private DatePicker dateEndDate;

    // Report panel components.
    private JLabel lblSystem = new JLabel();
    /**
     * Item keys are Integer product IIDs of nodes, with -1 standing for all nodes.
     */
    private JComboBox cmbSystem = new JComboBox();
    private JLabel lblProduct = new JLabel();
    private JLabel lblDateSelection = new JLabel();
    private JComboBox cmbDateSelectionType = new JComboBox(dateSelectionTypes);
    private JLabel lblStartDate = new JLabel();
    private JLabel lblEndDate = new JLabel();
    private JLabel lblSeverity = new JLabel();
    private JComboBox cmbSeverity = new JComboBox(severities);
    /**
     * Item keys are product names as String, with an empty string standing for all products.
     */
    private JComboBox cmbProduct = new JComboBox();
    private JLabel lblIncludeHistory = new JLabel();
    private JComboBox cmbIncludeHistory = new JComboBox(includeHistoryValues);
    /**
     * Takes all spare space in the last grid row so the labelled rows stay packed at the top.
     */
    private JPanel pnlFiller = new JPanel();

    /**
     * Precondition: the report info must be named RBN406J or RBN406JC, or an
     * IllegalArgumentException is thrown. It must also be a StatusHistoryReportInfo, or the cast
     * below fails with ClassCastException.
     */
    public StatusHistoryReportPanel(AbstractReportInfo ari) {
        if (!ari.getName().equals("RBN406J") && !ari.getName().equals("RBN406JC")) {
            // Throw exception if report info object passed isn't for this report.
            throw new IllegalArgumentException(rbh.getStdMsg("incorrect_report_error", ari.getName()));
        }

        this.reportInfo = (StatusHistoryReportInfo) ari;

        // Any failure while building the UI is logged at debug level and swallowed, so
        // construction still returns, possibly with a partly built panel.
        try {
            this.jbInit();
        } catch (Exception ex) {
            logger.debug("Error creating dialog.", ex);
        }
    }

    /**
     * The order matters here. The pickers must exist before they are sized and added.
     * updateDateTypeSelection and loadReportInfo run last, because they read the finished combos
     * and pickers.
     */
    void jbInit() throws Exception {

        // Initialize UI components.
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(rbh.getStdMsg("report_selection")));

        // The start defaults to the first day of the current month and the end defaults to today,
        // both as short-date strings.
        dateStartDate = new DatePicker(getDefaultStartDate());
        dateEndDate = new DatePicker(getDefaultEndDate());

        lblSystem.setText(rbh.getText("system_node") + ":");
        // For a consolidated report the system filter is disabled, and the product list comes from
        // the report's host list instead.
        if (!reportInfo.isConsolidatedReport()) {
            cmbSystem.setEnabled(true);
        } else {
            cmbSystem.setEnabled(false);
        }
        lblProduct.setText(rbh.getStdMsg("product") + ":");

        lblDateSelection.setText(rbh.getStdMsg("date_selection") + ":");
        // Selecting index 4 fires no listener yet. The call to updateDateTypeSelection at the end
        // of jbInit applies it, leaving only the start picker enabled.
        cmbDateSelectionType.setSelectedIndex(4); // Default to "After" option.
        cmbDateSelectionType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                StatusHistoryReportPanel.this.updateDateTypeSelection();
            }
        });

        // A throwaway eight-column text field whose preferred size gives both date pickers the
        // same width.
        HSJTextField tmpSizer = new HSJTextField(8);

        lblStartDate.setText(rbh.getStdMsg("start_date") + ":");
        dateStartDate.setPreferredSize(tmpSizer.getPreferredSize());
        // This disabled state is provisional. updateDateTypeSelection at the end of jbInit sets
        // the final state of both pickers.
        dateStartDate.setEnabled(false);
        lblEndDate.setText(rbh.getStdMsg("end_date") + ":");
        dateEndDate.setPreferredSize(tmpSizer.getPreferredSize());
        dateStartDate.setEnabled(false);

        lblSeverity.setText(rbh.getStdMsg("severity") + ":");
        lblIncludeHistory.setText(rbh.getStdMsg("include_history") + ":");

        // Add UI Components to panel.
        add(lblSystem, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // Each combo borrows the preferred size of the date-type combo so the right-hand column
        // lines up.
        cmbSystem.setPreferredSize(cmbDateSelectionType.getPreferredSize());
        add(cmbSystem, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        add(lblProduct, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        cmbProduct.setPreferredSize(cmbDateSelectionType.getPreferredSize());
        add(cmbProduct, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        add(lblSeverity, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        cmbSeverity.setPreferredSize(cmbDateSelectionType.getPreferredSize());
        add(cmbSeverity, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        add(lblIncludeHistory, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        cmbIncludeHistory.setPreferredSize(cmbDateSelectionType.getPreferredSize());
        add(cmbIncludeHistory, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        add(lblDateSelection, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        add(cmbDateSelectionType, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        add(lblStartDate, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        add(dateStartDate, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        add(lblEndDate, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        add(dateEndDate, new GridBagConstraints(1, 6, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        add(pnlFiller, new GridBagConstraints(0, 7, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        updateDateTypeSelection();
        loadReportInfo();
    }

    /**
     * Key "5" (after) and key "6" (range) need a start date. Key "4" (before) and key "6" need an
     * end date. All other keys leave both pickers disabled. The same key tests are repeated in
     * updateReportDefinition, so both places must change together.
     */
    private void updateDateTypeSelection() {
        ReportPanelComboItem ci = (ReportPanelComboItem) cmbDateSelectionType.getSelectedItem();
        String dateSelectionType = ci.getKey().toString();

        if (dateSelectionType.equals("5") || dateSelectionType.equals("6")) {
            // See if start date is required for after and range types.
            dateStartDate.setEnabled(true);
        } else {
            dateStartDate.setEnabled(false);
        }

        if (dateSelectionType.equals("4") || dateSelectionType.equals("6")) {
            // See if end date is required for before and range types.
            dateEndDate.setEnabled(true);
        } else {
            dateEndDate.setEnabled(false);
        }
    }

    /**
     * The nodes are loaded before the products. Setting the pickers from reportInfo replaces the
     * month-start and today defaults chosen in jbInit.
     */
    private void loadReportInfo() {
        loadNodes();
        loadProducts();

        dateStartDate.setSelectedDate(reportInfo.getStartDateFilter());
        dateEndDate.setSelectedDate(reportInfo.getEndDateFilter());
    }

    /**
     * "All" with key -1 is always the first entry. Server nodes are added only when a dmBasicID is
     * present. Each node shows its alias name, or its plain name when the alias is empty, and is
     * keyed by its product IID number.
     */
    private void loadNodes() {
        cmbSystem.addItem(new ReportPanelComboItem(rbh.getStdMsg("all"), new Integer(-1)));

        // Load available nodes from server if dmBasicID is specified.
        if (this.reportInfo.getDmBasicID() != null) {
            NodeDM nodeDM = null;

            try {
                nodeDM = NetworkMRHelper.getNodeDM(this.reportInfo.getDmBasicID());
                Node[] nodes = nodeDM.getList(true, false);

                String nodeName = "";
                for (int i = 0; i < nodes.length; i++) {
                    nodeName = nodes[i].getAliasName();
                    if (nodeName.isEmpty()) {
                        nodeName = nodes[i].getName();
                    }
                    cmbSystem.addItem(new ReportPanelComboItem(nodeName, new Integer(nodes[i]
                            .getProductIIDInt())));
                }
            } catch (Exception ex) {
                logger.error("Error loading Node list.", ex);
            }
        }

        ReportPanelComboItem item;
        Integer itemKey;
        // A linear search selects the first entry whose key equals the saved node filter. If none
        // matches, the combo keeps its default first entry, "All".
        for (int i = 0; i < cmbSystem.getItemCount(); i++) {
            item = (ReportPanelComboItem) cmbSystem.getItemAt(i);
            itemKey = (Integer) item.getKey();

            if (itemKey.intValue() == this.reportInfo.getNodeFilter()) {
                cmbSystem.setSelectedIndex(i);
                return;
            }
        }

        logger.trace("A node filter was not pre-selected.");
    }

    /**
     * Collects product names into a TreeSet, so they come out sorted and without duplicates. For
     * example, the same product found on two nodes appears once. "All" with an empty key is added
     * before the set, so it always stays first.
     */
    private void loadProducts() {
        cmbProduct.addItem(new ReportPanelComboItem(rbh.getStdMsg("all"), ""));

        // Load available products from the consolidated hosts, or from the server if
        // dmBasicID is specified.
        ProductInstanceDM prdInstDM = null;
        NodeDM nodeDM = null;
        Set prods = new TreeSet();

        // In a consolidated report every host in the list adds its own alias or name plus the
        // names of all product instances on its nodes. One try block wraps the whole loop, so a
        // failure on one host skips all hosts after it.
        if (reportInfo.isConsolidatedReport()) {
            try {
                ProductIID hosts[] = reportInfo.getHostList();

                if (hosts != null && hosts.length > 0) {

                    for (int i = 0; i < hosts.length; i++) {
                        prdInstDM = NetworkMRHelper.getProductInstanceDM(hosts[i]);
                        nodeDM = NetworkMRHelper.getNodeDM(hosts[i]);

                        ProductInstance host = prdInstDM.get(new ProductIID(hosts[i].getID()));
                        // The host itself is listed by alias when it has one, while node product
                        // instances below are always listed by plain name.
                        if (host.getAliasName().isEmpty()) {
                            prods.add(host.getName());
                        } else {
                            prods.add(host.getAliasName());
                        }

                        Node[] nodes = nodeDM.getList(true, false);
                        for (int j = 0; j < nodes.length; j++) {
                            ProductInstance prdInst[] = prdInstDM.getListByNode(
                                    nodes[j].getProductIID(), true);
                            for (int k = 0; k < prdInst.length; k++) {
                                prods.add(prdInst[k].getName());
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                logger.error("Error loading Product list.", ex);
            }
        } else {
            // In a report that is not consolidated, the same collection runs once for the single
            // dmBasicID, and nothing is added when that is null.
            if (reportInfo.getDmBasicID() != null) {
                try {
                    prdInstDM = NetworkMRHelper.getProductInstanceDM(reportInfo.getDmBasicID());
                    nodeDM = NetworkMRHelper.getNodeDM(reportInfo.getDmBasicID());

                    ProductInstance host = prdInstDM.get((ProductIID) reportInfo.getDmBasicID());
                    if (host.getAliasName().isEmpty()) {
                        prods.add(host.getName());
                    } else {
                        prods.add(host.getAliasName());
                    }

                    Node[] nodes = nodeDM.getList(true, false);
                    for (int j = 0; j < nodes.length; j++) {
                        ProductInstance prdInst[] = prdInstDM.getListByNode(nodes[j].getProductIID(),
                                true);
                        for (int k = 0; k < prdInst.length; k++) {
                            prods.add(prdInst[k].getName());
                        }
                    }
                } catch (Exception ex) {
                    logger.error("Error loading Product list.", ex);
                }
            }

        }

        // Names gathered before any failure are still added, because the set is filled outside the
        // try blocks.
        Iterator iter = prods.iterator();
        while (iter.hasNext()) {
            String prodName = (String) iter.next();

            cmbProduct.addItem(new ReportPanelComboItem(prodName, prodName));
        }

        ReportPanelComboItem item;
        // The first product whose name equals the saved product filter is selected. A null or
        // unknown filter leaves "All" selected.
        for (int i = 0; i < cmbProduct.getItemCount(); i++) {
            item = (ReportPanelComboItem) cmbProduct.getItemAt(i);
            String itemPrdName = (String) item.getKey();

            if (itemPrdName.equals(reportInfo.getProductFilter())) {
                cmbProduct.setSelectedIndex(i);
                return;
            }
        }

        logger.trace("A product filter was not pre-selected.");
    }

    /**
     * Returns the same object that updateReportDefinition modifies in place.
     */
    @Override
    public AbstractReportInfo getReportInfo() {
        return this.reportInfo;
    }

    /**
     * The values are written to reportInfo one at a time, so if a date check throws, the node,
     * product and date-type filters, and possibly the start date, are already updated. Date errors
     * surface as IllegalArgumentException carrying a message the user can read.
     */
    @Override
    public void updateReportDefinition(boolean processOutput) throws IllegalArgumentException,
            ResourceUnavailableException {
        ReportPanelComboItem nodeItem = (ReportPanelComboItem) cmbSystem.getSelectedItem();
        Integer nodeID = (Integer) nodeItem.getKey();
        reportInfo.setNodeFilter(nodeID);

        ReportPanelComboItem prdItem = (ReportPanelComboItem) cmbProduct.getSelectedItem();
        String prdName = (String) prdItem.getKey();
        reportInfo.setProductFilter(prdName);

        ReportPanelComboItem dateSelectionTypeItem = (ReportPanelComboItem) cmbDateSelectionType
                .getSelectedItem();
        String dateSelectionType = (String) dateSelectionTypeItem.getKey();
        reportInfo.setDateSelectionType(dateSelectionType);

        // Check which date fields are needed.
        boolean isStartDateRequired = false;
        boolean isEndDateRequired = false;
        // These tests must match updateDateTypeSelection. A date that is not required stays null
        // and clears any earlier filter value.
        if (dateSelectionType.equals("5") || dateSelectionType.equals("6")) {
            isStartDateRequired = true;
        }
        if (dateSelectionType.equals("4") || dateSelectionType.equals("6")) {
            isEndDateRequired = true;
        }

        // Get start date.
        Date startDate = null;
        Date endDate = null;
        if (isStartDateRequired) {
            try {
                startDate = dateStartDate.getSelectedDate();

                if (startDate == null) {
                    throw new IllegalArgumentException(rbh.getStdMsg("invalid_start_date_error"));
                }
            } catch (ParseException ex) {
                throw new IllegalArgumentException(rbh.getStdMsg("invalid_start_date_error"));
            }
        }

        reportInfo.setStartDateFilter(startDate);

        // Get end date.
        if (isEndDateRequired) {
            try {
                endDate = dateEndDate.getSelectedDate();

                if (endDate == null) {
                    throw new IllegalArgumentException(rbh.getStdMsg("invalid_end_date_error"));
                }
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }
        }

        reportInfo.setEndDateFilter(endDate);

        // Check range.
        if (isStartDateRequired && isEndDateRequired && endDate.before(startDate)) {
            // Invalid range.
            throw new IllegalArgumentException(rbh.getStdMsg("invalid_date_range_error",

                    DateTranslator.formatShortDate(endDate),
                    DateTranslator.formatShortDate(startDate)));
        }

        // Set severity.
        ReportPanelComboItem sevItem = (ReportPanelComboItem) cmbSeverity.getSelectedItem();
        // The severity key is stored as a string, and it is empty for "All".
        reportInfo.setSeverityFilter(sevItem.getKey().toString());

        // Set includeHistory.
        ReportPanelComboItem includeHistory = (ReportPanelComboItem) cmbIncludeHistory
                .getSelectedItem();
        // The key "1" becomes true and "0" becomes false.
        reportInfo.setIncludeHistory(Convert.zeroOneToBoolean(includeHistory.getKey().toString()));

        // Server-side validation for the current user's identity runs only when output is to be
        // produced. Any ResourceUnavailableException it throws reaches the caller.
        if (processOutput) {
            reportInfo.validate(CurrentUser.getInstance().getIdentity());
        }
    }

    /**
     * Disabling turns off both pickers. Enabling does not simply turn them back on: it reapplies
     * the date-type rules, so only the pickers the current type needs become active. The
     * include-history combo is not touched here.
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        cmbSystem.setEnabled(enable);
        cmbProduct.setEnabled(enable);
        cmbSeverity.setEnabled(enable);
        cmbDateSelectionType.setEnabled(enable);

        if (enable) {
            updateDateTypeSelection();
        } else {
            dateStartDate.setEnabled(false);
            dateEndDate.setEnabled(false);
        }
    }

    /**
     * Keeps the current month and year but sets the day of the month to 1. For example, running on
     * the 17th gives the 1st of the same month, formatted as a short date for the DatePicker
     * constructor.
     */
    private static String getDefaultStartDate() {
        Date date = new Date(System.currentTimeMillis());
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);

        cal.set(Calendar.DATE, 1);

        return DateTranslator.formatShortDate(cal.getTime());
    }

    /**
     * The current moment formatted as a short date, used as the initial end-picker text.
     */
    private static String getDefaultEndDate() {
        Date date = new Date(System.currentTimeMillis());
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return DateTranslator.formatShortDate(cal.getTime());
    }
}
