/*
 * Holds the parameters of the performance metrics report (hosts, node, metrics type, date range
 * and system name), checks them, and turns them into a fixed-column parameter string and back.
 * formatReportParms writes each field at a set column and loadReportParms reads the same columns,
 * so the two must change together. The date setters work from the current date selection type, so
 * setDateSelectionType must run before them. setNodeFilter reads the consolidated flag, so that
 * flag must be set first. getReportDef passes this object to PerformanceMetricsReport.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceMetricsReportInfo extends AbstractReportInfo {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsReportInfo.class) ;
	private static final long serialVersionUID = -1605253016994235844L ;
	private static Logger logger = LogManager.getLogger(PerformanceMetricsReportInfo.class);
	/**
	 * SimpleDateFormat keeps internal state between calls, so it and the shared ParsePosition
	 * below are only used inside a lock on this object in convertDateParameter.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
    /**
     * Its starting index does not matter, because convertDateParameter resets it to 1 before each
     * parse.
     */
    private static final ParsePosition pp = new ParsePosition(1);

	public static final String REPORT_NAME = "RBN408J" ;
	public static final String CONSOLIDATED_NAME = "RBN408JC" ;
	
	public static final String METRICS_TYPE_ALL            = "0" ;
	public static final String METRICS_TYPE_SYSTEM_STATUS  = "1" ;
	public static final String METRICS_TYPE_MEMORY_POOLS   = "2" ;
	public static final String METRICS_TYPE_DISKS          = "3" ;
	
	public static final String METRICS_TYPE_ALL_DESC            = rbh.getText("all_metrics") ;
	public static final String METRICS_TYPE_SYSTEM_STATUS_DESC  = rbh.getText("system_status") ;
	public static final String METRICS_TYPE_MEMORY_POOLS_DESC   = rbh.getText("memory_pools") ;
	public static final String METRICS_TYPE_DISKS_DESC          = rbh.getText("disks") ;
	
	public static final int NODE_ALL = -1 ;
	
	private ProductIID[] hostList = null ;
	/**
	 * NODE_ALL (-1) means no node filter; consolidated reports must keep this value.
	 */
	private int nodeFilter = NODE_ALL;
	/**
	 * Starts empty, which getMetricsFilterDesc reports as "*UNKNOWN" until setMetricsFilter stores
	 * one of the four type codes.
	 */
	private String metricsFilter = "" ;
	private Date startDateFilter = null ;
	private Date endDateFilter = null ;
	/**
	 * One of "0" to "7"; it decides how the date setters derive the start and end dates.
	 */
	private String dateSelectionType = "0" ;
	
    public PerformanceMetricsReportInfo() {
    	
    }
	
	/**
	 * A host list marks the report as consolidated, so getName and getReportXRKey return the
	 * consolidated name, and setNodeFilter then accepts only NODE_ALL.
	 */
	public PerformanceMetricsReportInfo(ProductIID[] hostList) {
		
		if (hostList == null) {
			throw new NullPointerException("Host list cannot be null.") ;
		}
		
		if (hostList.length == 0) {
			throw new IllegalArgumentException("One or more hosts must be specified.") ;
		}

		this.hostList = hostList ;
		this.setConsolidatedReport(true) ;
	}
	
	public String getName() {
		if (this.isConsolidatedReport()) {
			return CONSOLIDATED_NAME ;
		}
		else {
			return REPORT_NAME ;
		}
	}

	public String getDescription() {
		return rbh.getText("performance_metrics_report") ;
	}

	public String getReportXRKey() {
		if (this.isConsolidatedReport()) {
			return "NETREPORT " + CONSOLIDATED_NAME ;
		}
		else {
			return "NETREPORT " + REPORT_NAME ;
		}
	}

	public String getDefaultScheduleJobName() {
		return "" ;
	}
	
	public String getDefaultScheduleDescription() {
		return rbh.getText("performance_metrics_report") ;
	}
	
	public void validateParms() {
		
		// Same set of codes that setDateSelectionType accepts; this check catches a value that
		// reached the field some other way.
		if (! (this.dateSelectionType.equals("0") || 
				this.dateSelectionType.equals("1") || 
				this.dateSelectionType.equals("7") || 
				this.dateSelectionType.equals("2") || 
				this.dateSelectionType.equals("3") || 
				this.dateSelectionType.equals("4")|| 
				this.dateSelectionType.equals("5")|| 
				this.dateSelectionType.equals("6"))) {
			throw new IllegalArgumentException("The date selection type is invalid.") ;
		}
		
		// Uses a strict before(), so equal start and end dates are rejected as well.
		if ((this.startDateFilter != null) && (this.endDateFilter != null) &&
				! this.startDateFilter.before(this.endDateFilter)) {
			throw new IllegalArgumentException("The start date filter must be before the end date filter.") ;
		}
		
		if (this.getSystemName() == null) {
			throw new NullPointerException("System Name is required.") ;
		}
		
	}

	public String formatReportParms() {

		Calendar cal = new GregorianCalendar() ;

		// The buffer starts as 88 spaces, so unused parts of a field stay blank. The end-date
		// replace grows it to 89 characters, which lets the system name go in at index 89.
		int len = 88 ;
		StringBuffer sb = new StringBuffer(len) ;
		for (int i = 0; i < len; i++) {
			sb.append(" ") ;
		}

		String value ;

		value = Convert.booleanToYN(this.isConsolidatedReport()) ;
		sb.replace(0, value.length(), value) ;

		// The node ID goes at column 1 and may use up to 11 characters. NODE_ALL writes "-1" in
		// columns 1 and 2, followed by blanks.
		value = String.valueOf(this.getNodeFilter());
		sb.replace(1, 1 + value.length(), value) ;

		value = this.getMetricsFilter();
		sb.replace(12, 12 + value.length(), value) ;

		value = this.getDateSelectionType();
		sb.replace(62, 62 + value.length(), value) ;

		// The Calendar is reused for both dates. A missing date is written as thirteen zeros,
		// which convertDateParameter reads back as null.
		if (this.startDateFilter != null) {
			cal.setTime(this.startDateFilter);
			value = Convert.getDateString(cal);
            logger.debug("=== Convert.getDateString(cal) " + value); 
		}
		else {
			value = "0000000000000" ;
		}
		sb.replace(63, 63 + value.length(), value) ;
		
		if (this.endDateFilter != null) {
			cal.setTime(this.endDateFilter);
			value = Convert.getDateString(cal);
		}
		else {
			value = "0000000000000" ;
		}
		sb.replace(76, 76 + value.length(), value) ;
		
		// The system name is cut to 8 characters, so the string is at most 97 characters, the
		// upper limit loadReportParms accepts.
		value = this.getSystemName() ;
		if (value.length() > 8) {
			value = value.substring(0, 8) ;
		}
		sb.replace(89, 89 + value.length(), value) ;

		return sb.toString();
	}

	public void loadReportParms(String parms) {

		// A valid string runs from 89 characters (empty system name) up to 97 (an 8-character
		// name), matching what formatReportParms builds.
		if ((parms.length() < 89) || (parms.length() > 97)) {
			throw new IllegalArgumentException("The report parameter string is not formatted properly.") ;
		}
		
		String value ;

		value = parms.substring(0, 1).trim().toUpperCase() ;
		this.setConsolidatedReport(Convert.ynToBoolean(value)) ;
		
		// The node field is trimmed before parsing, so "-1" followed by nine blanks parses back to
		// NODE_ALL.
		value = parms.substring(1, 12).trim() ;
		try {
			this.nodeFilter = Integer.parseInt(value) ;
		}
		catch (NumberFormatException nfex) {
			throw new RuntimeException("Invalid system filter parameter: " + value) ;
		}

		// Assigned directly rather than through setMetricsFilter, so the value is not checked
		// against the four type codes here.
		this.metricsFilter = parms.substring(12, 62).trim();
		
		value = parms.substring(62, 63).trim().toUpperCase();
		// Goes through the setter, so a code outside "0" to "7" throws IllegalArgumentException.
		this.setDateSelectionType(value);
		
		String wrk;

		wrk = parms.substring(63, 76);
		this.startDateFilter = convertDateParameter(wrk, "start date");
		
		wrk = parms.substring(76, 89) ;
		this.endDateFilter = convertDateParameter(wrk, "end date");
		
		// Everything from column 89 to the end is the system name, with no trimming.
		this.setSystemName(parms.substring(89, parms.length())) ;
}
	
/**
 * Turns a 13-character date field into a Date. A blank field or one that parses to zero gives
 * null. Otherwise the text after the first character is parsed as yyMMddHHmmss.
 */
private Date convertDateParameter(String dp, String parmName) {
		
		if (dp.trim().length() == 0) {
			return null;
		}
		
		long tmp = 0 ;
		
		try {
			tmp = Long.parseLong(dp) ;
		}
		catch (NumberFormatException nfex) {
			throw new RuntimeException("Invalid " + parmName + ": " + dp) ;
		}
		
		// Covers the "0000000000000" that formatReportParms writes for a missing date.
		if (tmp == 0) {
			return null ;
		}

		Date date ;
		synchronized (sdf) {
		// the first character is skipped; the rest is parsed as yyMMddHHmmss
		pp.setIndex(1);
		date = sdf.parse(dp, pp);
		// A failed parse leaves the index unchanged, so an index still at 1 means nothing was
		// parsed.
		if (pp.getIndex() == 1) {
			throw new RuntimeException("Error converting " + parmName + ": " + dp) ;
		}
		}
		
		return date ;
	}

	// Extended Report Definition
	public AbstractReportDefinition getReportDef(AbstractReportWriter writer) {
		return new PerformanceMetricsReport(this, writer) ;
	}
	
    /**
     * @return Returns the nodeFilter.
     */
    public int getNodeFilter() {
        return this.nodeFilter;
    }
    
    /**
     * @param nodeID
     */
    public void setNodeFilter(int nodeID) {
    	// A consolidated report may only use NODE_ALL. The check reads the current consolidated
    	// flag, so set that flag before calling this method.
    	if (this.isConsolidatedReport() && (nodeID != NODE_ALL)) {
    		throw new IllegalStateException("A consolidated history report cannot filter by a specific node.") ;
    	}
        this.nodeFilter = nodeID;
    }
    
    /**
     * @return Returns the metricsFilter.
     */
    public String getMetricsFilter() {
        return this.metricsFilter;
    }
    
    /**
     * Compares the stored code with the four type constants; any other value, including the
     * initial empty string, gives "*UNKNOWN".
     */
    public String getMetricsFilterDesc() {
    	
    	if (this.metricsFilter.equals(METRICS_TYPE_ALL)) {
    		return METRICS_TYPE_ALL_DESC ;
    	}
    	else if (this.metricsFilter.equals(METRICS_TYPE_SYSTEM_STATUS)) {
    		return METRICS_TYPE_SYSTEM_STATUS_DESC ;
    	}
    	else if (this.metricsFilter.equals(METRICS_TYPE_MEMORY_POOLS)) {
    		return METRICS_TYPE_MEMORY_POOLS_DESC ;
    	}
    	else if (this.metricsFilter.equals(METRICS_TYPE_DISKS)) {
    		return METRICS_TYPE_DISKS_DESC ;
    	}
    	else {
    		return "*UNKNOWN" ;
    	}
    }
    
    /**
     * @param metricsFilter The metricsFilter to set; possible values:
     * METRICS_TYPE_ALL = "0";
     * or METRICS_TYPE_SYSTEM_STATUS = "1";
     * or METRICS_TYPE_MEMORY_POOLS = "2";
     * or METRICS_TYPE_DISKS = "3";
     */
    public void setMetricsFilter(String metricsFilter) {
    	
    	// Only "0" to "3" are accepted; null throws NullPointerException and any other value
    	// throws IllegalArgumentException.
    	if (metricsFilter == null) {
    		throw new NullPointerException("Metrics Selection cannot be null.") ;
    	}
    	
    	if (! (metricsFilter.equals(METRICS_TYPE_ALL)
    			|| metricsFilter.equals(METRICS_TYPE_SYSTEM_STATUS)
    			|| metricsFilter.equals(METRICS_TYPE_MEMORY_POOLS)
    			|| metricsFilter.equals(METRICS_TYPE_DISKS))) {
    		throw new IllegalArgumentException("Invalid metrics selection value: " + metricsFilter) ;
    	}
    	
        this.metricsFilter = metricsFilter ;
    }
    
    /**
     * @return Returns the dateSelectionType.
     */
    public String getDateSelectionType() {
        return this.dateSelectionType;
    }
    /**
     * @param dateSelectionType The dateSelectionType to set; one of
     * "0" (default), "1", "2", "3", "4", "5", "6" or "7".
     */
    public void setDateSelectionType(String dateSelectionType) {
    	
    	if (dateSelectionType == null) {
    		throw new NullPointerException("Date Selection Type cannot be null.") ;
    	}
    	
    	if (! (dateSelectionType.equals("0")
    			|| dateSelectionType.equals("1")
    			|| dateSelectionType.equals("7")
    			|| dateSelectionType.equals("2")
    			|| dateSelectionType.equals("3")
    			|| dateSelectionType.equals("4")
    			|| dateSelectionType.equals("5")
    			|| dateSelectionType.equals("6"))) {
    		throw new IllegalArgumentException("Invalid date selection type value: " + dateSelectionType) ;
    	}
    	
        this.dateSelectionType = dateSelectionType;
    }

    /**
     * @return Returns the description of the dateSelectionType.
     */
    public String getDateSelectionTypeDesc() {
        // Passes the stored code to the one-argument overload.
        return this.getDateSelectionTypeDesc(this.getDateSelectionType());
    }
    
    /**
     * @return Returns the startDateFilter.
     */
    public Date getStartDateFilter() {
        return this.startDateFilter;
    }
    /**
     * @param startDate The startDateFilter to set.
     */
    public void setStartDateFilter(Date startDate) {
        
    	if (this.dateSelectionType.equals("1")) {
    		this.startDateFilter = getBeginOfDate(getTodayDate());
    	}
    	else if (this.dateSelectionType.equals("7")) {
    		this.startDateFilter = getBeginOfDate(getYesterdayDate());
    	}
    	else if (this.dateSelectionType.equals("2")) {
    		this.startDateFilter = getBeginOfDate(getFirstDayOfMonthDate());
    	}
    	else if (this.dateSelectionType.equals("3")) {
    		this.startDateFilter = getBeginOfDate(getFirstDayOfYearDate());
    	}
    	else if (this.dateSelectionType.equals("0") || this.dateSelectionType.equals("4")|| startDate == null){
    		this.startDateFilter = null ;
    	}
    	else {
    		this.startDateFilter = getBeginOfDate(startDate);
    	}
    }
    /**
     * @param startDate The startDateFilter to set.
     * @param time only used for today and yesterday filter.
     */
    public void setStartDateFilter(Date startDate, int time) {
        
    	if (this.dateSelectionType.equals("1")) {
    		this.startDateFilter = getTodayDate(time);
    	}
    	else if (this.dateSelectionType.equals("7")) {
    		this.startDateFilter = getYesterdayDate(time);
    	}
    	else if (this.dateSelectionType.equals("2")) {
    		this.startDateFilter = getBeginOfDate(getFirstDayOfMonthDate());
    	}
    	else if (this.dateSelectionType.equals("3")){
    		this.startDateFilter = getBeginOfDate(getFirstDayOfYearDate());
    	}
    	else if (this.dateSelectionType.equals("0") || this.dateSelectionType.equals("4") || startDate == null) {
    		this.startDateFilter = null ;
    	}
    	else {
    		this.startDateFilter = getBeginOfDate(startDate);
    	}
    }
    /**
     * @return Returns the endDateFilter.
     */
    public Date getEndDateFilter() {
        return this.endDateFilter;
    }
    /**
     * @param endDate The endDateFilter to set.
     */
    public void setEndDateFilter(Date endDate) {
        
    	if (this.dateSelectionType.equals("1") || this.dateSelectionType.equals("2")|| this.dateSelectionType.equals("3")) {
    		this.endDateFilter = getEndOfDate(getTodayDate());
    	}
    	else if (this.dateSelectionType.equals("7")) {
    		this.endDateFilter = getEndOfDate(getYesterdayDate());
    	}
    	else if (endDate != null){
    		this.endDateFilter = getEndOfDate(endDate);
    	}
    	else {
    		this.endDateFilter = null ;
    	}
    	
    }
    
    /**
     * @param endDate The endDateFilter to set.
     * @param time only used for the today, yesterday, month and year filters.
     */
    public void setEndDateFilter(Date endDate, int time) {
        
    	if (this.dateSelectionType.equals("2") || this.dateSelectionType.equals("3")) {
    		this.endDateFilter = getEndOfDate(getTodayDate(time));
    	}
    	else if (this.dateSelectionType.equals("1")) {
    		this.endDateFilter = getTodayDate(time);
    	}
    	else if (this.dateSelectionType.equals("7")) {
    		this.endDateFilter = getYesterdayDate(time);
    	}
    	else if (endDate != null){
    		this.endDateFilter = getEndOfDate(endDate);
    	}
    	else {
    		this.endDateFilter = null ;
    	}
    	
    }

	/**
	 * @return Returns the hostList.
	 */
	public ProductIID[] getHostList() {
		// Stays null when the object was built with the no-argument constructor.
		return this.hostList;
	}

}
