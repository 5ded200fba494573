/*
 * Runs a background loop that reads pending legacy packet records from a data manager, groups
 * consecutive records by a target system name cut from each record's data, and sends each group to
 * that system's node as one write command, waiting for the reply. For each group, sendPacketDQ
 * looks up the system by alias name and then its single node, confirms the node's address belongs
 * to a connected primary node, and routes through findPeer. Between passes the loop sleeps on
 * lockObject; wakeup() cuts the sleep short, and shutdown() sets a flag and then wakes the loop.
 * lastActivityTime is stamped at each stage, so getLastActivityTime shows how recently the loop
 * made progress.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.ex.NotConnectedException;
import com.elratia.common.tl.ex.NotUniqueException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.LegacyPacketData;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.LegacyPacketDataDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.text.ParseException;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the Legacy Packet Processing thread. Each loop around it searches for
 * packets that need to be distributed to nodes.
 **/

public class LegacyPacketThread extends Thread
{
    private static Logger logger = LogManager.getLogger(LegacyPacketThread.class);

    /**
     * Set true again at the start of run; the loop is left through the break on shuttingDown.
     */
    private boolean keepRunning = true;
    private HostPeer hostPeer;
    /**
     * Maximum time in ms. to wait for legacy packet write response
     */
    private int responseWaitTime;
    /**
     * Time to sleep in ms.
     */
    private int sleepTime;
    /**
     * Monitor shared by run's timed wait and wakeup's notifyAll; both must hold it.
     */
    private Object lockObject = new Object();
    /**
     * Written by shutdown on another thread and read at the top of each pass and again before
     * sleeping.
     */
    private boolean shuttingDown;
    private LegacyPacketDataDM mgr;
    private String suffix;
    /**
     * Milliseconds since the epoch, refreshed per pass, before sleeping, per record and around
     * each send.
     */
    private long lastActivityTime;

    /**
     * Reads both timing values from the host configuration once, so later configuration changes
     * are not seen by this instance. The data manager is bound to the suffix once and reused on
     * every pass.
     */
    public LegacyPacketThread(HostPeer hostPeer, String suffix)
    {
        this.hostPeer = hostPeer;
        this.suffix = suffix;

        // Assumes the peer's configuration is a HostConfig; any other type throws
        // ClassCastException here.
        HostConfig hostConfig = (HostConfig) hostPeer.getConfig();

        sleepTime = hostConfig.getLegacyPacketSleepWait();
        responseWaitTime = hostConfig.getLegacyPacketResponseWait();
        mgr = (LegacyPacketDataDM) ManagerRegistry.getManagerOrFail("NETWORK.LegacyPacketDataDM", suffix);
    }

    @Override
    public void run()
    {
        try
        {
            keepRunning = true;
            Thread currentThread = Thread.currentThread();
            currentThread.setName("Legacy Packet Processing Thread");
            // Priority 3 is below Thread.NORM_PRIORITY (5).
            currentThread.setPriority(3);

            logger.debug("Starting Legacy Packet Processing Thread...");

            while (keepRunning)
            {
                lastActivityTime = System.currentTimeMillis();

                // Checked before any work, so a shutdown requested during the sleep ends the loop
                // without another pass.
                if (shuttingDown)
                {
                    break;
                }

                // first, look for Legacy Packet Data Requests, and send them along
                if (hostPeer.getHostPermissions().isAllowed("Network.PACKETS"))
                {
                    try
                    {
                        logger.debug("Looking for Legacy Packet Data Requests...");
                        processLegacyPacketRecords();
                    }
                    catch (Exception ex)
                    {
                        logger.error("Error loading Legacy Packet Data Requests.", ex);
                    }
                }

                // Skips the sleep if shutdown was requested during processing, because a notifyAll
                // sent while nobody waits is lost.
                if (!shuttingDown)
                {
                    try
                    {
                        synchronized (lockObject)
                        {
                            lastActivityTime = System.currentTimeMillis();
                            // Returns after sleepTime ms or on wakeup; with sleepTime 0
                            // Object.wait blocks until notified.
                            lockObject.wait(sleepTime);
                        }
                    }
                    catch (InterruptedException ex)
                    {
                        // do nothing
                    }
                    // Also logged after a plain timeout, not only after an explicit wakeup.
                    logger.debug("Legacy Packet Processing Thread wakeup requested.");
                }
            }

            logger.warn("Stopping Legacy Packet Processing!");

        }
        catch (Throwable t)
        {
            // Any Throwable escaping the loop ends the thread for good; run does not restart
            // itself.
            logger.error("Legacy Packet Processing Thread has ended unexpectly.", t);
        }
    }

    // wake the thread up
    public void wakeup()
    {
        // notifyAll must be called while holding the monitor, or it throws
        // IllegalMonitorStateException.
        synchronized (lockObject)
        {
            lockObject.notifyAll();
        }
    }

    // shutdown the thread
    public void shutdown()
    {
        // The flag is set before waking, so the woken loop sees it in the check before its next
        // pass.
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

    // the actual processor code
    private void processLegacyPacketRecords()
    {
        LegacyPacketData[] lpd = null;

        String toSystem = null;
        String lastSystem = null;

        // Holds the current batch; every element in it targets lastSystem.
        Vector legacyData = new Vector();
        boolean dataSent = false;
        try
        {

            lpd = mgr.getList();

            if (logger.isDebugEnabled())
            {

                // A null or empty result is only logged here; the loop below then has nothing to
                // run over.
                if ((lpd == null) || (lpd.length == 0))
                {
                    logger.debug("No new Legacy Packet Data Requests were found.");
                }
                else
                {
                    logger.debug("Found " + lpd.length + " new Legacy Packet Data Requests.");
                }
            }
        }
        catch (NoDataException ex)
        {
            // NoDataException ends the pass quietly.
            logger.debug("No new Legacy Packet Data Requests were found.");
            return;
        }
        catch (Exception ex)
        {
            logger.error("Error retrieving Legacy Packet Data Requests.", ex);
            return;
        }

        for (int i = 0; i < lpd.length; i++)
        {
            lastActivityTime = System.currentTimeMillis();
            try
            {
                // extract the target system name from the packet data
                String data;

                data = lpd[i].getData();
                // The end index is capped at 1374, so the name is at most 8 characters long.
                int systemNameEnd = Math.min(data.length(), 1374);

                // Data shorter than 1367 characters has no character at index 1366; the
                // ParseException is caught below, and the record is logged and skipped, not
                // batched.
                if (systemNameEnd < 1367)
                {
                    throw (new ParseException("Couldn't get system name from legacy packet data: [" +
                            data + "]", 1366));
                }

                // Example: data 1370 long gives the 4 characters at 1366 to 1369; data 1374 or
                // longer gives 1366 to 1373. The name is not trimmed, and the lookup uses it as
                // is.
                toSystem = lpd[i].getData().substring(1366, systemNameEnd);

                if (logger.isDebugEnabled())
                {
                    logger.debug("Record [" + (i + 1) + "] of [" + lpd.length + "] has toSystem [" +
                            toSystem + "]");
                }

                // the target system has changed...time to send out a batch of old packets,
                // and reset the current data being recorded

                if (!toSystem.equals(lastSystem))
                {

                    if (legacyData.size() > 0)
                    {
                        dataSent = sendPacketDQ(legacyData, lastSystem);

                        if (!dataSent)
                        {
                            if (logger.isDebugEnabled())
                            {
                                logger.debug("Couldn't send " + legacyData.size() + " entries to " +
                                        lastSystem);
                            }
                        }

                        // Cleared whether or not the send worked, so a failed batch is not retried
                        // in this pass.
                        legacyData.removeAllElements();

                    }

                    lastSystem = toSystem;
                }

                // add the data for the current target system to the list of old packets
                legacyData.add(lpd[i]);

            }
            catch (Exception ex)
            {
                logger.error("Couldn't get system name for Record [" + (i + 1) + "] of [" +
                        lpd.length + "]", ex);
            }
        }

        // Flushes the last batch, which the loop never sends because no change of target follows
        // it.
        if (legacyData.size() > 0)
        {
            dataSent = sendPacketDQ(legacyData, lastSystem);

            if (!dataSent)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Couldn't send " + legacyData.size() + " entries to " + lastSystem);
                }
            }

            legacyData.removeAllElements();

        }
    }

    /**
     * Returns true only when a LegacyPacketDQWriteResponse arrives and is processed. A missing
     * system or node, no connected match, a routing failure, a timeout, a wrong reply or an
     * exception all return false.
     */
    private boolean sendPacketDQ(Vector legacyData, String toSystem)
    {
        // find a nodesystem for the toSystem packet

        SystemObject so = getSystemObjectByName(toSystem);
        // Null covers a lookup error, no match and more than one match.
        if (so == null)
        {
            logger.debug("Couldn't get system object named " + toSystem.trim() +
                    ". The legacy packet was not sent to the node.");
            return false;
        }

        // find a node for the nodesystem

        Node nd = getNodeBySystem(new SystemIID(so.getSystemIID()));
        if (nd == null)
        {
            logger.debug("Couldn't get Node for SystemIID " + so.getSystemIID() +
                    ". The legacy packet was not sent to the node.");
            return false;
        }

        // Confirm that the node is connected to this host

        boolean isConnected = false;

        // Only connected primary nodes count; a node reached any other way fails this check.
        PeerID[] array = hostPeer.getConnectedPrimaryNodes();

        if (logger.isDebugEnabled())
        {
            logger.debug("Checking " + array.length + " connected primary nodes for [" +
                    toSystem.trim() + "]");
        }

        for (int i = 0; i < array.length; i++)
        {
            PeerDescriptor pd = array[i].getPeerDescriptor();

            String[] addresses = pd.getAddresses();

            if (logger.isDebugEnabled())
            {
                StringBuffer sb = new StringBuffer("Checking addresses: {");

                for (int j = 0; j < addresses.length; j++)
                {
                    if (j > 0)
                    {
                        sb.append(", ");
                    }
                    sb.append(addresses[j]);
                }

                sb.append("}");
                logger.debug(sb);
            }

            // Exact address match first; the domain-qualified check below runs only for nodes that
            // fail it.
            if (pd.containsAddress(so.getAddress()))
            {
                isConnected = true;

                if (logger.isDebugEnabled())
                {
                    logger.debug("Confirmed that node [" + toSystem.trim() +
                        "] with address [" + so.getAddress() + "] is connected to this host");
                }

                break;
            }
            else
            {
                // no exact match: accept addresses where one is a domain-qualified
                // form of the other (case-insensitive)

                String comp1 = so.getAddress().toUpperCase();

                // Example: "SYS1" matches "sys1.lab" in either direction, since both sides are
                // upper-cased; "SYS10" does not match "SYS1" because a dot must follow the shorter
                // name.
                for (int j = 0; j < addresses.length; j++)
                {
                    String comp2 = addresses[j].toUpperCase();

                    if (comp1.startsWith(comp2 + ".") || comp2.startsWith(comp1 + "."))
                    {
                        isConnected = true;

                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Confirmed that node [" + toSystem.trim() +
                                "] with address [" + so.getAddress() +
                                "] is connected to this host");
                        }

                        break;
                    }
                }
            }

        }

        // No match among all connected primary nodes, so nothing is sent.
        if (!isConnected)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Could not confirm that node [" + toSystem.trim() + "] with address [" +
                        so.getAddress() + "] is connected to this host." +
                        " The legacy packet was not sent to the node.");
            }

            return false;
        }

        // create a multi-LPDR/W array with the legacy data objects

        if (logger.isDebugEnabled())
        {
            logger.debug("Creating " + legacyData.size() + " Legacy Packet Data objects.");
        }

        // The array is sized exactly, so toArray fills it in batch order.
        LegacyPacketData[] lpd = new LegacyPacketData[legacyData.size()];
        legacyData.toArray(lpd);

        // create a destination, and look up the peerID that goes with it

        PeerDescriptor dest = new PeerDescriptor();
        // The destination combines the system's address, the NODE type and the node's port;
        // findPeer must resolve it to exactly one peer.
        dest.addAddress(so.getAddress());
        dest.setType(PeerDescriptor.NODE);
        dest.setPort(nd.getPort());

        PeerID peerID = null;

        try
        {
            peerID = hostPeer.findPeer(dest);
        }
        catch (NotConnectedException ex)
        {
            logger.debug("Could not find " + dest + " in the routing table.");
            return false;
        }
        catch (NotUniqueException ex)
        {
            logger.debug("Found multiple matches for " + dest + " in the routing table.");
            return false;
        }

        Envelope env = new Envelope();
        CommandResponse response = null;

        if (logger.isDebugEnabled())
        {
            logger.debug("Sending a Legacy Packet DQ Write Command to " + dest);
        }

        try
        {
            // build the write command for the target system

            LegacyPacketDQWriteCommand cmd = new LegacyPacketDQWriteCommand();
            // The reply is routed back using this host's peer ID as the source.
            cmd.setSource(hostPeer.getRemotePeerID());
            cmd.setLegacyPacketData(lpd);
            env.setPayload(cmd);
            env.setDestination(peerID);
            

            // Stamped just before a wait of up to responseWaitTime ms, so the gap a monitor sees
            // stays within that bound.
            lastActivityTime = System.currentTimeMillis();

            // send the message

            Envelope responseEnv = hostPeer.sendEnvelopeAndWait(env, responseWaitTime);

            lastActivityTime = System.currentTimeMillis();

            // Per the error text below, a null envelope means no reply came within
            // responseWaitTime.
            if (responseEnv != null)
            {

                // get the LegacyPacketDQWriteResponse

                response = (CommandResponse) responseEnv.getPayload();
                // instanceof is already false for null; a payload that is not a CommandResponse
                // throws ClassCastException in the cast above, which the catch below handles.
                if ((response != null) && (response instanceof LegacyPacketDQWriteResponse))
                {

                    // assign the response

                    LegacyPacketDQWriteProcessor processor = new LegacyPacketDQWriteProcessor();
                    // The processor gets the same suffix, so it works with the same set of
                    // managers.
                    processor.setSuffix(suffix);
                    processor.processResponse(hostPeer, responseEnv,
                        ((LegacyPacketDQWriteResponse) response));

                    logger.debug("The legacy packet was sent to the node.");

                    return true;
                }
                else
                {

                    // we got a response, but it isn't of the right type

                    logger.error("Response received from " + responseEnv.getSource() +
                            " is not a valid Legacy Packet DQ Write Response");
                }
            }
            else
            {
                // didn't get a response

                logger.error("A timeout occurred while waiting for a Legacy Packet DQ Write Response!\n"
                        + "This timeout can be avoided by the following method:\n"
                        + "  Increase the Host Configuration's LegacyPacketResponseWait to be a larger value.");
            }
        }
        catch (Exception ex)
        {
            // Logged only at debug level; the caller just sees false.
            logger.debug("Error sending Legacy Packet DQ Write Command to the Node.", ex);
        }

        logger.debug("The legacy packet was not sent to " + dest);

        return false;
    }

    /**
     * Requires exactly one system with this alias; an error, none or several all return null with
     * an error logged.
     */
    private SystemObject getSystemObjectByName(String systemName)
    {
        SystemObjectDM systemObjectDM = (SystemObjectDM) ManagerRegistry.getManager("NETWORK.SystemObjectDM",
                suffix);
        SystemObject[] so = null;

        try
        {
            logger.debug("Looking for a system called " + systemName);

            so = systemObjectDM.getByAliasName(systemName);

        }
        catch (Exception ex)
        {
            logger.error("Error retrieving system information for " + systemName, ex);
            return null;
        }

        if ((so == null) || (so.length == 0))
        {
            logger.error("Network configuration error...no system named " + systemName);
            return null;
        }
        else if (so.length > 1)
        {
            logger.error("Network configuration error...more than 1 system named " + systemName);
            return null;
        }

        return so[0];
    }

    /**
     * Same exactly-one rule as above, applied to the nodes recorded for the system.
     */
    private Node getNodeBySystem(SystemIID siid)
    {
        NodeDM nodeDM = (NodeDM) ManagerRegistry.getManager("NETWORK.NodeDM", suffix);
        Node[] nd = null;

        try
        {
            logger.debug("Looking for node with system siid=" + siid);

            nd = nodeDM.getListBySystem(siid);

        }
        catch (Exception ex)
        {
            logger.error("Couldn't get node with system siid=" + siid, ex);
            return null;
        }

        if ((nd == null) || (nd.length == 0))
        {
            logger.error("Network configuration error...no node on system siid=" + siid);
            return null;
        }
        else if (nd.length > 1)
        {
            logger.error("Network configuration error...more than 1 node on siid=" + siid);
            return null;
        }

        return nd[0];
    }
}
