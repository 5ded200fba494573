/*
 * Checked exception whose second constructor attaches the cause through initCause, not through the
 * superclass constructor.
 */
package com.elratia.common.tl.ex;

public class NotConnectedException extends Exception
{

	public NotConnectedException(String message)
	{
		super(message);
	}

	public NotConnectedException(String message, Throwable throwable)
	{
		super(message);
		initCause(throwable);
	}
}
