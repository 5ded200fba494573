/*
 * Mirrors the parent's validated trap request, but declares a private copy of every field. It
 * overrides every getter and setter to use those copies, so values set through this class never
 * reach the parent's fields. The parent's own state is touched only by the parent constructor's
 * direct reply-options write and by super.equals, which compares the parent's copies. Limits, type
 * codes, the severity set and the severity/type pairing are declared again here with the same
 * values. clone delegates to the superclass and turns any failure into a RuntimeException.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SNMPTrapRequest extends SNMPSecureTrapRequest {

	/**
	 * Message handler keyed on this class rather than the parent; setSeverity here reads
	 * invalid_for_type from it.
	 */
	private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SNMPTrapRequest.class);

	private static final long serialVersionUID = 4376632099449471958L;

	/**
	 * By the time this body runs, the parent constructor has already called these two setters,
	 * which ran the overrides in this class. Calling them again leaves the same "" values.
	 * replyOptions here is this class's own field, not the parent's.
	 */
	public SNMPTrapRequest() {
		setMessageID("");
		setStatusKeyData("");
		this.replyOptions = "";
	}

	/**
	 * These hide the parent's private fields of the same names; every accessor below reads and
	 * writes these copies.
	 */
	private int systemIID;
	private int sourcePiid; // Product Instance IID
	private String jobName;
	private String jobNumber;
	private String jobUser;
	private String statusKeyData;
	private int statusOID;
	private Timestamp nodeDateTime;
	private String messageID;
	private String severity;
	private String text;
	private String replyOptions;
	private int type;
	private String messageCenterName;
	private String messageQueueLibrary;
	private String messageQueueName;
	private String messageSetName;
	private String messageStatus;
	private int messageSeverity;

	@Override
	public String getJobName() {
		return jobName;
	}

	@Override
	public String getJobNumber() {
		return jobNumber;
	}

	@Override
	public String getJobUser() {
		return jobUser;
	}

	@Override
	public String getMessageID() {
		return messageID;
	}

	/**
	 * @return the nodeDateTime
	 */
	@Override
	public Timestamp getNodeDateTime() {
		return nodeDateTime;
	}

	@Override
	public int getSourceProductIID() {
		return sourcePiid;
	}

	@Override
	public String getReplyOptions() {
		return replyOptions;
	}

	/**
	 * @return Severity code: 10, 20, 30 or RS (response)
	 */
	@Override
	public String getSeverity() {
		return severity;
	}

	/**
	 * @return Short severity text, or the severity code itself for a response
	 */
	@Override
	public String getShortSeverityText() {
		// severity must be set beforehand, or the equals call throws NullPointerException. "RS" is
		// returned unchanged, and numeric codes go to Status.getShortStatusText.
		String toReturn;

		if (severity.equals(SNMPTrapRequest.SEVERITY_RESPONSE))
			toReturn = severity;
		else
			toReturn = Status.getShortStatusText(severity);

		return toReturn;
	}

	@Override
	public String getStatusKeyData() {
		return statusKeyData;
	}

	@Override
	public int getStatusOID() {
		return statusOID;
	}

	@Override
	public int getSystemIID() {
		return systemIID;
	}

	/**
	 * @return text (up to 1024 in length)
	 */
	@Override
	public String getText() {
		return text;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getMessageCenterName() {
		return messageCenterName;
	}

	@Override
	public String getMessageQueueLibrary() {
		return messageQueueLibrary;
	}

	@Override
	public String getMessageQueueName() {
		return messageQueueName;
	}

	@Override
	public String getMessageSetName() {
		return messageSetName;
	}

	@Override
	public int getMessageSeverity() {
		return messageSeverity;
	}

	@Override
	public String getMessageStatus() {
		return messageStatus;
	}

	@Override
	public void setJobName(String jobName) {

		// Null is ignored and the current value stays; otherwise the length must fit this class's
		// JOB_NAME_MAX_LEN of 10.
		if (jobName != null) {
			ValidationHelper.validateLength("Job Name", SNMPTrapRequest.JOB_NAME_MAX_LEN, jobName);
			this.jobName = jobName;
		}

	}

	@Override
	public void setJobNumber(String jobNumber) {

		if (jobNumber != null) {
			ValidationHelper.validateLength("Job Number", SNMPTrapRequest.JOB_NUMBER_MAX_LEN, jobNumber);
			this.jobNumber = jobNumber;
		}

	}

	@Override
	public void setJobUser(String jobUser) {

		if (jobUser != null) {
			ValidationHelper.validateLength("Job User", SNMPTrapRequest.JOB_USER_MAX_LEN, jobUser);
			this.jobUser = jobUser;
		}

	}

	@Override
	public void setSourceProductIID(int sourcePiid) {
		this.sourcePiid = sourcePiid;
	}

	@Override
	public void setMessageID(String messageID) {

		if (messageID != null) {
			ValidationHelper.validateLength("Message ID", SNMPTrapRequest.MESSAGE_ID_MAX_LEN, messageID);
			this.messageID = messageID;
		}

	}

	/**
	 * @param nodeDateTime
	 *            the nodeDateTime to set
	 */
	@Override
	public void setNodeDateTime(Timestamp nodeDateTime) {

		// Null throws NullPointerException instead of being ignored.
		if (nodeDateTime == null)
			throw new NullPointerException(StdMsg.nullValue("Status Node Date/Time"));

		this.nodeDateTime = nodeDateTime;
	}

	@Override
	public void setReplyOptions(String replyOptions) {
		this.replyOptions = replyOptions;
	}

	@Override
	public void setReplyOptions(String[] replyList) {
		// Prefixes "*ACK" and appends each entry after a comma: {"RETRY"} yields "*ACK,RETRY", and
		// an empty or null array yields "*ACK".
		if (replyList != null && replyList.length > 0) {
			StringBuffer replyCSV = new StringBuffer();
			replyCSV.append("*ACK");
			for (int i = 0; i < replyList.length; i++) {
				replyCSV.append("," + replyList[i]);
			}
			this.replyOptions = replyCSV.toString();
		} else {
			this.replyOptions = "*ACK";
		}
	}

	@Override
	public void setSeverity(String severity) {
		ValidationHelper.validateLength("Severity", SNMPTrapRequest.SEVERITY_MAX_LENGTH, severity);
		// Upper-casing happens after the length check, so "rs" passes both checks and is stored as
		// "RS"; the set checked is this class's VALID_SEVERITY_VALUES.
		severity = severity.toUpperCase();
		if (!VALID_SEVERITY_VALUES.contains(severity))
			throw new IllegalArgumentException(StdMsg.invalidValue("Severity", severity));

		// a type of 0 means no type has been set yet
		if (type != 0) {
			// type and the TYPE_ constants here are this class's own, so the pairing reads the
			// type stored by this class's setType. "RS" needs type 6, the numeric codes need 4 or
			// 7, and a mismatch throws without changing severity.
			if ((type == TYPE_RESPONSE2 && severity.equalsIgnoreCase(SEVERITY_RESPONSE)) || (type == TYPE_EVENT2 && !severity.equalsIgnoreCase(SEVERITY_RESPONSE))
					|| (type == TYPE_EVENT3 && !severity.equalsIgnoreCase(SEVERITY_RESPONSE))) {

				this.severity = severity;
			} else {
				throw new IllegalArgumentException(rbh.getMsg("invalid_for_type"));
			}
		} else {
			this.severity = severity;
		}
	}

	@Override
	public void setStatusKeyData(String statusKeyData) {

		if (statusKeyData != null) {
			ValidationHelper.validateLength("Key Data", SNMPTrapRequest.KEY_DATA_MAX_LENGTH, statusKeyData);
			this.statusKeyData = statusKeyData;
		}

	}

	@Override
	public void setStatusOID(int statusOID) {
		this.statusOID = statusOID;
	}

	@Override
	public void setText(String text) {
		// No null guard here; the value goes straight to ValidationHelper with a 1024-character
		// limit.
		ValidationHelper.validateLength("Text", SNMPTrapRequest.TEXT_MAX_LENGTH, text);
		this.text = text;
	}

	@Override
	public void setType(int type) {

		// Rejects 1, 2, 3 and 5 even though those codes are declared below; only 4, 6 and 7 get
		// through.
		if (type != TYPE_EVENT2 && type != TYPE_EVENT3 && type != TYPE_RESPONSE2)
			throw new IllegalArgumentException(StdMsg.invalidValue("Type", type));

		// Mirror of the check in setSeverity: severity "20" with type 6 throws "Type 6 not valid
		// for severity 20", while an unset severity lets any accepted type through.
		if (severity != null) {
			if ((type == TYPE_RESPONSE2 && severity.equalsIgnoreCase(SEVERITY_RESPONSE)) || (type == TYPE_EVENT2 && !severity.equalsIgnoreCase(SEVERITY_RESPONSE))
					|| (type == TYPE_EVENT3 && !severity.equalsIgnoreCase(SEVERITY_RESPONSE))) {
				this.type = type;
			} else {
				throw new IllegalArgumentException("Type " + type + " not valid for severity " + severity);
			}
		} else {
			this.type = type;
		}
	}

	@Override
	public void setSystemIID(int systemIID) {
		this.systemIID = systemIID;
	}

	@Override
	public void setMessageCenterName(String messageCenterName) {
		if (messageCenterName != null) {
			ValidationHelper.validateLength("Message Center Name", SNMPTrapRequest.MESSAGE_CENTER_MAX_LEN, messageCenterName);
			this.messageCenterName = messageCenterName;
		}
	}

	@Override
	public void setMessageQueueLibrary(String messageQueueLibrary) {
		if (messageQueueLibrary != null) {
			ValidationHelper.validateLength("Message Queue Library", SNMPTrapRequest.MESSAGE_QUEUE_LIBRARY_MAX_LEN, messageQueueLibrary);
			this.messageQueueLibrary = messageQueueLibrary;
		}
	}

	@Override
	public void setMessageQueueName(String messageQueueName) {
		if (messageQueueName != null) {
			ValidationHelper.validateLength("Message Queue Name", SNMPTrapRequest.MESSAGE_QUEUE_NAME_MAX_LEN, messageQueueName);
			this.messageQueueName = messageQueueName;
		}
	}

	@Override
	public void setMessageSetName(String messageSetName) {
		if (messageSetName != null) {
			ValidationHelper.validateLength("Message Set Name", SNMPTrapRequest.MESSAGE_SET_NAME_MAX_LEN, messageSetName);
			this.messageSetName = messageSetName;
		}
	}

	@Override
	public void setMessageStatus(String messageStatus) {
		if (messageStatus != null) {
			ValidationHelper.validateLength("Message Status", SNMPTrapRequest.MESSAGE_STATUS_MAX_LEN, messageStatus);
			this.messageStatus = messageStatus;
		}
	}

	@Override
	public void setMessageSeverity(int messageSeverity) {
		// No range check on the value.
		this.messageSeverity = messageSeverity;
	}

	/**
	 * Compares entire SNMP Trap Request
	 *
	 * @param o
	 *            the SNMP Trap Request object to compare
	 * @return True if all attributes are equal
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (!(o instanceof SNMPTrapRequest))
			return false;

		SNMPTrapRequest other = (SNMPTrapRequest) o;

		// super.equals runs the parent's comparison, which checks the parent's private copies. The
		// setters here never write those copies, so they hold whatever the parent constructor
		// left. The comparison of this object's own values is the chain of Equal.isEqual calls
		// that follows.
		return super.equals(o) && Equal.isEqual(jobName, other.jobName) && Equal.isEqual(jobNumber, other.jobNumber) && Equal.isEqual(jobUser, other.jobUser)
				&& Equal.isEqual(type, other.type) && Equal.isEqual(messageID, other.messageID) && Equal.isEqual(nodeDateTime, other.nodeDateTime)
				&& Equal.isEqual(sourcePiid, other.sourcePiid) && Equal.isEqual(replyOptions, other.replyOptions) && Equal.isEqual(severity, other.severity)
				&& Equal.isEqual(statusKeyData, other.statusKeyData) && Equal.isEqual(statusOID, other.statusOID) && Equal.isEqual(systemIID, other.systemIID)
				&& Equal.isEqual(text, other.text) && Equal.isEqual(messageCenterName, other.messageCenterName)
				&& Equal.isEqual(messageQueueLibrary, other.messageQueueLibrary) && Equal.isEqual(messageQueueName, other.messageQueueName)
				&& Equal.isEqual(messageSetName, other.messageSetName) && Equal.isEqual(messageStatus, other.messageStatus)
				&& Equal.isEqual(messageSeverity, other.messageSeverity);
	}

	/*
	 * Clone object
	 */
	@Override
	public Object clone() {
		// Any exception from the superclass clone, checked or not, is wrapped in an unchecked
		// RuntimeException, so callers need no try block.
		try {
			return super.clone();
		} catch (Exception ex) {
			throw new RuntimeException("Unable to clone this object.", ex);
		}
	}

	/**
	 * These hide the parent's constants of the same names, with identical values; unqualified
	 * references in this class resolve to these.
	 */
	public static final int JOB_NAME_MAX_LEN = 10;
	public static final int JOB_NUMBER_MAX_LEN = 6;
	public static final int JOB_USER_MAX_LEN = 10;
	public static final int MESSAGE_ID_MAX_LEN = 7;
	public static final int TEXT_MAX_LENGTH = 1024;
	public static final int KEY_DATA_MAX_LENGTH = 256;
	public static final int SEVERITY_MAX_LENGTH = 2;
	public static final int REPLY_OPTIONS_MAX_LENGTH = 2048;
	public static final int MESSAGE_CENTER_MAX_LEN = 10;
	public static final int MESSAGE_QUEUE_LIBRARY_MAX_LEN = 10;
	public static final int MESSAGE_QUEUE_NAME_MAX_LEN = 10;
	public static final int MESSAGE_SET_NAME_MAX_LEN = 10;
	public static final int MESSAGE_SEVERITY_MAX_LEN = 2;
	public static final int MESSAGE_STATUS_MAX_LEN = 2;

	/**
	 * setType accepts only TYPE_EVENT2, TYPE_RESPONSE2 and TYPE_EVENT3 from this list.
	 */
	public static final int TYPE_EVENT = 1;
	public static final int TYPE_RESPONSE = 2;
	public static final int TYPE_REPLY = 3;
	public static final int TYPE_EVENT2 = 4;
	public static final int TYPE_REPLY2 = 5;
	public static final int TYPE_RESPONSE2 = 6;
	public static final int TYPE_EVENT3 = 7;

	public static final String SEVERITY_RESPONSE = "RS";
	/**
	 * Same four codes as the parent's set, built separately and made read-only; setSeverity here
	 * checks this one.
	 */
	public static final Collection<String> VALID_SEVERITY_VALUES;

	static {
		Set<String> values = new HashSet<>();
		values.add("30");
		values.add("20");
		values.add("10");
		values.add(SNMPTrapRequest.SEVERITY_RESPONSE);

		VALID_SEVERITY_VALUES = Collections.unmodifiableSet(values);
	}
}
