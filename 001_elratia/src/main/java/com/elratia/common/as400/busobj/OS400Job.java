/*
 * Carries the attributes of one job as plain fields that a caller copies in through the setters
 * and reads back through the getters, with no checks or conversion on the way. Beside the plain
 * accessors, it turns four coded attributes into readable text: the job type, the function, how
 * the job user identity was set and whether the job waits for a message reply. The two static
 * describe methods decode the job type and the function, and the instance methods only pass the
 * stored codes to them, so raw codes can be decoded without building an object. Arrays and Dates
 * are kept and handed back as the same references the caller gave, with nothing copied.
 */
package com.elratia.common.as400.busobj;

import java.io.Serializable;
import java.util.Date;

/**
 * The attributes of an IBM i job (WRKJOB), copied from jt400's Job by the job data manager.
 */
public class OS400Job implements Serializable {
	/**
	 * Fixed at 1, so a stream written before a field was added still loads, with the new field
	 * left at its default value.
	 */
	private static final long serialVersionUID = 1L;

	private String accountingCode;
	private String activeJobStatus;
	private String activeJobStatusForJobsEnding;
	private String breakMessageHandling;
	/**
	 * ccsid and defaultCCSID are separate values with separate setters; neither is derived from
	 * the other here.
	 */
	private int ccsid;
	private String characterIDControl;
	private String countryID;
	/**
	 * cpuTimeUsed, maxCPUTime, maxTempStorage and tempStorageUsed are longs stored as given; this
	 * class does no unit conversion on them.
	 */
	private long cpuTimeUsed;
	private String currentLibrary;
	private String currentUser;
	private String dDMConversationHandling;
	/**
	 * The Date fields hold the caller's own Date objects, so changing a Date after passing it to a
	 * setter, or changing one returned by a getter, changes what this object reports.
	 */
	private Date dateActive;
	private Date dateEnteredSystem;
	private String dateFormat;
	private Date dateScheduled;
	private String dateSeparator;
	private String decimalFormat;
	private int defaultCCSID;
	private int defaultWaitTime;
	private String deviceRecoveryAction;
	private String eligibleForPurge;
	private int endSeverity;
	private String inquiryMessageReply;
	/**
	 * jobDate is kept as the text it was given, unlike the Date fields above; nothing here parses
	 * or formats it.
	 */
	private String jobDate;
	private String jobDescription;
	private String jobName;
	private String jobNumber;
	private String jobQueue;
	/**
	 * jobQueuePriority and outputQueuePriority are stored as text, while runPriority is an int.
	 */
	private String jobQueuePriority;
	private String jobStatus;
	private String jobSwitches;
	private String jobUser;
	private String jobUserIdentity;
	private String languageID;
	private String logCLPrograms;
	private String loggingLevel;
	private int loggingSeverity;
	private String loggingText;
	private long maxCPUTime;
	private long maxTempStorage;
	private int maxThreads;
	private String messageQueueAction;
	private int messageQueueMaxSize;
	private String outputQueue;
	private String outputQueuePriority;
	private String printKeyFormat;
	private String printText;
	private String printerDeviceName;
	private String productLibrary;
	private int programReturnCode;
	private String routingData;
	private int runPriority;
	private String sortSequenceTable;
	private String specialEnvironment;
	private String statusMessageHandling;
	private String submittedByJobName;
	private String submittedByJobNumber;
	private String submittedByUser;
	private String subsystemName;
	/**
	 * systemLibraryList and userLibraryList keep the array passed in, and the getters return that
	 * same array, so writing into it alters this object; a null passed in stays null.
	 */
	private String[] systemLibraryList;
	private int systemPoolID;
	private long tempStorageUsed;
	private int threadCount;
	private String timeSeparator;
	private int timeSlice;
	private String timeSliceEndPool;
	private String[] userLibraryList;
	/**
	 * jobType, functionType and functionName have setters only; they are read back as decoded text
	 * through getJobTypeAsString and getFunctionAsString.
	 */
	private String jobType;
	private String functionType;
	private String functionName;
	/**
	 * Both flags read false until their setters are called with true.
	 */
	private boolean allowMultipleThreads;
	private boolean controlledEndRequest;

	public String getAccountingCode() {
		return accountingCode;
	}

	public void setAccountingCode(String accountingCode) {
		this.accountingCode = accountingCode;
	}

	public String getActiveJobStatus() {
		return activeJobStatus;
	}

	public void setActiveJobStatus(String activeJobStatus) {
		this.activeJobStatus = activeJobStatus;
	}

	public String getActiveJobStatusForJobsEnding() {
		return activeJobStatusForJobsEnding;
	}

	public void setActiveJobStatusForJobsEnding(String activeJobStatusForJobsEnding) {
		this.activeJobStatusForJobsEnding = activeJobStatusForJobsEnding;
	}

	public String getBreakMessageHandling() {
		return breakMessageHandling;
	}

	public void setBreakMessageHandling(String breakMessageHandling) {
		this.breakMessageHandling = breakMessageHandling;
	}

	public int getCcsid() {
		return ccsid;
	}

	public void setCcsid(int ccsid) {
		this.ccsid = ccsid;
	}

	public String getCharacterIDControl() {
		return characterIDControl;
	}

	public void setCharacterIDControl(String characterIDControl) {
		this.characterIDControl = characterIDControl;
	}

	public String getCountryID() {
		return countryID;
	}

	public void setCountryID(String countryID) {
		this.countryID = countryID;
	}

	public long getCpuTimeUsed() {
		return cpuTimeUsed;
	}

	public void setCpuTimeUsed(long cpuTimeUsed) {
		this.cpuTimeUsed = cpuTimeUsed;
	}

	public String getCurrentLibrary() {
		return currentLibrary;
	}

	public void setCurrentLibrary(String currentLibrary) {
		this.currentLibrary = currentLibrary;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public String getDDMConversationHandling() {
		return dDMConversationHandling;
	}

	public void setDDMConversationHandling(String dDMConversationHandling) {
		this.dDMConversationHandling = dDMConversationHandling;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateEnteredSystem() {
		return dateEnteredSystem;
	}

	public void setDateEnteredSystem(Date dateEnteredSystem) {
		this.dateEnteredSystem = dateEnteredSystem;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public Date getDateScheduled() {
		return dateScheduled;
	}

	public void setDateScheduled(Date dateScheduled) {
		this.dateScheduled = dateScheduled;
	}

	public String getDateSeparator() {
		return dateSeparator;
	}

	public void setDateSeparator(String dateSeparator) {
		this.dateSeparator = dateSeparator;
	}

	public String getDecimalFormat() {
		return decimalFormat;
	}

	public void setDecimalFormat(String decimalFormat) {
		this.decimalFormat = decimalFormat;
	}

	public int getDefaultCCSID() {
		return defaultCCSID;
	}

	public void setDefaultCCSID(int defaultCCSID) {
		this.defaultCCSID = defaultCCSID;
	}

	public int getDefaultWaitTime() {
		return defaultWaitTime;
	}

	public void setDefaultWaitTime(int defaultWaitTime) {
		this.defaultWaitTime = defaultWaitTime;
	}

	public String getDeviceRecoveryAction() {
		return deviceRecoveryAction;
	}

	public void setDeviceRecoveryAction(String deviceRecoveryAction) {
		this.deviceRecoveryAction = deviceRecoveryAction;
	}

	public String getEligibleForPurge() {
		return eligibleForPurge;
	}

	public void setEligibleForPurge(String eligibleForPurge) {
		this.eligibleForPurge = eligibleForPurge;
	}

	public int getEndSeverity() {
		return endSeverity;
	}

	public void setEndSeverity(int endSeverity) {
		this.endSeverity = endSeverity;
	}

	public String getInquiryMessageReply() {
		return inquiryMessageReply;
	}

	public void setInquiryMessageReply(String inquiryMessageReply) {
		this.inquiryMessageReply = inquiryMessageReply;
	}

	public String getJobDate() {
		return jobDate;
	}

	public void setJobDate(String jobDate) {
		this.jobDate = jobDate;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public String getJobQueue() {
		return jobQueue;
	}

	public void setJobQueue(String jobQueue) {
		this.jobQueue = jobQueue;
	}

	public String getJobQueuePriority() {
		return jobQueuePriority;
	}

	public void setJobQueuePriority(String jobQueuePriority) {
		this.jobQueuePriority = jobQueuePriority;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getJobSwitches() {
		return jobSwitches;
	}

	public void setJobSwitches(String jobSwitches) {
		this.jobSwitches = jobSwitches;
	}

	public String getJobUser() {
		return jobUser;
	}

	public void setJobUser(String jobUser) {
		this.jobUser = jobUser;
	}

	public String getJobUserIdentity() {
		return jobUserIdentity;
	}

	public void setJobUserIdentity(String jobUserIdentity) {
		this.jobUserIdentity = jobUserIdentity;
	}

	public String getLanguageID() {
		return languageID;
	}

	public void setLanguageID(String languageID) {
		this.languageID = languageID;
	}

	public String getLogCLPrograms() {
		return logCLPrograms;
	}

	public void setLogCLPrograms(String logCLPrograms) {
		this.logCLPrograms = logCLPrograms;
	}

	public String getLoggingLevel() {
		return loggingLevel;
	}

	public void setLoggingLevel(String loggingLevel) {
		this.loggingLevel = loggingLevel;
	}

	public int getLoggingSeverity() {
		return loggingSeverity;
	}

	public void setLoggingSeverity(int loggingSeverity) {
		this.loggingSeverity = loggingSeverity;
	}

	public String getLoggingText() {
		return loggingText;
	}

	public void setLoggingText(String loggingText) {
		this.loggingText = loggingText;
	}

	public long getMaxCPUTime() {
		return maxCPUTime;
	}

	public void setMaxCPUTime(long maxCPUTime) {
		this.maxCPUTime = maxCPUTime;
	}

	public long getMaxTempStorage() {
		return maxTempStorage;
	}

	public void setMaxTempStorage(long maxTempStorage) {
		this.maxTempStorage = maxTempStorage;
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public String getMessageQueueAction() {
		return messageQueueAction;
	}

	public void setMessageQueueAction(String messageQueueAction) {
		this.messageQueueAction = messageQueueAction;
	}

	public int getMessageQueueMaxSize() {
		return messageQueueMaxSize;
	}

	public void setMessageQueueMaxSize(int messageQueueMaxSize) {
		this.messageQueueMaxSize = messageQueueMaxSize;
	}

	public String getOutputQueue() {
		return outputQueue;
	}

	public void setOutputQueue(String outputQueue) {
		this.outputQueue = outputQueue;
	}

	public String getOutputQueuePriority() {
		return outputQueuePriority;
	}

	public void setOutputQueuePriority(String outputQueuePriority) {
		this.outputQueuePriority = outputQueuePriority;
	}

	public String getPrintKeyFormat() {
		return printKeyFormat;
	}

	public void setPrintKeyFormat(String printKeyFormat) {
		this.printKeyFormat = printKeyFormat;
	}

	public String getPrintText() {
		return printText;
	}

	public void setPrintText(String printText) {
		this.printText = printText;
	}

	public String getPrinterDeviceName() {
		return printerDeviceName;
	}

	public void setPrinterDeviceName(String printerDeviceName) {
		this.printerDeviceName = printerDeviceName;
	}

	public String getProductLibrary() {
		return productLibrary;
	}

	public void setProductLibrary(String productLibrary) {
		this.productLibrary = productLibrary;
	}

	public int getProgramReturnCode() {
		return programReturnCode;
	}

	public void setProgramReturnCode(int programReturnCode) {
		this.programReturnCode = programReturnCode;
	}

	public String getRoutingData() {
		return routingData;
	}

	public void setRoutingData(String routingData) {
		this.routingData = routingData;
	}

	public int getRunPriority() {
		return runPriority;
	}

	public void setRunPriority(int runPriority) {
		this.runPriority = runPriority;
	}

	public String getSortSequenceTable() {
		return sortSequenceTable;
	}

	public void setSortSequenceTable(String sortSequenceTable) {
		this.sortSequenceTable = sortSequenceTable;
	}

	public String getSpecialEnvironment() {
		return specialEnvironment;
	}

	public void setSpecialEnvironment(String specialEnvironment) {
		this.specialEnvironment = specialEnvironment;
	}

	public String getStatusMessageHandling() {
		return statusMessageHandling;
	}

	public void setStatusMessageHandling(String statusMessageHandling) {
		this.statusMessageHandling = statusMessageHandling;
	}

	public String getSubmittedByJobName() {
		return submittedByJobName;
	}

	public void setSubmittedByJobName(String submittedByJobName) {
		this.submittedByJobName = submittedByJobName;
	}

	public String getSubmittedByJobNumber() {
		return submittedByJobNumber;
	}

	public void setSubmittedByJobNumber(String submittedByJobNumber) {
		this.submittedByJobNumber = submittedByJobNumber;
	}

	public String getSubmittedByUser() {
		return submittedByUser;
	}

	public void setSubmittedByUser(String submittedByUser) {
		this.submittedByUser = submittedByUser;
	}

	public String getSubsystemName() {
		return subsystemName;
	}

	public void setSubsystemName(String subsystemName) {
		this.subsystemName = subsystemName;
	}

	public String[] getSystemLibraryList() {
		return systemLibraryList;
	}

	public void setSystemLibraryList(String[] systemLibraryList) {
		this.systemLibraryList = systemLibraryList;
	}

	public int getSystemPoolID() {
		return systemPoolID;
	}

	public void setSystemPoolID(int systemPoolID) {
		this.systemPoolID = systemPoolID;
	}

	public long getTempStorageUsed() {
		return tempStorageUsed;
	}

	public void setTempStorageUsed(long tempStorageUsed) {
		this.tempStorageUsed = tempStorageUsed;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public String getTimeSeparator() {
		return timeSeparator;
	}

	public void setTimeSeparator(String timeSeparator) {
		this.timeSeparator = timeSeparator;
	}

	public int getTimeSlice() {
		return timeSlice;
	}

	public void setTimeSlice(int timeSlice) {
		this.timeSlice = timeSlice;
	}

	public String getTimeSliceEndPool() {
		return timeSliceEndPool;
	}

	public void setTimeSliceEndPool(String timeSliceEndPool) {
		this.timeSliceEndPool = timeSliceEndPool;
	}

	public String[] getUserLibraryList() {
		return userLibraryList;
	}

	public void setUserLibraryList(String[] userLibraryList) {
		this.userLibraryList = userLibraryList;
	}

	public boolean isAllowMultipleThreads() {
		return allowMultipleThreads;
	}

	public void setAllowMultipleThreads(boolean allowMultipleThreads) {
		this.allowMultipleThreads = allowMultipleThreads;
	}

	public boolean isControlledEndRequest() {
		return controlledEndRequest;
	}

	public void setControlledEndRequest(boolean controlledEndRequest) {
		this.controlledEndRequest = controlledEndRequest;
	}
	/**
	 * These raw codes have setters only and are read back solely through
	 * getJobUserIdentitySettingAsString and getMessageReplyAsString.
	 */
	private String jobUserIdentitySetting;
	private String messageReply;

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public void setFunctionType(String functionType) {
		this.functionType = functionType;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public void setJobUserIdentitySetting(String jobUserIdentitySetting) {
		this.jobUserIdentitySetting = jobUserIdentitySetting;
	}

	public void setMessageReply(String messageReply) {
		this.messageReply = messageReply;
	}

	/**
	 * Passes the stored code to describeJobType, so an unset type gives "" and a code such as "b"
	 * gives "Batch".
	 */
	public String getJobTypeAsString() {
		return describeJobType(jobType);
	}

	/**
	 * Passes the stored type and name to describeFunction; with both unset, the result is "".
	 */
	public String getFunctionAsString() {
		return describeFunction(functionType, functionName);
	}

	/**
	 * How the job user identity was set: A by an application, D by default (the current user of a
	 * single-threaded job), S by the system.
	 */
	public String getJobUserIdentitySettingAsString() {
		// The constant is the receiver of equals, so a null setting reaches the final return
		// instead of throwing. Matching is exact: unlike describeJobType, no trim or uppercase is
		// applied, so "a" or "A " do not match and come back unchanged.
		if ("A".equals(jobUserIdentitySetting)) {
			return "Application";
		} else if ("D".equals(jobUserIdentitySetting)) {
			return "Default";
		} else if ("S".equals(jobUserIdentitySetting)) {
			return "System";
		}
		// A null setting gives ""; any other unmatched code, such as "X", is returned as it is.
		return (jobUserIdentitySetting == null) ? "" : jobUserIdentitySetting;
	}

	/**
	 * Whether the job waits for a reply to a message: 0 no, 1 yes, 2 not applicable.
	 */
	public String getMessageReplyAsString() {
		// The codes are compared as Strings, so only "0", "1" and "2" match exactly; values such
		// as " 1" or "01" fall through to the final return.
		if ("0".equals(messageReply)) {
			return "Not waiting for a reply";
		} else if ("1".equals(messageReply)) {
			return "Waiting for a reply";
		} else if ("2".equals(messageReply)) {
			return "Not applicable";
		}
		// An unset value gives ""; an unknown code is shown as its own text, so "3" gives "3".
		return (messageReply == null) ? "" : messageReply;
	}

	/**
	 * The meaning of a job type, given as the one-letter code of the job attributes (e.g. B) or the
	 * three-letter code of the active job list (e.g. BCH).
	 */
	public static String describeJobType(String type) {
		// A null code returns "" here instead of throwing a NullPointerException from trim below.
		if (type == null) {
			return "";
		}
		// Trimming and uppercasing first lets " bch " and "b" match the same way as "BCH" and "B";
		// this cleaned form is also what an unknown code returns.
		String t = type.trim().toUpperCase();
		// Where both forms exist, each line accepts the one-letter and the three-letter code; BCI,
		// EVK, MRT, PJ and PDJ are each matched in only one form.
		if (t.equals("A") || t.equals("ASJ")) return "Autostart";
		if (t.equals("B") || t.equals("BCH")) return "Batch";
		if (t.equals("BCI")) return "Batch immediate";
		if (t.equals("EVK")) return "Started by a procedure start request";
		if (t.equals("I") || t.equals("INT")) return "Interactive";
		if (t.equals("M") || t.equals("SBS")) return "Subsystem monitor";
		if (t.equals("MRT")) return "Multiple requester terminal";
		if (t.equals("PJ")) return "Prestart";
		if (t.equals("PDJ")) return "Print driver";
		if (t.equals("R") || t.equals("RDR")) return "Spooled reader";
		// Three different codes map to System: S, SYS and X.
		if (t.equals("S") || t.equals("SYS") || t.equals("X")) return "System";
		if (t.equals("W") || t.equals("WTR")) return "Spooled writer";
		// When nothing matches, the cleaned code is returned, so " xyz" gives "XYZ" and "" gives
		// "".
		return t;
	}

	/**
	 * The function a job runs as TYPE-name, e.g. PGM-QCMD or CMD-DSPJOB; blank when there is none.
	 */
	public static String describeFunction(String type, String name) {
		// The name is trimmed and a null name is treated as "", so every return below carries a
		// non-null name.
		String n = (name == null) ? "" : name.trim();
		// With no type, the trimmed name is returned alone, so (null, " QCMD ") gives "QCMD"; a
		// blank type counts as no type.
		if (type == null || type.trim().length() == 0) {
			return n;
		}
		String t = type.trim().toUpperCase();
		String prefix;
		// Only single-letter codes map to a prefix, and the whole trimmed code is compared, so
		// "PGM" or "PX" get no prefix.
		if (t.equals("C")) prefix = "CMD";
		else if (t.equals("D")) prefix = "DLY";
		else if (t.equals("G")) prefix = "GRP";
		else if (t.equals("I")) prefix = "IDX";
		else if (t.equals("L")) prefix = "LOG";
		else if (t.equals("M")) prefix = "MNU";
		else if (t.equals("O")) prefix = "I/O";
		else if (t.equals("P")) prefix = "PGM";
		else if (t.equals("R")) prefix = "PRC";
		else if (t.equals("T")) prefix = "TRN";
		else prefix = "";
		// An unknown type drops both the prefix and the dash, returning just the name, so ("Z",
		// "QCMD") gives "QCMD".
		if (prefix.length() == 0) {
			return n;
		}
		// For example, ("p", " QCMD ") gives "PGM-QCMD". A known type with a null or blank name
		// still gets the dash, so ("C", null) gives "CMD-".
		return prefix + "-" + n;
	}
}
