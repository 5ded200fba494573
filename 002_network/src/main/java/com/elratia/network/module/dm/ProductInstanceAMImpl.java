/*
 * Saves or deletes product instances through the product-instance data manager, then tells other
 * peers about the change. The save or delete runs first. Only after it succeeds is a
 * synchronization command sent to every connected primary node and connected host. After that, the
 * node that owns the instance may be told through the queued-communications manager. The change
 * type passed along is 0 for create/update and 1 for delete. Managers are fetched from the
 * registry on each call, with getSuffix(). Callers see exceptions only from the manager lookup or
 * from the save/delete step; every notification failure is logged and swallowed.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceAM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.elratia.network.module.ProductSynchronizationCommand;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductInstanceAMImpl extends AbstractManager implements ProductInstanceAM {

    private static Logger logger = LogManager.getLogger(ProductInstanceAMImpl.class);

    /**
     * Supplies the lists of connected peers, its own remote peer ID as the command source, and the
     * channel through which envelopes are sent.
     */
    private HostPeer hostPeer;

    /**
     * Rejects a null host here so that no later send or lookup on it needs its own null check.
     */
    public ProductInstanceAMImpl(HostPeer hostPeer, String suffix) {
        if (hostPeer == null) {
            throw new NullPointerException("The Host Peer passed in is null.");
        }
        this.hostPeer = hostPeer;
        setName("NETWORK.ProductInstanceAM", suffix);
    }

    
    /**
     * @see com.elratia.network.core.dm.ProductInstanceAM#deleteAndNotify(com.elratia.network.core.busobj.ProductInstance)
     */
    @Override
    public void deleteAndNotify(ProductInstance productInstance) throws ResourceUnavailableException, ActionFailedException {
        // A missing data manager fails the call before anything is changed or announced.
        ProductInstanceDM productInstanceDM = (ProductInstanceDM)ManagerRegistry.getManager("NETWORK.ProductInstanceDM", getSuffix());
        if (productInstanceDM == null) {
            throw new ResourceUnavailableException("ProductInstance DM is not present.", null);
        }
       
        // Any failure from delete is logged and rethrown as ActionFailedException, so no peer or
        // node is told about a delete that did not happen.
        try {
            productInstanceDM.delete(productInstance);
        } catch (Exception ex) {
            String errorText = "Error deleting Product Instance.";
            logger.error(errorText, ex);
            throw new ActionFailedException(errorText, ex);
        }
        
        // change type 1 = delete
        sendSynchronizeCommand(productInstance, 1);
        // Peers are notified before the owning node; a failure in either is logged inside the
        // helper and never reaches the caller.
        notifyLegacyNodes(productInstance, 1);
    }

    
    /**
     * @see com.elratia.network.core.dm.ProductInstanceAM#saveAndNotify(com.elratia.network.core.busobj.ProductInstance)
     */
    @Override
    public ProductInstance saveAndNotify(ProductInstance productInstance) throws ResourceUnavailableException, ActionFailedException {
        ProductInstanceDM productInstanceDM = (ProductInstanceDM)ManagerRegistry.getManager("NETWORK.ProductInstanceDM", getSuffix());
        if (productInstanceDM == null) {
            throw new ResourceUnavailableException("ProductInstance DM is not present.", null);
        }
       
        try {
            // The object returned by save replaces the argument, so both notifications and the
            // return value carry what the data manager handed back.
            productInstance = productInstanceDM.save(productInstance);
        } catch (Exception ex) {
            String errorText = "Error saving Product Instance.";
            logger.error(errorText, ex);
            throw new ActionFailedException(errorText, ex);
        }
        
        // change type 0 = create / update
        sendSynchronizeCommand(productInstance, 0);
        notifyLegacyNodes(productInstance, 0);
        return productInstance;
    }

    /**
     * Puts the primary nodes first and the connected hosts after them in one array; for example, 2
     * primaries and 3 hosts give 5 entries, with hosts at indexes 2 to 4. Each peer gets its own
     * envelope, and a failure for one peer is logged while the loop goes on to the next.
     */
    private void sendSynchronizeCommand(ProductInstance productInstance, int changeType) {
        PeerID[] primaryNodes = hostPeer.getConnectedPrimaryNodes();
        PeerID[] connectedHosts = hostPeer.getConnectedHosts();
        
        PeerID[] peerList = new PeerID[primaryNodes.length + connectedHosts.length];
        System.arraycopy(primaryNodes, 0, peerList, 0, primaryNodes.length);
        System.arraycopy(connectedHosts, 0, peerList, primaryNodes.length, connectedHosts.length);

        for (int i = 0; i < peerList.length; i++) {
            // Created outside the try so the catch block can log its destination, which is still
            // unset if the failure comes before setDestination.
            Envelope commandEnv = new Envelope();
            try {
                if (logger.isDebugEnabled()) {
                    PeerDescriptor pd = hostPeer.getRemotePeerID().getPeerDescriptor();
                    logger.debug("Sending a Product Synchronization Command to the Host " + pd.findName() + ":" + pd.getPort() + " from " + peerList[i].getPeerDescriptor());
                }
    
                ProductSynchronizationCommand syncCommand = new ProductSynchronizationCommand();
                syncCommand.setSource(hostPeer.getRemotePeerID());
                // The source is always this host's own remote ID, while the override source is set
                // to the peer that receives this copy.
                syncCommand.setOverrideSource(peerList[i]);
                syncCommand.setProductInstance(productInstance);
                syncCommand.setChangeType(changeType);
                
                commandEnv.setPayload(syncCommand);
                commandEnv.setDestination(peerList[i]);
                commandEnv.setResponseToEnvelopeID(null);
                
                hostPeer.sendEnvelope(commandEnv);
            } catch (Exception ex) {
                logger.error("Error sending a Product Synchronization Command to " + commandEnv.getDestination(), ex);
            }
        }
    }

    /**
     * Finds the node that owns the instance and loads that node's own product instance. It then
     * parses the node's relmod. Only nodes at the minimum supported release, with a modification
     * at or above the minimum, get a queued sync. For example, if the minimum were release 9
     * modification 3, a node at R09M05 would qualify while R09M02 or R10M01 would not. Every
     * lookup or notification failure is logged at debug level and ignored.
     */
    private void notifyLegacyNodes(ProductInstance productInstance, int changeType) {
        ProductInstanceDM productInstanceDM = (ProductInstanceDM)ManagerRegistry.getManager("NETWORK.ProductInstanceDM", getSuffix());
        QueuedCommunicationsDM queuedCommunicationsDM = (QueuedCommunicationsDM)ManagerRegistry.getManager("NETWORK.QueuedCommunicationsDM", getSuffix());
    
        // For the Node product itself, its own ProductIID identifies the node.
        
        ProductIID nodePIID = new ProductIID(productInstance.getNodeProductIID());
        // An instance with product code NOD (matched case-insensitively) is itself the node, so
        // its own ProductIID replaces the node IID read from it.
        if (productInstance.getProductCode().equalsIgnoreCase("NOD")) {
            nodePIID = productInstance.getProductIID();
        }
        try {
            ProductInstance nodeProductInstance = productInstanceDM.get(nodePIID);
            if (nodeProductInstance != null) {
                // A null parse result skips notification rather than failing.
                RelMod nodeRelMod = RelMod.parse(nodeProductInstance.getRelmod());

                // Now check if this is a V9 Node.
                if (nodeRelMod != null && 
                        (nodeRelMod.getRelease() == Node.getMinimumSupportedRelMod().getRelease() && 
                          nodeRelMod.getModification() >= Node.getMinimumSupportedRelMod().getModification())) {
                    NodeDM nodeDM = (NodeDM)ManagerRegistry.getManager("NETWORK.NodeDM", getSuffix());
                    Node node = null;
                    try {
                        node = nodeDM.get(nodePIID);
                    } catch (Exception ex) {
                        // A failed Node lookup leaves node null, which silently skips the queued
                        // sync.
                        logger.debug("Error retrieving Node Object for Node with ProductIID " + nodePIID.getID(), ex);
                    }
                    if (node != null) {
                        try {
                            if (logger.isDebugEnabled()) logger.debug("Notifying V9 Node " + node.getAliasName() + " of changed Product Instance " + productInstance.getName() + " with ProductIID " + productInstance.getProductIIDInt());
                            
                            // Only change type 1 counts as a delete; any other value is sent as
                            // create/update.
                            boolean isDelete = (changeType == 1);
                            
                            queuedCommunicationsDM.syncProduct(getSuffix(), node.getAliasName(), isDelete, productInstance);
                        } catch (Exception ex) {
                            logger.debug("Error notifying V9 Node " + node.getAliasName() + " of changed Product Instance " + productInstance.getName() + " with ProductIID " + productInstance.getProductIIDInt(), ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.debug("Error retrieving Product Instance for Node with ProductIID " + nodePIID.getID(), ex);
        }
    }

}
