package com.elratia.common.tl.monitor;

import com.elratia.common.tl.processor.Command;

/**
 * A monitor threshold that was crossed; built by the monitor product's data queue parser. The flags go
 * back into the data queue record, the message becomes a status.
 */
public class MonitorThresholdCommand extends Command
{
	private static final long serialVersionUID = 6239478310928715008L;

	/**
	 * No constructor argument or setter fills these fields, so each stays null unless it is set
	 * outside this class.
	 */
	private String flags;
	private String messageText;
	private String messageID;
	private String severity;

	public String getFlags()
	{
		return flags;
	}

	public String getMessageText()
	{
		return messageText;
	}

	public String getMessageID()
	{
		return messageID;
	}

	/**
	 * @return I, W or A
	 */
	public String getSeverity()
	{
		return severity;
	}
}
