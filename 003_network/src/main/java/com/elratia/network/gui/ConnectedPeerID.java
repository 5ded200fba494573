/*
 * Holds one peer connection's identity and state for the GUI. It keeps a required ConnectionInfo,
 * optional peer, product and system identifiers, an int connection status limited to 0 through 6,
 * and a disconnectable flag. Equality compares the ConnectionInfo objects, while hashCode and
 * getHashmapKey both use the decimal string of the ConnectionInfo oid.
 */
package com.elratia.network.gui;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.PeerID;

public class ConnectedPeerID
{
	/**
	 * Status codes run 0 to 6 in this order. setConnectionStatus rejects anything below the first
	 * or above the last, so a new code must either fall inside that range or that check must
	 * change with it.
	 */
	public static final int STATUS_DISCONNECTED = 0;
	public static final int STATUS_DISCONNECT_REQUESTED = 1;
	public static final int STATUS_CONNECTION_REQUESTED = 2;
	public static final int STATUS_CONNECTING = 3;
	public static final int STATUS_CONNECTION_ESTABLISHED = 4;
	public static final int STATUS_CONNECTED = 5;
	public static final int STATUS_CONNECTED_SECURE = 6;

	private PeerID peerId;
	private ConnectionInfo connectionInfo;
	private ProductIID productIID;
	private SystemIID systemIID;
	private int connectionStatus = STATUS_DISCONNECTED;
	private boolean disconnectable = true;

	public ConnectedPeerID(ConnectionInfo connectionInfo)
	{
		ValidationHelper.checkForNull("ConnectionInfo", connectionInfo);
		this.connectionInfo = connectionInfo;
	}

	public ConnectionInfo getConnectionInfo()
	{
		return connectionInfo;
	}

	/**
	 * Unlike the constructor, this setter does no null check. A null stored here makes
	 * getHashmapKey and hashCode throw NullPointerException.
	 */
	public void setConnectionInfo(ConnectionInfo connectionInfo)
	{
		this.connectionInfo = connectionInfo;
	}

	public void setConnectionStatus(int connectionStatus)
	{
		// Example: 7 or -1 throws IllegalArgumentException, while 6 is stored.
		if ((connectionStatus < STATUS_DISCONNECTED) || (connectionStatus > STATUS_CONNECTED_SECURE))
			throw new IllegalArgumentException("The connection status " + connectionStatus + " is not supported.");

		this.connectionStatus = connectionStatus;
	}

	public int getConnectionStatus()
	{
		return connectionStatus;
	}

	public boolean isDisconnectable()
	{
		return disconnectable;
	}

	public void setDisconnectable(boolean disconnectable)
	{
		this.disconnectable = disconnectable;
	}

	public PeerID getPeerId()
	{
		return peerId;
	}

	public void setPeerId(PeerID peerId)
	{
		this.peerId = peerId;
	}

	public ProductIID getProductIID()
	{
		return productIID;
	}

	public void setProductIID(ProductIID productIID)
	{
		this.productIID = productIID;
	}

	public SystemIID getSystemIID()
	{
		return systemIID;
	}

	public void setSystemIID(SystemIID systemIID)
	{
		this.systemIID = systemIID;
	}

	/**
	 * An oid of 42 yields the key "42", which is the same string whose hash hashCode returns.
	 */
	public String getHashmapKey()
	{
		return Long.toString(connectionInfo.getOid());
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ConnectedPeerID))
			return false;

		ConnectedPeerID cpi = (ConnectedPeerID) o;
		return (this.getConnectionInfo().equals(cpi.getConnectionInfo()));
	}

	@Override
	public int hashCode()
	{
		return Long.toString(connectionInfo.getOid()).hashCode();
	}
}
