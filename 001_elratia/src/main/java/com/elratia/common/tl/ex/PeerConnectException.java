/*
 * Checked base for peer connection failures; a given cause is attached through initCause.
 */
package com.elratia.common.tl.ex;

public class PeerConnectException extends Exception
{
	public PeerConnectException(String message)
	{
		super(message);
	}

	public PeerConnectException(String message, Throwable throwable)
	{
		super(message);
		initCause(throwable);
	}
}
