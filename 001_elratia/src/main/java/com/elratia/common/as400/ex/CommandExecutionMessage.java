/*
 * Holds one server message as plain serializable fields, filled through setters from a jt400
 * AS400Message, so a command response can carry its messages without the jt400 object. getTypeText
 * turns the stored type code into a label for display.
 */
package com.elratia.common.as400.ex;

import com.ibm.as400.access.AS400Message;

import java.io.Serializable;

/**
 * One message returned by a command run on the IBM i, copied out of the jt400 AS400Message so it can
 * travel between peers.
 */
public class CommandExecutionMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private long dateTimeSent;
	private String messageID;
	private String messageFile;
	private String messageFileLib;
	private String text;
	private String secondLevelText;
	private int severity;
	/**
	 * Holds an AS400Message type code, the same value that getTypeText labels.
	 */
	private int type;

	/**
	 * Returns a readable name for an AS400Message type code.
	 */
	public static String getTypeText(int type) {
		// Several jt400 codes share one label: both notify codes give "Notify", both escape codes
		// give "Escape" and the five reply codes give "Reply". Any other code, say 99, gives
		// "Unknown (99)".
		switch (type) {
		case AS400Message.COMPLETION:
			return "Completion";
		case AS400Message.DIAGNOSTIC:
			return "Diagnostic";
		case AS400Message.INFORMATIONAL:
			return "Informational";
		case AS400Message.INQUIRY:
			return "Inquiry";
		case AS400Message.SENDERS_COPY:
			return "Sender's copy";
		case AS400Message.REQUEST:
			return "Request";
		case AS400Message.REQUEST_WITH_PROMPTING:
			return "Request with prompting";
		case AS400Message.NOTIFY:
		case AS400Message.NOTIFY_NOT_HANDLED:
			return "Notify";
		case AS400Message.ESCAPE:
		case AS400Message.ESCAPE_NOT_HANDLED:
			return "Escape";
		case AS400Message.REPLY_NOT_VALIDITY_CHECKED:
		case AS400Message.REPLY_VALIDITY_CHECKED:
		case AS400Message.REPLY_MESSAGE_DEFAULT_USED:
		case AS400Message.REPLY_SYSTEM_DEFAULT_USED:
		case AS400Message.REPLY_FROM_SYSTEM_REPLY_LIST:
			return "Reply";
		default:
			return "Unknown (" + type + ")";
		}
	}

	public void setDateTimeSent(long dateTimeSent) {
		this.dateTimeSent = dateTimeSent;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public void setMessageFile(String messageFile) {
		this.messageFile = messageFile;
	}

	public void setMessageFileLib(String messageFileLib) {
		this.messageFileLib = messageFileLib;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSecondLevelText(String secondLevelText) {
		this.secondLevelText = secondLevelText;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String toString() {
		// Unset fields print as "null", so a message without an ID reads "null - text".
		// CommandExecutionResponse.getMessageString returns this format.
		return messageID + " - " + text;
	}
}
