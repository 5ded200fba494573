/*
 * Declares read and write accessors for a system message record: identity, message file, two
 * levels of text, sending job details, queue, date, reply and alert status, and a numeric type.
 * The constants are the int codes named for each message type.
 */
package com.elratia.common.core.busobj;

import java.util.Date;

public interface IMessage {

	/**
	 * The type codes have gaps, for example there is no 3, 7 or 9, so they cannot serve as a dense
	 * array index.
	 */
	int OS400_COMPLETION = 1;
	int OS400_DIAGNOSTIC = 2;
	int OS400_INFORMATIONAL = 4;
	int OS400_INQUIRY = 5;
	int OS400_SENDERS_COPY = 6;
	int OS400_REQUEST = 8;
	int OS400_REQUEST_WITH_PROMPTING = 10;
	int OS400_NOTIFY = 14;
	int OS400_ESCAPE = 15;
	int OS400_NOTIFY_NOT_HANDLED = 16;
	int OS400_ESCAPE_NOT_HANDLED = 17;
	int OS400_REPLY_NOT_VALIDITY_CHECKED = 21;
	int OS400_REPLY_VALIDITY_CHECKED = 22;
	int OS400_REPLY_MESSAGE_DEFAULT_USED = 23;
	int OS400_REPLY_SYSTEM_DEFAULT_USED = 24;
	int OS400_REPLY_FROM_SYSTEM_REPLY_LIST = 25;	
	
	String getMessageId();
	String getLibraryName();
	int getSeverity();
	int getType();
	String getTypeString();
	String getMessageFileName();
	String getFirstLevelText();
	String getSendingJobNumber();
	String getSendingProgram();
	String getSendingJobName();
	String getSendingUser();
	Date getMessageDate();
	String getReplyStatus();
	String getSystem();
	/**
	 * The message key is raw bytes rather than text.
	 */
	byte[] getMessageKey();
	String getMessageQueueLibrary();
	String getSecondLevelText();
	String getMessageQueue();
	String getAlertOption();
	String getName();
	String getDescription();
	String getMessageSet();
	String getMessageCenterName();
	String getMessageStatus();
	
	// Setter
	void setMessageFileLibrary(String messageFileLibrary);
	/**
	 * No setters are declared for getTypeString, getName, getDescription or getLibraryName.
	 */
	void setSeverity(int severity);
	void setType(int type);
	void setMessageFileName(String messageFileName);
	void setFirstLevelText(String firstLevelText);
	void setSendingJobNumber(String sendingJobNumber);
	void setSendingProgram(String sendingProgram);
	void setSendingJobName(String sendingJobName);
	void setSendingUser(String sendingUser);
	void setMessageDate(Date messageDate);
	void setReplyStatus(String replyStatus);
	void setSystem(String system);
	void setMessageKey(byte[] messageKey);
	void setMessageQueueLibrary(String messageQueueLibrary);
	void setSecondLevelText(String secondaryMessageText);
	void setMessageQueue(String messageQueueName);
	void setMessageId(String messageId);
	void setAlertOption(String alertOption);
	void setMessageSet(String messageSet);
	void setMessageCenterName(String name);
	void setMessageStatus(String messageStatus);
}
