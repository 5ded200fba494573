/*
 * Holds the header of one node's performance collection: the node's SystemIID, three timestamps
 * and five severity values kept as Strings, each null until set. PerformanceCollection extends
 * this class with the measured values, and PerformanceCollectionHostSummary holds arrays of it
 * under a host id.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.SystemIID;

import java.sql.Timestamp;

public class PerformanceCollectionProxy extends NetworkProxy {
	private static final long serialVersionUID = -6403498347216615175L;

	/**
	 * Severity levels ranked from OK at 0 up to ATTENTION at 3. The severity fields below are
	 * Strings, and no code in this class converts between them and these ints.
	 */
	public static final int ATTENTION = 3;
	public static final int WARNING = 2;
	public static final int INFORMATIONAL = 1;
	public static final int OK = 0;

	private SystemIID nodeSystemIID;
	private Timestamp collectionDate;
	private Timestamp nodeDate;
	private Timestamp hostDate;
	/**
	 * Each severity is stored exactly as given, with no check against the levels above.
	 */
	private String cpuSeverity;
	private String aspSeverity;
	private String dbFaultsSeverity;
	private String nonDBFaultsSeverity;
	private String responseTimeSeverity;


	public Timestamp getCollectionDate() {
		return collectionDate;
	}

	public void setCollectionDate(Timestamp collectionDate) {
		this.collectionDate = collectionDate;
	}

	public Timestamp getNodeDate() {
		return nodeDate;
	}

	public void setNodeDate(Timestamp nodeDate) {
		this.nodeDate = nodeDate;
	}

	public SystemIID getNodeSystemIID() {
		return nodeSystemIID;
	}

	public void setNodeSystemIID(SystemIID nodeSystemIID) {
		this.nodeSystemIID = nodeSystemIID;
	}

	public Timestamp getHostDate() {
		return hostDate;
	}

	public void setHostDate(Timestamp hostDate) {
		this.hostDate = hostDate;
	}

	public void setCpuSeverity(String cpuSeverity) {
		this.cpuSeverity = cpuSeverity;
	}

	public String getCpuSeverity() {
		return cpuSeverity;
	}

	public void setAspSeverity(String aspSeverity) {
		this.aspSeverity = aspSeverity;
	}

	public String getAspSeverity() {
		return aspSeverity;
	}

	public void setDBFaultsSeverity(String dbFaultsSeverity) {
		this.dbFaultsSeverity = dbFaultsSeverity;
	}

	public String getDBFaultsSeverity() {
		return dbFaultsSeverity;
	}

	public void setNonDBFaultsSeverity(String nonDBFaultsSeverity) {
		this.nonDBFaultsSeverity = nonDBFaultsSeverity;
	}

	public String getNonDBFaultsSeverity() {
		return nonDBFaultsSeverity;
	}

	public void setResponseTimeSeverity(String responseTimeSeverity) {
		this.responseTimeSeverity = responseTimeSeverity;
	}

	public String getResponseTimeSeverity() {
		return responseTimeSeverity;
	}
}
