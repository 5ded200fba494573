package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkProfileDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.dm.UserProfileAM;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * When a Network Profile is added, changed or deleted on the Host, the Network Profile synchronization commands
 * will flow over to the Node.  The Node will save the Network Profile to its database.  Responses contain the
 * acknowledgement of the saved Network Profile.
 */

public class NetworkProfileSynchronizationProcessor extends Processor {

    private static Logger logger = LogManager.getLogger(NetworkProfileSynchronizationProcessor.class);

    /**
     * Returns a list of the qualified names of the Command classes that this Processor
     * can handle.
     */
    public String[] listCommands() {
        return new String[] {NetworkProfileSynchronizationCommand.class.getName(), NetworkProfileSynchronizationResponse.class.getName()};
    }

    /**
     * Processes an incoming command by creating, updating or deleting Network Profiles.  Creating or updating a Network Profile for IBM will cause
     * the RBTNETPT Network Profile's password to be updated which is used for Redundancy Management.
     *
     * @param networkPeer The NetworkPeer that this object came in on. This is used to respond to the command.
     * @param envelope The Envelope that the Processable object came in it. This is used to respond to the command.
     * @param command The Processable object that came in the Envelope.
     */
    protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, NetworkProfileSynchronizationCommand command) {

        // The null check comes first because the override-source step below reads the command.
        if (command == null)
            throw new NullPointerException("The Command object is null.");

        // When the command carries an override source, it replaces the envelope's source. The
        // logged address and the response destination then both use the override, not the peer
        // that sent it.
        if (command.getOverrideSource() != null)
            envelope.setSource(command.getOverrideSource());

        // Read after the override, so the log shows the effective source.
        String peerAddress = envelope.getSource().getPeerDescriptor().findName();
        int peerPort = envelope.getSource().getPeerDescriptor().getPort();

        NetworkProfile networkProfile = command.getNetworkProfile();

        // Log the Network Profile's SystemIID and Change Type
        logger.debug("Received Network Profile for SystemIID: " + networkProfile.getSystemIID() + " with a change type of " + command.getChangeType());

        NetworkProfileDM networkProfileDM = NetworkMRHelper.getNetworkProfileDM(this.getSuffix());

        // Create or Update Network Profile...
        if ((command.getChangeType() == 0)) {
            // Change type 0 means create or update and 1 means delete. Any other value saves and
            // deletes nothing, but the response is still sent and the fan-out below still runs.
            try {
                // The password step runs only after a successful save. A save failure skips to the
                // outer catch.
                networkProfileDM.save(networkProfile);

                // Next, if the Network Profile IS RBTNETPT and the SystemIID matches the internal Node SystemIID
                // then we will go ahead and update the OS/400 profile
                SystemObjectDM systemObject = NetworkMRHelper.getSystemObjectDM(this.getSuffix());
                // The destination's hardware key identifies this node's own system object.
                String hardwareKey = envelope.getDestination().getHardwareKey();

                // This inner try keeps a failed lookup or password change from undoing the saved
                // profile. Such a failure is only logged.
                try {
                    SystemObject peerObject = systemObject.getByHardwareKey(hardwareKey);

                    // The password is changed only for the profile named RBTNETPT, in any letter
                    // case, and only when it belongs to this node's own SystemIID.
                    if (networkProfile.getUserName().equalsIgnoreCase("RBTNETPT") && networkProfile.getSystemIID() == peerObject.getSystemIID()) {
                        //Change the password for the OS/400 profile
                        this.updateNetworkProfile(networkProfile);
                    }

                } catch (Exception ex) {
                    logger.error("Error updating OS/400 profile ", ex);
                }
            } catch (Exception ex) {
                logger.error("Error saving Network Profile with System ID: " + networkProfile.getSystemIID() + "!", ex);
            }
        }

        // Delete Network Profile...
        if ((command.getChangeType() == 1)) {
            // A failed delete is only logged, and the acknowledgment below is still sent.
            try {
                networkProfileDM.delete(networkProfile);
            } catch (Exception ex) {
                logger.error("Error deleting Network Profile with System ID: " + networkProfile.getSystemIID() + "!", ex);
            }
        }

        // Created outside the try so the catch can still log it.
        Envelope responseEnv = new Envelope();

        try {
            logger.debug("Sending a Network Profile Synchronization Response to " + peerAddress + ":" + peerPort);

            // Command and response are both null, so this is a bare acknowledgment.
            // processResponse on the receiver saves only when the response is a NetworkProfile, so
            // nothing is saved there.
            NetworkProfileSynchronizationResponse response = new NetworkProfileSynchronizationResponse();
            response.setSource(networkPeer.getRemotePeerID());
            response.setCommand(null);
            response.setResponse(null);

            responseEnv.setPayload(response);
            responseEnv.setDestination(envelope.getSource());
            // Ties the reply to the incoming envelope's ID so the sender can match it.
            responseEnv.setResponseToEnvelopeID(envelope.getArbitraryID());

            networkPeer.sendEnvelope(responseEnv);

        } catch (Exception ex) {
            logger.error("Error sending a Network Profile Synchronization Response to " + responseEnv.getSource(), ex);
        }

        // Sync with the connected Primary Nodes...
        if (networkPeer instanceof HostPeer) {
            // Only a command that arrived on a HostPeer is passed on to the nodes. This runs after
            // the acknowledgment, whether or not the save or delete succeeded.
            PeerDescriptor pd = networkPeer.getPeerDescriptor();
            logger.debug("Sending a Network Profile Synchronization Command to the Nodes of Host " + pd.getComputerName() + ":" + pd.getPort() + ".");
            sendSynchronizeCommand((HostPeer)networkPeer, networkProfile, command.getChangeType());

            // Should retrieve all nodes that need to be notified of the network profile change
            notifyLegacyNodes();
        }
    }

    // This is used for synchronizing Network Profiles with attached Nodes...
    private void sendSynchronizeCommand(HostPeer hostPeer, NetworkProfile networkProfile, int changeType) {
        // Sends one command per connected primary node, with the same profile and change type. A
        // failure for one node is logged and the loop goes on to the next.
        PeerID[] primaryNodes;
        // this may not notify the other networkPeer objects.
        primaryNodes = hostPeer.getConnectedPrimaryNodes();
        for (int i = 0; i < primaryNodes.length; i++) {
            Envelope commandEnv = new Envelope();

            try {
                if (logger.isDebugEnabled()) {
                    PeerDescriptor pd = primaryNodes[i].getPeerDescriptor();
                    logger.debug("Sending a Network Profile Synchronization Command to the Node " + pd.findName() + ":" + pd.getPort());
                }

                NetworkProfileSynchronizationCommand syncCommand = new NetworkProfileSynchronizationCommand();
                // The source is the host's remote peer ID, not the peer that sent the original
                // command.
                syncCommand.setSource(hostPeer.getRemotePeerID());
                syncCommand.setNetworkProfile(networkProfile);
                syncCommand.setChangeType(changeType);

                commandEnv.setPayload(syncCommand);
                commandEnv.setDestination(primaryNodes[i]);
                // A null reply ID marks this as a new command rather than a response.
                commandEnv.setResponseToEnvelopeID(null);

                hostPeer.sendEnvelope(commandEnv);
            } catch (Exception ex) {
                logger.error("Error sending a Network Profile Synchronization Command to " + commandEnv.getDestination(), ex);
            }
        }
    }

    /**
     * Queues a profile-list sync for each disconnected node whose release equals the minimum
     * supported release and whose modification is at least the minimum's. With a minimum of 9.2,
     * nodes at 9.2 and 9.5 qualify, but 9.1 and 10.0 do not. All failures here are logged at debug
     * level only.
     */
    private void notifyLegacyNodes() {
        NodeDM nodeDM = (NodeDM)ManagerRegistry.getManager("NETWORK.NodeDM", getSuffix());
        ProductInstanceDM productInstanceDM = (ProductInstanceDM)ManagerRegistry.getManager("NETWORK.ProductInstanceDM", getSuffix());
        QueuedCommunicationsDM queuedCommunicationsDM = (QueuedCommunicationsDM)ManagerRegistry.getManager("NETWORK.QueuedCommunicationsDM", getSuffix());

        Node[] nodeList = null;
        try {
            nodeList = nodeDM.getList(false, false);

            // A null or empty node list means there is nothing to notify.
            if (nodeList != null && nodeList.length > 0) {
                for (int i = 0; i < nodeList.length; i++) {
                    if (nodeList[i].getState() == Node.STATE_DISCONNECTED) {
                        // Each node has its own try, so one bad product instance does not stop the
                        // rest.
                        try {
                            ProductInstance nodeProductInstance = productInstanceDM.get(nodeList[i].getProductIID());

                            if (nodeProductInstance != null) {
                                // A null parse result skips the node.
                                RelMod nodeRelMod = RelMod.parse(nodeProductInstance.getRelmod());

                                if (nodeRelMod != null && nodeRelMod.getRelease() == Node.getMinimumSupportedRelMod().getRelease() &&
                                    nodeRelMod.getModification() >= Node.getMinimumSupportedRelMod().getModification()) {

                                    if (logger.isDebugEnabled())
                                        logger.debug("Notifying V9 Node " + nodeList[i].getAliasName() + " of changed Network Profile");

                                    try {
                                        queuedCommunicationsDM.syncProfileList(this.getSuffix(), nodeList[i].getAliasName());
                                    } catch (Exception ex) {
                                        logger.debug("Error notifying V9 Node " + nodeList[i].getAliasName() + " of changed Network Profile", ex);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            logger.debug("Error checking Product Version for Node with ProductIID " + nodeList[i].getProductIIDInt(), ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // If the node list cannot be read, no node is notified.
            logger.debug("Error retrieving Node list...unable to notify any Network V9 Nodes of the changed Network Profile", ex);
        }
    }

    /**
     * Updates the RBTNETPT profile's password.
     *
     * @param networkProfile Changes the RBTNETPT password accordingly.
     */
    private void updateNetworkProfile(NetworkProfile networkProfile) {
        logger.debug("Updating the RBTNETPT profile's password.");

        // Change this RnB's OS/400 profile's password...
        UserProfileAM userProfileAM = (UserProfileAM)ManagerRegistry.getManagerOrFail("NETWORK.UserProfileAM", this.getSuffix());
        // Only the password change is guarded here. A failure in getManagerOrFail above reaches
        // the inner catch in processCommand.
        try {
            userProfileAM.changeNetworkPassword();
        } catch (Exception ex) {
            logger.error("Error updating the RBTNETPT profile's password!", ex);
        }
    }

    /**
     * The logic for handling a NetworkProfileSynchronizationResponse sent from the server. This method saves
     * a Network Profile on the Alternate Node, which has been updated by an IBM.
     *
     * @param networkPeer The NetworkPeer that this object came in on. This is used to respond to the command.
     * @param envelope The Envelope that the Processable object came in it. This is used to respond to the command.
     * @param response The NetworkProfileSynchronizationResponse object that came in the Envelope.
     */
    protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, NetworkProfileSynchronizationResponse response) {

        if (response == null)
            throw new NullPointerException("The Response object is null.");

        if (logger.isDebugEnabled())
            logger.debug("Received a Network Profile Synchronization Response from " + envelope.getSource().getPeerDescriptor().findName() + ":" + envelope.getSource().getPeerDescriptor().getPort());

        // Save the retrieved Network Profile on this Node...
        if (response.getResponse() instanceof NetworkProfile) {
            // Only a response carrying a NetworkProfile saves anything. The bare acknowledgments
            // built in processCommand carry null and are ignored.
            NetworkProfileDM networkProfileDM = NetworkMRHelper.getNetworkProfileDM(this.getSuffix());
            NetworkProfile networkProfile = (NetworkProfile)response.getResponse();

            logger.debug("Updating a Network Profile from the Alternate Node " + networkProfile.getSystemIID());
            try {
                networkProfileDM.save(networkProfile);
            } catch (Exception ex) {
                logger.error("Error saving /NETWORK Profile " + networkProfile.getUserName(), ex);
            }
        }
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
        // A null object fails both instanceof tests and reaches the else branch. There getClass()
        // throws NullPointerException, not EnvelopeProcessingException.
        if (object instanceof NetworkProfileSynchronizationCommand)
            this.processCommand(networkPeer, envelope, (NetworkProfileSynchronizationCommand)object);
        else if (object instanceof NetworkProfileSynchronizationResponse)
            this.processResponse(networkPeer, envelope, (NetworkProfileSynchronizationResponse)object);
        else
            throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
    }
}
