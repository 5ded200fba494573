/*
 * Carries a subset of the system status values on top of the Proxy base type: storage use, elapsed
 * time, job count, percentages and the pool array. It offers only setters, so values are written
 * here and read only by whatever serializes or inspects the object. Nothing is computed or
 * checked, and every field keeps its language default (0, 0.0 or null) until set.
 */
package com.elratia.common.as400.busobj;

import com.elratia.common.core.busobj.Proxy;

/**
 * The system status values (WRKSYSSTS) copied from jt400's SystemStatus.
 */
public class OS400SystemStatusProxy extends Proxy {
	private static final long serialVersionUID = 1L;

	private int currentUnprotectedStorageUsed;
	private int elapsedTime;
	private int jobsInSystem;
	private int maximumUnprotectedStorageUsed;
	/**
	 * The array is stored by reference, not copied, so later changes the caller makes to it show
	 * up here.
	 */
	private OS400SystemPoolProxy[] oS400SystemPools;
	private float percentPermanentAddresses;
	private float percentProcessingUnitUsed;
	private float percentSystemASPUsed;
	/**
	 * Float percentages keep the exact value passed in, with no scaling.
	 */
	private float percentTemporaryAddresses;

	public void setCurrentUnprotectedStorageUsed(int currentUnprotectedStorageUsed) {
		this.currentUnprotectedStorageUsed = currentUnprotectedStorageUsed;
	}

	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public void setJobsInSystem(int jobsInSystem) {
		this.jobsInSystem = jobsInSystem;
	}

	public void setMaximumUnprotectedStorageUsed(int maximumUnprotectedStorageUsed) {
		this.maximumUnprotectedStorageUsed = maximumUnprotectedStorageUsed;
	}

	public void setOS400SystemPools(OS400SystemPoolProxy[] oS400SystemPools) {
		this.oS400SystemPools = oS400SystemPools;
	}

	public void setPercentPermanentAddresses(float percentPermanentAddresses) {
		this.percentPermanentAddresses = percentPermanentAddresses;
	}

	public void setPercentProcessingUnitUsed(float percentProcessingUnitUsed) {
		this.percentProcessingUnitUsed = percentProcessingUnitUsed;
	}

	public void setPercentSystemASPUsed(float percentSystemASPUsed) {
		this.percentSystemASPUsed = percentSystemASPUsed;
	}

	public void setPercentTemporaryAddresses(float percentTemporaryAddresses) {
		this.percentTemporaryAddresses = percentTemporaryAddresses;
	}
}
