/*
 * Holds the parameters of the packet history report and converts them to and from a fixed
 * 96-character string. formatReportParms places the product filter, start and end dates, system
 * name, product filter name and date selection type at fixed positions, and loadReportParms reads
 * them back from the same positions. The date-filter setters derive their values from the current
 * date selection type, so the type must be set first. validateParms checks the combination, and
 * getReportDef hands this object to a PacketHistoryReport that reads the filters while it runs.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PacketHistoryReportInfo extends AbstractReportInfo
{
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketHistoryReportInfo.class);

    private static final long serialVersionUID = 931877430121261611L;
    /**
     * The yyMMddHHmmss pattern gives 12 digits, but each date field is 13 characters, so parsing
     * starts at index 1 and skips the first character. SimpleDateFormat and the shared
     * ParsePosition are not thread-safe, so their use is synchronized on sdf.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
    private static final NumberFormat snf = NumberFormat.getIntegerInstance();
    private static final ParsePosition pp = new ParsePosition(1);

    static {
        // Grouping is off, so there are no separators. At most nine integer digits are kept, and
        // NumberFormat drops higher-order digits beyond that, so even with a minus sign the value
        // fits the 11-character product field.
        snf.setGroupingUsed(false);
        snf.setMaximumIntegerDigits(9);
    }

    public static final String REPORT_NAME = "RBN403J";

    public static final int PRODUCT_ALL = -1;
    /**
     * Uses rbh, which must stay declared above this line because static fields are initialized in
     * textual order.
     */
    public static final String PRODUCT_ALL_LABEL = rbh.getStdMsg("all");

    /**
     * Defaults are all products, no dates and type "0", for which setStartDateFilter gives no
     * start date.
     */
    private int productFilter = PRODUCT_ALL;
    private String productFilterName = PRODUCT_ALL_LABEL;
    private Date startDateFilter = null;
    private Date endDateFilter = null;
    private String dateSelectionType = "0";

    /**
     * @see AbstractReportInfo#getName()
     */
    public String getName()
    {
        return REPORT_NAME;
    }

    /**
     * @see AbstractReportInfo#getDescription()
     */
    public String getDescription()
    {
        return rbh.getText("packet_history_report");
    }

    /**
     * @see AbstractReportInfo#getReportXRKey()
     */
    public String getReportXRKey()
    {
        return "NETREPORT RBN403J";
    }

    /**
     * @see AbstractReportInfo#getDefaultScheduleJobName()
     */
    public String getDefaultScheduleJobName()
    {
        return "";
    }

    /**
     * @see AbstractReportInfo#getDefaultScheduleDescription()
     */
    public String getDefaultScheduleDescription()
    {
        return rbh.getText("packet_history_report");
    }

    /**
     * @see AbstractReportInfo#validateParms()
     */
    public void validateParms()
    {
        // This repeats the setter's check because loadReportParms assigns the type directly. A
        // blank type position loads as "", which fails here.
        if (!dateSelectionType.equals("0") && !dateSelectionType.equals("1") && !dateSelectionType.equals("7") && !dateSelectionType.equals("2") &&
                        !dateSelectionType.equals("3") && !dateSelectionType.equals("4") && !dateSelectionType.equals("5") && !dateSelectionType.equals("6")) {
            throw new IllegalArgumentException("The date selection type is invalid.");
        }
        // Equal dates fail too: the start must be strictly before the end.
        if (startDateFilter != null && endDateFilter != null && !startDateFilter.before(endDateFilter)) {
            throw new IllegalArgumentException("The start date filter must be before the end date filter.");
        }

        if (this.getSystemName() == null) {
            throw new NullPointerException("System Name is required.");
        }
    }

    /**
     * @see AbstractReportInfo#formatReportParms()
     */
    public String formatReportParms()
    {
        Calendar cal = new GregorianCalendar();

        String value = null;
        // Each field is written by replace over a blank buffer, so a short value is left-aligned
        // and padded with blanks. For example, product filter 42 fills indices 0-1 and leaves 2-10
        // blank.
        int len = 96;
        StringBuffer sb = new StringBuffer(len);

        // Fill the buffer with blanks.
        for (int i = 0; i < len; i++) {
            sb.append(" ");
        }

        // Parameter layout (1-based positions):
        //   Product        1-11   -1 for all products
        //   Date From     12-24   "0000000000000" for no date
        //   Date To       25-37   "0000000000000" for no date
        //   System Name   38-45
        //   Product Name  46-95
        //   Filter Type   96-96

        // Set the product filter.
        synchronized (snf) {
            // Synchronized because the shared NumberFormat is not thread-safe.
            value = snf.format(this.getProductFilter());
        }
        sb.replace(0, value.length(), value);

        // Set the date start
        if (startDateFilter != null) {
            cal.setTime(startDateFilter);
            value = Convert.getDateString(cal);
        }
        else {
            value = "0000000000000";
        }
        // The no-date value is 13 zeros, the same width as each date field.
        sb.replace(11, (11 + value.length()), value);

        // Set the date end
        if (endDateFilter != null) {
            cal.setTime(endDateFilter);
            value = Convert.getDateString(cal);
        }
        else {
            value = "0000000000000";
        }
        sb.replace(24, (24 + value.length()), value);

        // Set the system name.
        value = this.getSystemName();
        // Cut to 8 characters so the name does not overwrite the product name field that starts at
        // index 45.
        if (value.length() > 8) {
            value = value.substring(0, 8);
        }
        sb.replace(37, (37 + value.length()), value);

        value = this.productFilterName;
        // Cut to 50 so the name ends at index 94 and the filter type keeps index 95.
        if (value.length() > 50) {
            value = value.substring(0, 50);
        }
        sb.replace(45, (45 + value.length()), value);

        // Set the Filter Type
        value = this.getDateSelectionType();
        sb.replace(95, (95 + value.length()), value);

        // Set the parms in the request.
        return sb.toString();
    }

    /**
     * @param parms
     * @see AbstractReportInfo#loadReportParms(java.lang.String)
     */
    public void loadReportParms(String parms)
    {
        // The names are trimmed and upper-cased, so a lower-case name comes back changed. The
        // selection type is stored without validation.
        if (parms.length() != 96) {
            throw new IllegalArgumentException("The parameter string must be 96 characters.");
        }

        String value = parms.substring(0, 11).trim();
        try {
            // For example, "-1" followed by nine blanks trims to "-1", which selects all products.
            this.productFilter = Integer.parseInt(value);
        }
        catch (NumberFormatException nfex) {
            throw new RuntimeException(value + " is not a valid system ID.");
        }

        String wrk = parms.substring(11, 24);
        this.startDateFilter = convertDateParameter(wrk, "start date");

        wrk = parms.substring(24, 37);
        this.endDateFilter = convertDateParameter(wrk, "end date");

        // Set the system name.
        value = parms.substring(37, 45).trim().toUpperCase();
        this.setSystemName(value);

        // Set the product name.
        value = parms.substring(45, 95).trim().toUpperCase();
        this.productFilterName = value;

        // Set the dateSelectionType
        value = parms.substring(95, 96).trim().toUpperCase();
        this.dateSelectionType = value;
    }

    /**
     * Returns null for a blank field or for one that parses to zero, such as the no-date value.
     * Otherwise it parses the field with the shared format and position.
     */
    private Date convertDateParameter(String dp, String parmName)
    {
        if (dp.trim().length() == 0) {
            return null;
        }

        long tmp = 0;
        try {
            // The whole field must parse as a long first, so a non-numeric character fails here
            // with the parameter name in the message.
            tmp = Long.parseLong(dp);
        }
        catch (NumberFormatException nfex) {
            throw new RuntimeException("Invalid " + parmName + ": " + dp);
        }
        if (tmp == 0) {
            return null;
        }

        Date date;
        synchronized (sdf) {
            // Reset before every parse because the shared position advances after a successful
            // parse. An index still at 1 afterwards means nothing was parsed.
            pp.setIndex(1);
            date = sdf.parse(dp, pp);
            if (pp.getIndex() == 1) {
                throw new RuntimeException("Error converting " + parmName + ": " + dp);
            }
        }

        return date;
    }

    /**
     * @see AbstractReportInfo#getReportDef(AbstractReportWriter)
     */
    public AbstractReportDefinition getReportDef(AbstractReportWriter writer)
    {
        // The report keeps this object and reads its filters while run executes.
        return new PacketHistoryReport(this, writer);
    }

    /**
     * @return the productFilter
     */
    public int getProductFilter()
    {
        return productFilter;
    }

    /**
     * @param productFilter
     *            the productFilter to set
     */
    public void setProductFilter(int productFilter)
    {
        this.productFilter = productFilter;
    }

    /**
     * @return the productFilterName
     */
    public String getProductFilterName()
    {
        return productFilterName;
    }

    /**
     * @param productFilterName
     *            the productFilterName to set
     */
    public void setProductFilterName(String productFilterName)
    {
        this.productFilterName = productFilterName;
    }

    /**
     * @return the dateSelectionType
     */
    public String getDateSelectionType()
    {
        return dateSelectionType;
    }

    /**
     * @param dateSelectionType
     *            the dateSelectionType to set
     */
    public void setDateSelectionType(String dateSelectionType)
    {
        if (dateSelectionType == null) {
            throw new NullPointerException("Date Selection Type cannot be null.");
        }
        // Only the eight values "0" through "7" pass. Others throw before the field changes.
        if (!dateSelectionType.equals("0") && !dateSelectionType.equals("1") && !dateSelectionType.equals("7") && !dateSelectionType.equals("2") &&
                        !dateSelectionType.equals("3") && !dateSelectionType.equals("4") && !dateSelectionType.equals("5") && !dateSelectionType.equals("6")) {
            throw new IllegalArgumentException("Invalid date selection type value: " + dateSelectionType);
        }
        this.dateSelectionType = dateSelectionType;
    }

    /**
     * @return the dateSelectionTypeDesc
     */
    public String getDateSelectionTypeDesc()
    {
        return getDateSelectionTypeDesc(getDateSelectionType());
    }

    /**
     * @return the startDateFilter
     */
    public Date getStartDateFilter()
    {
        return startDateFilter;
    }

    /**
     * @param startDate
     *            the start date used when the date selection type takes an explicit date
     */
    public void setStartDateFilter(Date startDate)
    {
        // The result depends on the current date selection type. Types "1", "7", "2" and "3"
        // ignore the argument and compute the start from the current date. Types "0" and "4", or a
        // null argument, give no start. The remaining types use the beginning of the given day.
        if (dateSelectionType.equals("1")) {
            startDateFilter = getBeginOfDate(getTodayDate());
        }
        else if (dateSelectionType.equals("7")) {
            startDateFilter = getBeginOfDate(getYesterdayDate());
        }
        else if (dateSelectionType.equals("2")) {
            startDateFilter = getBeginOfDate(getFirstDayOfMonthDate());
        }
        else if (dateSelectionType.equals("3")) {
            startDateFilter = getBeginOfDate(getFirstDayOfYearDate());
        }
        else if (dateSelectionType.equals("0") || dateSelectionType.equals("4") || startDate == null) {
            // No start date
            startDateFilter = null;
        }
        else {
            startDateFilter = getBeginOfDate(startDate);
        }
    }

    /**
     * @return the endDateFilter
     */
    public Date getEndDateFilter()
    {
        return endDateFilter;
    }

    /**
     * @param endDate
     *            the end date used when the date selection type takes an explicit date
     */
    public void setEndDateFilter(Date endDate)
    {
        // Types "1", "2" and "3" end at getEndOfDate(getTodayDate()), and "7" ends at the end of
        // yesterday, all ignoring the argument. Every other type, including "0" and "4", keeps a
        // given end date, so an end bound can exist without a start bound.
        if (dateSelectionType.equals("1")) {
            endDateFilter = getEndOfDate(getTodayDate());
        }
        else if (dateSelectionType.equals("2")) {
            endDateFilter = getEndOfDate(getTodayDate());
        }
        else if (dateSelectionType.equals("3")) {
            endDateFilter = getEndOfDate(getTodayDate());
        }
        else if (dateSelectionType.equals("7")) {
            endDateFilter = getEndOfDate(getYesterdayDate());
        }
        else if (endDate != null) {
            endDateFilter = getEndOfDate(endDate);
        }
        else {
            endDateFilter = null;
        }
    }
}
