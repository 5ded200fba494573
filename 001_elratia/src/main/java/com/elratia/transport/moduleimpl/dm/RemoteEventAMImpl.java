package com.elratia.transport.moduleimpl.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.access.TLManagerFactory;
import com.elratia.common.tl.dm.RemoteEventAM;
import com.elratia.common.tl.event.RemotePeerEvent;
import com.elratia.transport.moduleimpl.processor.BatchEventHandler;
import com.elratia.transport.moduleimpl.processor.RemoteEventListener;

/**
 * The RemoteEventAM is used for providing remote event notification through some Peer's remote object registry.
 *
 */
public class RemoteEventAMImpl extends AbstractManager implements RemoteEventAM {

    private HeavyweightPeer localPeer;

    public RemoteEventAMImpl(HeavyweightPeer localPeer) {
        ValidationHelper.checkForNull("Local peer", localPeer);
        this.localPeer = localPeer;

        setName("PEER.RemoteEventAM");
    }

    /**
     * Add a listener to an arbitrary Peer. If the Peer is null or this Peer,
     * the listener is added locally.
     * 
     * @throws ActionFailedException
     *             if the peer is unavailable for remote event notification.
     */
    @Override
    public void addListenerToPeer(PeerID who, SimpleEventListener l) throws ActionFailedException {
        // A null target or this peer's own ID registers the listener locally, with no remote call.
        if ((who != null) && !who.equals(localPeer.getRemotePeerID())) {
            RemoteEventAM manager = (RemoteEventAM) TLManagerFactory.createProxy(RemoteEventAM.class, localPeer, who,
                    "PEER.RemoteEventAM");

            // Ping the manager to see if it can be found
            try {
                // The call forces the proxy to reach the remote manager. An unreachable peer then
                // fails with ActionFailedException before any object is bound in the registry.
                manager.getName();
            } catch (Exception ex) {
                throw new ActionFailedException("The peer " + who + " is not available for remote event notification.", ex);
            }

            // Register the listener
            String id = localPeer.getRemoteObjectRegistry().bindObject(new BatchEventHandler(l), -1, who);
            manager.registerRemoteListener(id, localPeer.getRemotePeerID());

        } else {
            // This peer is what we're listening to
            localPeer.addListener(l);
        }
    }

    /**
     * Register a remote listener.
     */
    public void registerRemoteListener(String lingeringObjectID, PeerID who) {
        ValidationHelper.checkForNull("Object ID", lingeringObjectID);
        ValidationHelper.checkForNull("Peer ID", who);

        // This runs on the peer being watched. The new listener receives every event this peer
        // fires and holds the object ID and the requesting peer.
        RemoteEventListener remoteListener = new RemoteEventListener(lingeringObjectID, localPeer, who);
        localPeer.addListener(remoteListener);
    }

    /**
     * Fire an event to a remote listener registered with this peer.
     */
    public void fireEvent(String lingeringObjectID, RemotePeerEvent event) {
        ValidationHelper.checkForNull("Remote Object ID", lingeringObjectID);
        ValidationHelper.checkForNull("Event", event);

        Object obj = localPeer.getRemoteObjectRegistry().get(lingeringObjectID);
        // Unknown or expired IDs and objects that are not SimpleEventListener are ignored
        // silently, so a stale registration never throws here.
        if ((obj == null) || !(obj instanceof SimpleEventListener))
            return;

        SimpleEventListener listener = (SimpleEventListener) obj;
        listener.serviceEvent(event);
    }
}
