/*
 * Runs both sides of the instance-ID verification exchange between hosts. When an
 * InstanceIDVerificationCommand arrives, processCommand checks each SystemObject and
 * ProductInstance it carries against the data managers chosen by getSuffix(). It then replies with
 * those whose IDs already belong to a different record. When the InstanceIDVerificationResponse
 * comes back, processResponse decides for each clashing object whether it belongs to this host.
 * For those objects it sends a re-registration command, waits for the reply and passes it to the
 * matching re-registration processor. processObject is the entry point that routes each payload to
 * one of the two paths.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see com.elratia.common.tl.processor.Processor
 */

public class InstanceIDVerificationProcessor extends Processor {
    private static Logger logger = LogManager.getLogger(InstanceIDVerificationProcessor.class);

    /**
     * Names the two payload classes that processObject routes, so one processor serves both the
     * request and the reply.
     */
    @Override
    public String[] listCommands() {
        return new String[] { InstanceIDVerificationCommand.class.getName(),
                InstanceIDVerificationResponse.class.getName() };
    }

    /**
     * Builds and sends the reply to a verification request. Errors while sending are logged rather
     * than thrown, so in that case the requester gets no reply. Only a null command throws.
     */
    protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, InstanceIDVerificationCommand command)
            {
        if (command == null)
            throw new NullPointerException("The Command object is null.");

        // Address and port are used only in the log messages.
        String peerAddress = envelope.getSource().getPeerDescriptor().findName();
        int peerPort = envelope.getSource().getPeerDescriptor().getPort();

        logger.debug("Received an Instance ID Verification Request from the Host " + peerAddress + ":" + peerPort);

        Object[] objectList = command.getVerifyObjects();
        // Collects the objects whose IDs clash with a different local record.
        Vector existsVector = new Vector();
        // IIDs are only checked when at least one object was sent.
        if (objectList != null && objectList.length > 0) {
            // Each element is tested against both types on its own, and elements of any other type
            // are skipped without notice.
            for (int i = 0; i < objectList.length; i++) {
                if (objectList[i] instanceof SystemObject) {
                    SystemObject systemObject = (SystemObject) objectList[i];
                    // True only when the IID is already held by what looks like a different
                    // system; see checkSystemExistance.
                    if (checkSystemExistance(systemObject))
                        existsVector.addElement(systemObject);
                }
                // True only when the product IID is already held by a different product; see
                // checkProductExistance.
                if (objectList[i] instanceof ProductInstance) {
                    ProductInstance productInstance = (ProductInstance) objectList[i];
                    if (checkProductExistance(productInstance))
                        existsVector.addElement(productInstance);
                }
            }
            logger.debug("Found " + existsVector.size() + " duplicate Instance IDs for the Host " + peerAddress + ":"
                    + peerPort);
        }

        Envelope responseEnv = new Envelope();

        // Stays null when nothing clashed, so the reply carries null rather than an empty array;
        // processResponse treats both cases alike.
        Object[] existsList = null;

        try {
            logger.debug("Sending an Instance ID Verification Response to the Host " + peerAddress + ":" + peerPort);
            if (existsVector.size() > 0) {
                // copyInto needs a target array at least as long as the vector, so it is sized to
                // the vector here.
                existsList = new Object[existsVector.size()];
                existsVector.copyInto(existsList);
            }
            InstanceIDVerificationResponse response = new InstanceIDVerificationResponse(existsList);
            // The reply names the peer's remote peer ID as its source and carries the original
            // command.
            response.setSource(networkPeer.getRemotePeerID());
            response.setCommand(command);

            // Set Payload, Destination Address, and In-Response-To Field in Envelope
            responseEnv.setPayload(response);
            // The reply goes back to the request envelope's source, and the response-to ID links
            // it to that envelope's arbitrary ID.
            responseEnv.setDestination(envelope.getSource());
            responseEnv.setResponseToEnvelopeID(envelope.getArbitraryID());

            networkPeer.sendEnvelope(responseEnv);
        } catch (Exception ex) {
            logger.error("Error sending an Instance ID Verification Response to the Host " + peerAddress + ":"
                    + peerPort, ex);
        }
    }

    /**
     * Handles the reply on the requesting host. For each clashing object it works out whether the
     * object belongs to this host and, if so, re-registers it with the peer; otherwise it only
     * logs an error. Each re-registration blocks until its reply arrives or the wait runs out, so
     * objects are handled one after another.
     */
    protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope,
            InstanceIDVerificationResponse response) {
        if (response == null)
            throw new NullPointerException("The Response object is null.");

        // The payload is the Object[] set by the InstanceIDVerificationResponse constructor; null
        // and empty both mean no clashes.
        Object[] idsExists = (Object[]) response.getResponse();
        if (idsExists != null && idsExists.length > 0) {
            logger.warn("Found " + idsExists.length + " duplicate IDs.");

            // isLocal is reset for every element before its checks run.
            boolean isLocal = false;
            // The node data manager is fetched once and shared by the system and product checks
            // below.
            NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
            NetworkMRHelper.getHostDM(getSuffix());

            for (int i = 0; i < idsExists.length; i++) {
                if (idsExists[i] instanceof SystemObject) {
                    SystemObject systemObject = (SystemObject) idsExists[i];
                    isLocal = false;
                    HostConfig config = (HostConfig) networkPeer.getConfig();
                    // A system is local when its IID equals the system IID in this host's
                    // configuration.
                    if (systemObject.getSystemIID() == config.getSystemIID())
                        isLocal = true;

                    if (!isLocal) {
                        // Get Node list to determine if system associated with
                        // this host
                        Node nodeList[] = null;
                        try {
                            // Otherwise the system is still local when any node listed for this
                            // host's product IID has the same system IID. NoDataException means
                            // there are no nodes and leaves it not local. Any other error is
                            // logged and also leaves it not local.
                            nodeList = nodeDM.getListByHost(new ProductIID(config.getProductIID()), false);
                            for (int x = 0; x < nodeList.length; x++) {
                                if (nodeList[x].getSystemIID() == systemObject.getSystemIID()) {
                                    isLocal = true;
                                    break;
                                }
                            }
                        } catch (NoDataException ex) {
                            // No nodes
                        } catch (Exception ex) {
                            logger.error("Error getting Node list.", ex);
                        }
                    }

                    // The reporting host, which is the envelope source, goes into the
                    // re-registration command's ignore-host field.
                    if (isLocal)
                        reRegisterSystem((HostPeer) networkPeer, systemObject, envelope.getSource());
                    else
                        logger.error("System Object " + systemObject.getAliasName() + " with System Instance ID "
                                + systemObject.getSystemIID()
                                + " has a duplicate System Instance ID, however, the system is not registered to this Host.");
                }
                if (idsExists[i] instanceof ProductInstance) {
                    ProductInstance productInstance = (ProductInstance) idsExists[i];
                    isLocal = false;

                    // Determine if the product is registered to this Host
                    if (productInstance.getProductCode().equalsIgnoreCase("RBN")) {
                        logger.debug("Duplicate Instance Id is for a Network Host");
                        HostConfig config = (HostConfig) networkPeer.getConfig();
                        if (productInstance.getProductIID().getID() == config.getProductIID())
                            isLocal = true;
                    }

                    // "NOD" looks up the node by the product's own IID. It is local when the
                    // node's primary host address matches, ignoring case, any address of the
                    // peer's remote descriptor. Any lookup error leaves it not local.
                    if (productInstance.getProductCode().equalsIgnoreCase("NOD")) {
                        logger.debug("Duplicate Instance Id is for a Network Node");
                        try {
                            Node node = nodeDM.get(productInstance.getProductIID());
                            String[] addresses = networkPeer.getRemotePeerID().getPeerDescriptor().getAddresses();

                            for (int x = 0; x < addresses.length; x++) {
                                if (addresses[x].equalsIgnoreCase(node.getPrimaryHostAddress())) {
                                    isLocal = true;
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            logger.warn("Error retrieving the Node for the product", ex);
                        }
                    }

                    // Any other code looks up the node by the product's node product IID and uses
                    // the same address match. For example, a product with code "ABC" and node
                    // product IID 7 is checked against node 7's primary host address.
                    if (!productInstance.getProductCode().equalsIgnoreCase("RBN")
                            && !productInstance.getProductCode().equalsIgnoreCase("NOD")) {
                        logger.debug("Duplicate Instance Id is for a Product");
                        try {
                            Node node = nodeDM.get(new ProductIID(productInstance.getNodeProductIID()));
                            String[] addresses = networkPeer.getRemotePeerID().getPeerDescriptor().getAddresses();
                            for (int x = 0; x < addresses.length; x++) {
                                if (addresses[x].equalsIgnoreCase(node.getPrimaryHostAddress())) {
                                    isLocal = true;
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            logger.warn("Error retrieving the Node for the product", ex);
                        }
                    }

                    // The same rule as for systems applies: only local products are re-registered,
                    // with the reporting host passed as the host to ignore.
                    if (isLocal)
                        reRegisterProduct((HostPeer) networkPeer, productInstance, envelope.getSource());
                    else
                        logger.error("Product " + productInstance.getName() + " with Product Instance ID "
                                + productInstance.getProductIID()
                                + " has a duplicate Product Instance ID, however, the product is not registered to this Host.");
                }
            }
        } else
            logger.debug("No duplicate Instance IDs exist on the Host "
                    + envelope.getSource().getPeerDescriptor().findName() + ":"
                    + envelope.getSource().getPeerDescriptor().getPort());
    }

    /**
     * Returns true only when the system's IID is already stored for what looks like a different
     * system. NoDataException, meaning no stored record, gives false. A stored record whose
     * hardware key equals the incoming one ignoring case, for example "K1" against "k1", gives
     * false. Either key being "*CONFIGURE" gives false. Any other stored key gives true.
     * DataException gives true, and any other exception is logged and gives false.
     */
    private boolean checkSystemExistance(SystemObject systemObject) {
        // This starting value is overwritten on every path before the return.
        boolean exists = true;
        logger.debug("Checking if System Instance ID " + systemObject.getSystemIID() + " exists");

        // Check for System Object using the System IID
        SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
        try {
            SystemObject existingSystem = systemObjectDM.get(new SystemIID(systemObject.getSystemIID()));
            logger.debug("System Instance ID " + systemObject.getSystemIID()
                    + " already exists...doing further analysis.");

            // If the systems have the same actual hardware serial number, they
            // are truely the same system and the IID can be kept the same.
            if (systemObject.getHardwareKey().equalsIgnoreCase(existingSystem.getHardwareKey())) {
                logger.debug("Existing System Instance ID " + systemObject.getSystemIID()
                        + " appears to be for the same system.");
                exists = false;
            } else if (systemObject.getHardwareKey().equalsIgnoreCase("*CONFIGURE")
                    || existingSystem.getHardwareKey().equalsIgnoreCase("*CONFIGURE")) {
                logger.debug("Existing System Instance ID " + systemObject.getSystemIID()
                        + " appears to be for the same system.");
                exists = false;
            } else {
                logger.debug("Existing System Instance ID " + systemObject.getSystemIID()
                        + " appears to be for a different system.");
                exists = true;
            }
        } catch (NoDataException ex) {
            // Instance ID does not exist
            logger.debug("System Instance ID " + systemObject.getSystemIID() + " does not exist.");
            exists = false;
        } catch (DataException ex) {
            logger.debug("System Instance ID " + systemObject.getSystemIID() + " already exists.");
            exists = true;
        } catch (Exception ex) {
            logger.warn("An error occured while checking System Instance ID existance.", ex);
            exists = false;
        }
        return exists;
    }

    /**
     * Returns true only when the product IID is already stored for a different product. The two
     * records count as the same product, giving false, when their system IIDs are equal and their
     * locations and product codes match ignoring case. If any of the three differs, it gives true.
     * NoDataException gives false, DataException gives true, and any other exception is logged and
     * gives false.
     */
    private boolean checkProductExistance(ProductInstance productInstance) {
        boolean exists = true;
        logger.debug("Checking if Product Instance ID " + productInstance.getProductIID() + " exists");

        // Check for Product Object using the Product IID
        ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
        try {
            ProductInstance existingProduct = productInstanceDM.get(productInstance.getProductIID());
            logger.debug("Product Instance ID " + productInstance.getProductIID()
                    + " already exists...doing further analysis.");

            // If the products have the same system instance id, location
            // name and product code they
            // are truely the same product and the IID can be kept the same.
            if (productInstance.getSystemIID() == existingProduct.getSystemIID()
                    && productInstance.getLocation().equalsIgnoreCase(existingProduct.getLocation())
                    && productInstance.getProductCode().equalsIgnoreCase(existingProduct.getProductCode())) {
                logger.debug("Existing Product Instance ID " + productInstance.getProductIID()
                        + " appears to be for the same product.");
                exists = false;
            } else {
                logger.debug("Existing Product Instance ID " + productInstance.getProductIID()
                        + " appears to be for a different product.");
                exists = true;
            }
        } catch (NoDataException ex) {
            // Instance ID does not exist
            logger.debug("Product Instance ID " + productInstance.getProductIID() + " does not exist.");
            exists = false;
        } catch (DataException ex) {
            logger.debug("Product Instance ID " + productInstance.getProductIID() + " already exists.");
            exists = true;
        } catch (Exception ex) {
            logger.warn("An error occured while checking Product Instance ID existance.", ex);
            exists = false;
        }
        return exists;
    }

    /**
     * Asks the peer to re-register a product and hands the reply to a new
     * ProductReRegistrationProcessor. That processor uses this processor's suffix, so both resolve
     * the same data managers. The call blocks for up to the configured command-response wait.
     * Errors are logged and never thrown.
     */
    private void reRegisterProduct(HostPeer hostPeer, ProductInstance productInstance, PeerID ignoreHost) {
        HostConfig config = (HostConfig) hostPeer.getConfig();
        Envelope env = new Envelope();
        CommandResponse response = null;
        Envelope responseEnv = null;

        try {
            // The guard skips building the message when debug logging is off.
            if (logger.isDebugEnabled())
                logger.debug("Sending a Product Re-Registration Request to the Host "
                        + hostPeer.getLocalPeerDescriptor().findName() + ":"
                        + hostPeer.getLocalPeerDescriptor().getPort());

            ProductReRegistrationCommand cmd = new ProductReRegistrationCommand();
            cmd.setSource(hostPeer.getRemotePeerID());
            cmd.setProductInstance(productInstance);
            // The ignore-host field takes the host that reported the clash.
            cmd.setIgnoreHost(ignoreHost);

            env.setDestination(hostPeer.getRemotePeerID());
            env.setPayload(cmd);

            // Send the re-registration request and wait for the response
            responseEnv = hostPeer.sendEnvelopeAndWait(env, config.getCommandResponseWait());

            // A null envelope means the wait ran out. A payload that is not a CommandResponse
            // throws here and is caught and logged as a send error.
            if (responseEnv != null)
                response = (CommandResponse) responseEnv.getPayload();
            else {
                logger.error("A timeout occurred while waiting for a Product Re-Registration Response!");
                logger.info("This timeout can be avoided by one of the following methods:");
                logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
            }

        } catch (Exception ex) {
            logger.error("Error sending a Product Re-Registration Command to the Host.", ex);
        }

        // After a timeout or a send error the response is still null, so this error is logged as
        // well. Only a ProductReRegistrationResponse reaches the processor.
        if (response == null || !(response instanceof ProductReRegistrationResponse)) {
            logger.error("Response received from the Host is not a valid Product Re-Registration Response.");
        } else {
            ProductReRegistrationProcessor processor = new ProductReRegistrationProcessor();
            processor.setSuffix(getSuffix());
            processor.processResponse(hostPeer, responseEnv, (ProductReRegistrationResponse) response);
        }
    }

    /**
     * Follows the same flow as reRegisterProduct, but for a system. It sends a
     * SystemReRegistrationCommand and waits up to the configured command-response wait. Only a
     * SystemReRegistrationResponse is passed on, to a new SystemReRegistrationProcessor with this
     * suffix.
     */
    private void reRegisterSystem(HostPeer hostPeer, SystemObject systemObject, PeerID ignoreHost) {
        Envelope env = new Envelope();
        CommandResponse response = null;
        Envelope responseEnv = null;

        HostConfig config = (HostConfig) hostPeer.getConfig();

        try {
            if (logger.isDebugEnabled())
                logger.debug("Sending a System Re-Registration Request to the Host "
                        + hostPeer.getLocalPeerDescriptor().findName() + ":"
                        + hostPeer.getLocalPeerDescriptor().getPort());

            SystemReRegistrationCommand cmd = new SystemReRegistrationCommand();
            cmd.setSource(hostPeer.getRemotePeerID());
            cmd.setSystemObject(systemObject);
            cmd.setIgnoreHost(ignoreHost);

            env.setDestination(hostPeer.getRemotePeerID());
            env.setPayload(cmd);

            // Send the re-registration request and wait for the response
            responseEnv = hostPeer.sendEnvelopeAndWait(env, config.getCommandResponseWait());

            if (responseEnv != null)
                response = (CommandResponse) responseEnv.getPayload();
            else {
                logger.error("A timeout occurred while waiting for a System Re-Registration Response!");
                logger.info("This timeout can be avoided by one of the following methods:");
                logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
            }

        } catch (Exception ex) {
            logger.error("Error sending a System Re-Registration Command to the Host.", ex);
        }

        // The response is still null after a timeout or a send error, so that case also logs this
        // message.
        if (response == null || !(response instanceof SystemReRegistrationResponse)) {
            logger.error("Response received from the Host is not a valid System Re-Registration Response.");
        } else {
            SystemReRegistrationProcessor processor = new SystemReRegistrationProcessor();
            processor.setSuffix(getSuffix());
            processor.processResponse(hostPeer, responseEnv, (SystemReRegistrationResponse) response);
        }
    }

    /**
     * Routes by payload type; any other type ends in EnvelopeProcessingException.
     */
    @Override
    public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object)
            throws com.elratia.common.tl.module.EnvelopeProcessingException {
        if (object instanceof InstanceIDVerificationCommand) {
            processCommand(networkPeer, envelope, (InstanceIDVerificationCommand) object);
            return;
        }

        if (object instanceof InstanceIDVerificationResponse) {
            processResponse(networkPeer, envelope, (InstanceIDVerificationResponse) object);
            return;
        }

        throw new com.elratia.common.tl.module.EnvelopeProcessingException(
                "This processor cannot handle an object of type " + object.getClass().getName());
    }

}
