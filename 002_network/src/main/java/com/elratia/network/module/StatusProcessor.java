package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.RelModDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.IDHistory;
import com.elratia.network.core.busobj.Product;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductStatusCounter;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.common.StatusCommand;
import com.elratia.network.core.dm.IDHistoryDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.ProductStatusCounterDM;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.StatusRequestDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.dm.UserApplicationDM;
import com.elratia.network.core.util.StatusEvent;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodePeer;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to process StatusCommand and StatusResponse
 * objects.
 *
 */
public class StatusProcessor extends Processor {

    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(StatusProcessor.class.getName());

    private static Logger logger = LogManager.getLogger(StatusProcessor.class);

    private HostPeer hostPeer;
    private ProductInstanceDM productInstanceDM = null;
    private ProductDefaultsDM productDefaultsDM = null;
    private UserApplicationDM userApplicationDM = null;
    private ProductStatusCounterDM productStatusCounterDM = null;
    private SystemObjectDM sysObjDM = null;
    private RelModDM relModDM = null;

    /**
     * Identifies the Commands and Responses processed by this Processor.
     *
     * @return StatusCommand, StatusResponse
     */
    public String[] listCommands() {
        return new String[] { StatusCommand.class.getName(), StatusResponse.class.getName() };
    }

    /**
     * Process a received StatusCommand Object. Resolve the product of each
     * status request, store the statuses if the Host is licensed for them,
     * send the response and notify the Host of the new statuses.
     */
    protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, StatusCommand command) {

        // Cache of product IDs already resolved in this command, keyed by their integer value, so
        // repeated requests from the same source product skip the database lookup; it is cleared
        // once all requests are resolved.
        HashMap prodInst = new HashMap();

        // Stored in a field because registerProduct reads it later; the processor therefore holds
        // the peer of the most recent command it handled.
        hostPeer = (HostPeer) networkPeer;

        if (command == null) {
            throw new NullPointerException("The Command object is null.");
        }

        String peerAddress = envelope.getSource().getPeerDescriptor().findName();
        int peerPort = envelope.getSource().getPeerDescriptor().getPort();

        StatusRequest[] requestList = command.getStatusRequests();
        if (logger.isDebugEnabled()) {
            logger.debug("Received " + requestList.length + " Status Requests from " + peerAddress + ":" + peerPort);
        }

        Status[] statuses = null;

        // Without the "Network.STATUSES" permission nothing is stored and statuses stays null, but
        // a response naming every request is still sent, so the node removes them either way.
        if (hostPeer.getHostPermissions().isAllowed("Network.STATUSES")) {

            statuses = new Status[requestList.length];

            StatusAM am = NetworkMRHelper.getStatusAM(getSuffix());
            StatusDM dm = NetworkMRHelper.getStatusDM(getSuffix());

            HostConfig config = (HostConfig) hostPeer.getConfig();

            // -1 stands for the host product ID when the peer has no HostConfig.
            ProductIID hostPIID = new ProductIID(-1);
            if (config != null) {
                hostPIID = new ProductIID(config.getProductIID());
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Getting the valid Node Product Product Instance ID for the status request.");
            }
            for (int i = 0; i < requestList.length; i++) {

                // Resolution may register the product with the host or create a User Application
                // definition as a side effect; a null result leaves the request's node product ID
                // unchanged.
                ProductIID productPIID = getProductIID(requestList[i], prodInst);

                if (productPIID != null) {
                    requestList[i].setNodeProductProductIID(productPIID.getID());
                }
            }

            prodInst.clear();

            try {
                // If this fails, statuses is set to null, so no events are
                // raised, yet the response is still sent below.
                statuses = am.getStatusesFromStatusRequests(dm, requestList, hostPIID);
            } catch (ResourceUnavailableException ex1) {
                statuses = null;
                logger.debug("Error creating Statuses from Status Requests.", ex1);
            }

        } else {
            logger.debug("The Host is not licensed for Statuses.");
        }

        // Now, create and send the response
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Sending a Status Response to " + envelope.getSource()
                        + " for " + requestList.length + " Status Requests.");
            }

            // The response carries the request array itself, including the node product IDs set
            // above; it goes out before any events are raised, so a failure while raising events
            // cannot stop it.
            StatusResponse response = new StatusResponse(requestList);
            response.setSource(networkPeer.getRemotePeerID());
            response.setCommand(command);
            Envelope env = new Envelope();
            env.setPayload(response);
            env.setDestination(envelope.getSource());
            // Links the reply to the incoming envelope so the sender can pair the response with
            // its command.
            env.setResponseToEnvelopeID(envelope.getArbitraryID());

            networkPeer.sendEnvelope(env);

        } catch (Exception ex) {
            logger.error("Error sending a Status Response to " + envelope.getSource(), ex);
        }

        if (statuses != null && statuses.length > 0) {

            if (logger.isDebugEnabled()) {
                logger.debug(statuses.length + " statuses found to check escalation for.");
            }

            // wake up the StatusEscalationMonitoringThread once
            boolean awakened = false;

            // Every status produces one StatusEvent, even when it has no escalation time.
            for (int i = 0; i < statuses.length; i++) {

                // Convert program message severity to one
                // that is local to this type of event
                int severityInt = 0;

                // The monitoring thread is woken at most once per command, by the first status
                // that has an escalation time, and only when an instance exists.
                if ((statuses[i].getEscalateDateTime()) != null && !awakened) {
                    if (StatusEscalationMonitoringThread.anInstance != null) {
                        StatusEscalationMonitoringThread.anInstance.wakeup();
                        awakened = true;
                    }
                }

                // Severity "10" maps to 3, "20" to 2 and "30" to 1; any other value keeps 0.
                // Matching ignores case.
                if (statuses[i].getSeverity().equalsIgnoreCase("10")) {
                    severityInt = 3;
                } else if (statuses[i].getSeverity().equalsIgnoreCase("20")) {
                    severityInt = 2;
                } else if (statuses[i].getSeverity().equalsIgnoreCase("30")) {
                    severityInt = 1;
                }

                logger.debug("Notifying Host of new Status Event");
                hostPeer.addEvent(new StatusEvent(statuses[i], 1, severityInt));
            }
        } else {
            logger.debug("No statuses found to check escalation for.");
        }
    }

    /**
     * Process a received StatusResponse Object. If the Status Request
     * was not processed by the Host, log an error and delete the Status
     * Request. Otherwise, simply delete the Status Request.
     */
    public void processResponse(HeavyweightPeer networkPeer, Envelope envelope, StatusResponse response) {

        if (response == null) {
            throw new NullPointerException("The Response object is null.");
        }

        // A null list is logged with the host's name and port and ends processing; nothing is
        // counted, saved or deleted.
        StatusRequest[] requestList = (StatusRequest[]) response.getResponse();

        if (requestList == null) {
            logger.error("Received null response list.   Status Responses from the Host: "
                    + envelope.getSource().getPeerDescriptor().findName()
                    + ":" + envelope.getSource().getPeerDescriptor().getPort() + ". ");
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Received " + requestList.length + " Status Responses from the Host: "
                    + envelope.getSource().getPeerDescriptor().findName()
                    + ":" + envelope.getSource().getPeerDescriptor().getPort() + ". ");
        }

        ProductStatusCounter psc = new ProductStatusCounter();

        StatusRequest request;
        for (int i = 0; i < requestList.length; i++) {
            request = requestList[i];

            // An unprocessed request is only logged and is not counted, but it is still in the
            // list passed to deleteByList below.
            if (!request.isProcessedByHost()) {
                String errMsg = "Status Request " + (request.getObjectIDInt())
                        + " has not been processed by the Host.  The request will be deleted.\n";
                errMsg += "  The Product is " + request.getProductName() + "\n";
                errMsg += "  The Severity is " + request.getSeverity() + "\n";
                errMsg += "  The Node Date/Time is " + request.getNodeDateTime() + "\n";
                errMsg += "  The Message Key is " + request.getRequestKey() + "\n";
                errMsg += "  The Text is " + request.getText();
                logger.error(errMsg);
            } else {
                // Adding a StatusRequest to the ProductStatusCounter
                String severity = request.getSeverity();
                // Counts go by severity: "10" is attention, "20" warning and "30" informational;
                // anything else is left out of every count.
                if (severity.equalsIgnoreCase("10")) {
                    psc.addToAttnCount(1);
                } else if (severity.equalsIgnoreCase("20")) {
                    psc.addToWarnCount(1);
                } else if (severity.equalsIgnoreCase("30")) {
                    psc.addToInfoCount(1);
                } else {
                    logger.debug("Status severity not valid.");
                }
            }
        }

        // Counters are saved only when the peer is a NodePeer; a failed save is logged at debug
        // level and does not stop the deletion step.
        if (networkPeer instanceof NodePeer) {
            if (productStatusCounterDM == null) {
                productStatusCounterDM = NetworkMRHelper.getProductStatusCounterDM(getSuffix());
            }

            try {
                productStatusCounterDM.save(psc);

            } catch (Exception ex) {
                logger.debug("Error saving product status count values.", ex);
            }
        }

        try {
            if (requestList != null && requestList.length > 0) {
                // Only the first request is checked, so the whole batch is treated as legacy or
                // not; legacy batches are never deleted.
                if (requestList[0].isLegacyRequest()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(requestList.length + " Legacy statuses processed.");
                    }
                    return;
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Requested to Delete " + requestList.length + " processed Status Requests.");
                    }

                    StatusRequestDM dm = NetworkMRHelper.getStatusRequestDM(getSuffix());
                    int actDeleted = dm.deleteByList(requestList);

                    if (logger.isDebugEnabled()) {
                        logger.debug("Deleted " + actDeleted + " of " + requestList.length + " processed Status Requests.");
                    }
                }
            } else {
                logger.debug("No Status Requests found to remove.");
            }
        } catch (Exception ex) {
            // Requests that are not deleted remain stored and may be sent again.
            logger.error("Error deleting processed Status Request.  Request may be re-processed.", ex);
        }
    }

    /**
     * Process a received network Envelope with a StatusCommand or StatusResponse Object
     *
     * @param	networkPeer	The peer that the network message came from.
     * @param	envelope	The network Envelope object.
     * @param   object	The network Object (must be a Command or Response object).
     *
     * @see Processor#processObject
     */
    @Override
    public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {

        // Any other payload type is rejected with an EnvelopeProcessingException.
        if (object instanceof StatusCommand) {
            processCommand(networkPeer, envelope, (StatusCommand) object);
        } else if (object instanceof StatusResponse) {
            processResponse(networkPeer, envelope, (StatusResponse) object);
        } else {
            throw new EnvelopeProcessingException("This processor cannot handle an object of type "
                    + object.getClass().getName());
        }
    }

    /**
     * Get the source Product's PIID, looking it up in the Product Instance
     * table and registering the product if needed. If the PIID cannot be
     * found, check the Product Instance ID History table in the local host.
     *
     * @param	request	The Status Request object whose PIID to find
     * @param	piids	The PIIDs already resolved, keyed by their Integer value
     * @return	The Product Instance ID of the source Product or null if it cannot be found
     */
    private ProductIID getProductIID(StatusRequest request, HashMap piids) {

        // Data managers are created on first use and reused on later calls.
        if (productInstanceDM == null) {
            productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
        }

        if (productDefaultsDM == null) {
            productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());
        }

        if (userApplicationDM == null) {
            userApplicationDM = NetworkMRHelper.getUserApplicationDM(getSuffix());
        }

        // A source product ID of zero or less means the node does not know its product ID, so the
        // product is searched by name, or by location when one is given.
        if (request.getSourceProductIID() <= 0) {
            try {
                ProductInstance productInstance = null;

                // Find the Product from the Product Instance table.
                // Use productInstance.getByLocation() if a location is
                // provided in the Status Request.
                if (request.getLocation() == null || request.getLocation().length() == 0) {
                    ProductInstance[] productInstanceList = productInstanceDM.getListByNameSystem(
                            request.getProductName(), new SystemIID(request.getNodeSystemIID()));
                    if (productInstanceList != null) {
                        // Only the first match by name and system is used.
                        productInstance = productInstanceList[0];
                    }
                } else {
                    productInstance = productInstanceDM.getByLocation(
                            new SystemIID(request.getNodeSystemIID()), request.getLocation());
                }

                if (productInstance != null && logger.isDebugEnabled()) {
                    logger.debug("Status Request's Node Product Product Instance ID is "
                            + productInstance.getProductIID());
                }

                // Found the Product, so add the PIID to the Product List
                // and return its value.
                piids.put(new Integer(productInstance.getProductIID().getID()), productInstance.getProductIID());

                // We need to check if the Product Instance is a User Application.
                // If it is, we have to make sure it exists in the User Application
                // file.
                if (productInstance.getProductCode().equalsIgnoreCase("USR")) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Checking User Application definition existence for "
                                + request.getProductName());
                    }

                    try {
                        userApplicationDM.getByName(request.getProductName());
                    } catch (NoDataException ex) {
                        // Auto-create a default User Application definition
                        if (logger.isDebugEnabled()) {
                            logger.debug("User Application definition does not exist for "
                                    + request.getProductName()
                                    + ".  User Application definition will be created.");
                        }

                        createNewUserApp(request, userApplicationDM);
                    } catch (Exception ex) {
                        logger.error("Error retrieving User Application definition for " + request.getProductName(), ex);
                    }
                }

                return productInstance.getProductIID();
            } catch (NoDataException ex) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Status' Product is not yet registered.  Name is "
                            + request.getProductName());
                }

                // First we have to check if the Product Defaults exists in
                // the Defaults table.  If it does not, we need to create
                // the User Application definition, which will be registered in
                // the Product Instance table as a User Application.
                try {
                    ProductDefaults productDefaults;

                    if (request.getLocation() == null || request.getLocation().length() == 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Getting Product Header for Product named "
                                    + request.getProductName());
                        }

                        productDefaults = productDefaultsDM.getByName(request.getProductName());
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Getting Product Defaults for Product named "
                                    + request.getProductName()
                                    + " located in " + request.getLocation());
                        }

                        productDefaults = productDefaultsDM.getByNameLocation(
                                request.getProductName(), request.getLocation());
                    }

                    // Products with code "NOD" or "RBN" are never registered from a status, so
                    // null is returned.
                    if (productDefaults.getProductCode().equalsIgnoreCase("NOD")
                            || productDefaults.getProductCode().equalsIgnoreCase("RBN")) {
                        logger.warn("Robot Network products cannot be registered by sending a status.");
                        return null;
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug("Product Header exists for "
                                + request.getProductName()
                                + ".  Product will be registered.");
                    }

                    ProductInstance productInstance = createProductInstanceFromStatusRequest(request, productDefaults, productDefaults.getRelmodDataAreaName());

                    // Now register the product and save the Product Instance
                    return registerProduct(productInstance, productDefaults);
                } catch (NoDataException ex2) {
                    try {
                        UserApplication userApplication = userApplicationDM.getByName(request.getProductName());

                        if (logger.isDebugEnabled()) {
                            logger.debug("User Application definition exists for "
                                    + request.getProductName()
                                    + ".  User Application will be registered.");
                        }

                        ProductInstance productInstance = createProductInstanceFromStatusRequest(request, userApplication, null);

                        // Now register the User Application and save the Product Instance
                        return registerProduct(productInstance, userApplication);
                    } catch (NoDataException ex3) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("User Application definition does not exist for "
                                    + request.getProductName()
                                    + ".  User Application definition will be created.");
                        }
                        UserApplication userApplication = createNewUserApp(request, userApplicationDM);
                        if (userApplication == null) {
                            return null;
                        }

                        ProductInstance productInstance = createProductInstanceFromStatusRequest(request, userApplication, null);

                        // Now register the product and save the Product Instance
                        return registerProduct(productInstance, userApplication);
                    } catch (Exception ex3) {
                        logger.error("Error checking User User Application definition existence for "
                                + request.getProductName(), ex3);
                    }
                } catch (Exception ex2) {
                    logger.error("Error checking Product Defaults existence for "
                            + request.getProductName(), ex2);
                }
            } catch (Exception ex) {
                logger.error("Error checking Product Instance existence for "
                        + request.getProductName(), ex);
            }
            return null;
        }

        // A positive source ID that was already resolved in this command is returned without a
        // database lookup.
        Integer piid = new Integer(request.getSourceProductIID());
        if (piids.containsKey(piid)) {
            return new ProductIID(request.getSourceProductIID());
        }

        // If the Status Request contains the source Product Instance ID,
        // use it to find the Product.
        try {
            ProductInstance productInstance = productInstanceDM.get(new ProductIID(request.getSourceProductIID()));

            if (logger.isDebugEnabled()) {
                logger.debug("Status Request's Node Product Product Instance ID is "
                        + request.getSourceProductIID());
            }

            // Found the Product, so add the PIID to the Product List
            // and return its value.
            ProductIID pid = new ProductIID(request.getSourceProductIID());
            piids.put(piid, pid);

            // Check if the Product Instance is a User Application.
            // If it is, we have to make sure it exists in the User Application
            // file.
            if (productInstance.getProductCode().equalsIgnoreCase("USR")) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Checking User Application definition existence for "
                            + request.getProductName());
                }

                try {
                    userApplicationDM.getByName(request.getProductName());
                } catch (NoDataException ex) {
                    // Auto-create a default User Application definition
                    if (logger.isDebugEnabled()) {
                        logger.debug("User Application definition does not exist for "
                                + request.getProductName()
                                + ".  User Application definition will be created.");
                    }

                    createNewUserApp(request, userApplicationDM);
                } catch (Exception ex) {
                    logger.error("Error retrieving User Application definition for " + request.getProductName(), ex);
                }
            }

            return pid;
        } catch (NoDataException ex) {

            IDHistoryDM idHistoryDM = NetworkMRHelper.getIDHistoryDM(getSuffix());
            IDHistory idHistory = null;

            try {
                // If we can't find the Product by its PIID,
                // check the Product Instance ID History table.
                idHistory = idHistoryDM.getByOldID(1, new ProductIID(request.getSourceProductIID()));

                if (logger.isDebugEnabled()) {
                    logger.debug("Status' Product Instance ID has been changed from "
                            + idHistory.getOldID() + " to " + idHistory.getNewID());
                }

                // Found the new IID, so return that value
                return new ProductIID(idHistory.getNewID());
            } catch (NoDataException ex2) {

                // If we can't find the Product by PIID or in
                // the intermediate PIID History file, re-register the
                // product.
                try {
                    // Unlike the first branch, this lookup always goes by name only and ignores
                    // the location.
                    ProductDefaults productDefaults = productDefaultsDM.getByName(request.getProductName());

                    if (productDefaults.getProductCode().equalsIgnoreCase("NOD")
                            || productDefaults.getProductCode().equalsIgnoreCase("RBN")) {
                        logger.warn("Robot Network products cannot be registered by sending a status.");
                        return null;
                    }

                    ProductInstance productInstance = createProductInstanceFromStatusRequest(request, productDefaults, productDefaults.getRelmodDataAreaName());

                    // Now register the product and save the Product Instance
                    return registerProduct(productInstance, productDefaults);
                } catch (NoDataException ex3) {
                    try {
                        UserApplication userApplication = userApplicationDM.getByName(request.getProductName());

                        ProductInstance productInstance = createProductInstanceFromStatusRequest(request, userApplication, null);

                        // Now register the User Application and save the Product Instance
                        return registerProduct(productInstance, userApplication);
                    } catch (NoDataException ex4) {
                        UserApplication userApplication = createNewUserApp(request, userApplicationDM);
                        if (userApplication == null) {
                            return null;
                        }

                        ProductInstance productInstance = createProductInstanceFromStatusRequest(request, userApplication, null);

                        // Now register the User Application and save the Product Instance
                        return registerProduct(productInstance, userApplication);
                    } catch (Exception ex4) {
                        logger.error("Error retrieving User Application definition for User Application "
                                + request.getProductName(), ex4);
                    }
                } catch (Exception ex3) {
                    logger.error("Error retrieving Product Defaults for product "
                            + request.getProductName(), ex3);
                }
            } catch (Exception ex2) {
                logger.error("Error checking Product Instance ID History.", ex2);
            }
        } catch (Exception ex) {
            logger.error("Error getting Status' Product for Product Instance ID "
                    + request.getSourceProductIID(), ex);
        }

        // Unable to locate the Product by PIID or in the
        // intermediate PIID History file.
        return null;
    }

    /**
     * Builds a default User Application definition named after the status product and saves it;
     * returns null if the save fails.
     */
    private UserApplication createNewUserApp(StatusRequest request, UserApplicationDM uadm) {

        UserApplication userApplication = new UserApplication();

        userApplication.setDescription(rbh.getText("auto_created"));
        userApplication.setLocation("QGPL");
        userApplication.setName(request.getProductName());
        userApplication.setProductCode("USR");
        // Default status retention of 7, with location "QGPL" and type "U".
        userApplication.setStatusRetention(7);
        userApplication.setType("U");

        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Creating User Application definition for User Application "
                        + request.getProductName());
            }

            userApplication = uadm.save(userApplication);

            if (logger.isDebugEnabled()) {
                logger.debug("User Application created for "
                        + request.getProductName());
            }

            return userApplication;

        } catch (Exception ex1) {
            logger.error("Error creating User Application definition for User Application "
                    + request.getProductName(), ex1);
        }

        return null;
    }

    private ProductInstance createProductInstanceFromStatusRequest(StatusRequest request, Product product, String relmodDataAreaName) {
        ProductInstance productInstance = new ProductInstance();

        productInstance.setName(request.getProductName());
        productInstance.setDescription(product.getDescription());

        productInstance.setLocation(product.getLocation());

        productInstance.setNodeProductIID(request.getNodeProductIID());

        // A source IID of 0 means a new IID has to be generated.
        if (request.getSourceProductIID() == 0) {
            productInstance.setIdentifier(new ProductIID(ProductInstance.generateProductIID()));
        } else {
            productInstance.setIdentifier(new ProductIID(request.getSourceProductIID()));
        }

        productInstance.setSystemIID(request.getNodeSystemIID());

        productInstance.setProductCode(product.getProductCode());

        // New instances escalate attention and warning statuses but not informational ones.
        productInstance.setEscalateAttention(true);
        productInstance.setEscalateInformational(false);
        productInstance.setEscalateWarning(true);

        // Only products built from Product Defaults get a release and modification level; User
        // Applications get an empty string.
        if (product instanceof ProductDefaults) {
            productInstance.setRelmod(getRelMod(new SystemIID(request.getNodeSystemIID()), product.getLocation(), relmodDataAreaName));
        } else {
            productInstance.setRelmod("");
        }

        return productInstance;
    }

    /**
     * Returns "UNKNOWN" when no data area name is given or the lookup fails.
     */
    private String getRelMod(SystemIID systemIID, String libraryName, String relmodDataAreaName) {

        if (relmodDataAreaName != null && relmodDataAreaName.length() > 0) {

            try {
                // Looked up once from the registry and kept for later calls.
                if (relModDM == null) {
                    // The manager is resolved from the registry on the first call using that
                    // call's system ID, and then reused for every later system.
                    relModDM = (RelModDM) ManagerRegistry.getManagerStartsWith(systemIID, "COMMON.RelModDM");
                }

                RelMod relMod = relModDM.retrieveVersion(libraryName, relmodDataAreaName);

                return relMod.toString();

            } catch (Exception ex) {

                if (logger.isDebugEnabled()) {
                    logger.debug("StatusProcessor couldn't getRelMod from data area " + relmodDataAreaName + " in library " + libraryName + " for system ID " + systemIID, ex);
                }
            }
        } else if (logger.isDebugEnabled()) {
            logger.debug("StatusProcessor couldn't getRelMod without a data area name.");
        }

        return "UNKNOWN";
    }

    /**
     * Register a product with the Host so that it may be tracked. If
     * the registration was successful, the response is handed to a
     * ProductRegistrationProcessor.
     *
     * @param productInstance The Product Instance object of the product to add.
     * @param product The Product Definition object of the product to add
     * @return The Product Instance ID of the newly registered product, or 0 if the registration failed.
     */
    private ProductIID registerProduct(ProductInstance productInstance, Product product) {

        CommandResponse response = null;
        int newPIID = 0;
        HostConfig config = (HostConfig) hostPeer.getConfig();

        if (logger.isDebugEnabled()) {
            if (productInstance.getProductCode().equals("USR")) {
                logger.debug("Registering User Application " + productInstance.getName() + " with the Host...");
            } else {
                logger.debug("Registering Product " + productInstance.getName() + " with the Host...");
            }
        }

        // Send a Product Registration Command to the Host.
        Envelope env = new Envelope();
        Envelope responseEnv = null;

        try {

            ProductRegistrationCommand cmd = new ProductRegistrationCommand();

            cmd.setSource(hostPeer.getRemotePeerID());
            cmd.setProductInstance(productInstance);
            if (product instanceof ProductDefaults) {
                cmd.setProductDefaults((ProductDefaults) product);
            }

            // Send the command to the Host and wait for a response.
            env.setDestination(hostPeer.getRemotePeerID());
            env.setPayload(cmd);

            // Blocks until the host responds or the configured CommandResponseWait runs out; a
            // null result means the wait timed out.
            responseEnv = hostPeer.sendEnvelopeAndWait(env, config.getCommandResponseWait());

            if (responseEnv != null) {
                // Casting returned response as a CommandResponse object.
                response = (CommandResponse) responseEnv.getPayload();
            } else {
                logger.error("A timeout occurred while waiting for a Product Registration Response!");
                logger.info("This timeout can be avoided by one of the following methods:");
                logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
            }
        } catch (Exception ex) {
            logger.error("Error sending a ProductRegistrationCommand to the Host.", ex);
        }

        // The reply is handed to a ProductRegistrationProcessor with the same suffix, which
        // applies the registration locally before the new product ID is read back.
        if (response != null && response instanceof ProductRegistrationResponse) {
            // Process the ProductRegistrationResponse object
            ProductRegistrationProcessor processor = new ProductRegistrationProcessor();
            processor.setSuffix(getSuffix());

            processor.processResponse(hostPeer, responseEnv, (ProductRegistrationResponse) response);

            ProductInstance productResp = (ProductInstance) response.getResponse();

            newPIID = productResp.getProductIID().getID();
        } else {
            logger.error("Response received from the Host is not a valid Product Registration Response.");
        }

        // 0 is returned when no valid registration response arrives, so callers get a non-null ID
        // of 0 and not null.
        return new ProductIID(newPIID);
    }
}
