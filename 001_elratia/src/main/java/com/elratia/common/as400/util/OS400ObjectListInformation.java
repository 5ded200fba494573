/*
 * Holds, as a plain serializable bean, the information an open list API returns: the total and
 * returned record counts, the record length, the first record number, the request handle and the
 * raw list data. Callers fill it through the setters and read back the counts, data and handle.
 * Nothing here parses or checks the values.
 */
package com.elratia.common.as400.util;

import java.io.Serializable;

/**
 * The list information returned by the open list APIs (QGYOLOBJ, QGYGTLE): counts, record length,
 * request handle and the list data.
 */
public class OS400ObjectListInformation implements Serializable {
	/**
	 * A fixed version id, so that serialized forms stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int firstRecordNumber;
	/**
	 * The setter and getter hand over the same array, not a copy, so later changes to it are seen
	 * through this object.
	 */
	private byte[] listData;
	private int recordLength;
	private int recordsReturned;
	/**
	 * Kept as raw bytes exactly as they were set, with no conversion.
	 */
	private byte[] requestHandle;
	private int totalRecords;
	private String dateReturned;
	private String infoCompleteIndicator;
	private int lengthReturned;
	private String listStatus;

	public int getFirstRecordNumber() {
		return firstRecordNumber;
	}

	public void setFirstRecordNumber(int firstRecordNumber) {
		this.firstRecordNumber = firstRecordNumber;
	}

	public byte[] getListData() {
		return listData;
	}

	/**
	 * Stores the caller's array itself.
	 */
	public void setListData(byte[] listData) {
		this.listData = listData;
	}

	public int getRecordLength() {
		return recordLength;
	}

	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	public int getRecordsReturned() {
		return recordsReturned;
	}

	public void setRecordsReturned(int recordsReturned) {
		this.recordsReturned = recordsReturned;
	}

	public byte[] getRequestHandle() {
		return requestHandle;
	}

	public void setRequestHandle(byte[] requestHandle) {
		this.requestHandle = requestHandle;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public void setDateReturned(String dateReturned) {
		this.dateReturned = dateReturned;
	}

	public void setInfoCompleteIndicator(String infoCompleteIndicator) {
		this.infoCompleteIndicator = infoCompleteIndicator;
	}

	public void setLengthReturned(int lengthReturned) {
		this.lengthReturned = lengthReturned;
	}

	public void setListStatus(String listStatus) {
		this.listStatus = listStatus;
	}
}
