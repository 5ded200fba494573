/*
 * Background thread that, on a node, picks up pending schedule merge requests each time it is
 * woken, sends them as one ScheduleMergeCommand to the current host and waits for the reply. run()
 * loops: the first pass only marks the thread initialised, and each later pass checks connection
 * and permissions before calling loadMergeRequests, which hands any non-empty batch to
 * sendMergeCommand. Between passes the thread blocks on lockObject until wakeup() sets
 * wakeupPending. shutdown() sets shuttingDown and wakes the thread so the loop ends. On a host
 * peer the second pass may load once and clears keepRunning, so the loop ends after the next wait.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.core.schedule.ScheduleMergeRequestDM;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.schedule.ScheduleMergeCommand;
import com.elratia.common.tl.schedule.ScheduleMergeResponse;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScheduleMergeRequestMonitoringThread extends Thread
{
    private static Logger logger = LogManager.getLogger(ScheduleMergeRequestMonitoringThread.class);

    /**
     * Timeout passed to sendEnvelopeAndWait; the constructor takes it from the node's replication
     * response wait or the host's command response wait.
     */
    private int          responseWaitTime;
    private HeavyweightPeer     peer;
    private Object       lockObject;
    /**
     * Set by shutdown() and checked both by the main loop and by the wait condition, so a shutdown
     * also releases a blocked wait.
     */
    private boolean      shuttingDown;
    private String suffix;
    /**
     * False until the first pass; that pass only flips it, so nothing is loaded until the first
     * wakeup() arrives.
     */
    private boolean goodToGo;
    /**
     * Set under lockObject by wakeup() and cleared by run() after waiting; it records a wakeup
     * that arrives before the thread reaches wait, so that wakeup is not lost.
     */
    private boolean wakeupPending;

    public ScheduleMergeRequestMonitoringThread(HeavyweightPeer peer, String suffix)
    {
        this.lockObject = new Object();
        this.peer = peer;
        this.suffix = suffix;

        // Any peer that is not a NodePeer has its config cast to HostConfig, so a peer of another
        // kind whose config is not a HostConfig fails here with ClassCastException.
        if (peer instanceof NodePeer)
        {
            final NodeConfig nodeConfig = (NodeConfig) peer.getConfig();
            this.responseWaitTime = nodeConfig.getReplicationResponseWait();
        }
        else
        {
            final HostConfig hostConfig = (HostConfig) peer.getConfig();
            this.responseWaitTime = hostConfig.getCommandResponseWait();
        }
    }

    @Override
	public void run()
    {
        try
        {
            boolean keepRunning = true;

            final Thread currentThread = Thread.currentThread();
            currentThread.setName("Schedule Merge Request Monitoring Thread");
            // Priority 3 is below Thread.NORM_PRIORITY (5), so this polling yields to
            // normal-priority threads.
            currentThread.setPriority(3);

            logger.debug("Starting Schedule Merge Request Monitoring Thread...");

            while (keepRunning && !this.shuttingDown)
            {
                // The first pass skips loading and goes straight to the wait below.
                if (!goodToGo){
                    goodToGo = true;
                    logger.debug("Schedule Merge Request Monitoring Thread is initialized.");
                }
                else {
                    logger.debug("Schedule Merge Request Monitoring Thread waking up.");

                    boolean isConnected = false;

                    // A host with Network.PACKETS permission still loads once on this pass, but
                    // keepRunning is cleared, so the loop stops after the following wait.
                    if (this.peer instanceof HostPeer)
                    {
                        HostPeer hostPeer = (HostPeer) this.peer;
                        if (hostPeer.getHostPermissions().isAllowed("Network.PACKETS")) isConnected = true;

                        keepRunning = false;
                        logger.debug("Schedule Merge Request Monitoring Thread runs on NODES only");
                    }
                    else
                    {
                        final NodePeer nodePeer = (NodePeer) this.peer;
                        // A node loads only when all three hold: ready, connected to the primary
                        // host, and permitted to send packets.
                        if (nodePeer.isConnectedAndReady() &&
                            nodePeer.isConnectedToPrimaryHost() &&
                            nodePeer.getPermissions().isAllowed("Network.PACKETS"))
                        {
                            isConnected = true;
                        }
                        else
                            isConnected = false;
                    }

                    if (isConnected)
                    {
                        try
                        {
                            loadMergeRequests();
                        }
                        catch (final ResourceUnavailableException ex)
                        {
                            logger.error("Error loading Schedule Merge Requests.", ex);
                        }
                    }
                }

                if (!this.shuttingDown)
                {
                    try
                    {
                        synchronized (this.lockObject)
                        {
                            // Rechecking the flags in a loop guards against spurious wakeups, and
                            // wait(0) blocks with no timeout until notifyAll is called.
                            while (!this.wakeupPending && !this.shuttingDown)
                            {
                                this.lockObject.wait(0);
                            }
                            // Clearing the flag merges several wakeup() calls made during one pass
                            // into a single extra pass.
                            this.wakeupPending = false;
                        }
                    }
                    catch (final Exception ex)
                    {
                        logger.error("Error sleeping...", ex);
                    }

                    logger.debug("Schedule Merge Request Monitoring Thread wakeup requested.");
                }
            }

            logger.warn("Stopping Schedule Merge Request Monitoring!");
        }
        catch (Throwable t)
        {
            // Any Throwable that escapes the loop is logged, and then the thread ends; nothing
            // here restarts it.
            logger.error("Schedule Merge Request Monitoring Thread has ended unexpectedly.", t);
        }
    }

    public void wakeup()
    {
        // The flag is set and notifyAll is called under the same lock run() waits on, so run()
        // either sees the flag before waiting or is woken from the wait.
        synchronized (this.lockObject)
        {
            try
            {
                this.wakeupPending = true;
                this.lockObject.notifyAll();
            }
            catch (final Exception ex)
            {
                logger.error("Error waking-up Schedule Merge Request Monitoring Thread.", ex);
            }
        }
    }

    public void shutdown()
    {
        // The flag is set before wakeup() so that the woken thread finds it set and leaves both
        // the wait loop and the main loop.
        this.shuttingDown = true;
        wakeup();
    }

    public boolean isShuttingDown()
    {
        return this.shuttingDown;
    }

    /**
     * Finds the merge-request manager by name prefix; a null or empty array sends nothing. Any
     * exception, including a failed cast or a missing manager, is logged here and not thrown.
     */
    public void loadMergeRequests() throws ResourceUnavailableException
    {
        logger.debug("Looking for Schedule Merge Requests...");

        try
        {
            final ScheduleMergeRequestDM mergeManager = (ScheduleMergeRequestDM) ManagerRegistry.getManagerStartsWith("SCHEDULE.MergeRequest");
            final DataReplicationRequest[] requestList = mergeManager.getMergeRequests();

            if (requestList != null &&
                requestList.length > 0)
            {
                logger.debug("Found " + requestList.length + " new Schedule Merge Requests.");

                sendMergeCommand(requestList);
            }
            else
            {
                logger.debug("No new Schedule Merge Requests were found.");
            }
        }
        catch (final Exception ex)
        {
            logger.error("Error loading Schedule Merge Requests.", ex);
        }
    }

    private void sendMergeCommand(final DataReplicationRequest[] requestList)
    {
        if (requestList == null ||
            requestList.length == 0)
        {
            return;
        }

        // The longer destination message is built only when trace logging is on.
        if (logger.isTraceEnabled())
        {
            if (this.peer instanceof HostPeer)
            {
                final HostPeer hostPeer = (HostPeer) this.peer;
                logger.debug("Sending " + requestList.length + " Schedule Merge Request(s) to current Host: " +
                             hostPeer.getLocalPeerDescriptor().findName() + ":" + hostPeer.getLocalPeerDescriptor().getPort() + ". ");
            }

            if (this.peer instanceof NodePeer)
            {
                final NodePeer nodePeer = (NodePeer) this.peer;
                logger.debug("Sending " + requestList.length + " Schedule Merge Request(s) to current Host: " +
                             nodePeer.getCurrentHost().findName() + ":" + nodePeer.getCurrentHost().getPort() + ". ");
            }
        }

        ScheduleMergeCommand cmd = new ScheduleMergeCommand();
        cmd.setSource(this.peer.getRemotePeerID());
        cmd.setDataReplicationRequests(requestList);

        Envelope env = new Envelope();

        // A host addresses the command to its own remote peer ID. A node rechecks the primary-host
        // connection, because it can drop after run()'s check, and if it has dropped the node
        // returns without sending.
        if (this.peer instanceof HostPeer) { env.setDestination(this.peer.getRemotePeerID()); }
        if (this.peer instanceof NodePeer)
        {
            final NodePeer nodePeer = (NodePeer) this.peer;
            if (!nodePeer.isConnectedToPrimaryHost())
            {
                logger.warn(requestList.length + " Schedule Merge Request(s) exist, however, the Node is not connected to the Primary Host!");
                return;
            }

            env.setDestination(nodePeer.getCurrentHostPeerID());
        }

        try
        {
            env.setPayload(cmd);

            CommandResponse response = null;

            // Blocks for up to responseWaitTime; a null result means no reply arrived in time.
            final Envelope responseEnv = this.peer.sendEnvelopeAndWait(env, this.responseWaitTime);

            if (responseEnv == null)
            {
                logger.error("A timeout occurred while waiting for a Schedule Merge Response!\n" +
                            "This timeout can be avoided by one of the following methods:\n" +
                            "  Increase the Node Configuration's ReplicationResponseWait to be a larger value.");
            }
            else
            {
                response = (CommandResponse) responseEnv.getPayload();
                // A payload that is not a CommandResponse throws ClassCastException on the cast
                // above, which the outer catch logs. A CommandResponse of another type is rejected
                // here.
                if ((response == null) || (!(response instanceof ScheduleMergeResponse)))
                {
                    logger.error("Response received from the Host is not a valid Schedule Merge Response.");
                }
                else
                {
                    if (this.peer instanceof NodePeer)
                    {
                        // On a node, the valid response envelope is re-addressed to this peer's
                        // remote peer ID and sent on. On a host it is dropped.
                        responseEnv.setDestination(this.peer.getRemotePeerID());
                        this.peer.sendEnvelope(responseEnv);
                    }
                }
            }
        }
        catch (final Exception ex)
        {
            logger.error("Error sending Schedule Request to the Host.", ex);
        }
    }
    
}
