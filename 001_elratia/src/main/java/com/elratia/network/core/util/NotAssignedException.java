package com.elratia.network.core.util;

import com.elratia.common.core.access.DataException;

/**
 * Indicates that a requested item has not been assigned.
 *
 */
public class NotAssignedException extends DataException {

	/**
	 * The message is passed to DataException unchanged.
	 */
	public NotAssignedException(String msg) {
		super(msg);
	}
	
	public NotAssignedException(String msg, Throwable e) {
		super(msg, e);
	}
}
