/*
 * Lets the user pick a date filter for the RBN400J and RBN400JC reports and writes it into a
 * GoodMorningReportInfo. The constructor builds the controls in jbInit, which seeds two date
 * pickers with yesterday and today, preselects year to date, and enables only the pickers the
 * chosen type uses. It then overwrites the pickers with the filters already stored in the info. A
 * combo listener and setEnabled keep picker enablement in step with the selected type, and
 * updateReportDefinition reads the combo and pickers back, checks the required dates and their
 * order, and stores them in the same info object.
 */
package com.elratia.network.gui.explorer.reporting;

import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.elratia.network.core.reporting.GoodMorningReportInfo;

import java.awt.Dimension;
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

public class GoodMorningReportPanel extends AbstractReportPanel {

    private static Logger logger = LogManager.getLogger(GoodMorningReportPanel.class);
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GoodMorningReportPanel.class.getName());
    /**
     * Combo entries in display order; index 6 is year to date, the entry jbInit preselects.
     */
    private final Object[] dateSelectionTypes = {new ReportPanelComboItem(DATE_TYPE_ALL_DESC, DATE_TYPE_ALL),
                                                 new ReportPanelComboItem(DATE_TYPE_TODAY_DESC, DATE_TYPE_TODAY),
                                                 new ReportPanelComboItem(DATE_TYPE_YESTERDAY_DESC, DATE_TYPE_YESTERDAY),
                                                 new ReportPanelComboItem(DATE_TYPE_BEFORE_DATE_DESC, DATE_TYPE_BEFORE_DATE),
                                                 new ReportPanelComboItem(DATE_TYPE_AFTER_DATE_DESC, DATE_TYPE_AFTER_DATE),
                                                 new ReportPanelComboItem(DATE_TYPE_MONTH_TO_DATE_DESC, DATE_TYPE_MONTH_TO_DATE),
                                                 new ReportPanelComboItem(DATE_TYPE_YEAR_TO_DATE_DESC, DATE_TYPE_YEAR_TO_DATE),
                                                 new ReportPanelComboItem(DATE_TYPE_RANGE_DESC, DATE_TYPE_RANGE)};
    /**
     * Set once in the constructor and handed out by getReportInfo, so whoever holds this object
     * sees the values updateReportDefinition writes.
     */
    private GoodMorningReportInfo reportInfo = null;
    private JLabel lblDateSelection = new JLabel();
    private JComboBox cmbDateSelectionType = new JComboBox(dateSelectionTypes);
    private DatePicker dateStartDate;
    private DatePicker dateEndDate;
    private JLabel lblStartDate = new JLabel();
    private JLabel lblEndDate = new JLabel();
    private JPanel pnlFiller = new JPanel();

    public GoodMorningReportPanel(AbstractReportInfo ari) {
        // Only the two good morning report names pass. Any other name throws before the cast
        // below, giving a readable message instead of a ClassCastException; a null ari throws
        // NullPointerException here.
        if (!ari.getName().equals("RBN400J") &&!ari.getName().equals("RBN400JC")) throw new IllegalArgumentException(rbh.getStdMsg("incorrect_report_error", ari.getName()));
        this.reportInfo = (GoodMorningReportInfo) ari;
        try {
            jbInit();
        } catch (Exception ex) {
            logger.debug("Error creating dialog.", ex);
        }
    }

    void jbInit() throws Exception {
        // Defaults are passed as short-format strings: yesterday for the start picker and today
        // for the end picker.
        dateStartDate = new DatePicker(getDefaultStartDate());
        dateEndDate = new DatePicker(getDefaultEndDate());

        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createTitledBorder(rbh.getStdMsg("report_selection")));

        lblDateSelection.setText(rbh.getStdMsg("date_selection") + ":");
        // This runs before the listener is added, so no update fires here; the
        // updateDateTypeSelection call at the end of jbInit applies the choice.
        cmbDateSelectionType.setSelectedIndex(6);                                                                // Year to Date
        cmbDateSelectionType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateDateTypeSelection();
            }
        });

        // Throwaway eight-column text field used only to borrow its preferred size, so both
        // pickers get the width of an eight-character field.
        HSJTextField tmpSizer = new HSJTextField(8);

        lblStartDate.setText(rbh.getStdMsg("start_date") + ":");
        dateStartDate.setPreferredSize(new Dimension(tmpSizer.getPreferredSize()));
        // Enabled here but reset by updateDateTypeSelection at the end of jbInit; with year to
        // date preselected, both pickers end up disabled.
        dateStartDate.setEnabled(true);

        lblEndDate.setText(rbh.getStdMsg("end_date") + ":");
        dateEndDate.setPreferredSize(new Dimension(tmpSizer.getPreferredSize()));
        dateEndDate.setEnabled(true);


        // add all of the components to the panel at last....
        this.add(lblDateSelection, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(cmbDateSelectionType, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        this.add(lblStartDate, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(dateStartDate, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        this.add(lblEndDate, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(dateEndDate, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // The filler spans both columns in row 3 and takes all extra space, keeping the controls
        // packed at the top.
        this.add(pnlFiller, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        updateDateTypeSelection();
        // Runs after the pickers hold their defaults, so any stored filters replace yesterday and
        // today.
        loadReportInfo();
    }

    /**
     * Enables the start picker only for after date and range, and the end picker only for before
     * date and range. For example, before date ("4") leaves start off and end on.
     * updateReportDefinition uses the same rules to decide which dates are required, so the two
     * must change together.
     */
    private void updateDateTypeSelection() {
        ReportPanelComboItem ci = (ReportPanelComboItem)cmbDateSelectionType.getSelectedItem();
        String dateSelectionType = ci.getKey().toString();

        // start date
        if ((dateSelectionType.equals(DATE_TYPE_AFTER_DATE)) ||
            (dateSelectionType.equals(DATE_TYPE_RANGE))) {
            dateStartDate.setEnabled(true);
        } else {
            dateStartDate.setEnabled(false);
        }

        // end date
        if ((dateSelectionType.equals(DATE_TYPE_BEFORE_DATE)) ||
            (dateSelectionType.equals(DATE_TYPE_RANGE))) {
            dateEndDate.setEnabled(true);
        } else {
            dateEndDate.setEnabled(false);
        }
    }

    private void loadReportInfo() {
            dateStartDate.setSelectedDate(reportInfo.getStartDateFilter());
            dateEndDate.setSelectedDate(reportInfo.getEndDateFilter());
    }

    public AbstractReportInfo getReportInfo() {
        return reportInfo;
    }

    /**
     * Works in a fixed order: the date type is stored first, then each date filter as soon as it
     * is read. If a later check throws, the info already holds the earlier values. A date for a
     * picker that is not required is stored as null even if the picker shows one.
     */
    public void updateReportDefinition(boolean processOutput) throws IllegalArgumentException, ResourceUnavailableException {

        ReportPanelComboItem dateSelectionTypeItem = (ReportPanelComboItem)cmbDateSelectionType.getSelectedItem();
        String dateSelectionType = (String) dateSelectionTypeItem.getKey();
        reportInfo.setDateSelectionType(dateSelectionType);

        boolean isStartDateRequired = false;
        boolean isEndDateRequired = false;
        if ((dateSelectionType.equals(DATE_TYPE_AFTER_DATE)) ||
            (dateSelectionType.equals(DATE_TYPE_RANGE))) {
            isStartDateRequired = true;
        }
        if ((dateSelectionType.equals(DATE_TYPE_BEFORE_DATE)) ||
            (dateSelectionType.equals(DATE_TYPE_RANGE))) {
            isEndDateRequired = true;
        }

        Date startDate = null;
        Date endDate = null;

        // Start Date
        if (isStartDateRequired) {
            try {
                startDate = dateStartDate.getSelectedDate();
                if (startDate == null) {
                    throw new IllegalArgumentException(rbh.getStdMsg("invalid_start_date_error"));
                }
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex.getMessage());            // carry the root causes forward...
            }
        }
        reportInfo.setStartDateFilter(startDate);

        // End Date
        if (isEndDateRequired) {
            try {
                endDate = dateEndDate.getSelectedDate();
                if (endDate == null) {
                    throw new IllegalArgumentException(rbh.getStdMsg("invalid_end_date_error"));
                }
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex.getMessage());            // carry the root causes forward...
            }
        }
        reportInfo.setEndDateFilter(endDate);


        // Cross validation of start date and end date for applicable dateTypes
        if (isStartDateRequired && isEndDateRequired) {
            if (endDate.before(startDate)) {
                throw new IllegalArgumentException(rbh.getStdMsg("invalid_date_range_error", DateTranslator.formatShortDate(endDate), DateTranslator.formatShortDate(startDate)));
            }
        }

        // With processOutput false only the local checks above run; true adds the info's own
        // validation against the current user's identity.
        if (processOutput) {

            reportInfo.validate(CurrentUser.getInstance().getIdentity());
        }
    }

    private static String getDefaultStartDate() {
        // We don't want the current date...
        // we want yesterday's date.
        Date date = new Date(System.currentTimeMillis());
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Lowering DATE through Calendar.set rolls over under the lenient default calendar, so the
        // 1st of March gives the last day of February.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
        return DateTranslator.formatShortDate(cal.getTime());
    }

    /**
     * Returns today's date as a short-format string; the calendar round trip leaves the value
     * unchanged.
     */
    private static String getDefaultEndDate() {
        Date date = new Date(System.currentTimeMillis());
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return DateTranslator.formatShortDate(cal.getTime());
    }

    /**
     * Disabling turns off both pickers whatever the type. Enabling recomputes them from the
     * selected type, so a picker the type leaves off stays off.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        cmbDateSelectionType.setEnabled(enable);
        if (enable) {
            updateDateTypeSelection();
        } else {
            dateStartDate.setEnabled(false);
            dateEndDate.setEnabled(false);
        }
    }
}
