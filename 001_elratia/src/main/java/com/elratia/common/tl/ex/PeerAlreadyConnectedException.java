package com.elratia.common.tl.ex;

import com.elratia.common.tl.PeerID;

/**
 * Keeps the ID of the remote peer that was already connected.
 */
public class PeerAlreadyConnectedException extends PeerConnectException
{
	private PeerID theirPeerID;

	public PeerAlreadyConnectedException(PeerID theirPeerID, String message)
	{
		// A null cause is passed to initCause, which leaves no cause set.
		this(theirPeerID, message, null);
	}

	public PeerAlreadyConnectedException(PeerID theirPeerID, String message, Throwable throwable)
	{
		super(message);
		initCause(throwable);

		this.theirPeerID = theirPeerID;
	}

	/**
	 * This allows someone to figure who we were trying to connect to when we threw this exception
	 */
	public PeerID getRemotePeerID()
	{
		return this.theirPeerID;
	}

}
