package com.elratia.common.as400.ex;

/**
 * Thrown when a command could not be run on the IBM i; carries the response gathered so far.
 */
public class CommandCallException extends Exception {
	private static final long serialVersionUID = 1L;

	private final CommandExecutionResponse response;

	public CommandCallException(CommandExecutionResponse response, Throwable cause) {
		super((response == null) ? null : response.getCommand(), cause);
		this.response = response;
	}

	public CommandExecutionResponse getResponse() {
		return response;
	}
}
