/*
 * Runs a background loop that waits for sync requests and then sends full configuration
 * synchronization commands for connected primary nodes and hosts, notifies qualifying legacy nodes
 * through the queued-communications manager, or does both. Other threads post a request with
 * wakeup(int), which stores the type in a shared field and notifies the lock. The loop takes and
 * clears that field under the same lock, so only the latest request posted before a pass is acted
 * on. Between passes the loop waits up to the configured legacy packet sleep time unless a request
 * is already pending. shutdown sets a flag that the loop checks before each pass, and
 * lastActivityTime is refreshed at each step so callers can see when the thread last did work.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A thread that, when woken with a synchronization type, notifies connected
 * Nodes and Hosts and/or Legacy Nodes of changes to the Configuration List.
 */
public class HostSynchronizationProcessingThread extends Thread {

    private static Logger logger = LogManager.getLogger(HostSynchronizationProcessingThread.class);
    
    /**
     * These are the request codes; NONE means nothing is pending, and any value other than 1 to 3
     * also makes a pass do no sync.
     */
    private static final int SYNC_TYPE_NONE = 0;
    public static final int SYNC_TYPE_ALL_NODES = 1;
    public static final int SYNC_TYPE_CONNECTED_NODES = 2;
    public static final int SYNC_TYPE_LEGACY_NODES = 3;

    private boolean keepRunning = true;
    private HostPeer hostPeer = null;
    private int responseWaitTime;
    /**
     * This is the longest wait between passes in milliseconds, read from the host config's legacy
     * packet sleep wait; a value of 0 makes Object.wait block until notified.
     */
    private int sleepTime;

    /**
     * This monitor guards syncType and is used for wait/notify between the loop and the wakeup
     * callers.
     */
    private Object lockObject;
    private boolean shuttingDown;
    /**
     * Written by wakeup callers on other threads; the loop takes and clears it under lockObject,
     * so a later request replaces one the loop has not yet taken.
     */
    private int syncType = 0;
    private String suffix;
    /**
     * Holds the wall-clock millis of the latest loop step or the latest per-peer or per-node sync
     * step.
     */
    private long lastActivityTime;

    public HostSynchronizationProcessingThread(HostPeer hostPeer, String suffix) {
        super();

        lockObject = new Object();

        this.hostPeer = hostPeer;
        this.suffix = suffix;
        HostConfig hostConfig = (HostConfig) hostPeer.getConfig();
        sleepTime = hostConfig.getLegacyPacketSleepWait();
        responseWaitTime = hostConfig.getLegacyPacketResponseWait();
    }

    public void run() {
        try {
            keepRunning = true;
            Thread currentThread = Thread.currentThread();
            currentThread.setName("Host Synchronization Processing Thread");
            // Priority 3 is below Thread.NORM_PRIORITY (5), so this work yields to normal-priority
            // threads.
            currentThread.setPriority(3);

            logger.debug("Starting Host Synchronization Processing Thread Thread...");

            while (keepRunning) {
                lastActivityTime = System.currentTimeMillis();

                // This check comes first so that a shutdown arriving during the previous wait ends
                // the loop before any further sync.
                if (shuttingDown) {
                    break;
                }

                int currentSyncType;
                // The field is read and reset together under the lock, so a request posted by
                // wakeup(int) is either taken here or left for the next pass, never both.
                synchronized (lockObject) {
                    currentSyncType = syncType;
                    syncType = SYNC_TYPE_NONE;
                }

                // ALL_NODES runs the connected sync before the legacy sync; errors inside either
                // one are logged there and do not stop the other.
                if (currentSyncType == SYNC_TYPE_ALL_NODES) {
                    syncConnectedNodes();
                    syncLegacyNodes();
                } else if (currentSyncType == SYNC_TYPE_CONNECTED_NODES) {
                    syncConnectedNodes();
                } else if (currentSyncType == SYNC_TYPE_LEGACY_NODES) {
                    syncLegacyNodes();
                }

                if (!shuttingDown) {
                    // A request that arrived during the sync just finished is kept and handled
                    // on the next pass without waiting.
                    try {
                        synchronized (lockObject) {
                            lastActivityTime = System.currentTimeMillis();

                            if (syncType == SYNC_TYPE_NONE) {
                                // wait releases the lock so callers can post and notify; it
                                // returns on notify, on interrupt, or after sleepTime ms. For
                                // example, a value of 5000 makes the loop re-check at least every
                                // 5 seconds.
                                lockObject.wait(sleepTime);
                            }
                        }
                    } catch (InterruptedException ie) {
                        // Interruption only ends the wait early.
                    }

                    logger.debug("Host Synchronization Processing Thread wakeup requested.");
                }
            }

            logger.warn("Stopping Host Synchronization Processing!");
        } catch (Throwable t) {
            logger.error("Host Synchronization Processing Thread has ended unexpectly.", t);
        }
    }

    /**
     * Wakes the thread without requesting any synchronization.
     */
    public void wakeup() {
        // This clears a pending request that the loop has not yet taken, so this wakeup only
        // shortens the wait and the next pass does no sync.
        syncType = SYNC_TYPE_NONE;

        synchronized (lockObject) {
            lockObject.notifyAll();
        }
    }

    /**
     * Wakes the thread and requests the given type of synchronization.
     */
    public void wakeup(int syncType) {
        synchronized (lockObject) {
            // This overwrites a request not yet taken. For example, CONNECTED_NODES followed by
            // LEGACY_NODES before the loop runs results in a legacy sync only.
            this.syncType = syncType;
            lockObject.notifyAll();
        }
    }

    /**
     * Will signal the thread to shutdown.
     */
    public void shutdown() {
        // Clearing the request first means the pass this wakeup starts does no sync before the
        // loop sees the flag and exits; a sync already in progress still runs to its end.
        syncType = SYNC_TYPE_NONE;
        shuttingDown = true;
        wakeup();
    }

    public boolean isShuttingDown() {
        return shuttingDown;
    }

    /**
     * Returns the last time this thread had any activity.
     */
    public long getLastActivityTime() {
        return lastActivityTime;
    }

    /**
     * Sends a FullConfigurationSynchronizationCommand on behalf of every
     * connected Primary Node and connected Host.
     */
    private void syncConnectedNodes() {
        // The list is synchronized for both connected Primary Nodes and
        // connected Hosts.
        PeerID[] primaryNodes = hostPeer.getConnectedPrimaryNodes();
        PeerID[] connectedHosts = hostPeer.getConnectedHosts();
        // Primary nodes fill the front of the combined array and hosts follow. For example, 2
        // primaries and 1 host give a length-3 array with the host at index 2.
        PeerID[] peerList = new PeerID[primaryNodes.length + connectedHosts.length];
        System.arraycopy(primaryNodes, 0, peerList, 0, primaryNodes.length);
        System.arraycopy(connectedHosts, 0, peerList, primaryNodes.length, connectedHosts.length);

        // Build the Envelopes for the commands and send them.
        Envelope commandEnv;
        for (int i = 0; i < peerList.length; ++i) {
            // This is refreshed per peer, so a long send loop still shows progress through
            // getLastActivityTime.
            lastActivityTime = System.currentTimeMillis();

            commandEnv = new Envelope();

            try {
                if (logger.isDebugEnabled()) {
                    PeerDescriptor pd = hostPeer.getRemotePeerID().getPeerDescriptor();

                    logger.debug("Sending a Configuration List Synchronization Command to the Host " + pd.findName() + ":" + pd.getPort());
                }

                FullConfigurationSynchronizationCommand syncCommand = new FullConfigurationSynchronizationCommand();
                syncCommand.setSource(hostPeer.getRemotePeerID());
                // Each command goes from and to the peer returned by getRemotePeerID, carrying the
                // listed peer as override source, so one command is sent per connected node or
                // host.
                syncCommand.setOverrideSource(peerList[i]);
                if (logger.isDebugEnabled()) {
                    PeerDescriptor pd = peerList[i].getPeerDescriptor();

                    logger.debug("Overriding source of Full Configuration Synchronization Command to be " + pd.findName() + ":" + pd.getPort() + ".");
                }
                commandEnv.setPayload(syncCommand);
                commandEnv.setDestination(hostPeer.getRemotePeerID());
                // A null reply ID marks the envelope as a new command rather than a response.
                commandEnv.setResponseToEnvelopeID(null);

                hostPeer.sendEnvelope(commandEnv);
            } catch (Exception ex) {
                // A failing peer is logged and the loop moves on to the next one.
                logger.error("Error sending a Full Configuration Synchronization Command to " + commandEnv.getSource(), ex);
            }
        }
    }

    /**
     * Notifies the Legacy (V9) Nodes in state 0 whose release is supported of
     * the current Configuration List.
     */
    private void syncLegacyNodes() {
        // The three data managers are looked up by name for this thread's suffix; a failure of
        // nodeDM.getList is caught at the end and skips the whole legacy sync.
        NodeDM nodeDM = (NodeDM) ManagerRegistry.getManager("NETWORK.NodeDM", suffix);
        ProductInstanceDM productInstanceDM = (ProductInstanceDM) ManagerRegistry.getManager("NETWORK.ProductInstanceDM", suffix);
        QueuedCommunicationsDM queuedCommunicationsDM = (QueuedCommunicationsDM) ManagerRegistry.getManager("NETWORK.QueuedCommunicationsDM", suffix);

        Node[] nodeList = null;
        try {
            nodeList = nodeDM.getList(false, false);

            if (nodeList != null && nodeList.length > 0) {
                for (int i = 0; i < nodeList.length; ++i) {
                    lastActivityTime = System.currentTimeMillis();

                    // Only nodes in the disconnected state are considered.
                    if (nodeList[i].getState() == Node.STATE_DISCONNECTED) {
                        try {
                            // Get the ProductInstance for this Node to determine if
                            // it is a V9 or V10 Node.
                            ProductInstance nodeProductInstance = productInstanceDM.get(nodeList[i].getProductIID());

                            // Nodes with no product instance, or whose relmod does not parse, are
                            // skipped without logging.
                            if (nodeProductInstance != null) {
                                RelMod nodeRelMod = RelMod.parse(nodeProductInstance.getRelmod());

                                // A node qualifies only when its release equals the minimum
                                // supported release and its modification is at least the
                                // minimum's. For a minimum of 9.2, the relmods 9.2 and 9.4
                                // qualify, while 9.1 and 10.0 do not.
                                if (nodeRelMod != null && nodeRelMod.getRelease() == Node.getMinimumSupportedRelMod().getRelease() && nodeRelMod.getModification() >= Node.getMinimumSupportedRelMod().getModification()) {
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("Notifying V9 Node " + nodeList[i].getAliasName() + " of changed Configuration List");
                                    }

                                    try {
                                        // Errors here are logged per node so that the remaining
                                        // nodes are still notified.
                                        queuedCommunicationsDM.syncSystemList(suffix, nodeList[i].getAliasName());
                                    } catch (Exception ex) {
                                        logger.error("Error notifying V9 Node " + nodeList[i].getAliasName() + " of changed Configuration List", ex);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Errors in looking up or parsing the product instance are logged
                            // against the node's ProductIID, and the loop continues.
                            logger.error("Error checking Product Version for Node with ProductIID " + nodeList[i].getProductIIDInt(), ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.error("Error retrieving Node list...unable to notify any Network V9 Nodes of the changed Configuration List", ex);
        }
    }
}
