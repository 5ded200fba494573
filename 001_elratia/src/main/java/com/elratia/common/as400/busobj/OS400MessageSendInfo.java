package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * A message to send with QMHSNDM: message ID and file or impromptu text, type (1 completion, 2
 * diagnostic, 4 inquiry, else informational) and the destinations.
 */
public class OS400MessageSendInfo implements Serializable {
	private static final long serialVersionUID = 1L;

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

	public void setMsgData(String msgData) {
		this.msgData = msgData;
	}

	public String getMsgFile() {
		return msgFile;
	}

	public void setMsgFile(String msgFile) {
		this.msgFile = msgFile;
	}

	public String getMsgFileLib() {
		return msgFileLib;
	}

	public void setMsgFileLib(String msgFileLib) {
		this.msgFileLib = msgFileLib;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getSendToMsgQueue() {
		return sendToMsgQueue;
	}

	public void setSendToMsgQueue(String sendToMsgQueue) {
		this.sendToMsgQueue = sendToMsgQueue;
	}

	public String getSendToMsgQueueLib() {
		return sendToMsgQueueLib;
	}

	public void setSendToMsgQueueLib(String sendToMsgQueueLib) {
		this.sendToMsgQueueLib = sendToMsgQueueLib;
	}

	public String getSendToUser() {
		return sendToUser;
	}

	public void setSendToUser(String sendToUser) {
		this.sendToUser = sendToUser;
	}

	public boolean isSendToHistoryLog() {
		return sendToHistoryLog;
	}

	public void setSendToHistoryLog(boolean sendToHistoryLog) {
		this.sendToHistoryLog = sendToHistoryLog;
	}

	public boolean isSendToQSYSOPR() {
		return sendToQSYSOPR;
	}

	public void setSendToQSYSOPR(boolean sendToQSYSOPR) {
		this.sendToQSYSOPR = sendToQSYSOPR;
	}
}
