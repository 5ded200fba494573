/*
 * Records one event in a status's history. statusOID links the event to its Status, type holds one
 * of the TYPE_* codes, eventDateTime is required and text is length-limited. The TEXT_* strings
 * are fixed bundle texts that callers can use as the event text.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.sql.Timestamp;

public class StatusHistory extends NetworkBusinessObject {

	/**
	 * Declared before the TEXT_* constants so that it is set when their initializers run.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusHistory.class.getName());

	private static final long serialVersionUID = -1134816890295161774L;

	private int statusOID;
	/**
	 * Intended to hold a TYPE_* code from 1 to 9, but setType accepts any int.
	 */
	private int type;
	private Timestamp eventDateTime;
	private String text;

	public static final int TEXT_MAX_LENGTH = 1024;
	public static final int USER_MAX_LENGTH = 10;

	public static final int TYPE_CREATED = 1;
	public static final int TYPE_RECEIVED = 2;
	public static final int TYPE_ACKNOWLEDGED = 3;
	public static final int TYPE_REPLY = 4;
	public static final int TYPE_AUTO_ESCALATE = 5;
	public static final int TYPE_MANUAL_ESCALATE = 6;
	public static final int TYPE_ERROR = 7;
	public static final int TYPE_ASSIGN = 8;
	public static final int TYPE_UNASSIGN = 9;

	/**
	 * Each text is looked up once, when the class initializes, and stays fixed afterwards because
	 * the fields are final.
	 */
	public static final String TEXT_CREATED = rbh.getText("created");
	public static final String TEXT_RECEIVED = rbh.getText("received");
	public static final String TEXT_ACKNOWLEDGED = rbh.getText("acknowledged");
	public static final String TEXT_REPLY = rbh.getText("reply");
	public static final String TEXT_ESCALATE_ALERT = rbh.getText("escalate_alert");
	public static final String TEXT_ESCALATE_SNMP = rbh.getText("escalate_snmp");
	public static final String TEXT_ESCALATE_SNMPV3 = rbh.getText("escalate_snmpv3");
	public static final String TEXT_ESCALATE_PGM = rbh.getText("escalate_pgm");
	public static final String TEXT_ESCALATE_FAILED = rbh.getText("escalate_failed");
	public static final String TEXT_ESCALATE_FAILED_ALERT = rbh.getText("escalate_failed_alert");
	public static final String TEXT_ESCALATE_FAILED_SNMP = rbh.getText("escalate_failed_snmp");
	public static final String TEXT_ESCALATE_FAILED_SNMPV3 = rbh.getText("escalate_failed_snmpv3");
	public static final String TEXT_ESCALATE_FAILED_PGM = rbh.getText("escalate_failed_pgm");
	public static final String TEXT_ASSIGN = rbh.getText("assigned");
	public static final String TEXT_UNASSIGN = rbh.getText("unassigned");

	public Timestamp getEventDateTime() {
		return eventDateTime;
	}

	public int getStatusOID() {
		return statusOID;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public void setEventDateTime(Timestamp eventDateTime) {

		// A null time throws NullPointerException before the field is touched, so the old value is
		// kept.
		if (eventDateTime == null) {
			throw new NullPointerException(StdMsg.nullValue("Event Date/Time"));
		}

		this.eventDateTime = eventDateTime;
	}

	public void setStatusOID(int statusOID) {
		this.statusOID = statusOID;
	}

	/**
	 * No null guard; the value goes to ValidationHelper with the 1024-character limit.
	 */
	public void setText(String text) {
		ValidationHelper.validateLength("Text", TEXT_MAX_LENGTH, text);
		this.text = text;
	}

	/**
	 * Not checked against the TYPE_* codes, so 0 or 42 are stored as given.
	 */
	public void setType(int type) {
		this.type = type;
	}
}
