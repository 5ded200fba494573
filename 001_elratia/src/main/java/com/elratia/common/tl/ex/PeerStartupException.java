/*
 * Checked exception for startup failures; a given cause is attached via initCause after
 * construction.
 */
package com.elratia.common.tl.ex;

public class PeerStartupException extends Exception
{
	public PeerStartupException(String message)
	{
		super(message);
	}

	public PeerStartupException(String message, Throwable throwable)
	{
		super(message);
		initCause(throwable);
	}
}
