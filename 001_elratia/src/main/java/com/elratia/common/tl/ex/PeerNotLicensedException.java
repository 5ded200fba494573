/*
 * Connect exception subtype that carries only a message, with no cause.
 */
package com.elratia.common.tl.ex;

public class PeerNotLicensedException extends PeerConnectException
{
	public PeerNotLicensedException(String message)
	{
		super(message);
	}
}
