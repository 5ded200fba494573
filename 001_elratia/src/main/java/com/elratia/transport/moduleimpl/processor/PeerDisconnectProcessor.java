package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.processor.CommandBroadcaster;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.common.tl.processor.impl.PeerDisconnectCommand;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The PeerDisconnect processor is responsible for handling any
 * PeerDisconnectCommands. Threads waiting on the disconnected peer are
 * checked, and gateways broadcast the command further.
 */
public class PeerDisconnectProcessor extends Processor {

    private static final Logger logger = LogManager.getLogger(PeerDisconnectProcessor.class);

    /**
     * Maps each peer reported dead to the time in milliseconds its last notice was acted on; all
     * reads and writes lock on the map itself because commands may arrive on several threads.
     */
    private HashMap<PeerID, Long> deadPeerMap = new HashMap<PeerID, Long>();
    private static final long WAIT_INTERVAL = 5000;

    /**
    * @see com.elratia.common.tl.processor.Processor#listCommands()
    */
    public String[] listCommands() {
        return new String[] { PeerDisconnectCommand.class.getName() };
    }

    /**
    * Process a generic PeerDisconnect command. If this peer is a gateway,
    * broadcast the command on to other peers.
    *
    * @param peer the transport in effect
    * @param envelope the envelope which delivered the command
    * @param command the PeerDisconnectCommand to be processed
    */
    protected void processCommand(Peer peer, Envelope envelope, PeerDisconnectCommand command) {

        // implement a minimal moratorium on duplicate death notices
        long now = System.currentTimeMillis();
        PeerID deadPeer = command.getSource();
        synchronized(deadPeerMap) {
            Long lastDisconnect = deadPeerMap.get(deadPeer);
            if (lastDisconnect != null) {
                long oldNews = lastDisconnect.longValue();
                // A second notice for the same peer inside 5000 ms is dropped, so a notice that
                // arrives by several routes is handled and rebroadcast only once. Example: first
                // at 10000, repeat at 14999 is ignored, repeat at 15000 is processed.
                if (oldNews + WAIT_INTERVAL > now) {
                        // This is a duplicate - ignore it.
                        return;
                }
            }
            // The time is recorded before the work below, so a copy arriving while this notice is
            // still being handled is already treated as a duplicate.
            deadPeerMap.put(deadPeer, new Long(now));
        }

        try {
            // Threads blocked waiting on the dead peer are checked first, whether or not this peer
            // is a gateway.
            peer.checkWaitingThreads(deadPeer);

            if (peer.isGateway()) {
                // note that we pass the current route along
                CommandBroadcaster cb = new CommandBroadcaster(peer, command, envelope.getRemainingHops(), envelope.getRoute());
                cb.run();
            }
        } catch (Exception ex) {
            // Failures are only logged at debug level, so a disconnect notice never raises an
            // error back to the caller.
            logger.debug("Error forwarding a PeerDisconnectCommand to " + (Peer) null, ex);
        }

        // now clean up old stuff
        synchronized(deadPeerMap) {
            Iterator iterator = deadPeerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Long value = (Long) entry.getValue();
                // Entries older than the wait interval can no longer suppress anything, so they
                // are purged here; this keeps the map from growing with every peer that ever
                // dropped.
                if (value.longValue() + WAIT_INTERVAL < now) {
                        iterator.remove();
                }
            }
        }
    }

    /**
    * Process the PeerDisconnectCommand, generating no replies to the source.
    *
    * @param networkPeer the transport in effect
    * @param envelope the envelope which delivered the command
    * @param object the Processable object from the envelope
    */
    public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) {
        if (object instanceof PeerDisconnectCommand) {
            processCommand(networkPeer, envelope, (PeerDisconnectCommand) object);
        } else {
            // Only PeerDisconnectCommand is listed by listCommands, so any other type reaching
            // here is a routing error.
            throw new RuntimeException("This processor cannot handle an object of type " + object.getClass().getName());
        }
    }
}
