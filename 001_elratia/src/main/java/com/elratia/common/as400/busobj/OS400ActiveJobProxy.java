/*
 * A serializable row of the active job list. OS400JobDMAS400.copyToProxy fills it from a jt400 Job
 * and may reuse an existing instance by overwriting every field. The Proxy name is set to
 * number/user/name. Job type and function are shown through the shared describe methods of
 * OS400Job.
 */
package com.elratia.common.as400.busobj;

import com.elratia.common.core.busobj.Proxy;

/**
 * One row of the active job list (WRKACTJOB), copied from jt400's Job.
 */
public class OS400ActiveJobProxy extends Proxy {
	private static final long serialVersionUID = 1L;

	private String activeJobStatus;
	private long auxiliaryIORequests;
	/**
	 * Text with one decimal digit, already converted by copyToProxy from tenths of a percent, for
	 * example "12.3".
	 */
	private String cpuPercentUsed;
	/**
	 * The raw CPU_TIME_USED number as read, or 0 when the attribute was missing.
	 */
	private long cpuTimeUsed;
	private int interactiveTransactions;
	private String jobName;
	private String jobNumber;
	/**
	 * The raw type code, which getJobTypeAsString expands.
	 */
	private String jobType;
	private String jobUser;
	private int runPriority;
	/**
	 * The short subsystem name, with library path and extension already stripped by copyToProxy.
	 */
	private String subsystemName;
	private int systemPoolID;
	private long tempStorageUsed;
	private int threadCount;
	/**
	 * True only when the job's MESSAGE_REPLY attribute read as "1".
	 */
	private boolean messageReplyWaiting;
	/**
	 * Type and name have setters but no getters of their own; they are read only together through
	 * getFunctionAsString.
	 */
	private String functionType;
	private String functionName;

	public String getActiveJobStatus() {
		return activeJobStatus;
	}

	public void setActiveJobStatus(String activeJobStatus) {
		this.activeJobStatus = activeJobStatus;
	}

	public long getAuxiliaryIORequests() {
		return auxiliaryIORequests;
	}

	public void setAuxiliaryIORequests(long auxiliaryIORequests) {
		this.auxiliaryIORequests = auxiliaryIORequests;
	}

	public String getCpuPercentUsed() {
		return cpuPercentUsed;
	}

	public void setCpuPercentUsed(String cpuPercentUsed) {
		this.cpuPercentUsed = cpuPercentUsed;
	}

	public long getCpuTimeUsed() {
		return cpuTimeUsed;
	}

	public void setCpuTimeUsed(long cpuTimeUsed) {
		this.cpuTimeUsed = cpuTimeUsed;
	}

	public int getInteractiveTransactions() {
		return interactiveTransactions;
	}

	public void setInteractiveTransactions(int interactiveTransactions) {
		this.interactiveTransactions = interactiveTransactions;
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

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getJobUser() {
		return jobUser;
	}

	public void setJobUser(String jobUser) {
		this.jobUser = jobUser;
	}

	public int getRunPriority() {
		return runPriority;
	}

	public void setRunPriority(int runPriority) {
		this.runPriority = runPriority;
	}

	public String getSubsystemName() {
		return subsystemName;
	}

	public void setSubsystemName(String subsystemName) {
		this.subsystemName = subsystemName;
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

	public boolean isMessageReplyWaiting() {
		return messageReplyWaiting;
	}

	public void setMessageReplyWaiting(boolean messageReplyWaiting) {
		this.messageReplyWaiting = messageReplyWaiting;
	}

	/**
	 * The job type code with its meaning (e.g. BCH batch, INT interactive).
	 */
	public String getJobTypeAsString() {
		// A null or blank code is handed to OS400Job.describeJobType as it is, so that method
		// decides how such a code is shown.
		return OS400Job.describeJobType(jobType);
	}

	/**
	 * The function the job runs, as type-name (e.g. PGM-QCMD); blank when there is none.
	 */
	public String getFunctionAsString() {
		// Both parts go to OS400Job.describeFunction, which decides how to join them and when the
		// result is blank.
		return OS400Job.describeFunction(functionType, functionName);
	}

	public void setFunctionType(String functionType) {
		this.functionType = functionType;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
}
