/*
 * Command that answers another command, holding an arbitrary response object and, optionally, the
 * command it answers.
 */
package com.elratia.common.tl.processor;

import com.elratia.common.tl.IDFactory;

public class CommandResponse extends Command {

	private Object response;
	private Command command;

	public CommandResponse() {
		this(null);
	}

	public CommandResponse(Object obj) {
		// Runs after Command's field initializer, so the command ID drawn there is replaced by a
		// response ID.
		arbitraryID = IDFactory.nextResponseID();
		setResponse(obj);
	}

	public Command getCommand() {
		return command;
	}

	public Object getResponse() {
		return response;
	}

	/**
	 * @param command The command to set.
	 */
	public void setCommand(Command command) {
		this.command = command;
	}

	/**
	 * @param response The response to set.
	 */
	public void setResponse(Object response) {
		this.response = response;
	}
}
