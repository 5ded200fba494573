package com.elratia.common.core.access;

/**
 * Thrown when the requested data does not exist.
 */
public class NoDataException extends DataException {
	private static final long serialVersionUID = 1L;

	public NoDataException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause for logs and getCause.
	 */
	public NoDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
