/*
 * Event recording which peer disconnected and the peer it left; the empty constructor leaves both
 * IDs null. PeerEventListener routes it to peerDisconnected.
 */
package com.elratia.common.tl.event;

import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.tl.PeerID;

public class PeerDisconnectEvent extends GenericEvent
{
	private static final long serialVersionUID = 1447483130799754963L;
	private PeerID peerID;
	private PeerID originPeerID;

	public PeerDisconnectEvent()
	{
	}

	public PeerDisconnectEvent(PeerID disconnectedPeer, PeerID originPeer)
	{
		this.peerID = disconnectedPeer;
		this.originPeerID = originPeer;
	}

	public PeerID getPeerID()
	{
		return this.peerID;
	}

	public PeerID getOriginPeerID()
	{
		return this.originPeerID;
	}

	@Override
	public String toString()
	{
		// Null IDs print as "null" through string concatenation.
		return "Peer " + this.peerID + " has disconnected from " + this.originPeerID;
	}
}
