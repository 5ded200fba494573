/*
 * Event recording which peer connected and the peer it connected to; the no-argument constructor
 * leaves both IDs null. PeerEventListener routes it to peerConnected.
 */
package com.elratia.common.tl.event;

import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.tl.PeerID;

public class PeerConnectEvent extends GenericEvent
{
	private static final long serialVersionUID = -3966980864195159391L;

	private PeerID peerID;
	private PeerID originPeerID;

	public PeerConnectEvent()
	{
	}

	public PeerConnectEvent(PeerID connectedPeer, PeerID originPeerID)
	{
		this.peerID = connectedPeer;
		this.originPeerID = originPeerID;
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
		return "Peer " + this.peerID + " has connected to " + this.originPeerID;
	}
}
