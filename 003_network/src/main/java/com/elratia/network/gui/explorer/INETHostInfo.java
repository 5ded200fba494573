package com.elratia.network.gui.explorer;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;

public interface INETHostInfo {

	/**
	 * Gets the SystemIID.
	 *
	 * @return The SystemIID.
	 */
	SystemIID getSystemIID ();
	
	/**
	 * Sets the SystemIID.
	 *
	 * @param iid The SystemIID.
	 */
	void setSystemIID(SystemIID iid);

	/**
	 * Sets the ProductIID.
	 *
	 * @param iid The ProductIID.
	 */
	void setProductIID (ProductIID iid);

	/**
	 * Sets the Proxy Peer.
	 *
	 * @param p The Proxy Peer for the connections target system.
	 */
	void setProxy (Proxy p);

	/**
	 * Returns the ConnectionInfo for the host entry.
	 *
	 * @return The ConnectionInfo.
	 */
	ConnectionInfo getConnectionInfo ();

	/**
	 * Returns the ProductIID that identifies the product on the host.
	 */
	ProductIID getProductIID ();
	
	/**
	 * Returns the Proxy peer for the connection to the server.
	 *
	 * @return The proxy peer for the Server connection.
	 */
	Proxy getProxy ();
	
	/**
	 * Marks whether this host entry currently has a live connection.
	 */
	void setConnected (boolean connected);
}
