/*
 * Holds the settings for a report run on one or more hosts and turns them to and from a fixed
 * 36-character parameter string. formatReportParms writes the selection type, start and end dates,
 * system name and consolidated flag into set columns, and loadReportParms reads the same columns
 * back. The date-filter setters read the current date selection type, so setDateSelectionType must
 * be called before them. validateParms checks the combined state before formatting, which needs a
 * system name.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Only the host-list constructor turns on the consolidated flag, which decides between the two
 * report names and report keys.
 */
public class GoodMorningReportInfo extends AbstractReportInfo {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GoodMorningReportInfo.class);
    private static final long serialVersionUID = 3040712878598536592L;
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
    // parsing starts at index 1, skipping the leading century digit of the 13-character date
    private static final ParsePosition pp = new ParsePosition(1);
    public static final String REPORT_NAME = "RBN400J";
    public static final String CONSOLIDATED_NAME = "RBN400JC";
    private ProductIID[] hostList = null;
    private Date startDateFilter = null;
    private Date endDateFilter = null;
    /**
     * Holds one of the codes "0" to "7"; the default "0" gives no start filter.
     */
    private String dateSelectionType = "0";

    public GoodMorningReportInfo() {
    }

    /**
     * A null list fails with NullPointerException and an empty list with IllegalArgumentException,
     * so a consolidated instance always has at least one host.
     */
    public GoodMorningReportInfo(ProductIID[] hostList) {

        if (hostList == null) {
            throw new NullPointerException("Host list cannot be null.");
        }

        if ((hostList == null) || (hostList.length == 0)) {
            throw new IllegalArgumentException("One or more hosts must be specified.");
        }

        setConsolidatedReport(true);

        this.hostList = hostList;
    }

    @Override
    public String getName() {
        if (isConsolidatedReport()) {
            return CONSOLIDATED_NAME;
        }

        return REPORT_NAME;
    }

    @Override
    public String getDescription() {
        return rbh.getText("good_morning_report");
    }

    @Override
    public String getReportXRKey() {
        if (isConsolidatedReport()) {
            return "NETREPORT " + CONSOLIDATED_NAME;
        }

        return "NETREPORT " + REPORT_NAME;
    }

    @Override
    public String getDefaultScheduleJobName() {
        return "";
    }

    @Override
    public String getDefaultScheduleDescription() {
        return rbh.getText("good_morning_report");
    }

    @Override
    public void validateParms() {
        // Repeats the check done in setDateSelectionType.
        if ((!dateSelectionType.equals("0"))
                && (!dateSelectionType.equals("1"))
                && (!dateSelectionType.equals("7"))
                && (!dateSelectionType.equals("2")) &&
                (!dateSelectionType.equals("3"))
                && (!dateSelectionType.equals("4"))
                && (!dateSelectionType.equals("5"))
                && (!dateSelectionType.equals("6"))) {
            throw new IllegalArgumentException("The date selection type is invalid.");
        }

        // Equal start and end dates also fail, since before is strict; a missing date on either
        // side skips the check.
        if (((startDateFilter != null) && (endDateFilter != null)) && (!startDateFilter.before(endDateFilter))) {
            throw new IllegalArgumentException("The start date filter must be before the end date filter.");
        }

        if (getSystemName() == null) {
            throw new NullPointerException("System Name is required.");
        }
    }

    @Override
    public String formatReportParms() {
        // Column layout: 0 type, 1-13 start date, 14-26 end date, 27-34 system name, 35
        // consolidated Y/N; loadReportParms uses the same offsets.
        int len = 36;
        StringBuffer sb = new StringBuffer(len);

        // Blank fill keeps unused system-name columns as spaces.
        for (int i = 0; i < len; ++i) {
            sb.append(" ");
        }

        Calendar cal = new GregorianCalendar();

        String value = getDateSelectionType();
        sb.replace(0, 1, value);

        // A missing date is written as all zeros
        if (startDateFilter != null) {
            cal.setTime(startDateFilter);
            sb.replace(1, 14, Convert.getDateString(cal));
        } else {
            sb.replace(1, 14, "0000000000000");
        }

        if (endDateFilter != null) {
            cal.setTime(endDateFilter);
            sb.replace(14, 27, Convert.getDateString(cal));
        } else {
            sb.replace(14, 27, "0000000000000");
        }

        // System Name, at most 8 characters
        value = getSystemName();
        // getSystemName must not be null here; validateParms enforces that.
        if (value.length() > 8) {
            value = value.substring(0, 8);
        }
        // Only the name's own length is replaced, so "SYS1" fills columns 27-30 and columns 31-34
        // stay blank.
        sb.replace(27, 27 + value.length(), value);

        String consolidated = Convert.booleanToYN(isConsolidatedReport());
        sb.replace(35, 36, consolidated);
        return sb.toString();
    }

    @Override
    public void loadReportParms(String parms) {
        // Any other length fails before a field is read, so the substrings below are always in
        // range.
        if (parms.length() != 36) {
            throw new IllegalArgumentException("The parameter string must be 36 characters.");
        }

        // Date Selection Type
        String dateSelectionType = parms.substring(0, 1).trim().toUpperCase();
        setDateSelectionType(dateSelectionType);

        // Start Date
        String wrk = parms.substring(1, 14);
        startDateFilter = convertDateParameter(wrk, "start date");

        // End Date
        wrk = parms.substring(14, 27);
        endDateFilter = convertDateParameter(wrk, "end date");

        // System Name
        wrk = parms.substring(27, 35);
        // Passed without trimming, so a short name keeps its trailing blanks.
        setSystemName(wrk);

        String consolidated = parms.substring(35, 36).trim().toUpperCase();
        setConsolidatedReport(Convert.ynToBoolean(consolidated));
    }

    public String getDateSelectionType() {
        return dateSelectionType;
    }

    public void setDateSelectionType(String dateSelectionType) {
        if (dateSelectionType == null) {
            throw new NullPointerException("Date Selection Type cannot be null.");
        }

        if ((!dateSelectionType.equals("0"))
                && (!dateSelectionType.equals("1"))
                && (!dateSelectionType.equals("7"))
                && (!dateSelectionType.equals("2")) &&
                (!dateSelectionType.equals("3"))
                && (!dateSelectionType.equals("4"))
                && (!dateSelectionType.equals("5"))
                && (!dateSelectionType.equals("6"))) {
            throw new IllegalArgumentException("Invalid date selection type value: " + dateSelectionType);
        }

        this.dateSelectionType = dateSelectionType;
    }

    public String getDateSelectionTypeDesc() {
        return getDateSelectionTypeDesc(getDateSelectionType());
    }

    private Date convertDateParameter(String dp, String parmName) {
        // A blank field means no filter, the same as an all-zero field below.
        if (dp.trim().length() == 0) {
            return null;
        }

        // The value must be numeric; anything else is not a date in the expected format.
        long tmp = 0L;

        try {
            // Thirteen digits fit easily in a long; a sign or any letter fails here and is
            // reported with the parameter name.
            tmp = Long.parseLong(dp);
        } catch (NumberFormatException nfex) {
            throw new RuntimeException("Invalid " + parmName + ": " + dp);
        }

        // Matches the zeros formatReportParms writes for a missing date, so a null date
        // round-trips as null.
        if (tmp == 0L) {
            return null;
        }

        // The shared ParsePosition is reset to 1 so parsing skips the leading century digit; it
        // keeps the index from the previous parse otherwise. Both it and the shared date format
        // are static and mutable, so they are only used while holding the format's lock.
        synchronized (sdf) {
            pp.setIndex(1);
            Date date = sdf.parse(dp, pp);

            // parse leaves the index unchanged on failure instead of throwing, so an index still
            // at 1 means nothing was read.
            if (pp.getIndex() == 1) {
                throw new RuntimeException("Error converting " + parmName + ": " + dp);
            }

            return date;
        }
    }

    @Override
    public AbstractReportDefinition getReportDef(AbstractReportWriter writer) {
        return new GoodMorningReport(this, writer);
    }

    public Date getStartDateFilter() {
        return startDateFilter;
    }

    /**
     * For codes 1, 7, 2 and 3 the argument is ignored and the start comes from the current date;
     * codes 0 and 4 always clear the filter, and any other code uses the given date moved to the
     * beginning of its day.
     */
    public void setStartDateFilter(Date startDate) {
        // UserType 1 - Today
        if (dateSelectionType.equals("1")) {
            startDateFilter = getBeginOfDate(getTodayDate());
            // UserType 7 - Yesterday
        } else if (dateSelectionType.equals("7")) {
            startDateFilter = getBeginOfDate(getYesterdayDate());
            // UserType 2 - Current Month
        } else if (dateSelectionType.equals("2")) {
            startDateFilter = getBeginOfDate(getFirstDayOfMonthDate());
            // UserType 3 - Current Year
        } else if (dateSelectionType.equals("3")) {
            startDateFilter = getBeginOfDate(getFirstDayOfYearDate());
        } else if ((dateSelectionType.equals("0"))
                || (dateSelectionType.equals("4"))
                || (startDate == null)) {
            startDateFilter = null;
        } else {
            startDateFilter = getBeginOfDate(startDate);
        }
    }

    public Date getEndDateFilter() {
        return endDateFilter;
    }

    /**
     * Unlike the start filter, codes 0 and 4 do not clear the end filter here; they fall through
     * and use the given date moved to the end of its day, or null when none is given.
     */
    public void setEndDateFilter(Date endDate) {
        // UserType 1, 2 or 3 - Today, Month, Year
        if ((dateSelectionType.equals("1")) ||
                (dateSelectionType.equals("2")) ||
                (dateSelectionType.equals("3"))) {
            endDateFilter = getEndOfDate(getTodayDate());
            // UserType 7 - Yesterday
        } else if (dateSelectionType.equals("7")) {
            endDateFilter = getEndOfDate(getYesterdayDate());
        } else if (endDate == null) {
            endDateFilter = null;
        } else {
            endDateFilter = getEndOfDate(endDate);
        }
    }

    public ProductIID[] getHostList() {
        // Returns the array held by this object, or null when the no-argument constructor was
        // used.
        return hostList;
    }
}
