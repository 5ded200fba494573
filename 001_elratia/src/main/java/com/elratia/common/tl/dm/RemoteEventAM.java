package com.elratia.common.tl.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.tl.PeerID;

/**
 * Delivers the events of one peer to listeners on other peers.
 */
public interface RemoteEventAM extends IAbstractManager
{
	void addListenerToPeer(PeerID who, SimpleEventListener l) throws ActionFailedException;

	/**
	 * The remote listener is named by its lingering object ID on the peer who, not by a local
	 * reference.
	 */
	void registerRemoteListener(String lingeringObjectID, PeerID who);
}
