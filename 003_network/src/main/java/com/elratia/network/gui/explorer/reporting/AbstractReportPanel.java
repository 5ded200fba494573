/*
 * Base Swing panel for editing a report's selection criteria. Each subclass holds an
 * AbstractReportInfo, returns it through getReportInfo, and copies its controls into it in
 * updateReportDefinition. The date-type keys are kept here as strings, while their descriptions
 * come from AbstractReportInfo, so subclasses can pair each key with its label in a combo item.
 */
package com.elratia.network.gui.explorer.reporting;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.reporting.AbstractReportInfo;

import javax.swing.JPanel;

public abstract class AbstractReportPanel extends JPanel {

    /**
     * The key strings are not in list order: yesterday is "7" and range is "6". A combo built in
     * this order therefore has indexes that differ from its keys.
     */
    protected static final String DATE_TYPE_ALL = "0";
    protected static final String DATE_TYPE_ALL_DESC = AbstractReportInfo.DATE_TYPE_ALL_DESC;
    protected static final String DATE_TYPE_TODAY = "1";
    protected static final String DATE_TYPE_TODAY_DESC = AbstractReportInfo.DATE_TYPE_TODAY_DESC;
    protected static final String DATE_TYPE_YESTERDAY = "7";
    protected static final String DATE_TYPE_YESTERDAY_DESC = AbstractReportInfo.DATE_TYPE_YESTERDAY_DESC;
    protected static final String DATE_TYPE_BEFORE_DATE = "4";
    protected static final String DATE_TYPE_BEFORE_DATE_DESC = AbstractReportInfo.DATE_TYPE_BEFORE_DATE_DESC;
    protected static final String DATE_TYPE_AFTER_DATE = "5";
    protected static final String DATE_TYPE_AFTER_DATE_DESC = AbstractReportInfo.DATE_TYPE_AFTER_DATE_DESC;
    protected static final String DATE_TYPE_MONTH_TO_DATE = "2";
    protected static final String DATE_TYPE_MONTH_TO_DATE_DESC = AbstractReportInfo.DATE_TYPE_MONTH_TO_DATE_DESC;
    protected static final String DATE_TYPE_YEAR_TO_DATE = "3";
    protected static final String DATE_TYPE_YEAR_TO_DATE_DESC = AbstractReportInfo.DATE_TYPE_YEAR_TO_DATE_DESC;
    protected static final String DATE_TYPE_RANGE = "6";
    protected static final String DATE_TYPE_RANGE_DESC = AbstractReportInfo.DATE_TYPE_RANGE_DESC;

    /**
     * Dialog that hosts the panel; it stays null until setParentDialog is called.
     */
    protected HSJDialog myParent = null;

    public abstract AbstractReportInfo getReportInfo();

    /**
     * Copies the panel's controls into the report info. When processOutput is true it also runs
     * the info's own validation, which may throw ResourceUnavailableException.
     */
    public abstract void updateReportDefinition(boolean processOutput)
        throws IllegalArgumentException, ResourceUnavailableException;

    public void setParentDialog(HSJDialog parentDialog) {
        myParent = parentDialog;
    }
}
