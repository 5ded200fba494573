/*
 * Runs in the background: each time it is woken, it forwards pending console merge requests from
 * this peer to its host. On a host peer licensed for packets, it first looks for a connected
 * primary node on the same hardware that is also licensed. If one is found, it wakes that node's
 * monitor through a proxy instead of sending anything itself. Otherwise it reads requests from the
 * "CONSOLE.MergeRequest" manager, sends them as one ConsoleMergeCommand and waits for the reply.
 * The run loop, wakeup() and shutdown() share lockObject and the wakeupPending and shuttingDown
 * flags.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.console.ConsoleMergeRequestDM;
import com.elratia.common.core.license.Permissions;
import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.access.TLManagerFactory;
import com.elratia.common.tl.console.ConsoleMergeCommand;
import com.elratia.common.tl.console.ConsoleMergeResponse;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.dm.ConsoleMergeRequestMonitorAM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs as a Runnable and is also exposed as a ConsoleMergeRequestMonitorAM, so another peer can
 * call wakeup() on it through a proxy.
 */
public class ConsoleMergeRequestMonitoringThread extends AbstractManager implements ConsoleMergeRequestMonitorAM, Runnable {
    private static Logger logger = LogManager.getLogger(ConsoleMergeRequestMonitoringThread.class);
    /**
     * How long sendEnvelopeAndWait waits for a reply; it is set once in the constructor from the
     * peer's configuration.
     */
    private int responseWaitTime;
    private HeavyweightPeer peer;
    private Object lockObject;
    private boolean shuttingDown;
    /**
     * False only until the first loop pass, which marks the thread as initialized and loads
     * nothing before its first wait.
     */
    private boolean goodToGo;
    /**
     * Set by wakeup() and cleared by the loop under lockObject, so a wakeup sent while a pass is
     * running is not lost.
     */
    private boolean wakeupPending;

    public ConsoleMergeRequestMonitoringThread(HeavyweightPeer peer, String suffix) {
        setName("NETWORK.ConsoleMergeRequestMonitorAM", suffix);
        this.lockObject = new Object();
        this.peer = peer;
        // Only a NodePeer takes the node's replication wait; every other peer is cast to
        // HostConfig and uses the host's command wait.
        if (peer instanceof NodePeer) {
            NodeConfig nodeConfig = (NodeConfig)(Object)peer.getConfig();
            this.responseWaitTime = nodeConfig.getReplicationResponseWait();
        } else {
            HostConfig hostConfig = (HostConfig)(Object)peer.getConfig();
            this.responseWaitTime = hostConfig.getCommandResponseWait();
        }

    }

    public void run() {
        try {
            boolean keepRunning;
            keepRunning = true;
            Thread currentThread = Thread.currentThread();
            currentThread.setName("Console Merge Request Monitoring Thread");
            // Priority 3 is below Thread.NORM_PRIORITY (5), so this polling yields to normal work.
            currentThread.setPriority(3);
            logger.debug("Starting Console Merge Request Monitoring Thread...");

            while(keepRunning && !this.shuttingDown) {
                boolean isConnected;
                // The first pass only sets goodToGo and goes straight to the wait, so requests are
                // first loaded after the first wakeup() call.
                if (!this.goodToGo) {
                    this.goodToGo = true;
                    logger.debug("Console Merge Request Monitoring Thread is initialized.");
                } else {
                    logger.debug("Console Merge Request Monitoring Thread waking up.");
                    isConnected = false;
                    if (this.peer instanceof HostPeer) {
                        HostPeer hostPeer = (HostPeer)this.peer;
                        // A host without the packets permission leaves isConnected false and skips
                        // the pass.
                        if (hostPeer.getHostPermissions().isAllowed("Network.PACKETS")) {
                            PeerID nodePeerID = this.getSameSystemNode(hostPeer);
                            if (nodePeerID != null) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("A wakeup of the Console Merge Request Monitoring Thread was requested, however this request will be handled by the Host's Node.");
                                }

                                isConnected = false;
                                // The same-system node handles the load, so the host sends nothing
                                // in this pass.
                                this.notifySameSystemNode(hostPeer, nodePeerID);
                            } else {
                                isConnected = true;
                            }
                        }
                    } else {
                        NodePeer nodePeer = (NodePeer)this.peer;
                        // A node loads only when all three hold: it is connected and ready, it is
                        // attached to the primary host, and it has the packets permission.
                        if (nodePeer.isConnectedAndReady() && nodePeer.isConnectedToPrimaryHost() && nodePeer.getPermissions().isAllowed("Network.PACKETS")) {
                            isConnected = true;
                        } else {
                            isConnected = false;
                        }
                    }

                    if (isConnected) {
                        try {
                            this.loadMergeRequests();
                        } catch (ResourceUnavailableException ex) {
                            logger.error("Error loading Console Merge Requests.", ex);
                        }
                    }
                }

                // Skipping the wait once shutdown is set lets the while condition end the loop at
                // once.
                if (!this.shuttingDown) {
                    try {
                        synchronized(this.lockObject) {
                            // wait(0) blocks with no timeout. A wakeup sent while the thread is
                            // not yet waiting is kept, so the wait returns at once.
                            while (!this.wakeupPending && !this.shuttingDown) {
                                this.lockObject.wait(0L);
                            }
                            // Clearing the flag folds several wakeups into one pass. For example,
                            // three wakeup() calls during a load cause a single further pass, not
                            // three.
                            this.wakeupPending = false;
                        }
                    } catch (Exception ex) {
                        logger.error("Error sleeping...", ex);
                    }

                    logger.debug("Console Merge Request Monitoring Thread wakeup requested.");
                }
            }

            logger.warn("Stopping Console Merge Request Monitoring!");
        } catch (Throwable t) {
            logger.error("Console Merge Request Monitoring Thread has ended unexpectedly.", t);
        }

    }

    /**
     * Setting the flag under the same lock the loop waits on means a wakeup sent before the loop
     * starts waiting still releases it.
     */
    public void wakeup() {
        synchronized(this.lockObject) {
            try {
                this.wakeupPending = true;
                this.lockObject.notifyAll();
            } catch (Exception ex) {
                logger.error("Error waking-up Console Merge Request Monitoring Thread.", ex);
            }

        }
    }

    public void shutdown() {
        // The flag is set before the wakeup so the woken loop sees it and exits. A load already
        // running finishes first.
        this.shuttingDown = true;
        this.wakeup();
    }

    /**
     * Exceptions raised while looking up the manager, reading requests or sending are logged here
     * rather than passed to run().
     */
    public void loadMergeRequests() throws ResourceUnavailableException {
        logger.debug("Looking for Console Merge Requests...");

        try {
            ConsoleMergeRequestDM mergeManager = (ConsoleMergeRequestDM)ManagerRegistry.getManager("CONSOLE.MergeRequest");
            DataReplicationRequest[] requestList = mergeManager.getMergeRequests();
            // A null or empty result sends nothing, so no empty command is built.
            if (requestList != null && requestList.length > 0) {
                logger.debug("Found " + requestList.length + " new Console Merge Requests.");
                this.sendMergeCommand(requestList);
            } else {
                logger.debug("No new Console Merge Requests were found.");
            }
        } catch (Exception ex) {
            logger.error("Error loading Console Merge Requests.", ex);
        }

    }

    /**
     * Matches connected primary nodes against the host's hardware key, ignoring case, and returns
     * the first match that has the packets permission. A match without that permission is skipped
     * and the search goes on. It returns null if the host key is null or nothing matches.
     */
    private PeerID getSameSystemNode(HostPeer hostPeer) {
        PeerID sameSystemNode = null;
        String hostHardwareKey = hostPeer.getRemotePeerID().getHardwareKey();
        if (hostHardwareKey == null) {
            logger.error("Error retrieving Hardware Key for Host with Remote Peer ID " + hostPeer.getRemotePeerID());
            return sameSystemNode;
        } else {
            PeerID[] connectedNodes = hostPeer.getConnectedPrimaryNodes();
            if (connectedNodes != null && connectedNodes.length > 0) {
                for(int i = 0; i < connectedNodes.length; ++i) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Comparing Host's Hardware Key " + hostHardwareKey + " to the connected Node's Hardware Key " + connectedNodes[i].getHardwareKey());
                    }

                    if (connectedNodes[i].getHardwareKey() != null && hostHardwareKey.equalsIgnoreCase(connectedNodes[i].getHardwareKey())) {
                        if (logger.isTraceEnabled()) {
                            logger.trace("Host's Node is connected as a Primary Node");
                        }

                        Permissions nodePermissions = hostPeer.getNodePermissions(connectedNodes[i]);
                        if (nodePermissions != null && nodePermissions.isAllowed("Network.PACKETS")) {
                            sameSystemNode = connectedNodes[i];
                            break;
                        }

                        if (logger.isTraceEnabled()) {
                            logger.trace("Host's Node is connected as a Primary Node...however, it is not licensed for Packets");
                        }
                    }
                }
            }

            return sameSystemNode;
        }
    }

    /**
     * The proxy name joins "NETWORK.ConsoleMergeRequestMonitorAM." and the node's instance
     * identifier. Any failure is only logged, with no retry in this pass.
     */
    private void notifySameSystemNode(HostPeer hostPeer, PeerID nodePeerID) {
        ConsoleMergeRequestMonitorAM nodesMergeMonitor = null;

        try {
            nodesMergeMonitor = (ConsoleMergeRequestMonitorAM)TLManagerFactory.createProxy(ConsoleMergeRequestMonitorAM.class, hostPeer, nodePeerID, "NETWORK.ConsoleMergeRequestMonitorAM." + nodePeerID.getInstanceIdentifier());
        } catch (Exception ex) {
            logger.error("Error contacting the Node's Console Merge Request Monitor", ex);
        }

        if (nodesMergeMonitor != null) {
            try {
                nodesMergeMonitor.wakeup();
            } catch (Exception ex) {
                logger.error("Error waking-up the Node's Console Merge Request Monitor", ex);
            }
        } else {
            logger.error("Unable to contact the Node's Console Merge Request Monitor");
        }

    }

    /**
     * Builds one command carrying the whole request list and sends it to the host. It blocks for
     * up to responseWaitTime until a reply arrives.
     */
    private void sendMergeCommand(DataReplicationRequest[] requestList) {
        if (requestList != null && requestList.length != 0) {
            // Both debug messages are written only when trace logging is also on.
            if (logger.isTraceEnabled()) {
                if (this.peer instanceof HostPeer && logger.isDebugEnabled()) {
                    HostPeer hostPeer = (HostPeer)this.peer;
                    logger.debug("Sending " + requestList.length + " Console Merge Request(s) to current Host: " + hostPeer.getLocalPeerDescriptor().findName() + ":" + hostPeer.getLocalPeerDescriptor().getPort() + ". ");
                }

                if (this.peer instanceof NodePeer && logger.isDebugEnabled()) {
                    NodePeer nodePeer = (NodePeer)this.peer;
                    logger.debug("Sending " + requestList.length + " Console Merge Request(s) to current Host: " + nodePeer.getCurrentHost().findName() + ":" + nodePeer.getCurrentHost().getPort() + ". ");
                }
            }

            ConsoleMergeCommand cmd = new ConsoleMergeCommand();
            // The command's source is whatever the peer returns from getRemotePeerID(), for hosts
            // and nodes alike.
            cmd.setSource(this.peer.getRemotePeerID());
            cmd.setDataReplicationRequests(requestList);
            Envelope env = new Envelope();
            if (this.peer instanceof HostPeer) {
                env.setDestination(this.peer.getRemotePeerID());
            }

            if (this.peer instanceof NodePeer) {
                NodePeer nodePeer = (NodePeer)this.peer;
                // A node not attached to the primary host returns before sending, and the requests
                // are not sent on this pass.
                if (!nodePeer.isConnectedToPrimaryHost()) {
                    logger.warn(requestList.length + " Console Merge Request(s) exist, however, the Node is not connected to the Primary Host!");
                    return;
                }

                env.setDestination(nodePeer.getCurrentHostPeerID());
            }

            try {
                env.setPayload(cmd);
                CommandResponse response = null;
                // A null envelope here means no reply arrived within responseWaitTime.
                Envelope responseEnv = this.peer.sendEnvelopeAndWait(env, this.responseWaitTime);
                if (responseEnv == null) {
                    logger.error("A timeout occurred while waiting for a Console Merge Response!\nThis timeout can be avoided by one of the following methods:\n  Increase the Node Configuration's ReplicationResponseWait to be a larger value.");
                } else {
                    response = (CommandResponse)responseEnv.getPayload();
                    if (response != null && (Object)response instanceof ConsoleMergeResponse) {
                        // On a node, a valid ConsoleMergeResponse is re-addressed to the peer's
                        // getRemotePeerID() and sent on. On a host, nothing more is done with it.
                        if (this.peer instanceof NodePeer) {
                            responseEnv.setDestination(this.peer.getRemotePeerID());
                            this.peer.sendEnvelope(responseEnv);
                        }
                    } else {
                        logger.error("Response received from the Host is not a valid Console Merge Response.");
                    }
                }
            } catch (Exception ex) {
                logger.error("Error sending Console Merge Request to the Host.", ex);
            }

        }
    }
}
