/*
 * Holds one storage pool's figures as a bean: its identifier, name, description and size, the
 * reserved size, and activity and paging numbers. Identity and size values can be read back
 * through getters. The transition rates, fault and page rates, maximum active threads, paging
 * option and subsystem name can only be set. All values are stored exactly as given.
 */
package com.elratia.common.as400.busobj;

import com.elratia.common.core.busobj.Proxy;

/**
 * One storage pool of the system status (WRKSYSSTS), copied from jt400's SystemPool.
 */
public class OS400SystemPoolProxy extends Proxy {
	private static final long serialVersionUID = 1L;

	private String poolDescription;
	private int poolIdentifier;
	private String poolName;
	/**
	 * poolSize and reservedSize are ints stored as given; no relation between them is enforced.
	 */
	private int poolSize;
	private int reservedSize;
	/**
	 * The rates and the fault and page figures are floats that the setters store without range
	 * checks; callers must use the Ineligle names as they are spelled.
	 */
	private float activeToIneligle;
	private float activeToWait;
	private float databaseFaults;
	private float databasePages;
	private int maximumActiveThreads;
	private float nonDatabaseFaults;
	private float nonDatabasePages;
	private String pagingOption;
	private String subsystemName;
	private float waitToIneligle;

	public String getPoolDescription() {
		return poolDescription;
	}

	public void setPoolDescription(String poolDescription) {
		this.poolDescription = poolDescription;
	}

	public int getPoolIdentifier() {
		return poolIdentifier;
	}

	public void setPoolIdentifier(int poolIdentifier) {
		this.poolIdentifier = poolIdentifier;
	}

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public int getReservedSize() {
		return reservedSize;
	}

	public void setReservedSize(int reservedSize) {
		this.reservedSize = reservedSize;
	}

	public void setActiveToIneligle(float activeToIneligle) {
		this.activeToIneligle = activeToIneligle;
	}

	public void setActiveToWait(float activeToWait) {
		this.activeToWait = activeToWait;
	}

	public void setDatabaseFaults(float databaseFaults) {
		this.databaseFaults = databaseFaults;
	}

	public void setDatabasePages(float databasePages) {
		this.databasePages = databasePages;
	}

	public void setMaximumActiveThreads(int maximumActiveThreads) {
		this.maximumActiveThreads = maximumActiveThreads;
	}

	public void setNonDatabaseFaults(float nonDatabaseFaults) {
		this.nonDatabaseFaults = nonDatabaseFaults;
	}

	public void setNonDatabasePages(float nonDatabasePages) {
		this.nonDatabasePages = nonDatabasePages;
	}

	public void setPagingOption(String pagingOption) {
		this.pagingOption = pagingOption;
	}

	public void setSubsystemName(String subsystemName) {
		this.subsystemName = subsystemName;
	}

	public void setWaitToIneligle(float waitToIneligle) {
		this.waitToIneligle = waitToIneligle;
	}
}
