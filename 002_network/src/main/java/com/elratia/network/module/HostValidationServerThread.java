/*
 * Runs a license loop for a host. Each pass validates the host license through the ValidateHostAM
 * for the suffix, grants or revokes the host peer's full permission, and then has the host peer
 * re-check the node licenses. After a pass the thread waits until the next local noon or until
 * wakeup or shutdown notifies its lock. Granting full permission also wakes the monitoring threads
 * given to the constructor. The shuttingDown flag is checked at the top of each pass and before
 * each wait.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ValidateHostAM;
import com.elratia.network.peer.HostPeer;

import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This thread is responsible for periodically checking the Host's and the
 * Nodes' licenses, and then setting or revoking the Host's full permission to
 * operate.
 */
public class HostValidationServerThread extends Thread {

    private static Logger logger = LogManager.getLogger(HostValidationServerThread.class);

    private Date startDateTime = null;
    private Date nextWakeTime = null;
    /**
     * Ten minutes, used only as the initial napTime, since every pass replaces it with the time
     * until the next noon.
     */
    private static final int sleepTime = 600 * 1000; // 600 seconds

    private int napTime;

    private HostPeer hostPeer;

    private Object lockObject;
    private boolean shuttingDown;

    /**
     * Set by wakeup and cleared just before each wait; while it is set, a failed or erroring host
     * check does not call limitPermissions.
     */
    private boolean doNotRevoke = false;
    private String suffix;
    
    /**
     * True after a grant and false after any failed or erroring check, so grantFullPermissions and
     * its thread wakeups run only on the first valid pass after startup or after a failure.
     */
    private boolean haveGivenFullPermission = false;
    private LegacyPacketThread legacyPacketThread;
    private StatusEscalationMonitoringThread statusEscalationMonitoringThread;
	private StatusAcknowledgementMonitoringThread statusAcknowledgementMonitoringThread;
    private SNMPTrapMonitoringThread snmpTrapMonitoringThread;
    private SNMPReceiveTrapMonitoringThread snmpReceiveTrapMonitoringThread;
    private PacketDistributionMonitoringThread packetDistributionThread;

    /**
     * A static reference to the most recently constructed instance, assigned in the constructor.
     */
    public static HostValidationServerThread anInstance;

    // Hour of day (0-23) when we wake up to reverify the license
    private static final int WAKE_HOUR = 12;

    // Minute of hour (0-59) when we wake up to reverify the license.
    private static final int WAKE_MIN = 0;

    public HostValidationServerThread(HostPeer hostPeer, String suffix, 
    		LegacyPacketThread legacyPacketThread, 
			StatusEscalationMonitoringThread statusEscalationMonitoringThread, 
			StatusAcknowledgementMonitoringThread statusAcknowledgementMonitoringThread, 
    		SNMPTrapMonitoringThread snmpTrapMonitoringThread,
    		SNMPReceiveTrapMonitoringThread snmpReceiveTrapMonitoringThread,
    		PacketDistributionMonitoringThread packetDistributionThread) {
        super();

        startDateTime = new Date(System.currentTimeMillis());
        nextWakeTime = startDateTime;

        lockObject = new Object();

        this.hostPeer = hostPeer;
        this.napTime = sleepTime; // 10 Minutes
        anInstance = this;

        this.suffix = suffix;
        this.legacyPacketThread = legacyPacketThread;
        this.statusEscalationMonitoringThread = statusEscalationMonitoringThread;
		this.statusAcknowledgementMonitoringThread = statusAcknowledgementMonitoringThread;
        this.snmpTrapMonitoringThread = snmpTrapMonitoringThread;
        this.snmpReceiveTrapMonitoringThread = snmpReceiveTrapMonitoringThread;
        this.packetDistributionThread = packetDistributionThread;
    }

    @Override
    public void run() {
        boolean keepRunning = true;
        Thread currentThread = Thread.currentThread();
        currentThread.setName("Host Validation Server Thread");
        currentThread.setPriority(3);

        logger.debug("Starting Host Validation Server Thread...");

        // The first pass runs immediately; each later pass follows a wait.
        while (keepRunning && !shuttingDown) {
            try {
                logger.debug("Performing host license validation check...");
                boolean hostIsValid = checkHostLicense();
                if (hostIsValid) {
                	//Host valid: grant full permissions if not already given
                	if(!haveGivenFullPermission){
                		grantFullPermissions();
                	}
                } else {
                	//Host invalid and must have limited permissions
                	haveGivenFullPermission = false;
                    if (!doNotRevoke) {
                    	limitPermissions();
                    }
                }

                logger.debug("Performing node license validation check...");
                // The notification map is cleared right before checkNodeLicenses on every pass,
                // whether or not the host is valid.
                hostPeer.clearNodeLicenseNotificationMap();
                hostPeer.checkNodeLicenses();
            } catch (ResourceUnavailableException ex) {
            	haveGivenFullPermission = false;
                if (!doNotRevoke) {
                    logger.error("Unexpected error validating license..the Host will have limited permissions!", ex);
                    limitPermissions();
                } else {
                    logger.error("Unexpected error validating license!", ex);
                }
            }

            // Get the number of milliseconds to sleep until 12 noon
            napTime = calculateWakeupTime();

            if (logger.isTraceEnabled()) {
                logger.trace("Validation thread sleeping for " + napTime / 1000 + " seconds.");
            }

            // Because the flag is cleared before the wait, only a wakeup during the wait, not one
            // during the pass, keeps the next pass from revoking.
            doNotRevoke = false;

            if (!shuttingDown) {
                try {
                    synchronized (lockObject) {
                        // Returns at the computed time or when notified; an interrupt is caught
                        // and logged, and the loop then runs another pass.
                        lockObject.wait(napTime);
                    }
                } catch (Exception ex) {
                    logger.error("Error sleeping...", ex);
                }
                
                logger.debug("Host validation wakeup requested.");
            }
        }
        logger.warn("Stopping the host validation server!");

        return;
    }

    public void wakeup() {
        synchronized (lockObject) {
            try {
                // The flag is set under the lock before notifying, so the pass this wakeup starts
                // sees it.
                doNotRevoke = true;
                lockObject.notifyAll();
            } catch (Exception ex) {
                logger.error("Error waking-up validate host license server.", ex);
            }
        }
    }

    public void shutdown() {
        // Only the first call has any effect; later calls do nothing.
        if (!shuttingDown) {
            logger.debug("Stopping the host validation server!");
            shuttingDown = true;
            wakeup();
        }
    }

    public boolean isShuttingDown() {
        return this.shuttingDown;
    }

    private void limitPermissions() {
        logger.debug("The Host will have limited permissions.");
        hostPeer.revokeFullPermission();
        haveGivenFullPermission = false;
    }
    
    private void grantFullPermissions(){
        logger.debug("The Host will have full permissions.");
        hostPeer.giveFullPermission();
        haveGivenFullPermission = true;
        
        // Each dependent thread is woken only if it was supplied, since any of the six may be
        // null.
        if(legacyPacketThread != null){
        	legacyPacketThread.wakeup();
        }
        
        if(statusEscalationMonitoringThread != null){
        	statusEscalationMonitoringThread.wakeup();
        }
        
		if (statusAcknowledgementMonitoringThread != null){
        	statusAcknowledgementMonitoringThread.wakeup();
		}
        
        if(snmpTrapMonitoringThread != null){
        	snmpTrapMonitoringThread.wakeup();
        }
        
        if(snmpReceiveTrapMonitoringThread != null){
        	snmpReceiveTrapMonitoringThread.wakeup();
        }
        
        if(packetDistributionThread != null){
        	packetDistributionThread.wakeup();
        }
    }

    private boolean checkHostLicense() throws ResourceUnavailableException {
        boolean retVal = false;
        ValidateHostAM validateAM = NetworkMRHelper.getValidateHostAM(suffix);
        
        // A missing manager counts as an invalid license, so the host is limited unless
        // doNotRevoke is set.
        if (validateAM == null) {
            logger.error("Error retrieving Host Validation Manager.");
            return false;
        }

        try {
            retVal = validateAM.validateHost();

            if (retVal) {
            	if(logger.isDebugEnabled()) {
            		logger.debug("The Host license is present and valid.");
            	}
            } else {
                // Since the host is not valid the message text should have been
                // set.
                String msgText = validateAM.getMessageText();

                // A null or blank message falls back to a generic warning.
                if (msgText == null || msgText.trim().length() < 1) {
                    logger.warn("The Host License in not valid.");
                } else {
                    logger.warn(msgText);
                }
                
                retVal = false;
            }
        } catch (ActionFailedException ex) {
            logger.error("Could not validate the host license. ", ex);
            retVal = false;
        } catch (Exception ex) {
            logger.error("Validate the host license failed.", ex);
            retVal = false;
        }

        return retVal;
    }

    /**
     * Returns the number of milliseconds after which the validation thread
     * should wake up for the next license check.
     * 
     * @return sleepyTime amount of milliseconds to wait
     */
    private int calculateWakeupTime() {
        // The target is today's WAKE_HOUR:WAKE_MIN, moved to tomorrow once now has reached it. For
        // example, at 13:30 the target is 12:00 the next day, 22.5 hours or 81,000,000 ms away.
        Calendar now = Calendar.getInstance();
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, WAKE_HOUR);
        noon.set(Calendar.MINUTE, WAKE_MIN);

        if (now.getTimeInMillis() >= noon.getTimeInMillis()) {
            noon.add(Calendar.DATE, 1);
        }

        long sleepyTime = noon.getTimeInMillis() - now.getTimeInMillis();

        // The result is at most about a day (86,400,000 ms for 24 hours), well within int range,
        // so the narrowing keeps the value.
        return new Long(sleepyTime).intValue();
    }
}
