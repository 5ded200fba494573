package com.elratia.common.tl.console;

import com.elratia.common.tl.processor.Command;

/**
 * A console reply to record in the reply history; built by the console product's data queue parser.
 */
public class ReplyHistoryCommand extends Command
{
	/**
	 * Keep fixed: peers that hold a different value cannot deserialize this command.
	 */
	private static final long serialVersionUID = 6239478310928715006L;
}
