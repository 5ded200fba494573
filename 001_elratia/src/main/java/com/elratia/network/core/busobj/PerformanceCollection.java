/*
 * Holds one node's collected performance data: a set of system-wide values in separate fields,
 * plus per-disk-unit and per-memory-pool groups kept in maps keyed by integer id. Loaders feed
 * values in one at a time through the two add methods. Each add method creates its map and the
 * group for an id on first use, then routes the value to a setter chosen by its metrics key.
 * Readers get sorted arrays of the groups, or one flat array of every stored value from
 * getOtherPerformanceMetrics, which walks the fields and then both maps. The node id, dates and
 * severities come from PerformanceCollectionProxy.
 */
package com.elratia.network.core.busobj;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class PerformanceCollection extends PerformanceCollectionProxy {
	private static final long serialVersionUID = -6403498347216615175L;

	/**
	 * System-wide values, each null until its setter is called; getOtherPerformanceMetrics skips
	 * any that are still null.
	 */
	private PerformanceMetrics systemASPCapacity;
	private PerformanceMetrics percentSystemASPUsed;
	private PerformanceMetrics totalDiskCapacity;
	private PerformanceMetrics cpuPercentUsed;
	private PerformanceMetrics dbPercentUsed;
	private PerformanceMetrics elapsedTime;
	private PerformanceMetrics seizeCount;
	private PerformanceMetrics seizeWaitTime;
	private PerformanceMetrics syncLock;
	private PerformanceMetrics asyncLock;
	private PerformanceMetrics avgSeizeWait;
	private PerformanceMetrics maxSeizeWait;
	private PerformanceMetrics avgInteractiveResponse;
	private PerformanceMetrics maxInteractiveResponse;
	private PerformanceMetrics jobsInSystem;
	private PerformanceMetrics pctPermAddressesUsed;
	private PerformanceMetrics pctTempAddressesUsed;
	private PerformanceMetrics currentUnprotectedUsed;
	private PerformanceMetrics maxUnprotectedUsed;
	private PerformanceMetrics totalMemory;

	/**
	 * Keyed by disk unit id and by memory pool id. Both stay null until the first
	 * addDiskUnitMetrics or addMemoryPoolMetrics call creates them as HashMaps, so their iteration
	 * order is not id order; the array getters sort them.
	 */
	private Map<Integer, DiskUnitMetrics> diskUnitMap;
	private Map<Integer, MemoryPoolMetrics> memoryPoolMap;

	private int nodeRequestOID;

	private Timestamp collectionServicesDateTime;

	/**
	 * Returns the live map itself, not a copy, and returns null if no disk value has been added
	 * yet.
	 */
	public Map<Integer, DiskUnitMetrics> getDiskUnitMap() {
		return diskUnitMap;
	}

	/**
	 * Return the list of disk unit metrics as an array sorted by disk unit id
	 */
	public DiskUnitMetrics[] getDiskUnitMetrics() {
		if (diskUnitMap != null) {
			// Copying into a TreeMap orders the entries by ascending Integer key, so ids 7, 2 and
			// 5 come out as 2, 5, 7; the HashMap itself is left as it was.
			Map<Integer, DiskUnitMetrics> diskUnitTreeMap = new TreeMap<Integer, DiskUnitMetrics>(diskUnitMap);
			return diskUnitTreeMap.values().toArray(new DiskUnitMetrics[diskUnitMap.size()]);
		}
		// A collection with no disk values yields an empty array, never null, so callers can loop
		// over the result without a check.
		return new DiskUnitMetrics[0];
	}

	/**
	 * No longer used; the given map is ignored.
	 */
	@Deprecated
	public void setDiskUnitMap(HashMap<Integer, DiskUnitMetrics> diskUnitMap) {
	}

	/**
	 * Like getDiskUnitMap, this returns the live map, which is null until a pool value is added.
	 */
	public Map<Integer,MemoryPoolMetrics> getMemoryPoolMap() {
		return memoryPoolMap;
	}

	/**
	 * Return the list of memory pool metrics as an array sorted by pool id
	 */
	public MemoryPoolMetrics[] getMemoryPoolMetrics() {
		if (memoryPoolMap != null) {
			// Sorted by pool id through the same TreeMap copy used for the disk units.
			Map<Integer, MemoryPoolMetrics> memoryPoolTreeMap = new TreeMap<Integer, MemoryPoolMetrics>(memoryPoolMap);
			return memoryPoolTreeMap.values().toArray(new MemoryPoolMetrics[memoryPoolMap.size()]);
		}
		return new MemoryPoolMetrics[0];
	}

	/**
	 * No longer used; the given map is ignored.
	 */
	@Deprecated
	public void setMemoryPoolMap(HashMap<Integer, MemoryPoolMetrics> memoryPoolMap) {
	}

	public PerformanceMetrics getSystemASPCapacity() {
		return systemASPCapacity;
	}

	public void setSystemASPCapacity(PerformanceMetrics metrics) {
		this.systemASPCapacity = metrics;
	}

	public PerformanceMetrics getPercentSystemASPUsed() {
		return percentSystemASPUsed;
	}

	public void setPercentSystemASPUsed(PerformanceMetrics metrics) {
		this.percentSystemASPUsed = metrics;
	}

	public PerformanceMetrics getTotalDiskCapacity() {
		return totalDiskCapacity;
	}

	public void setTotalDiskCapacity(PerformanceMetrics metrics) {
		this.totalDiskCapacity = metrics;
	}

	public PerformanceMetrics getCPUPercentUsed() {
		return cpuPercentUsed;
	}

	public void setCPUPercentUsed(PerformanceMetrics metrics) {
		this.cpuPercentUsed = metrics;
	}

	public PerformanceMetrics getDBPercentUsed() {
		return dbPercentUsed;
	}

	public void setDBPercentUsed(PerformanceMetrics metrics) {
		this.dbPercentUsed = metrics;
	}

	public PerformanceMetrics getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(PerformanceMetrics elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public PerformanceMetrics getSeizeCount() {
		return seizeCount;
	}

	public void setSeizeCount(PerformanceMetrics seizeCount) {
		this.seizeCount = seizeCount;
	}

	public PerformanceMetrics getSeizeWaitTime() {
		return seizeWaitTime;
	}

	public void setSeizeWaitTime(PerformanceMetrics seizeWaitTime) {
		this.seizeWaitTime = seizeWaitTime;
	}

	public PerformanceMetrics getSyncLock() {
		return syncLock;
	}

	public void setSyncLock(PerformanceMetrics syncLock) {
		this.syncLock = syncLock;
	}

	public PerformanceMetrics getAsyncLock() {
		return asyncLock;
	}

	public void setAsyncLock(PerformanceMetrics asyncLock) {
		this.asyncLock = asyncLock;
	}

	public PerformanceMetrics getAvgSeizeWait() {
		return avgSeizeWait;
	}

	public void setAvgSeizeWait(PerformanceMetrics avgSeizeWait) {
		this.avgSeizeWait = avgSeizeWait;
	}

	public PerformanceMetrics getMaxSeizeWait() {
		return maxSeizeWait;
	}

	public void setMaxSeizeWait(PerformanceMetrics maxSeizeWait) {
		this.maxSeizeWait = maxSeizeWait;
	}

	public PerformanceMetrics getAvgInteractiveResponse() {
		return avgInteractiveResponse;
	}

	public void setAvgInteractiveResponse(PerformanceMetrics avgInteractiveResponse) {
		this.avgInteractiveResponse = avgInteractiveResponse;
	}

	public PerformanceMetrics getMaxInteractiveResponse() {
		return maxInteractiveResponse;
	}

	public void setMaxInteractiveResponse(PerformanceMetrics maxInteractiveResponse) {
		this.maxInteractiveResponse = maxInteractiveResponse;
	}

	public PerformanceMetrics getJobsInSystem() {
		return jobsInSystem;
	}

	public void setJobsInSystem(PerformanceMetrics jobsInSystem) {
		this.jobsInSystem = jobsInSystem;
	}

	public PerformanceMetrics getPctPermAddresses() {
		return pctPermAddressesUsed;
	}

	public void setPctPermAddresses(PerformanceMetrics pctPermAddressesUsed) {
		this.pctPermAddressesUsed = pctPermAddressesUsed;
	}

	public PerformanceMetrics getPctTempAddresses() {
		return pctTempAddressesUsed;
	}

	public void setPctTempAddresses(PerformanceMetrics pctTempAddressesUsed) {
		this.pctTempAddressesUsed = pctTempAddressesUsed;
	}

	public PerformanceMetrics getCurrentUnprotectedUsed() {
		return currentUnprotectedUsed;
	}

	public void setCurrentUnprotectedUsed(PerformanceMetrics currentUnprotectedUsed) {
		this.currentUnprotectedUsed = currentUnprotectedUsed;
	}

	public PerformanceMetrics getMaxUnprotectedUsed() {
		return maxUnprotectedUsed;
	}

	public void setMaxUnprotectedUsed(PerformanceMetrics maxUnprotectedUsed) {
		this.maxUnprotectedUsed = maxUnprotectedUsed;
	}

	public PerformanceMetrics getTotalMemory() {
		return totalMemory;
	}

	public void setTotalMemory(PerformanceMetrics totalMemory) {
		this.totalMemory = totalMemory;
	}

	/**
	 * Return an array of all performance metrics in this collection
	 *
	 */
	public PerformanceMetrics[] getOtherPerformanceMetrics() {

		// The result is ordered as follows: first the scalar fields in the fixed order below,
		// which differs from their declaration order; then each memory pool's values in ascending
		// pool id; then each disk unit's values in ascending disk id. Null scalar fields are left
		// out, so the array length depends on what was set.
		Vector<PerformanceMetrics> metricsVector = new Vector<PerformanceMetrics>();
		if (asyncLock != null) { metricsVector.addElement(asyncLock); };
		if (syncLock != null) { metricsVector.addElement(syncLock); };
		if (avgInteractiveResponse != null) { metricsVector.addElement(avgInteractiveResponse); };
		if (avgSeizeWait != null) { metricsVector.addElement(avgSeizeWait); };
		if (maxSeizeWait != null) { metricsVector.addElement(maxSeizeWait); };
		if (seizeCount != null) { metricsVector.addElement(seizeCount); };
		if (seizeWaitTime != null) { metricsVector.addElement(seizeWaitTime); };

		if (cpuPercentUsed != null) { metricsVector.addElement(cpuPercentUsed); };
		if (currentUnprotectedUsed != null) { metricsVector.addElement(currentUnprotectedUsed);};
		if (maxUnprotectedUsed != null) { metricsVector.addElement(maxUnprotectedUsed); };
		if (dbPercentUsed != null) { metricsVector.addElement(dbPercentUsed); };
		if (elapsedTime != null) { metricsVector.addElement(elapsedTime); };
		if (jobsInSystem != null) { metricsVector.addElement(jobsInSystem); };
		if (systemASPCapacity != null) { metricsVector.addElement(systemASPCapacity); };
		if (maxInteractiveResponse != null) { metricsVector.addElement(maxInteractiveResponse); };
		if (totalDiskCapacity != null) { metricsVector.addElement(totalDiskCapacity); };
		if (totalMemory != null) { metricsVector.addElement(totalMemory); };
		if (percentSystemASPUsed != null) { metricsVector.addElement(percentSystemASPUsed); };
		if (pctPermAddressesUsed != null) { metricsVector.addElement(pctPermAddressesUsed); };
		if (pctTempAddressesUsed != null) { metricsVector.addElement(pctTempAddressesUsed); };

		// Add all of the memory pool metrics
		MemoryPoolMetrics[] memoryPools = getMemoryPoolMetrics();
		// getMemoryPoolMetrics returns an empty array rather than null when no pool exists, so in
		// that case this block adds nothing.
		if(memoryPools != null && memoryPools.length > 0) {
			for(int i = 0; i < memoryPools.length; i++){
				// Get the performance metrics objects for the current
				// pool object
				PerformanceMetrics[] poolMetrics = memoryPools[i].getPerformanceMetrics();
				for(int x = 0; x < poolMetrics.length; x++){
					metricsVector.addElement(poolMetrics[x]);
				 } // end inner for
			} // end outer for
		} // end if

		// Add the disk unit metrics
		DiskUnitMetrics[] diskUnits = getDiskUnitMetrics();
		if(diskUnits != null && diskUnits.length > 0) {
			for(int i = 0; i < diskUnits.length; i++){
				// Get the performance metrics objects for the current
				// disk unit object
				PerformanceMetrics[] diskMetrics = diskUnits[i].getPerformanceMetrics();
				for(int x = 0; x < diskMetrics.length; x++){
					metricsVector.addElement(diskMetrics[x]);
				 } // end inner for
			} // end outer for
		} // end if

		// copyInto needs a target at least as long as the vector; sizing it from size() makes the
		// array an exact fit.
		PerformanceMetrics[] performanceMetricsList = new PerformanceMetrics[metricsVector.size()];
		metricsVector.copyInto(performanceMetricsList);

		return (performanceMetricsList);	// Return the array of performance metrics.
	}

	public int getNodeRequestOID() {
		return nodeRequestOID;
	}

	public void setNodeRequestOID(int nodeRequestOID) {
		this.nodeRequestOID = nodeRequestOID;
	}

	public Timestamp getCollectionServicesDateTime() {
		return collectionServicesDateTime;
	}

	public void setCollectionServicesDateTime(Timestamp collectionServicesDateTime) {
		this.collectionServicesDateTime = collectionServicesDateTime;
	}

	/**
	 * Adds one value to disk unit diskUnitID, creating its DiskUnitMetrics on first use. The
	 * metrics key picks which slot the value fills, and a later value with the same key for the
	 * same unit replaces the earlier one. For example, adding a value keyed 10004 and then one
	 * keyed 10011 to unit 3 leaves a single entry for unit 3, with both setPercentUsed and
	 * setPercentBusy applied.
	 */
	public void addDiskUnitMetrics(int diskUnitID, PerformanceMetrics metrics) {
		if(diskUnitMap == null) {
			diskUnitMap = new HashMap<Integer, DiskUnitMetrics>();
		}

		DiskUnitMetrics diskUnitMetric = null;
		if(diskUnitMap.containsKey(diskUnitID)) {
			diskUnitMetric = diskUnitMap.get(diskUnitID);
		} else {
			diskUnitMetric = new DiskUnitMetrics();
			// The object id and the disk number both take diskUnitID, so the two match for every
			// unit built here.
			diskUnitMetric.setObjectIDInt(diskUnitID);
			diskUnitMetric.setDiskNumber(diskUnitID);
		}

		// A null metrics argument fails here with a NullPointerException. A key outside 10002 to
		// 10016 throws IllegalArgumentException before the put below, so a new unit is not stored,
		// although the map may already have been created empty.
		switch(metrics.getMetricsKey()) {
		case 10002:
			diskUnitMetric.setUnitType(metrics);
			break;
		case 10003:
			diskUnitMetric.setUnitSize(metrics);
			break;
		case 10004:
			diskUnitMetric.setPercentUsed(metrics);
			break;
		case 10005:
			diskUnitMetric.setIORequests(metrics);
			break;
		case 10006:
			diskUnitMetric.setAvgRequestSize(metrics);
			break;
		case 10007:
			diskUnitMetric.setAvgReadReqPerSecond(metrics);
			break;
		case 10008:
			diskUnitMetric.setAvgWriteReqPerSecond(metrics);
			break;
		case 10009:
			diskUnitMetric.setAvgDataPerRead(metrics);
			break;
		case 10010:
			diskUnitMetric.setAvgDataPerWrite(metrics);
			break;
		case 10011:
			diskUnitMetric.setPercentBusy(metrics);
			break;
		case 10012:
			diskUnitMetric.setASPNumber(metrics);
			break;
		case 10013:
			diskUnitMetric.setProtectionType(metrics);
			break;
		case 10014:
			diskUnitMetric.setProtectionStatus(metrics);
			break;
		case 10015:
			diskUnitMetric.setCompression(metrics);
			break;
		case 10016:
			diskUnitMetric.setAvgResponseTime(metrics);
			break;
		default:
			throw new IllegalArgumentException("Disk Metric Key " + metrics.getMetricsKey() + " is not supported.");
		}

		// For a unit that already existed, this puts back the same object; for a new unit, this is
		// the step that stores it.
		diskUnitMap.put(diskUnitID, diskUnitMetric);
	}

	/**
	 * Works like addDiskUnitMetrics, but for memory pools. A pool is created on first use with
	 * only its pool id set, the key chooses the setter, and a later value with the same key
	 * replaces the earlier one.
	 */
	public void addMemoryPoolMetrics(int memoryPoolID, PerformanceMetrics metrics) {
		if(memoryPoolMap == null) {
			memoryPoolMap = new HashMap<Integer, MemoryPoolMetrics>();
		}

		MemoryPoolMetrics memoryPoolMetric = null;
		if(memoryPoolMap.containsKey(memoryPoolID)) {
			memoryPoolMetric = memoryPoolMap.get(memoryPoolID);
		} else {
			memoryPoolMetric = new MemoryPoolMetrics();
			memoryPoolMetric.setMemoryPoolID(memoryPoolID);
		}

		// Valid keys run from 30001 to 30015. Key 30011 returns normally without changing the
		// pool, yet a new pool is still stored by the put below. Any other key throws
		// IllegalArgumentException, and nothing is stored.
		switch(metrics.getMetricsKey()) {
		case 30001:
			memoryPoolMetric.setSize(metrics);
			break;
		case 30002:
			memoryPoolMetric.setReservedSize(metrics);
			break;
		case 30003:
			memoryPoolMetric.setMaxActive(metrics);
			break;
		case 30004:
			memoryPoolMetric.setDBFaults(metrics);
			break;
		case 30005:
			memoryPoolMetric.setDBPages(metrics);
			break;
		case 30006:
			memoryPoolMetric.setNonDBFaults(metrics);
			break;
		case 30007:
			memoryPoolMetric.setNonDBPages(metrics);
			break;
		case 30008:
			memoryPoolMetric.setActiveToWait(metrics);
			break;
		case 30009:
			memoryPoolMetric.setWaitToIneligible(metrics);
			break;
		case 30010:
			memoryPoolMetric.setActiveToIneligible(metrics);
			break;
		case 30011:
			// Accepted but not stored
			break;
		case 30012:
			memoryPoolMetric.setPoolName(metrics);
			break;
		case 30013:
			memoryPoolMetric.setSubsystem(metrics);
			break;
		case 30014:
			memoryPoolMetric.setSubsystemLibrary(metrics);
			break;
		case 30015:
			memoryPoolMetric.setPagingOption(metrics);
			break;
		default:
			throw new IllegalArgumentException("Memory Pool Metric Key " + metrics.getMetricsKey() + " is not supported.");
		}

		memoryPoolMap.put(memoryPoolID, memoryPoolMetric);
	}
}
