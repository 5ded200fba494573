/*
 * DataException subtype whose two constructors pass a message, and optionally a cause, straight to
 * the parent.
 */
package com.elratia.common.core.access;

public class TooManyUpdatedException extends DataException {

	public TooManyUpdatedException(final String message) {
		super(message);
	}

	public TooManyUpdatedException(final String s, final Throwable throwable) {
		super(s, throwable);
	}
	
}
