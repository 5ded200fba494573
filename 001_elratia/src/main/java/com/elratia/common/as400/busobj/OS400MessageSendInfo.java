/*
 * Carries the parameters of one message send: which message or impromptu text, its type, and where
 * it goes (a message queue with its library, a user, the history log, the system operator). The
 * class declares getters only, so every value it reports comes from the field initialisers or from
 * the serialized form.
 */
package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * A message to send with QMHSNDM: message ID and file or impromptu text, type (1 completion, 2
 * diagnostic, 4 inquiry, else informational) and the destinations.
 */
public class OS400MessageSendInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string rather than null, so getMsgData gives "" while no text has been
	 * stored; every other field starts at null, 0 or false.
	 */
	private String msgData = "";
	private String msgFile;
	private String msgFileLib;
	private String msgID;
	private int msgType;
	private String sendToMsgQueue;
	private String sendToMsgQueueLib;
	private String sendToUser;
	private boolean sendToHistoryLog;
	private boolean sendToQSYSOPR;

	public String getMsgData() {
		return msgData;
	}

	public String getMsgFile() {
		return msgFile;
	}

	public String getMsgFileLib() {
		return msgFileLib;
	}

	public String getMsgID() {
		return msgID;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getSendToMsgQueue() {
		return sendToMsgQueue;
	}

	public String getSendToMsgQueueLib() {
		return sendToMsgQueueLib;
	}

	public String getSendToUser() {
		return sendToUser;
	}

	public boolean isSendToHistoryLog() {
		return sendToHistoryLog;
	}

	public boolean isSendToQSYSOPR() {
		return sendToQSYSOPR;
	}
}
