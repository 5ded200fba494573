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
 * @see AbstractReportInfo
 * @see StatusHistoryReport
 *
 */
public class StatusHistoryReportInfo extends AbstractReportInfo {

	/**
	 * Shared by all instances; supplies the localized report description text.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusHistoryReportInfo.class);
	
	private static final long serialVersionUID = -1605253016994235827L;
	/**
	 * Parses the 12 digits after the century digit of a CYYMMDDHHMMSS date parameter. It is static
	 * and shared with pp, so every parse uses the same format and position objects, while holding
	 * the format's lock.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
	/**
	 * Reset to index 1 before each parse so the leading century digit is skipped.
	 */
	private static final ParsePosition pp = new ParsePosition(1);
	
	public static final String REPORT_NAME = "RBN406J";
	public static final String CONSOLIDATED_NAME = "RBN406JC";
	
	/**
	 * Node filter value indicating all nodes should be selected.
	 */
	public static final int NODE_ALL = -1;
	
	/**
	 * Severity filter value indicating all severities.
	 */
	public static final String SEVERITY_ALL = "";
	
	/**
	 * Severity filter value for informational severity.
	 */
	public static final String SEVERITY_INFO = "30";
	
	/**
	 * Severity filter value for warning severity.
	 */
	public static final String SEVERITY_WARN = "20";
	
	/**
	 * Severity filter value for attention severity.
	 */
	public static final String SEVERITY_ATTN = "10";
	
	/**
	 * Indicates that the report should exclude history.
	 */
	public static final int EXCLUDE_HISTORY = 0;
	
	/**
	 * Indicates that the report should include history.
	 */
	public static final int INCLUDE_HISTORY = 1;
	
	// can be provided prior to creation ONLY for consolidated reports
	private ProductIID[] hostList = null;
	
	/**
	 * Holds NODE_ALL (-1) unless setNodeFilter or loadReportParms assigns a node number.
	 */
	private int nodeFilter = NODE_ALL;  // not used for consolidated status reports;
	// consolidated status reports -- by definition -- include all nodes in the host list
	private String productFilter = "";
	private String severityFilter = SEVERITY_ALL;
	private Date startDateFilter = null;
	private Date endDateFilter = null;
	/**
	 * One of "0" through "7", as listed in the layout comment in formatReportParms. "0" selects
	 * all dates.
	 */
	private String dateSelectionType = "0";
	private boolean useNodeTimes = false;
	private boolean includeHistory = false;

	/**
	 * Creates a StatusHistoryReportInfo instance with default filter values.
	 */
	public StatusHistoryReportInfo() {
		super();
	}
	
	/**
	 * Creates a StatusHistoryReportInfo instance for a CONSOLIDATED status history report.
	 * A consolidated report includes status messages from multiple hosts in a single report.
	 * 
	 * @param hostList The list of hosts that comprise the consolidated report.  Cannot
	 * be null or empty.
	 * @throws NullPointerException If the <code>hostList</code> parameter is null.
	 * @throws IllegalArgumentException If the <code>hostList</code> parameter is empty; must
	 * contain at least one entry.
	 */
	public StatusHistoryReportInfo(ProductIID[] hostList) {
		// Marks the report consolidated only after the host list has passed both checks.
		super();
		if (hostList == null) {
			throw new NullPointerException("Host list cannot be null.");
		}
		if (hostList.length == 0) {
			throw new IllegalArgumentException("One or more hosts must be specified.");
		}
		this.hostList = hostList;
		// From here on, getName and getReportXRKey return the consolidated forms and setNodeFilter
		// rejects anything but NODE_ALL.
		this.setConsolidatedReport(true);
	}
	
    /**
     * Gets the status history report name.
     * 
     * @return the report name.
     */
	public String getName() {
		if (this.isConsolidatedReport()) {
			return CONSOLIDATED_NAME;
		} else {
			return REPORT_NAME;
		}
	}

    /**
     * Gets the status history report description.
     * 
     * @return the report description.
     */
	public String getDescription() {
		return rbh.getText("status_history_report");
	}

    /**
     * Returns the command used to generate the report at the host.
     * 
     * @return the XRK command.
     */
	public String getReportXRKey() {
		if (this.isConsolidatedReport()) {
			return "NETREPORT RBN406JC";
		} else {
			return "NETREPORT RBN406J";
		}
	}

	/**
	 * Returns a blank String; no default schedule job name is provided for this report.
	 */
	public String getDefaultScheduleJobName() {
		return "";
	}

	/**
	 * Returns the report description as the default schedule description.
	 */
	public String getDefaultScheduleDescription() {
		return rbh.getText("status_history_report");
	}
	
	/**
	 * Validates this report info object, ensuring the values of all parameters are
	 * valid.
	 * 
	 * @throws NullPointerException If any required parameters are null.
	 * @throws IllegalArgumentException If any parameter contains an invalid value.
	 */
	public void validateParms() {
		// Repeats the check in setDateSelectionType for the same eight values, "0" through "7".
		if (!dateSelectionType.equals("0") && !dateSelectionType.equals("1") && !dateSelectionType.equals("7") &&
			!dateSelectionType.equals("2") && !dateSelectionType.equals("3") && !dateSelectionType.equals("4") &&
			!dateSelectionType.equals("5") && !dateSelectionType.equals("6")) {
			throw new IllegalArgumentException("The date selection type is invalid.");
		}
		if (startDateFilter != null && endDateFilter != null) {
			// Equal start and end dates are rejected as well as reversed ones. The check runs only
			// when both dates are set.
			if (!startDateFilter.before(endDateFilter)) {
				throw new IllegalArgumentException("The start date filter must be before the end date filter.");
			}
		}
		// formatReportParms reads the system name without a null check, so it must be set before
		// the parms are formatted.
		if (this.getSystemName() == null) {
			throw new NullPointerException("System Name is required.");
		}
	}
	
	/**
	 * Formats the "runtime parms" used during report generation.
	 * 
	 * @return The formatted "runtime parms" string.
	 */
	public String formatReportParms() {
		
		// Reused to convert both the start and end dates to their string form.
		Calendar cal = new GregorianCalendar();
		
		//   1 c report indicator:
		//
		//     'Y' = this is a consolidated report
		//     'N' = this is a non-consolidated report
		//
		//   2 i node filter (-1=all systems or >0=system)
		//   13 a product filter
		//   63 a severity filter (blank=all, "30"=info, "20"=warning, "10"=attention)
		//   65 a date type (0=ALL,1=TODAY,2=MTD,3=YTD,4=LTD,5=RANGE,6=TO,7=YESTERDAY)
		//   66 c start date CYYMMDDHHMMSS
		//   79 c end date CYYMMDDHHMMSS
		//   92 a system name
		//   100 c use node date/time (Y or N)
		//   101 c include history (Y or N)
		
		int len = 101;
		// Starts as 101 blanks. Each field then overwrites its own slice at a 0-based offset,
		// which is one less than the 1-based column listed above. Any field left blank reads back
		// as empty in loadReportParms.
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			sb.append(" ");
		}
		String value = null;

		value = Convert.booleanToYN(this.isConsolidatedReport());
		sb.replace(0, value.length(), value);

		value = String.valueOf(getNodeFilter());
		// Written left-justified into columns 2 to 12. For example, NODE_ALL becomes "-1" followed
		// by nine blanks, and loadReportParms trims it back to -1.
		sb.replace(1, 1 + value.length(), value);
		
		value = getProductFilter();
		// Occupies the 50 columns from index 12 to 61. The stored value is already trimmed by
		// setProductFilter.
		sb.replace(12, 12 + value.length(), value);
		
		value = getSeverityFilter();
		sb.replace(62, 62 + value.length(), value);
		
		value = this.getDateSelectionType();
		sb.replace(64, 64 + value.length(), value);
		
		if (startDateFilter != null) {
			cal.setTime(startDateFilter);
			value = Convert.getDateString(cal);
		} else {
			// An absent date is sent as 13 zeros. convertDateParameter turns all zeros back into
			// null.
			value = "0000000000000";
		}
		// The date string is expected to be 13 characters (CYYMMDDHHMMSS) so that it fills exactly
		// index 65 to 77.
		sb.replace(65, 65 + value.length(), value);
		
		if (endDateFilter != null) {
			cal.setTime(endDateFilter);
			value = Convert.getDateString(cal);
		} else {
			value = "0000000000000";
		}
		sb.replace(78, 78 + value.length(), value);
		
		value = getSystemName();
		// The system name field is 8 columns, from index 91 to 98. A longer name would overwrite
		// the Y/N flags that follow it.
		if (value.length() > 8) {
			// ensure max only 8 chars
			value = value.substring(0, 8);
		}
		sb.replace(91, 91 + value.length(), value);
		
		value = Convert.booleanToYN(this.useNodeTimes);
		sb.replace(99, 99 + value.length(), value);

		value = Convert.booleanToYN(this.includeHistory);
		sb.replace(100, 100 + value.length(), value);
		
		return sb.toString();
	}
	
	/**
	 * Parses the "runtime parms" obtained during report retrieval.
	 * 
	 * @param parms A "runtime parms" string.
	 * @throws IllegalArgumentException if the length of <code>parms</code> is not exactly 101 characters.
	 */
	public void loadReportParms(String parms) {
		// The length check comes first, so every substring below is within range.
		if (parms.length() != 101) {
			throw new IllegalArgumentException("The parameter string must be 101 characters.");
		}
		String value = null;
		
		value = parms.substring(0, 1).trim().toUpperCase();
		this.setConsolidatedReport(Convert.ynToBoolean(value));

		// Covers index 1 to 11, matching where formatReportParms writes the node filter. The field
		// is assigned directly, so the consolidated-report check in setNodeFilter does not apply
		// here.
		value = parms.substring(1, 12).trim();
		try {
			this.nodeFilter = Integer.parseInt(value);
		} catch (NumberFormatException nfex) {
			throw new RuntimeException("Invalid system filter parameter: " + value);
		}

		this.productFilter = parms.substring(12, 62).trim();

		value = parms.substring(62, 64).trim().toUpperCase();
		// Goes through the setter, so a value other than blank, "30", "20" or "10" throws
		// IllegalArgumentException.
		this.setSeverityFilter(value);

		value = parms.substring(64, 65).trim().toUpperCase();
		// A blank column trims to "" and is rejected by setDateSelectionType.
		this.setDateSelectionType(value);
		
		String wrk = parms.substring(65, 78);
		// Dates are stored directly rather than through the setters, so the values from the string
		// are kept as they are and not recomputed from the selection type.
		this.startDateFilter = convertDateParameter(wrk, "start date");

		wrk = parms.substring(78, 91);
		this.endDateFilter = convertDateParameter(wrk, "end date");
		
		// Passed untrimmed, so a short name keeps its trailing blanks.
		this.setSystemName(parms.substring(91, 99));
		
		value = parms.substring(99, 100).trim().toUpperCase();
		this.setUseNodeTimes(Convert.ynToBoolean(value));
		
		value = parms.substring(100, 101).trim().toUpperCase();
		this.setIncludeHistory(Convert.ynToBoolean(value));
	}

	/**
	 * Converts a 13-character CYYMMDDHHMMSS field to a Date. A blank or all-zero field gives null.
	 * A non-numeric field, or one whose date part cannot be parsed, throws RuntimeException.
	 */
	private Date convertDateParameter(String dp, String parmName) {
		if (dp.trim().length() == 0) {
			return null;
		} else {
			long tmp = 0;
			try {
				// Requires the whole field to be digits before any date parsing is tried.
				tmp = Long.parseLong(dp);
			} catch (NumberFormatException nfex) {
				throw new RuntimeException("Invalid " + parmName + ": " + dp);
			}
			if (tmp == 0) {
				return null;
			}
			// skip the leading century digit
			synchronized (sdf) {
				pp.setIndex(1);
				Date date = sdf.parse(dp, pp);
				// A failed parse leaves the index where it started, at 1, so an unchanged index means
				// no date could be read.
				if (pp.getIndex() == 1) {
					throw new RuntimeException("Error converting " + parmName + ": " + dp);
				}
				return date;
			}
		}		
	}

	/**
	 * Creates a StatusHistoryReport definition for this report object and the
	 * output writer specified.
	 * 
	 * @param writer An AbstractReportWriter implementation.
	 * @return A StatusHistoryReport instance.
	 */
	public AbstractReportDefinition getReportDef(AbstractReportWriter writer) {
		return new StatusHistoryReport(this, writer);
	}
	
    /**
     * Gets the report filter for node.
     * 
     * @return the node filter value.  <code>NODE_ALL</code> means no filtering.
     */
	public int getNodeFilter() {
		return this.nodeFilter;
	}

    /**
     * Sets the report filter for node.
     * 
     * @param nodeID the node filter value.  Use <code>NODE_ALL</code> to indicate no
     * filtering should be done.
     * @throws IllegalStateException If this is a consolidated report and a value other
     * than <code>NODE_ALL</code> is supplied.
     */
	public void setNodeFilter(int nodeID) {
		// Consolidated reports cover every host in the host list, so only NODE_ALL is accepted for
		// them.
		if (this.isConsolidatedReport() && nodeID != NODE_ALL) {
			throw new IllegalStateException("A consolidated status history report cannot filter by a specific node.");
		}
		this.nodeFilter = nodeID;
	}

	/**
	 * Gets the report filter for product.
	 * 
	 * @return the product filter value.  A blank String means no filtering.
	 */
	public String getProductFilter() {
		return productFilter;
	}
	
	/**
	 * Sets the report filter for product.
	 * 
	 * @param productFilter the product filter value.  A blank String means
	 * no filtering.
	 */
	public void setProductFilter(String productFilter) {
		if (productFilter == null) {
			this.productFilter = "";
		} else {
			// Stored trimmed, so surrounding blanks never reach the formatted parms string.
			this.productFilter = productFilter.trim();
		}
	}
	
    /**
     * Gets the date selection type for the report filter.
     *
     * @return The date selection type, "0" through "7".
     */
	public String getDateSelectionType() {
		return dateSelectionType;
	}
	
    /**
     * Sets the date selection type for the report filter.
     * 
     * @param dateSelectionType The date selection type.  Must be one of "0" through "7".
     * 
     * @throws NullPointerException if <code>dateSelectionType</code> is null.
     * @throws IllegalArgumentException if <code>dateSelectionType</code> is an
     * invalid date selection type.
     */
	public void setDateSelectionType(String dateSelectionType) {
		if (dateSelectionType == null) {
			throw new NullPointerException("Date Selection Type cannot be null.");
		}
		if (!dateSelectionType.equals("0") && !dateSelectionType.equals("1") && !dateSelectionType.equals("7") &&
			!dateSelectionType.equals("2") && !dateSelectionType.equals("3") && !dateSelectionType.equals("4") &&
			!dateSelectionType.equals("5") && !dateSelectionType.equals("6")) {
			throw new IllegalArgumentException("Invalid date selection type value: " + dateSelectionType);
		}
		this.dateSelectionType = dateSelectionType;
	}
	
	/**
	 * Gets a description of the date selection type for the report filter.
	 * 
	 * @return the description String for the date selection type.
	 */
	public String getDateSelectionTypeDesc() {
		return getDateSelectionTypeDesc(this.getDateSelectionType());
	}

    /**
     * Gets the start date for date range in the report filter.
     * 
     * @return the start date.
     */
	public Date getStartDateFilter() {
		return startDateFilter;
	}

    /**
     * Sets the start date for the date range in the report filter.
     * 
     */
	public void setStartDateFilter(Date startDate) {
		// For "1", "7", "2" and "3" the start date is derived from the current date and the
		// argument is ignored. For "0" and "4" the start date is cleared. For the other types a
		// null argument also clears it. Set the selection type before calling this method.
		if (dateSelectionType.equals("1")) {
			this.startDateFilter = getBeginOfDate(getTodayDate());
		} else if (dateSelectionType.equals("7")) {
			this.startDateFilter = getBeginOfDate(getYesterdayDate());
		} else if (dateSelectionType.equals("2")) {
			this.startDateFilter = getBeginOfDate(getFirstDayOfMonthDate());
		} else if (dateSelectionType.equals("3")) {
			this.startDateFilter = getBeginOfDate(getFirstDayOfYearDate());
		} else if (dateSelectionType.equals("0") || dateSelectionType.equals("4") || startDate == null) {
			this.startDateFilter = null;
		} else {
			this.startDateFilter = getBeginOfDate(startDate);
		}
	}

    /**
     * Gets the end date for date range in the report filter.
     * 
     * @return the end date.
     */
	public Date getEndDateFilter() {
		return endDateFilter;
	}

    /**
     * Sets the end date for date range in the report filter.
     * 
     */
	public void setEndDateFilter(Date endDate) {
		// Today, month-to-date and year-to-date all end at the end of today. Yesterday ends at the
		// end of yesterday. Every other type uses the argument.
		if (dateSelectionType.equals("1") || dateSelectionType.equals("2") || dateSelectionType.equals("3")) {
			this.endDateFilter = getEndOfDate(getTodayDate());
		} else if (dateSelectionType.equals("7")) {
			this.endDateFilter = getEndOfDate(getYesterdayDate());
		} else if (endDate != null) {
			this.endDateFilter = getEndOfDate(endDate);
		} else {
			this.endDateFilter = null;
		}
	}

    /**
     * Gets the severity filter for status records.
     * 
     * @return the severity filter value.  A blank String means all severities.
     */
	public String getSeverityFilter() {
		return severityFilter;
	}

    /**
     * Sets the severity filter for status records.
     * 
     * @param severityFilter the severity filter value.  A blank String means all severities.
     * The following severity values can be specified:
     * 
     * A. A blank String for all severities.
     * B. "30" for informational severity.
     * C. "20" for warning severity.
     * D. "10" for attention severity.
     * 
     * @throws NullPointerException If the <code>severityFilter</code> parameter is null.
     * @throws IllegalArgumentException If the <code>severityFilter</code> parameter does
     * not contain one of the valid values listed above.
     * 
     * @see {@link #SEVERITY_ALL}
     * @see {@link #SEVERITY_INFO}
     * @see {@link #SEVERITY_WARN}
     * @see {@link #SEVERITY_ATTN}
     */
	public void setSeverityFilter(String severityFilter) {
		if (severityFilter == null) {
			throw new NullPointerException("Severity filter is null.");
		}
		// Matches exact strings only, so "030" or " 30" are rejected.
		if (!severityFilter.equals(SEVERITY_ALL) && !severityFilter.equals(SEVERITY_INFO) && !severityFilter.equals(SEVERITY_WARN) && !severityFilter.equals(SEVERITY_ATTN)) {
			throw new IllegalArgumentException("Invalid severity filter value: " + severityFilter);
		}
		this.severityFilter = severityFilter;
	}

	/**
	 * Indicates whether to use the node's local date/time or the host's 
	 * local date/time when running the report.
	 * 
	 * @return <code>true</code> to use the node's local date/time;
	 *         <code>false</code> to use the host's local date/time.  Default
	 *         value is <code>false</code>.
	 */
	public boolean isUseNodeTimes() {
		return useNodeTimes;
	}

	/**
	 * Indicates whether to use the node's local date/time or the host's 
	 * local date/time when running the report.
	 * 
	 * @param useNodeTimes <code>true</code> to use the node's local date/time;
	 *         <code>false</code> to use the host's local date/time.  Default
	 *         value is <code>false</code>.
	 */
	public void setUseNodeTimes(boolean useNodeTimes) {
		this.useNodeTimes = useNodeTimes;
	}

	/**
	 * Indicates whether this report contains history.
	 * 
	 * @return <code>true</code> to include history in the report;
	 * <code>false</code> to exclude history in the report.
	 */
	public boolean isIncludeHistory() {
		return includeHistory;
	}

	/**
	 * Indicates whether this report contains history.
	 * 
	 * @param includeHistory <code>true</code> to include history in the report;
	 * <code>false</code> to exclude history in the report.
	 */
	public void setIncludeHistory(boolean includeHistory) {
		this.includeHistory = includeHistory;
	}
	
	/**
	 * Returns the host list for consolidated reports.  This method returns null for non-consolidated reports.
	 * @return Array of ProductIID for consolidated reports.
	 */
	public ProductIID[] getHostList() {
		return this.hostList;
	}
	
}
