package com.elratia.common.client.explorer;

import com.elratia.common.client.access.ConnectionInfo;

/**
 * A window holding connections to hosts, told when the connection definitions change.
 */
public interface ConnectionAware
{
	/**
	 * @return true when the window is connected through the connection
	 */
	public boolean isConnected(ConnectionInfo ci);

	/**
	 * Updates the window after connection definitions were added, changed or removed.
	 */
	public void updateConnections();
}
