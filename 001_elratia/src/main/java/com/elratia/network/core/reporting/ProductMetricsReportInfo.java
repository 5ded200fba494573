/*
 * Holds the product metrics report's parameters and converts them to and from a fixed-width
 * parameter string. The start and end date setters derive the real bounds from the date selection
 * type, so the type must be set before either date. loadReportParms reads back the string that
 * formatReportParms writes, checking the type through its setter and storing the dates directly.
 * getReportDef pairs these settings with a writer to build the ProductMetricsReport that produces
 * the output.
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

public class ProductMetricsReportInfo extends AbstractReportInfo {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMetricsReportInfo.class);
	
	private static final long serialVersionUID = -1605253016994235827L;
	/**
	 * Reads twelve digits as yyMMddHHmmss. Only convertDateParameter uses it, and it locks on it
	 * because SimpleDateFormat keeps mutable state.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
	/**
	 * Index 1 skips the field's first character; the shared format and position are not safe for
	 * parallel use, so they are only used while holding the format's lock.
	 */
	private static final ParsePosition pp = new ParsePosition(1);

	// Report key
	public static final String REPORT_NAME = "RBN407J";

	/**
	 * Node filter value meaning every node; the report takes any other value as a node product
	 * IID.
	 */
	public static final int NODE_ALL = -1;

	// Summary/Consolidated report
	private ProductIID[] hostList = null;

    private int nodeFilter = NODE_ALL;
	// this is just the product code
	private String productFilter = "";
	private Date startDateFilter = null;
	private Date endDateFilter = null;
	/**
	 * A one-character code; only "0" through "7" pass the setter and validateParms.
	 */
	private String dateSelectionType = "0";

	public ProductMetricsReportInfo() {
		super();
	}

	/**
	 * Requires at least one host: null throws NullPointerException and an empty array throws
	 * IllegalArgumentException. A valid list marks the info as consolidated.
	 */
	public ProductMetricsReportInfo(ProductIID[] hostList) {
		super();
		if (hostList == null)
			throw new NullPointerException("Host list cannot be null.");
		else if (hostList.length == 0)
			throw new IllegalArgumentException("One or more hosts must be specified.");
		this.hostList = hostList;
		setConsolidatedReport(true);
	}

	@Override
	public String getName() {
		return REPORT_NAME;
	}

	@Override
	public String getDescription() {
		return rbh.getText("product_metrics_report");
	}

	@Override
	public String getReportXRKey() {
		return "NETREPORT " + REPORT_NAME;
	}

	@Override
	public String getDefaultScheduleJobName() {
		return "";
	}

	@Override
	public String getDefaultScheduleDescription() {
		return rbh.getText("product_metrics_report");

	}

	@Override
	public void validateParms() {
		// When both dates are set, start must be strictly before end, so equal dates are rejected.
		if (!(dateSelectionType.equals("0") || dateSelectionType.equals("1")
				|| dateSelectionType.equals("7")
				|| dateSelectionType.equals("2")
				|| dateSelectionType.equals("3")
				|| dateSelectionType.equals("4") || dateSelectionType.equals("5")
				|| dateSelectionType.equals("6")))
			throw new IllegalArgumentException("The date selection type is invalid.");
		else if (startDateFilter != null && endDateFilter != null && !startDateFilter.before(endDateFilter))
			throw new IllegalArgumentException("The start date filter must be before the end date filter.");
		else if (getSystemName() == null) {
			throw new NullPointerException("System Name is required.");
		}

	}

	@Override
	public String formatReportParms() {
		// Parms look like:
		//
		// 0  node filter (11 chars)
		// 11 product filter (50 chars)
		// 61 date selection type (1 char)
		// 62 start date (13 chars)
		// 75 end date (13 chars)
		// 88 system name (up to 8 chars)
		Calendar cal = new GregorianCalendar();
		// The fixed part is 88 characters. The system name goes at index 88, where replace appends
		// because it is the buffer's end, so the total is 88 to 96 characters. For example, node
		// filter -1 writes "-1" into columns 0-1 and leaves 2-10 blank.
		int len = 88;
		StringBuffer sb = new StringBuffer(len);
		// blank it
		for (int i = 0; i < len; i++) {
			sb.append(" ");
		}

		String value = String.valueOf(getNodeFilter());
		sb.replace(0, (0 + value.length()), value);

		value = getProductFilter();
		sb.replace(11, (11 + value.length()), value);

		value = getDateSelectionType();
		sb.replace(61, (61 + value.length()), value);

		if (startDateFilter != null) {
			cal.setTime(startDateFilter);
			value = Convert.getDateString(cal);
		} else {
			// Thirteen zeros mean no date; convertDateParameter parses them to 0 and returns null.
			value = "0000000000000";
		}
		sb.replace(62, (62 + value.length()), value);

		if (endDateFilter != null) {
			cal.setTime(endDateFilter);
			value = Convert.getDateString(cal);
		} else {
			value = "0000000000000";
		}
		sb.replace(75, (75 + value.length()), value);

		value = getSystemName();
		// A name longer than eight characters is cut to its first eight, which keeps the string
		// within 96 characters.
		if (value.length() > 8) {
			value = value.substring(0, 8);
		}
		sb.replace(88, (88 + value.length()), value);

		return sb.toString();

	}

	@Override
	public void loadReportParms(String parms) {

		// Accepts only lengths 88 to 96: the fixed part from formatReportParms plus a system name
		// of up to eight characters.
		if (parms.length() < 88 || parms.length() > 96) {
			throw new IllegalArgumentException("The report parameter string is not formatted properly.");
		}

		String value = parms.substring(0, 11).trim();
		// A blank node field trims to "" and, like any non-numeric value, fails here with a
		// RuntimeException.
		try {
			nodeFilter = Integer.parseInt(value);
		} catch (NumberFormatException nfex) {
			throw new RuntimeException("Invalid system filter parameter: " + value);
		}

		productFilter = parms.substring(11, 61).trim();

		// A blank type becomes "", which setDateSelectionType rejects.
		value = parms.substring(61, 62).trim().toUpperCase();
		setDateSelectionType(value);

		// The dates are stored as parsed and bypass setStartDateFilter and setEndDateFilter, so
		// loading does no day rounding or type-based recalculation.
		String wrk = parms.substring(62, 75);
		startDateFilter = convertDateParameter(wrk, "start date");

		wrk = parms.substring(75, 88);
		endDateFilter = convertDateParameter(wrk, "end date");

		setSystemName(parms.substring(88, parms.length()));
	}
	
	/**
	 * Returns null for a blank field or one whose digits parse to zero. Long.parseLong rejects
	 * embedded spaces, so a partly blank field fails before date parsing.
	 */
	private Date convertDateParameter(String dp, String parmName) {
		if (dp.trim().length() == 0) {
			return null;
		}

		long tmp = 0;
		try {
			tmp = Long.parseLong(dp);
		} catch (NumberFormatException nfex) {
			throw new RuntimeException("Invalid " + parmName + ": " + dp);
		}
		if (tmp == 0) {
			return null;
		}

		// Create it from parameters
		synchronized (sdf) {
			// Reset on each call because parse advances the shared position; an index still at 1
			// afterwards means nothing was parsed.
			pp.setIndex(1);
			Date date = sdf.parse(dp, pp);
			if (pp.getIndex() == 1) {
				throw new RuntimeException("Error converting " + parmName + ": " + dp);
			}

			return date;
		}

	}

	@Override
	public AbstractReportDefinition getReportDef(AbstractReportWriter writer) {
		return new ProductMetricsReport(this, writer);
	}

	public int getNodeFilter() {
		return nodeFilter;
	}

	public void setNodeFilter(int nodeID) {
		this.nodeFilter = nodeID;
	}

	public String getProductFilter() {
		return productFilter;
	}

	/**
	 * Null becomes "" and other values are trimmed, so the report's length checks always get a
	 * non-null string.
	 */
	public void setProductFilter(String productFilter) {
		if (productFilter == null) {
			this.productFilter = "";
		} else {
			this.productFilter = productFilter.trim();
		}
	}

	public String getDateSelectionType() {
		return dateSelectionType;
	}

	/**
	 * Accepts exactly one of "0" through "7", and the stored value decides what both date setters
	 * compute.
	 */
	public void setDateSelectionType(String dateSelectionType) {
		if (dateSelectionType == null) {
			throw new NullPointerException("Date Selection Type cannot be null.");
		} else if (!(dateSelectionType.equals("0") || dateSelectionType.equals("1")
				|| dateSelectionType.equals("7")
				|| dateSelectionType.equals("2")
				|| dateSelectionType.equals("3")
				|| dateSelectionType.equals("4")
				|| dateSelectionType.equals("5")
				|| dateSelectionType.equals("6"))) {
			throw new IllegalArgumentException("Invalid date selection type value: " + dateSelectionType);
		}
		this.dateSelectionType = dateSelectionType;
	}

	public String getDateSelectionTypeDesc() {
		return getDateSelectionTypeDesc(getDateSelectionType());
	}

	public Date getStartDateFilter() {
		return startDateFilter;
	}

	/**
	 * Types 1, 7, 2 and 3 ignore the argument and use getBeginOfDate on today, yesterday, the
	 * first of the month or the first of the year. Types 0 and 4 clear the bound. Types 5 and 6
	 * use the given date's start of day, or null if none is given.
	 */
	public void setStartDateFilter(Date startDate) {
		if (dateSelectionType.equals("1")) {
			this.startDateFilter = getBeginOfDate(getTodayDate());
		} else if (dateSelectionType.equals("7")) {
			this.startDateFilter = getBeginOfDate(getYesterdayDate());
		} else if (dateSelectionType.equals("2")) {
			this.startDateFilter = getBeginOfDate(getFirstDayOfMonthDate());
		} else if (dateSelectionType.equals("3")) {
			this.startDateFilter = getBeginOfDate(getFirstDayOfYearDate());
		} else if (dateSelectionType.equals("0")
				|| dateSelectionType.equals("4") || startDate == null) {
			this.startDateFilter = null;
		} else {
			this.startDateFilter = getBeginOfDate(startDate);
		}
	}

	public Date getEndDateFilter() {
		return endDateFilter;
	}

	/**
	 * Types 1, 2 and 3 ignore the argument and end at the end of today, and type 7 ends at the end
	 * of yesterday. Every other type, 0 and 4 included, keeps getEndOfDate of the given date, or
	 * null if none is given.
	 */
	public void setEndDateFilter(Date endDate) {
		if (dateSelectionType.equals("1") || dateSelectionType.equals("2")
				|| dateSelectionType.equals("3")) {
			this.endDateFilter = getEndOfDate(getTodayDate());
		} else if (dateSelectionType.equals("7")) {
			this.endDateFilter = getEndOfDate(getYesterdayDate());
		} else if (endDate == null) {
			this.endDateFilter = null;
		} else {
			this.endDateFilter = getEndOfDate(endDate);
		}
	}

	public ProductIID[] getHostList() {
		return hostList;
	}

}
