package com.elratia.network.gui.explorer;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.tl.SimplePeer;

/**
 * This interface is implemented by components that make available a peer.
 */

public interface INETServerConnection {
	
	/**
	 * Returns the Simple Peer that provides access to the NET application.
	 * 
	 * @return The Simple Peer that provides access to the NET application.
	 */
	SimplePeer getGuiPeer();
	
	/**
   * Gets the {@link ConnectionInfo} from the connection manager.
   * 
   * @param userID Peer ID to look up {@link ConnectionInfo}.
   * @return The {@link ConnectionInfo} found in the connection manager.
   */
	ConnectionInfo getConnectionInfoFromManagerXML(long userID);
	
}
