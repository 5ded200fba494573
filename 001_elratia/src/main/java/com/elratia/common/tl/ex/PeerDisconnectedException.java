package com.elratia.common.tl.ex;

import com.elratia.common.tl.Envelope;

import java.io.Serializable;

/**
 * Envelope-carrying exception with its own serial version ID and no added fields. It declares
 * Serializable again, although Exception already implements it.
 */
public class PeerDisconnectedException extends EnvelopeException implements Serializable
{

	private static final long serialVersionUID = 1207635655807431299L;

	public PeerDisconnectedException(String message, Envelope envelope)
	{
		super(message, envelope);
	}

	public PeerDisconnectedException(String message, Envelope envelope, Throwable t)
	{
		super(message, envelope, t);
	}
}
