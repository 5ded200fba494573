/*
 * Resource-unavailable exception with its own serial version that passes the message and optional
 * cause to its superclass; it restates Serializable and adds no state.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.core.access.ResourceUnavailableException;

import java.io.Serializable;

public class PeerResourceDisconnectedException extends ResourceUnavailableException implements Serializable
{

	private static final long serialVersionUID = -5489024771345736444L;

	public PeerResourceDisconnectedException(String message)
	{
		super(message);
	}

	public PeerResourceDisconnectedException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
