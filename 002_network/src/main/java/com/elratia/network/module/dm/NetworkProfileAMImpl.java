/*
 * Saves a network profile through the registered profile data manager and then spreads the change
 * in two passes. After a successful save, a synchronization command carrying the profile goes to
 * each primary node and host that the host peer reports as connected. Then the stored node list is
 * scanned for disconnected nodes whose product release matches the minimum supported release, and
 * a profile-list sync is queued for each of them. Only the lookup and save steps can make
 * saveAndNotify throw. Both notification passes log their errors and carry on, so a saved profile
 * is never rolled back because a notification failed.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkProfileAM;
import com.elratia.network.core.dm.NetworkProfileDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.elratia.network.module.NetworkProfileSynchronizationCommand;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registered under the name "NETWORK.NetworkProfileAM" with the given suffix, and that same suffix
 * is used to look up every data manager this class relies on.
 */
public class NetworkProfileAMImpl extends AbstractManager implements NetworkProfileAM {

    private static Logger logger = LogManager.getLogger(NetworkProfileAMImpl.class);

    /**
     * Used both to list the connected peers and to send the envelopes; it is set once in the
     * constructor and is never null after it.
     */
    private HostPeer hostPeer;

    public NetworkProfileAMImpl(HostPeer hostPeer, String suffix) {
        if (hostPeer == null) {
            throw new NullPointerException("The Host Peer passed in is null.");
        }

        this.hostPeer = hostPeer;
        this.setName("NETWORK.NetworkProfileAM", suffix);
    }

    /**
     * Throws ResourceUnavailableException when no profile data manager is registered for this
     * suffix. A save failure is logged and wrapped in ActionFailedException, so nothing is sent
     * for a profile that was not stored. The change type 0 is passed through to every
     * synchronization command unchanged.
     */
    @Override
    public void saveAndNotify(NetworkProfile networkProfile) throws ResourceUnavailableException, ActionFailedException {
        // get dm
        NetworkProfileDM networkProfileDM = (NetworkProfileDM) ManagerRegistry.getManager("NETWORK.NetworkProfileDM", getSuffix());
        if (networkProfileDM == null)
            throw new ResourceUnavailableException("NetworkProfile DM is not present.", null);

        // save profile in DB
        try {
            networkProfileDM.save(networkProfile);
        }
        catch (Exception ex) {
            String errorText = "Error saving Network Profile.";
            logger.error(errorText, ex);
            throw new ActionFailedException(errorText, ex);
        }

        // notify all nodes and hosts that the profile has changed
        sendSynchronizeCommand(networkProfile, 0);
        
        //notify any V9 legacy nodes that the Network Profile has changed
        notifyLegacyNodes();        
    }

    private void sendSynchronizeCommand(NetworkProfile networkProfile, int changeType) {
        // get all connected Host and Nodes
        // build peer list
        PeerID[] primaryNodes = hostPeer.getConnectedPrimaryNodes();
        PeerID[] connectedHosts = hostPeer.getConnectedHosts();
        // Primary nodes fill the front of the array and hosts follow them; for example 2 nodes and
        // 3 hosts give a 5-slot array with the hosts at indexes 2 to 4. With no connected peers
        // the array is empty and the loop sends nothing.
        PeerID[] peerList = new PeerID[primaryNodes.length + connectedHosts.length];

        logger.trace("Found " + primaryNodes.length + " connected nodes.");
        logger.trace("Found " + connectedHosts.length + " connected hosts.");

        // compile the peer list
        System.arraycopy(primaryNodes, 0, peerList, 0, primaryNodes.length);
        System.arraycopy(connectedHosts, 0, peerList, primaryNodes.length, connectedHosts.length);

        // loop through peer list
        for (int i = 0; i < peerList.length; i++) {
            // create command envelope
            Envelope commandEnv = new Envelope();

            // Each peer has its own try block, so a failure while building or sending one command
            // is logged and the loop still reaches the remaining peers.
            try {
                // The peer descriptor is fetched only when debug logging is enabled, so that
                // lookup and any failure it raises happen only in that case.
                if (logger.isDebugEnabled()) {
                    PeerDescriptor pd = peerList[i].getPeerDescriptor();
                    logger.debug("Sending a Network Profile Synchronization Command to " + pd.getComputerName() + ":" + pd.getPort() + ".");
                }

                // build command
                NetworkProfileSynchronizationCommand syncCommand = new NetworkProfileSynchronizationCommand();
                // A new command object is built for each peer, and each one names the host peer's
                // remote ID as its source.
                syncCommand.setSource(hostPeer.getRemotePeerID());
                syncCommand.setNetworkProfile(networkProfile);
                syncCommand.setChangeType(changeType);

                // put command
                commandEnv.setPayload(syncCommand);
                commandEnv.setDestination(peerList[i]);
                commandEnv.setResponseToEnvelopeID(null);

                // send command
                hostPeer.sendEnvelope(commandEnv);
            }
            catch (Exception ex) {
                // Logged at error level but not rethrown, so saveAndNotify still returns normally
                // and the legacy-node pass still runs.
                logger.error("Error sending a Network Profile Synchronization Command to " + commandEnv.getDestination(), ex);
            }
        }
    }

    /**
     * Notifies legacy V9 nodes in state 0 whose release matches the minimum supported release
     * that the Network Profile has changed, by synchronizing their profile list.
     */
    private void notifyLegacyNodes() {
        //get dm's
        NodeDM nodeDM = (NodeDM) ManagerRegistry.getManager("NETWORK.NodeDM", getSuffix());
        ProductInstanceDM productInstanceDM = (ProductInstanceDM) ManagerRegistry.getManager("NETWORK.ProductInstanceDM", getSuffix());
        QueuedCommunicationsDM queuedCommunicationsDM = (QueuedCommunicationsDM) ManagerRegistry
                .getManager("NETWORK.QueuedCommunicationsDM", getSuffix());
        
        // get node list
        Node[] nodeList = null;
        // Any failure while reading the node list reaches the outer handler, is logged at debug
        // level and ends the pass without notifying any node.
        try {
            nodeList = nodeDM.getList(false, false);

            if (nodeList != null && nodeList.length > 0) {
                for (int i = 0; i < nodeList.length; i++) {
                    // Only nodes in STATE_DISCONNECTED are considered here; nodes in any other
                    // state are skipped.
                    if (nodeList[i].getState() == Node.STATE_DISCONNECTED) {
                        // A separate try block for each node means a failed product lookup or
                        // version check on one node does not stop the scan of the others.
                        try {
                            ProductInstance nodeProductInstance = productInstanceDM.get(nodeList[i].getProductIID());

                            // A node whose product instance is not found is skipped silently.
                            if (nodeProductInstance != null) {
                                //get the relmod of the product instance
                                RelMod nodeRelMod = RelMod.parse(nodeProductInstance.getRelmod());
                                
                                // The release must equal the minimum supported release exactly,
                                // while the modification may be equal or higher. For example, with
                                // a minimum of release 5 modification 2, nodes at 5.2 or 5.7
                                // qualify, but nodes at 5.1 or 6.0 do not. A relmod string that
                                // parses to null is skipped.
                                if (nodeRelMod != null 
                                        && nodeRelMod.getRelease() == Node.getMinimumSupportedRelMod().getRelease()
                                        && nodeRelMod.getModification() >= Node.getMinimumSupportedRelMod().getModification()) {
                                    if (logger.isDebugEnabled()) logger.debug("Notifying V9 Node " + nodeList[i].getAliasName() + " of changed Network Profile");
                                    
                                    try {
                                        // The sync is queued by this manager's suffix and the
                                        // node's alias name. A failure is logged only at debug
                                        // level and the scan moves on.
                                        queuedCommunicationsDM.syncProfileList(getSuffix(), nodeList[i].getAliasName());
                                    }
                                    catch (Exception ex) {
                                        logger.debug("Error notifying V9 Node " + nodeList[i].getAliasName() + " of changed Network Profile", ex);
                                    }
                                }
                            }
                        }
                        catch (Exception ex) {
                            logger.debug("Error checking Product Version for Node with ProductIID " + nodeList[i].getAliasName(), ex);
                        }
                    }
                }         
            }
        }
        catch (Exception ex) {
            logger.debug("Error retrieving Node list...unable to notify any Network V9 Nodes of the changed Network Profile", ex);
        }
    }
}
