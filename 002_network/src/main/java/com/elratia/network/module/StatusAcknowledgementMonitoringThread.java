/*
 * Host-side manager and Runnable that works through stored status acknowledgement requests and
 * applies each one to its status. run() wakes every sleepTime or on wakeup(), and if the host has
 * the Network.STATUSES permission calls loadAcknowledgementRequests. That method fetches requests
 * in blocks of blockSize, processes each through processAcknowledgement and deletes it, then
 * fetches again until a fetch comes back empty. lastActivityTime is refreshed at each pass and for
 * each request, and is read through getLastActivityTime. shutdown() sets a flag and wakes the
 * thread.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusAcknowledgementRequest;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.core.dm.StatusAcknowledgementRequestDM;
import com.elratia.network.core.dm.StatusAcknowledgmentMonitorAM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusAcknowledgementMonitoringThread extends AbstractManager implements StatusAcknowledgmentMonitorAM, Runnable
{
    private static Logger logger = LogManager.getLogger(StatusAcknowledgementMonitoringThread.class);

    /**
     * Passed to Object.wait as milliseconds; a value of 0 would make each wait last until wakeup()
     * is called.
     */
    private int          sleepTime;
    private int          responseWaitTime;
    private int          blockSize;

    /**
     * Holds the block currently being processed; each fetch in loadAcknowledgementRequests
     * replaces it.
     */
    private StatusAcknowledgementRequest[] requestList;

    private HostPeer     hostPeer;
    private Object       lockObject;
    private boolean      shuttingDown;
    /**
     * Wall-clock milliseconds of the latest loop step or request, from System.currentTimeMillis.
     */
    private long         lastActivityTime;

    public StatusAcknowledgementMonitoringThread(HostPeer hostPeer, String suffix)
    {
        // Registers the manager name with the suffix; the helper lookups below use getSuffix() to
        // pick which data managers serve this thread.
        setName("NETWORK.StatusAcknowledgmentMonitorAM", suffix);

        this.lockObject = new Object();
        this.hostPeer = hostPeer;

        final HostConfig hostConfig = (HostConfig) this.hostPeer.getConfig();
        this.sleepTime = hostConfig.getAcknowledgementSleepWait();
        this.blockSize = hostConfig.getAcknowledgementBlockSize();
    }

    @Override
	public void run()
    {
        boolean keepRunning = true;

        Thread currentThread = Thread.currentThread();
        currentThread.setName("Status Acknowledgement Monitoring Thread");
        currentThread.setPriority(3);

        logger.debug("Starting Status Acknowledgement Monitoring Thread...");

        while (keepRunning)
        {
            this.lastActivityTime = System.currentTimeMillis();

            // The shutdown check comes at the top of each pass, after the activity time is
            // stamped.
            if (this.shuttingDown) break;

            if (this.hostPeer.getHostPermissions().isAllowed("Network.STATUSES"))
            {
                try
                {
                    logger.debug("Looking for Status Acknowledgement Requests...");
                    loadAcknowledgementRequests();
                }
                catch (final ResourceUnavailableException ex)
                {
                    logger.error("Error loading Status Acknowledgement Requests.", ex);
                }
            }

            if (!this.shuttingDown)
            {
                try
                {
                    synchronized (this.lockObject)
                    {
                        this.lastActivityTime = System.currentTimeMillis();
                        // Returns on timeout or on notify. There is no pending flag, so a wakeup()
                        // that arrives while the thread is loading is not remembered, and the next
                        // wait runs the full sleepTime.
                        this.lockObject.wait(this.sleepTime);
                    }
                }
                catch (final Exception ex)
                {
                    logger.error("Error sleeping...", ex);
                }

                logger.debug("Status Acknowledgement Monitoring Thread wakeup requested.");
            }
        }

        logger.warn("Stopping Status Acknowledgement Monitoring!");
    }

    @Override
	public void wakeup()
    {
        // Only notifies; it changes no state, so it affects the thread only while it is inside the
        // wait.
        synchronized (this.lockObject)
        {
            try
            {
                this.lockObject.notifyAll();
            }
            catch (final Exception ex)
            {
                logger.error("Error waking-up Status Acknowledgement Monitoring Thread.", ex);
            }
        }
    }

    public void shutdown()
    {
        this.shuttingDown = true;
        wakeup();
    }

    public boolean isShuttingDown()
    {
        return this.shuttingDown;
    }

    public long getLastActivityTime()
    {
        return this.lastActivityTime;
    }

    /**
     * Drains requests block by block until a fetch returns null or empty or shutdown is set.
     * NoDataException counts as no more requests. BadDataException is logged and ends this pass.
     * ResourceUnavailableException goes to run().
     */
    private void loadAcknowledgementRequests() throws ResourceUnavailableException
    {
        StatusAcknowledgementRequestDM dm = NetworkMRHelper.getStatusAcknowledgementRequestDM(getSuffix());

        try
        {
            this.requestList = dm.getList(this.blockSize);

            while (!shuttingDown && (this.requestList != null) && (this.requestList.length > 0))
            {
                this.lastActivityTime = System.currentTimeMillis();

                if (logger.isDebugEnabled()) logger.debug("Found " + this.requestList.length + " new Status Acknowledgement Requests.");

                for (int i = 0; i < this.requestList.length; i++)
                {
                    this.lastActivityTime = System.currentTimeMillis();

                    if (logger.isDebugEnabled()) logger.debug("Processing Status Acknowledgement for Status with OID " + this.requestList[i].getStatusOID());

                    boolean processed = processAcknowledgement(this.requestList[i]);

                    if (processed)
                    {
                        if (logger.isDebugEnabled()) logger.debug("Processed Status Acknowledgement for Status with OID " + this.requestList[i].getStatusOID());
                    }
                    else
                    {
                        // May want to put this request back as an unprocessed request.
                        // Since there were errors, an attempt to process it may be good.
                        logger.debug("Status Acknowledgement for Status with OID " + this.requestList[i].getStatusOID() + " was unable to be processed...see previous errors.");
                    }

                    try
                    {
                        // Each request is deleted whether or not it was processed, so a failed
                        // acknowledgement is not tried again. A failed delete is logged and the
                        // loop moves on.
                        dm.delete(this.requestList[i]);
                    }
                    catch (final Exception ex)
                    {
                        logger.error("Error deleting Status Acknowledgement Request", ex);
                    }
                }

                this.requestList = dm.getList(this.blockSize);
            }

            logger.debug("No new Status Acknowledgement Requests were found.");
        }
        catch (final BadDataException ex)
        {
            logger.error("Status Acknowledgement Request has an invalid data format.", ex);
        }
        catch (final NoDataException ex)
        {
            logger.debug("No new Status Acknowledgement Requests were found.");
        }
    }

    /**
     * Returns true only when the status is found and the acknowledge or reply call succeeds. It
     * returns false on a lookup error, a missing status, or an exception from StatusAM. A null,
     * blank or "*ACK" reply (any case) acknowledges. Any other text is sent as a reply: "  " and
     * "*ack" acknowledge, "Yes" replies "Yes".
     */
    private boolean processAcknowledgement(StatusAcknowledgementRequest request)
    {
        final StatusDM statusDM = NetworkMRHelper.getStatusDM(getSuffix());
        final StatusAM statusAM = NetworkMRHelper.getStatusAM(getSuffix());

        Status status = null;

        try
        {
            status = statusDM.get(new ObjectID(request.getStatusOID()));
        }
        catch (final Exception ex)
        {
            logger.error("Error processing status acknowledgement for status with OID " + request.getStatusOID() + " - Status could not be retrieved.", ex);
            return false;
        }

        if (status != null)
        {
            try
            {
                String reply = request.getReply();

                if ((reply != null) &&
                    (reply.trim().length() > 0))
                {
                    if (reply.equalsIgnoreCase("*ACK"))
                    {
                        if (logger.isDebugEnabled()) logger.debug("Acknowledging Status with OID " + status.getObjectIDInt());
                        statusAM.acknowledge(status, request.getAcknowledgedBy());
                    }
                    else
                    {
                        if (logger.isDebugEnabled()) logger.debug("Replying to Status with OID " + status.getObjectIDInt() + " with a value of " + reply);
                        statusAM.reply(status, request.getAcknowledgedBy(), reply, true);
                    }
                }
                else
                {
                    if (logger.isDebugEnabled()) logger.debug("Acknowledging Status with OID " + status.getObjectIDInt());
                    statusAM.acknowledge(status, request.getAcknowledgedBy());
                }
            }
            catch (final Exception ex)
            {
                logger.error("Error processing status acknowledgement for status with OID " + status.getObjectIDInt(), ex);
                return false;
            }
            return true;
        }

        return false;
    }
}
