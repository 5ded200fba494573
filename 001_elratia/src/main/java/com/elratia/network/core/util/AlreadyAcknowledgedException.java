package com.elratia.network.core.util;

import com.elratia.common.core.access.DataException;

/**
 * The acknowledge operation on a status message was not successful because that message
 * had previously been acknowledged.
 *
 */
public class AlreadyAcknowledgedException extends DataException {

	/**
	 * Thrown when a status message that was already acknowledged is acknowledged again.
	 */
	public AlreadyAcknowledgedException(String msg) {
		super(msg);
	}
	
	/**
	 * Keeps the underlying cause available to callers.
	 */
	public AlreadyAcknowledgedException(String msg, Throwable e) {
		super(msg, e);
	}
}
