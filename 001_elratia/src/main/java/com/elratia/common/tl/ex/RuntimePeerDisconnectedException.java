/*
 * Unchecked disconnection exception, so it can be thrown without a throws clause; the cause goes
 * straight to the RuntimeException constructor.
 */
package com.elratia.common.tl.ex;

import java.io.Serializable;

public class RuntimePeerDisconnectedException extends RuntimeException implements Serializable
{

	private static final long serialVersionUID = 4447635210867431444L;

	public RuntimePeerDisconnectedException(String message)
	{
		super(message);
	}

	public RuntimePeerDisconnectedException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
