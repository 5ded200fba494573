/*
 * Handles a rejection sent back by a Host. On a Node peer, it logs the given reason as an error
 * and marks the sending Host as forbidden on the NodePeer. On any other peer type it only logs an
 * error and changes nothing. processObject passes the single registered command type to
 * processCommand and throws EnvelopeProcessingException for anything else.
 */
package com.elratia.network.module;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionRejectedProcessor extends Processor {

    private static Logger logger = LogManager.getLogger(ConnectionRejectedProcessor.class);

    public String[] listCommands() {
        return new String[] { ConnectionRejectedCommand.class.getName() };
    }

    /**
     * Throws NullPointerException for a null command before the peer type is checked, so a null
     * command fails on every kind of peer.
     */
    protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, ConnectionRejectedCommand command) {
        if (command == null)
            throw new NullPointerException("The Command object is null.");

        if (networkPeer instanceof NodePeer) {
            if (logger.isDebugEnabled()) {
                logger.debug("Received a Connection Rejected Command from the Host " + envelope.getSource().getPeerDescriptor());
            }

            logger.error("The Host " + envelope.getSource().getPeerDescriptor() + " has rejected a connection request by this Node due to the following reason:  " + command.getReason());

            NodePeer nodePeer = (NodePeer)networkPeer;
            
            // The forbidden entry is keyed by the envelope's source PeerID, which is the Host that
            // sent the rejection.
            nodePeer.setHostForbidden(envelope.getSource());
        } else {
            logger.error("ConnectionRejectedCommand is only allowed to be processed on a Node!");
        }
    }

    public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {
        if (object instanceof ConnectionRejectedCommand) {
            processCommand(networkPeer, envelope, (ConnectionRejectedCommand) object);
        } else {
            throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
        }
    }
}
