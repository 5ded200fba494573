/*
 * Base listener that dispatches generic events by runtime type to two abstract callbacks, passing
 * each event's peer and origin IDs. Subclasses implement peerConnected and peerDisconnected. Null
 * events and events of any other type are ignored without error.
 */
package com.elratia.common.tl.event;

import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.tl.PeerID;

public abstract class PeerEventListener implements SimpleEventListener
{

	protected abstract void peerConnected(PeerID connectedPeer, PeerID originPeerID);

	protected abstract void peerDisconnected(PeerID disconnectedPeer, PeerID originPeerID);

	@Override
	public void serviceEvent(GenericEvent ev)
	{
		if (ev == null)
			return;

		if (ev instanceof PeerConnectEvent)
		{
			PeerConnectEvent realEv = (PeerConnectEvent) ev;
			peerConnected(realEv.getPeerID(), realEv.getOriginPeerID());
			return;
		}

		if (ev instanceof PeerDisconnectEvent)
		{
			PeerDisconnectEvent realEv = (PeerDisconnectEvent) ev;
			peerDisconnected(realEv.getPeerID(), realEv.getOriginPeerID());
			return;
		}
	}
}
