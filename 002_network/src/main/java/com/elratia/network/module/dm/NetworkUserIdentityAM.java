/*
 * Resolves a user identity for the system that this host or node belongs to. The constructor
 * accepts only a HostPeer or a NodePeer. findIdentity reads the system IID from that peer's
 * configuration and asks the given identity for its entry under that IID, written as a decimal
 * string.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.UserIdentityAM;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

/**
 * This class implements the functions of the UserIdentityAM interface within the context of a Host / Node.
 * 
 */
public class NetworkUserIdentityAM extends AbstractManager implements UserIdentityAM {

    /**
     * This is a HostPeer or a NodePeer, because the constructor rejects every other peer type.
     */
    private HeavyweightPeer peer;

    /**
     * Construct an initialized UserIdentityAM instance for the given Host or Node Peer.
     * 
     * @param peer
     *            The Host or Node Peer instance.
     */
    public NetworkUserIdentityAM(HeavyweightPeer peer) {
        if (peer == null) {
            throw new NullPointerException("The Peer passed in is null.");
        }

        // Rejecting other peer types here means the two branches in findIdentity cover every peer
        // this object can hold.
        if (!(peer instanceof HostPeer) && !(peer instanceof NodePeer)) {
            throw new IllegalArgumentException("The peer passed in is not a Host or Node: " + peer.getClass().getName());
        }

        this.peer = peer;
        setName("COMMON.UserIdentityAM");
    }

    public UserIdentity findIdentity(UserIdentity identity, String systemName) throws ActionFailedException {
        if (identity == null) {
            throw new NullPointerException("The identity passed in is null.");
        }

        // -1 marks "not found". A configuration that itself reports -1 is treated the same way and
        // also fails.
        int siid = -1;

        if (peer instanceof HostPeer) {
            HostConfig config = ((HostPeer) peer).getHostConfig();
            siid = config.getSystemIID();
        }
        else if (peer instanceof NodePeer) {
            NodeConfig config = ((NodePeer) peer).getNodeConfig();
            siid = config.getSystemIID();
        }

        if (siid == -1) {
            throw new ActionFailedException("Unable to determine the System IID of the Host/Node.", null);
        }

        // The IID is passed as plain decimal text; for example IID 42 looks up the identity under
        // "42".
        String s = Integer.toString(siid);
        return identity.getIdentity(s);
    }
}
