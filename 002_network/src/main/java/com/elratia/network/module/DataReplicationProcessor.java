/*
 * Handles data replication traffic between nodes and a host; processObject routes each incoming
 * object by type. A DataReplicationCommand is handled as a host: if the host is licensed for
 * enterprise support, the requests go to a product-specific HostDataReplicationRequestDM. Either
 * way the host replies with a DataReplicationResponse holding the same request array. A
 * DataReplicationResponse is handled by logging each request not marked as processed by the host.
 * Product master library names are cached in a static table that every instance shares.
 */
package com.elratia.network.module;

import com.elratia.common.core.network.DataReplicationEntry;
import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.core.network.HostDataReplicationRequestDM;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodePeer;

import java.util.Hashtable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataReplicationProcessor extends Processor {
    private static Logger logger = LogManager.getLogger(DataReplicationProcessor.class);
    /**
     * Maps a product name, after SCHEDULE/SAVE are renamed to ROBOT/ROBOTSAV, to its master
     * library. Only non-null lookups are stored, so a failed lookup is retried on the next call.
     */
    private static Hashtable pmLibName = new Hashtable();

    public DataReplicationProcessor() {
    }

    /**
     * Names the two classes this processor accepts; processObject rejects any other type.
     */
    public String[] listCommands() {
        return new String[]{DataReplicationCommand.class.getName(), DataReplicationResponse.class.getName()};
    }

    protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, DataReplicationCommand command) {
        if (command == null) {
            throw new NullPointerException("The Command object is null.");
        } else {
            // The peer is cast to HostPeer without a check, so commands are expected only on a
            // host.
            HostPeer hostPeer = (HostPeer)networkPeer;
            String nodeAddress = envelope.getSource().getPeerDescriptor().findName();
            int nodePort = envelope.getSource().getPeerDescriptor().getPort();
            DataReplicationRequest[] requestList = command.getDataReplicationRequests();
            if (logger.isDebugEnabled()) {
                logger.debug("Received " + requestList.length + " Data Replication Requests from the Node: " + nodeAddress + ":" + nodePort);
            }

            if (hostPeer.getHostPermissions().isAllowed("Network.ENTERPRISE_SUPPORT")) {
                this.processReplicationList(hostPeer, command, envelope, requestList);
            } else {
                logger.debug("The Host is not licensed for Enterprise Support.");
                // An unlicensed host still replies with the request list, so the node always gets
                // an answer.
                this.sendReplicationResponse(hostPeer, command, envelope, requestList);
            }

        }
    }

    /**
     * The whole list is handled with the product, mode, release and table of the first request, so
     * the list must hold at least one request.
     */
    private void processReplicationList(HostPeer hostPeer, DataReplicationCommand originalCommand, Envelope originalEnv, DataReplicationRequest[] requestList) {
        boolean processRequest = false;
        String destinationLibrary = null;
        String productName = requestList[0].getProductName();
        // Only legacy-mode requests are applied
        if (requestList[0].getRequestMode() == 2) {
            if (hostPeer.getHostPermissions().isAllowed("Network.ENTERPRISE_SUPPORT")) {
                destinationLibrary = this.getProductMasterLibrary(productName);
                processRequest = true;
            } else {
                logger.warn("The Host is not licensed for Enterprise Support.");
            }
        } else {
            logger.warn("Non-Legacy Data Replication Requests are not supported at this time!");
        }

        // The lookups below run only for a licensed request in the accepted mode.
        if (processRequest) {
            String productRelease = requestList[0].getProductRelease();
            String tableName = requestList[0].getTableName();
            HostDataReplicationRequestDM mgr = this.getReplicationManager(productName, productRelease, originalEnv.getSource());

            try {
                // When no master library was found, nothing is applied, but the reply below is
                // still sent.
                if (destinationLibrary != null) {
                    mgr.replicateData(requestList, destinationLibrary);
                }
            } catch (Exception ex) {
                logger.error("Unable to apply the changes in a Data Replication Request in Table " + tableName + " for Product " + productName, ex);
            }
        }

        // The reply is sent whether the apply worked, failed or was skipped.
        this.sendReplicationResponse(hostPeer, originalCommand, originalEnv, requestList);
    }

    private void sendReplicationResponse(HostPeer hostPeer, DataReplicationCommand command, Envelope originalEnvelope, DataReplicationRequest[] requestList) {
        if (logger.isDebugEnabled()) {
            logger.debug("Sending a Data Replication Response to the Node: " + originalEnvelope.getSource().getPeerDescriptor().findName() + ":" + originalEnvelope.getSource().getPeerDescriptor().getPort());
        }

        try {
            DataReplicationResponse response = new DataReplicationResponse(requestList);
            response.setSource(hostPeer.getRemotePeerID());
            response.setCommand(command);
            Envelope env = new Envelope();
            env.setPayload(response);
            env.setDestination(originalEnvelope.getSource());
            // Links the reply to the original envelope's arbitrary ID as well as addressing it to
            // the sender.
            env.setResponseToEnvelopeID(originalEnvelope.getArbitraryID());
            hostPeer.sendEnvelope(env);
        } catch (Exception ex) {
            logger.error("Error sending a DataReplicationResponse to " + originalEnvelope.getSource(), ex);
        }

    }

    /**
     * Renames ROBOT to SCHEDULE and ROBOTSAV to SAVE before asking NetworkMRHelper for the
     * manager. It returns null when no manager exists for that product and release.
     */
    private HostDataReplicationRequestDM getReplicationManager(String productName, String productRelease, PeerID nodeDescriptor) {
        if (productName.equalsIgnoreCase("ROBOT")) {
            productName = "SCHEDULE";
        }

        if (productName.equalsIgnoreCase("ROBOTSAV")) {
            productName = "SAVE";
        }

        HostDataReplicationRequestDM mgr = NetworkMRHelper.getHostDataReplicationRequestDM(productName, productRelease);
        if (mgr == null) {
            logger.error("Product " + productName + " is not installed on this host. The node " + nodeDescriptor + " is sending up data replication information that this host cannot process.");
        } else {
            logger.trace("HostDataReplicationRequestDM mgr has name " + mgr.getName());
        }

        return mgr;
    }

    /**
     * Uses the opposite naming to getReplicationManager. For example, "SCHEDULE" becomes "ROBOT":
     * the first call reads ProductDefaults and caches the library, and later calls read the cache.
     * Any exception during the lookup is logged and null is returned.
     */
    private String getProductMasterLibrary(String productName) {
        String productMasterLibrary = null;
        if (productName.equalsIgnoreCase("SCHEDULE")) {
            productName = "ROBOT";
        } else if (productName.equalsIgnoreCase("SAVE")) {
            productName = "ROBOTSAV";
        }

        if (pmLibName.containsKey(productName)) {
            productMasterLibrary = (String)pmLibName.get(productName);
        } else {
            ProductDefaults productDefaults = null;

            try {
                // The ProductDefaultsDM is chosen by this processor's suffix.
                ProductDefaultsDM productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(this.getSuffix());
                productDefaults = productDefaultsDM.getByName(productName);
                if (productDefaults.getProductMasterLibrary() != null) {
                    productMasterLibrary = productDefaults.getProductMasterLibrary();
                    pmLibName.put(productName, productMasterLibrary);
                } else {
                    logger.error("Product " + productName + " doesn't have an Product Master.");
                }
            } catch (Exception ex) {
                logger.error("Error retrieving Product Master Library for " + productName, ex);
            }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Product Master Library for Product " + productName + " is " + productMasterLibrary);
        }

        return productMasterLibrary;
    }

    /**
     * Reads the request array returned in the response and logs an error for each request whose
     * isProcessedByHost() is false. At debug level it also dumps that request's change type and
     * column entries.
     */
    public void processResponse(HeavyweightPeer networkPeer, Envelope envelope, DataReplicationResponse response) {
        if (response == null) {
            throw new NullPointerException("The Response object is null.");
        } else {
            DataReplicationRequest[] requestList = (DataReplicationRequest[])response.getResponse();
            int i;
            if (networkPeer instanceof NodePeer && logger.isDebugEnabled()) {
                NodePeer nodePeer = (NodePeer)networkPeer;
                logger.debug("Received " + requestList.length + " Data Replication Responses from the Host: " + nodePeer.getCurrentHost().findName() + ":" + nodePeer.getCurrentHost().getPort() + ". ");
            }

            if (networkPeer instanceof HostPeer && logger.isDebugEnabled()) {
                HostPeer hostPeer = (HostPeer)networkPeer;
                logger.debug("Received " + requestList.length + " Data Replication Responses from the Host: " + hostPeer.getPeerDescriptor().findName() + ":" + hostPeer.getPeerDescriptor().getPort() + ". ");
            }

            for(i = 0; i < requestList.length; ++i) {
                if (!requestList[i].isProcessedByHost()) {
                    String productName = requestList[i].getProductName();
                    String tableName = requestList[i].getTableName();
                    logger.error("Unable to apply the changes in a Data Replication Request in Table " + tableName + " for Product " + productName);
                    if (logger.isDebugEnabled()) {
                        try {
                            logger.debug("Failing Data Replication Request has type " + requestList[i].getChangeType() + " and the following entries:");
                            DataReplicationEntry[] entryList = requestList[i].getEntries();
                            if (entryList != null && entryList.length > 0) {
                                for(int x = 0; x < entryList.length; ++x) {
                                    logger.debug("Column: " + entryList[x].getColumnName() + " Original Value: " + entryList[x].getOriginalValue() + " New Value: " + entryList[x].getNewValue());
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

        }
    }

    /**
     * Commands and responses go to their handlers; any other Processable type raises
     * EnvelopeProcessingException with the class name.
     */
    public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {
        if (object instanceof DataReplicationCommand) {
            this.processCommand(networkPeer, envelope, (DataReplicationCommand)object);
        } else {
            if (object instanceof DataReplicationResponse) {
                this.processResponse(networkPeer, envelope, (DataReplicationResponse)object);
                return;
            }

            throw new EnvelopeProcessingException("This processor cannot handle an object of type " + ((Object)object).getClass().getName());
        }

    }
}
