/*
 * Carries a request to acknowledge one status, identified by statusOID, along with who
 * acknowledged it and an optional reply. The setters pass values to ValidationHelper with limits
 * of 10 and 50 characters, and equals compares super plus all three fields.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

public class StatusAcknowledgementRequest extends NetworkBusinessObject {

	private static final long serialVersionUID = 7186793220530608457L;

	private int statusOID;
	private String acknowledgedBy;
	private String reply;

	/**
	 * Same limit as Status.ACKNOWLEDGED_BY_MAX_LENGTH, but declared separately here.
	 */
	public static final int ACKNOWLEDGED_BY_MAX_LENGTH = 10;
	public static final int REPLY_MAX_LENGTH = 50;

	public int getStatusOID() {
		return statusOID;
	}

	public String getAcknowledgedBy() {
		return acknowledgedBy;
	}

	public String getReply() {
		return reply;
	}

	public void setStatusOID(int statusOID) {
		this.statusOID = statusOID;
	}

	/**
	 * Stores the name as given; unlike Status.setAcknowledgedBy, it does not upper-case it or
	 * ignore null.
	 */
	public void setAcknowledgedBy(String acknowledgedBy) {
		ValidationHelper.validateLength("Acknowledged By", ACKNOWLEDGED_BY_MAX_LENGTH, acknowledgedBy);
		this.acknowledgedBy = acknowledgedBy;
	}

	public void setReply(String reply) {
		ValidationHelper.validateLength("Reply", REPLY_MAX_LENGTH, reply);
		this.reply = reply;
	}

	public boolean equals(Object o) {
		if (o != null && o instanceof StatusAcknowledgementRequest) {
			StatusAcknowledgementRequest other = (StatusAcknowledgementRequest) o;
			return super.equals(other) && Equal.isEqual(statusOID, other.statusOID)
					&& Equal.isEqual(acknowledgedBy, other.acknowledgedBy) && Equal.isEqual(reply, other.reply);
		} else {
			return false;
		}
	}
}
