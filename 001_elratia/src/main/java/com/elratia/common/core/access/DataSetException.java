package com.elratia.common.core.access;

/**
 * Thrown when a DataSet can not be created, read or closed.
 */
public class DataSetException extends DataException {
	private static final long serialVersionUID = 1L;

	public DataSetException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause for logs and getCause.
	 */
	public DataSetException(String message, Throwable cause) {
		super(message, cause);
	}
}
