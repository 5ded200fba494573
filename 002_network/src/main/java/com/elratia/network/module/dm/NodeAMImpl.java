/*
 * Saves a node's configuration and tells the rest of the network about it. saveAndNotify reads the
 * node and its system object as stored before the change, then saves the new node. When both
 * earlier reads succeeded, it sends a configuration synchronization response to the node at its
 * stored address and old port. Finally it sends one configuration-list synchronization command for
 * each connected primary node and host. Failures in these sends are logged, not thrown, so once
 * the save succeeds the saved node is returned. getNodeConfig converts a NodeConfig into a Node
 * using the system object manager of the host's library.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.ex.NotConnectedException;
import com.elratia.common.tl.ex.NotUniqueException;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NodeAM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.module.ConfigurationListSynchronizationCommand;
import com.elratia.network.module.NodeConfigurationSynchronizationResponse;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodeUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeAMImpl extends AbstractManager implements NodeAM {

    private static Logger logger = LogManager.getLogger(NodeAMImpl.class);

    private HostPeer hostPeer;

    public NodeAMImpl(HostPeer hostPeer, String suffix) {
        if (hostPeer == null) {
            throw new NullPointerException("The Host Peer passed in is null.");
        }

        this.hostPeer = hostPeer;
        this.setName("NETWORK.NodeAM", suffix);
    }

    /**
     * Both data managers must be registered for this suffix. If either is missing,
     * ResourceUnavailableException is thrown before anything is saved.
     */
    @Override
    public Node saveAndNotify(Node node) throws ResourceUnavailableException, ActionFailedException {
        // get dm's
        NodeDM nodeDM = (NodeDM) ManagerRegistry.getManager("NETWORK.NodeDM", getSuffix());
        if (nodeDM == null)
            throw new ResourceUnavailableException("Node DM is not present.", null);
        SystemObjectDM systemObjectDM = (SystemObjectDM) ManagerRegistry.getManager("NETWORK.SystemObjectDM", getSuffix());
        if (systemObjectDM == null)
            throw new ResourceUnavailableException("System Object DM is not present.", null);

        // get the current node properties stored in the library
        Node oldNode = null;
        SystemObject systemObject = null;
        // The earlier values are read before the save because the response is addressed to the
        // port stored before this change. For example, a node moved from port 5000 to 5001 is
        // still reached at 5000.
        try {
            oldNode = nodeDM.get(node.getProductIID());
            systemObject = systemObjectDM.get(new SystemIID(node.getSystemIID()));
        }
        catch (Exception ex) {
            // A failed read does not block the save; it only causes the synchronization response
            // to be skipped further down.
            logger.warn("Error retrieving prior Node properties...saving anyway.", ex);
        }

        // save node properties
        try {
            // The node returned by the data manager replaces the argument, so both the response
            // and the caller get the stored version.
            node = nodeDM.save(node);
        }
        catch (Exception ex) {
            String errorText = "Error saving Node Configuration.";
            logger.error(errorText, ex);
            throw new ActionFailedException(errorText, ex);
        }

        // synchronize this host with the node host
        if (oldNode != null && systemObject != null)
            sendSynchronizeResponse(systemObject.getAddress(), oldNode.getPort(), node);

        // send a list synchronization command to all the connected hosts / nodes
        sendSynchronizeListCommand();

        return node;
    }

    /**
     * Send a response back to the Node Host to change Node Configuration Properties
     * 
     * @param nodeAddress
     *            The address of the originating Node.
     * @param nodePort
     *            The listening port of the originating Node.
     * @param node
     *            The Node entry to send back with the modified properties.
     */
    private void sendSynchronizeResponse(String nodeAddress, int nodePort, Node node) {
        // create command envelope
        Envelope responseEnv = new Envelope();

        // build node peer descriptor
        PeerDescriptor nodeDescriptor = new PeerDescriptor();
        // The descriptor is built from the stored address, the old port and the NODE type, and is
        // used only to search the host's routing table.
        nodeDescriptor.addAddress(nodeAddress);
        nodeDescriptor.setPort(nodePort);
        nodeDescriptor.setType(PeerDescriptor.NODE);

        // find the node peer that sent the command
        PeerID peerID = null;
        try {
            // When no peer matches, or more than one does, the method logs at debug level and
            // returns without sending, because the response needs exactly one destination.
            peerID = hostPeer.findPeer(nodeDescriptor);
        }
        catch (NotConnectedException ex) {
            logger.debug("Could not find " + nodeDescriptor + " in the routing table.");
            return;
        }
        catch (NotUniqueException ex) {
            logger.debug("Found multiple matches for " + nodeDescriptor + " in the routing table.");
            return;
        }

        try {
            logger.debug("Sending a Node Configuration Synchronization Response to the Node " + nodeAddress + ":" + nodePort);

            // build Node Configuration Synchronization Response
            NodeConfigurationSynchronizationResponse response = new NodeConfigurationSynchronizationResponse(node);
            // The response wraps the saved node and names the host peer's remote ID as its source.
            response.setSource(hostPeer.getRemotePeerID());

            // put command
            responseEnv.setPayload(response);
            responseEnv.setDestination(peerID);
            responseEnv.setResponseToEnvelopeID(responseEnv.getArbitraryID());

            // send command
            hostPeer.sendEnvelope(responseEnv);
        }
        catch (Exception ex) {
            // Logged and not rethrown, so saveAndNotify still goes on to send the list command.
            logger.error("Error sending a Node Configuration Synchronization Response to " + responseEnv.getSource(), ex);
        }
    }

    /**
     * Send a synchronize command to all connected Node and Hosts letting them know that their Configuration List needs to be re-synchronized.
     */
    private void sendSynchronizeListCommand() {
        // get all connected Nodes
        PeerID[] primaryNodes = hostPeer.getConnectedPrimaryNodes();
        logger.debug("Found " + primaryNodes.length + " connected Primary Nodes.");

        // get all connected Hosts
        PeerID[] connectedHosts = hostPeer.getConnectedHosts();
        logger.debug("Found " + connectedHosts.length + " connected Hosts.");

        // build peer list
        PeerID[] peerList = new PeerID[primaryNodes.length + connectedHosts.length];

        // compile the peer list
        System.arraycopy(primaryNodes, 0, peerList, 0, primaryNodes.length);
        // Primary nodes come first and hosts follow them; for example 1 node and 2 hosts give
        // three commands.
        System.arraycopy(connectedHosts, 0, peerList, primaryNodes.length, connectedHosts.length);

        // loop through peer list
        for (int i = 0; i < peerList.length; i++) {
            // create command envelope
            Envelope commandEnv = new Envelope();

            try {
                if (logger.isDebugEnabled()) {
                    PeerDescriptor pd = hostPeer.getPeerDescriptor();
                    logger.debug("Sending a Configuration List Synchronization Command to the Host " + pd.findName() + ":" + pd.getPort());
                }

                // build command
                ConfigurationListSynchronizationCommand syncCommand = new ConfigurationListSynchronizationCommand();
                syncCommand.setSource(hostPeer.getRemotePeerID());
                // Each command is addressed to the host peer's own remote ID, and the connected
                // peer travels as the override source. Loop passes therefore differ only in this
                // field.
                syncCommand.setOverrideSource(peerList[i]);

                if (logger.isDebugEnabled()) {
                    // The descriptor is fetched only under debug logging, so its cost and any
                    // failure appear only then.
                    PeerDescriptor pd = peerList[i].getPeerDescriptor();
                    logger.debug("Overriding source of Configuration List Synchronization Command to be " + pd.findName() + ":" + pd.getPort() + ".");
                }

                // put command
                commandEnv.setPayload(syncCommand);
                commandEnv.setDestination(hostPeer.getRemotePeerID());
                commandEnv.setResponseToEnvelopeID(null);

                // send command
                hostPeer.sendEnvelope(commandEnv);
            }
            catch (Exception ex) {
                // A failure for one entry is logged, and the loop continues with the next peer.
                logger.error("Error sending a Configuration List Synchronization Command to " + commandEnv.getSource(), ex);
            }
        }
    }

    /**
     * Any argument that is not a NodeConfig, null included, is rejected with
     * ResourceUnavailableException.
     */
    @Override
    public Node getNodeConfig(Object obj) throws ResourceUnavailableException, ActionFailedException {
        NodeConfig nodeCfg = null;

        if (obj != null && obj instanceof NodeConfig) {
            nodeCfg = (NodeConfig) obj;

            HostConfig hostConfig = (HostConfig) hostPeer.getConfig();
            // The system object manager is looked up under the library named in the host
            // configuration, not under this manager's suffix.
            SystemObjectDM systemObjectDM = (SystemObjectDM) ManagerRegistry.getManagerOrFail("NETWORK.SystemObjectDM", hostConfig.getLibrary());

            return NodeUtilities.convertNodeConfigToNode(nodeCfg, systemObjectDM, 3);
        }
        else {
            throw new ResourceUnavailableException("The passed node config is not a proper node configuration.");
        }
    }

    @Override
    public Node saveNodeConfiguration(Node node) {
        return null;
    }
}
