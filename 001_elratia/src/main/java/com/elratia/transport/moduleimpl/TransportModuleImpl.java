package com.elratia.transport.moduleimpl;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.ModuleDescriptor;
import com.elratia.common.tl.module.ModuleException;
import com.elratia.common.tl.module.ModuleLifecycle;
import com.elratia.transport.moduleimpl.dm.PeerInfoManager;
import com.elratia.transport.moduleimpl.dm.RemoteEventAMImpl;
import com.elratia.transport.moduleimpl.dm.TCPTunnelAMImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Module-Init-Class of the transport module: registers the peer's own managers
 * (PEER.PeerInfoManager, PEER.RemoteEventAM, PEER.TCPTunnelAM), through which other peers find the
 * managers of this peer, listen to its events and open tunnels. The module's processors are found in
 * its jar by GenericJarModule.
 */
public class TransportModuleImpl implements ModuleLifecycle {

    private static final Logger logger = LogManager.getLogger(TransportModuleImpl.class);

    /**
     * Holds only the names this module registered, so shutdown removes these and leaves managers
     * registered by other modules.
     */
    private List<String> registeredNames = new ArrayList<String>();

    @Override
    public void startup(HeavyweightPeer peer, ModuleDescriptor desc) throws ModuleException {
        logger.debug("The transport module is starting up...");

        // Registered in this order. If a registration throws, the managers registered before it
        // stay registered and listed, so shutdown still removes them.
        IAbstractManager[] array = { new PeerInfoManager(peer), new RemoteEventAMImpl(peer), new TCPTunnelAMImpl() };
        for (int i = 0; i < array.length; i++) {
            ManagerRegistry.registerManager(array[i]);
            registeredNames.add(array[i].getName());
        }
    }

    @Override
    public void shutdown() throws ModuleException {
        logger.debug("The transport module is shutting down...");

        for (String name : registeredNames) {
            ManagerRegistry.removeManager(name);
        }
        // Emptied so a second shutdown, or one after a new startup, does not remove the same names
        // again.
        registeredNames.clear();
    }
}
