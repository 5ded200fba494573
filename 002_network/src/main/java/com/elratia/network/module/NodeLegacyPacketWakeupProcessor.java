package com.elratia.network.module;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostNotificationClient;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * When a Primary Node fails over to its Alternate, it will send a Notification
 * command to any Host it is connected with.  The Packet Manager for any legacy Packet
 * that needs to communicate with the Node, we notify the Packet Manager that a new Node connected
 * and should communicate with that Node (new Primary Node).
 */

public class NodeLegacyPacketWakeupProcessor extends Processor {

    private static Logger logger = LogManager.getLogger(NodeLegacyPacketWakeupProcessor.class);

    /**
     * Overwritten by every processCommand call. processResponse does not read it.
     */
    private HostPeer hostPeer;

    /**
     * Returns a list of the qualified names of the Command classes that this Processor
     * can handle.
     */
    public String[] listCommands() {
        return new String[] {NodeLegacyPacketWakeupCommand.class.getName(), NodeLegacyPacketWakeupResponse.class.getName()};
    }

    /**
     * The logic for handling a NodeLegacyPacketWakeupCommand sent from the server. The logic
     * for this process is to send a Response back to the requester and to notify the Host that
     * a Node has connected, which in return allows the Host to check all Legacy Packets to see
     * if it is trying to communicate with the Node.  If it finds such a Packet, then the Host
     * will notify the Packet to wakeup and contact the Node.
     *
     * @param networkPeer The HostPeer that this object came in on. This is used to respond to the command. Should always be a HostPeer.
     * @param envelope The Envelope that the Processable object came in it. This is used to respond to the command.
     * @param command The NodeLegacyPacketWakeupCommand object that came in the Envelope.
     */
    protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, NodeLegacyPacketWakeupCommand command) {
        // The cast comes before the null check. A peer that is not a HostPeer throws
        // ClassCastException even when the command is valid.
        this.hostPeer = (HostPeer)networkPeer;

        if (command == null)
            throw new NullPointerException("The Command object is null.");

        // Unlike the profile processor, no override source is applied, so the envelope's own
        // source is used.
        String sourceAddress = envelope.getSource().getPeerDescriptor().findName();
        int sourcePort = envelope.getSource().getPeerDescriptor().getPort();

        logger.debug("Received a Node Legacy Packet Wakeup Request from the Node " + sourceAddress + ":" + sourcePort);


        // Notify the Host that a Node is connecting (wake up any listening packets)
        HostConfig config = (HostConfig)(Object)hostPeer.getConfig();

        // This sits outside the try. If the notification fails, the exception propagates and no
        // response is sent.
        HostNotificationClient notify = new HostNotificationClient(config.getNotificationPort());
        notify.wakeupLegacyPacket();

        // Created outside the try so the catch can still log it.
        Envelope responseEnv = new Envelope();

        try {
            logger.debug("Sending a Node Legacy Packet Wakeup Response to the Node " + sourceAddress + ":" + sourcePort);

            NodeLegacyPacketWakeupResponse response = new NodeLegacyPacketWakeupResponse();
            response.setSource(hostPeer.getRemotePeerID());
            // The command is echoed back in the response, unlike the bare profile acknowledgment.
            response.setCommand(command);

            responseEnv.setPayload(response);
            responseEnv.setDestination(envelope.getSource());
            // Ties the reply to the incoming envelope's ID so the node can match it.
            responseEnv.setResponseToEnvelopeID(envelope.getArbitraryID());

            hostPeer.sendEnvelope(responseEnv);

        } catch (Exception ex) {
            logger.error("Error sending a Node Legacy Packet Wakeup Response to " + responseEnv.getSource(), ex);
        }
    }

    /**
     * The logic for handling a NodeLegacyPacketWakeupResponse from a Host.
     *
     * @param networkPeer The HostPeer that this object came in on. This is used to respond to the command. Should always be a HostPeer.
     * @param envelope The Envelope that the Processable object came in it. This is used to respond to the command.
     * @param response The NodeLegacyPacketWakeupResponse object that came in the Envelope.
     */
    protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, NodeLegacyPacketWakeupResponse response) {

        // The response is only logged, and nothing else is done with it.
        if (response == null)
            throw new NullPointerException("The Response object is null.");

        if (logger.isDebugEnabled())
            logger.debug("Received a Node Legacy Packet Wakeup Response from the Host " + envelope.getSource().getPeerDescriptor().findName() + ":" + envelope.getSource().getPeerDescriptor().getPort());
    }

    /**
     * Processes the incoming Processable object.
     *
     * @param networkPeer The NetworkPeer that this object came in on. This is used to respond to the command.
     * @param envelope The Envelope that the Processable object came in it. This is used to respond to the command.
     * @param object The Processable object that came in the Envelope.
     *
     * @throws EnvelopeProcessingException if something goes wrong processing this object.
     */
    public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {
        // A null object falls to the else branch, where getClass() throws NullPointerException.
        if (object instanceof NodeLegacyPacketWakeupCommand)
            this.processCommand(networkPeer, envelope, (NodeLegacyPacketWakeupCommand)object);
        else if (object instanceof NodeLegacyPacketWakeupResponse)
            this.processResponse(networkPeer, envelope, (NodeLegacyPacketWakeupResponse)object);
        else
            throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
    }
}
