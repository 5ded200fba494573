package com.elratia.common.core.access;

/**
 * Thrown when an object is saved under a key that another object already holds.
 */
public class ExistsAlreadyException extends DataException {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only; there is no constructor with a cause.
	 */
	public ExistsAlreadyException(String message) {
		super(message);
	}
}
