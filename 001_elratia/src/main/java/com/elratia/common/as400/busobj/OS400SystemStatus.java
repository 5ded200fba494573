/*
 * Holds one snapshot of system status counts, percentages and storage figures, with the storage
 * pools, in a serializable bean that callers fill through setters and read through getters. Each
 * setter stores its argument as given, with no range or null checks, and no field is derived from
 * another. Until a setter runs, the numeric fields read 0, the flag reads false, and the date,
 * name and pool array are null. Only the first nine fields have getters; the others are set here
 * and travel with the object when it is serialized.
 */
package com.elratia.common.as400.busobj;

import java.io.Serializable;
import java.util.Date;

/**
 * The system status of an IBM i with its storage pools.
 */
public class OS400SystemStatus implements Serializable {
	/**
	 * The serial version is fixed, so streams written before and after a field change still match.
	 * Fields missing from a stream are left at their defaults, and extra fields in it are ignored.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The counts here and below are plain ints that hold whatever the filler passes, negatives
	 * included.
	 */
	private int batchJobsRunning;
	/**
	 * This holds the caller's own Date object, not a copy, so changing that Date later also
	 * changes this snapshot.
	 */
	private Date dateAndTimeStatusGathered;
	private int jobsInSystem;
	/**
	 * The array reference is shared with whoever set it; getOS400SystemPools hands out the same
	 * array, so writing into it alters this status.
	 */
	private OS400SystemPoolProxy[] oS400SystemPools;
	/**
	 * Percentages are floats stored exactly as set; this class neither scales nor clamps them.
	 */
	private float percentProcessingUnitUsed;
	private float percentSystemASPUsed;
	private int systemASP;
	private int totalAuxiliaryStorage;
	private int usersCurrentSignedOn;
	private int batchJobsEndedWithPrinterOutputWaitingToPrint;
	private int batchJobsEnding;
	private int batchJobsHeldOnJobQueue;
	private int batchJobsHeldWhileRunning;
	private int batchJobsOnUnassignedJobQueue;
	private int batchJobsWaitingForMessage;
	private int batchJobsWaitingToRunOrAlreadyScheduled;
	private int currentUnprotectedStorageUsed;
	private int elapsedTime;
	private int maximumUnprotectedStorageUsed;
	private String name;
	private float percentPermanentAddresses;
	private float percentTemporaryAddresses;
	/**
	 * Reads false until setRestrictedStateFlag is called.
	 */
	private boolean restrictedStateFlag;
	private int suspendedBySystemRequest;
	private int usersSignedOffWithPrinterOutputWaitingToPrint;
	private int usersTemporarilySignedOff;

	public int getBatchJobsRunning() {
		return batchJobsRunning;
	}

	public void setBatchJobsRunning(int batchJobsRunning) {
		this.batchJobsRunning = batchJobsRunning;
	}

	/**
	 * Returns the stored Date itself, so a caller that mutates it also changes this object's
	 * timestamp.
	 */
	public Date getDateAndTimeStatusGathered() {
		return dateAndTimeStatusGathered;
	}

	public void setDateAndTimeStatusGathered(Date dateAndTimeStatusGathered) {
		this.dateAndTimeStatusGathered = dateAndTimeStatusGathered;
	}

	public int getJobsInSystem() {
		return jobsInSystem;
	}

	public void setJobsInSystem(int jobsInSystem) {
		this.jobsInSystem = jobsInSystem;
	}

	/**
	 * Returns null when no pools were set, so callers that loop over it must check for null first.
	 */
	public OS400SystemPoolProxy[] getOS400SystemPools() {
		return oS400SystemPools;
	}

	public void setOS400SystemPools(OS400SystemPoolProxy[] oS400SystemPools) {
		this.oS400SystemPools = oS400SystemPools;
	}

	public float getPercentProcessingUnitUsed() {
		return percentProcessingUnitUsed;
	}

	public void setPercentProcessingUnitUsed(float percentProcessingUnitUsed) {
		this.percentProcessingUnitUsed = percentProcessingUnitUsed;
	}

	public float getPercentSystemASPUsed() {
		return percentSystemASPUsed;
	}

	public void setPercentSystemASPUsed(float percentSystemASPUsed) {
		this.percentSystemASPUsed = percentSystemASPUsed;
	}

	public int getSystemASP() {
		return systemASP;
	}

	public void setSystemASP(int systemASP) {
		this.systemASP = systemASP;
	}

	public int getTotalAuxiliaryStorage() {
		return totalAuxiliaryStorage;
	}

	public void setTotalAuxiliaryStorage(int totalAuxiliaryStorage) {
		this.totalAuxiliaryStorage = totalAuxiliaryStorage;
	}

	public int getUsersCurrentSignedOn() {
		return usersCurrentSignedOn;
	}

	public void setUsersCurrentSignedOn(int usersCurrentSignedOn) {
		this.usersCurrentSignedOn = usersCurrentSignedOn;
	}

	/**
	 * The setters from here on have no matching getters in this class, so their values leave only
	 * with the serialized object.
	 */
	public void setBatchJobsEndedWithPrinterOutputWaitingToPrint(int batchJobsEndedWithPrinterOutputWaitingToPrint) {
		this.batchJobsEndedWithPrinterOutputWaitingToPrint = batchJobsEndedWithPrinterOutputWaitingToPrint;
	}

	public void setBatchJobsEnding(int batchJobsEnding) {
		this.batchJobsEnding = batchJobsEnding;
	}

	public void setBatchJobsHeldOnJobQueue(int batchJobsHeldOnJobQueue) {
		this.batchJobsHeldOnJobQueue = batchJobsHeldOnJobQueue;
	}

	public void setBatchJobsHeldWhileRunning(int batchJobsHeldWhileRunning) {
		this.batchJobsHeldWhileRunning = batchJobsHeldWhileRunning;
	}

	public void setBatchJobsOnUnassignedJobQueue(int batchJobsOnUnassignedJobQueue) {
		this.batchJobsOnUnassignedJobQueue = batchJobsOnUnassignedJobQueue;
	}

	public void setBatchJobsWaitingForMessage(int batchJobsWaitingForMessage) {
		this.batchJobsWaitingForMessage = batchJobsWaitingForMessage;
	}

	public void setBatchJobsWaitingToRunOrAlreadyScheduled(int batchJobsWaitingToRunOrAlreadyScheduled) {
		this.batchJobsWaitingToRunOrAlreadyScheduled = batchJobsWaitingToRunOrAlreadyScheduled;
	}

	public void setCurrentUnprotectedStorageUsed(int currentUnprotectedStorageUsed) {
		this.currentUnprotectedStorageUsed = currentUnprotectedStorageUsed;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public void setMaximumUnprotectedStorageUsed(int maximumUnprotectedStorageUsed) {
		this.maximumUnprotectedStorageUsed = maximumUnprotectedStorageUsed;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPercentPermanentAddresses(float percentPermanentAddresses) {
		this.percentPermanentAddresses = percentPermanentAddresses;
	}

	public void setPercentTemporaryAddresses(float percentTemporaryAddresses) {
		this.percentTemporaryAddresses = percentTemporaryAddresses;
	}

	public void setRestrictedStateFlag(boolean restrictedStateFlag) {
		this.restrictedStateFlag = restrictedStateFlag;
	}

	public void setSuspendedBySystemRequest(int suspendedBySystemRequest) {
		this.suspendedBySystemRequest = suspendedBySystemRequest;
	}

	public void setUsersSignedOffWithPrinterOutputWaitingToPrint(int usersSignedOffWithPrinterOutputWaitingToPrint) {
		this.usersSignedOffWithPrinterOutputWaitingToPrint = usersSignedOffWithPrinterOutputWaitingToPrint;
	}

	public void setUsersTemporarilySignedOff(int usersTemporarilySignedOff) {
		this.usersTemporarilySignedOff = usersTemporarilySignedOff;
	}
}
