package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.DataSetException;

/**
 * Thrown when a data set can not be reloaded.
 */
public class ReloadException extends DataSetException {
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the cause, so the failure behind the reload is not lost.
	 */
	public ReloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
