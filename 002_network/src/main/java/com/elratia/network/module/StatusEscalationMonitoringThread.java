/*
 * Escalates stored Status objects once their escalation time has passed, and sleeps between passes
 * on a shared lock that wakeup() and shutdown() can interrupt. The run loop checks that the host
 * peer allows "Network.STATUS_ESCALATION", calls loadEscalationRequests, then waits for
 * nextSleepWait milliseconds. loadEscalationRequests keeps querying the status data manager and
 * escalating due entries until one is due later, the list is empty, or an error occurs, and then
 * sets nextSleepWait to the time left until that later entry. lastActivityTime is advanced
 * throughout so other threads can read progress through getLastActivityTime.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.IWakeup;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.sql.Timestamp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusEscalationMonitoringThread extends Thread implements IWakeup
{

    private static Logger logger = LogManager.getLogger(StatusEscalationMonitoringThread.class);

    /**
     * Read once from the host configuration; loadEscalationRequests restores it at the start of
     * each pass, so it is the wait whenever no future escalation is found.
     */
    private int defaultSleepWait;
    /**
     * Milliseconds passed to lockObject.wait; written only by loadEscalationRequests and read by
     * run on the same thread.
     */
    private int nextSleepWait;
    private HostPeer hostPeer;
    private Object lockObject = new Object();
    private boolean shuttingDown;
    private String suffix;
    /**
     * Only moved forward, except that loadEscalationRequests can set it to a future due time,
     * which then holds until the clock passes it.
     */
    private long lastActivityTime;

    /**
     * Static reference to the most recently constructed instance; each constructor call replaces
     * it.
     */
    public static StatusEscalationMonitoringThread anInstance;

    public StatusEscalationMonitoringThread(HostPeer hostPeer, String suffix)
    {
        this.hostPeer = hostPeer;
        HostConfig hostConfig = (HostConfig) this.hostPeer.getConfig();
        defaultSleepWait = hostConfig.getEscalationSleepWait();
        nextSleepWait = defaultSleepWait;
        anInstance = this;
        this.suffix = suffix;
    }

    @Override
    public void run()
    {
        boolean keepRunning = true;

        Thread currentThread = Thread.currentThread();
        currentThread.setName("Status Escalation Monitoring Thread");
        currentThread.setPriority(3);
        logger.debug("Starting Status Escalation Monitoring Thread...");

        while (keepRunning)
        {
            // Advancing only when the clock is later keeps a future due time stored by
            // loadEscalationRequests from being pulled back.
            if (System.currentTimeMillis() > lastActivityTime) lastActivityTime = System.currentTimeMillis();
            if (shuttingDown) break;

            // Without this permission the pass does no queries but still sleeps and loops, so the
            // check is repeated on every wake-up.
            if (hostPeer.getHostPermissions().isAllowed("Network.STATUS_ESCALATION"))
            {
                /* Check if escalation is required. */
                try
                {
                    logger.debug("Looking for Status Escalation Requests...");
                    loadEscalationRequests();
                }
                catch (ResourceUnavailableException ex)
                {
                    logger.error("Error loading Status Escalation Requests.", ex);
                }
            }

            if (!shuttingDown)
            {
                // Sleep until we have to wake-up again...
                try
                {
                    synchronized (lockObject)
                    {
                        if (System.currentTimeMillis() > lastActivityTime) lastActivityTime = System.currentTimeMillis();
                        // Returns early when wakeup() calls notifyAll on the same lock; a
                        // nextSleepWait of 0 would wait until notified.
                        lockObject.wait(nextSleepWait);
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Error sleeping...", ex);
                }
                logger.debug("Status Escalation Monitoring Thread wakeup requested.");
            }
        }

        logger.warn("Stopping Status Escalation Monitoring!");
    }

    /**
     * Wakes-up the thread only if the thread has entered the
     * lockObject.wait(nextSleepWait) code!!
     */
    public void wakeup()
    {
        synchronized (lockObject)
        {
            try
            {
                // notifyAll must be called while holding lockObject, which is why it sits inside
                // the synchronized block.
                lockObject.notifyAll();
            }
            catch (Exception ex)
            {
                logger.error("Error waking-up Status Escalation Monitoring Thread.", ex);
            }
        }
    }

    public void shutdown()
    {
        // Set before wakeup so the woken loop sees the flag and leaves at its top check.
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

    /**
     * Loads pending Status Escalation requests, escalates those that are due
     * and sets the time to sleep until the next one is due.
     */
    private void loadEscalationRequests() throws ResourceUnavailableException
    {
        // Stays at the epoch unless a status not yet due is found.
        Timestamp nextWakeup = new Timestamp(0);
        StatusAM statusAM = NetworkMRHelper.getStatusAM(suffix);
        StatusDM statusDM = NetworkMRHelper.getStatusDM(suffix);
        // Reset so that a pass finding no future escalation sleeps for the configured default.
        nextSleepWait = defaultSleepWait;

        // A missing data manager skips all work and leaves the default wait.
        if (statusDM == null)
        {
            logger.debug("Couldn't get a data manager for Status objects.");
        }

        if (statusDM != null)
        {
            boolean keepLooking = true;

            // The query is repeated after each batch of due escalations, so entries added
            // meanwhile are handled in the same wake-up.
            while (keepLooking)
            {
                if (System.currentTimeMillis() > lastActivityTime) lastActivityTime = System.currentTimeMillis();
                try
                {
                    Status[] waitingStatuses = statusDM.getWaitingToEscalate();

                    if (waitingStatuses != null && waitingStatuses.length != 0)
                    {
                        // One instant per batch, so every status in the batch is compared against
                        // the same time.
                        Timestamp now = new Timestamp(0);
                        now.setTime(System.currentTimeMillis());
                        logger.trace("Status Escalation time is [" + now + "]");
                        logger.debug("Found " + waitingStatuses.length + " Status Escalation Requests.");

                        for (int i = 0; i < waitingStatuses.length; i++)
                        {
                            if (System.currentTimeMillis() > lastActivityTime) lastActivityTime = System.currentTimeMillis();
                            Status status = waitingStatuses[i];
                            logger.debug("Checking escalation values for Status with OID " + status.getObjectIDInt());
                            // The first status not yet due ends the pass; entries after it in the
                            // array are left for the next wake-up.
                            if (now.before(status.getEscalateDateTime()))
                            {
                                if (logger.isDebugEnabled())
                                    logger.debug("Status with OID " + status.getObjectIDInt() + " needs to be escalated LATER [" + status.getEscalateDateTime() + "]");
                                // For a status due 2500 ms after now the wait is 2500 / 1000 = 2,
                                // plus 1, times 1000 = 3000 ms; exactly 3000 ms becomes 4000.
                                // Capping at Integer.MAX_VALUE - 1000 keeps the rounded value
                                // inside int range.
                                nextWakeup = status.getEscalateDateTime();
                                /* Milliseconds until the escalation is due. */
                                nextSleepWait = (int) Math.min(nextWakeup.getTime() - now.getTime(), Integer.MAX_VALUE - 1000);
                                /* Round up to the next whole second. */
                                nextSleepWait = 1000 * ((nextSleepWait / 1000) + 1);
                                // Records the due time as the activity time, so the checks in run
                                // leave it unchanged until that moment.
                                lastActivityTime = nextWakeup.getTime();
                                keepLooking = false;
                                break;
                            }

                            if (logger.isDebugEnabled())
                            {
                                logger.debug("Status with OID " + status.getObjectIDInt() + " needs to be escalated NOW [" + status.getEscalateDateTime() + "]");
                                logger.debug("Escalating Status with OID " + status.getObjectIDInt());
                            }
                            try
                            {
                                // A failed escalation is logged and ends the search after this
                                // pass, while the remaining Statuses are still processed.
                                statusAM.escalate(status, 5);
                            }
                            catch (Exception ex)
                            {
                                logger.warn("Error escalating Status with OID " + status.getObjectIDInt(), ex);
                                keepLooking = false;
                            }
                        }
                    }
                    else
                    {
                        keepLooking = false;
                        logger.debug("No new Status Escalation Requests were found.");
                    }
                }
                catch (Exception ex)
                {
                    // The search ends after this error, so the query is retried after the next
                    // sleep.
                    logger.error("An error occurred loading Status Escalation Requests.", ex);
                    keepLooking = false;
                }
            }
        }
        // Integer division reports whole seconds.
        logger.trace("Escalation thread will sleep for " + (nextSleepWait / 1000) + " seconds.");
    }
}
