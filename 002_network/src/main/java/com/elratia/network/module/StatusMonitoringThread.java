/*
 * Sends stored status requests from this node to its connected Host in blocks, and reports when
 * the node is on an Alternate Host. The run loop requires a ready connection and the
 * "Network.STATUSES" permission; it first sends any queued alternate-host notice, then
 * loadStatusRequests reads up to blockSize requests, stamps them with the node's IDs, sends them
 * as a StatusCommand and passes a valid StatusResponse to StatusProcessor, repeating until none
 * remain. Between passes the thread waits on lockObject, either for sleepTime or, when
 * disconnected, until notified. HostConnectListener reacts to HostEvent by sending or queuing the
 * alternate-host notice and calling wakeup.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.common.StatusCommand;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.StatusRequestDM;
import com.elratia.network.peer.HostEvent;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.sql.Timestamp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusMonitoringThread extends Thread
{

    /**
     * Supplies the localized text of the alternate-host notice.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusMonitoringThread.class.getName());
    private static Logger logger = LogManager.getLogger(StatusMonitoringThread.class);

    /**
     * The three settings below are read once in the constructor; later configuration changes are
     * not seen.
     */
    private int sleepTime;
    private int responseWaitTime;
    private int blockSize;
    /**
     * Shared by loadStatusRequests and sendConnectStatus; the latter replaces it with a
     * one-element array.
     */
    private StatusRequest[] requestList;
    private NodePeer nodePeer;
    private Object lockObject = new Object();
    private boolean shuttingDown;
    private String suffix;
    /**
     * Set by the listener when a host event arrives while disconnected, and cleared by the run
     * loop after the notice is sent.
     */
    private boolean queueConnectStatus = false;
    private long lastActivityTime;
    /**
     * True only while the thread waits with no timeout; read through isSleepingIndefinately.
     */
    private boolean sleepingIndefinitely;

    public StatusMonitoringThread(NodePeer nodePeer, String suffix)
    {
        this.nodePeer = nodePeer;
        this.suffix = suffix;

        // Registered before start() is called, so host events can arrive and call wakeup before
        // the thread runs.
        nodePeer.addListener(new HostConnectListener());

        NodeConfig config = (NodeConfig) this.nodePeer.getConfig();
        sleepTime = config.getStatusSleepWait();
        responseWaitTime = config.getStatusResponseWait();
        blockSize = config.getStatusBlockSize();
    }

    @Override
    public void run()
    {
        boolean keepRunning = true;

        Thread currentThread = Thread.currentThread();
        currentThread.setName("Status Monitoring Thread");
        currentThread.setPriority(3);
        logger.debug("Starting Status Monitoring Thread...");

        while (keepRunning)
        {
            // This is the "ping" to indicate we're still monitoring Status Requests.
            lastActivityTime = System.currentTimeMillis();
            if (shuttingDown) break;

            // If either condition fails the pass goes straight to sleeping.
            if (nodePeer.isConnectedAndReady() && nodePeer.getPermissions().isAllowed("Network.STATUSES"))
            {
                // The queued notice goes out before stored requests, so the Host sees the
                // alternate connection first.
                if (queueConnectStatus)
                {
                    sendConnectStatus();
                    queueConnectStatus = false;
                }

                /* Check if any new status requests exist... */
                try
                {
                    logger.debug("Looking for Status Requests...");
                    loadStatusRequests();
                }
                catch (ResourceUnavailableException ex)
                {
                    logger.error("Error loading Status Requests.", ex);
                }

            }
            if (!shuttingDown)
            {
                // Sleep until we have to wake-up again...
                try
                {
                    synchronized (lockObject)
                    {
                        // This is another "ping" to indicate we're still monitoring Status Requests.
                        lastActivityTime = System.currentTimeMillis();
                        if (shuttingDown) break; // shutdown may have been requested before we took the lock
                        // Connected: poll again after sleepTime. Not connected: wait(0) lasts
                        // until notified, which the listener does on connection and shutdown()
                        // does on stop.
                        if (nodePeer.isConnectedAndReady())
                        {
                            sleepingIndefinitely = false;
                            lockObject.wait(sleepTime);
                        }
                        else
                        {
                            logger.debug("Status Monitoring Thread will sleep until a Host is connected.");
                            sleepingIndefinitely = true;
                            lockObject.wait(0);
                        }
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Error sleeping...", ex);
                }
                // Cleared after every wake-up, including one that ended with an exception.
                sleepingIndefinitely = false;
                logger.debug("Status Monitoring Thread wakeup requested.");
            }
        }

        logger.warn("Stopping Status Monitoring!");
    }

    public void wakeup()
    {
        synchronized (lockObject)
        {
            try
            {
                // Called while holding lockObject, as notifyAll requires.
                lockObject.notifyAll();
            }
            catch (Exception ex)
            {
                logger.error("Error waking-up Status Monitoring Thread.", ex);
            }
        }
    }

    public void shutdown()
    {
        // Set before wakeup so the woken loop breaks on its next check.
        shuttingDown = true;
        wakeup();
    }

    public boolean isShuttingDown()
    {
        return shuttingDown;
    }

    public long getLastActivityTime()
    {
        return lastActivityTime;
    }

    public boolean isSleepingIndefinately()
    {
        return sleepingIndefinitely;
    }

    private void loadStatusRequests() throws ResourceUnavailableException
    {
        StatusRequestDM dm = NetworkMRHelper.getStatusRequestDM(suffix);
        CommandResponse response = null;

        try
        {
            // NOTE: Throws NoDataException, BadDataException
            requestList = dm.getList(blockSize);

            // Each iteration sends one block of at most blockSize requests; the loop ends on
            // shutdown, an empty or null list, lost connection or permission, or an invalid
            // response.
            while (!shuttingDown && requestList != null && requestList.length > 0)
            {
                lastActivityTime = System.currentTimeMillis();

                if (logger.isDebugEnabled()) logger.debug("Found " + requestList.length + " new Status Requests.");
                // Checked per block because the connection can drop between blocks; nulling the
                // list means nothing is sent in this pass.
                if (!nodePeer.isConnectedAndReady() || !nodePeer.getPermissions().isAllowed("Network.STATUSES"))
                {
                    logger.warn(requestList.length + " Status Request(s) exist, however, the Node is not connected to a Host!");
                    requestList = null; // force no data
                    break;
                }

                NodeConfig config = (NodeConfig) nodePeer.getConfig();
                // Every request is stamped with this node's system and product IDs before sending.
                for (int i = 0; i < requestList.length; i++)
                {
                    requestList[i].setNodeSystemIID(config.getSystemIID());
                    requestList[i].setNodeProductIID(config.getProductIID());
                }

                if (logger.isDebugEnabled())
                {
                    if (nodePeer.isConnectedToPrimaryHost()) logger.debug("Sending " + requestList.length + " Status Request(s) to the Primary Host: "
                            + nodePeer.getCurrentHost().findName() + ":" + nodePeer.getCurrentHost().getPort());
                    else logger.debug("Sending " + requestList.length + " Status Request(s) to the Alternate Host: "
                            + nodePeer.getCurrentHost().findName() + ":" + nodePeer.getCurrentHost().getPort());
                }

                // Send the Status Command to the Host...
                response = null;
                Envelope env = new Envelope();
                Envelope responseEnv = new Envelope();
                try
                {
                    StatusCommand cmd = new StatusCommand();
                    cmd.setSource(nodePeer.getRemotePeerID());
                    cmd.setStatusRequests(requestList);
                    env.setDestination(nodePeer.getCurrentHostPeerID());
                    env.setPayload(cmd);
                    lastActivityTime = System.currentTimeMillis();
                    // A null return is treated below as a timeout; activity time is updated on
                    // both sides of the wait so a long wait shows when it started and ended.
                    responseEnv = nodePeer.sendEnvelopeAndWait(env, responseWaitTime);
                    lastActivityTime = System.currentTimeMillis();
                    if (responseEnv != null)
                    {
                        response = (CommandResponse) responseEnv.getPayload();
                    }
                    else
                    {
                        logger.error("A timeout occurred while waiting for a Status Response!");
                        logger.info("This timeout can be avoided by one of the following methods:");
                        logger.info("  Reduce the Node Configuration's StatusBlockSize to be a smaller value.");
                        logger.info("  Increase the Node Configuration's StatusResponseWait to be a larger value.");
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Error sending the Status Request to the Host.", ex);
                }

                // Process the Response...
                if (response != null && response instanceof StatusResponse)
                {
                    StatusProcessor processor = new StatusProcessor();
                    processor.setSuffix(suffix);
                    processor.processResponse(nodePeer, responseEnv, (StatusResponse) response);
                }
                else
                {
                    logger.error("Response received from the Host is not a valid Status Response.");
                    // End this pass; the stored requests are sent again after the sleep.
                    break;
                }

                // If we have more status requests go ahead and process them now
                requestList = dm.getList(blockSize);
            }
            // Also logged when the loop was left through one of its breaks.
            logger.debug("No new Status Requests were found.");
        }
        catch (BadDataException ex)
        {
            logger.error("Status Request has an invalid data format.", ex);
        }
        catch (NoDataException ex)
        {
            logger.debug("No new Status Requests were found.");
        }

    }

    /**
     * Sends a status to the current Host reporting that this Node is connected
     * to an Alternate Host. Does nothing when not connected or when connected
     * to the Primary Host.
     */
    private void sendConnectStatus()
    {
        // Called from both the run loop and the listener, so the connection state is checked again
        // here.
        if (!nodePeer.isConnectedAndReady() || nodePeer.isConnectedToPrimaryHost()) return;

        logger.debug("Sending Alternate Host Connection Status.");

        StatusRequest request;
        CommandResponse response = null;
        Timestamp currentDateTime = new Timestamp(0);
        currentDateTime.setTime(System.currentTimeMillis());

        // Create a pseudo status
        NodeConfig config = (NodeConfig) nodePeer.getConfig();
        request = new StatusRequest();
        // Mode 0, severity "10" and no reply are fixed values for this notice.
        request.setRequestMode(0);
        request.setNodeDateTime(currentDateTime);
        request.setSeverity("10");
        request.setReplyRequired(false);
        request.setText(rbh.getMsg("alternate_host", config.getName()));
        NodeConfig nodeConfig = (NodeConfig) nodePeer.getConfig();
        ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(suffix);
        try
        {
            // Looks up the node's own product instance by the configured product IID; any
            // exception, including a null data manager, falls back to configuration IDs and fixed
            // names.
            ProductInstance nodeProductInstance = productInstanceDM.get(new ProductIID(nodeConfig.getProductIID()));
            request.setSourceProductIID(nodeProductInstance.getProductIID().getID());
            request.setNodeSystemIID(nodeProductInstance.getSystemIID());
            request.setProductName(nodeProductInstance.getName());
            request.setLocation(nodeProductInstance.getLocation());
            request.setNodeProductIID(nodeProductInstance.getProductIID().getID());
        }
        catch (Exception ex)
        {
            logger.debug("Error retrieving Node Properties...using defaults.", ex);
            request.setSourceProductIID(nodeConfig.getProductIID());
            request.setNodeSystemIID(nodeConfig.getSystemIID());
            request.setProductName("NETNODE");
            request.setLocation("RBTNETNODE");
            request.setNodeProductIID(nodeConfig.getProductIID());
        }

        // Send the Status Command to the Host...
        StatusCommand cmd = new StatusCommand();
        cmd.setSource(nodePeer.getRemotePeerID());
        // Overwrites the shared requestList with this single notice.
        requestList = new StatusRequest[1];
        requestList[0] = request;
        cmd.setStatusRequests(requestList);
        Envelope env = new Envelope();
        Envelope responseEnv = new Envelope();
        try
        {
            env.setDestination(nodePeer.getCurrentHostPeerID());
            env.setPayload(cmd);
            responseEnv = nodePeer.sendEnvelopeAndWait(env, responseWaitTime);
            if (responseEnv != null)
            {
                response = (CommandResponse) responseEnv.getPayload();
            }
            else
            {
                logger.error("A timeout occurred while waiting for a Status Response!");
                logger.info("This timeout can be avoided by one of the following methods:");
                logger.info("  Increase the Node Configuration's StatusResponseWait to be a larger value.");
            }
        }
        catch (Exception ex)
        {
            logger.error("Error sending the Status Request to the Alternate Host.", ex);
        }

        // The response is only checked and logged; it is not passed to StatusProcessor.
        if (response == null || !(response instanceof StatusResponse))
        {
            logger.error("Response received from the Host is not a valid Status Response.");
        }
    }

    /**
     * Listens on the node peer for host connection changes, so the alternate-host notice is sent
     * whenever the node connects to a non-primary Host.
     */
    class HostConnectListener implements SimpleEventListener
    {

        @Override
        public void serviceEvent(GenericEvent ev)
        {
            // Events other than HostEvent are ignored.
            if (ev instanceof HostEvent)
            {
                if (nodePeer.isConnectedAndReady())
                {
                    if (nodePeer.isConnectedToPrimaryHost())
                    {
                        queueConnectStatus = false;
                        wakeup();
                    }
                    else
                    {
                        // Sent on the event's thread, so the notice does not wait for the
                        // monitoring thread to wake.
                        sendConnectStatus();
                        queueConnectStatus = false;
                        wakeup();
                    }
                }
                else queueConnectStatus = true;
            }
        }
    }
}
