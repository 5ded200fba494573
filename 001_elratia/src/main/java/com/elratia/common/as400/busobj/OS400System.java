/*
 * Holds the identity, processor counts and release level of one system as a bean filled through
 * setters. The release is kept as four separate ints (version, release, modification and a
 * combined verRelMod), each set directly. Nothing here derives one of them from the others or
 * reads them back. The capped and shared settings are strings. The processor counts are ints for
 * the system, the partition, the pool, the real partition and on-demand use.
 */
package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * Identity and release of an IBM i system: name, serial number, model, processor group and
 * partition.
 */
public class OS400System implements Serializable {
	private static final long serialVersionUID = 1L;

	private String aSPGroupName;
	private String featureCode;
	private String modelNumber;
	private int oSLicenses;
	private int onDemandProcessors;
	private int partition;
	private int partitionProcessors;
	private int poolProcessors;
	private int realPartitionProcessors;
	private String serialNumber;
	/**
	 * Backs both getSystem and getName, which return the same value.
	 */
	private String system;
	private int systemProcessors;
	/**
	 * Kept as text, as supplied, not as a boolean.
	 */
	private String capped;
	private int modification;
	private int release;
	private String shared;
	/**
	 * Set independently of version, release and modification, so the caller must keep it
	 * consistent with them.
	 */
	private int verRelMod;
	private int version;

	public String getASPGroupName() {
		return aSPGroupName;
	}

	public void setASPGroupName(String aSPGroupName) {
		this.aSPGroupName = aSPGroupName;
	}

	public String getFeatureCode() {
		return featureCode;
	}

	public void setFeatureCode(String featureCode) {
		this.featureCode = featureCode;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	/**
	 * The system name (the same as getSystem).
	 */
	public String getName() {
		return system;
	}

	public int getOSLicenses() {
		return oSLicenses;
	}

	public void setOSLicenses(int oSLicenses) {
		this.oSLicenses = oSLicenses;
	}

	public int getOnDemandProcessors() {
		return onDemandProcessors;
	}

	public int getPartition() {
		return partition;
	}

	public void setPartition(int partition) {
		this.partition = partition;
	}

	public int getPartitionProcessors() {
		return partitionProcessors;
	}

	public void setPartitionProcessors(int partitionProcessors) {
		this.partitionProcessors = partitionProcessors;
	}

	public int getPoolProcessors() {
		return poolProcessors;
	}

	public void setPoolProcessors(int poolProcessors) {
		this.poolProcessors = poolProcessors;
	}

	public int getRealPartitionProcessors() {
		return realPartitionProcessors;
	}

	public void setRealPartitionProcessors(int realPartitionProcessors) {
		this.realPartitionProcessors = realPartitionProcessors;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public int getSystemProcessors() {
		return systemProcessors;
	}

	public void setSystemProcessors(int systemProcessors) {
		this.systemProcessors = systemProcessors;
	}

	public void setCapped(String capped) {
		this.capped = capped;
	}

	public void setModification(int modification) {
		this.modification = modification;
	}

	/**
	 * Writes onDemandProcessors, the field getOnDemandProcessors returns, so this setter and its
	 * getter differ in name.
	 */
	public void setOnDemand(int onDemand) {
		this.onDemandProcessors = onDemand;
	}

	public void setRelease(int release) {
		this.release = release;
	}

	public void setShared(String shared) {
		this.shared = shared;
	}

	public void setVerRelMod(int verRelMod) {
		this.verRelMod = verRelMod;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
