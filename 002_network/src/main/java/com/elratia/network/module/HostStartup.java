/*
 * Brings a network host up in one pass: the constructor registers data managers under an
 * upper-cased library suffix and asks its own peer for system information. It then refreshes the
 * stored name, alias and release level, registers or updates the host product, and starts the
 * worker threads the host configuration enables. Each start method keeps its thread in a field and
 * hands it to the health monitor once that monitor exists. Threads already started are passed into
 * the validation, notification and health constructors, so call order decides what each receives.
 * A nested listener records node and host connects and drops, and shutdown stops every held
 * thread.
 */
package com.elratia.network.module;

import com.elratia.common.as400.access.AS400LoginHandlerAM;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.ILoginHandlerAM;
import com.elratia.common.core.dm.RelModDM;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.PacketAM;
import com.elratia.common.core.network.PacketDistributionAM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.server.access.basic.BasicEncryptUtilAM;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.event.PeerEventListener;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.busobj.NetworkProxy;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.common.StatusCommand;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.IShutdownDataAreaManager;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkProfileDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.PerformanceMetricsThresholdDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.module.dm.HostAMImpl;
import com.elratia.network.module.dm.HostVisibilityAMImpl;
import com.elratia.network.module.dm.NetworkHostInfoManager;
import com.elratia.network.module.dm.NetworkProfileAMImpl;
import com.elratia.network.module.dm.NodeAMImpl;
import com.elratia.network.module.dm.NodeLicenseAMImpl;
import com.elratia.network.module.dm.PerformanceMetricsThresholdAMImpl;
import com.elratia.network.module.dm.ProductInstanceAMImpl;
import com.elratia.network.module.dm.RuntimeNodeInfoAMImpl;
import com.elratia.network.module.dm.UserApplicationAMImpl;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds every worker it starts in its own field. A start method can then be called again later
 * and, through the guard at its top, replace a thread that has died, while shutdown can reach each
 * one.
 */
public class HostStartup {
	private static Logger logger = LogManager.getLogger(HostStartup.class);

	private HostPeer hostPeer;
	private HostConfig hostConfig;
	/**
	 * Worker threads created by the start methods. Each stays null when its feature is switched
	 * off in the host configuration or its constructor threw, and shutdown skips null entries.
	 */
	private HostSynchronizationProcessingThread synchronizationProcessingThread;
	private HostValidationServerThread validationThread;
	private HostNotificationServerThread notificationThread;

	/**
	 * The console and reports merge monitors are Runnables run inside separate Thread wrappers, so
	 * liveness is read from the wrapper while shutdown is called on the Runnable. The schedule
	 * monitor is started directly and has no wrapper.
	 */
	private ConsoleMergeRequestMonitoringThread consoleMergeRequestThread = null;
	private Thread consoleMergeThread = null;
	private ReportsMergeRequestMonitoringThread reportsMergeRequestThread = null;
	private Thread reportsMergeThread = null;
	private ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread = null;

	/**
	 * System instance ID taken from the host configuration in the constructor; the merge start
	 * methods use it to look up product instances on this system.
	 */
	private SystemIID siid;

	private LegacyPacketThread legacyPacketThread;
	private LegacyDQProcessingThread legacyDQProcessingThread;
	private PacketDistributionMonitoringThread packetDistributionThread;
	private StatusEscalationMonitoringThread statusEscalationThread;
	private StatusAcknowledgementMonitoringThread statusAcknowledgementMonitoringThread;
	/**
	 * Thread wrapper that runs the status acknowledgement Runnable; its liveness drives the
	 * restart guard in startStatusAcknowledgementMonitoring.
	 */
	private Thread acknowledgementThread = null;

	private SNMPTrapMonitoringThread snmpSendTrapMonitoringThread = null;
	/**
	 * Thread wrapper running the SNMP send trap Runnable; the receive trap monitor has no wrapper
	 * and is started directly.
	 */
	private Thread snmpSendTrapThread = null;
	private SNMPReceiveTrapMonitoringThread snmpReceiveTrapMonitoringThread = null;

	private HostDailyCleanupThread dailyCleanupThread;

	private HostHealthMonitoringThread healthMonitoringThread;

	/**
	 * Upper-cased form of the configured library, or of the default library when none is set.
	 * Every NetworkMRHelper lookup and every manager constructed here is keyed by it, so all of
	 * them address the same library.
	 */
	private String suffix;

	/**
	 * Set by shutdown before any thread is stopped. peerDisconnected checks it and records nothing
	 * once it is true, so drops caused by the shutdown itself produce no status or state change.
	 */
	private boolean isShuttingDown = false;

	/**
	 * The Host Startup method for the NetworkModule that will initialize the
	 * Host's Peer and instantiate each Monitoring Thread found in the
	 * configuration.
	 * 
	 * @param hostPeer
	 *            the current Host Peer object
	 */
	public HostStartup(HostPeer hostPeer) {
		logger.info("The Network Host is starting up...");

		// A null peer is rejected before any field is set, since every later step reads
		// configuration or sends envelopes through it.
		if (hostPeer == null)
			throw new NullPointerException("Host Peer passed in is null.");

		this.hostPeer = hostPeer;

		// The configuration is cast to HostConfig here only for the system ID; the same object is
		// cast again into the hostConfig field further down, and the later steps read that field.
		HostConfig config = (HostConfig) hostPeer.getConfig();
		siid = new SystemIID(config.getSystemIID());
		String library = hostPeer.getHostConfig().getLibraryOrDefault();
		// Example: a library configured as netlib gives the suffix NETLIB, which then selects the
		// managers for every lookup below.
		suffix = library.toUpperCase();

		/* Initialize the NetworkHostInfoManager. */
		IAbstractManager mgr = new NetworkHostInfoManager(hostPeer, suffix);
		// The host info manager is registered before the other managers; getHostVisibilityForHost
		// later asks the registry for an INetworkHostInfoManager to resolve host names into
		// addresses.
		ManagerRegistry.registerManager(mgr);

		// A failure to register the login handler is logged and startup continues; per the error
		// text, only GUI sign-on to this host is affected.
		try {
			startLoginHandler();
		} catch (Exception ex) {
			logger.error(
					"Unable to startup the user authentication component.\nGUI users will not be able to log into this Host.",
					ex);
		}

		/* Initialize modules */
		mgr = new RuntimeNodeInfoAMImpl(hostPeer, suffix);
		// Each access manager is built with the same peer and suffix and registered in turn,
		// reusing the single mgr variable for each registration.
		ManagerRegistry.registerManager(mgr);
		mgr = new HostAMImpl(hostPeer, suffix);
		ManagerRegistry.registerManager(mgr);
		mgr = new HostVisibilityAMImpl(hostPeer, suffix);
		ManagerRegistry.registerManager(mgr);
		mgr = new NodeAMImpl(hostPeer, suffix);
		ManagerRegistry.registerManager(mgr);
		mgr = new NodeLicenseAMImpl(hostPeer, suffix);
		ManagerRegistry.registerManager(mgr);
		mgr = new NetworkProfileAMImpl(hostPeer, suffix);
		ManagerRegistry.registerManager(mgr);
		mgr = new ProductInstanceAMImpl(hostPeer, suffix);
		ManagerRegistry.registerManager(mgr);
		mgr = new UserApplicationAMImpl(hostPeer, suffix);
		ManagerRegistry.registerManager(mgr);
		mgr = new PerformanceMetricsThresholdAMImpl(hostPeer, suffix);
		ManagerRegistry.registerManager(mgr);

		// Initialize Encryption
		try {
			// If building the encryption utility fails, the peer is left without encryption set
			// and no BasicEncryptUtilAM is registered; startup still goes on.
			EncryptUtil encryptUtil = AESUtils.init("AES_KEY_PLACEHLD");
			hostPeer.useEncryption(encryptUtil);

			mgr = new BasicEncryptUtilAM(encryptUtil);
			ManagerRegistry.registerManager(mgr);
		} catch (Exception ex) {
			logger.error("Error starting encryption.", ex);
		}

		// From here on the steps read the hostConfig field, so it has to be set before
		// checkSystemCredentials, the name updates and every start method run.
		hostConfig = (HostConfig) hostPeer.getConfig();

		// Add listener to publish connects and disconnects
		hostPeer.addListener(new PeerConnectionListener());

		// Send a System Information Request to itself to retrieve the System
		// information
		try {
			// System information is requested from the host's own peer ID and waited for; on
			// failure the error is logged and startup goes on. The name, alias, cleanup and
			// product steps then run in a fixed order before any worker thread starts. A
			// configured ProductIID of zero or less leads to product registration, and any
			// positive value leads to a release level refresh instead.
			checkSystemCredentials(hostPeer.getRemotePeerID());
		} catch (Exception ex) {
			logger.error("Error checking Host System Credentials.", ex);
		}

		// Update the configuration details
		updateSystemName();

		// Update the alias name of the system
		updateSystemAliasName();

		// Routine cleanup
		callCleanupProcess();

		// Register the Product
		if (hostConfig.getProductIID() <= 0)
			registerHostProduct();
		else
			updateHostRelmod();

		// License validation
		startLicenseValidation();

		// Build the Host Configuration Synchronization Request to send to the
		// remote Host
		syncHostConfiguration();

		// Start the Synchronize Processing Content
		startSynchronizationProcessing();

		// Enterprise Status Monitoring
		if (hostConfig.isDoEnterpriseStatusSupport())
			startLegacyDQProcessing();
		else
			logger.warn(
					"Enterprise Status Monitoring will not be started!  This feature was overridden in the Host Configuration.");

		// Status Escalation Monitoring
		if (hostConfig.isDoStatusEscalation())
			startStatusEscalationMonitoring();
		else
			logger.warn(
					"Status Escalation Monitoring will not be started!  This feature was overridden in the Host Configuration.");

		// SNMP Send Trap Monitoring
		if (hostConfig.isDoOutboundSNMP())
			startSNMPSendTrapMonitoring();
		else
			logger.warn(
					"SNMP Send Trap processing will not be started!  This feature was overridden in the Host Configuration.");

		// SNMP Receive Trap Monitoring
		if (hostConfig.isDoInboundSNMP())
			startSNMPReceiveTrapMonitoring();
		else
			logger.warn(
					"SNMP Receive Trap Monitoring will not be started!  This feature was overridden in the Host Configuration.");

		// Status Acknowledgement Monitoring
		if (hostConfig.isDoStatusAcknowledgement())
			startStatusAcknowledgementMonitoring();
		else
			logger.warn(
					"Status Acknowledgement Monitoring will not be started!  This feature was overridden in the Host Configuration.");

		// Legacy Packet Support
		if (hostConfig.isDoLegacyPacketSupport())
			startLegacyPacketSupport();
		else
			logger.warn(
					"Legacy Packet Support Monitoring will not be started!  This feature was overridden in the Host Configuration.");

		// Packet Distribution Monitoring
		if (hostConfig.isDoPacketDistribution())
			startPacketDistributionMonitoring();
		else
			logger.warn(
					"Packet Distribution Monitoring will not be started!  This feature was overridden in the Host Configuration.");

		// Merge Request Monitoring
		startMergeMonitoring();

		// Host Daily Cleanup
		startDailyCleanupThread();

		// Connect to all other Hosts
		connectToHosts();

		// Start the Notification Content
		startNotification();

		// Network Health Monitoring
		if (hostConfig.isDoNetworkHealthMonitoring()) {

			// Delay the start of the Network Health Monitoring until a bit
			// later in the start up process
			try {
				// The one-second pause runs only when health monitoring is enabled. It comes after
				// connectToHosts and startNotification, so the health monitor is built last and
				// receives every thread field set by then.
				Thread.sleep(1000L);
			} catch (Exception ex) {
			}

			startNetworkHealthMonitor();
		} else
			logger.warn(
					"Network Health Monitoring will not be started!  This feature was overridden in the Host Configuration.");

		logger.info("The Network Host startup completed.");

		// After the threads are up, the shutdown data area is read once; if reading it fails the
		// error is logged and the host treats it as no shutdown request.
		IShutdownDataAreaManager shutdownDM = NetworkMRHelper
				.getShutdownDataAreaManager(suffix);
		boolean shutdownHost = false;
		try {
			shutdownHost = shutdownDM.isShutdownHost();
		} catch (Exception ex) {
			logger.error("Error checking if the Host should shutdown", ex);
		}

		// When a shutdown was requested, each connected host is sent a disconnecting command
		// first, and one failure does not stop the rest. The worker threads and then the peer are
		// shut down. The startup-complete flag and pending statuses below are still set and sent
		// in both cases.
		if (shutdownHost) {
			logger.warn("A shutdown of the Host was requested while the Host was starting..."
					+ "the Host will now shutdown!");

			PeerID[] remoteHostList = hostPeer.getConnectedHosts();
			for (int i = 0; i < remoteHostList.length; i++) {
				try {
					sendDisconnectingCommand(remoteHostList[i]);
				} catch (Exception ex) {
					logger.warn("Error notifying Remote Host of shutdown", ex);
				}
			}

			shutdown();
			hostPeer.shutdownHostPeer(false);
		}

		// Marking startup complete comes before flushing pending statuses. Both happen only after
		// every start call above has returned.
		hostPeer.setModuleStartupComplete(true);
		hostPeer.sendPendingStatuses();
	}

	/**
	 * Runs the cleanup synchronously by calling run directly instead of start, so startup waits
	 * for it to finish before product registration; any exception is logged and startup continues.
	 */
	private void callCleanupProcess() {
		try {
			HostCleanupThread cleanup = new HostCleanupThread(suffix);
			cleanup.run();
		} catch (Exception ex) {
			logger.error("Error Performing Host Cleanup Processing", ex);
		}
	}

	/**
	 * Send a Peer Disconnecting Command to the Host that you are disconnecting
	 * from. This is to notify it of the upcoming disconnection.
	 * 
	 * @param remoteHostPeerID
	 *            the Host being disconnected from
	 */
	private void sendDisconnectingCommand(PeerID remoteHostPeerID) {
		// A PeerID without a descriptor is skipped silently: nothing is sent and nothing is
		// logged.
		PeerDescriptor hostDescriptor = remoteHostPeerID.getPeerDescriptor();
		if (hostDescriptor != null) {

			if (logger.isDebugEnabled())
				logger.debug("Sending a Peer Disconnecting Command to the Host: "
						+ hostDescriptor.findName()
						+ ":"
						+ hostDescriptor.getPort());

			Envelope env = new Envelope();
			Envelope responseEnv = new Envelope();
			CommandResponse response = null;

			try {
				PeerDisconnectingCommand cmd = new PeerDisconnectingCommand();
				cmd.setSource(hostPeer.getRemotePeerID());

				env.setDestination(remoteHostPeerID);
				env.setPayload(cmd);

				// Blocks for up to the configured CommandResponseWait. A null envelope means the
				// wait ran out, which leaves response null, so the branch below also logs an
				// invalid response.
				responseEnv = hostPeer.sendEnvelopeAndWait(env,
						hostConfig.getCommandResponseWait());
				if (responseEnv != null)
					response = (CommandResponse) responseEnv.getPayload();
				else {
					logger.error("A timeout occurred while waiting for a Peer Disconnecting Response!");
					logger.info("This timeout can be avoided by one of the following methods:");
					logger.info("  Increase the Configuration's CommandResponseWait to be a larger value.");
				}
			} catch (Exception ex) {
				logger.error(
						"Error sending the Peer Disconnecting Command to the Host.",
						ex);
			}

			// Only a PeerDisconnectingResponse is handed to the processor, with the suffix set
			// first so it works on the same library. Any other payload, a timeout or a send error
			// ends in the error log.
			if (response != null
					&& response instanceof PeerDisconnectingResponse) {
				PeerDisconnectingProcessor processor = new PeerDisconnectingProcessor();
				processor.setSuffix(suffix);
				processor.processResponse(hostPeer, responseEnv,
						(PeerDisconnectingResponse) response);
			} else
				logger.error("Response received from the Host is not a valid Peer Disconnecting Response.");
		}
	}

	/**
	 * Begin the Monitoring of the Host's Validation.
	 */
	public void startLicenseValidation() {
		// Guard shared by most start methods: a new thread is built when there is none, or when
		// the old one is no longer alive and was not stopped on purpose. Example: a validation
		// thread that died on its own gives isAlive false and isShuttingDown false, so it is
		// replaced. One stopped by shutdown reports isShuttingDown true and stays stopped.
		if (validationThread == null
				|| (!validationThread.isAlive() && !validationThread
						.isShuttingDown())) {
			logger.info("Starting Validation Monitoring...");
			try {
				// The constructor calls this before the legacy packet, escalation,
				// acknowledgement, SNMP and packet distribution threads are started, so at startup
				// all those arguments are null. Only a later call passes the threads current at
				// that time.
				validationThread = new HostValidationServerThread(hostPeer,
						suffix, legacyPacketThread, statusEscalationThread,
						statusAcknowledgementMonitoringThread,
						snmpSendTrapMonitoringThread,
						snmpReceiveTrapMonitoringThread,
						packetDistributionThread);
				validationThread.start();
			} catch (Exception ex) {
				logger.error("Error Starting Validation Monitoring!", ex);
			}

			// During the constructor the health monitor does not exist yet, so this hand-over
			// matters only when the method is called again later. It runs even if construction
			// threw, passing whatever the field then holds.
			if (healthMonitoringThread != null)
				healthMonitoringThread.setHostValidationServerThread(validationThread);
		}
	}

	/**
	 * Begin the Monitoring of the Host's Daily Cleanup Monitoring.
	 */
	public void startDailyCleanupThread() {
		// Same restart guard as license validation. The health monitor learns of a replacement
		// daily cleanup thread only when the method is called after that monitor exists.
		if (dailyCleanupThread == null
				|| (!dailyCleanupThread.isAlive() && !dailyCleanupThread
						.isShuttingDown())) {
			logger.info("Starting Host Daily Cleanup...");
			try {
				dailyCleanupThread = new HostDailyCleanupThread(hostPeer,
						suffix);
				dailyCleanupThread.start();
			} catch (Exception ex) {
				logger.error("Error Starting Host Daily Cleanup!", ex);
			}

			if (healthMonitoringThread != null)
				healthMonitoringThread.setHostDailyCleanupThread(dailyCleanupThread);
		}
	}

	/**
	 * Registers an AS400LoginHandlerAM built for localhost in the manager registry; any exception
	 * from construction or registration reaches the constructor, which logs it and goes on.
	 */
	private void startLoginHandler() {
		// Starts the AS/400 LoginHandler
		ILoginHandlerAM loginHandler = null;

		AS400LoginHandlerAM am = new AS400LoginHandlerAM("localhost");

		if (am != null)
			ManagerRegistry.registerManager(am);
	}

	/**
	 * Begin the monitoring of Merge Request applications.
	 */
	public void startMergeMonitoring() {
		// Console
		startConsoleMergeMonitoring();

		// Reports
		startReportsMergeMonitoring();

		// Start Schedule Merge
		startScheduleMergeMonitoring();
	}

	/**
	 * Begin the monitoring of Schedule Merge Request applications.
	 */
	public void startScheduleMergeMonitoring() {
		// Unlike the console and reports monitors, the schedule monitor is checked for liveness
		// directly and respects isShuttingDown. The product lookup runs only when a start is due,
		// and a system without an RBT product instance gets no thread, which leaves the field
		// null.
		if (scheduleMergeRequestThread == null
				|| (!scheduleMergeRequestThread.isAlive() && !scheduleMergeRequestThread
						.isShuttingDown())) {
			logger.debug("Checking for Robot Schedule Installation...");

			if (!isProductInstalled("RBT", siid))
				logger.debug("Robot Schedule is not installed...Merge Request Monitoring will not be started for this product");
			else {
				logger.info("Starting Robot Schedule Merge Request Monitoring...");
				try {
					scheduleMergeRequestThread = new ScheduleMergeRequestMonitoringThread(
							hostPeer, suffix);
					scheduleMergeRequestThread.start();

					// In the constructor the notification thread is started after merge
					// monitoring, so this branch is skipped then and the notification constructor
					// receives the schedule monitor instead. On a later restart, the running
					// notification thread is told about the new one.
					if (notificationThread != null)
						notificationThread
								.setScheduleMergeRequestMonitoringThread(scheduleMergeRequestThread);

					if (healthMonitoringThread != null)
						healthMonitoringThread
								.setScheduleMergeRequestMonitoringThread(scheduleMergeRequestThread);

				} catch (Exception ex) {
					logger.error(
							"Error Starting Robot Schedule Merge Request Monitoring!",
							ex);
				}
			}
		}
	}

	/**
	 * Begin the monitoring of Reports Merge Request applications.
	 */
	public void startReportsMergeMonitoring() {
		// Restart guard for a Runnable in a wrapper: a new monitor is built when either reference
		// is null or the wrapper thread has ended. This guard does not consult isShuttingDown.
		if (reportsMergeRequestThread == null
				|| reportsMergeThread == null
				|| (reportsMergeThread != null && !reportsMergeThread.isAlive())) {
			logger.debug("Checking for Robot Reports Installation...");

			if (!isProductInstalled("REP", siid))
				logger.debug("Robot Reports is not installed...Merge Request Monitoring will not be started for this product");
			else {
				logger.info("Starting Robot Reports Merge Request Monitoring...");
				try {
					reportsMergeRequestThread = new ReportsMergeRequestMonitoringThread(
							hostPeer, suffix);
					// The monitor runs inside a named Thread. The guard above checks that wrapper,
					// and the health monitor receives it along with the monitor.
					reportsMergeThread = new Thread(reportsMergeRequestThread);
					reportsMergeThread
							.setName("Reports Merge Request Monitoring Thread");
					reportsMergeThread.start();

					try {
						// The monitor is also registered as a manager so it can be reached through
						// the registry. A registration failure is only warned about, and the
						// already running thread is kept.
						ManagerRegistry.registerManager(reportsMergeRequestThread);
					} catch (Exception ex) {
						logger.warn("Error registering the ReportsMergeRequestMonitoringThread as the ReportsMergeRequestMonitorAM.");
					}

					if (notificationThread != null)
						notificationThread
								.setReportsMergeRequestMonitoringThread(reportsMergeRequestThread);

					if (healthMonitoringThread != null)
						healthMonitoringThread
								.setReportsMergeRequestMonitoringThread(
										reportsMergeRequestThread,
										reportsMergeThread);

				} catch (Exception ex) {
					logger.error(
							"Error Starting Robot Reports Merge Request Monitoring!",
							ex);
				}
			}
		}
	}

	/**
	 * Begin the monitoring of Console Merge Request applications.
	 */
	public void startConsoleMergeMonitoring() {
		// Same guard and flow as the reports monitor, for product code CON: wrapper liveness
		// decides a restart, and the Runnable is started in a named thread and then registered as
		// a manager.
		if (consoleMergeRequestThread == null
				|| consoleMergeThread == null
				|| (consoleMergeThread != null && !consoleMergeThread.isAlive())) {
			logger.debug("Checking for Robot Console Installation...");

			if (!isProductInstalled("CON", siid))
				logger.debug("Robot Console is not installed...Merge Request Monitoring will not be started for this product");
			else {
				logger.info("Starting Robot Console Merge Request Monitoring...");
				try {
					consoleMergeRequestThread = new ConsoleMergeRequestMonitoringThread(
							hostPeer, suffix);
					consoleMergeThread = new Thread(consoleMergeRequestThread);
					consoleMergeThread
							.setName("Console Merge Request Monitoring Thread");
					consoleMergeThread.start();

					try {
						ManagerRegistry
								.registerManager(consoleMergeRequestThread);
					} catch (Exception ex) {
						logger.warn("Error registering the ConsoleMergeRequestMonitoringThread as the ConsoleMergeRequestMonitorAM.");
					}

					if (notificationThread != null)
						notificationThread
								.setConsoleMergeRequestMonitoringThread(consoleMergeRequestThread);

					if (healthMonitoringThread != null)
						healthMonitoringThread
								.setConsoleMergeRequestMonitoringThread(
										consoleMergeRequestThread,
										consoleMergeThread);

				} catch (Exception ex) {
					logger.error(
							"Error Starting Robot Console Merge Request Monitoring!",
							ex);
				}
			}
		}
	}

	/**
	 * Returns true only when the product instance lookup for the given code and system yields at
	 * least one entry. A null or empty result and any exception both give false, so a failing data
	 * manager looks the same as an absent product and the matching merge monitor is not started.
	 */
	private boolean isProductInstalled(String productCode, SystemIID siid) {
		ProductInstanceDM productInstanceDM = NetworkMRHelper
				.getProductInstanceDM(suffix);

		try {
			ProductInstance[] pi = productInstanceDM.getListByProductCodeSystem(
					productCode, siid);
			if (pi != null && pi.length > 0) {
				logger.debug("Found an installation of " + productCode);
				return true;
			}
		} catch (Exception ex) {
			logger.debug("Could not determine whether " + productCode
					+ " is installed", ex);
			return false;
		}

		logger.debug("Product " + productCode + " is not installed");
		return false;
	}

	/**
	 * Begin the Monitoring of the Host's Notification Content.
	 */
	public void startNotification() {
		// The notification thread is built after the merge, legacy, escalation, acknowledgement,
		// SNMP send, packet distribution, validation and synchronization threads, so it receives
		// every one the configuration enabled. The SNMP receive monitor and the daily cleanup
		// thread are not among its arguments.
		if (notificationThread == null
				|| (!notificationThread.isAlive() && !notificationThread
						.isShuttingDown())) {
			logger.info("Starting Notification Monitoring...");
			try {
				notificationThread = new HostNotificationServerThread(hostPeer,
						suffix, consoleMergeRequestThread,
						reportsMergeRequestThread, scheduleMergeRequestThread,
						legacyPacketThread, legacyDQProcessingThread,
						statusEscalationThread,
						statusAcknowledgementMonitoringThread,
						snmpSendTrapMonitoringThread, packetDistributionThread,
						validationThread, synchronizationProcessingThread);
				notificationThread.start();

				// This sits inside the try, so a failing constructor or start leaves the health
				// monitor's notification reference unchanged.
				if (healthMonitoringThread != null)
					healthMonitoringThread
							.setHostNotificationServerThread(notificationThread);
			} catch (Exception ex) {
				logger.error("Error Starting Notification Monitoring!", ex);
			}
		}
	}

	/**
	 * Begin the Monitoring of the Host's Health Monitoring Content.
	 */
	public void startNetworkHealthMonitor() {
		// This guard differs from the other start methods: the health monitor is built only while
		// the field is null, and this method does not replace it once set, even if it has died.
		if (healthMonitoringThread == null) {
			logger.info("Starting Network Health Monitoring...");
			try {
				// Receives the thread fields as they stand when it is built, plus this HostStartup
				// itself; the SNMP send and receive monitors are not passed.
				healthMonitoringThread = new HostHealthMonitoringThread(
						hostPeer, suffix, statusEscalationThread,
						statusAcknowledgementMonitoringThread,
						acknowledgementThread, legacyDQProcessingThread,
						consoleMergeRequestThread, consoleMergeThread,
						reportsMergeRequestThread, reportsMergeThread,
						scheduleMergeRequestThread, legacyPacketThread,
						packetDistributionThread, notificationThread,
						validationThread, synchronizationProcessingThread,
						dailyCleanupThread, this);
				healthMonitoringThread.start();
			} catch (Exception ex) {
				logger.error("Error Starting Network Health Monitoring!", ex);
			}
		}
	}

	/**
	 * Begin the Monitoring of the Host's Synchronization Processing.
	 */
	public void startSynchronizationProcessing() {
		// Same restart guard. A replacement synchronization thread reaches the health monitor only
		// after that monitor exists, not during the constructor.
		if (synchronizationProcessingThread == null
				|| (!synchronizationProcessingThread.isAlive() && !synchronizationProcessingThread
						.isShuttingDown())) {
			try {
				synchronizationProcessingThread = new HostSynchronizationProcessingThread(
						hostPeer, suffix);
				synchronizationProcessingThread.start();
				synchronizationProcessingThread.wakeup(3);
			} catch (Exception ex) {
				logger.error(
						"Error Starting Host Synchronization Processing!", ex);
			}

			if (healthMonitoringThread != null)
				healthMonitoringThread
						.setHostSynchronizationProcessingThread(synchronizationProcessingThread);
		}
	}

	/**
	 * Start the Enterprise Status Processing.
	 */
	public void startLegacyDQProcessing() {
		if (legacyDQProcessingThread == null
				|| (!legacyDQProcessingThread.isAlive() && !legacyDQProcessingThread
						.isShuttingDown())) {
			try {
				legacyDQProcessingThread = new LegacyDQProcessingThread(
						hostPeer, suffix);
				legacyDQProcessingThread.start();
			} catch (Exception ex) {
				logger.error("Error Starting Enterprise Status Processing!", ex);
			}

			if (healthMonitoringThread != null)
				healthMonitoringThread
						.setLegacyDQProcessingThread(legacyDQProcessingThread);
		}
	}

	/**
	 * Start the Legacy Packet Support.
	 */
	public void startLegacyPacketSupport() {
		if (legacyPacketThread == null
				|| (!legacyPacketThread.isAlive() && !legacyPacketThread
						.isShuttingDown())) {
			logger.info("Starting Legacy Packet Support...");
			try {
				legacyPacketThread = new LegacyPacketThread(hostPeer, suffix);
				legacyPacketThread.start();
			} catch (Exception ex) {
				logger.error("Error Starting Legacy Packet Support!", ex);
			}

			if (healthMonitoringThread != null)
				healthMonitoringThread.setLegacyPacketThread(legacyPacketThread);
		}
	}

	/**
	 * Start the Packet Distribution Monitoring.
	 */
	public void startPacketDistributionMonitoring() {
		if (packetDistributionThread == null
				|| (!packetDistributionThread.isAlive() && !packetDistributionThread
						.isShuttingDown())) {
			logger.info("Starting Packet Distribution Escalation Monitoring...");
			try {
				packetDistributionThread = new PacketDistributionMonitoringThread(
						hostPeer, suffix);
				packetDistributionThread.start();

				// After start, the new thread is set as the one to notify on both the packet and
				// the packet distribution access managers. If either lookup fails, the thread
				// keeps running but the remaining registration is skipped.
				PacketAM packetAM = NetworkMRHelper.getPacketAM(suffix);
				packetAM.setThreadToNotify(packetDistributionThread);

				PacketDistributionAM packetDistributionAM = NetworkMRHelper
						.getPacketDistributionAM(suffix);
				packetDistributionAM
						.setThreadToNotify(packetDistributionThread);

			} catch (Exception ex) {
				logger.error(
						"Error Starting Packet Distribution Monitoring!", ex);
			}

			if (healthMonitoringThread != null)
				healthMonitoringThread
						.setPacketDistributionThread(packetDistributionThread);
		}
	}

	/**
	 * Start the Status Escalation Monitoring.
	 */
	public void startStatusEscalationMonitoring() {
		if (statusEscalationThread == null
				|| (!statusEscalationThread.isAlive() && !statusEscalationThread
						.isShuttingDown())) {
			logger.info("Starting Status Escalation Monitoring...");
			try {
				statusEscalationThread = new StatusEscalationMonitoringThread(
						hostPeer, suffix);
				statusEscalationThread.start();
				// The status access manager is told to notify the new escalation thread. This
				// happens only after start succeeded, since an exception in the constructor or
				// start skips it.
				StatusAM statusAM = NetworkMRHelper.getStatusAM(suffix);
				statusAM.setThreadToNotify(statusEscalationThread);
			} catch (Exception ex) {
				logger.error("Error Starting Status Escalation Monitoring!", ex);
			}

			if (healthMonitoringThread != null)
				healthMonitoringThread
						.setStatusEscalationMonitoringThread(statusEscalationThread);
		}
	}

	/**
	 * Starts the SNMP trap listener component.
	 */
	public void startSNMPReceiveTrapMonitoring() {
		// The receive monitor is not passed to the health or notification threads and is not
		// registered as a manager. Apart from this guard, only shutdown reaches it.
		if (snmpReceiveTrapMonitoringThread == null
				|| (!snmpReceiveTrapMonitoringThread.isAlive() && !snmpReceiveTrapMonitoringThread
						.isShuttingDown())) {
			logger.info("Starting SNMP Receive Trap Monitoring...");
			try {
				snmpReceiveTrapMonitoringThread = new SNMPReceiveTrapMonitoringThread(
						hostPeer, suffix);
				snmpReceiveTrapMonitoringThread.start();
			} catch (Exception ex) {
				logger.error("Error Starting SNMP Receive Trap Monitoring!", ex);
			}
		}
	}

	/**
	 * Starts the SNMP send trap monitoring component.
	 */
	public void startSNMPSendTrapMonitoring() {
		// The outbound SNMP flag is tested again here, so a direct call with the feature disabled
		// starts nothing. A first start needs the monitor field null; a restart needs the wrapper
		// thread dead and the monitor not shutting down.
		if ((snmpSendTrapMonitoringThread == null && hostConfig
				.isDoOutboundSNMP())
				|| (!snmpSendTrapThread.isAlive()
						&& !snmpSendTrapMonitoringThread.isShuttingDown() && hostConfig
							.isDoOutboundSNMP())) {
			logger.info("Starting SNMP Send Trap Monitoring...");
			try {
				snmpSendTrapMonitoringThread = new SNMPTrapMonitoringThread(
						hostPeer, suffix);
				// The Runnable runs in a named wrapper thread and is then registered as a manager.
				// A registration failure is warned about and the thread keeps running.
				snmpSendTrapThread = new Thread(snmpSendTrapMonitoringThread);
				snmpSendTrapThread.setName("SNMP Send Trap Monitoring Thread");
				snmpSendTrapThread.start();

				try {
					ManagerRegistry.registerManager(snmpSendTrapMonitoringThread);
				} catch (Exception ex) {
					logger.warn("Error registering the SNMPSendTrapMonitoringThread as the SNMPSendTrapMonitorAM.");
				}

			} catch (Exception ex) {
				logger.error("Error Starting SNMP Send Trap Monitoring!", ex);
			}
		}
	}

	/**
	 * Start the Status Acknowledgement Monitoring.
	 */
	public void startStatusAcknowledgementMonitoring() {
		// Restart guard: either reference is null, or the wrapper is dead while the monitor is not
		// shutting down. Example: a monitor that stopped after its shutdown call reports
		// isShuttingDown true, so it is not replaced.
		if (statusAcknowledgementMonitoringThread == null
				|| acknowledgementThread == null
				|| (!acknowledgementThread.isAlive() && !statusAcknowledgementMonitoringThread
						.isShuttingDown())) {
			logger.info("Starting Status Acknowledgement Monitoring...");
			try {
				statusAcknowledgementMonitoringThread = new StatusAcknowledgementMonitoringThread(
						hostPeer, suffix);
				acknowledgementThread = new Thread(
						statusAcknowledgementMonitoringThread);
				acknowledgementThread
						.setName("Status Acknowledgment Monitoring Thread");
				acknowledgementThread.start();

				try {
					ManagerRegistry
							.registerManager(statusAcknowledgementMonitoringThread);
				} catch (Exception ex) {
					logger.warn("Error registering the StatusAcknowledgementMonitoringThread as the StatusAcknowledgementMonitorAM.");
				}

				// Unlike the other start methods, this hand-over sits inside the try, so the
				// health monitor is told only when construction, start and the registration
				// attempt have all completed without an exception escaping.
				if (healthMonitoringThread != null)
					healthMonitoringThread
							.setStatusAcknowledgementMonitoringThread(
									statusAcknowledgementMonitoringThread,
									acknowledgementThread);
			} catch (Exception ex) {
				logger.error("Error Starting Status Acknowledgement Monitoring!", ex);
			}
		}
	}

	/**
	 * Sends a SystemInformationCommand to peerID and waits for the reply. The constructor uses it
	 * for the host's own peer ID, and peerConnected uses it for each connecting node. Any failure,
	 * timeout or wrong payload type ends in ResourceUnavailableException, which callers treat as a
	 * failed check.
	 */
	private void checkSystemCredentials(PeerID peerID)
			throws ResourceUnavailableException {
		SystemInformationCommand command = null;
		CommandResponse response = null;

		Envelope env = new Envelope();
		Envelope responseEnv = null;

		PeerDescriptor peerDescriptor = peerID.getPeerDescriptor();
		// Log lines are only built at debug level; a descriptor that is neither a node nor a host
		// logs nothing.
		if (logger.isDebugEnabled()) {
			if (peerDescriptor.getType() == PeerDescriptor.NODE)
				logger.debug("Sending a System Information Request to the Node "
						+ peerDescriptor.findName() + ":"
						+ peerDescriptor.getPort());
			if (peerDescriptor.getType() == PeerDescriptor.HOST)
				logger.debug("Sending a System Information Request to the Host "
						+ peerDescriptor.findName() + ":"
						+ peerDescriptor.getPort());
		}

		try {
			command = new SystemInformationCommand();
			command.setSource(hostPeer.getRemotePeerID());

			env.setDestination(peerID);
			env.setPayload(command);

			responseEnv = hostPeer.sendEnvelopeAndWait(env,
					hostConfig.getCommandResponseWait());
			if (responseEnv == null) {
				String msgText = "A timeout occurred while waiting for a System Information Response!";
				logger.error(msgText);
				logger.info("This timeout can be avoided by one of the following methods:");
				logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
				// This exception is thrown inside the try, so the catch below wraps it again into
				// a ResourceUnavailableException with the send error text. For a timeout, callers
				// see that outer message.
				throw new ResourceUnavailableException(msgText);
			}

			response = (CommandResponse) responseEnv.getPayload();
		} catch (Exception ex) {
			String msgText = "Error sending a System Information Command to "
					+ env.getSource();
			logger.error(msgText, ex);
			throw new ResourceUnavailableException(msgText, ex);
		}

		// Only a SystemInformationResponse reaches the processor, which is given the suffix first.
		// The completion log names the host's own descriptor rather than peerID.
		if (response != null && response instanceof SystemInformationResponse) {
			SystemInformationProcessor processor = new SystemInformationProcessor();
			processor.setSuffix(suffix);
			processor.processResponse(hostPeer, responseEnv,
					(SystemInformationResponse) response);
			PeerDescriptor pd = hostPeer.getRemotePeerID().getPeerDescriptor();
			logger.debug("System Information Processing completed for "
					+ pd.findName() + ":" + pd.getPort());
		} else {
			String msgText = "Response received is not a valid System Information Response.";
			logger.error(msgText);
			throw new ResourceUnavailableException(msgText);
		}
	}

	/**
	 * Runs only when the configured ProductIID is zero or less. It describes this host as an RBN
	 * product named NETHOST and sends a ProductRegistrationCommand to its own peer ID, waiting for
	 * the response. The NETHOST product defaults go with the command; a failed defaults lookup
	 * leaves them null, and the command is sent anyway.
	 */
	private void registerHostProduct() {
		logger.debug("Registering the Host...");
		ProductDefaultsDM productDefaultsDM = NetworkMRHelper
				.getProductDefaultsDM(suffix);
		ProductDefaults productDefaults = null;
		try {
			productDefaults = productDefaultsDM.getByName("NETHOST");
		} catch (Exception ex) {
			logger.error(
					"Error checking Product Defaults existence.  Name is NETHOST",
					ex);
		}

		ProductInstance hostProductInstance = new ProductInstance();
		hostProductInstance.setLocation(hostConfig.getLibrary());
		hostProductInstance.setName("NETHOST");
		hostProductInstance.setDescription("Robot Network Host");
		hostProductInstance.setProductCode("RBN");
		// The identifier comes from the configured ProductIID, which on this path is zero or less.
		hostProductInstance.setIdentifier(new ProductIID(hostConfig
				.getProductIID()));
		hostProductInstance.setSystemIID(hostConfig.getSystemIID());
		hostProductInstance.setEscalateAttention(true);
		hostProductInstance.setEscalateInformational(false);
		hostProductInstance.setEscalateWarning(true);
		// This call reads the defaults' relmod data area name when the NETHOST defaults lookup
		// above succeeded.
		hostProductInstance.setRelmod(getHostRelmod(new SystemIID(hostConfig
				.getSystemIID()), hostConfig.getLibrary(), productDefaults != null
				? productDefaults.getRelmodDataAreaName() : null));

		CommandResponse response = null;

		Envelope env = new Envelope();
		Envelope responseEnv = null;
		try {
			ProductRegistrationCommand cmd = new ProductRegistrationCommand();
			cmd.setSource(hostPeer.getRemotePeerID());
			cmd.setProductInstance(hostProductInstance);
			cmd.setProductDefaults(productDefaults);

			env.setDestination(hostPeer.getRemotePeerID());
			env.setPayload(cmd);

			responseEnv = hostPeer.sendEnvelopeAndWait(env,
					hostConfig.getCommandResponseWait());
			if (responseEnv != null)
				response = (CommandResponse) responseEnv.getPayload();
			else {
				logger.error("A timeout occurred while waiting for a Product Registration Response!");
				logger.info("This timeout can be avoided by one of the following methods:");
				logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
			}
		} catch (Exception ex) {
			logger.error("Error sending a Product Registration Command to "
					+ env.getSource(), ex);
		}

		// The processor completes registration only on a ProductRegistrationResponse. A timeout or
		// any other payload is logged and startup continues without it.
		if (response != null && response instanceof ProductRegistrationResponse) {
			ProductRegistrationProcessor processor = new ProductRegistrationProcessor();
			processor.setSuffix(suffix);
			processor.processResponse(hostPeer, responseEnv,
					(ProductRegistrationResponse) response);
		} else
			logger.error("Response received from the Host is not a valid Product Registration Response.");
	}

	/**
	 * Returns the release level read from the named data area in libraryName, through the
	 * registry's RelModDM, as RelMod.toString. A null or empty area name, or any failure in the
	 * lookup, returns the fixed text UNKNOWN; updateHostRelmod relies on that text to skip saving.
	 */
	private String getHostRelmod(SystemIID systemIID, String libraryName,
			String relmodDataAreaName) {
		if (relmodDataAreaName != null && relmodDataAreaName.length() > 0) {
			try {
				if (logger.isDebugEnabled())
					logger.debug("Retrieving product relmod in relmod data area "
							+ libraryName + "/" + relmodDataAreaName);

				RelModDM relModDM = (RelModDM) ManagerRegistry
						.getManagerStartsWith("COMMON.RelModDM");
				RelMod relMod = relModDM.retrieveVersion(libraryName,
						relmodDataAreaName);
				return relMod.toString();
			} catch (Exception ex) {
				if (logger.isDebugEnabled())
					logger.error(
							"Error retrieveing the Host's RelMod from data area "
									+ relmodDataAreaName + " in library "
									+ libraryName + " for System Instance ID "
									+ systemIID.getID(), ex);
				return "UNKNOWN";
			}
		} else {
			logger.debug("HostStartup couldn't getRelMod without a data area name.");
			return "UNKNOWN";
		}
	}

	/**
	 * Brings the in-memory configuration name in line with the stored system object for this
	 * SystemIID, comparing without regard to case. Example: stored HOSTA and configured hosta
	 * count as equal, so nothing changes, while stored HOSTB replaces it. A lookup failure is
	 * logged only at debug level and the configured name stays.
	 */
	private void updateSystemName() {
		SystemObjectDM systemObjectDM = NetworkMRHelper
				.getSystemObjectDM(suffix);
		try {
			SystemObject systemObject = systemObjectDM
					.get(new SystemIID(hostConfig.getSystemIID()));
			if (!systemObject.getName()
					.equalsIgnoreCase(hostConfig.getName())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host Configuration's System Name from "
							+ hostConfig.getName()
							+ " to "
							+ systemObject.getName());
				hostConfig.setName(systemObject.getName());
			}
		} catch (Exception ex) {
			logger.debug(
					"Error retrieving System Object for Host with SystemIID "
							+ hostConfig.getSystemIID(), ex);
		}
	}

	/**
	 * Same comparison and replacement as updateSystemName, applied to the alias name. The system
	 * object is read again here rather than shared.
	 */
	private void updateSystemAliasName() {
		SystemObjectDM systemObjectDM = NetworkMRHelper
				.getSystemObjectDM(suffix);
		try {
			SystemObject systemObject = systemObjectDM
					.get(new SystemIID(hostConfig.getSystemIID()));
			if (!systemObject.getAliasName().equalsIgnoreCase(
					hostConfig.getAliasName())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host Configuration's System Name from "
							+ hostConfig.getAliasName()
							+ " to "
							+ systemObject.getAliasName());
				hostConfig.setAliasName(systemObject.getAliasName());
			}
		} catch (Exception ex) {
			logger.debug(
					"Error retrieving System Object for Host with SystemIID "
							+ hostConfig.getSystemIID(), ex);
		}
	}

	/**
	 * Runs when a ProductIID is already configured. It loads the host's product instance and
	 * refreshes its stored release level from the data area named in the NETHOST defaults.
	 */
	private void updateHostRelmod() {
		if (logger.isDebugEnabled())
			logger.debug("Retrieving the relmod for the Host");

		ProductDefaultsDM productDefaultsDM = NetworkMRHelper
				.getProductDefaultsDM(suffix);
		ProductDefaults productDefaults = null;
		try {
			productDefaults = productDefaultsDM.getByName("NETHOST");
		} catch (Exception ex) {
			logger.error(
					"Error checking Product Defaults existence.  Name is NETHOST",
					ex);
		}

		ProductInstanceDM productInstanceDM = NetworkMRHelper
				.getProductInstanceDM(suffix);
		ProductInstance productInstance = null;
		try {
			productInstance = productInstanceDM
					.get(new ProductIID(hostConfig.getProductIID()));
		} catch (Exception ex) {
			logger.error(
					"Error retrieving the Product Information for the current Host.",
					ex);
		}

		// With no product instance there is nothing to update. A missing defaults record still
		// reaches getHostRelmod with a null area name, which yields UNKNOWN.
		if (productInstance != null) {
			String hostRelMod = getHostRelmod(new SystemIID(hostConfig
					.getSystemIID()), hostConfig.getLibrary(), productDefaults != null
					? productDefaults.getRelmodDataAreaName() : null);

			// Saved only when the data area gave a real value that differs from the stored one
			// ignoring case, so an UNKNOWN result never overwrites a stored level. Example: stored
			// abc and read ABC count as equal, so no save happens.
			if (!hostRelMod.equalsIgnoreCase("UNKNOWN")
					&& !productInstance.getRelmod().equalsIgnoreCase(
							hostRelMod)) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host's Relmod to " + hostRelMod);
				productInstance.setRelmod(hostRelMod);

				try {
					productInstanceDM.save(productInstance);
				} catch (Exception ex) {
					logger.error(
							"Error updating the Product Information for the current Host.",
							ex);
				}
			}
		}
	}

	/**
	 * Sends the current HostConfig to the host's own peer ID in a
	 * HostConfigurationSynchronizationCommand and waits up to CommandResponseWait; the matching
	 * processor applies the response. A timeout or a wrong payload is logged and startup
	 * continues.
	 */
	private void syncHostConfiguration() {
		if (logger.isDebugEnabled()) {
			PeerDescriptor pd = hostPeer.getRemotePeerID().getPeerDescriptor();
			logger.debug("Sending a Host Configuration Synchronizing Request to the Host "
					+ pd.findName() + ":" + pd.getPort());
		}

		Envelope env = new Envelope();
		CommandResponse response = null;

		Envelope responseEnv = null;
		try {
			HostConfigurationSynchronizationCommand command = new HostConfigurationSynchronizationCommand();
			command.setHostConfig(hostConfig);
			command.setSource(hostPeer.getRemotePeerID());

			env.setDestination(hostPeer.getRemotePeerID());
			env.setPayload(command);

			responseEnv = hostPeer.sendEnvelopeAndWait(env,
					hostConfig.getCommandResponseWait());
			if (responseEnv != null)
				response = (CommandResponse) responseEnv.getPayload();
			else {
				logger.error("A timeout occurred while waiting for a Host Configuration Synchronization Response!");
				logger.info("This timeout can be avoided by one of the following methods:");
				logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
			}
		} catch (Exception ex) {
			logger.error(
					"Error sending a Host Configuration Synchronization Command to "
							+ env.getSource(), ex);
		}

		if (response != null
				&& response instanceof HostConfigurationSynchronizationResponse) {
			HostConfigurationSynchronizationProcessor processor = new HostConfigurationSynchronizationProcessor();
			processor.setSuffix(suffix);
			processor.processResponse(hostPeer, responseEnv,
					(HostConfigurationSynchronizationResponse) response);
			processor.setSuffix(suffix);

			if (logger.isDebugEnabled()) {
				PeerDescriptor pd = hostPeer.getRemotePeerID()
						.getPeerDescriptor();
				logger.debug("Host Configuration Synchronization completed for "
						+ pd.findName() + ":" + pd.getPort());
			}
		} else
			logger.error("Response received from the Host is not a valid Host Configuration Synchronization Response.");
	}

	/**
	 * Asks the peer to check its host connections. It runs at startup after the worker threads
	 * start, and again whenever a host connection drops.
	 */
	private void connectToHosts() {
		hostPeer.checkHosts();
	}

	/**
	 * Sets isShuttingDown first so the listener ignores drops caused by stopping. It then calls
	 * shutdown on each worker that was created, health monitor first and notification last,
	 * skipping null fields. Only the monitor objects are told to stop; this method does not touch
	 * the Thread wrappers.
	 */
	public void shutdown() {
		isShuttingDown = true;

		if (healthMonitoringThread != null)
			healthMonitoringThread.shutdown();

		if (synchronizationProcessingThread != null)
			synchronizationProcessingThread.shutdown();

		if (packetDistributionThread != null)
			packetDistributionThread.shutdown();

		if (statusEscalationThread != null)
			statusEscalationThread.shutdown();

		if (statusAcknowledgementMonitoringThread != null)
			statusAcknowledgementMonitoringThread.shutdown();

		if (snmpSendTrapMonitoringThread != null)
			snmpSendTrapMonitoringThread.shutdown();

		if (snmpReceiveTrapMonitoringThread != null)
			snmpReceiveTrapMonitoringThread.shutdown();

		if (legacyPacketThread != null)
			legacyPacketThread.shutdown();

		if (legacyDQProcessingThread != null)
			legacyDQProcessingThread.shutdown();

		if (consoleMergeRequestThread != null)
			consoleMergeRequestThread.shutdown();

		if (reportsMergeRequestThread != null)
			reportsMergeRequestThread.shutdown();

		if (scheduleMergeRequestThread != null)
			scheduleMergeRequestThread.shutdown();

		if (validationThread != null)
			validationThread.shutdown();

		if (dailyCleanupThread != null)
			dailyCleanupThread.shutdown();

		if (notificationThread != null)
			notificationThread.shutdown();
	}

	/**
	 * Listener added to the peer in the constructor. It uses the enclosing instance's suffix,
	 * hostConfig, hostPeer and isShuttingDown fields.
	 */
	class PeerConnectionListener extends PeerEventListener {
		/**
		 * Method the Host implements to process the connecting peer.
		 * 
		 * @param remotePeerID
		 *            the connecting peer
		 */

		protected void peerConnected(PeerID remotePeerID, PeerID localPeerID) {
			PeerDescriptor pd = remotePeerID.getPeerDescriptor();
			String peerAddress = pd.findName();
			int peerPort = pd.getPort();

			// A node must pass the system information check before anything else. On failure it is
			// disconnected and the method returns, so no connection state, status or threshold
			// sync happens for it.
			if (pd.getType() == PeerDescriptor.NODE) {
				if (logger.isDebugEnabled())
					logger.debug("Received a connection from the Node "
							+ peerAddress + ":" + peerPort);

				try {
					checkSystemCredentials(remotePeerID);
				} catch (Exception ex) {
					logger.error(
							"Error verifying System Credentials for the Node "
									+ peerAddress + ":" + peerPort
									+ "...the Node will not be allowed to connect at this time!");
					hostPeer.disconnectFromPeer(remotePeerID);
					return;
				}

				// Sending connect status.
				String connectText = "Accepted a connection from the Node "
						+ peerAddress + ":" + peerPort;
				logger.info(connectText);

				// Connection state is written before the status. The node's system and product IDs
				// are then looked up again for the status request, and either may be null if the
				// lookups fail.
				updateConnectionState(remotePeerID, true);

				SystemIID nodeSIID = lookupSIIDForPeer(remotePeerID);
				ProductIID nodePIID = lookupPIIDForPeer(remotePeerID);

				try {
					// Connects are reported with severity text 30. peerDisconnected uses 20 for an
					// unannounced drop and 30 for an announced one.
					generateConnectionStatus(connectText, "30", nodeSIID,
							nodePIID);
				} catch (Exception ex) {
					logger.error("Error sending Node connect status.", ex);
				}

				// Notify the Node that a connection was made from the Host
				sendNodeConnectCommand(hostPeer, remotePeerID);

				// Synchronize Performance Metric Thresholds
				PerformanceMetricsThreshold[] list = null;
				// Thresholds for the node's system are copied to the node. The local list is read,
				// the remote list for that system is deleted, and each entry is then saved
				// remotely one at a time. When the local read finds nothing or fails, list stays
				// null and the remote thresholds are left untouched.
				PerformanceMetricsThresholdDM dm = NetworkMRHelper
						.getPerformanceMetricsThresholdDM(suffix);
				try {
					list = dm.getListBySystem(nodeSIID.getID());
				} catch (NoDataException ex) {
					logger.debug("No performance metrics thresholds found to synchronize with node "
							+ remotePeerID.getPeerDescriptor()
									.getComputerName());
				} catch (Exception ex) {
					logger.error(
							"Error retrieving performance metrics thresholds.",
							ex);
				}

				// This data manager is looked up for remotePeerID under the given prefix. It is
				// separate from the local dm used above for reading.
				PerformanceMetricsThresholdDM remoteDM = (PerformanceMetricsThresholdDM) ManagerRegistry
						.getManagerStartsWith(remotePeerID,
								"NETWORK.PerformanceMetricsThresholdDM");
				if (list != null) {
					logger.debug("Synchronizing " + list.length
							+ " performance metrics thresholds to node "
							+ remotePeerID.getPeerDescriptor()
									.getComputerName());
					try {
						// A failed delete is logged and the saves still run; a failed save skips
						// only that entry.
						remoteDM.deleteAll(nodeSIID.getID());
					} catch (Exception ex) {
						logger.error(
								"Error synchronizing performance metrics thresholds.",
								ex);
					}

					for (int i = 0; i < list.length; i++) {
						try {
							remoteDM.save(list[i]);
						} catch (Exception ex) {
							logger.error(
									"Error synchronizing performance metrics thresholds.",
									ex);
						}
					}
				}
			} else if (pd.getType() == PeerDescriptor.HOST) {
				// Host connections are handled only while the host is still in the peer's
				// connected host list. A host that already dropped gets no state update, status or
				// connect command.
				boolean hostStillConnected = false;
				PeerID[] remoteHostPeerIDList = hostPeer.getConnectedHosts();
				if (remoteHostPeerIDList != null
						&& remoteHostPeerIDList.length > 0) {
					for (int i = 0; i < remoteHostPeerIDList.length; i++) {
						if (remoteHostPeerIDList[i].equals(remotePeerID)) {
							hostStillConnected = true;
							break;
						}
					}
				}

				if (hostStillConnected) {
					updateConnectionState(remotePeerID, true);

					// Sending connect status.
					String connectText = "Received a connection from the Host "
							+ peerAddress + ":" + peerPort;
					if (logger.isDebugEnabled())
						logger.debug(connectText);

					try {
						// A host's status carries no system ID, so generateConnectionStatus falls
						// back to this host's own SystemIID.
						generateConnectionStatus(connectText, "30", null,
								lookupPIIDForPeer(remotePeerID));
					} catch (Exception ex) {
						logger.error("Error sending Host connect status.", ex);
					}

					// Notify the Host that a connection was made from the Host
					sendHostConnectCommand(hostPeer, remotePeerID);
				}
			}
		}

		/**
		 * Method the Host implements to process the disconnecting peer.
		 * 
		 * @param remotePeerID
		 *            the disconnecting peer
		 */

		protected void peerDisconnected(PeerID remotePeerID, PeerID localPeerID) {
			// Drops are ignored entirely once shutdown has started.
			if (!isShuttingDown) {
				PeerDescriptor pd = remotePeerID.getPeerDescriptor();

				// State is set to disconnected for every node or host drop before the status
				// severity is chosen.
				updateConnectionState(remotePeerID, false);

				String peerAddress = pd.findName();
				int peerPort = pd.getPort();
				if (pd.getType() == PeerDescriptor.NODE) {
					String disconnectText = "Connection dropped from the Node "
							+ peerAddress + ":" + peerPort;

					logger.debug(disconnectText);

					SystemIID nodeSIID = lookupSIIDForPeer(remotePeerID);
					ProductIID nodePIID = lookupPIIDForPeer(remotePeerID);

					// The severity depends on whether the peer announced its disconnect. An
					// unannounced drop sends 20; an announced one sends 30 and then clears the
					// peer's disconnecting mark, so a later drop of the same peer is judged
					// afresh.
					if (!hostPeer.isPeerDisconnecting(remotePeerID)) {
						try {
							generateConnectionStatus(disconnectText, "20",
									nodeSIID, nodePIID);
						} catch (Exception ex) {
							logger.error("Error sending Node disconnect status.", ex);
						}
					} else {
						try {
							generateConnectionStatus(disconnectText, "30",
									nodeSIID, nodePIID);
						} catch (Exception ex) {
							logger.error("Error sending Node disconnect status.", ex);
						}
						hostPeer.removePeerDisconnecting(remotePeerID);
					}
				} else if (pd.getType() == PeerDescriptor.HOST) {
					String disconnectText = "Connection dropped from the Host "
							+ peerAddress + ":" + peerPort;

					logger.debug(disconnectText);

					if (!hostPeer.isPeerDisconnecting(remotePeerID)) {
						try {
							generateConnectionStatus(disconnectText, "20",
									null, lookupPIIDForPeer(remotePeerID));
						} catch (Exception ex) {
							logger.error("Error sending Host disconnect status.", ex);
						}
					} else {
						try {
							generateConnectionStatus(disconnectText, "30",
									null, lookupPIIDForPeer(remotePeerID));
						} catch (Exception ex) {
							logger.error("Error sending Host disconnect status.", ex);
						}
						hostPeer.removePeerDisconnecting(remotePeerID);
					}

					// After a host drop the peer re-checks its host connections.
					connectToHosts();
				}
			}
		}

		/**
		 * Resolves the peer to a system by hardware key, then to a product instance by the peer's
		 * instance identifier at that system, and writes the new state to the Host or Node record.
		 * Peers that are neither host nor node are ignored. A failure at any lookup stops the
		 * update with a debug or warning log.
		 */
		private void updateConnectionState(PeerID peerID, boolean connected) {
			ProductIID peerPIID = null;
			if (peerID.getPeerDescriptor().getType() == PeerDescriptor.HOST
					|| peerID.getPeerDescriptor().getType() == PeerDescriptor.NODE) {
				if (logger.isDebugEnabled()) {
					logger.debug("Updating the connection state of "
							+ peerID.getPeerDescriptor().findName() + " to "
							+ connected);
				}

				SystemObjectDM systemObjectDM = NetworkMRHelper
						.getSystemObjectDM(suffix);
				SystemIID systemIID = null;
				try {
					SystemObject sysObject = systemObjectDM
							.getByHardwareKey(peerID.getHardwareKey());
					systemIID = new SystemIID(sysObject.getSystemIID());
				} catch (Exception ex) {
					logger.debug("Error determing system for peer with hardware key "
							+ peerID.getHardwareKey(), ex);
				}

				if (systemIID != null) {
					ProductInstanceDM productInstanceDM = NetworkMRHelper
							.getProductInstanceDM(suffix);

					try {
						// The instance identifier is cast to String to serve as the product
						// location; a non-String identifier throws, and that is logged as an
						// unresolved product.
						peerPIID = productInstanceDM.getByLocation(systemIID,
								(String) peerID.getInstanceIdentifier())
								.getProductIID();
					} catch (Exception ex) {
						logger.debug("Error determing product instance for peer with hardware key "
								+ peerID.getHardwareKey(), ex);
					}
				} else
					logger.debug("Error updating connection state for peer with hardware key "
							+ peerID.getHardwareKey()
							+ "...unable to resolve System Identifier");

				if (peerPIID != null) {
					if (peerID.getPeerDescriptor().getType() == PeerDescriptor.HOST) {
						HostDM hostDM = NetworkMRHelper.getHostDM(suffix);
						Host host = null;
						try {
							host = hostDM.get(peerPIID);

							// Host state uses this host's own useSecure setting. Connected gives
							// STATE_CONNECTED_SECURE when it is on and STATE_CONNECTED otherwise,
							// and a drop always gives STATE_DISCONNECTED.
							if (connected) {
								if (hostConfig.getUseSecure())
									host.setState(Host.STATE_CONNECTED_SECURE);
								else
									host.setState(Host.STATE_CONNECTED);
							} else
								host.setState(Host.STATE_DISCONNECTED);

							try {
								hostDM.save(host);

								if (logger.isDebugEnabled()) {
									logger.debug("Updated the connection state of Host "
											+ host.getAliasName()
											+ " to "
											+ host.getState());
								}
							} catch (Exception ex) {
								logger.warn("Error updating the connection state of Host "
										+ host.getAliasName(), ex);
							}
						} catch (Exception ex) {
							logger.warn("Error updating the connection state of Host with ProductIID "
									+ peerPIID, ex);
						}
					} else {
						NodeDM nodeDM = NetworkMRHelper.getNodeDM(suffix);
						Node node = null;
						try {
							node = nodeDM.get(peerPIID);

							// Node state uses the node record's own useSecure. Secure and
							// connected gives STATE_CONNECTED_SECURE, plain connected gives
							// STATE_CONNECTED, and any drop gives STATE_DISCONNECTED whatever
							// useSecure says.
							if (node.getUseSecure() && connected)
								node.setState(Node.STATE_CONNECTED_SECURE);
							else {
								if (connected)
									node.setState(Node.STATE_CONNECTED);
								else
									node.setState(Node.STATE_DISCONNECTED);
							}

							try {
								nodeDM.save(node);

								if (logger.isDebugEnabled()) {
									logger.debug("Updated the connection state of Node "
											+ node.getAliasName()
											+ " to "
											+ node.getState());
								}
							} catch (Exception ex) {
								logger.warn("Error updating the connection state of Node "
										+ node.getAliasName(), ex);
							}
						} catch (Exception ex) {
							logger.warn("Error updating the connection state of Node with ProductIID "
									+ peerPIID, ex);
						}
					}
				} else
					logger.debug("Error updating connection state for peer with hardware key "
							+ peerID.getHardwareKey()
							+ "...unable to resolve Product Identifier");
			}
		}

		/**
		 * Returns the SystemIID of the system object whose hardware key matches the peer, or null
		 * when that lookup fails.
		 */
		private SystemIID lookupSIIDForPeer(PeerID peerID) {
			SystemIID systemIID = null;

			SystemObjectDM systemObjectDM = NetworkMRHelper
					.getSystemObjectDM(suffix);
			try {
				SystemObject sysObject = systemObjectDM.getByHardwareKey(peerID
						.getHardwareKey());
				systemIID = new SystemIID(sysObject.getSystemIID());
			} catch (Exception ex) {
				logger.debug("Error determing system for peer with hardware key "
						+ peerID.getHardwareKey(), ex);
			}

			return systemIID;
		}

		/**
		 * Uses the same two-step resolution as updateConnectionState and returns the product IID,
		 * or null when either step fails.
		 */
		private ProductIID lookupPIIDForPeer(PeerID peerID) {
			ProductIID peerPIID = null;

			SystemIID systemIID = lookupSIIDForPeer(peerID);

			if (systemIID != null) {
				ProductInstanceDM productInstanceDM = NetworkMRHelper
						.getProductInstanceDM(suffix);

				try {
					peerPIID = productInstanceDM.getByLocation(systemIID,
							(String) peerID.getInstanceIdentifier())
							.getProductIID();
				} catch (Exception ex) {
					logger.debug("Error determing product instance for peer with hardware key "
							+ peerID.getHardwareKey(), ex);
				}
			} else
				logger.debug("Error determing product instance for peer with hardware key "
						+ peerID.getHardwareKey()
						+ "...unable to resolve System Identifier");

			return peerPIID;
		}

		/**
		 * Builds one StatusRequest describing a connect or drop and sends it, without waiting, to
		 * the host's own peer ID, which also serves as source. The request carries product name
		 * NETHOST, the host's library as location and its ProductIID as source. A null systemIID
		 * falls back to the host's SystemIID, and a null product ID leaves the node product unset.
		 */
		private void generateConnectionStatus(String statusText,
				String severity, SystemIID systemIID, ProductIID nodeProductIID) {
			if (logger.isDebugEnabled())
				logger.debug("Creating a Connection Status with the text:  "
						+ statusText);

			StatusRequest[] statusRequestList = new StatusRequest[1];

			// The timestamp is created at zero and then set to the current time in milliseconds.
			Timestamp currentDateTime = new Timestamp(0);
			currentDateTime.setTime(System.currentTimeMillis());

			StatusRequest statusRequest = new StatusRequest();
			statusRequest.setRequestMode(1);
			statusRequest.setNodeDateTime(currentDateTime);

			statusRequest.setLocation(hostConfig.getLibrary());
			statusRequest.setSourceProductIID(hostConfig.getProductIID());
			statusRequest.setProductName("NETHOST");
			statusRequest.setSeverity(severity);

			if (systemIID != null)
				statusRequest.setNodeSystemIID(systemIID.getID());
			else
				statusRequest.setNodeSystemIID(hostConfig.getSystemIID());

			if (nodeProductIID != null)
				statusRequest.setNodeProductIID(nodeProductIID.getID());

			statusRequest.setText(statusText);
			statusRequest.setReplyRequired(false);

			statusRequestList[0] = statusRequest;

			if (logger.isDebugEnabled()) {
				logger.debug("Sending a Disconnect Status Request from statusQueue to the Host "
						+ hostPeer.getRemotePeerID());
			}

			Envelope env = new Envelope();
			;
			Envelope responseEnv = new Envelope();

			try {
				StatusCommand cmd = new StatusCommand();
				cmd.setSource(hostPeer.getRemotePeerID());
				cmd.setStatusRequests(statusRequestList);

				env.setDestination(hostPeer.getRemotePeerID());
				env.setPayload(cmd);

				// sendEnvelope does not wait for a reply; a send error is logged and the connect
				// or drop handling goes on.
				hostPeer.sendEnvelope(env);
			} catch (Exception ex) {
				logger.error(
						"Error sending the Status Request to the Host "
								+ hostPeer.getRemotePeerID(), ex);
			}
		}

		/**
		 * Tells the connected node, without waiting for a reply, that the host accepted it.
		 * peerConnected sends it after the connect status and before the threshold sync.
		 */
		private void sendNodeConnectCommand(HostPeer hostPeer,
				PeerID remoteNodePeerID) {
			if (logger.isDebugEnabled()) {
				PeerDescriptor pd = remoteNodePeerID.getPeerDescriptor();
				logger.debug("Sending a Node Connected Request to the Node "
						+ pd.findName() + ":" + pd.getPort());
			}

			Envelope env = new Envelope();
			;

			try {
				NodeConnectedCommand cmd = new NodeConnectedCommand();
				cmd.setSource(hostPeer.getRemotePeerID());

				env.setDestination(remoteNodePeerID);
				env.setPayload(cmd);

				hostPeer.sendEnvelope(env);
			} catch (Exception ex) {
				logger.error("Error sending a Node Connected Command to "
						+ env.getSource(), ex);
			}
		}

		/**
		 * Looks up the host visibility for the connecting host, and disconnects the host when none
		 * is found. Otherwise it builds five lists, limited to this host when includeNodes is off,
		 * and sends them in a HostConnectedCommand.
		 */
		private void sendHostConnectCommand(HostPeer hostPeer,
				PeerID remoteHostPeerID) {
			PeerDescriptor remoteHostPeerDescriptor = remoteHostPeerID
					.getPeerDescriptor();

			if (logger.isDebugEnabled()) {
				logger.debug("Processing connection request for the Host "
						+ remoteHostPeerDescriptor.findName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			HostVisibility visibility = null;

			if (logger.isDebugEnabled()) {
				logger.debug("Checking Host Visibility for the Host "
						+ remoteHostPeerDescriptor.findName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			try {
				visibility = getHostVisibilityForHost(remoteHostPeerDescriptor);
			} catch (Exception ex) {
				logger.error("Error checking Host Visibility for the Host "
						+ remoteHostPeerDescriptor.findName() + ":"
						+ remoteHostPeerDescriptor.getPort(), ex);
			}

			// includeNodes from the visibility decides whether node configurations, systems,
			// products and profiles are included; the instance ID list is built without it.
			if (visibility != null) {
				boolean includeNodes = visibility.isIncludeNodes();

				Object[] instanceIDList = getInstanceIDList(remoteHostPeerDescriptor);
				SystemObject[] systemList = getSystemList(
						remoteHostPeerDescriptor, includeNodes);
				NetworkProxy[] configurationList = getConfigurationList(
						remoteHostPeerDescriptor, includeNodes);
				ProductInstance[] productList = getProductList(
						remoteHostPeerDescriptor, includeNodes);
				NetworkProfile[] networkProfile = getNetworkProfileList(
						remoteHostPeerDescriptor, includeNodes);

				// Recheck if the Host is still connected
				boolean hostStillConnected = false;
				PeerID[] remoteHostPeerIDList = hostPeer.getConnectedHosts();
				if (remoteHostPeerIDList != null
						&& remoteHostPeerIDList.length > 0) {
					for (int i = 0; i < remoteHostPeerIDList.length; i++) {
						if (remoteHostPeerIDList[i].equals(remoteHostPeerID)) {
							hostStillConnected = true;
							break;
						}
					}
				}

				if (hostStillConnected) {
					if (logger.isDebugEnabled()) {
						logger.debug("Sending a Host Connected Request to the Host "
								+ remoteHostPeerDescriptor.getComputerName()
								+ ":" + remoteHostPeerDescriptor.getPort());
					}

					Envelope env = new Envelope();

					try {
						HostConnectedCommand cmd = new HostConnectedCommand();
						cmd.setIncludeNodes(includeNodes);
						cmd.setConfigurationList(configurationList);
						cmd.setInstanceIDList(instanceIDList);
						cmd.setProductInstanceList(productList);
						cmd.setNetworkProfileList(networkProfile);
						cmd.setSystemObjectList(systemList);
						cmd.setSource(hostPeer.getRemotePeerID());

						env.setDestination(remoteHostPeerID);
						env.setPayload(cmd);

						hostPeer.sendEnvelope(env);
					} catch (Exception ex) {
						logger.error(
								"Error sending a Host Connected Command to "
										+ env.getDestination(), ex);
					}
				}
			} else {
				// A host whose visibility can no longer be found is disconnected; an error while
				// disconnecting is logged.
				logger.warn("Host Visibility is no longer defined for the Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":"
						+ remoteHostPeerDescriptor.getPort()
						+ " the Host will be disconnected!");
				try {
					hostPeer.disconnectFromPeer(remoteHostPeerID);
				} catch (Exception ex) {
					logger.error("Error disconnecting from the Host "
							+ remoteHostPeerDescriptor.getComputerName() + ":"
							+ remoteHostPeerDescriptor.getPort(), ex);
				}
			}
		}

		/**
		 * Finds the visibility for a host descriptor in two passes. First, each upper-cased
		 * descriptor address is looked up with the descriptor's port, and the first hit wins.
		 * Otherwise every stored visibility address is resolved through the host info manager and
		 * matched against the descriptor addresses without the port. Returns null for a null or
		 * non-host descriptor, or when neither pass matches.
		 */
		private HostVisibility getHostVisibilityForHost(
				PeerDescriptor peerDescriptor) {
			if (peerDescriptor != null) {
				if (peerDescriptor.getType() == PeerDescriptor.HOST) {
					HostVisibilityDM visbilityDM = NetworkMRHelper
							.getHostVisibilityDM(suffix);

					String[] descriptorAddresses = peerDescriptor
							.getAddresses();
					for (int i = 0; i < descriptorAddresses.length; i++) {
						String address = descriptorAddresses[i].toUpperCase();

						logger.debug("Verifying Host Visibility for the Host "
								+ peerDescriptor.getComputerName() + ":"
								+ peerDescriptor.getPort());
						try {
							HostVisibility hostVisibility = visbilityDM
									.getByAddressPort(address, peerDescriptor
											.getPort());

							if (logger.isDebugEnabled()) {
								logger.debug("Host Visibility found for Host "
										+ peerDescriptor.getComputerName()
										+ ":" + peerDescriptor.getPort());
							}
							return hostVisibility;
						} catch (NoDataException ex) {
							if (logger.isDebugEnabled()) {
								logger.debug("Host Visibility not found for Host "
										+ peerDescriptor.getComputerName()
										+ ":" + peerDescriptor.getPort());
							}
						} catch (Exception ex) {
							logger.error(
									"Error checking Host Visibility for the Host "
											+ peerDescriptor.getComputerName()
											+ ":" + peerDescriptor.getPort(), ex);
						}
					}

					// Since we did not find a match, try to resolve Hostnames
					// into IP Addresses

					INetworkHostInfoManager him = null;

					try {
						him = (INetworkHostInfoManager) ManagerRegistry
								.getManagerStartsWith("COMMON.NetworkHostInfoManager");
					} catch (Exception ex) {
						logger.error(
								"Error retrieving a INetworkHostInfoManager for the current host.",
								ex);
					}

					if (him != null) {
						HostVisibility[] visibilityList = null;

						if (logger.isDebugEnabled())
							logger.debug("Retrieving the list of Host Visibilities");

						try {
							visibilityList = visbilityDM.getList();
						} catch (Exception ex) {
							logger.error(
									"Error retrieving the list of Host Visibilties",
									ex);
						}

						// Maps each resolved address to its visibility; when two visibilities
						// resolve to the same address, the later one in the list replaces the
						// earlier.
						HashMap addressMap = new HashMap();
						if (visibilityList != null
								&& visibilityList.length > 0) {
							for (int i = 0; i < visibilityList.length; i++) {
								String[] addresses = null;

								if (logger.isDebugEnabled())
									logger.debug("Retrieving the list of address for the Host Visibility address "
											+ visibilityList[i]
													.getHostAddress());

								try {
									addresses = him
											.getAddressesForHostname(visibilityList[i]
													.getHostAddress());
								} catch (Exception ex) {
									logger.error(
											"Error determining the list of addresses for the Host Visibility address "
													+ visibilityList[i]
															.getHostAddress(),
											ex);
								}

								if (addresses != null
										&& addresses.length > 0) {
									for (int j = 0; j < addresses.length; j++) {
										if (logger.isDebugEnabled()) {
											logger.debug("Resolved Host Visibility address "
													+ visibilityList[i]
															.getHostAddress()
													+ " to "
													+ addresses[j]);
										}
										addressMap.put(addresses[j],
												visibilityList[i]);
									}
								}

							}
						}

						for (int i = 0; i < descriptorAddresses.length; i++) {
							String address = descriptorAddresses[i]
									.toUpperCase();
							// Descriptor addresses are tried in order, and the first one whose
							// upper-cased form is a key in the map decides the result.
							if (addressMap.containsKey(address)) {
								if (logger.isDebugEnabled()) {
									logger.debug("Host Visibility found for Host "
											+ peerDescriptor.getComputerName()
											+ ":" + peerDescriptor.getPort());
								}
								return (HostVisibility) addressMap
										.get(address);
							} else {
								if (logger.isDebugEnabled()) {
									logger.debug("Host Visibility not found for Host "
											+ peerDescriptor.getComputerName()
											+ ":" + peerDescriptor.getPort());
								}
							}
						}
					}

					return null;
				} else
					return null;
			} else
				return null;
		}

		/**
		 * Builds one array of all local system objects followed by all product instances, with no
		 * node filter. Example: 3 systems and 5 instances give 8 entries, systems at 0 to 2 and
		 * instances at 3 to 7. A missing or failing list counts as empty.
		 */
		private Object[] getInstanceIDList(PeerDescriptor remoteHostPeerDescriptor) {
			if (logger.isDebugEnabled()) {
				logger.debug("Building a list of Instance IDs to be verified with the Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			SystemObjectDM systemObjectDM = NetworkMRHelper
					.getSystemObjectDM(suffix);
			SystemObject[] systemList = null;
			try {
				systemList = systemObjectDM.getList();
			} catch (NoDataException ex) {
			} catch (Exception ex) {
				logger.error("Error retrieving the list of System Objects.", ex);
			}
			if (systemList == null)
				systemList = new SystemObject[0];

			ProductInstanceDM productInstanceDM = NetworkMRHelper
					.getProductInstanceDM(suffix);
			ProductInstance[] productInstanceList = null;
			try {
				productInstanceList = productInstanceDM.getList();
			} catch (NoDataException ex) {
			} catch (Exception ex) {
				logger.error("Error retrieving the list of Product Instances.", ex);
			}
			if (productInstanceList == null)
				productInstanceList = new ProductInstance[0];

			Object[] idList = new Object[systemList.length
					+ productInstanceList.length];

			System.arraycopy(systemList, 0, idList, 0, systemList.length);
			System.arraycopy(productInstanceList, 0, idList, systemList.length,
					productInstanceList.length);

			if (logger.isDebugEnabled()) {
				logger.debug("Synchronizing "
						+ idList.length
						+ " Instance IDs with the Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			return idList;
		}

		/**
		 * The host's own record comes first, retyped as TYPE_REMOTE_HOST; with includeNodes the
		 * host's nodes follow, each retyped as TYPE_REMOTE. The type changes are made on the
		 * fetched objects for sending, and nothing here saves them.
		 */
		private NetworkProxy[] getConfigurationList(
				PeerDescriptor remoteHostPeerDescriptor, boolean includeNodes) {
			if (logger.isDebugEnabled()) {
				logger.debug("Building a list of Configurations to be synchronized with the Host "
						+ remoteHostPeerDescriptor.getComputerName()
						+ ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			Vector configurationVector = new Vector();

			HostDM hostDM = NetworkMRHelper.getHostDM(suffix);
			NodeDM nodeDM = NetworkMRHelper.getNodeDM(suffix);

			try {
				Host hostConfiguration = hostDM.get(new ProductIID(
						hostConfig.getProductIID()));
				hostConfiguration.setType(Host.TYPE_REMOTE_HOST);
				configurationVector.addElement(hostConfiguration);
			} catch (Exception ex) {
				logger.error(
						"Error retrieving Host Configuration for the Host with productIID "
								+ hostConfig.getProductIID(), ex);
			}

			if (includeNodes) {
				try {
					Node[] nodeList = nodeDM.getListByHost(new ProductIID(
							hostConfig.getProductIID()), false);
					if (nodeList != null && nodeList.length > 0) {
						for (int i = 0; i < nodeList.length; i++) {
							Node node = nodeList[i];
							node.setType(Node.TYPE_REMOTE);
							configurationVector.addElement(node);
						}
					}
				} catch (NoDataException ex) {
					logger.debug("No Node Configurations exist for the Host with productIID "
							+ hostConfig.getProductIID());
				} catch (Exception ex) {
					logger.error(
							"Error retrieving Node Configurations for Host with productIID "
									+ hostConfig.getProductIID(), ex);
				}
			}

			NetworkProxy[] configurationList = new NetworkProxy[configurationVector
					.size()];
			configurationVector.copyInto(configurationList);

			if (logger.isDebugEnabled()) {
				logger.debug("Synchronizing "
						+ configurationList.length
						+ " Configurations with the Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			return configurationList;
		}

		/**
		 * The result starts with the host's product instance. With includeNodes, each node's own
		 * instance follows, then the products listed for that node.
		 */
		private ProductInstance[] getProductList(
				PeerDescriptor remoteHostPeerDescriptor, boolean includeNodes) {
			if (logger.isDebugEnabled()) {
				logger.debug("Building a list of Product Instances to be synchronized with the Host "
						+ remoteHostPeerDescriptor.getComputerName()
						+ ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			Vector productVector = new Vector();

			ProductIID hostPIID = new ProductIID(hostConfig.getProductIID());
			ProductInstanceDM productInstanceDM = NetworkMRHelper
					.getProductInstanceDM(suffix);

			try {
				ProductInstance productInstance = productInstanceDM
						.get(hostPIID);
				productVector.addElement(productInstance);
			} catch (Exception ex) {
				logger.error(
						"Error retrieving Product Instance for the Host with productIID "
								+ hostPIID, ex);
			}

			if (includeNodes) {
				logger.debug("Getting list of Products installed on each Node.");
				NodeDM nodeDM = NetworkMRHelper.getNodeDM(suffix);

				Node[] nodeList = null;
				try {
					nodeList = nodeDM.getListByHost(hostPIID, false);
				} catch (NoDataException ex) {
					logger.debug("No Nodes exist for the Host with productIID "
							+ hostPIID);
				} catch (Exception ex) {
					logger.error("Error retrieving Node List for the Host with productIID "
							+ hostPIID, ex);
				}

				if (nodeList != null && nodeList.length > 0) {
					ProductInstance[] productInstanceList = null;
					for (int i = 0; i < nodeList.length; i++) {
						ProductIID nodePIID = nodeList[i].getProductIID();
						try {
							ProductInstance nodeProductInstance = productInstanceDM
									.get(nodePIID);
							productVector.addElement(nodeProductInstance);
						} catch (Exception ex) {
							logger.error("Error retrieving Product Instance for the Node with productIID "
									+ nodePIID, ex);
						}

						try {
							productInstanceList = productInstanceDM
									.getListByNode(nodePIID);
						} catch (NoDataException ex) {
							logger.debug("No Products installed on the Node with ProductIID"
									+ nodePIID);
						} catch (Exception ex) {
							logger.error("Error retrieving Product List for the Node with productIID "
									+ nodePIID, ex);
						}

						if (productInstanceList != null)
							for (int x = 0; x < productInstanceList.length; x++)
								productVector
										.addElement(productInstanceList[x]);
					}
				}
			}

			ProductInstance[] productInstanceList = new ProductInstance[productVector
					.size()];
			productVector.copyInto(productInstanceList);

			if (logger.isDebugEnabled()) {
				logger.debug("Synchronizing "
						+ productInstanceList.length
						+ " Product Instances with the Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			return productInstanceList;
		}

		/**
		 * The host's system object comes first; with includeNodes, one system object per node
		 * follows, each fetched by that node's SystemIID. A node whose system object fails to load
		 * is left out.
		 */
		private SystemObject[] getSystemList(PeerDescriptor remoteHostPeerDescriptor,
				boolean includeNodes) {

			if (logger.isDebugEnabled()) {
				logger.debug("Building a list of System Objects to be synchronized with the Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			Vector systemVector = new Vector();

			SystemObjectDM systemObjectDM = NetworkMRHelper
					.getSystemObjectDM(suffix);
			try {
				SystemObject systemObject = systemObjectDM.get(new SystemIID(
						hostConfig.getSystemIID()));
				systemVector.addElement(systemObject);
			} catch (Exception ex) {
				logger.error(
						"Error retrieving the System Object the System IID "
								+ hostConfig.getSystemIID(), ex);
			}

			if (includeNodes) {
				NodeDM nodeDM = NetworkMRHelper.getNodeDM(suffix);
				Node[] nodeList = null;
				try {
					nodeList = nodeDM.getListByHost(new ProductIID(hostConfig
							.getProductIID()), false);
				} catch (NoDataException ex) {
					logger.debug("No Node Systems found.");
				} catch (Exception ex) {
					logger.debug("Error checking for Node Systems. ", ex);
				}

				if (nodeList != null && nodeList.length > 0) {
					for (int i = 0; i < nodeList.length; i++) {
						SystemObject systemObject = null;
						try {
							systemObject = systemObjectDM.get(new SystemIID(
									nodeList[i].getSystemIID()));
							systemVector.addElement(systemObject);
						} catch (Exception ex) {
							logger.error(
									"Error retrieving the System Object the System IID "
											+ nodeList[i].getSystemIID(), ex);
						}
					}
				}
			}

			SystemObject[] systemObjectList = new SystemObject[systemVector
					.size()];
			systemVector.copyInto(systemObjectList);

			if (logger.isDebugEnabled()) {
				logger.debug("Synchronizing "
						+ systemObjectList.length
						+ " System Objects with the Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			return systemObjectList;
		}

		/**
		 * Profiles come from the data manager's local network list for this host's system and
		 * product, with includeNodes and the fixed name RBTNETPT passed through. A failed lookup
		 * returns null, which goes into the command as is.
		 */
		private NetworkProfile[] getNetworkProfileList(PeerDescriptor remoteHostPeerDescriptor,
				boolean includeNodes) {
			if (logger.isDebugEnabled()) {
				logger.debug("Building a list of Network Profiles to be synchronized with the Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			NetworkProfileDM networkProfileDM = NetworkMRHelper
					.getNetworkProfileDM(suffix);

			NetworkProfile[] networkProfileList = null;
			try {
				networkProfileList = networkProfileDM.getLocalNetworkList(
						new SystemIID(hostConfig.getSystemIID()),
						new ProductIID(hostConfig.getProductIID()),
						includeNodes, "RBTNETPT");
			} catch (Exception ex) {
				logger.error(
						"Error retrieving the Network Profile List for the System IID "
								+ hostConfig.getSystemIID(), ex);
			}

			if (networkProfileList != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("Synchronizing "
							+ networkProfileList.length
							+ " Network Profiles with the Host "
							+ remoteHostPeerDescriptor.getComputerName() + ":"
							+ remoteHostPeerDescriptor.getPort());
				}
			} else {
				logger.debug("No Network Profiles were found on Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			return networkProfileList;
		}
	}
}
