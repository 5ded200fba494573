/*
 * Holds one status message record: its severity, host and node timestamps, text, acknowledgement
 * and reply state, job details, assignment, ticket and notes. Static tables translate a severity
 * among its two-digit code, two-letter short form, int value and display text, and the parallel
 * arrays share one index order: information, warning, attention. Setters enforce length limits
 * through ValidationHelper and reject negative IDs, and most nullable string setters ignore null,
 * so the earlier value stays. getDisplayableStatus combines replyStatus with acknowledgedWaiting,
 * and equals compares every stored field except nodeName, severityAsInt and tablerow.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.sql.Timestamp;
import java.util.ArrayList;

public class Status extends NetworkBusinessObject {
	/**
	 * Must stay declared above the arrays that call it, because static initializers run in text
	 * order and would otherwise see rbh as null.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(Status.class.getName());

	private static final long serialVersionUID = 5165821538310054420L;

	public static final int SORT_PRODUCT_NAME = 800;
	public static final int SORT_NODE_DATE_TIME = 801;
	public static final int SORT_HOST_DATE_TIME = 802;
	public static final int SORT_ACK_WAITING = 803;
	public static final int SORT_SEVERITY = 804;
	public static final int SORT_HOST = 805;
	public static final int SORT_NODE = 806;
	public static final int SORT_TEXT = 807;
	public static final int SORT_ASSIGNED_TO = 808;

	private int hostProductIID;
	private int nodeRequestOID;
	private int nodeProductIID;
	private int nodeSystemIID;
	private int nodeProductProductIID;
	private String severity;
	private Timestamp nodeDateTime;
	private Timestamp hostDateTime;
	private String text;

	private boolean acknowledgedWaiting;
	private String acknowledgedBy;
	private Timestamp acknowledgedHostDateTime;
	private int alertMessageID;
	private String statusKeyData;
	private String productName;
	private String replyStatus;
	private String replyOptions;
	private Timestamp escalateDateTime;
	private String jobName;
	private String jobNumber;
	private String jobUser;
	private byte[] binaryData;
	/**
	 * Set only inside setSeverity, together with severity, from the matching SEVERITY_VALUES_INT
	 * entry; it stays 0 until a call succeeds.
	 */
	private int severityAsInt;
	private String nodeName;
	private String assignedTo;
	private String ticket;
	private String notes;
	/**
	 * Carried for display only: no validation, and equals does not compare it.
	 */
	private int tablerow;

	public static final int PRODUCT_NAME_MAX_LENGTH = 50;
	public static final int TEXT_MAX_LENGTH = 1024;
	public static final int KEY_DATA_MAX_LENGTH = 256;
	public static final int ACKNOWLEDGED_BY_MAX_LENGTH = 10;
	public static final int SEVERITY_MAX_LENGTH = 2;
	public static final int ACKNOWLEDGED_OPTIONS_LINE_MAX_LENGTH = 2048;
	public static final int REPLY_STATUS_MAX_LENGTH = 1;
	public static final int REPLY_OPTIONS_MAX_LENGTH = 2048;
	public static final int JOB_NAME_MAX_LENGTH = 10;
	public static final int JOB_NUMBER_MAX_LENGTH = 6;
	public static final int JOB_USER_MAX_LENGTH = 10;
	public static final int BINARY_DATA_MAX_LENGTH = 16;
	public static final int ASSIGNED_TO_MAX_LENGTH = 10;
	public static final int TICKET_MAX_LENGTH = 50;
	public static final int NOTES_MAX_LENGTH = 1024;

	/**
	 * Field labels passed to ValidationHelper and StdMsg so that error messages name the field
	 * that failed.
	 */
	private static final String FLD_ACK_BY = "Acknowledged By";
	private static final String FLD_ALERT_ID = "Robot Alert message identifier";
	private static final String FLD_SEVERITY = "Severity";
	private static final String FLD_REPLY_STATUS = "Reply Status";
	private static final String FLD_HOST_DATE_TIME = "Status Host Date/Time";
	private static final String FLD_NODE_DATE_TIME = "Status Node Date/Time";
	private static final String FLD_HOST_ID = "Host ID";
	private static final String FLD_NODE_ID = "Node ID";

	/**
	 * Severity codes are two-digit strings, which is why SEVERITY_MAX_LENGTH is 2.
	 */
	public static final String SEVERITY_INFO = "30";
	public static final String SEVERITY_WARN = "20";
	public static final String SEVERITY_ATTN = "10";

	public static final int SEVERITY_INFO_INT = 30;
	public static final int SEVERITY_WARN_INT = 20;
	public static final int SEVERITY_ATTN_INT = 10;

	public static final String SEVERITY_INFO_SHORT = "IN";
	public static final String SEVERITY_WARN_SHORT = "WR";
	public static final String SEVERITY_ATTN_SHORT = "AT";

	/**
	 * Display texts come from the resource bundle once, at class load, in the same info, warn,
	 * attn order as the three arrays below and the *_INDEX values.
	 */
	public static String[] SEVERITY_STRINGS = { rbh.getStdMsg("informational_noun"), rbh.getStdMsg("warning_noun"),
			rbh.getStdMsg("attention_noun") };

	public static String[] VALID_SEVERITY_VALUES = { SEVERITY_INFO, SEVERITY_WARN, SEVERITY_ATTN };
	public static String[] SEVERITY_VALUES_SHORT = { SEVERITY_INFO_SHORT, SEVERITY_WARN_SHORT, SEVERITY_ATTN_SHORT };
	public static int[] SEVERITY_VALUES_INT = { SEVERITY_INFO_INT, SEVERITY_WARN_INT, SEVERITY_ATTN_INT };
	/**
	 * Positions into the severity arrays above; getLongStatusText reads SEVERITY_STRINGS through
	 * them, so they must match the array order.
	 */
	public static int SEVERITY_INFO_INDEX = 0;
	public static int SEVERITY_WARN_INDEX = 1;
	public static int SEVERITY_ATTN_INDEX = 2;

	public static final String ACKNOWLEDGE_WAITING_YES = "1";
	public static final String ACKNOWLEDGE_WAITING_NO = "0";

	/**
	 * "1" means waiting and "0" means no, matched by position to ACKNOWLEDGE_WAITING_STRINGS.
	 */
	public static String[] ACKNOWLEDGE_WAITING_VALUES = { ACKNOWLEDGE_WAITING_YES, ACKNOWLEDGE_WAITING_NO };

	public static String[] ACKNOWLEDGE_WAITING_STRINGS = { rbh.getStdMsg("yes"), rbh.getStdMsg("no") };

	/**
	 * Index 0 is the waiting text and index 1 is the acknowledged text, as getDisplayableStatus
	 * reads them.
	 */
	public static String[] ACKNOWLEDGE_WAITING_STATUS_STRINGS = { rbh.getText("waiting"), rbh.getText("acknowledged") };

	public static String ASSIGNED_STRING = rbh.getText("assigned");
	public static final String ASSIGNED_SERIALIZABLE_VALUE = "0";

	//
	// Multiple choice reply statuses
	//
	public static final String REPLY_STATUS_NONE = "0";
	public static final String REPLY_STATUS_WAITING = "1";
	public static final String REPLY_STATUS_SENT = "2";
	public static final String REPLY_STATUS_REPLIED = "3";

	/**
	 * Each code's numeric value equals its position, so getDisplayableStatus can parse the code as
	 * an index into REPLY_STATUS_STRINGS; for example, "2" gives index 2, the reply_sent text.
	 */
	public static String[] REPLY_STATUS_VALUES = { REPLY_STATUS_NONE, REPLY_STATUS_WAITING, REPLY_STATUS_SENT,
			REPLY_STATUS_REPLIED };

	public static String[] REPLY_STATUS_STRINGS = { rbh.getText("no_reply"), rbh.getText("reply_waiting"),
			rbh.getText("reply_sent"), rbh.getText("replied") };

	// Default value for ticket
	public static String TICKET_DEFAULT = "";
	// Default value for assigned to
	public static String ASSIGNED_TO_DEFAULT = "";
	// Default value for notes
	public static String NOTES_DEFAULT = "";

	/**
	 * Matches case-insensitively: "wr" becomes "WR" and returns "20". Input that is not a short
	 * form comes back unchanged and in its original case, so a numeric code such as "10" passes
	 * straight through. A null argument throws NullPointerException at toUpperCase.
	 */
	public static String getStatusCodeFromShortText(String shortText) {
		String shortTextUpcased = shortText.toUpperCase();

		if (SEVERITY_WARN_SHORT.equals(shortTextUpcased)) {
			return SEVERITY_WARN;
		}

		if (SEVERITY_ATTN_SHORT.equals(shortTextUpcased)) {
			return SEVERITY_ATTN;
		}

		if (SEVERITY_INFO_SHORT.equals(shortTextUpcased)) {
			return SEVERITY_INFO;
		}

		return shortText;
	}

	/**
	 * Reverse of getStatusCodeFromShortText, after the blank and length checks: "20" gives "WR"
	 * and "10" gives "AT". Any other code of up to two characters, such as "99", falls through to
	 * "IN".
	 */
	public static String getShortStatusText(String statusCode) {
		ValidationHelper.checkForNullAndBlank(FLD_SEVERITY, statusCode);
		ValidationHelper.validateLength(FLD_SEVERITY, SEVERITY_MAX_LENGTH, statusCode);

		String statusCodeUpcased = statusCode.toUpperCase();

		if (SEVERITY_WARN.equals(statusCodeUpcased)) {
			return SEVERITY_WARN_SHORT;
		}

		if (SEVERITY_ATTN.equals(statusCodeUpcased)) {
			return SEVERITY_ATTN_SHORT;
		}

		return SEVERITY_INFO_SHORT;
	}

	/**
	 * Same matching as getShortStatusText, but it returns bundle text. An unrecognised code gives
	 * the informational text.
	 */
	public static String getLongStatusText(String statusCode) {
		ValidationHelper.checkForNullAndBlank(FLD_SEVERITY, statusCode);
		ValidationHelper.validateLength(FLD_SEVERITY, SEVERITY_MAX_LENGTH, statusCode);

		String statusCodeUpcased = statusCode.toUpperCase();

		if (SEVERITY_WARN.equals(statusCodeUpcased)) {
			return SEVERITY_STRINGS[SEVERITY_WARN_INDEX];
		}

		if (SEVERITY_ATTN.equals(statusCodeUpcased)) {
			return SEVERITY_STRINGS[SEVERITY_ATTN_INDEX];
		}

		return SEVERITY_STRINGS[SEVERITY_INFO_INDEX];
	}

	/**
	 * Returns the static array itself, not a copy, so any write by a caller changes what
	 * setSeverity accepts.
	 */
	public static String[] getAllSeverityValues() {
		return VALID_SEVERITY_VALUES;
	}

	/**
	 * Also the shared array: writes to it change what setReplyStatus accepts and how
	 * getDisplayableStatus indexes REPLY_STATUS_STRINGS.
	 */
	public static String[] getAllReplyStatusValues() {
		return REPLY_STATUS_VALUES;
	}

	public boolean getAcknowledgedWaiting() {
		return this.acknowledgedWaiting;
	}

	public String getAcknowledgedBy() {
		return this.acknowledgedBy;
	}

	public Timestamp getAcknowledgedHostDateTime() {
		return this.acknowledgedHostDateTime;
	}

	public int getAlertMessageID() {
		return this.alertMessageID;
	}

	public byte[] getBinaryData() {
		return this.binaryData;
	}

	public Timestamp getHostDateTime() {
		return this.hostDateTime;
	}

	public Timestamp getNodeDateTime() {
		return this.nodeDateTime;
	}

	public Timestamp getEscalateDateTime() {
		return this.escalateDateTime;
	}

	public String getStatusKeyData() {
		return this.statusKeyData;
	}

	public int getHostProductIID() {
		return this.hostProductIID;
	}

	public int getNodeProductIID() {
		return this.nodeProductIID;
	}

	public int getNodeProductProductIID() {
		return this.nodeProductProductIID;
	}

	public int getNodeSystemIID() {
		return this.nodeSystemIID;
	}

	public String getProductName() {
		return this.productName;
	}

	public String getJobName() {
		return this.jobName;
	}

	public String getJobNumber() {
		return this.jobNumber;
	}

	public String getJobUser() {
		return this.jobUser;
	}

	public String getSeverity() {
		return this.severity;
	}

	public String getReplyStatus() {
		return this.replyStatus;
	}

	public String getText() {
		return this.text;
	}

	public String getNodeName() {
		return this.nodeName;
	}

	public int getNodeRequestOID() {
		return this.nodeRequestOID;
	}

	/**
	 * Splits the consolidated reply options string into fixed-length entries of
	 * 32 characters each, trimmed, skipping entries that are blank.
	 * 
	 * @return the reply options, or null if no reply options are set
	 */
	public String[] getReplyOptionsList() {

		if (replyOptions != null) {
			ArrayList<String> list = new ArrayList<String>();
			int offset = 32;
			// Example: a length of 70 gives 70/32 + 1 = 3 slices, [0,32), [32,64) and [64,70). A
			// length of exactly 64 makes the third slice [64,64), which is empty and dropped. An
			// empty string yields an empty array, not null.
			int numReplies = (replyOptions.length() / offset) + 1; // add another reply just in case partial exists
			for (int i = 0; i < numReplies; i++) {
				int startIndex = i * offset;
				int endIndex = startIndex + offset;
				// Clamps the last slice so that substring never runs past the end of a partial
				// final entry.
				if (endIndex > replyOptions.length())
					endIndex = replyOptions.length();
				String reply = replyOptions.substring(startIndex, endIndex);
				if (reply.trim().length() > 0) // don't include replies that are completely blank
					list.add(reply.trim());
			}
			String[] replyArray = new String[list.size()];
			list.toArray(replyArray);
			return replyArray;
		}
		return (null);
	}

	public String getReplyOptions() {
		return replyOptions;
	}

	public String getAssignedTo() {
		return assignedTo;
	}

	public String getTicket() {
		return ticket;
	}

	public String getNotes() {
		return notes;
	}

	public void setAcknowledgedWaiting(boolean acknowledgedWaiting) {
		this.acknowledgedWaiting = acknowledgedWaiting;
	}

	/**
	 * Null is ignored and the old value kept. Otherwise the name is length-checked and stored
	 * upper-cased, so "jsmith" is stored as "JSMITH".
	 */
	public void setAcknowledgedBy(String ackBy) {
		if (ackBy != null) {
			ValidationHelper.validateLength(FLD_ACK_BY, ACKNOWLEDGED_BY_MAX_LENGTH, ackBy);
			String ackByUpcased = ackBy.toUpperCase();
			this.acknowledgedBy = ackByUpcased;
		}
	}

	public void setAcknowledgedHostDateTime(Timestamp ackHostDateTime) {
		if (ackHostDateTime != null) {
			this.acknowledgedHostDateTime = ackHostDateTime;
		}
	}

	/**
	 * Zero is accepted; only negative values throw.
	 */
	public void setAlertMessageID(int alertMessageID) {
		if (alertMessageID < 0) {
			throw new IllegalArgumentException(StdMsg.invalidValue(FLD_ALERT_ID, alertMessageID));
		}
		this.alertMessageID = alertMessageID;
	}

	/**
	 * Allows at most 16 bytes and ignores null. The caller's array is stored by reference, so
	 * later changes to it show through this object.
	 */
	public void setBinaryData(byte[] binaryData) {
		if (binaryData != null) {
			if (binaryData.length > BINARY_DATA_MAX_LENGTH) {
				throw new IllegalArgumentException("Length of Binary Data is exceeds the maximum of "
						+ BINARY_DATA_MAX_LENGTH);
			}

			this.binaryData = binaryData;
		}
	}

	/**
	 * Unlike the acknowledgement time, null is rejected here with a NullPointerException naming
	 * the field.
	 */
	public void setHostDateTime(Timestamp hostDateTime) {
		if (hostDateTime == null) {
			throw new NullPointerException(StdMsg.nullValue(FLD_HOST_DATE_TIME));
		}

		this.hostDateTime = hostDateTime;
	}

	public void setNodeDateTime(Timestamp nodeDateTime) {
		if (nodeDateTime == null) {
			throw new NullPointerException(StdMsg.nullValue(FLD_NODE_DATE_TIME));
		}

		this.nodeDateTime = nodeDateTime;
	}

	/**
	 * No null guard, so passing null clears the escalation time.
	 */
	public void setEscalateDateTime(Timestamp escalateDateTime) {
		this.escalateDateTime = escalateDateTime;
	}

	public void setHostProductIID(int hostProductIID) {
		if (hostProductIID < 0) {
			throw new IllegalArgumentException(StdMsg.invalidValue(FLD_HOST_ID, hostProductIID));
		}
		this.hostProductIID = hostProductIID;
	}

	public void setNodeProductIID(int nodeProductIID) {
		if (nodeProductIID < 0) {
			throw new IllegalArgumentException(StdMsg.invalidValue(FLD_NODE_ID, nodeProductIID));
		}
		this.nodeProductIID = nodeProductIID;
	}

	/**
	 * Compares the input case-insensitively with each valid code. On a match it stores the
	 * upper-cased code and the int at the same index; for example, "20" matches index 1 and
	 * severityAsInt becomes 20.
	 */
	public void setSeverity(String severity) {
		ValidationHelper.checkForNullAndBlank(FLD_SEVERITY, severity);
		ValidationHelper.validateLength(FLD_SEVERITY, SEVERITY_MAX_LENGTH, severity);

		String severityUpcased = severity.toUpperCase();

		for (int i = 0; i < VALID_SEVERITY_VALUES.length; i++) {
			if (VALID_SEVERITY_VALUES[i].equalsIgnoreCase(severity)) {
				this.severity = severityUpcased;
				this.severityAsInt = SEVERITY_VALUES_INT[i];
			}
		}

		// Severity validation fails unless a valid value was matched.
		if (this.severity != null && this.severity.equalsIgnoreCase(severity) == true) {
			return;
		} else {
			throw new IllegalArgumentException(StdMsg.invalidValue(FLD_SEVERITY, severityUpcased));
		}
	}

	/**
	 * Same match-then-verify pattern as setSeverity, for the one-character codes "0" to "3". An
	 * invalid code throws and leaves replyStatus unchanged.
	 */
	public void setReplyStatus(String replyStatus) {
		ValidationHelper.checkForNullAndBlank(FLD_REPLY_STATUS, replyStatus);
		ValidationHelper.validateLength(FLD_REPLY_STATUS, REPLY_STATUS_MAX_LENGTH, replyStatus);

		String replyStatusUpcased = replyStatus.toUpperCase();

		for (int i = 0; i < REPLY_STATUS_VALUES.length; i++) {
			if (REPLY_STATUS_VALUES[i].equalsIgnoreCase(replyStatusUpcased)) {
				this.replyStatus = replyStatusUpcased;
			}
		}

		// Reply Status validation fails unless a valid value was matched.
		if (this.replyStatus != null && this.replyStatus.equalsIgnoreCase(replyStatusUpcased) == true) {
			return;
		} else {
			throw new IllegalArgumentException(StdMsg.invalidValue(FLD_REPLY_STATUS, replyStatusUpcased));
		}
	}

	/**
	 * No null guard here: the value goes straight to ValidationHelper and, if accepted, replaces
	 * the field.
	 */
	public void setText(String text) {
		ValidationHelper.validateLength("Text", TEXT_MAX_LENGTH, text);
		this.text = text;
	}

	public void setNodeProductProductIID(int nodeProductProductIID) {
		if (nodeProductProductIID < 0) {
			throw new IllegalArgumentException(StdMsg.invalidValue("Node's Product Product Instance ID",
					nodeProductProductIID));
		}

		this.nodeProductProductIID = nodeProductProductIID;
	}

	/**
	 * Unlike the other IID setters, there is no range check, so negative values are stored.
	 */
	public void setNodeSystemIID(int nodeSystemIID) {
		this.nodeSystemIID = nodeSystemIID;
	}

	/**
	 * Null is ignored, so the key data cannot be cleared to null through this setter.
	 */
	public void setStatusKeyData(String statusKeyData) {
		if (statusKeyData != null) {
			ValidationHelper.validateLength("Key Data", KEY_DATA_MAX_LENGTH, statusKeyData);
			this.statusKeyData = statusKeyData;
		}
	}

	public void setProductName(String productName) {
		ValidationHelper.validateLength("Product Name", PRODUCT_NAME_MAX_LENGTH, productName);
		this.productName = productName;
	}

	public void setJobName(String jobName) {
		if (jobName != null) {
			ValidationHelper.validateLength("Job Name", JOB_NAME_MAX_LENGTH, jobName);
			this.jobName = jobName;
		}
	}

	public void setJobNumber(String jobNumber) {
		if (jobNumber != null) {
			ValidationHelper.validateLength("Job Number", JOB_NUMBER_MAX_LENGTH, jobNumber);
			this.jobNumber = jobNumber;
		}
	}

	/**
	 * Null is ignored, so this setter cannot clear assignedTo to null. isAssigned treats a blank
	 * value as unassigned, so passing ASSIGNED_TO_DEFAULT ("") unassigns.
	 */
	public void setAssignedTo(String assignedTo) {
		if (assignedTo != null) {
			ValidationHelper.validateLength("Assigned To", ASSIGNED_TO_MAX_LENGTH, assignedTo);
			this.assignedTo = assignedTo;
		}
	}

	public void setTicket(String ticket) {
		if (ticket != null) {
			ValidationHelper.validateLength("Ticket", TICKET_MAX_LENGTH, ticket);
			this.ticket = ticket;
		}
	}

	public void setNotes(String notes) {
		if (notes != null) {
			ValidationHelper.validateLength("Notes", NOTES_MAX_LENGTH, notes);
			this.notes = notes;
		}
	}

	public void setJobUser(String jobUser) {
		if (jobUser != null) {
			ValidationHelper.validateLength("Job User", JOB_USER_MAX_LENGTH, jobUser);
			this.jobUser = jobUser;
		}
	}

	/**
	 * The 2048-character limit caps getReplyOptionsList at 2048/32 = 64 non-blank entries. At
	 * exactly 2048 characters, the extra 65th slice is empty and skipped.
	 */
	public void setReplyOptions(String replyOptions) {
		if (replyOptions != null) {
			ValidationHelper.validateLength("Reply Options", REPLY_OPTIONS_MAX_LENGTH, replyOptions);
			this.replyOptions = replyOptions;
		}
	}

	public void setNodeRequestOID(int nodeRequestOID) {
		this.nodeRequestOID = nodeRequestOID;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * Needs super.equals to hold as well. nodeName, severityAsInt and tablerow are not compared,
	 * so two objects that differ only in those fields are equal.
	 */
	public boolean equals(Object o) {
		if (o != null && o instanceof Status) {
			Status other = (Status) o;

			return super.equals(o) && Equal.isEqual(this.statusKeyData, other.statusKeyData)
					&& Equal.isEqual(this.nodeProductIID, other.nodeProductIID)
					&& Equal.isEqual(this.nodeProductProductIID, other.nodeProductProductIID)
					&& Equal.isEqual(this.hostProductIID, other.hostProductIID)
					&& Equal.isEqual(this.nodeRequestOID, other.nodeRequestOID)
					&& Equal.isEqual(this.nodeSystemIID, other.nodeSystemIID)
					&& Equal.isEqual(this.acknowledgedWaiting, other.acknowledgedWaiting)
					&& Equal.isEqual(this.alertMessageID, other.alertMessageID)
					&& Equal.isEqual(this.acknowledgedBy, other.acknowledgedBy)
					&& Equal.isEqual(this.acknowledgedHostDateTime, other.acknowledgedHostDateTime)
					&& Equal.isEqual(this.hostDateTime, other.hostDateTime)
					&& Equal.isEqual(this.nodeDateTime, other.nodeDateTime)
					&& Equal.isEqual(this.escalateDateTime, other.escalateDateTime)
					&& Equal.isEqual(this.productName, other.productName) && Equal.isEqual(this.jobName, other.jobName)
					&& Equal.isEqual(this.jobNumber, other.jobNumber) && Equal.isEqual(this.jobUser, other.jobUser)
					&& Equal.isEqual(this.severity, other.severity) && Equal.isEqual(this.replyStatus, other.replyStatus)
					&& Equal.isEqual(this.text, other.text) && Equal.isEqual(this.replyOptions, other.replyOptions)
					&& Equal.isEqual(binaryData, other.binaryData) && Equal.isEqual(assignedTo, other.assignedTo)
					&& Equal.isEqual(ticket, other.ticket) && Equal.isEqual(notes, other.notes);

		}

		return false;
	}

	/**
	 * Requires replyStatus to be set; on a fresh object the field is null and equals throws
	 * NullPointerException. For code "0", acknowledgedWaiting chooses between the waiting and
	 * acknowledged texts. Any other code is parsed as an index, so "3" gives the replied text.
	 */
	public String getDisplayableStatus() {
		if (replyStatus.equals(REPLY_STATUS_NONE)) {
			if (acknowledgedWaiting)
				return ACKNOWLEDGE_WAITING_STATUS_STRINGS[0];
			else
				return ACKNOWLEDGE_WAITING_STATUS_STRINGS[1];
		} else
			return REPLY_STATUS_STRINGS[Integer.parseInt(replyStatus)];
	}

	/**
	 * Exact string match. Severity codes are digits, so upper-casing in setSeverity does not
	 * change them and "10" matches.
	 */
	public boolean isAttention() {
		return SEVERITY_ATTN.equals(severity);
	}

	public boolean isWarning() {
		return SEVERITY_WARN.equals(severity);
	}

	public boolean isInformation() {
		return SEVERITY_INFO.equals(severity);
	}

	/**
	 * A value made only of whitespace counts as unassigned.
	 */
	public boolean isAssigned() {
		if (assignedTo != null && assignedTo.trim().length() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns the numeric severity (10, 20 or 30), or 0 if setSeverity has never succeeded.
	 */
	public int getStatusAsInt() {
		return this.severityAsInt;
	}

	public int getTablerow() {
		return this.tablerow;
	}

	public void setTablerow(int tablerow) {
		this.tablerow = tablerow;
	}

}
