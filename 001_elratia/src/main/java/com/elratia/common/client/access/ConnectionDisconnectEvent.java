/*
 * Peer-disconnect event that can carry the ConnectionInfo of the departing peer and turns it into
 * a readable message. A peer id is mandatory when the two-argument constructor is used. The
 * no-argument constructor performs no check and sets no connection.
 */
package com.elratia.common.client.access;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.event.PeerDisconnectEvent;

public class ConnectionDisconnectEvent extends PeerDisconnectEvent {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(ConnectionDisconnectEvent.class);

	private static final long serialVersionUID = -4676685042368354874L;
	private ConnectionInfo ci;

	public ConnectionDisconnectEvent() {
	}

	public ConnectionDisconnectEvent(PeerID peerId, PeerID originPeerId) {
		super(peerId, originPeerId);
		// Runs after the superclass constructor, so a null peer id still ends in
		// IllegalArgumentException.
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
		PeerDescriptor pd = getPeerID().getPeerDescriptor();
		// A set ConnectionInfo wins over the descriptor name; if neither gives a name, the
		// localized unknown text is used.
		if (ci != null) {
			description = ci.getSystemAlias();
		} else if ((pd != null) && (pd.findName() != null)) {
			description = pd.findName();
		}

		return rbh.getMsg("peer_disconnected", description);
	}
}
