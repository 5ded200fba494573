package com.elratia.common.as400.ex;

/**
 * Thrown when a command could not be run on the IBM i; the message is the command of the response.
 */
public class CommandCallException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommandCallException(CommandExecutionResponse response, Throwable cause) {
		// A null response gives a null message; otherwise the command text becomes the message.
		super((response == null) ? null : response.getCommand(), cause);
	}
}
