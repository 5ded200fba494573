/*
 * Runs a polling loop on its own thread that drains queued SNMP trap requests and secure trap
 * requests, and sends each one to every trap manager registered for the request's source product
 * or user application. Each pass of run() checks a host permission, calls loadSNMPTrapRequests and
 * then loadSNMPSecureTrapRequests, then waits on lockObject for sleepTime milliseconds or until
 * wakeup() or shutdown() notifies it. Both loaders turn the request's source into an object ID,
 * fetch the managers for that ID, pass each request and manager pair to sendSNMPTrap or
 * sendSNMPSecureTrap, and then delete the request. The two senders build a NetworkSNMPTrap and
 * hand it to the COMMON.SNMPTrapAM manager. They share the sentManagers map, so a cold start goes
 * out once before the first trap to each manager. lastActivityTime is refreshed throughout, so
 * callers can see how recently the loop made progress.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.IMessage;
import com.elratia.common.core.console.ConsoleMessageDM;
import com.elratia.common.core.dm.SNMPTrapAM;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.NetworkSNMPSecureTrapManager;
import com.elratia.network.core.busobj.NetworkSNMPTrap;
import com.elratia.network.core.busobj.NetworkSNMPTrapManager;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SNMPSecureTrapRequest;
import com.elratia.network.core.busobj.SNMPTrapRequest;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkSNMPSecureTrapManagerDM;
import com.elratia.network.core.dm.NetworkSNMPTrapManagerDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SNMPSecureTrapRequestDM;
import com.elratia.network.core.dm.SNMPTrapMonitorAM;
import com.elratia.network.core.dm.SNMPTrapRequestDM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.UserApplicationDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Named NETWORK.SNMPTrapMonitorAM plus the given suffix. It is both the SNMPTrapMonitorAM that
 * other code can call wakeup() on and the Runnable whose run() does the work. getSuffix() supplies
 * the same suffix to every NetworkMRHelper lookup and to the COMMON.SNMPTrapAM lookup.
 */
public class SNMPTrapMonitoringThread extends AbstractManager implements SNMPTrapMonitorAM, Runnable {
    private static Logger logger = LogManager.getLogger(SNMPTrapMonitoringThread.class);

    /**
     * Longest wait between passes in milliseconds, copied from the host configuration's escalation
     * sleep wait. Object.wait treats 0 as no timeout, so a value of 0 makes each idle wait last
     * until wakeup() or shutdown() is called.
     */
    private int sleepTime;
    /**
     * Supplies the configuration once in the constructor and the host permissions at the start of
     * every pass.
     */
    private HostPeer hostPeer;
    /**
     * Private monitor used only by run() and wakeup(); the wait and the notifyAll both need to
     * synchronize on this same object.
     */
    private Object lockObject;
    /**
     * Set only by shutdown(). It is tested at the top of each pass, before the idle wait, and in
     * both loaders' while conditions. Those loaders test it between batches, not between requests
     * within a batch.
     */
    private boolean shuttingDown;
    /**
     * Keys are the getObjectID() values of managers that have already had a cold start; the
     * empty-string values are never read. Entries are only added and never removed, so each
     * manager gets one cold start for the lifetime of this object.
     */
    private HashMap sentManagers = new HashMap();
    /**
     * Epoch milliseconds from System.currentTimeMillis, refreshed at the start of each pass,
     * before each wait, and around every request and manager send.
     */
    private long lastActivityTime;
    private boolean useSNMPV3; // whether the trap managers are told to use SNMPv3, as set in the host configuration

    /**
     * Both config values are copied into fields here. A later change to the HostConfig values is
     * not seen by an existing instance.
     */
    public SNMPTrapMonitoringThread(HostPeer hostPeer, String suffix) {

        setName("NETWORK.SNMPTrapMonitorAM", suffix);

        this.lockObject = new Object();
        this.hostPeer = hostPeer;

        HostConfig config = (HostConfig) this.hostPeer.getConfig();

        this.sleepTime = config.getEscalationSleepWait();
        this.useSNMPV3 = config.getDoSNMPv3();
    }

    @Override
    public void run() {
        boolean keepRunning = true;
        Thread currentThread = Thread.currentThread();

        // Priority 3 is below Thread.NORM_PRIORITY (5), so where the scheduler honours priorities
        // this loop gives way to normal threads. The name and priority apply to whichever thread
        // calls run().
        currentThread.setName("SNMP Send Trap Monitoring Thread runner");
        currentThread.setPriority(3);

        logger.debug("Starting SNMP Send Trap Monitoring Thead...");

        while (keepRunning) {
            // Stamped before the shutdown check, so even the final pass records its time.
            this.lastActivityTime = System.currentTimeMillis();

            // Checked first, so a shutdown signalled during the previous wait ends the loop
            // without another pass.
            if (this.shuttingDown) {
                break;
            }

            // Only process Statuses when Permissions are allowed.
            // --------------------------------------------------
            if (this.hostPeer.getHostPermissions().isAllowed("Network.STATUSES")) {
                // One try covers both loaders. A ResourceUnavailableException from the trap
                // request loader therefore skips the secure loader for this pass; both run again
                // after the next wait.
                try {
                    logger.debug("Looking for SNMP Trap Requests needing to be sent...");

                    // loop through the SNMP Send Trap Requests...
                    // -------------------------------------------
                    loadSNMPTrapRequests();

                    // loop through the SNMP Send Secure Trap Requests...
                    // --------------------------------------------------
                    loadSNMPSecureTrapRequests();

                } catch (ResourceUnavailableException ex) {
                    logger.error("Error loading SNMP Trap Requests.", ex);
                }
            }

            // Skipped once shutdown is set, so the loop goes straight back to the break at the top
            // without sleeping. This is why shutdown() sets the flag before it notifies.
            if (!this.shuttingDown) {
                try {
                    synchronized (this.lockObject) {
                        // With sleepTime 30000, an idle loop refreshes this stamp about every 30
                        // seconds plus the time each pass takes.
                        this.lastActivityTime = System.currentTimeMillis();
                        // wait releases lockObject while blocked and returns on notifyAll, on
                        // timeout, or spuriously; any of these simply starts the next pass. A
                        // notifyAll sent while the thread is still processing finds no waiter, so
                        // the next wait runs for its full time.
                        this.lockObject.wait(this.sleepTime);
                    }
                } catch (Exception ex) {
                    // An InterruptedException from the wait also lands here; it is logged and the
                    // loop carries on with the next pass.
                    logger.error("Error sleeping...", ex);
                }

                logger.debug("SNMP Send Trap Monitoring Thread wakeup requested.");
            }
        }

        logger.warn("Stopping SNMP Send Trap Monitoring!");

    } // run

    /**
     * This is our "alarm" that we can activate to wake us up early if we need to reprocess some requests before the timeout occurs.
     */
    @Override
    public void wakeup() {
        // notifyAll may only be called while holding lockObject's monitor, otherwise it throws
        // IllegalMonitorStateException. Using notifyAll wakes every thread waiting on the lock.
        synchronized (this.lockObject) {
            try {
                this.lockObject.notifyAll();
            } catch (Exception ex) {
                logger.error("Error waking-up SNMP Send Trap Monitoring Thread.", ex);
            }
        }
    } // wakeup

    /**
     * Shuts this down
     */
    public void shutdown() {
        // Set before wakeup() so the woken thread sees it at the top of run(). A pass already
        // under way still finishes its current batch, because the loaders test the flag only
        // between batches.
        this.shuttingDown = true;

        wakeup();
    } // shutdown

    public boolean isShuttingDown() {
        return shuttingDown;
    }

    /**
     * Epoch milliseconds of the loop's most recent progress stamp.
     */
    public long getLastActivityTime() {
        return lastActivityTime;
    }

    /**
     * Drains the SNMP trap request queue in batches. Each request's product instance selects
     * either product defaults or a user application, and that record's object ID picks the trap
     * managers. Each manager is copied into a NetworkSNMPSecureTrapManager for sendSNMPTrap, and
     * the request is deleted afterwards. A ResourceUnavailableException from the helper lookups
     * propagates up to run().
     */
    private void loadSNMPTrapRequests() throws ResourceUnavailableException {

        // Both data managers are fetched once and reused for every batch in this drain.
        SNMPTrapRequestDM requestDM = NetworkMRHelper.getSNMPTrapRequestDM(getSuffix());

        NetworkSNMPTrapManagerDM managerDM = NetworkMRHelper.getNetworkSNMPTrapManagerDM(getSuffix());

        try {
            // A NoDataException from getList jumps to the catch at the end and ends the drain with
            // only a debug message.
            SNMPTrapRequest[] requestList = requestDM.getList();
            if (requestList.length == 0) {
                logger.debug("No new SNMP Trap Requests were found that need to be sent.");
            }
            // Runs until the queue reads empty or shutdown is requested. The flag is tested only
            // here, so a batch that has started is finished first.
            while (!this.shuttingDown && requestList != null && requestList.length > 0) {
                this.lastActivityTime = System.currentTimeMillis();
                if (logger.isDebugEnabled()) {
                    logger.debug("Found " + requestList.length + " new SNMP Trap Requests.");
                }

                // Process each SNMP Trap Request for each SNMP Manager defined...
                // ---------------------------------------------------------------

                for (int i = 0; i < requestList.length; i++) {
                    this.lastActivityTime = System.currentTimeMillis();

                    // Each branch and catch below sets this to true, including every failure, so a
                    // request is tried once and then removed whether or not any trap went out.
                    boolean deleteRequest = false; // by default don't delete this request

                    // get the Product Instance for this request's source product...
                    // --------------------------------------------------------------
                    ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());

                    ProductInstance productInstance = null;

                    try {
                        // The request's source product IID finds the product instance, whose
                        // product code and name drive the rest of the lookup.
                        productInstance = productInstanceDM.get(new ProductIID(requestList[i].getSourceProductIID()));

                        // Any code other than USR (compared ignoring case) takes the product
                        // defaults route; USR takes the user application route in the else branch.
                        if (!productInstance.getProductCode().equalsIgnoreCase("USR")) {
                            // get product defaults...
                            //
                            ProductDefaultsDM productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());
                            ProductDefaults productDefaults = null;

                            try {
                                // Product defaults are found by the instance name, and their
                                // object ID selects which trap managers receive the trap.
                                productDefaults = productDefaultsDM.getByName(productInstance.getName());

                                try {
                                    // get our list of SNMP Manager Trap Managers or those associated with this product to send traps to
                                    // --------------------------------------------------------------------------------------------------
                                    NetworkSNMPTrapManager[] managerList = managerDM.getListByProduct(new ObjectID(productDefaults.getObjectIDInt()));

                                    // An empty manager array sends nothing, but the request is
                                    // still marked for deletion after the loop.
                                    for (int x = 0; x < managerList.length; x++) {
                                        this.lastActivityTime = System.currentTimeMillis();

                                        // copy the SNMPv1 Trap Manager object into a SNMPv3 Trap Manager...
                                        //
                                        NetworkSNMPSecureTrapManager snmpSecureTrapManager = new NetworkSNMPSecureTrapManager();

                                        // Only the product defaults OID, object ID, manager
                                        // address and community name are copied into the new
                                        // object. Every other setting of the secure manager type
                                        // keeps the value its no-argument constructor gives it.
                                        snmpSecureTrapManager.setProductDefaultsOID((managerList[x]).getProductDefaultsOID());
                                        snmpSecureTrapManager.setObjectIDInt((managerList[x]).getObjectIDInt());
                                        snmpSecureTrapManager.setManagerAddress((managerList[x]).getManagerAddress());
                                        snmpSecureTrapManager.setCommunityName((managerList[x]).getCommunityName());
                                        // On this product route the copy is always marked as not
                                        // using SNMPv3, whatever the host setting. The user
                                        // application route below uses useSNMPV3 instead.
                                        snmpSecureTrapManager.setUseSNMPV3(false);

                                        // send the SNMP Trap...
                                        // ---------------------
                                        sendSNMPTrap(requestList[i], snmpSecureTrapManager, productInstance.getName());

                                        this.lastActivityTime = System.currentTimeMillis();

                                    } // end all SNMP Send Trap
                                    // Managers...

                                    deleteRequest = true;
                                } catch (NoDataException ex) {
                                    logger.warn("No SNMPv1 Trap Managers exist for the product " + productDefaults.getObjectIDInt() + ".  The SNMPv1 Trap Request will not be processed.");

                                    deleteRequest = true; // no use in processing...

                                } catch (DataException ex) {
                                    logger.error("An error occured loading SNMPv1 Trap Managers for product " + productDefaults.getObjectIDInt() + ".", ex);

                                    deleteRequest = true; // no use in reprocessing...
                                }

                            } catch (Exception ex) {
                                // Catches a failed defaults lookup and any other unchecked
                                // exception from sendSNMPTrap, such as one from the
                                // COMMON.SNMPTrapAM lookup. Traps already sent to earlier managers
                                // for this request stay sent, and the request is still deleted.
                                logger.error("Error retrieving Product Default properties for product " + productInstance.getName(), ex);

                                deleteRequest = true;
                            }
                        } else {
                            // else this is a User Application...
                            //
                            UserApplicationDM userApplicationDM = NetworkMRHelper.getUserApplicationDM(getSuffix());
                            UserApplication userApplication = null;

                            try {
                                // User applications are found by the same instance name, and their
                                // object ID selects the managers.
                                userApplication = userApplicationDM.getByName(productInstance.getName());

                                try {
                                    // get our list of SNMP Manager Trap Managers or those associated with this product to send traps to
                                    // --------------------------------------------------------------------------------------------------
                                    NetworkSNMPTrapManager[] managerList = managerDM.getListByProduct(new ObjectID(userApplication.getObjectIDInt()));

                                    for (int x = 0; x < managerList.length; x++) {
                                        this.lastActivityTime = System.currentTimeMillis();

                                        // copy the SNMPv1 Trap Manager object into a SNMPv3 Trap Manager...
                                        //
                                        NetworkSNMPSecureTrapManager snmpSecureTrapManager = new NetworkSNMPSecureTrapManager();

                                        snmpSecureTrapManager.setProductDefaultsOID((managerList[x]).getProductDefaultsOID());
                                        snmpSecureTrapManager.setObjectIDInt((managerList[x]).getObjectIDInt());
                                        snmpSecureTrapManager.setManagerAddress((managerList[x]).getManagerAddress());
                                        snmpSecureTrapManager.setCommunityName((managerList[x]).getCommunityName());
                                        // Here the copy follows the host's SNMPv3 setting, read
                                        // once in the constructor.
                                        snmpSecureTrapManager.setUseSNMPV3(this.useSNMPV3);

                                        // send the SNMP Trap...
                                        // ---------------------
                                        sendSNMPTrap(requestList[i], snmpSecureTrapManager, productInstance.getName());

                                        this.lastActivityTime = System.currentTimeMillis();

                                    } // end all SNMP Send Trap
                                    // Managers...

                                    deleteRequest = true;
                                } catch (NoDataException ex) {
                                    logger.warn("No SNMPv1 Trap Managers exist for the user application " + userApplication.getObjectIDInt() + ".  The SNMPv1 Trap Request will not be processed.");

                                    deleteRequest = true; // no use in processing...

                                } catch (DataException ex) {
                                    logger.error("An error occured loading SNMPv1 Send Trap Managers for user application " + userApplication.getObjectIDInt() + ".", ex);

                                    deleteRequest = true; // no use in reprocessing...
                                }

                            } catch (Exception ex) {
                                logger.error("Error retrieving User Application properties for user application " + productInstance.getName(), ex);

                                deleteRequest = true;
                            }
                        }
                    } catch (Exception ex) {
                        // Outer catch for a missing product instance and for anything thrown in
                        // the branch code outside the inner handlers, including the helper lookups
                        // for the defaults and user application data managers.
                        logger.error("Error retrieving Product Instance.", ex);

                        deleteRequest = true;
                    }

                    if (deleteRequest) {
                        // delete this SNMP Trap Request...
                        // ---------------------------------
                        try {
                            // If the delete throws, the request stays queued and the re-read below
                            // may return it again, in which case its traps are sent a second time.
                            requestDM.delete(requestList[i]);
                        } catch (Exception ex) {
                            logger.error("Error deleting SNMP Trap Request...request may be reprocessed.", ex);
                        }
                    }
                } // end for SNMP Trap Requests

                // The re-read picks up requests queued while the batch ran. The drain ends only
                // when this read returns nothing, throws, or shutdown is set.
                requestList = requestDM.getList(); // re-obtain the list of SNMP Trap requests...

            } // while we have SNMP Trap requests

            // if here all is done...
            // ----------------------
            logger.debug("No new SNMP Trap Requests were found.");
        } catch (NoDataException ex) {
            logger.debug("No new SNMP Trap Requests were found.");

        } catch (DataException ex) {
            logger.error("An error occured loading SNMP Trap Requests.", ex);
        }
    } // loadSNMPTrapRequests

    /**
     * Same batch drain as loadSNMPTrapRequests, but for the secure request queue, with three
     * differences. Managers come from the secure manager data manager and are passed on as
     * fetched, after their SNMPv3 flag is set from the host setting. Product requests are sent
     * only when their product defaults enable SNMPv3 traps.
     */
    private void loadSNMPSecureTrapRequests() throws ResourceUnavailableException {

        SNMPSecureTrapRequestDM secureRequestDM = NetworkMRHelper.getSNMPSecureTrapRequestDM(getSuffix());

        NetworkSNMPSecureTrapManagerDM secureManagerDM = NetworkMRHelper.getNetworkSNMPSecureTrapManagerDM(getSuffix());

        try {
            // As with the trap queue, a NoDataException here ends the drain through the catch at
            // the bottom.
            SNMPSecureTrapRequest[] secureRequestList = secureRequestDM.getList();
            if (secureRequestList.length == 0) {
                logger.debug("No new SNMP Secure Trap Requests were found that need to be sent.");

            }

            while (!this.shuttingDown && secureRequestList != null && secureRequestList.length > 0) {
                this.lastActivityTime = System.currentTimeMillis();

                if (logger.isDebugEnabled()) {
                    logger.debug("Found " + secureRequestList.length + " new SNMP Secure Trap Requests.");
                }

                // Process each SNMP Secure Trap Request for each SNMP Secure Trap Manager defined...
                // -----------------------------------------------------------------------------------
                for (int i = 0; i < secureRequestList.length; i++) {
                    this.lastActivityTime = System.currentTimeMillis();

                    boolean deleteRequest = false; // by default don't delete this request

                    // get the Product Instance for this request's source product...
                    // --------------------------------------------------------------
                    ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());

                    ProductInstance productInstance = null;

                    try {
                        productInstance = productInstanceDM.get(new ProductIID(secureRequestList[i].getSourceProductIID()));

                        if (!productInstance.getProductCode().equalsIgnoreCase("USR")) {
                            // get product defaults...
                            //
                            ProductDefaultsDM productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());
                            ProductDefaults productDefaults = null;
                            try {
                                productDefaults = productDefaultsDM.getByName(productInstance.getName());

                                // Secure requests for a product are acted on only when its
                                // defaults enable SNMPv3 traps. Otherwise the request is
                                // deleted without being sent.
                                if (!productDefaults.isSendSNMPv3Trap()) {
                                    deleteRequest = true; // no use in processing...
                                }
                                if (productDefaults.isSendSNMPv3Trap()) {
                                    try {
                                        // get our list of SNMP Secure Manager Trap Managers or those associated with this product to send traps to
                                        // --------------------------------------------------------------------------------------------------------
                                        NetworkSNMPSecureTrapManager[] snmpSecureManagerList = secureManagerDM.getListByProduct(new ObjectID(productDefaults.getObjectIDInt()));

                                        // Each fetched manager object is changed in place by
                                        // setUseSNMPV3 before the send, so the host setting
                                        // replaces whatever the data manager returned for that
                                        // field.
                                        for (int x = 0; x < snmpSecureManagerList.length; x++) {
                                            this.lastActivityTime = System.currentTimeMillis();

                                            // use SNMPv3 only if the host configuration allows it...
                                            // -------------------------------------------------------
                                            (snmpSecureManagerList[x]).setUseSNMPV3(this.useSNMPV3);

                                            // send the SNMP Secure Trap...
                                            // ----------------------------
                                            sendSNMPSecureTrap(secureRequestList[i], snmpSecureManagerList[x], productInstance.getName());

                                            this.lastActivityTime = System.currentTimeMillis();

                                        } // end for each SNMP Secure Trap Actions

                                        // Reached after every manager has been tried. A failed
                                        // send is logged inside sendSNMPSecureTrap and does not
                                        // stop this loop.
                                        deleteRequest = true;
                                    } catch (NoDataException ex) {
                                        logger.warn("No SNMPv3 Trap Managers exist for the product " + productDefaults.getObjectIDInt() + ".  The SNMPv3 Trap Request will not be processed.");

                                        deleteRequest = true; // no use in processing...

                                    } catch (DataException ex) {
                                        logger.error("An error occured loading SNMPv3 Trap Managers for product " + productDefaults.getObjectIDInt() + ".", ex);

                                        deleteRequest = true; // no use in reprocessing...
                                    }
                                }
                            } catch (Exception ex) {
                                // Covers a failed defaults lookup and any unchecked exception from
                                // the sends; the request is deleted in either case.
                                logger.error("Error retrieving Product Default properties for product " + productInstance.getName(), ex);

                                deleteRequest = true;
                            }
                        } else {
                            // else this is a User Application...
                            //
                            UserApplicationDM userApplicationDM = NetworkMRHelper.getUserApplicationDM(getSuffix());
                            UserApplication userApplication = null;
                            try {
                                // Unlike the product route, user application requests are sent
                                // without any check that SNMPv3 traps are enabled.
                                userApplication = userApplicationDM.getByName(productInstance.getName());

                                try {
                                    // get our list of SNMP Manager Trap Managers or those associated with this product to send traps to
                                    // --------------------------------------------------------------------------------------------------
                                    NetworkSNMPSecureTrapManager[] snmpSecureManagerList = secureManagerDM.getListByProduct(new ObjectID(userApplication.getObjectIDInt()));

                                    for (int x = 0; x < snmpSecureManagerList.length; x++) {
                                        this.lastActivityTime = System.currentTimeMillis();

                                        (snmpSecureManagerList[x]).setUseSNMPV3(this.useSNMPV3);

                                        sendSNMPSecureTrap(secureRequestList[i], snmpSecureManagerList[x], productInstance.getName());

                                        this.lastActivityTime = System.currentTimeMillis();

                                    } // end all SNMP Send Trap
                                    // Managers...

                                    deleteRequest = true;

                                } catch (NoDataException ex) {
                                    logger.warn("No SNMPv3 Trap Managers exist for the product " + userApplication.getObjectIDInt() + ".  The SNMPv3 Trap Request will not be processed.");

                                    deleteRequest = true; // no use in processing...

                                } catch (DataException ex) {
                                    logger.error("An error occured loading SNMPv3 Trap Managers for product " + userApplication.getObjectIDInt() + ".", ex);

                                    deleteRequest = true; // no use in reprocessing...
                                }

                            } catch (Exception ex) {
                                logger.error("Error retrieving User Application properties for user application " + productInstance.getName(), ex);

                                deleteRequest = true;
                            }
                        }
                    } catch (Exception ex) {
                        logger.error("Error retrieving Product Instance.", ex);

                        deleteRequest = true;
                    }

                    if (deleteRequest) {
                        // delete this SNMP Trap Request...
                        // ---------------------------------
                        try {
                            // A failed delete leaves the request in place for the re-read below,
                            // which may send it again.
                            secureRequestDM.delete(secureRequestList[i]);
                        } catch (Exception ex) {
                            logger.error("Error deleting SNMP Trap Request...request may be reprocessed.", ex);
                        }
                    }
                } // end for SNMP Trap Requests

                // Same re-read rule as the trap queue: the drain continues until this returns
                // nothing, throws, or shutdown is set.
                secureRequestList = secureRequestDM.getList(); // re-obtain the list of SNMP Trap requests...
            } // end there's SNMP Trap requests to process

            // if here all are done...
            // -----------------------
            logger.debug("No new SNMP Trap Requests were found.");

        } catch (NoDataException ex) {
            logger.debug("No new SNMP Trap Requests were found.");

        } catch (DataException ex) {
            logger.error("An error occured loading SNMP Trap Requests.", ex);
        }
    } // loadSNMPSecureTrapRequests

    /**
     * Builds one NetworkSNMPTrap from the request and sends it to one manager, first sending a
     * cold start if sentManagers has no entry for that manager. Failed lookups of the system
     * object or console message are logged or ignored, so the trap still goes out with fewer
     * fields filled. An ActionFailedException from either send is logged and not rethrown.
     */
    private void sendSNMPTrap(SNMPTrapRequest request, NetworkSNMPSecureTrapManager snmpSecureManager, String productName) {
        String systemName = null;
        String trapType = null;

        try {
            // The request's system IID finds the system object, whose alias becomes the trap's
            // system name.
            SystemObject systemObject = NetworkMRHelper.getSystemObjectDM(getSuffix()).get(new SystemIID(request.getSystemIID()));

            systemName = systemObject.getAliasName();

        } catch (Exception ex) {
            // On failure systemName stays null, and the trap is still built and sent with that
            // null value.
            logger.error("An retrieving System Object for SNMP Send Trap Requests.", ex);
        }

        // create the NetworkSNMPTrap busobj...
        // ------------------------------------
        NetworkSNMPTrap networkTrap = new NetworkSNMPTrap();

        networkTrap.setJobName(request.getJobName());
        networkTrap.setJobNumber(request.getJobNumber());
        networkTrap.setJobUser(request.getJobUser());
        networkTrap.setMessageID(request.getMessageID());
        networkTrap.setNodeDateTime(request.getNodeDateTime());
        networkTrap.setProductName(productName);
        networkTrap.setReplyOptions(request.getReplyOptions());
        // The trap carries the request's short severity text, not a number.
        networkTrap.setSeverity(request.getShortSeverityText());
        networkTrap.setStatusKeyData(request.getStatusKeyData());
        networkTrap.setStatusOID(request.getStatusOID());
        networkTrap.setSystemName(systemName);
        networkTrap.setText(request.getText());
        networkTrap.setType(request.getType());

        // True only when getType() returns 7; only such requests get the message fields below.
        if ("7".equals(Integer.toString(request.getType()))) {
            StatusDM statusDM = NetworkMRHelper.getStatusDM(getSuffix());

            // Single-space strings and severity 0 are set first, so these fields hold defined
            // values when the status is not a console status or when any lookup below fails.
            networkTrap.setMessageSetName(" ");
            networkTrap.setMessageQueueName(" ");
            networkTrap.setMessageQueueLibrary(" ");
            networkTrap.setMessageCenterName(" ");
            networkTrap.setMessageSeverity(0);
            networkTrap.setMessageStatus(" ");

            try {
                // The request's status OID finds the status record that may point to a console
                // message.
                Status status = statusDM.get(new ObjectID(request.getStatusOID()));

                // Goes on only for a status whose product name is CONSOLE (ignoring case) and
                // whose key data is not blank. Any exception in this block, including one from a
                // null product name, leaves the placeholder values, because the catch below does
                // nothing.
                if (status.getProductName().equalsIgnoreCase("CONSOLE") && status.getStatusKeyData() != null && status.getStatusKeyData().trim().length() > 0) {
                    // The console message manager is found by name prefix under the status's host
                    // product IID; the cast requires it to be a ConsoleMessageDM.
                    ConsoleMessageDM mhdm = (ConsoleMessageDM) ManagerRegistry.getManagerStartsWith(new ProductIID(status.getHostProductIID()), "CONSOLE.ConsoleMessage");
                    // The message is fetched by the status key data together with the status's
                    // binary data.
                    IMessage message = mhdm.get(status.getStatusKeyData(), status.getBinaryData()); // get the Message...

                    // A null message leaves the placeholder values in place.
                    if (message != null) {
                        // set the Message Set, Message Queue, Message Queue Library, Message Center Name, Message Severity and Message Status to this SNMP Trap
                        // for Message Queue Type Statuses...
                        // ------------------------------------------------------------------------------------------------------------------------------------
                        networkTrap.setMessageSetName(message.getMessageSet());
                        networkTrap.setMessageQueueName(message.getMessageQueue());
                        networkTrap.setMessageQueueLibrary(message.getMessageQueueLibrary());
                        networkTrap.setMessageCenterName(message.getMessageCenterName());
                        networkTrap.setMessageSeverity(message.getSeverity());
                        networkTrap.setMessageStatus(message.getMessageStatus());
                    }
                }
            } catch (Exception e) {
            }
        }

        // get our Trap Type as an OID...
        // ------------------------------
        if (request.getType() == SNMPTrapRequest.TYPE_EVENT2) {
            // Each of the four request type constants maps to a fixed trap OID. Any other type
            // leaves trapType null, and sendTrap receives that null.
            trapType = "1.3.6.1.4.1.6872.1.7.1.0.4";
        } else if (request.getType() == SNMPTrapRequest.TYPE_REPLY2) {
            trapType = "1.3.6.1.4.1.6872.1.7.1.0.6";
        } else if (request.getType() == SNMPTrapRequest.TYPE_RESPONSE2) {
            trapType = "1.3.6.1.4.1.6872.1.7.1.0.5";
        } else if (request.getType() == SNMPTrapRequest.TYPE_EVENT3) {
            trapType = "1.3.6.1.4.1.6872.1.7.1.0.7";
        }

        // Send a Cold Start the first time a trap goes to this SNMP Trap Manager...
        // -------------------------------------------------------------------------
        SNMPTrapAM snmpTrapAM = (SNMPTrapAM) ManagerRegistry.getManagerOrFail("COMMON.SNMPTrapAM", getSuffix());
        // For example, two requests sent to a manager whose object ID is 12 produce a cold start,
        // a trap, and then a second trap with no cold start, as long as the first cold start
        // succeeded.
        if (isSendColdStart(snmpSecureManager)) {
            try {
                // send the cold start trap...
                snmpTrapAM.sendColdStart("1.3.6.1.4.1.6872.1.7.1", "1.3.6.1.4.1.6872.1.7.1.0.0", snmpSecureManager);

                // indicate we've sent a cold start...
                try {
                    // Recorded only after sendColdStart returns. A failed cold start is therefore
                    // tried again before the next trap to this manager, and the trap below is sent
                    // either way.
                    this.sentManagers.put(snmpSecureManager.getObjectID(), "");
                } catch (Exception e) {
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("Sent a Cold Start to SNMP Manager " + snmpSecureManager.getManagerAddress() + " in Community " + snmpSecureManager.getCommunityName());
                }
            } catch (ActionFailedException ex) {
                logger.error("Unable to send a Cold Start to SNMP Trap Manager " + snmpSecureManager.getManagerAddress() + " in Community " + snmpSecureManager.getCommunityName(), ex);
            }
        }

        // do the send of the SNMP Trap...
        // --------------------------------
        try {
            // An ActionFailedException here is logged and the method returns normally, so the
            // caller still treats the request as handled and deletes it.
            snmpTrapAM.sendTrap(networkTrap, trapType, snmpSecureManager);

            if (logger.isDebugEnabled()) {
                logger.debug("Sent an SNMP Trap for " + productName + " to SNMP Manager " + snmpSecureManager.getManagerAddress() + " in Community " + snmpSecureManager.getCommunityName());
            }
        } catch (ActionFailedException ex) {
            logger.error("Unable to send SNMP Trap for product " + networkTrap.getProductName() + " to SNMP Trap Manager " + snmpSecureManager.getManagerAddress() + " in Community " + snmpSecureManager.getCommunityName(), ex);
        }
    } // sendSNMPTrap

    /**
     * Mirrors sendSNMPTrap for secure requests: the same field mapping, the same enrichment for
     * type 7, the same trap OIDs and the same cold-start tracking. Because the sentManagers map is
     * shared, a manager that got its cold start through one path gets none through the other if
     * its getObjectID() value matches.
     */
    private void sendSNMPSecureTrap(SNMPSecureTrapRequest secureRequest, NetworkSNMPSecureTrapManager snmpSecureManager, String productName) {
        String systemName = null;
        String trapType = null;

        try {
            SystemObject systemObject = NetworkMRHelper.getSystemObjectDM(getSuffix()).get(new SystemIID(secureRequest.getSystemIID()));

            systemName = systemObject.getAliasName();

        } catch (Exception ex) {
            // On failure systemName stays null, and the secure trap is still sent.
            logger.error("An retrieving System Object for SNMP Secure Send Trap Requests.", ex);
        }

        // create the NetworkSNMPTrap busobj...
        // ------------------------------------
        NetworkSNMPTrap networkTrap = new NetworkSNMPTrap();

        networkTrap.setJobName(secureRequest.getJobName());
        networkTrap.setJobNumber(secureRequest.getJobNumber());
        networkTrap.setJobUser(secureRequest.getJobUser());
        networkTrap.setMessageID(secureRequest.getMessageID());
        networkTrap.setNodeDateTime(secureRequest.getNodeDateTime());
        networkTrap.setProductName(productName);
        networkTrap.setReplyOptions(secureRequest.getReplyOptions());
        networkTrap.setSeverity(secureRequest.getShortSeverityText());
        networkTrap.setStatusKeyData(secureRequest.getStatusKeyData());
        networkTrap.setStatusOID(secureRequest.getStatusOID());
        networkTrap.setSystemName(systemName);
        networkTrap.setText(secureRequest.getText());
        networkTrap.setType(secureRequest.getType());

        // Same placeholder-then-console-message enrichment as sendSNMPTrap, driven by the secure
        // request's status OID.
        if ("7".equals(Integer.toString(secureRequest.getType()))) {
            StatusDM statusDM = NetworkMRHelper.getStatusDM(getSuffix());

            networkTrap.setMessageSetName(" ");
            networkTrap.setMessageQueueName(" ");
            networkTrap.setMessageQueueLibrary(" ");
            networkTrap.setMessageCenterName(" ");
            networkTrap.setMessageSeverity(0);
            networkTrap.setMessageStatus(" ");

            try {
                Status status = statusDM.get(new ObjectID(secureRequest.getStatusOID()));

                if (status.getProductName().equalsIgnoreCase("CONSOLE") && status.getStatusKeyData() != null && status.getStatusKeyData().trim().length() > 0) {
                    ConsoleMessageDM mhdm = (ConsoleMessageDM) ManagerRegistry.getManagerStartsWith(new ProductIID(status.getHostProductIID()), "CONSOLE.ConsoleMessage");
                    IMessage message = mhdm.get(status.getStatusKeyData(), status.getBinaryData()); // get the Message...

                    if (message != null) {
                        // set the Message Set, Message Queue, Message Queue Library, Message Center Name, Message Severity and Message Status to this SNMP Trap
                        // for Message Queue Type Statuses...
                        // ------------------------------------------------------------------------------------------------------------------------------------
                        networkTrap.setMessageSetName(message.getMessageSet());
                        networkTrap.setMessageQueueName(message.getMessageQueue());
                        networkTrap.setMessageQueueLibrary(message.getMessageQueueLibrary());
                        networkTrap.setMessageCenterName(message.getMessageCenterName());
                        networkTrap.setMessageSeverity(message.getSeverity());
                        networkTrap.setMessageStatus(message.getMessageStatus());
                    }
                }
            } catch (Exception e) {
            }
        }

        // get our Trap Type as an OID...
        // ------------------------------
        if (secureRequest.getType() == SNMPSecureTrapRequest.TYPE_EVENT2) {
            trapType = "1.3.6.1.4.1.6872.1.7.1.0.4";
        } else if (secureRequest.getType() == SNMPSecureTrapRequest.TYPE_REPLY2) {
            trapType = "1.3.6.1.4.1.6872.1.7.1.0.6";
        } else if (secureRequest.getType() == SNMPSecureTrapRequest.TYPE_RESPONSE2) {
            trapType = "1.3.6.1.4.1.6872.1.7.1.0.5";
        } else if (secureRequest.getType() == SNMPSecureTrapRequest.TYPE_EVENT3) {
            trapType = "1.3.6.1.4.1.6872.1.7.1.0.7";
        }

        // Send a Cold Start the first time a trap goes to this SNMP Trap Manager...
        // -------------------------------------------------------------------------
        SNMPTrapAM snmpTrapAM = (SNMPTrapAM) ManagerRegistry.getManagerOrFail("COMMON.SNMPTrapAM", getSuffix());
        // Uses the same sentManagers map as sendSNMPTrap, so the check spans both request queues.
        if (isSendColdStart(snmpSecureManager)) {
            try {
                // send the cold start trap...
                snmpTrapAM.sendColdStart("1.3.6.1.4.1.6872.1.7.1", "1.3.6.1.4.1.6872.1.7.1.0.0", snmpSecureManager);

                // indicate we've sent a cold start...
                try {
                    // As in sendSNMPTrap, recorded only once the cold start has been sent, so a
                    // failure is retried with the next trap to this manager.
                    this.sentManagers.put(snmpSecureManager.getObjectID(), "");
                } catch (Exception e) {
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("Sent a Cold Start to SNMP Secure Manager " + snmpSecureManager.getManagerAddress() + " in Community " + snmpSecureManager.getCommunityName());
                }
            } catch (ActionFailedException ex) {
                logger.error("Unable to send a Cold Start to SNMP Secure Trap Manager " + snmpSecureManager.getManagerAddress() + " in Community " + snmpSecureManager.getCommunityName(), ex);
            }
        }

        // do the send of the SNMP Trap...
        // --------------------------------
        try {
            // A failed send is logged and not rethrown, so the secure request is still deleted by
            // the caller.
            snmpTrapAM.sendTrap(networkTrap, trapType, snmpSecureManager);

            if (logger.isDebugEnabled()) {
                logger.debug("Sent an SNMP Secure Trap for " + productName + " to SNMP Manager " + snmpSecureManager.getManagerAddress() + " in Community " + snmpSecureManager.getCommunityName());
            }
        } catch (ActionFailedException ex) {
            logger.error("Unable to send SNMP Secure Trap for product " + networkTrap.getProductName() + " to SNMP Trap Manager " + snmpSecureManager.getManagerAddress() + " in Community " + snmpSecureManager.getCommunityName(), ex);
        }
    } // sendSNMPSecureTrap

    /**
     * True when no cold start has yet been recorded for this manager. Keys match by the equals and
     * hashCode of whatever getObjectID() returns.
     */
    private boolean isSendColdStart(NetworkSNMPSecureTrapManager snmpSecureManager) {
        // checks to see if this is the first time using this Manager...
        // -------------------------------------------------------------
        return !this.sentManagers.containsKey(snmpSecureManager.getObjectID());
    } // isSendColdStart

} // end SNMPTrapMonitoringThread
