package com.elratia.common.tl.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.tl.busobj.TunnelEndpointSocket;

/**
 * Opens a socket to a port of the machine that runs the peer serving this manager.
 */
public interface TCPTunnelAM extends IAbstractManager
{
	/**
	 * The returned endpoint must be attached to another one before the bytes it reads go anywhere.
	 */
	TunnelEndpointSocket open(int port) throws ActionFailedException;
}
