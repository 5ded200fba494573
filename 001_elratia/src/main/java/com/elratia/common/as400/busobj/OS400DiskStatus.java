/*
 * Holds the figures of one disk unit as plain values that a caller fills through the setters and
 * reads back through the getters, with no checks, conversion or I/O of its own. Every field starts
 * at 0, 0.0, false or null and keeps that value until its setter runs, so a partly filled object
 * reads as zeros rather than failing. The two protection codes are stored as raw integers and
 * reach readers only through the methods that turn them into display text. Because the class is
 * Serializable, a filled object can be passed or stored whole.
 */
package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * One disk unit of the disk status (WRKDSKSTS) read through QYASPOL.
 */
public class OS400DiskStatus implements Serializable {
	/**
	 * Kept at 1, so a stream written before a field was added still loads, and Java leaves the new
	 * field at its default value.
	 */
	private static final long serialVersionUID = 1L;

	private int aSPNumber;
	private double averageBytesRead;
	private double averageBytesWritten;
	private double averageReadRequests;
	private double averageWriteRequests;
	private int capacity;
	/**
	 * percentBusy and percentUsed are stored as the doubles given; nothing here limits them to 0
	 * to 100 or rounds them.
	 */
	private double percentBusy;
	private double percentUsed;
	private double totalAverageIORequests;
	private double totalAverageSizeIORequests;
	private String type;
	private int unitNumber;
	private boolean compressionActive;
	private String model;
	/**
	 * These raw codes are read back only through getProtectionStatusString and
	 * getProtectionTypeString; if setProtectionStatus or setProtectionType is never called, the
	 * code reads as the default 0.
	 */
	private int protectionStatus;
	private int protectionType;
	private String resourceName;
	private String serialNumber;
	private int storageAvailable;
	private int storageReservedForSystem;

	public int getASPNumber() {
		return aSPNumber;
	}

	public void setASPNumber(int aSPNumber) {
		this.aSPNumber = aSPNumber;
	}

	public double getAverageBytesRead() {
		return averageBytesRead;
	}

	public void setAverageBytesRead(double averageBytesRead) {
		this.averageBytesRead = averageBytesRead;
	}

	public double getAverageBytesWritten() {
		return averageBytesWritten;
	}

	public void setAverageBytesWritten(double averageBytesWritten) {
		this.averageBytesWritten = averageBytesWritten;
	}

	public double getAverageReadRequests() {
		return averageReadRequests;
	}

	public void setAverageReadRequests(double averageReadRequests) {
		this.averageReadRequests = averageReadRequests;
	}

	public double getAverageWriteRequests() {
		return averageWriteRequests;
	}

	public void setAverageWriteRequests(double averageWriteRequests) {
		this.averageWriteRequests = averageWriteRequests;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public double getPercentBusy() {
		return percentBusy;
	}

	public void setPercentBusy(double percentBusy) {
		this.percentBusy = percentBusy;
	}

	public double getPercentUsed() {
		return percentUsed;
	}

	public void setPercentUsed(double percentUsed) {
		this.percentUsed = percentUsed;
	}

	/**
	 * The protection status of the unit (QYASPOL YASP0300); 1 is active, other codes are shown as
	 * their number.
	 */
	public String getProtectionStatusString() {
		// Only the exact value 1 becomes text: 1 gives "Active", while 0 (also the unset default)
		// gives "0" and 3 gives "3".
		return (protectionStatus == 1) ? "Active" : String.valueOf(protectionStatus);
	}

	/**
	 * The protection type of the unit (QYASPOL YASP0300): 0 none, 1 mirrored, 2 device parity.
	 */
	public String getProtectionTypeString() {
		// Codes outside 0 to 2 fall to the default branch, so 5 gives "5" and -1 gives "-1"; an
		// unset field reads as 0 and therefore shows "None".
		switch (protectionType) {
		case 0:
			return "None";
		case 1:
			return "Mirrored";
		case 2:
			return "Device parity";
		default:
			return String.valueOf(protectionType);
		}
	}

	public double getTotalAverageIORequests() {
		return totalAverageIORequests;
	}

	public void setTotalAverageIORequests(double totalAverageIORequests) {
		this.totalAverageIORequests = totalAverageIORequests;
	}

	public double getTotalAverageSizeIORequests() {
		return totalAverageSizeIORequests;
	}

	public void setTotalAverageSizeIORequests(double totalAverageSizeIORequests) {
		this.totalAverageSizeIORequests = totalAverageSizeIORequests;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(int unitNumber) {
		this.unitNumber = unitNumber;
	}

	/**
	 * This reads false until setCompressionActive(true) has been called.
	 */
	public boolean isCompressionActive() {
		return compressionActive;
	}

	public void setCompressionActive(boolean compressionActive) {
		this.compressionActive = compressionActive;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setProtectionStatus(int protectionStatus) {
		this.protectionStatus = protectionStatus;
	}

	public void setProtectionType(int protectionType) {
		this.protectionType = protectionType;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setStorageAvailable(int storageAvailable) {
		this.storageAvailable = storageAvailable;
	}

	public void setStorageReservedForSystem(int storageReservedForSystem) {
		this.storageReservedForSystem = storageReservedForSystem;
	}
}
