package com.elratia.common.core.access;

/**
 * Thrown when an object could not be saved.
 */
public class NotSavedException extends DataException {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only; there is no constructor with a cause.
	 */
	public NotSavedException(String message) {
		super(message);
	}
}
