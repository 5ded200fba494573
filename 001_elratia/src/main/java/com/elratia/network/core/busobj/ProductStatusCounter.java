/*
 * Keeps three tallies (attention, warning and info) together with an OID and a timestamp, as a
 * serializable business object. The setters replace a tally and the addTo methods add to it.
 * equals needs the superclass's equality plus a match on all five fields.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;

import java.sql.Timestamp;

public class ProductStatusCounter extends NetworkBusinessObject {

	private static final long serialVersionUID = 5756329747321041831L;

	private int counterOID;
	/**
	 * Stamped with the clock time when the object is built; no method in this class changes it
	 * afterwards.
	 */
	private Timestamp dateTime = new Timestamp(System.currentTimeMillis());
	private int attnCount;
	private int warnCount;
	private int infoCount;

	/**
	 * @return the dateTime
	 */
	public Timestamp getDateTime() {
		return dateTime;
	}

	/**
	 * @return the attnCount
	 */
	public int getAttnCount() {
		return attnCount;
	}

	/**
	 * @return the warnCount
	 */
	public int getWarnCount() {
		return warnCount;
	}

	/**
	 * @return the infoCount
	 */
	public int getInfoCount() {
		return infoCount;
	}

	/**
	 * @param attnCount the attnCount to set
	 */
	public void setAttnCount(int attnCount) {
		this.attnCount = attnCount;
	}

	/**
	 * @param warnCount the warnCount to set
	 */
	public void setWarnCount(int warnCount) {
		this.warnCount = warnCount;
	}

	/**
	 * @param infoCount the infoCount to set
	 */
	public void setInfoCount(int infoCount) {
		this.infoCount = infoCount;
	}

	/**
	 * Adds to the running total rather than replacing it, so a negative value lowers it. Plain int
	 * arithmetic wraps past Integer.MAX_VALUE.
	 */
	public void addToAttnCount(int value) {
		this.attnCount += value;
	}

	public void addToWarnCount(int value) {
		this.warnCount += value;
	}

	public void addToInfoCount(int value) {
		this.infoCount += value;
	}
	@Override
	public boolean equals(Object o) {

		if (o == null || (!(o instanceof ProductStatusCounter))) {
			return false;
		}

		ProductStatusCounter other = (ProductStatusCounter)o;

		return super.equals(o) &&
			Equal.isEqual(counterOID, other.counterOID) &&
			Equal.isEqual(dateTime, other.dateTime) &&
			Equal.isEqual(attnCount, other.attnCount) &&
			Equal.isEqual(warnCount, other.warnCount) &&
			Equal.isEqual(infoCount, other.infoCount);
	}
}
