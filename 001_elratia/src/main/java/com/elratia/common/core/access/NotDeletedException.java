package com.elratia.common.core.access;

/**
 * Thrown when an object could not be deleted.
 */
public class NotDeletedException extends DataException {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only; there is no constructor with a cause.
	 */
	public NotDeletedException(String message) {
		super(message);
	}
}
