/*
 * Runs a background loop that checks this node's license with the host and then saves the node's
 * license record back to the host. Each cycle validates the node, reads the stored node license
 * code and loads the common license and system object for this system. It then sets a hardware key
 * on the license and saves it through the host's node license manager. Before the first cycle it
 * waits for the node peer to connect. Between cycles it sleeps on a shared lock until the next
 * 12:00, unless wakeup() or shutdown() notifies that lock sooner.
 */
package com.elratia.network.module;

import com.elratia.common.as400.busobj.OS400System;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.CommonLicenseDM;
import com.elratia.network.core.dm.INodeLicenseDataAreaManager;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeLicenseAM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.dm.ValidateNodeAM;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeValidationServerThread extends Thread {

	private static Logger logger = LogManager.getLogger(NodeValidationServerThread.class);

	private Date startDateTime = null;
	private Date nextWakeTime = null;

	private static final int sleepTime = 600000; // 10 minutes
	private int napTime;

	private NodePeer nodePeer;

	private Object lockObject;

	private boolean shuttingDown;

	private boolean doNotRevoke = false;

	private String suffix;

	/**
	 * A license code with exactly this many characters after trimming gets the long hardware key
	 * with system details appended; any other length keeps the plain key.
	 */
	private static final int LICENSE_CODE_LENGTH = 75;

	/**
	 * Static handle to the most recently constructed instance, assigned in the constructor.
	 */
	public static NodeValidationServerThread anInstance;

	private static final int WAKE_HOUR = 12;
	private static final int WAKE_MIN = 0;

	public NodeValidationServerThread(NodePeer nodePeer, String suffix) {
		startDateTime = new Date(System.currentTimeMillis());
		nextWakeTime = startDateTime;
		lockObject = new Object();
		this.nodePeer = nodePeer;
		this.napTime = sleepTime;
		anInstance = this;
		this.suffix = suffix;
	}

	@Override
	public void run() {

		boolean keepRunning = true;

		Thread currentThread;
		String hardwareKeyExtended;
		String nodeExtendedHardwareKey;

		currentThread = Thread.currentThread();
		currentThread.setName("Node Validation Server Thread");
		currentThread.setPriority(3);

		logger.debug("Starting Node Validation Server Thread...");
		hardwareKeyExtended = null;
		nodeExtendedHardwareKey = null;

		// Waiting 2 minutes (24 iterations * 5 seconds) for node peer connection.
		for (int i = 0; i < 24; i++) {
			if (nodePeer.isConnectedAndReady()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Node Peer is connected and ready.");
				}
				break;
			} else {
				logger.debug("Waiting 5 seconds for node peer connection to complete.");
				logger.debug("Node Iteration wait count: " + (i + 1));
			}
			try {
				synchronized (lockObject) {
					// Waiting on lockObject instead of sleeping lets wakeup() or shutdown() end
					// this five second wait early.
					lockObject.wait(5000);
				}
			} catch (Exception ex) {
				logger.error("Error sleeping...", ex);
			}
		}

		// Every exception from one cycle is caught inside the loop body, so a failed cycle is
		// logged and the thread still sleeps and tries again.
		while (keepRunning && !shuttingDown) {
			try {
				logger.debug("Performing node license validation check...");
				try {
					NodeLicenseAM nodeLicenseAM = NetworkMRHelper.getNodeLicenseAM(ProductIID.HOST_PIID);

					if (nodeLicenseAM == null) {
						throw new ResourceUnavailableException("NodeLicenseAM is not present.", null);
					}

					// validate the node license with the host
					boolean nodeIsValid = checkNodeLicense();

					if (nodeIsValid) {
						logger.debug("Node license is valid.");
					}
					String temporaryNodeLicense = null;
					INodeLicenseDataAreaManager nodeLicenseDM = NetworkMRHelper.
							getNodeLicenseDataAreaManager(suffix);
					try {
						temporaryNodeLicense = nodeLicenseDM.getNodeLicense();
					} catch (Exception ex) {
						logger.error("Error retrieving Node License.", ex);
					}

					// The config is cast through Object first, so the cast to NodeConfig is
					// checked only at runtime.
					NodeConfig config = (NodeConfig) (Object) nodePeer.getConfig();
					CommonLicenseDM clDM = NetworkMRHelper.getCommonLicenseDM(ProductIID.HOST_PIID);
					CommonLicense commonLicense = clDM.getLicense(new SystemIID(config.getSystemIID()),
							"NOD");
					// The host's common license takes the locally stored code; if reading it
					// failed above, the value is still null here.
					commonLicense.setLicenseCode(temporaryNodeLicense);
					SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(suffix);
					SystemObject systemObject = systemObjectDM.get(new SystemIID(config.getSystemIID()));

					if (temporaryNodeLicense.trim().length() == LICENSE_CODE_LENGTH) {
						OS400System systemInfo = null;
						OS400SupportDM os400DM =
								AS400MRHelper.getOS400SupportDM(commonLicense.getSystemIIDObject());
						systemInfo = os400DM.getOS400System();

						String aspGroupName = config.getASPGroupName();
						// The base system ASP group is written as "*NONE" in the key.
						if ("*SYSBASE".equals(aspGroupName)) {
							aspGroupName = "*NONE";
						}

						int systemProcessors = systemInfo.getSystemProcessors();
						int partitionProcessors = systemInfo.getPartitionProcessors();
						int onDemandProcessors = systemInfo.getOnDemandProcessors();
						int osLicenses = systemInfo.getOSLicenses();
						int poolProcessorsInt = systemInfo.getPoolProcessors();

						ValidationHelper.checkForNullAndBlank("ASP Group", aspGroupName);
						ValidationHelper.checkForNull("System Processors", systemProcessors);
						ValidationHelper.checkForNull("Partition Processors", partitionProcessors);
						ValidationHelper.checkForNull("On Demand Processors", onDemandProcessors);
						ValidationHelper.checkForNull("OS Licenses", osLicenses);
						ValidationHelper.checkForNull("Pool Processors", poolProcessorsInt);

						// With ASP group "*NONE" and processor, on-demand, OS license and pool
						// counts of 4, 2, 0, 1 and 2, the suffix is "-*NONE-4-2-0-1-2", which is
						// appended to the system object's hardware key.
						nodeExtendedHardwareKey = "-" + aspGroupName + "-" + systemProcessors + "-" +
								partitionProcessors + "-" + onDemandProcessors + "-" + osLicenses + "-" +
								poolProcessorsInt;
						hardwareKeyExtended = systemObject.getHardwareKey() + nodeExtendedHardwareKey;
						commonLicense.setHardwareKey(hardwareKeyExtended);
						if (logger.isDebugEnabled()) {
							logger.debug("Set Hardware Key long: " + hardwareKeyExtended);
						}
					} else {
						commonLicense.setHardwareKey(systemObject.getHardwareKey());
						if (logger.isDebugEnabled()) {
							logger.debug("Set Hardware Key short: " + systemObject.getHardwareKey());
						}
					}

					// Save the license to the host.
					nodeLicenseAM.saveAndNotify(commonLicense);
				} catch (RemoteManagerNotFoundException ex) {
					// A missing host manager is logged and turned into a failure only when trace
					// logging is on; otherwise it is silently ignored and the cycle ends normally.
					if (logger.isTraceEnabled()) {
						String errorText = "Host Manager not found, connection may be in process.";
						logger.trace(errorText, ex);
						throw new ActionFailedException(errorText, ex);
					}
				} catch (Exception ex) {
					String errorText = "Error notifying host to check licenses.";
					logger.error(errorText, ex);
					// The wrapped exception is caught by the outer handler and logged again there,
					// then the loop continues.
					throw new ActionFailedException(errorText, ex);
				}
			} catch (Exception ex) {
				logger.error("Unexpected error validating license!", ex);
			}

			// The wait is recomputed every cycle, so the next check aligns with the fixed daily
			// wake time and not with the time this cycle finished.
			napTime = calculateWakeupTime();
			if (logger.isTraceEnabled()) {
				logger.trace("Validation thread sleeping for " + (napTime / 1000) + " seconds.");
			}

			doNotRevoke = false;

			// If shutdown() ran during this cycle, the wait is skipped and the loop condition ends
			// the thread.
			if (!shuttingDown) {
				try {
					synchronized (lockObject) {
						// Returns on timeout or on notifyAll from wakeup(); the loop then rechecks
						// shuttingDown before running another cycle.
						lockObject.wait(napTime);
					}
				} catch (Exception ex) {
					logger.error("Error sleeping...", ex);
				}
				logger.debug("Node validation wakeup requested.");
			}
		}
		logger.warn("Stopping the node validation server!");
	}

	/**
	 * notifyAll must be called while holding lockObject's monitor, so the flag and the notify
	 * happen together under the lock.
	 */
	public void wakeup() {
		synchronized (lockObject) {
			try {
				doNotRevoke = true;	// Do not revoke the node
				lockObject.notifyAll();
			} catch (Exception ex) {
				logger.error("Error waking-up validate node license server.", ex);
			}
		}
	}

	/**
	 * Setting the flag before waking the thread means the woken loop sees shuttingDown and exits
	 * instead of sleeping until the next noon.
	 */
	public void shutdown() {
		if (!shuttingDown) {
			logger.debug("Stopping the node validation server!");
			shuttingDown = true;
			wakeup();
		}
	}

	public boolean isShuttingDown() {
		return shuttingDown;
	}

	/**
	 * Returns true only when the host's validation manager reports the node valid; a missing
	 * manager, a negative answer or any exception is logged and gives false.
	 */
	private boolean checkNodeLicense() throws ResourceUnavailableException {

		// Perform node license validation on this node
		ValidateNodeAM validateAM = NetworkMRHelper.getValidateNodeAM(suffix);
		// Run a simple null pointer check on this variable.  If it is null log the
		// situation and exit the method. It may have timed out waiting on the host or
		// other unavailable resource.
		if (validateAM == null) {
			logger.error("Error retrieving Node Validation Manager.");
			// This can occur if a Getresource has timed out. If where unable to
			// Revalidate the node in a timely manner it is invalid.
			return false;
		}

		try {
			// retrieve valid node flag from host
			boolean validFlag = validateAM.validateNode();
			if (validFlag) {
				if (logger.isDebugEnabled()) {
					logger.debug("The Node license is present and valid.");
				}
				return true;
			}
			// get the invalid message from host
			String msgText = validateAM.getMessageText();
			// Falls back to a generic warning when the host supplies no message or only
			// whitespace.
			if (msgText == null || msgText.trim().length() < 1) {
				logger.warn("The Node License in not valid.");
			} else {
				logger.warn(msgText);
			}
			return false;
		} catch (ActionFailedException ex) {
			logger.error("Could not validate the node license. ", ex);
			return false;
		} catch (Exception ex) {
			logger.error("Validate the node license failed.", ex);
			return false;
		}

	}

	// calculate how long should the thread should sleep before it wakes up
	// if it's still before WAKE_HOUR:WAKE_MIN wait time is the time between now and the current day's WAKE_HOUR:WAKE_MIN
	// otherwise, wait until next day's WAKE_HOUR:WAKE_MIN
	private int calculateWakeupTime() {
		// Seconds and milliseconds are not cleared on the target, so both calendars share them and
		// the difference is in whole minutes.
		Calendar now = Calendar.getInstance();
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, WAKE_HOUR);
		noon.set(Calendar.MINUTE, WAKE_MIN);

		// Uses >= so that a cycle finishing exactly at the wake time waits a full day instead of
		// zero. For example, at 11:30 the wait is 1,800,000 ms, and at 13:00 it is 23 hours, or
		// 82,800,000 ms.
		if (now.getTimeInMillis() >= noon.getTimeInMillis()) {
			noon.add(Calendar.DAY_OF_MONTH, 1);
		}

		long sleepyTime = noon.getTimeInMillis() - now.getTimeInMillis();
		// The wait is at most about one day, roughly 86,400,000 ms, so narrowing it to int stays
		// well below Integer.MAX_VALUE.
		return ((Long) sleepyTime).intValue();
	}
}
