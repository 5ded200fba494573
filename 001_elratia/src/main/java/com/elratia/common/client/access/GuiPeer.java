/*
 * Gives the GUI client a SimplePeer subclass whose factory method builds an instance and starts it
 * before returning it.
 */
package com.elratia.common.client.access;

import com.elratia.common.tl.SimplePeer;
import com.elratia.common.tl.ex.PeerStartupException;

/**
 * SimplePeer used by the GUI client.
 *
 */
public class GuiPeer extends SimplePeer {
	protected GuiPeer() throws PeerStartupException {
	}

	public static GuiPeer createAnInstance() throws PeerStartupException {
		final GuiPeer instance = new GuiPeer();
		instance.startup();
		return instance;
	}

}
