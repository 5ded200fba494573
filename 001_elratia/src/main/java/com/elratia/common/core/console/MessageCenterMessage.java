package com.elratia.common.core.console;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ValidationHelper;

public class MessageCenterMessage extends CommonVersionedObject
{
	/**
	 * The center name is trimmed on the right before this length check, so trailing spaces do not
	 * count.
	 */
	public static final int MAXLEN_CENTER_NAME = 10;

	public static final int MAXLEN_MESSAGE_TEXT = 256;

	public static final String RESP_REQ_NO = "*NO";

	public static final String RESP_REQ_YES = "*YES";

	private String messageCenter = null;

	private String messageText = null;

	private boolean responseRequired = false;

	public MessageCenterMessage()
	{
		super();
	}

	public MessageCenterMessage(String messageCenter, String messageText)
	{
		this(messageCenter, messageText, false);
	}

	public MessageCenterMessage(String messageCenter, String messageText, boolean requireResponse)
	{
		this.setMessageCenter(messageCenter);
		this.setMessageText(messageText);
		this.setResponseRequired(requireResponse);
	}

	/**
	 * Builds the SENDMC command; single quotes in the text and the center name are doubled so they
	 * stay inside the quoted parameter.
	 */
	public String buildSndMsgCommand()
	{
		// A no-argument instance has null fields until the setters run, so this guards against
		// building from it.
		if (messageCenter == null)
			throw new IllegalStateException("Message Center name is null.");

		if (messageText == null)
			throw new IllegalStateException("Message text is null.");

		// The response-required flag is not part of the command; RESP_REQ_YES and RESP_REQ_NO are
		// not used here.
		String command = "SENDMC MSG('" + messageText.replaceAll("'", "''") + "') MSGCTR("
			+ messageCenter.replaceAll("'", "''") + ")";

		return command;
	}

	public String getMessageCenter()
	{
		return messageCenter;
	}

	public void setMessageCenter(String messageCenter)
	{
		String fldName = "Message Center Name";

		// Ensure the setting we're given is not null:
		ValidationHelper.checkForNull(fldName, messageCenter);

		// Trim the value we're given to remove any extra trailing spaces:
		String wrkName = Convert.trimR(messageCenter);

		// There is no such thing as an blank '' message center instance name:
		ValidationHelper.checkForBlankIgnoreNull(fldName, wrkName);

		// Length check:
		ValidationHelper.validateLength(fldName, MAXLEN_CENTER_NAME, wrkName);

		// Only the right-trimmed value is stored; leading spaces are kept.
		this.messageCenter = wrkName;
	}

	public String getMessageText()
	{
		return messageText;
	}

	public void setMessageText(String messageText)
	{
		String fldName = "Message Text";

		// Ensure the setting we're given is not null:
		ValidationHelper.checkForNull(fldName, messageText);

		// Trim the value we're given to remove any extra trailing spaces:
		String wrkText = Convert.trimR(messageText);

		// There is no such thing as an blank '' message text:
		ValidationHelper.checkForBlankIgnoreNull(fldName, wrkText);

		// Length check:
		ValidationHelper.validateLength(fldName, MAXLEN_MESSAGE_TEXT, wrkText);

		// Stored right-trimmed; for example "Hello  " is kept as "Hello".
		this.messageText = wrkText;
	}

	public boolean getResponseRequired()
	{
		return responseRequired;
	}

	public void setResponseRequired(boolean required)
	{
		responseRequired = required;
	}
}
