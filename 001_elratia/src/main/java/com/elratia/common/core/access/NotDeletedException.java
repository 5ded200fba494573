package com.elratia.common.core.access;

/**
 * Thrown when an object could not be deleted.
 */
public class NotDeletedException extends DataException {
	private static final long serialVersionUID = 1L;

	public NotDeletedException() {
		super();
	}

	public NotDeletedException(String message) {
		super(message);
	}

	public NotDeletedException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotDeletedException(Throwable cause) {
		super(cause);
	}
}
