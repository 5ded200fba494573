/*
 * Carries one SNMP trap request: job identity, message ID and text, status key data, severity,
 * type, reply options and message-queue details. Lengths are checked as each value is set. Most
 * string setters skip null, so the earlier value stays, and send non-null values to
 * ValidationHelper against the MAX_LEN constants below. Severity and type guard each other:
 * whichever is set second must fit the first, so "RS" goes only with TYPE_RESPONSE2 and "10", "20"
 * or "30" only with TYPE_EVENT2 or TYPE_EVENT3.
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

public class SNMPSecureTrapRequest extends NetworkBusinessObject {

	/**
	 * Message handler for this class; setSeverity takes its type-mismatch text from it.
	 */
	private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SNMPSecureTrapRequest.class);

	private static final long serialVersionUID = 4376632099449471959L;

	/**
	 * Message ID and key data start as empty strings through their setters, which pass the length
	 * checks; reply options start empty and are written directly. In a subclass that overrides
	 * those two setters, these calls run the overrides, before the subclass constructor body.
	 */
	public SNMPSecureTrapRequest() {
		setMessageID("");
		setStatusKeyData("");
		this.replyOptions = "";
	}

	private int systemIID;
	private int sourcePiid; // Product Instance IID
	private String jobName;
	private String jobNumber;
	private String jobUser;
	private String statusKeyData;
	private int statusOID;
	/**
	 * Null until setNodeDateTime is called, and that setter refuses null.
	 */
	private Timestamp nodeDateTime;
	private String messageID;
	private String severity;
	private String text;
	private String replyOptions;
	/**
	 * 0 until setType runs; setSeverity reads 0 as "no type chosen", and setType only ever stores
	 * 4, 6 or 7.
	 */
	private int type;
	private String messageCenterName;
	private String messageQueueLibrary;
	private String messageQueueName;
	private String messageSetName;
	private String messageStatus;
	private int messageSeverity;

	public String getJobName() {
		return jobName;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public String getJobUser() {
		return jobUser;
	}

	public String getMessageID() {
		return messageID;
	}

	/**
	 * @return the nodeDateTime
	 */
	public Timestamp getNodeDateTime() {
		return nodeDateTime;
	}

	public int getSourceProductIID() {
		return sourcePiid;
	}

	public String getReplyOptions() {
		return replyOptions;
	}

	/**
	 * @return Severity code: 10, 20, 30 or RS (response)
	 */
	public String getSeverity() {
		return severity;
	}

	/**
	 * @return Short severity text, or the severity code itself for a response
	 */
	public String getShortSeverityText() {
		// Requires severity to be set: a null severity fails at the equals call. "RS" comes back
		// unchanged, while "10", "20" or "30" is handed to Status.getShortStatusText.
		String toReturn;

		if (severity.equals(SEVERITY_RESPONSE))
			toReturn = severity;
		else
			toReturn = Status.getShortStatusText(severity);

		return toReturn;
	}

	public String getStatusKeyData() {
		return statusKeyData;
	}

	public int getStatusOID() {
		return statusOID;
	}

	public int getSystemIID() {
		return systemIID;
	}

	/**
	 * @return text (up to 1024 in length)
	 */
	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public String getMessageCenterName() {
		return messageCenterName;
	}

	public String getMessageQueueLibrary() {
		return messageQueueLibrary;
	}

	public String getMessageQueueName() {
		return messageQueueName;
	}

	public String getMessageSetName() {
		return messageSetName;
	}

	public int getMessageSeverity() {
		return messageSeverity;
	}

	public String getMessageStatus() {
		return messageStatus;
	}

	public void setJobName(String jobName) {

		// A null argument is ignored and leaves the current value. Anything else must fit
		// JOB_NAME_MAX_LEN (10 characters) before it is stored. The other job, message and queue
		// string setters follow the same pattern with their own limits.
		if (jobName != null) {
			ValidationHelper.validateLength("Job Name", SNMPSecureTrapRequest.JOB_NAME_MAX_LEN, jobName);
			this.jobName = jobName;
		}

	}

	public void setJobNumber(String jobNumber) {

		if (jobNumber != null) {
			ValidationHelper.validateLength("Job Number", SNMPSecureTrapRequest.JOB_NUMBER_MAX_LEN, jobNumber);
			this.jobNumber = jobNumber;
		}

	}

	public void setJobUser(String jobUser) {

		if (jobUser != null) {
			ValidationHelper.validateLength("Job User", SNMPSecureTrapRequest.JOB_USER_MAX_LEN, jobUser);
			this.jobUser = jobUser;
		}

	}

	public void setSourceProductIID(int sourcePiid) {
		this.sourcePiid = sourcePiid;
	}

	public void setMessageID(String messageID) {

		if (messageID != null) {
			ValidationHelper.validateLength("Message ID", SNMPSecureTrapRequest.MESSAGE_ID_MAX_LEN, messageID);
			this.messageID = messageID;
		}

	}

	/**
	 * @param nodeDateTime
	 *            the nodeDateTime to set
	 */
	public void setNodeDateTime(Timestamp nodeDateTime) {

		// Unlike the string setters, null is rejected here rather than ignored.
		if (nodeDateTime == null)
			throw new NullPointerException(StdMsg.nullValue("Status Node Date/Time"));

		this.nodeDateTime = nodeDateTime;
	}

	public void setReplyOptions(String replyOptions) {
		// Stored as given, without a length check and without the "*ACK" prefix that the array
		// form adds.
		this.replyOptions = replyOptions;
	}

	/**
	 * Joins the entries into one comma-separated string that always starts with "*ACK": {"Y","N"}
	 * gives "*ACK,Y,N", and a null or empty array gives just "*ACK". A null entry is appended as
	 * the text "null" by string concatenation.
	 */
	public void setReplyOptions(String[] replyList) {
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

	public void setSeverity(String severity) {
		// Length is checked on the raw argument, then the value is upper-cased, so "rs" is
		// accepted as "RS"; anything outside VALID_SEVERITY_VALUES throws.
		ValidationHelper.validateLength("Severity", SNMPSecureTrapRequest.SEVERITY_MAX_LENGTH, severity);
		severity = severity.toUpperCase();
		if (!VALID_SEVERITY_VALUES.contains(severity))
			throw new IllegalArgumentException(StdMsg.invalidValue("Severity", severity));

		// a type of 0 means no type has been set yet
		if (type != 0) {
			// Pairing rule shared with setType: with type 6 only "RS" passes, and with type 4 or 7
			// only the numeric codes pass. For example, type 4 with "rs" becomes "RS", fails every
			// clause and throws the invalid_for_type message, leaving the old severity in place.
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

	public void setStatusKeyData(String statusKeyData) {

		if (statusKeyData != null) {
			ValidationHelper.validateLength("Key Data", SNMPSecureTrapRequest.KEY_DATA_MAX_LENGTH, statusKeyData);
			this.statusKeyData = statusKeyData;
		}

	}

	public void setStatusOID(int statusOID) {
		this.statusOID = statusOID;
	}

	public void setText(String text) {
		// Has no null check of its own, unlike the name setters, so null goes straight to
		// ValidationHelper; the limit is 1024 characters.
		ValidationHelper.validateLength("Text", SNMPSecureTrapRequest.TEXT_MAX_LENGTH, text);
		this.text = text;
	}

	public void setType(int type) {

		// Only TYPE_EVENT2 (4), TYPE_EVENT3 (7) and TYPE_RESPONSE2 (6) are accepted; 1, 2, 3 and 5
		// throw.
		if (type != TYPE_EVENT2 && type != TYPE_EVENT3 && type != TYPE_RESPONSE2)
			throw new IllegalArgumentException(StdMsg.invalidValue("Type", type));

		if (severity != null) {
			// Same pairing as setSeverity, checked from the other side: with severity "30", type 6
			// throws "Type 6 not valid for severity 30" and type stays unchanged. With no severity
			// yet, any of the three types is stored.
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

	public void setSystemIID(int systemIID) {
		this.systemIID = systemIID;
	}

	public void setMessageCenterName(String messageCenterName) {
		if (messageCenterName != null) {
			ValidationHelper.validateLength("Message Center Name", SNMPSecureTrapRequest.MESSAGE_CENTER_MAX_LEN, messageCenterName);
			this.messageCenterName = messageCenterName;
		}
	}

	public void setMessageQueueLibrary(String messageQueueLibrary) {
		if (messageQueueLibrary != null) {
			ValidationHelper.validateLength("Message Queue Library", SNMPSecureTrapRequest.MESSAGE_QUEUE_LIBRARY_MAX_LEN, messageQueueLibrary);
			this.messageQueueLibrary = messageQueueLibrary;
		}
	}

	public void setMessageQueueName(String messageQueueName) {
		if (messageQueueName != null) {
			ValidationHelper.validateLength("Message Queue Name", SNMPSecureTrapRequest.MESSAGE_QUEUE_NAME_MAX_LEN, messageQueueName);
			this.messageQueueName = messageQueueName;
		}
	}

	public void setMessageSetName(String messageSetName) {
		if (messageSetName != null) {
			ValidationHelper.validateLength("Message Set Name", SNMPSecureTrapRequest.MESSAGE_SET_NAME_MAX_LEN, messageSetName);
			this.messageSetName = messageSetName;
		}
	}

	public void setMessageStatus(String messageStatus) {
		if (messageStatus != null) {
			ValidationHelper.validateLength("Message Status", SNMPSecureTrapRequest.MESSAGE_STATUS_MAX_LEN, messageStatus);
			this.messageStatus = messageStatus;
		}
	}

	/**
	 * Stored without any range or length check.
	 */
	public void setMessageSeverity(int messageSeverity) {
		this.messageSeverity = messageSeverity;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		if (!(o instanceof SNMPSecureTrapRequest))
			return false;

		SNMPSecureTrapRequest other = (SNMPSecureTrapRequest) o;

		// The superclass must agree first; then all nineteen fields are compared through
		// Equal.isEqual, ints included.
		return super.equals(o) && Equal.isEqual(jobName, other.jobName) && Equal.isEqual(jobNumber, other.jobNumber) && Equal.isEqual(jobUser, other.jobUser)
				&& Equal.isEqual(type, other.type) && Equal.isEqual(messageID, other.messageID) && Equal.isEqual(nodeDateTime, other.nodeDateTime)
				&& Equal.isEqual(sourcePiid, other.sourcePiid) && Equal.isEqual(replyOptions, other.replyOptions) && Equal.isEqual(severity, other.severity)
				&& Equal.isEqual(statusKeyData, other.statusKeyData) && Equal.isEqual(statusOID, other.statusOID) && Equal.isEqual(systemIID, other.systemIID)
				&& Equal.isEqual(text, other.text) && Equal.isEqual(messageCenterName, other.messageCenterName)
				&& Equal.isEqual(messageQueueLibrary, other.messageQueueLibrary) && Equal.isEqual(messageQueueName, other.messageQueueName)
				&& Equal.isEqual(messageSetName, other.messageSetName) && Equal.isEqual(messageStatus, other.messageStatus)
				&& Equal.isEqual(messageSeverity, other.messageSeverity);
	}

	/**
	 * Maximum lengths passed to ValidationHelper by the matching setters.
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
	 * Type codes; setType accepts only 4, 6 and 7 of these.
	 */
	public static final int TYPE_EVENT = 1;
	public static final int TYPE_RESPONSE = 2;
	public static final int TYPE_REPLY = 3;
	public static final int TYPE_EVENT2 = 4;
	public static final int TYPE_REPLY2 = 5;
	public static final int TYPE_RESPONSE2 = 6;
	public static final int TYPE_EVENT3 = 7;

	// 'RS' is the code value for RESPONSE
	public static final String SEVERITY_RESPONSE = "RS";
	/**
	 * Allowed severity codes "10", "20", "30" and "RS". The static block fills the set once and
	 * wraps it read-only, so callers can test membership but not add codes.
	 */
	public static final Collection<String> VALID_SEVERITY_VALUES;

	static {
		Set<String> values = new HashSet<>();
		values.add("30");
		values.add("20");
		values.add("10");
		values.add(SNMPSecureTrapRequest.SEVERITY_RESPONSE);

		VALID_SEVERITY_VALUES = Collections.unmodifiableSet(values);
	}
}
