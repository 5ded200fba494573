/*
 * Carries one console message and any reply to it as plain fields behind getters and setters, used
 * through the IMessage interface and the Proxy base. The message type is kept as a string:
 * setType(int) writes its decimal form, getType parses it back and gives -1 when it is not an
 * integer, and getTypeString turns the parsed code into text from the class's resource bundle.
 * Several accessor pairs have names that differ from their fields, and two pairs share the system
 * name field.
 */
package com.elratia.common.core.console;

import com.elratia.common.core.busobj.IMessage;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Date;

public class ConsoleMessage extends Proxy implements IMessage
{
	private static final long serialVersionUID = 7402246311378213694L;
	/**
	 * Looked up by class and used only by getTypeString to turn type codes into display text.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ConsoleMessage.class);

	private String sendingJobName;
	private String sendingJobNumber;

	private int messageDataLength;
	private int messageDateSystemFormat;
	private String messageFileLibrary;
	private String messageAlertOption;
	private String messageSetConditionMet;
	private Date messageDate;
	private String messageFile;
	private String messageQueue;
	private String messageId;
	/**
	 * setMessageKey and getMessageKey pass the array reference itself in and out, so a caller that
	 * changes the array afterwards changes this message's key as well.
	 */
	private byte[] messageKey;
	private int messageReceivedLength;
	private int messageSetNumber;
	private String sendingProgramName;
	private String sendingProgramStatement;
	private String messageQueueLibrary;
	private int messageSeverity;

	private String messageStatus;

	/**
	 * Type as text, numeric or not; both setType overloads write it, and getType and getTypeString
	 * decide how it is read.
	 */
	private String messageType;

	private String sendingUserName;

	private String systemName;
	private String createdSystem;

	private String messageCenterName;
	private String assignedMessageGroup;
	private String messageGroup;
	private String messageSet;
	private String messageDataExistenceIndicator;
	private int messageMilliseconds;

	/**
	 * Reached through setFirstLevelText and getFirstLevelText, alongside secondLevelText.
	 */
	private String messageText;

	private String secondLevelText;

	// Reply attributes
	private String replyValue;
	private Date replyDate;
	private String replyJobName;
	private String replyJobNumber;
	private String replyUserName;
	private String replySystem;
	private int replyMessageSetNumber;

	public void setCreatedSystem(String createdSystem)
	{
		this.createdSystem = createdSystem;
	}

	public String getCreatedSystem()
	{
		return createdSystem;
	}

	public void setMessageDateSystemFormat(int messageDateSystemFormat)
	{
		this.messageDateSystemFormat = messageDateSystemFormat;
	}

	public int getMessageDateSystemFormat()
	{
		return messageDateSystemFormat;
	}

	public void setMessageMilliseconds(int messageMilliseconds)
	{
		this.messageMilliseconds = messageMilliseconds;
	}

	public int getMessageMilliseconds()
	{
		return messageMilliseconds;
	}

	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}

	public String getSystemName()
	{
		return systemName;
	}

	public void setMessageGroup(String messageGroup)
	{
		this.messageGroup = messageGroup;
	}

	public String getMessageGroup()
	{
		return messageGroup;
	}

	public void setMessageSet(String messageSet)
	{
		this.messageSet = messageSet;
	}

	public String getMessageSet()
	{
		return messageSet;
	}

	public void setMessageSetNumber(int messageSetNumber)
	{
		this.messageSetNumber = messageSetNumber;
	}

	public int getMessageSetNumber()
	{
		return messageSetNumber;
	}

	public void setMessageSetConditionMet(String messageSetConditionMet)
	{
		this.messageSetConditionMet = messageSetConditionMet;
	}

	public String getMessageSetConditionMet()
	{
		return messageSetConditionMet;
	}

	public void setMessageStatus(String messageStatus)
	{
		this.messageStatus = messageStatus;
	}

	public String getMessageStatus()
	{
		return messageStatus;
	}

	/**
	 * Stores the text unchanged, so a non-numeric value such as "ABC" makes getType return -1 and
	 * getTypeString return "ABC" itself.
	 */
	public void setType(String messageType)
	{
		this.messageType = messageType;
	}

	public void setMessageCenterName(String messageCenterName)
	{
		this.messageCenterName = messageCenterName;
	}

	public String getMessageCenterName()
	{
		return messageCenterName;
	}

	public void setMessageDataLength(int messageDataLength)
	{
		this.messageDataLength = messageDataLength;
	}

	public int getMessageDataLength()
	{
		return messageDataLength;
	}

	public void setMessageReceivedLength(int messageReceivedLength)
	{
		this.messageReceivedLength = messageReceivedLength;
	}

	public int getMessageReceivedLength()
	{
		return messageReceivedLength;
	}

	public void setSendingProgramStatement(String sendingProgramStatement)
	{
		this.sendingProgramStatement = sendingProgramStatement;
	}

	public String getSendingProgramStatement()
	{
		return sendingProgramStatement;
	}

	public void setAssignedMessageGroup(String assignedMessageGroup)
	{
		this.assignedMessageGroup = assignedMessageGroup;
	}

	public String getAssignedMessageGroup()
	{
		return assignedMessageGroup;
	}

	public void setMessageDataExistenceIndicator(String messageDataExistenceIndicator)
	{
		this.messageDataExistenceIndicator = messageDataExistenceIndicator;
	}

	public String getMessageDataExistenceIndicator()
	{
		return messageDataExistenceIndicator;
	}

	public void setReplyValue(String replyValue)
	{
		this.replyValue = replyValue;
	}

	public String getReplyValue()
	{
		return replyValue;
	}

	public void setReplyDate(Date replyDate)
	{
		this.replyDate = replyDate;
	}

	public Date getReplyDate()
	{
		return replyDate;
	}

	public void setReplyJobName(String replyJobName)
	{
		this.replyJobName = replyJobName;
	}

	public String getReplyJobName()
	{
		return replyJobName;
	}

	public void setReplyJobNumber(String replyJobNumber)
	{
		this.replyJobNumber = replyJobNumber;
	}

	public String getReplyJobNumber()
	{
		return replyJobNumber;
	}

	public void setReplyUserName(String replyUserName)
	{
		this.replyUserName = replyUserName;
	}

	public String getReplyUserName()
	{
		return replyUserName;
	}

	public void setReplySystem(String replySystem)
	{
		this.replySystem = replySystem;
	}

	public String getReplySystem()
	{
		return replySystem;
	}

	public void setReplyMessageSetNumber(int replyMessageSetNumber)
	{
		this.replyMessageSetNumber = replyMessageSetNumber;
	}

	public int getReplyMessageSetNumber()
	{
		return replyMessageSetNumber;
	}

	public void setMessageQueue(String messageQueue)
	{
		this.messageQueue = messageQueue;
	}

	public String getMessageQueue()
	{
		return messageQueue;
	}

	public void setMessageQueueLibrary(String messageQueueLibrary)
	{
		this.messageQueueLibrary = messageQueueLibrary;
	}

	public String getMessageQueueLibrary()
	{
		return messageQueueLibrary;
	}

	/**
	 * Keeps the caller's Date object itself; java.util.Date is mutable, so later changes to that
	 * object show up here, and the same holds for setReplyDate.
	 */
	public void setMessageDate(Date messageDate)
	{
		this.messageDate = messageDate;
	}

	public Date getMessageDate()
	{
		return messageDate;
	}

	public void setFirstLevelText(String messageText)
	{
		this.messageText = messageText;
	}

	public String getFirstLevelText()
	{
		return messageText;
	}

	public String getSecondLevelText()
	{
		return secondLevelText;
	}

	public void setSendingJobName(String sendingJobName)
	{
		this.sendingJobName = sendingJobName;
	}

	public String getSendingJobName()
	{
		return sendingJobName;
	}

	public void setSendingJobNumber(String sendingJobNumber)
	{
		this.sendingJobNumber = sendingJobNumber;
	}

	public String getSendingJobNumber()
	{
		return sendingJobNumber;
	}

	public void setSeverity(int messageSeverity)
	{
		this.messageSeverity = messageSeverity;
	}

	public int getSeverity()
	{
		return messageSeverity;
	}

	public void setMessageFileName(String messageFile)
	{
		this.messageFile = messageFile;
	}

	public String getMessageFileName()
	{
		return messageFile;
	}

	public void setMessageFileLibrary(String messageFileLibrary)
	{
		this.messageFileLibrary = messageFileLibrary;
	}

	/**
	 * Returns the field written by setMessageFileLibrary; the getter's name does not follow the
	 * setter's, so search for both when renaming.
	 */
	public String getLibraryName()
	{
		return messageFileLibrary;
	}

	public void setAlertOption(String messageAlertOption)
	{
		this.messageAlertOption = messageAlertOption;
	}

	public String getAlertOption()
	{
		return messageAlertOption;
	}

	public void setMessageId(String messageID)
	{
		this.messageId = messageID;
	}

	public String getMessageId()
	{
		return messageId;
	}

	/**
	 * Parses the stored type once through getType and picks resource text by code. For example a
	 * stored "05" parses to 5 and yields the "inquiry" text, while " 5" fails to parse, becomes
	 * -1, and is returned as " 5".
	 */
	public String getTypeString()
	{
		int type = getType();
		String typeString = "";

		switch (type)
		{
			case 1:
				typeString = rbh.getText("completion");
				break;

			case 2:
				typeString = rbh.getText("diagnostic");
				break;

			// Type is not numeric, show the raw value.
			case -1:
				typeString = messageType;
				break;

			case 4:
				typeString = rbh.getText("informational");
				break;

			case 5:
				typeString = rbh.getText("inquiry");
				break;

			case 6:
				typeString = rbh.getText("senders_copy");
				break;

			case 8:
				typeString = rbh.getText("request");
				break;

			case 10:
				typeString = rbh.getText("request_with_prompting");
				break;

			case 14:
				typeString = rbh.getText("notify");
				break;

			case 15:
				typeString = rbh.getText("escape");
				break;

			case 16:
				typeString = rbh.getText("notify_not_handled");
				break;

			case 17:
				typeString = rbh.getText("escape_not_handled");
				break;

			case 21:
				typeString = rbh.getText("reply_not_validity_checked");
				break;

			case 22:
				typeString = rbh.getText("reply_validity_checked");
				break;

			case 23:
				typeString = rbh.getText("reply_message_default_used");
				break;

			case 24:
				typeString = rbh.getText("reply_system_default_used");
				break;

			case 25:
				typeString = rbh.getText("reply_from_system_reply_list");
				break;

			// Codes not listed, such as 3 or 7, keep the empty string assigned above rather than
			// falling back to the raw value.
			default:
				break;
		}
		return typeString;
	}

	public void setSendingProgram(String sendingProgramName)
	{
		this.sendingProgramName = sendingProgramName;
	}

	public String getSendingProgram()
	{
		return sendingProgramName;
	}

	public void setSendingUser(String sendingUserName)
	{
		this.sendingUserName = sendingUserName;
	}

	/**
	 * Reads sendingUserName; like getSendingProgram, the accessor name drops the field's "Name"
	 * suffix.
	 */
	public String getSendingUser()
	{
		return sendingUserName;
	}

	/**
	 * Any exception, including NumberFormatException for null, blank or non-numeric text, gives
	 * -1, so a stored "-1" and a non-number both read as -1 and getTypeString shows either one as
	 * the raw stored text.
	 */
	public int getType()
	{
		try
		{
			return java.lang.Integer.parseInt(messageType);
		}
		catch (Exception ex)
		{
			return -1;
		}
	}

	public String getReplyStatus()
	{
		return "";
	}

	/**
	 * Reads the same field as getSystemName, and setSystem and setSystemName both write it, so the
	 * last call of either one wins.
	 */
	public String getSystem()
	{
		return systemName;
	}

	/**
	 * Goes through setType(String) with the decimal text, so setType(14) keeps "14" and a later
	 * getType returns 14.
	 */
	public void setType(int type)
	{
		String typeString = java.lang.Integer.toString(type);
		setType(typeString);
	}

	public void setReplyStatus(String replyStatus)
	{
	}

	public void setSystem(String systemName)
	{
		this.systemName = systemName;
	}

	/**
	 * @param messageKey the messageKey to set
	 */
	@Override
	public void setMessageKey(byte[] messageKey)
	{
		this.messageKey = messageKey;
	}

	/**
	 * @param secondLevelText the secondLevelText to set
	 */
	public void setSecondLevelText(String secondLevelText)
	{
		this.secondLevelText = secondLevelText;
	}

	/**
	 * @return the messageKey
	 */
	@Override
	public byte[] getMessageKey()
	{
		return messageKey;
	}
}
