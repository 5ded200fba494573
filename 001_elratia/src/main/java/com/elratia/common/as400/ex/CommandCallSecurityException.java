package com.elratia.common.as400.ex;

/**
 * Thrown when a command could not be run on the IBM i for lack of authority.
 */
public class CommandCallSecurityException extends CommandCallException {
	private static final long serialVersionUID = 1L;

	/**
	 * Catch this before CommandCallException, because it is a subclass of it.
	 */
	public CommandCallSecurityException(CommandExecutionResponse response, Throwable cause) {
		super(response, cause);
	}
}
