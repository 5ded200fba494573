/*
 * Peer-connect event that can carry the ConnectionInfo of the peer that connected and renders a
 * readable message naming that peer. The two-argument constructor requires a peer id. The
 * no-argument constructor skips that check and leaves the connection unset.
 */
package com.elratia.common.client.access;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.event.PeerConnectEvent;

public class ConnectionConnectEvent extends PeerConnectEvent {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(ConnectionConnectEvent.class);

	private static final long serialVersionUID = 2956223306720436778L;
	private ConnectionInfo ci;

	public ConnectionConnectEvent() {
	}

	public ConnectionConnectEvent(PeerID peerId, PeerID originPeerId) {
		super(peerId, originPeerId);
		// Checked after super runs, so a null peer id is rejected with IllegalArgumentException.
		if (peerId == null)
			throw new IllegalArgumentException(rbh.getText("peerId_required"));
	}

	public void setConnectionInfo(ConnectionInfo who) {
		ci = who;
	}

	public ConnectionInfo getConnectionInfo() {
		return ci;
	}

	public String toString() {
		String description = rbh.getText("unknown");
		PeerDescriptor pd = null;

		pd = getPeerID().getPeerDescriptor();
		// The name is chosen in order: the connection's alias, then the peer descriptor's name,
		// else the localized unknown text.
		if (ci != null) {
			description = ci.getSystemAlias();
		} else if ((pd != null) && (pd.findName() != null)) {
			description = pd.findName();
		}

		return rbh.getMsg("peer_connected", description);
	}

}
