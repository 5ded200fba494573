package com.elratia.common.as400.ex;

/**
 * A failure tied to an IBM i job; the message names the job.
 */
public class JobException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Base of the not-found and not-authorized job exceptions; catching it handles both.
	 */
	public JobException(String message, Throwable cause) {
		super(message, cause);
	}
}
