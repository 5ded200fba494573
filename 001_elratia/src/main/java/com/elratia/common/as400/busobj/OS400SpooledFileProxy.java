/*
 * Holds the identifying and summary attributes of one spooled file as a list shows them: file name
 * and number, the job's name, user and number, the output queue and its library, status, pages,
 * size and dates. The status is stored as an int index into a shared table of status special
 * values. getStatusAsString reads that table, and getStatusValueNames hands out a copy of it. The
 * subclass with the full attribute set builds its status lists from the same table.
 */
package com.elratia.common.as400.busobj;

import com.elratia.common.core.busobj.Proxy;
import java.util.Date;

/**
 * A spooled file in a list: its identity (name, number, job) and the attributes the list shows.
 */
public class OS400SpooledFileProxy extends Proxy {
	private static final long serialVersionUID = 1L;

	private int auxiliaryStoragePool;
	private int copiesLeftToPrint;
	private Date dateFileOpened;
	private String formType;
	private String jobName;
	private String jobNumber;
	private String jobUser;
	private int outputPriority;
	private String outputQueue;
	private String outputQueueLibrary;
	private long size;
	private String spooledFileName;
	private int spooledFileNumber;
	/**
	 * An index into STATUS_VALUES: 0 is *CLOSED, 2 is *HELD and 11 is *FINISHED.
	 */
	private int status;
	private int totalPages;
	private String userData;

	public int getAuxiliaryStoragePool() {
		return auxiliaryStoragePool;
	}

	public void setAuxiliaryStoragePool(int auxiliaryStoragePool) {
		this.auxiliaryStoragePool = auxiliaryStoragePool;
	}

	public int getCopiesLeftToPrint() {
		return copiesLeftToPrint;
	}

	/**
	 * Stored as given; the subclass's validate requires 1 to 255 before the values are sent on.
	 */
	public void setCopiesLeftToPrint(int copiesLeftToPrint) {
		this.copiesLeftToPrint = copiesLeftToPrint;
	}

	public Date getDateFileOpened() {
		return dateFileOpened;
	}

	public void setDateFileOpened(Date dateFileOpened) {
		this.dateFileOpened = dateFileOpened;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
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

	public String getJobUser() {
		return jobUser;
	}

	public void setJobUser(String jobUser) {
		this.jobUser = jobUser;
	}

	public int getOutputPriority() {
		return outputPriority;
	}

	public void setOutputPriority(int outputPriority) {
		this.outputPriority = outputPriority;
	}

	public String getOutputQueue() {
		return outputQueue;
	}

	public void setOutputQueue(String outputQueue) {
		this.outputQueue = outputQueue;
	}

	public String getOutputQueueLibrary() {
		return outputQueueLibrary;
	}

	public void setOutputQueueLibrary(String outputQueueLibrary) {
		this.outputQueueLibrary = outputQueueLibrary;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getSpooledFileName() {
		return spooledFileName;
	}

	public void setSpooledFileName(String spooledFileName) {
		this.spooledFileName = spooledFileName;
	}

	public int getSpooledFileNumber() {
		return spooledFileNumber;
	}

	public void setSpooledFileNumber(int spooledFileNumber) {
		this.spooledFileNumber = spooledFileNumber;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * There is no range check here; an out-of-range status is kept and only shows as an empty
	 * string.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	/** Status codes, in the order of the status special values (*CLOSED is 0). */
	private static final String[] STATUS_VALUES = { "*CLOSED", "*DEFERRED", "*HELD", "*MESSAGE", "*OPEN", "*PENDING",
			"*PRINTER", "*READY", "*SAVED", "*SENDING", "*WRITING", "*FINISHED" };

	/**
	 * Returns a clone, so a caller that changes the returned array cannot alter the shared table
	 * that getStatusAsString reads.
	 */
	public static String[] getStatusValueNames() {
		return STATUS_VALUES.clone();
	}

	/**
	 * The status special value for the status code; unknown codes give an empty string.
	 */
	public String getStatusAsString() {
		// The range check guards against codes the table lacks: status 7 gives *READY, while -1 or
		// 12 give an empty string instead of an ArrayIndexOutOfBoundsException.
		return (status >= 0 && status < STATUS_VALUES.length) ? STATUS_VALUES[status] : "";
	}
}
