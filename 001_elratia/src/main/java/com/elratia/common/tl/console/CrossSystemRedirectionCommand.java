package com.elratia.common.tl.console;

import com.elratia.common.tl.processor.Command;

/**
 * A console message redirected to another system; built by the console product's data queue parser.
 */
public class CrossSystemRedirectionCommand extends Command
{
	/**
	 * Keep fixed: peers that hold a different value cannot deserialize this command.
	 */
	private static final long serialVersionUID = 6239478310928715004L;
}
