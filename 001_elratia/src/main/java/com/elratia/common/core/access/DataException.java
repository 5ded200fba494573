package com.elratia.common.core.access;

/**
 * Base of the exceptions thrown when data can not be loaded, saved or deleted.
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause for logs and getCause.
	 */
	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
}
