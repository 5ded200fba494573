package com.elratia.transport.moduleimpl.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.tl.busobj.TunnelEndpointSocket;
import com.elratia.common.tl.busobj.TunnelEndpointSocketImpl;
import com.elratia.common.tl.dm.TCPTunnelAM;

import java.net.Socket;

/**
 * The TCPTunnelAM is used for establishing a socket connection to an arbitrary
 * port.
 * 
 *
 */
public class TCPTunnelAMImpl extends AbstractManager implements TCPTunnelAM {

    public TCPTunnelAMImpl() {
        setName("PEER.TCPTunnelAM");
    }

    /**
     * Attempt to open a connection to the specified port on "localhost", i.e.
     * the host running the peer that serves this manager.
     * 
     * @return a socket to the specified port
     * @throws ActionFailedException
     *             if the socket could not be created
     */
    @Override
    public TunnelEndpointSocket open(int port) throws ActionFailedException {

        try {
            // "localhost" resolves on the host serving this manager, not on the caller's host.
            Socket s = new Socket("localhost", port);
            return new TunnelEndpointSocketImpl(s);
        } catch (Exception ex) {
            throw new ActionFailedException("Unable to open a socket.", ex);
        }
    }
}
