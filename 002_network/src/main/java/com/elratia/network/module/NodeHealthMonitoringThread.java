package com.elratia.network.module;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.common.StatusCommand;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SendMessageAM;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.sql.Timestamp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Watchdog that wakes every sleepTime milliseconds and checks each worker thread of the Node in
 * turn. A worker that has ended is reported and restarted through NodeStartup. A worker that is
 * alive but has not updated its activity time is reported once and then left alone.
 */
public class NodeHealthMonitoringThread extends Thread {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeHealthMonitoringThread.class.getName());

	private static Logger logger = LogManager.getLogger(NodeHealthMonitoringThread.class);
	
	private StatusMonitoringThread statusThread;
	private ProductMetricsMonitoringThread productMetricsThread;
	private PerformanceMetricsMonitoringThread performanceMetricsThread;
	private LegacyDQProcessingThread legacyProcessingThread;
	private ConsoleMergeRequestMonitoringThread consoleMergeRequestRunner;
	private Thread consoleMergeRequestThread;
	private ReportsMergeRequestMonitoringThread reportsMergeRequestRunner;
	private Thread reportsMergeRequestThread;
	private ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread;
	private LegacyPacketStatusThread legacyPacketStatusThread;
	private NodeNotificationServerThread nodeNotificationServerThread;
	private NodeValidationServerThread nodeValidationServerThread;
	private ProductMetricsDataCollectionThread consoleProductMetricsDataCollectionThread;
	private ProductMetricsDataCollectionThread networkProductMetricsDataCollectionThread;
	private ProductMetricsDataCollectionThread scheduleProductMetricsDataCollectionThread;
	private ProductMetricsDataCollectionThread saveProductMetricsDataCollectionThread;
	private ProductMetricsDataCollectionThread reportsProductMetricsDataCollectionThread;
	/**
	 * These say whether a worker was supplied and so should be watched. A false flag skips that
	 * worker's ended and staleness checks entirely.
	 */
	private boolean monitorConsoleMergeRequestThread;
	private boolean monitorReportsMergeRequestThread;
	private boolean monitorScheduleMergeRequestThread;
	private boolean monitorConsoleProductMetricsDataCollectionThread;
	private boolean monitorScheduleProductMetricsDataCollectionThread;
	private boolean monitorSaveProductMetricsDataCollectionThread;
	private boolean monitorReportsProductMetricsDataCollectionThread;
	private PerformanceMetricsDataCollectionThread performanceMetricsDataCollectionThread;
	private PerformanceMetricsDataSummarizationThread performanceMetricsDataSummarizationThread;
	
	/**
	 * Each flag below, once true, makes its check return at once for the life of this object. Only
	 * the unresponsive and failing-collection paths set them.
	 */
	private boolean statusThreadWarningSent;
	private boolean productMetricsThreadWarningSent;
	private boolean performanceMetricsThreadWarningSent;
	private boolean legacyDQProcessingThreadWarningSent;
	private boolean consoleMergeRequestThreadWarningSent;
	private boolean reportsMergeRequestThreadWarningSent;
	private boolean scheduleMergeRequestThreadWarningSent;
	private boolean legacyPacketStatusThreadWarningSent;
	private boolean nodeNotificationServerThreadWarningSent;
	private boolean nodeValidationServerThreadWarningSent;
	private boolean consoleProductMetricsDataCollectionThreadWarningSent;
	private boolean networkProductMetricsDataCollectionThreadWarningSent;
	private boolean scheduleProductMetricsDataCollectionThreadWarningSent;
	private boolean saveProductMetricsDataCollectionThreadWarningSent;
	private boolean reportsProductMetricsDataCollectionThreadWarningSent;
	private boolean performanceMetricsDataCollectionThreadWarningSent;
	private boolean performanceMetricsDataSummarizationThreadWarningSent;

	private NodePeer nodePeer;
	private int sleepTime;
	private int responseWaitTime;

	/**
	 * A dedicated monitor used only for wait/notifyAll between run() and wakeup().
	 */
	private Object lockObject = new Object();

	private boolean shuttingDown;
	private String suffix;
	
	private NodeStartup nodeStartup;

	/**
	 * Sent for an unresponsive thread, alongside status severity "10".
	 */
	private static final String NODE_ERROR_MSG_ID = "STD9002";
	/**
	 * Sent for a thread that ended, alongside status severity "20".
	 */
	private static final String THREAD_ENDED_MSG_ID = "STD9001";
	/**
	 * Used only for the performance collector whose collections keep failing.
	 */
	private static final String THREAD_ERROR_MSG_ID = "STD9003";
	
	private static final String CONSOLE_MERGE_PROCESS_NAME = rbh.getText("console_merge_process_name");
	private static final String LEGACY_DATA_QUEUE_PROCESS_NAME = rbh.getText("legacy_data_queue_process_name");
	private static final String NODE_NOTIFICATION_PROCESS_NAME = rbh.getText("node_notification_process_name");
	private static final String REPORTS_MERGE_PROCESS_NAME = rbh.getText("reports_merge_process_name");
	private static final String PACKET_STATUS_PROCESS_NAME = rbh.getText("packet_status_process_name");
	private static final String STATUS_PROCESS_NAME = rbh.getText("status_process_name");
	private static final String PRODUCT_METRICS_PROCESS_NAME = rbh.getText("product_metrics_process_name");
	private static final String PERFORMANCE_METRICS_PROCESS_NAME = rbh.getText("performance_metrics_process_name");
	private static final String SCHEDULE_MERGE_PROCESS_NAME = rbh.getText("schedule_merge_process_name");
	private static final String SCHEDULE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME = rbh.getText("schedule_product_metrics_data_collection_process_name");
	private static final String CONSOLE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME = rbh.getText("console_product_metrics_data_collection_process_name");
	private static final String NETWORK_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME = rbh.getText("network_product_metrics_data_collection_process_name");
	private static final String SAVE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME = rbh.getText("save_product_metrics_data_collection_process_name");
	private static final String REPORTS_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME = rbh.getText("reports_product_metrics_data_collection_process_name");
	private static final String PERFORMANCE_METRICS_DATA_COLLECTION_PROCESS_NAME = rbh.getText("performance_metrics_data_collection_process_name");
	private static final String PERFORMANCE_METRICS_DATA_SUMMARIZATION_PROCESS_NAME = rbh.getText("performance_metrics_data_summarization_process_name");
	/**
	 * These display names are loaded once from the resource bundle. Each is used both in the Host
	 * status text and, as bytes, in the administrator message data.
	 */
	private static final String NODE_VALIDATION_SERVER_PROCESS_NAME = rbh.getText("node_validation_server_process_name");
	
	// Define the amount of "grace" time between the last activity from a thread and the time at which the thread should have been woken-up.
	// That is, this is the amount of time we believe it should take for a thread to officially receive a "woken-up" signal and actually run.
	private static final int INTERVAL_BUFFER = 60000; // 60 seconds
	
	/**
	 * The monitor flags for the merge threads and the schedule, console, save and reports
	 * collectors are fixed by whether a non-null instance is passed here. Passing null for one of
	 * those turns off its ended check. The network collector and the other workers are always
	 * checked.
	 */
	public NodeHealthMonitoringThread(NodePeer nodePeer, String suffix, StatusMonitoringThread statusThread, ProductMetricsMonitoringThread productMetricsThread, PerformanceMetricsMonitoringThread performanceMetricsThread, LegacyDQProcessingThread legacyProcessor, ConsoleMergeRequestMonitoringThread consoleMergeRequestRunner, Thread consoleMergeRequestThread, ReportsMergeRequestMonitoringThread reportsMergeRequestRunner, Thread reportsMergeRequestThread, ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread, LegacyPacketStatusThread legacyPacketStatusThread, NodeNotificationServerThread nodeNotificationServerThread, NodeValidationServerThread nodeValidationServerThread, ProductMetricsDataCollectionThread scheduleProductMetricsDataCollectionThread, ProductMetricsDataCollectionThread consoleProductMetricsDataCollectionThread, ProductMetricsDataCollectionThread networkProductMetricsDataCollectionThread, ProductMetricsDataCollectionThread saveProductMetricsDataCollectionThread, ProductMetricsDataCollectionThread reportsProductMetricsDataCollectionThread, PerformanceMetricsDataCollectionThread performanceMetricsDataCollectionThread, PerformanceMetricsDataSummarizationThread performanceMetricsDataSummarizationThread, NodeStartup nodeStartup) {
		this.nodePeer = nodePeer;
		this.suffix = suffix;
		this.statusThread = statusThread;
		this.productMetricsThread = productMetricsThread;
		this.performanceMetricsThread = performanceMetricsThread;
		this.legacyProcessingThread = legacyProcessor;
		this.consoleMergeRequestRunner = consoleMergeRequestRunner;
		this.monitorConsoleMergeRequestThread = consoleMergeRequestRunner != null;
		this.consoleMergeRequestThread = consoleMergeRequestThread;
		this.reportsMergeRequestRunner = reportsMergeRequestRunner;
		this.monitorReportsMergeRequestThread = reportsMergeRequestRunner != null;
		this.reportsMergeRequestThread = reportsMergeRequestThread;
		this.scheduleMergeRequestThread = scheduleMergeRequestThread;
		this.monitorScheduleMergeRequestThread = scheduleMergeRequestThread != null;
		this.legacyPacketStatusThread = legacyPacketStatusThread;
		this.nodeNotificationServerThread = nodeNotificationServerThread;
		this.nodeValidationServerThread = nodeValidationServerThread;
		this.scheduleProductMetricsDataCollectionThread = scheduleProductMetricsDataCollectionThread;
		this.monitorScheduleProductMetricsDataCollectionThread = scheduleProductMetricsDataCollectionThread != null;
		this.consoleProductMetricsDataCollectionThread = consoleProductMetricsDataCollectionThread;
		this.monitorConsoleProductMetricsDataCollectionThread = consoleProductMetricsDataCollectionThread != null;
		this.networkProductMetricsDataCollectionThread = networkProductMetricsDataCollectionThread;
		this.saveProductMetricsDataCollectionThread = saveProductMetricsDataCollectionThread;
		this.monitorSaveProductMetricsDataCollectionThread = saveProductMetricsDataCollectionThread != null;
		this.reportsProductMetricsDataCollectionThread = reportsProductMetricsDataCollectionThread;
		this.monitorReportsProductMetricsDataCollectionThread = reportsProductMetricsDataCollectionThread != null;
		this.performanceMetricsDataCollectionThread = performanceMetricsDataCollectionThread;
		this.performanceMetricsDataSummarizationThread = performanceMetricsDataSummarizationThread;
		this.nodeStartup = nodeStartup;
		
		// Read once: later changes to HealthMonitorSleepWait or StatusResponseWait need a new
		// monitor object to take effect.
		NodeConfig config = (NodeConfig) this.nodePeer.getConfig();
		sleepTime = config.getHealthMonitorSleepWait();
		responseWaitTime = config.getStatusResponseWait();
	}
	
	// This is the thread's main method
	public void run() {
		boolean keepRunning = true;

		// The name and priority are set from inside run(), so they apply only when this object
		// runs as its own thread.
		Thread currentThread = Thread.currentThread();
		currentThread.setName("Node Health Monitoring Thread");
		// Priority 3 is below Thread.NORM_PRIORITY (5), so the checks yield to the workers they
		// watch.
		currentThread.setPriority(3);

		logger.debug("Starting Node Health Monitoring Thread...");
		// While the Node is running and not shutting down...
		while (keepRunning && !shuttingDown) {
			// Wrap the processing in a try/catch block so if anything goes wrong, we
			// won't have to restart the thread
			try {
				// Check the health of the threads that monitor the connection with
				// the Host.
				logger.debug("Checking Node Health...");
				// Only ResourceUnavailableException is caught here. Each check inside
				// checkThreadStatus already catches its own exceptions, so other failures do not
				// end the loop.
				checkThreadStatus();
				logger.debug("Finished checking Node Health.");
			} catch (ResourceUnavailableException ex) {
				logger.error("Error checking Node Health.", ex);
			}

			// Node Health Monitoring Thread has finished it's job - now let's wait!
			// If we are not shutting down, wait until it is time to check the Node Health
			// again.
			if (!shuttingDown) {
				try {
					synchronized (this.lockObject) {
						// A timed wait on lockObject. It returns after sleepTime ms or on
						// wakeup(), whichever comes first. A sleepTime of 0 would make Object.wait
						// block until notified.
						lockObject.wait(sleepTime);
					}
				} catch (Exception ex) {
					logger.error("Error sleeping...", ex);
				}
				logger.debug("Node Health Monitoring Thread wakeup requested.");
			}
		}
		// If we are here, then it's time to shutdown...
		logger.warn("Stopping Node Health Monitoring!");
	}

	/**
	 * Ends the current wait early so a check runs now. If the monitor is not waiting at that
	 * moment, the notify is lost and the next check happens at the normal time.
	 */
	public void wakeup() {
		// Wake me up!
		synchronized (lockObject) {
			try {
				// notify anyone that wants to wake up
				lockObject.notifyAll();
			} catch (Exception ex) {
				logger.error("Error waking-up Node Health Monitoring Thread.", ex);
			}
		}
	}

	/**
	 * The flag is set before waking, so the woken loop sees it and exits. It also turns
	 * sendStatusToHost and sendMessageToAdministrator into no-ops during shutdown.
	 */
	public void shutdown() {
		// Time to pull the plug
		shuttingDown = true;
		// Wake-up any thread that may be waiting
		wakeup();
	}

	/**
	 * Replaces the reference checked on the next cycle. The monitor flag set at construction is
	 * unchanged.
	 */
	public void setConsoleProductMetricsDataCollectionThread(ProductMetricsDataCollectionThread consoleProductMetricsDataCollectionThread) {
		this.consoleProductMetricsDataCollectionThread = consoleProductMetricsDataCollectionThread;
	}
	
	/**
	 * The network collector has no monitor flag, so this reference is always checked while product
	 * metrics are enabled.
	 */
	public void setNetworkProductMetricsDataCollectionThread(ProductMetricsDataCollectionThread networkProductMetricsDataCollectionThread) {
		this.networkProductMetricsDataCollectionThread = networkProductMetricsDataCollectionThread;
	}
	
	/**
	 * Replaces the reference only. Monitoring stays as set by the constructor.
	 */
	public void setScheduleProductMetricsDataCollectionThread(ProductMetricsDataCollectionThread scheduleProductMetricsDataCollectionThread) {
		this.scheduleProductMetricsDataCollectionThread = scheduleProductMetricsDataCollectionThread;
	}
	
	/**
	 * Replaces the reference only. The monitor flag is not recomputed.
	 */
	public void setSaveProductMetricsDataCollectionThread(ProductMetricsDataCollectionThread saveProductMetricsDataCollectionThread) {
		this.saveProductMetricsDataCollectionThread = saveProductMetricsDataCollectionThread;
	}
		
	/**
	 * Replaces the reference only. The monitor flag is not recomputed.
	 */
	public void setReportsProductMetricsDataCollectionThread(ProductMetricsDataCollectionThread reportsProductMetricsDataCollectionThread) {
		this.reportsProductMetricsDataCollectionThread = reportsProductMetricsDataCollectionThread;
	}
	
	public void setPerformanceMetricsDataCollectionThread(PerformanceMetricsDataCollectionThread performanceMetricsDataCollectionThread) {
		this.performanceMetricsDataCollectionThread = performanceMetricsDataCollectionThread;
	}
	
	public void setPerformanceMetricsDataSummarizationThread(PerformanceMetricsDataSummarizationThread performanceMetricsDataSummarizationThread) {
		this.performanceMetricsDataSummarizationThread = performanceMetricsDataSummarizationThread;
	}
	
	/**
	 * Keeps the runner and its Thread as a pair and recomputes the monitor flag from the runner.
	 * Passing a null runner stops monitoring of the console merge thread.
	 */
	public void setConsoleMergeRequestMonitoringThread(ConsoleMergeRequestMonitoringThread consoleMergeRequestRunner, Thread consoleMergeRequestThread) {
		this.consoleMergeRequestRunner = consoleMergeRequestRunner;
		this.monitorConsoleMergeRequestThread = consoleMergeRequestRunner != null;
		this.consoleMergeRequestThread = consoleMergeRequestThread;
	}
	
	public void setLegacyDQProcessingThread(LegacyDQProcessingThread legacyProcessingThread) {
		this.legacyProcessingThread = legacyProcessingThread;
	}
	

	public void setLegacyPacketStatusThread(LegacyPacketStatusThread legacyPacketStatusThread) {
		this.legacyPacketStatusThread = legacyPacketStatusThread;
	}

	public void setNodeNotificationServerThread(NodeNotificationServerThread nodeNotificationServerThread) {
		this.nodeNotificationServerThread = nodeNotificationServerThread;
	}

	public void setNodeValidationServerThread(NodeValidationServerThread nodeValidationServerThread) {
		this.nodeValidationServerThread = nodeValidationServerThread;
	}
	
	/**
	 * As for the console merge setter, a null runner turns monitoring off and a non-null runner
	 * turns it on.
	 */
	public void setReportsMergeRequestMonitoringThread(ReportsMergeRequestMonitoringThread reportsMergeRequestRunner, Thread reportsMergeRequestThread) {
		this.reportsMergeRequestRunner = reportsMergeRequestRunner;
		this.monitorReportsMergeRequestThread = reportsMergeRequestRunner != null;
		this.reportsMergeRequestThread = reportsMergeRequestThread;
	}

	/**
	 * Recomputes the monitor flag, so passing null stops the schedule merge check.
	 */
	public void setScheduleMergeRequestMonitoringThread(ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread) {
		this.scheduleMergeRequestThread = scheduleMergeRequestThread;
		this.monitorScheduleMergeRequestThread = scheduleMergeRequestThread != null;
	}

	/**
	 * Replaces the status monitoring reference checked on the next cycle. The warning flag is not
	 * reset.
	 */
	public void setStatusMonitoringThread(StatusMonitoringThread statusThread) {
		this.statusThread = statusThread;
	}
	
	/**
	 * Also the instance handed to product metrics collectors that have lost their monitoring
	 * thread.
	 */
	public void setProductMetricsMonitoringThread(ProductMetricsMonitoringThread productMetricsThread) {
		this.productMetricsThread = productMetricsThread;
	}
	
	/**
	 * Also the instance handed to the performance collection and summarization threads when they
	 * lack one.
	 */
	public void setPerformanceMetricsMonitoringThread(PerformanceMetricsMonitoringThread performanceMetricsThread) {
		this.performanceMetricsThread = performanceMetricsThread;
	}
	
	private void checkThreadStatus() throws ResourceUnavailableException {
		logger.debug("Checking Node Thread Status...");
		// Fetched on every cycle, so configuration changes to waits and the product metrics switch
		// take effect on the next check. sleepTime and responseWaitTime were read once in the
		// constructor and do not change.
		NodeConfig nodeConfig = nodePeer.getNodeConfig();
	
		// Check on the Enterprise Status Monitoring thread
		try {
			checkStatusMonitoringThread(nodeConfig);
		} catch (Exception ex) {
			logger.error("Error checking Status Monitoring Thread", ex);
		}

		// Check on the Product Metrics Monitoring thread
		try {
			checkProductMetricsMonitoringThread(nodeConfig);
		} catch (Exception ex) {
			logger.error("Error checking Product Metrics Monitoring Thread", ex);
		}
		
		// Check on the Performance Metrics Monitoring thread
		try {
			checkPerformanceMetricsMonitoringThread(nodeConfig);
		} catch (Exception ex) {
			logger.error("Error checking Performance Metrics Monitoring Thread", ex);
		}
		
		// Check on the Legacy Data Queue Processing thread
		try {
			checkLegacyDQProcessingThread(nodeConfig);
		} catch (Exception ex) {
			logger.error("Error checking Legacy Data Queue Processing Thread", ex);
		}

		// Check on the Legacy Packet Status thread
		try {
			checkLegacyPacketStatusThread(nodeConfig);
		} catch (Exception ex) {
			logger.error("Error checking Legacy Packet Status Thread", ex);
		}
		
		// Check on the Enterprise Console Merge Request Monitor thread
		try {
			checkConsoleMergeRequestMonitoringThread();
		} catch (Exception ex) {
			logger.error("Error checking Console Merge Request Monitoring Thread", ex);
		}
		
		// Check on the Enterprise Reports Merge Request Monitor thread
		try {
			checkReportsMergeRequestMonitoringThread();
		} catch (Exception ex) {
			logger.error("Error checking Reports Merge Request Monitoring Thread", ex);
		}
		
		// Check on the Enterprise Schedule Merge Request Monitor thread
		try {
			checkScheduleMergeRequestMonitoringThread();
		} catch (Exception ex) {
			logger.error("Error checking Schedule Merge Request Monitoring Thread", ex);
		}
		
		// The product metrics collectors and the performance metrics collector are checked only
		// while product metrics are enabled. When the setting is off they are not restarted, even
		// if they have ended. The summarization thread below is checked in either case.
		if (nodeConfig.isDoProductMetrics()) {
			// Check on the Enterprise Schedule Product Metrics Data Collection thread
			try {
				checkScheduleProductMetricsDataCollectionThread();
			} catch (Exception ex) {
				logger.error("Error checking Schedule Product Metrics Data Collection Thread", ex);
			}
			
			// Check on the Enterprise Console Product Metrics Data Collection thread
			try {
				checkConsoleProductMetricsDataCollectionThread();
			} catch (Exception ex) {
				logger.error("Error checking Console Product Metrics Data Collection Thread", ex);
			}
			
			// Check on the Network Node Product Metrics Data Collection thread
			try {
				checkNetworkProductMetricsDataCollectionThread();
			} catch (Exception ex) {
				logger.error("Error checking Network Product Metrics Data Collection Thread", ex);
			}
			
			// Check on the Enterprise Save Product Metrics Data Collection thread
			try {
				checkSaveProductMetricsDataCollectionThread();
			} catch (Exception ex) {
				logger.error("Error checking Save Product Metrics Data Collection Thread", ex);
			}
			
			// Check on the Enterprise Reports Product Metrics Data Collection thread
			try {
				checkReportsProductMetricsDataCollectionThread();
			} catch (Exception ex) {
				logger.error("Error checking Reports Product Metrics Data Collection Thread", ex);
			}
			
			// Check on the Performance Metrics Data Collection thread
			try {
				checkPerformanceMetricsDataCollectionThread();
			} catch (Exception ex) {
				logger.error("Error checking Performance Metrics Data Collection Thread", ex);
			}
		}
		
		// Check on the Performance Metrics Data Summarization thread
		try {
			checkPerformanceMetricsDataSummarizationThread();
		} catch (Exception ex) {
			logger.error("Error checking Performance Metrics Data Summarization Thread", ex);
		}

		// Check on the Enterprise Notification thread
		try {
			checkNodeNotificationServerThread();
		} catch (Exception ex) {
			logger.error("Error checking Node Notification Server Thread", ex);
		}

		// Check on the Enterprise Validation thread
		try {
			checkNodeValidationServerThread();
		} catch (Exception ex) {
			logger.error("Error checking Node Validation Server Thread", ex);
		}
		
		logger.debug("Node Thread Status check complete.");
	}
	
	/**
	 * Checks only for an ended console merge thread. No activity time is tracked, so it is never
	 * reported as unresponsive. Its warning flag is never set, so an ended thread is reported and
	 * restarted on every cycle.
	 */
	private void checkConsoleMergeRequestMonitoringThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Console Merge Request Monitoring Thread.
		if (consoleMergeRequestThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Console Merge Request Monitoring Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Console Merge Request Monitoring Thread...");
			if (consoleMergeRequestThread == null) {
				logger.debug("Console Merge Request Monitoring Thread is null.");
			} else if (consoleMergeRequestThread.isAlive()) {
				logger.debug("Console Merge Request Monitoring Thread is alive.");
				logger.debug("Console Merge Request Monitoring Thread state: " + consoleMergeRequestThread.getState());
			} else {
				logger.debug("Console Merge Request Monitoring Thread is not alive.");
			}
		}
		
		// The Merge Request Monitoring Thread is only monitored when a runner has been supplied.
		
		// If the Merge Request Monitoring Thread is monitored and we do not have a live instance, then there is a
		// problem with the Merge Request Monitoring Thread - we need to restart it.
		if (this.monitorConsoleMergeRequestThread &&
			(this.consoleMergeRequestRunner == null ||
			 this.consoleMergeRequestThread == null ||
			 !this.consoleMergeRequestThread.isAlive())) {
			// The Console Merge Request Monitoring thread has unexpectedly terminated.
			logger.warn("Console Merge Request Monitoring Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", CONSOLE_MERGE_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, CONSOLE_MERGE_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the Console Merge Request Monitoring thread.
			nodeStartup.startConsoleMergeMonitoring();
		}
		// We are not checking for an "unresponsive" Console Merge Request Monitoring Thread.
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Console Merge Request Monitoring Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Console Merge Request Monitoring Thread - no errors found.");
			}
		}
	}
	
	/**
	 * The legacy data queue thread is reported and restarted when ended. When stale it is reported
	 * once, and only if it is not busy with comm queue entries.
	 */
	private void checkLegacyDQProcessingThread(NodeConfig nodeConfig) {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Legacy Data Queue Processing Monitoring Thread.
		if (legacyDQProcessingThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Legacy Data Queue Processing Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Legacy Data Queue Processing Thread...");
			if (legacyProcessingThread == null) {
				logger.debug("Legacy Data Queue Processing Thread is null.");
			} else {
				if (legacyProcessingThread.isAlive()) {
					logger.debug("Legacy Data Queue Processing Thread is alive.");
					logger.debug("Legacy Data Queue Processing Thread state: " + legacyProcessingThread.getState());
				} else {
					logger.debug("Legacy Data Queue Processing Thread is not alive.");
				}
				if (legacyProcessingThread.isShuttingDown()) {
					logger.debug("Legacy Data Queue Processing Thread is shutting down.");
				} else {
					logger.debug("Legacy Data Queue Processing Thread is not shutting down.");
				}
			}
		}
		// If we do not have a Legacy Data Queue Processing Thread instance,
		// then there is a problem with the Legacy Data Queue Processing Thread - we need to
		// restart it.
		if (legacyProcessingThread == null || (!legacyProcessingThread.isAlive() && !legacyProcessingThread.isShuttingDown())) {
			// The Legacy Data Queue Processing thread has unexpectedly terminated.
			logger.warn("Legacy Data Queue Processing Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", LEGACY_DATA_QUEUE_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, LEGACY_DATA_QUEUE_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the Legacy Data Queue Processing thread.
			nodeStartup.startLegacyStatusMonitoring();
		} else {
			// We may have a Legacy Data Queue Processing Thread but it may not be responding anymore.
			//
			// If the Legacy Data Queue Processing Thread is sleeping indefinitely, it is waiting
			// for a Host connection and is not checked.
			if (!legacyProcessingThread.isSleepingIndefinately()) {
				// The Legacy Data Queue Processing Thread is waiting based on the amount
				// of time specified in the Node Configuration.  So, we should check the 
				// last activity time to make sure it is not too old.
				long lastActivity = legacyProcessingThread.getLastActivityTime();
				// The value of the Interval to use depends on whether the sleep time is greater
				// than the response wait time.
				// See how long the thread has been idle based on number of milliseconds
				// since the last time the thread was active.
				long maxInactivity;
				// The limit is the larger of the sleep and response waits. The worker can
				// legitimately be silent for a whole sleep or a whole wait for a Host response.
				// Ties use the response wait; both branches give the same value then.
				if (nodeConfig.getEnterpriseStatusSleepWait() > nodeConfig.getEnterpriseStatusResponseWait()) {
					// The config.getEnterpriseStatusSleepWait() > config.getEnterpriseStatusResponseWait
					// and so, the time to account for is the config.getEnterpriseStatusSleepWait().
					maxInactivity = nodeConfig.getEnterpriseStatusSleepWait();
				} else {
					// The config.getEnterpriseStatusResponseWait() >= config.getEnterpriseStatusSleepWait()
					// and so, the time to account for is the config.getEnterpriseStatusResponseWait().
					maxInactivity = nodeConfig.getEnterpriseStatusResponseWait();
				}
				
				// Oldest acceptable activity time. For example, with a sleep wait of 300,000 ms, a
				// response wait of 120,000 ms and a 60,000 ms buffer, the limit is now minus
				// 360,000 ms. Six minutes without activity makes the thread suspect.
				long maxLastActivity =
					System.currentTimeMillis() - maxInactivity - INTERVAL_BUFFER;
				
				if (lastActivity < maxLastActivity) {
					// We have not heard from the Legacy Data Queue Processing Thread in too long...it appears to be unresponsive.
					// But, there is a special case that should be checked.  If we are connected to the
					// Host and the time stamp still hasn't changed...then something is wrong!
					if (nodePeer.isConnectedAndReady() &&
						legacyProcessingThread.getLastActivityTime() == lastActivity &&
						!legacyProcessingThread.getprocessingCommQueueEntries()) {
						logger.warn("Legacy Data Queue Processing Thread appears to be unresponsive - the Node will need to be restarted.");
						// Send the status to the Host depending on whether we can.
						sendStatusToHost(rbh.getMsg("thread_unresponsive", LEGACY_DATA_QUEUE_PROCESS_NAME), "10");
						// Send a message to the QSYSOPR, depending on whether we can.
						sendMessageToAdministrator(NODE_ERROR_MSG_ID, LEGACY_DATA_QUEUE_PROCESS_NAME.getBytes());
						errorsFound = true;
						// The warning flag is set only on the unresponsive path, so this thread is
						// skipped on every later cycle. The restart path above leaves the flag
						// clear, so a thread that keeps ending is reported and restarted on every
						// cycle.
						legacyDQProcessingThreadWarningSent = true;
					}
				}
			} else {
				logger.debug("Legacy Data Queue Processing Thread is waiting for a Host connection.");
			}
		}
		
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Legacy Data Queue Processing Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Legacy Data Queue Processing Thread - no errors found.");
			}
		}
	}
	
	/**
	 * Stale checks require the primary Host, and the limit is the packet status sleep wait plus
	 * the buffer.
	 */
	private void checkLegacyPacketStatusThread(NodeConfig nodeConfig) {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Legacy Packet Status Thread.
		if (legacyPacketStatusThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Legacy Packet Status Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Legacy Packet Status Thread...");
			if (legacyPacketStatusThread == null) {
				logger.debug("Legacy Packet Status Thread is null.");
			} else {
				if (legacyPacketStatusThread.isAlive()) {
					logger.debug("Legacy Packet Status Thread is alive.");
					logger.debug("Legacy Packet Status Thread state: " + legacyPacketStatusThread.getState());
				} else {
					logger.debug("Legacy Packet Status Thread is not alive.");
				}
				if (legacyPacketStatusThread.isShuttingDown()) {
					logger.debug("Legacy Packet Status Thread is shutting down.");
				} else {
					logger.debug("Legacy Packet Status Thread is not shutting down.");
				}
			}
		}
		// If we do not have a Legacy Packet Status Thread instance,
		// then there is a problem with the Legacy Packet Status Thread - we need to
		// restart it.
		if (legacyPacketStatusThread == null || (!legacyPacketStatusThread.isAlive() && !legacyPacketStatusThread.isShuttingDown())) {
			// The Legacy Packet Status thread has unexpectedly terminated.
			logger.warn("Legacy Packet Status Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", PACKET_STATUS_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, PACKET_STATUS_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the Legacy Packet Status thread.
			nodeStartup.startLegacyPacketStatusMonitoring();
		} else {
			// We may have a Legacy Packet Status Thread but it may not be responding anymore.
			//
			// If the Legacy Packet Status Thread is sleeping indefinitely, it is waiting
			// for a Host connection and is not checked.
			if (!legacyPacketStatusThread.isSleepingIndefinately()) {
				// The thread is waiting based on the amount of time specified in the 
				// Node Configuration.  So, we should check the last activity time to 
				// make sure it is not too old.
				long lastActivity = legacyPacketStatusThread.getLastActivityTime();
				// See how long the thread has been idle based on number of milliseconds
				// since the last time the thread was active.
				long maxInactivity =  nodeConfig.getLegacyPacketStatusSleepWait();
				
				// The limit is the packet status sleep wait plus 60,000 ms. For example, a 120,000
				// ms sleep means more than three minutes of silence.
				long maxLastActivity =
					System.currentTimeMillis() - maxInactivity - INTERVAL_BUFFER;
				
				if (lastActivity < maxLastActivity) {
					// We have not heard from the Legacy Packet Status Thread in too long...it appears to be unresponsive.
					// But, there is a special case that should be checked.  If we are connected to the
					// primary Host and the time stamp still hasn't changed...then something is wrong!
					if (nodePeer.isConnectedAndReady() &&
						nodePeer.isConnectedToPrimaryHost() &&
						legacyPacketStatusThread.getLastActivityTime() == lastActivity) {
						logger.warn("Legacy Packet Status Thread appears to be unresponsive - the Node will need to be restarted.");
						// Send the status to the Host depending on whether we can.
						sendStatusToHost(rbh.getMsg("thread_unresponsive", PACKET_STATUS_PROCESS_NAME), "10");
						// Send a message to the QSYSOPR, depending on whether we can.
						sendMessageToAdministrator(NODE_ERROR_MSG_ID, PACKET_STATUS_PROCESS_NAME.getBytes());
						errorsFound = true;
						// Once set, the packet status thread is never checked again by this
						// object. Only the unresponsive path sets the flag.
						legacyPacketStatusThreadWarningSent = true;
					}
				}
			} else {
				logger.debug("Legacy Packet Status Thread is waiting for a Host connection.");
			}
		}
		
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Legacy Packet Status Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Legacy Packet Status Thread - no errors found.");
			}
		}
	}
	
	/**
	 * Checks only for an ended thread. Its warning flag is never set, so an ended thread is
	 * reported and restarted on every cycle.
	 */
	private void checkNodeNotificationServerThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Enterprise Notification thread.
		if (nodeNotificationServerThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Node Notification...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Node Notification Thread...");
			if (nodeNotificationServerThread == null) {
				logger.debug("Node Notification Thread is null.");
			} else {
				if (nodeNotificationServerThread.isAlive()) {
					logger.debug("Node Notification Thread is alive.");
					logger.debug("Node Notification Thread state: " + nodeNotificationServerThread.getState());
				} else {
					logger.debug("Node Notification Thread is not alive.");
				}
				if (nodeNotificationServerThread.isShuttingDown()) {
					logger.debug("Node Notification Thread is shutting down.");
				} else {
					logger.debug("Node Notification Thread is not shutting down.");
				}
			}
		}
		// If we do not have a Node Notification Thread instance, then there is a problem with
		// the thread - we need to restart it.
		if (nodeNotificationServerThread == null || (!nodeNotificationServerThread.isAlive() && !nodeNotificationServerThread.isShuttingDown())) {
			// The Notification thread has unexpectedly terminated.
			logger.warn("Node Notification Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", NODE_NOTIFICATION_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, NODE_NOTIFICATION_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the notification thread.
			nodeStartup.startNotification();
		}
		// We are not checking for an "unresponsive" Notification Thread.
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Node Notification Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Node Notification Thread - no errors found.");
			}
		}
	}
	
	/**
	 * Checks only for an ended thread. Because the warning flag is never set, a thread that keeps
	 * failing is reported on every cycle.
	 */
	private void checkNodeValidationServerThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Enterprise Validation Monitor thread.
		if (nodeValidationServerThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Node Validation Server...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Node Validation Thread...");
			if (nodeValidationServerThread == null) {
				logger.debug("Node Validation Thread is null.");
			} else {
				if (nodeValidationServerThread.isAlive()) {
					logger.debug("Node Validation Thread is alive.");
					logger.debug("Node Validation Thread state: " + nodeValidationServerThread.getState());
				} else {
					logger.debug("Node Validation Thread is not alive.");
				}
				if (nodeValidationServerThread.isShuttingDown()) {
					logger.debug("Node Validation Thread is shutting down.");
				} else {
					logger.debug("Node Validation Thread is not shutting down.");
				}
			}
		}
		// If we do not have a Node Validation Server thread instance, then there is a problem with
		// the thread - we need to restart it.
		if (nodeValidationServerThread == null || (!nodeValidationServerThread.isAlive() && !nodeValidationServerThread.isShuttingDown())) {
			// The Enterprise Validation thread has unexpectedly terminated.
			logger.warn("Node Validation Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", NODE_VALIDATION_SERVER_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, NODE_VALIDATION_SERVER_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the thread.
			nodeStartup.startNodeValidation();
		}
		// We are not checking for an "unresponsive" Node Validation Server Thread.
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Node Validation Server Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Node Validation Server Thread - no errors found.");
			}
		}
	}
	
	private void checkReportsMergeRequestMonitoringThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Reports Merge Request Monitoring Thread.
		if (reportsMergeRequestThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Reports Merge Request Monitoring Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Reports Merge Request Monitoring Thread...");
			if (reportsMergeRequestThread == null) {
				logger.debug("Reports Merge Request Monitoring Thread is null.");
			} else if (reportsMergeRequestThread.isAlive()) {
				logger.debug("Reports Merge Request Monitoring Thread is alive.");
				logger.debug("Reports Merge Request Monitoring Thread state: " + reportsMergeRequestThread.getState());
			} else {
				logger.debug("Reports Merge Request Monitoring Thread is not alive.");
			}
		}
		
		// The Merge Request Monitoring Thread is only monitored when a runner has been supplied.
		
		// If the Merge Request Monitoring Thread is monitored and we do not have a live instance, then there is a
		// problem with the Merge Request Monitoring Thread - we need to restart it.
		if (this.monitorReportsMergeRequestThread &&
			(this.reportsMergeRequestRunner == null ||
			 this.reportsMergeRequestThread == null ||
			 !this.reportsMergeRequestThread.isAlive())) {
			// The Reports Merge Request Monitoring thread has unexpectedly terminated.
			logger.warn("Reports Merge Request Monitoring Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", REPORTS_MERGE_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, REPORTS_MERGE_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the Reports Merge Request Monitoring thread.
			nodeStartup.startReportsMergeMonitoring();
		}
		// We are not checking for an "unresponsive" Reports Merge Request Monitoring Thread.
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Reports Merge Request Monitoring Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Reports Merge Request Monitoring Thread - no errors found.");
			}
		}
	}
	
	private void checkScheduleMergeRequestMonitoringThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Merge Request Monitoring Thread.
		if (scheduleMergeRequestThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Schedule Merge Request Monitoring Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Schedule Merge Request Monitoring Thread...");
			if (scheduleMergeRequestThread == null) {
				logger.debug("Schedule Merge Request Monitoring Thread is null.");
			} else {
				if (scheduleMergeRequestThread.isAlive()) {
					logger.debug("Schedule Merge Request Monitoring Thread is alive.");
					logger.debug("Schedule Merge Request Monitoring Thread state: " + scheduleMergeRequestThread.getState());
				} else {
					logger.debug("Schedule Merge Request Monitoring Thread is not alive.");
				}
				if (scheduleMergeRequestThread.isShuttingDown()) {
					logger.debug("Schedule Merge Request Monitoring Thread is shutting down.");
				} else {
					logger.debug("Schedule Merge Request Monitoring Thread is not shutting down.");
				}
			}
		}
		// The Merge Request Monitoring Thread is only monitored when an instance has been supplied.
		
		// If the Merge Request Monitoring Thread is monitored and...
		if (this.monitorScheduleMergeRequestThread &&
			// ... if we do not have a Merge Request Monitoring Thread instance or it has ended ...
			(this.scheduleMergeRequestThread == null ||
			(!this.scheduleMergeRequestThread.isAlive() && !this.scheduleMergeRequestThread.isShuttingDown()))) {
			// The Merge Request Monitoring thread has unexpectedly terminated.
			logger.warn("Schedule Merge Request Monitoring Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", SCHEDULE_MERGE_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, SCHEDULE_MERGE_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the Merge Request Monitoring thread.
			nodeStartup.startScheduleMergeMonitoring();
		}
		// We are not checking for an "unresponsive" Schedule Merge Request Monitoring Thread.
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Schedule Merge Request Monitoring Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Schedule Merge Request Monitoring Thread - no errors found.");
			}
		}
	}
	
	/**
	 * Monitoring depends on the constructor. The staleness test is 21 minutes and needs a
	 * connected Node.
	 */
	private void checkScheduleProductMetricsDataCollectionThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Schedule Product Metrics Data Collection thread.
		if (scheduleProductMetricsDataCollectionThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Schedule Product Metrics Data Collection Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Schedule Product Metrics Data Collection Thread...");
			if (scheduleProductMetricsDataCollectionThread == null) {
				logger.debug("Schedule Product Metrics Data Collection Thread is null.");
			} else {
				if (scheduleProductMetricsDataCollectionThread.isAlive()) {
					logger.debug("Schedule Product Metrics Data Collection Thread is alive.");
					logger.debug("Schedule Product Metrics Data Collection Thread state: " + scheduleProductMetricsDataCollectionThread.getState());
				} else {
					logger.debug("Schedule Product Metrics Data Collection Thread is not alive.");
				}
				if (scheduleProductMetricsDataCollectionThread.isShuttingDown()) {
					logger.debug("Schedule Product Metrics Data Collection Thread is shutting down.");
				} else {
					logger.debug("Schedule Product Metrics Data Collection Thread is not shutting down.");
				}
			}
		}
		// The Schedule Product Metrics Data Collection Thread is only monitored when an instance was supplied at construction.
		if (this.monitorScheduleProductMetricsDataCollectionThread) {
			if (scheduleProductMetricsDataCollectionThread == null || (!scheduleProductMetricsDataCollectionThread.isAlive() && !scheduleProductMetricsDataCollectionThread.isShuttingDown())) {
				// The Schedule Product Metrics Data Collection thread has unexpectedly terminated.
				logger.warn("Schedule Product Metrics Data Collection Thread is not active - it will be restarted.");
				// Send the status to the Host depending on whether we can.
				sendStatusToHost(rbh.getMsg("thread_ended", SCHEDULE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME), "20");
				// Send a message to the QSYSOPR, depending on whether we can.
				sendMessageToAdministrator(THREAD_ENDED_MSG_ID, SCHEDULE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
				errorsFound = true;
				
				// Attempt to restart the Schedule Product Metrics Data Collection thread.
				nodeStartup.startScheduleProductMetricsDataCollection();
			}
			else {
				// We may have a Schedule Product Metrics Data Collection Thread but it may not be responding anymore.
				// The thread must show activity at least every 21 minutes.
				long lastActivity = scheduleProductMetricsDataCollectionThread.getLastActivityTime();

				// See how long the thread has been idle based on number of milliseconds
				// since the last time the thread was active.
				long maxInactivity = 21 * 60 * 1000;
				long maxLastActivity =
					System.currentTimeMillis() - maxInactivity;
				
				if (lastActivity < maxLastActivity) {
					// We have not heard from the Schedule Product Metrics Data Collection Thread in too long...it appears 
					// to be unresponsive.
					// But, there is a special case that should be checked.  If we are connected to the
					// Host and the time stamp still hasn't changed...then something is wrong!
					if (nodePeer.isConnectedAndReady() &&
						scheduleProductMetricsDataCollectionThread.getLastActivityTime() == lastActivity) {
						logger.warn("Schedule Product Metrics Data Collection Thread appears to be unresponsive - the Node will need to be restarted.");
						// Send the status to the Host depending on whether we can.
						sendStatusToHost(rbh.getMsg("thread_unresponsive", SCHEDULE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME), "10");
						// Send a message to the QSYSOPR, depending on whether we can.
						sendMessageToAdministrator(NODE_ERROR_MSG_ID, SCHEDULE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
						errorsFound = true;
						scheduleProductMetricsDataCollectionThreadWarningSent = true;
					}
				}
			}
			
			// If the Schedule Product Metrics Data Collection Thread is running, verify that it has a
			// product metrics monitoring thread - if not, give it the Product Metrics Monitoring Thread.
			if (scheduleProductMetricsDataCollectionThread != null && scheduleProductMetricsDataCollectionThread.isAlive() && !scheduleProductMetricsDataCollectionThread.isShuttingDown()) {
				// The Schedule Product Metrics Data Collection thread is alive...verify it has a Product Metrics Monitoring thread
				if (!scheduleProductMetricsDataCollectionThread.hasProductMetricsMonitoringThread()) {
					// The Schedule Product Metrics Data Collection thread has lost it's monitoring thread
					// Reset the productMetricsMonitoringThread
					if (productMetricsThread != null) {
						logger.debug("Resetting productMetricsMonitoringThread for Schedule to " + productMetricsThread.toString());
						scheduleProductMetricsDataCollectionThread.setProductMetricsMonitoringThread(productMetricsThread);
					}
				}
			}
		}
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Schedule Product Metrics Data Collection Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Schedule Product Metrics Data Collection Thread - no errors found.");
			}
		}
	}
	
	/**
	 * The same pattern as the schedule collector, with the console instance and monitor flag.
	 */
	private void checkConsoleProductMetricsDataCollectionThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Console Product Metrics Data Collection thread.
		if (consoleProductMetricsDataCollectionThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Console Product Metrics Data Collection Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Console Product Metrics Data Collection Thread...");
			if (consoleProductMetricsDataCollectionThread == null) {
				logger.debug("Console Product Metrics Data Collection Thread is null.");
			} else {
				if (consoleProductMetricsDataCollectionThread.isAlive()) {
					logger.debug("Console Product Metrics Data Collection Thread is alive.");
					logger.debug("Console Product Metrics Data Collection Thread state: " + consoleProductMetricsDataCollectionThread.getState());
				} else {
					logger.debug("Console Product Metrics Data Collection Thread is not alive.");
				}
				if (consoleProductMetricsDataCollectionThread.isShuttingDown()) {
					logger.debug("Console Product Metrics Data Collection Thread is shutting down.");
				} else {
					logger.debug("Console Product Metrics Data Collection Thread is not shutting down.");
				}
			}
		}
		// The Console Product Metrics Data Collection Thread is only monitored when an instance was supplied at construction.
		if (this.monitorConsoleProductMetricsDataCollectionThread) {
			if (consoleProductMetricsDataCollectionThread == null || (!consoleProductMetricsDataCollectionThread.isAlive() && !consoleProductMetricsDataCollectionThread.isShuttingDown())) {
				// The Console Product Metrics Data Collection thread has unexpectedly terminated.
				logger.warn("Console Product Metrics Data Collection Thread is not active - it will be restarted.");
				// Send the status to the Host depending on whether we can.
				sendStatusToHost(rbh.getMsg("thread_ended", CONSOLE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME), "20");
				// Send a message to the QSYSOPR, depending on whether we can.
				sendMessageToAdministrator(THREAD_ENDED_MSG_ID, CONSOLE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
				errorsFound = true;
				
				// Attempt to restart the Console Product Metrics Data Collection thread.
				nodeStartup.startConsoleProductMetricsDataCollection();
			}
			else {
				// We may have a Console Product Metrics Data Collection Thread but it may not be responding anymore.
				// The thread must show activity at least every 21 minutes.
				long lastActivity = consoleProductMetricsDataCollectionThread.getLastActivityTime();

				// See how long the thread has been idle based on number of milliseconds
				// since the last time the thread was active.
				long maxInactivity = 21 * 60 * 1000;
				long maxLastActivity =
					System.currentTimeMillis() - maxInactivity;
				
				if (lastActivity < maxLastActivity) {
					// We have not heard from the Console Product Metrics Data Collection Thread in too long...it appears 
					// to be unresponsive.
					// But, there is a special case that should be checked.  If we are connected to the
					// Host and the time stamp still hasn't changed...then something is wrong!
					if (nodePeer.isConnectedAndReady() &&
						consoleProductMetricsDataCollectionThread.getLastActivityTime() == lastActivity) {
						logger.warn("Console Product Metrics Data Collection Thread appears to be unresponsive - the Node will need to be restarted.");
						// Send the status to the Host depending on whether we can.
						sendStatusToHost(rbh.getMsg("thread_unresponsive", CONSOLE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME), "10");
						// Send a message to the QSYSOPR, depending on whether we can.
						sendMessageToAdministrator(NODE_ERROR_MSG_ID, CONSOLE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
						errorsFound = true;
						consoleProductMetricsDataCollectionThreadWarningSent = true;
					}
				}
			}
			
			// If the Console Product Metrics Data Collection Thread is running, verify that it has a
			// product metrics monitoring thread - if not, give it the Product Metrics Monitoring Thread.
			if (consoleProductMetricsDataCollectionThread != null && consoleProductMetricsDataCollectionThread.isAlive() && !consoleProductMetricsDataCollectionThread.isShuttingDown()) {
				// The Console Product Metrics Data Collection thread is alive...verify it has a Product Metrics Monitoring thread
				if (!consoleProductMetricsDataCollectionThread.hasProductMetricsMonitoringThread()) {
					// The Console Product Metrics Data Collection thread has lost it's monitoring thread
					// Reset the productMetricsMonitoringThread
					if (productMetricsThread != null) {
						logger.debug("Resetting productMetricsMonitoringThread for Console to " + productMetricsThread.toString());
						consoleProductMetricsDataCollectionThread.setProductMetricsMonitoringThread(productMetricsThread);
					}
				}
			}
		}
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Console Product Metrics Data Collection Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Console Product Metrics Data Collection Thread - no errors found.");
			}
		}
	}
	
	/**
	 * The network collector has no monitor flag. When it is null or has ended, it is reported and
	 * restarted.
	 */
	private void checkNetworkProductMetricsDataCollectionThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Network Node Product Metrics Data Collection thread.
		if (networkProductMetricsDataCollectionThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Network Product Metrics Data Collection Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Network Product Metrics Data Collection Thread...");
			if (networkProductMetricsDataCollectionThread == null) {
				logger.debug("Network Product Metrics Data Collection Thread is null.");
			} else {
				if (networkProductMetricsDataCollectionThread.isAlive()) {
					logger.debug("Network Product Metrics Data Collection Thread is alive.");
					logger.debug("Network Product Metrics Data Collection Thread state: " + networkProductMetricsDataCollectionThread.getState());
				} else {
					logger.debug("Network Product Metrics Data Collection Thread is not alive.");
				}
				if (networkProductMetricsDataCollectionThread.isShuttingDown()) {
					logger.debug("Network Product Metrics Data Collection Thread is shutting down.");
				} else {
					logger.debug("Network Product Metrics Data Collection Thread is not shutting down.");
				}
			}
		}
		// If we do not have a Network Product Metrics Data Collection Thread instance,
		// then there is a problem with the Network Product Metrics Data Collection Thread - we need to
		// restart it.
		if (networkProductMetricsDataCollectionThread == null || (!networkProductMetricsDataCollectionThread.isAlive() && !networkProductMetricsDataCollectionThread.isShuttingDown())) {
			// The Network Product Metrics Data Collection thread has unexpectedly terminated.
			logger.warn("Network Product Metrics Data Collection Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", NETWORK_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, NETWORK_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the Network Product Metrics Data Collection thread.
			nodeStartup.startNetworkProductMetricsDataCollection();
		} else {
			// We may have a Network Product Metrics Data Collection Thread but it may not be responding anymore.
			// The thread must show activity at least every 21 minutes.
			long lastActivity = networkProductMetricsDataCollectionThread.getLastActivityTime();

			// See how long the thread has been idle based on number of milliseconds
			// since the last time the thread was active.
			long maxInactivity = 21 * 60 * 1000;
			long maxLastActivity =
				System.currentTimeMillis() - maxInactivity;
			
			if (lastActivity < maxLastActivity) {
				// We have not heard from the Network Product Metrics Data Collection Thread in too long...it appears 
				// to be unresponsive.
				// But, there is a special case that should be checked.  If we are connected to the
				// Host and the time stamp still hasn't changed...then something is wrong!
				if (nodePeer.isConnectedAndReady() &&
					networkProductMetricsDataCollectionThread.getLastActivityTime() == lastActivity) {
					logger.warn("Network Product Metrics Data Collection Thread appears to be unresponsive - the Node will need to be restarted.");
					// Send the status to the Host depending on whether we can.
					sendStatusToHost(rbh.getMsg("thread_unresponsive", NETWORK_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME), "10");
					// Send a message to the QSYSOPR, depending on whether we can.
					sendMessageToAdministrator(NODE_ERROR_MSG_ID, NETWORK_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
					errorsFound = true;
					networkProductMetricsDataCollectionThreadWarningSent = true;
				}
			}
		}
		
		// If the Network Product Metrics Data Collection Thread is running, verify that it has a
		// product metrics monitoring thread - if not, give it the Product Metrics Monitoring Thread.
		if (networkProductMetricsDataCollectionThread != null && networkProductMetricsDataCollectionThread.isAlive() && !networkProductMetricsDataCollectionThread.isShuttingDown()) {
			// The Network Product Metrics Data Collection thread is alive...verify it has a Product Metrics Monitoring thread
			if (!networkProductMetricsDataCollectionThread.hasProductMetricsMonitoringThread()) {
				// The Network Product Metrics Data Collection thread has lost it's monitoring thread
				// Reset the productMetricsMonitoringThread
				if (productMetricsThread != null) {
					logger.debug("Resetting productMetricsMonitoringThread for Network Node to " + productMetricsThread.toString());
					networkProductMetricsDataCollectionThread.setProductMetricsMonitoringThread(productMetricsThread);
				}
			}
		}
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Network Product Metrics Data Collection Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Network Product Metrics Data Collection Thread - no errors found.");
			}
		}
	}
	
	/**
	 * Uses 20 minutes plus INTERVAL_BUFFER, which equals the 21 minutes used elsewhere.
	 */
	private void checkSaveProductMetricsDataCollectionThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Save Product Metrics Data Collection thread.
		if (saveProductMetricsDataCollectionThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Save Product Metrics Data Collection Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Save Product Metrics Data Collection Thread...");
			if (saveProductMetricsDataCollectionThread == null) {
				logger.debug("Save Product Metrics Data Collection Thread is null.");
			} else {
				if (saveProductMetricsDataCollectionThread.isAlive()) {
					logger.debug("Save Product Metrics Data Collection Thread is alive.");
					logger.debug("Save Product Metrics Data Collection Thread state: " + saveProductMetricsDataCollectionThread.getState());
				} else {
					logger.debug("Save Product Metrics Data Collection Thread is not alive.");
				}
				if (saveProductMetricsDataCollectionThread.isShuttingDown()) {
					logger.debug("Save Product Metrics Data Collection Thread is shutting down.");
				} else {
					logger.debug("Save Product Metrics Data Collection Thread is not shutting down.");
				}
			}
		}
		// The Save Product Metrics Data Collection Thread is only monitored when an instance was supplied at construction.
		if (this.monitorSaveProductMetricsDataCollectionThread) {
			if (saveProductMetricsDataCollectionThread == null || (!saveProductMetricsDataCollectionThread.isAlive() && !saveProductMetricsDataCollectionThread.isShuttingDown())) {
				// The Save Product Metrics Data Collection thread has unexpectedly terminated.
				logger.warn("Save Product Metrics Data Collection Thread is not active - it will be restarted.");
				// Send the status to the Host depending on whether we can.
				sendStatusToHost(rbh.getMsg("thread_ended", SAVE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME), "20");
				// Send a message to the QSYSOPR, depending on whether we can.
				sendMessageToAdministrator(THREAD_ENDED_MSG_ID, SAVE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
				errorsFound = true;
				
				// Attempt to restart the Save Product Metrics Data Collection thread.
				nodeStartup.startSaveProductMetricsDataCollection();
			}
			else {
				// We may have a Save Product Metrics Data Collection Thread but it may not be responding anymore.
				// The thread must show activity at least every 20 minutes plus INTERVAL_BUFFER.
				long lastActivity = saveProductMetricsDataCollectionThread.getLastActivityTime();

				// See how long the thread has been idle based on number of milliseconds
				// since the last time the thread was active plus INTERVAL_BUFFER.
				long maxInactivity = 20 * 60 * 1000;
				long maxLastActivity =
					System.currentTimeMillis() - maxInactivity - INTERVAL_BUFFER;
				
				if (lastActivity < maxLastActivity) {
					// We have not heard from the Save Product Metrics Data Collection Thread in too long...it appears 
					// to be unresponsive.
					// But, there is a special case that should be checked.  If we are connected to the
					// Host and the time stamp still hasn't changed...then something is wrong!
					if (nodePeer.isConnectedAndReady() &&
						saveProductMetricsDataCollectionThread.getLastActivityTime() == lastActivity) {
						logger.warn("Save Product Metrics Data Collection Thread appears to be unresponsive - the Node will need to be restarted.");
						// Send the status to the Host depending on whether we can.
						sendStatusToHost(rbh.getMsg("thread_unresponsive", SAVE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME), "10");
						// Send a message to the QSYSOPR, depending on whether we can.
						sendMessageToAdministrator(NODE_ERROR_MSG_ID, SAVE_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
						errorsFound = true;
						saveProductMetricsDataCollectionThreadWarningSent = true;
					}
				}
			}
			
			// If the Save Product Metrics Data Collection Thread is running, verify that it has a
			// product metrics monitoring thread - if not, give it the Product Metrics Monitoring Thread.
			if (saveProductMetricsDataCollectionThread != null && saveProductMetricsDataCollectionThread.isAlive() && !saveProductMetricsDataCollectionThread.isShuttingDown()) {
				// The Save Product Metrics Data Collection thread is alive...verify it has a Product Metrics Monitoring thread
				if (!saveProductMetricsDataCollectionThread.hasProductMetricsMonitoringThread()) {
					// The Save Product Metrics Data Collection thread has lost it's monitoring thread
					// Reset the productMetricsMonitoringThread
					if (productMetricsThread != null) {
						logger.debug("Resetting productMetricsMonitoringThread for Save to " + productMetricsThread.toString());
						saveProductMetricsDataCollectionThread.setProductMetricsMonitoringThread(productMetricsThread);
					}
				}
			}
		}
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Save Product Metrics Data Collection Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Save Product Metrics Data Collection Thread - no errors found.");
			}
		}
	}
	
	/**
	 * The same pattern as the other product collectors: ended means restart, and stale means one
	 * warning with a 21 minute limit.
	 */
	private void checkReportsProductMetricsDataCollectionThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Reports Product Metrics Data Collection thread.
		if (reportsProductMetricsDataCollectionThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Reports Product Metrics Data Collection Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Reports Product Metrics Data Collection Thread...");
			if (reportsProductMetricsDataCollectionThread == null) {
				logger.debug("Reports Product Metrics Data Collection Thread is null.");
			} else {
				if (reportsProductMetricsDataCollectionThread.isAlive()) {
					logger.debug("Reports Product Metrics Data Collection Thread is alive.");
					logger.debug("Reports Product Metrics Data Collection Thread state: " + reportsProductMetricsDataCollectionThread.getState());
				} else {
					logger.debug("Reports Product Metrics Data Collection Thread is not alive.");
				}
				if (reportsProductMetricsDataCollectionThread.isShuttingDown()) {
					logger.debug("Reports Product Metrics Data Collection Thread is shutting down.");
				} else {
					logger.debug("Reports Product Metrics Data Collection Thread is not shutting down.");
				}
			}
		}
		// The Reports Product Metrics Data Collection Thread is only monitored when an instance was supplied at construction.
		if (this.monitorReportsProductMetricsDataCollectionThread) {
			if (reportsProductMetricsDataCollectionThread == null || (!reportsProductMetricsDataCollectionThread.isAlive() && !reportsProductMetricsDataCollectionThread.isShuttingDown())) {
				// The Reports Product Metrics Data Collection thread has unexpectedly terminated.
				logger.warn("Reports Product Metrics Data Collection Thread is not active - it will be restarted.");
				// Send the status to the Host depending on whether we can.
				sendStatusToHost(rbh.getMsg("thread_ended", REPORTS_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME), "20");
				// Send a message to the QSYSOPR, depending on whether we can.
				sendMessageToAdministrator(THREAD_ENDED_MSG_ID, REPORTS_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
				errorsFound = true;
				
				// Attempt to restart the Reports Product Metrics Data Collection thread.
				nodeStartup.startReportsProductMetricsDataCollection();
			}
			else {
				// We may have a Reports Product Metrics Data Collection Thread but it may not be responding anymore.
				// The thread must show activity at least every 21 minutes.
				long lastActivity = reportsProductMetricsDataCollectionThread.getLastActivityTime();

				// See how long the thread has been idle based on number of milliseconds
				// since the last time the thread was active.
				long maxInactivity = 21 * 60 * 1000;
				long maxLastActivity =
					System.currentTimeMillis() - maxInactivity;
				
				if (lastActivity < maxLastActivity) {
					// We have not heard from the ReportsProductMetricsDataCollectionThread in too long...it appears 
					// to be unresponsive.
					// But, there is a special case that should be checked.  If we are connected to the
					// Host and the time stamp still hasn't changed...then something is wrong!
					if (nodePeer.isConnectedAndReady() &&
						reportsProductMetricsDataCollectionThread.getLastActivityTime() == lastActivity) {
						logger.warn("Reports Product Metrics Data Collection Thread appears to be unresponsive - the Node will need to be restarted.");
						// Send the status to the Host depending on whether we can.
						sendStatusToHost(rbh.getMsg("thread_unresponsive", REPORTS_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME), "10");
						// Send a message to the QSYSOPR, depending on whether we can.
						sendMessageToAdministrator(NODE_ERROR_MSG_ID, REPORTS_PRODUCT_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
						errorsFound = true;
						reportsProductMetricsDataCollectionThreadWarningSent = true;
					}
				}
			}
			
			// If the Reports Product Metrics Data Collection Thread is running, verify that it has a
			// product metrics monitoring thread - if not, give it the Product Metrics Monitoring Thread.
			if (reportsProductMetricsDataCollectionThread != null && reportsProductMetricsDataCollectionThread.isAlive() && !reportsProductMetricsDataCollectionThread.isShuttingDown()) {
				// The Reports Product Metrics Data Collection thread is alive...verify it has a Product Metrics Monitoring thread
				if (!reportsProductMetricsDataCollectionThread.hasProductMetricsMonitoringThread()) {
					// The Reports Product Metrics Data Collection thread has lost it's monitoring thread
					// Reset the productMetricsMonitoringThread
					if (productMetricsThread != null) {
						logger.debug("Resetting productMetricsMonitoringThread for Reports to " + productMetricsThread.toString());
						reportsProductMetricsDataCollectionThread.setProductMetricsMonitoringThread(productMetricsThread);
					}
				}
			}
		}
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Reports Product Metrics Data Collection Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Reports Product Metrics Data Collection Thread - no errors found.");
			}
		}
	}
	
	/**
	 * Reports and restarts an ended collector. Two different warnings can set the same flag, and
	 * either one stops all later checks of this thread.
	 */
	private void checkPerformanceMetricsDataCollectionThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Performance Metrics Data Collection thread.
		if (performanceMetricsDataCollectionThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Performance Metrics Data Collection Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Performance Metrics Data Collection Thread...");
			if (performanceMetricsDataCollectionThread == null) {
				logger.debug("Performance Metrics Data Collection Thread is null.");
			} else {
				if (performanceMetricsDataCollectionThread.isAlive()) {
					logger.debug("Performance Metrics Data Collection Thread is alive.");
					logger.debug("Performance Metrics Data Collection Thread state: " + performanceMetricsDataCollectionThread.getState());
				} else {
					logger.debug("Performance Metrics Data Collection Thread is not alive.");
				}
				if (performanceMetricsDataCollectionThread.isShuttingDown()) {
					logger.debug("Performance Metrics Data Collection Thread is shutting down.");
				} else {
					logger.debug("Performance Metrics Data Collection Thread is not shutting down.");
				}
			}
		}
		// If we do not have a Performance Metrics Data Collection Thread instance,
		// then there is a problem with the Performance Metrics Data Collection Thread - we need to
		// restart it.
		if (performanceMetricsDataCollectionThread == null || (!performanceMetricsDataCollectionThread.isAlive() && !performanceMetricsDataCollectionThread.isShuttingDown())) {
			// The Performance Metrics Data Collection thread has unexpectedly terminated.
			logger.warn("Performance Metrics Data Collection Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", PERFORMANCE_METRICS_DATA_COLLECTION_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, PERFORMANCE_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the Performance Metrics Data Collection thread.
			nodeStartup.startPerformanceMetricsDataCollection();
		} else {
			// We may have a Performance Metrics Data Collection Thread but it may not be responding anymore.
			// The thread must show activity at least every 61 minutes.
			
			// We need to get the Node Configuration so we only check these systems if we are collecting metrics for Performance data.
			NodeConfig config = (NodeConfig)nodePeer.getConfig();
			
			// When performance metrics are turned off, a live collection thread is never judged
			// unresponsive.
			if (config.isDoPerformanceMetrics()) {
				long lastActivity = performanceMetricsDataCollectionThread.getLastActivityTime();
				long lastSuccessfulCollection = performanceMetricsDataCollectionThread.getLastSuccessfulCollection();

				// See how long the thread has been idle based on number of milliseconds
				// since the last time the thread was active.
				long maxInactivity = 61 * 60 * 1000;
				long maxLastActivity =
					System.currentTimeMillis() - maxInactivity;
				
				if (lastActivity < maxLastActivity) {
					// We have not heard from the Performance Metrics Data Collection Thread in too long...it appears 
					// to be unresponsive.
					// But, there is a special case that should be checked.  If we are connected to the
					// Host and the time stamp still hasn't changed...then something is wrong!
					if (nodePeer.isConnectedAndReady() &&
						performanceMetricsDataCollectionThread.getLastActivityTime() == lastActivity) {
						logger.warn("Performance Metrics Data Collection Thread appears to be unresponsive - the Node will need to be restarted.");
						// Send the status to the Host depending on whether we can.
						sendStatusToHost(rbh.getMsg("thread_unresponsive", PERFORMANCE_METRICS_DATA_COLLECTION_PROCESS_NAME), "10");
						// Send a message to the QSYSOPR, depending on whether we can.
						sendMessageToAdministrator(NODE_ERROR_MSG_ID, PERFORMANCE_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
						errorsFound = true;
						performanceMetricsDataCollectionThreadWarningSent = true;
					}
				}
				
				// If we are getting lastActivityTime updates but the lastSuccessfulCollection is
				// more than two hours older, warn the administrator via message.
				if (lastActivity - lastSuccessfulCollection > 7200000 &&
					nodePeer.isConnectedAndReady() &&
					performanceMetricsDataCollectionThread.getLastSuccessfulCollection() == lastSuccessfulCollection) {
					logger.warn("Performance Metrics Data Collection Thread has not collected metrics for too long.  Check the configuration.");
					// Send the status to the Host depending on whether we can.
					sendStatusToHost(rbh.getMsg("performance_metrics_failing"), "10");
					// Send a message to the QSYSOPR, depending on whether we can.
					sendMessageToAdministrator(THREAD_ERROR_MSG_ID, PERFORMANCE_METRICS_DATA_COLLECTION_PROCESS_NAME.getBytes());
					errorsFound = true;
					// This shares the warning flag with the unresponsive check. After either
					// warning, this thread is never checked again, not even for having ended.
					performanceMetricsDataCollectionThreadWarningSent = true;
				}
			}
		}
		
		// If the Performance Metrics Data Collection Thread is running, verify that it has a
		// performance metrics monitoring thread - if not, give it the Performance Metrics Monitoring Thread.
		if (performanceMetricsDataCollectionThread != null && performanceMetricsDataCollectionThread.isAlive() && !performanceMetricsDataCollectionThread.isShuttingDown()) {
			// The Performance Metrics Data Collection thread is alive...verify it has a Performance Metrics Monitoring thread
			if (!performanceMetricsDataCollectionThread.hasPerformanceMetricsMonitoringThread()) {
				// The Performance Metrics Data Collection thread has lost it's monitoring thread
				// Reset the performanceMetricsMonitoringThread
				if (performanceMetricsThread != null) {
					logger.debug("Resetting performanceMetricsMonitoringThread to " + performanceMetricsThread.toString());
					performanceMetricsDataCollectionThread.setPerformanceMetricsMonitoringThread(performanceMetricsThread);
				}
			}
		}
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Performance Metrics Data Collection Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Performance Metrics Data Collection Thread - no errors found.");
			}
		}
	}
	
	/**
	 * The summarizer is always checked, whatever the metrics settings. Its staleness test is 61
	 * minutes with no buffer.
	 */
	private void checkPerformanceMetricsDataSummarizationThread() {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Performance Metrics Data Summarization thread.
		if (performanceMetricsDataSummarizationThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Performance Metrics Data Summarization Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Performance Metrics Data Summarization Thread...");
			if (performanceMetricsDataSummarizationThread == null) {
				logger.debug("Performance Metrics Data Summarization Thread is null.");
			} else {
				if (performanceMetricsDataSummarizationThread.isAlive()) {
					logger.debug("Performance Metrics Data Summarization Thread is alive.");
					logger.debug("Performance Metrics Data Summarization Thread state: " + performanceMetricsDataSummarizationThread.getState());
				} else {
					logger.debug("Performance Metrics Data Summarization Thread is not alive.");
				}
				if (performanceMetricsDataSummarizationThread.isShuttingDown()) {
					logger.debug("Performance Metrics Data Summarization Thread is shutting down.");
				} else {
					logger.debug("Performance Metrics Data Summarization Thread is not shutting down.");
				}
			}
		}
		// If we do not have a Performance Metrics Data Summarization Thread instance,
		// then there is a problem with the Performance Metrics Data Summarization Thread - we need to
		// restart it.
		if (performanceMetricsDataSummarizationThread == null || (!performanceMetricsDataSummarizationThread.isAlive() && !performanceMetricsDataSummarizationThread.isShuttingDown())) {
			// The Performance Metrics Data Summarization thread has unexpectedly terminated.
			logger.warn("Performance Metrics Data Summarization Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", PERFORMANCE_METRICS_DATA_SUMMARIZATION_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, PERFORMANCE_METRICS_DATA_SUMMARIZATION_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the Performance Metrics Data Summarization thread.
			nodeStartup.startPerformanceMetricsDataSummarization();
		} else {
			// We may have a Performance Metrics Data Summarization Thread but it may not be responding anymore.
			// The thread must show activity at least every 61 minutes.
			long lastActivity = performanceMetricsDataSummarizationThread.getLastActivityTime();

			// See how long the thread has been idle based on number of milliseconds
			// since the last time the thread was active.
			long maxInactivity = 61 * 60 * 1000;
			long maxLastActivity =
				System.currentTimeMillis() - maxInactivity;
			
			if (lastActivity < maxLastActivity) {
				// We have not heard from the Performance Metrics Data Summarization Thread in too long...it appears 
				// to be unresponsive.
				// But, there is a special case that should be checked.  If we are connected to the
				// Host and the time stamp still hasn't changed...then something is wrong!
				if (nodePeer.isConnectedAndReady() &&
					performanceMetricsDataSummarizationThread.getLastActivityTime() == lastActivity) {
					logger.warn("Performance Metrics Data Summarization Thread appears to be unresponsive - the Node will need to be restarted.");
					// Send the status to the Host depending on whether we can.
					sendStatusToHost(rbh.getMsg("thread_unresponsive", PERFORMANCE_METRICS_DATA_SUMMARIZATION_PROCESS_NAME), "10");
					// Send a message to the QSYSOPR, depending on whether we can.
					sendMessageToAdministrator(NODE_ERROR_MSG_ID, PERFORMANCE_METRICS_DATA_SUMMARIZATION_PROCESS_NAME.getBytes());
					errorsFound = true;
					performanceMetricsDataSummarizationThreadWarningSent = true;
				}
			}
		}
		
		// If the Performance Metrics Data Summarization Thread is running, verify that it has a
		// performance metrics monitoring thread - if not, give it the Performance Metrics Monitoring Thread.
		if (performanceMetricsDataSummarizationThread != null && performanceMetricsDataSummarizationThread.isAlive() && !performanceMetricsDataSummarizationThread.isShuttingDown()) {
			// The Performance Metrics Data Summarization thread is alive...verify it has a Performance Metrics Monitoring thread
			if (!performanceMetricsDataSummarizationThread.hasPerformanceMetricsMonitoringThread()) {
				// The Performance Metrics Data Summarization thread has lost it's monitoring thread
				// Reset the performanceMetricsMonitoringThread
				if (performanceMetricsThread != null) {
					logger.debug("Resetting performanceMetricsMonitoringThread to " + performanceMetricsThread.toString());
					performanceMetricsDataSummarizationThread.setPerformanceMetricsMonitoringThread(performanceMetricsThread);
				}
			}
		}
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Performance Metrics Data Summarization Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Performance Metrics Data Summarization Thread - no errors found.");
			}
		}
	}
	
	/**
	 * Reports and restarts an ended status thread. It reports a stale one once, unless the thread
	 * is sleeping indefinitely while it waits for a Host.
	 */
	private void checkStatusMonitoringThread(NodeConfig nodeConfig) {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Status Monitoring thread.
		if (statusThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Status Monitoring Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Status Monitoring Thread...");
			if (statusThread == null) {
				logger.debug("Status Monitoring Thread is null.");
			} else {
				if (statusThread.isAlive()) {
					logger.debug("Status Monitoring Thread is alive.");
					logger.debug("Status Monitoring Thread state: " + statusThread.getState());
				} else {
					logger.debug("Status Monitoring Thread is not alive.");
				}
				if (statusThread.isShuttingDown()) {
					logger.debug("Status Monitoring Thread is shutting down.");
				} else {
					logger.debug("Status Monitoring Thread is not shutting down.");
				}
			}
		}
		// If we do not have a Status Monitoring Thread instance,
		// then there is a problem with the Enterprise Status Monitoring Thread - we need to
		// restart it.
		if (statusThread == null || (!statusThread.isAlive() && !statusThread.isShuttingDown())) {
			// The Status Monitoring thread has unexpectedly terminated.
			logger.warn("Status Monitoring Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", STATUS_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, STATUS_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the Enterprise Status Monitoring thread.
			nodeStartup.startStatusMonitoring();
		} else {
			// We may have a Status Monitoring Thread but it may not be responding anymore.
			//
			// If the Status Monitoring Thread is sleeping indefinitely, it is waiting
			// for a Host connection and is not checked.
			if (!statusThread.isSleepingIndefinately()) {
				// The Status Monitoring Thread is waiting based on the amount
				// of time specified in the Node Configuration.  So, we should check the 
				// last activity time to make sure it is not too old.
				long lastActivity = statusThread.getLastActivityTime();
				// The value of the Interval to use depends on whether the sleep time is greater
				// than the response wait time.
				// See how long the thread has been idle based on number of milliseconds
				// since the last time the thread was active.
				long maxInactivity;
				// Strictly greater uses the sleep wait. Otherwise the response wait is used, so
				// equal values give the same limit.
				if (nodeConfig.getStatusSleepWait() > nodeConfig.getStatusResponseWait()) {
					// The config.getStatusSleepWait() > config.getStatusResponseWait
					// and so, the time to account for is the config.getStatusSleepWait().
					maxInactivity = nodeConfig.getStatusSleepWait();
				} else {
					// The config.getStatusResponseWait() >= config.getStatusSleepWait()
					// and so, the time to account for is the config.getStatusResponseWait().
					maxInactivity = nodeConfig.getStatusResponseWait();
				}
				
				// For example, sleep 600,000 ms and response 300,000 ms give now minus 660,000 ms,
				// so 11 minutes of silence triggers the check below.
				long maxLastActivity =
					System.currentTimeMillis() - maxInactivity - INTERVAL_BUFFER;
					
				if (lastActivity < maxLastActivity) {
					// We have not heard from the Status Monitoring Thread in too long...it appears to be unresponsive.
					// But, there is a special case that should be checked.  If we are connected to the
					// Host and the time stamp still hasn't changed...then something is wrong!
					if (nodePeer.isConnectedAndReady() &&
						statusThread.getLastActivityTime() == lastActivity) {
						logger.warn("Status Monitoring Thread appears to be unresponsive - the Node will need to be restarted.");
						// Send the status to the Host depending on whether we can.
						sendStatusToHost(rbh.getMsg("thread_unresponsive", STATUS_PROCESS_NAME), "10");
						// Send a message to the QSYSOPR, depending on whether we can.
						sendMessageToAdministrator(NODE_ERROR_MSG_ID, STATUS_PROCESS_NAME.getBytes());
						errorsFound = true;
						// Once set, the status thread is never checked again by this object. A
						// thread that ends is reported and restarted on every cycle instead,
						// because that path leaves the flag clear.
						statusThreadWarningSent = true;
					}
				}
			} else {
				logger.debug("Status Monitoring Thread is waiting for a Host connection.");
			}
		}
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Status Monitoring Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Status Monitoring Thread - no errors found.");
			}
		}
	}
	
	/**
	 * Sends one status message to the current Host and waits up to responseWaitTime for the reply.
	 * It does nothing while shutting down or when messageText is null. Failures are logged and
	 * never thrown, so a check can report and restart in the same pass.
	 */
	private void sendStatusToHost(String messageText, String severity) {
		// If we are shutting down, there is no point in sending any messages!
		// Also, we can't send if the requester didn't supply some message text.
		CommandResponse response = null;
		if (shuttingDown || messageText == null) {
			return;
		}
		// When the Node is not connected, the status is dropped with a warning, not queued. The
		// administrator message is still sent separately.
		if (nodePeer.isConnectedAndReady()) {
			// Get the current time stamp
			Timestamp currentDateTime = new Timestamp(0);
			currentDateTime.setTime(System.currentTimeMillis());
			// Get the Node Configuration
			NodeConfig config = (NodeConfig)nodePeer.getConfig();
			StatusRequest request = new StatusRequest();
			request.setRequestMode(0);
			request.setNodeDateTime(currentDateTime);
			request.setSeverity(severity);
			// The Host is told that no reply is needed, yet sendEnvelopeAndWait below still waits
			// for one. A missing reply costs up to responseWaitTime on this thread before the next
			// check runs.
			request.setReplyRequired(false); // tells the Host that the Node will not wait on a response to the Status Request
			request.setText(messageText);
			// Get the Product Instance Data Manager object
			ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(suffix);
			try {
				// Get the Node's Product Instance data
				ProductInstance nodeProductInstance = productInstanceDM.get(new ProductIID(config.getProductIID()));
				// Now we can get the remaining information that we will use
				// for the Status Request's header information
				request.setSourceProductIID(nodeProductInstance.getProductIID().getID());
				request.setNodeSystemIID(nodeProductInstance.getSystemIID());
				request.setProductName(nodeProductInstance.getName());
				request.setLocation(nodeProductInstance.getLocation());
				request.setNodeProductIID(nodeProductInstance.getProductIID().getID());
			} catch (Exception ex) {
				// We were having a problem getting the Product Instance information
				// This isn't good but let's try and send the Request anyway using default values
				logger.debug("Error retrieving Node Properties...using defaults.", ex);
				request.setSourceProductIID(config.getProductIID());
				request.setNodeSystemIID(config.getSystemIID());
				request.setProductName("NETNODE");
				request.setLocation("RBTNETNODE");
				request.setNodeProductIID(config.getProductIID());
			}
			if (logger.isDebugEnabled()) {
				if (nodePeer.isConnectedToPrimaryHost()) {
					logger.debug("Sending a Status Request to the Primary Host: " + nodePeer.getCurrentHost().findName() + ":" + nodePeer.getCurrentHost().getPort());
				} else {
					logger.debug("Sending a Status Request to the Alternate Host: " + nodePeer.getCurrentHost().findName() + ":" + nodePeer.getCurrentHost().getPort());
				}
			}
			Envelope env = new Envelope();
			Envelope responseEnv = new Envelope();
			try {
				//Make a new StatusCommand to send off
				StatusCommand cmd = new StatusCommand();

				//Make sure this goes back to us
				cmd.setSource(nodePeer.getRemotePeerID());

				//Put the Status Request into the StatusCommand
				cmd.setStatusRequests(new StatusRequest[] { request });

				//Put the StatusCommand into the envelope
				env.setDestination(nodePeer.getCurrentHostPeerID());
				env.setPayload(cmd);

				//Send the envelope to our peer and wait up to the configured response wait time.
				responseEnv = nodePeer.sendEnvelopeAndWait(env, responseWaitTime);
				if (responseEnv != null) {
					//Yay, we got something from the other side!
					//Extract the payload from the Envelope
					response = (CommandResponse)responseEnv.getPayload();
				} else {
					//Hmm, we timed out waiting for a StatusResponse.
					logger.error("A timeout occurred while waiting for a Status Response!");
					logger.info("This timeout can be avoided by one of the following methods:");
					logger.info("  Reduce the Node Configuration's StatusBlockSize to be a smaller value.");
					logger.info("  Increase the Node Configuration's StatusResponseWait to be a larger value.");
				}
			} catch (Exception ex) {
				//Hmm, an exception occurred while making this call
				logger.error("Error sending the Status Request to the Host.", ex);
			}
			// A null or wrongly typed payload is only logged. The caller never sees whether the
			// status was accepted.
			if (response == null || !(response instanceof StatusResponse)) {
				//We did not receive a StatusResponse.
				logger.error("Response received from the Host is not a valid Status Response.");
			}
		} else {
			logger.warn("Cannot send a Network Health Status Request, the Node is not connected to a Host!");
		}
	}
	
	/**
	 * The whole check, restart included, is skipped while product metrics are turned off.
	 */
	private void checkProductMetricsMonitoringThread(NodeConfig nodeConfig) {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Product Metrics Monitoring thread.
		if (productMetricsThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Product Metrics Monitoring Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Product Metrics Monitoring Thread...");
			if (productMetricsThread == null) {
				logger.debug("Product Metrics Monitoring Thread is null and may be turned off.");
			} else {
				if (productMetricsThread.isAlive()) {
					logger.debug("Product Metrics Monitoring Thread is alive.");
					logger.debug("Product Metrics Monitoring Thread state: " + productMetricsThread.getState());
				} else {
					logger.debug("Product Metrics Monitoring Thread is not alive.");
				}
				if (productMetricsThread.isShuttingDown()) {
					logger.debug("Product Metrics Monitoring Thread is shutting down.");
				} else {
					logger.debug("Product Metrics Monitoring Thread is not shutting down.");
				}
			}
		}
		// Only check and/or restart the Product Metrics Monitoring Thread if Node Configuration indicates that Product Metrics monitoring should occur
		if (nodeConfig.isDoProductMetrics()) {
			// If we do not have a Product Metrics Monitoring Thread instance,
			// then there is a problem with the Product Metrics Monitoring Thread - we need to
			// restart it.
			if (productMetricsThread == null || (!productMetricsThread.isAlive() && !productMetricsThread.isShuttingDown())) {
				// The Product Metrics Monitoring thread has unexpectedly terminated.
				logger.warn("Product Metrics Monitoring Thread is not active - it will be restarted.");
				// Send the status to the Host depending on whether we can.
				sendStatusToHost(rbh.getMsg("thread_ended", PRODUCT_METRICS_PROCESS_NAME), "20");
				// Send a message to the QSYSOPR, depending on whether we can.
				sendMessageToAdministrator(THREAD_ENDED_MSG_ID, PRODUCT_METRICS_PROCESS_NAME.getBytes());
				errorsFound = true;
				
				// Attempt to restart the Product Metrics Monitoring thread.
				nodeStartup.startProductMetricsMonitoring();
			} else {
				// We may have a Product Metrics Monitoring Thread but it may not be responding anymore.
				//
				// If the Product Metrics Monitoring Thread is sleeping indefinitely, it is waiting
				// for a Host connection and is not checked.
				if (!productMetricsThread.isSleepingIndefinitely()) {
					// The Product Metrics Monitoring Thread is waiting based on the amount
					// of time specified in the Node Configuration.  So, we should check the 
					// last activity time to make sure it is not too old.
					long lastActivity = productMetricsThread.getLastActivityTime();
					// The value of the Interval to use depends on whether the sleep time is greater
					// than the response wait time.
					// See how long the thread has been idle based on number of milliseconds
					// since the last time the thread was active.
					long maxInactivity;
					// The same max(sleep, response) plus INTERVAL_BUFFER rule as the status
					// thread, using the product metrics settings.
					if (nodeConfig.getProductMetricsSleepWait() > nodeConfig.getProductMetricsResponseWait()) {
						// The config.getProductMetricsSleepWait() > config.getProductMetricsResponseWait
						// and so, the time to account for is the config.getProductMetricsSleepWait().
						maxInactivity = nodeConfig.getProductMetricsSleepWait();
					} else {
						// The config.getProductMetricsResponseWait() >= config.getProductMetricsSleepWait()
						// and so, the time to account for is the config.getProductMetricsResponseWait().
						maxInactivity = nodeConfig.getProductMetricsResponseWait();
					}
					
					long maxLastActivity =
						System.currentTimeMillis() - maxInactivity - INTERVAL_BUFFER;
						
					if (lastActivity < maxLastActivity) {
						// We have not heard from the Product Metrics Monitoring Thread in too long...it appears to be unresponsive.
						// But, there is a special case that should be checked.  If we are connected to the
						// Host and the time stamp still hasn't changed...then something is wrong!
						if (nodePeer.isConnectedAndReady() &&
							productMetricsThread.getLastActivityTime() == lastActivity) {
							logger.warn("Product Metrics Monitoring Thread appears to be unresponsive - the Node will need to be restarted.");
							// Send the status to the Host depending on whether we can.
							sendStatusToHost(rbh.getMsg("thread_unresponsive", PRODUCT_METRICS_PROCESS_NAME), "10");
							// Send a message to the QSYSOPR, depending on whether we can.
							sendMessageToAdministrator(NODE_ERROR_MSG_ID, PRODUCT_METRICS_PROCESS_NAME.getBytes());
							errorsFound = true;
							productMetricsThreadWarningSent = true;
						}
					}
				} else {
					logger.debug("Product Metrics Monitoring Thread is waiting for a Host connection.");
				}
			}
		}
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Product Metrics Monitoring Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Product Metrics Monitoring Thread - no errors found.");
			}
		}
	}
	
	/**
	 * Always checked, regardless of the performance metrics setting.
	 */
	private void checkPerformanceMetricsMonitoringThread(NodeConfig nodeConfig) {
		boolean errorsFound = false;
		
		// See if we have already sent a status and message for the Performance Metrics Monitoring thread.
		if (performanceMetricsThreadWarningSent) {
			// Yes a warning has already been sent - no need to check it anymore.
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping Performance Metrics Monitoring Thread...warning has already been sent.");
			}
			return; // exit the method
		}
		
		// Unlike the other checks, there is no per-thread debug dump here. A null
		// performanceMetricsThread is handled only by the restart test below.
		if (logger.isDebugEnabled()) {
			logger.debug("Checking Performance Metrics Monitoring Thread...");
		}
		
		// If we do not have a Performance Metrics Monitoring Thread instance,
		// then there is a problem with the Performance Metrics Monitoring Thread - we need to
		// restart it.
		if (performanceMetricsThread == null || (!performanceMetricsThread.isAlive() && !performanceMetricsThread.isShuttingDown())) {
			// The Performance Metrics Monitoring thread has unexpectedly terminated.
			logger.warn("Performance Metrics Monitoring Thread is not active - it will be restarted.");
			// Send the status to the Host depending on whether we can.
			sendStatusToHost(rbh.getMsg("thread_ended", PERFORMANCE_METRICS_PROCESS_NAME), "20");
			// Send a message to the QSYSOPR, depending on whether we can.
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, PERFORMANCE_METRICS_PROCESS_NAME.getBytes());
			errorsFound = true;
			
			// Attempt to restart the Performance Metrics Monitoring thread.
			nodeStartup.startPerformanceMetricsMonitoring();
		} else {
			// We may have a Performance Metrics Monitoring Thread but it may not be responding anymore.
			//
			// If the Performance Metrics Monitoring Thread is sleeping indefinitely, it is waiting
			// for a Host connection and is not checked.
			if (!performanceMetricsThread.isSleepingIndefinitely()) {
				// The Performance Metrics Monitoring Thread is waiting based on the amount
				// of time specified in the Node Configuration.  So, we should check the 
				// last activity time to make sure it is not too old.
				long lastActivity = performanceMetricsThread.getLastActivityTime();
				// The value of the Interval to use depends on whether the sleep time is greater
				// than the response wait time.
				// See how long the thread has been idle based on number of milliseconds
				// since the last time the thread was active.
				long maxInactivity;
				// The same max(sleep, response) plus INTERVAL_BUFFER rule, using the performance
				// metrics settings.
				if (nodeConfig.getPerformanceMetricsSleepWait() > nodeConfig.getPerformanceMetricsResponseWait()) {
					// The config.getPerformanceMetricsSleepWait() > config.getPerformanceMetricsResponseWait
					// and so, the time to account for is the config.getPerformanceMetricsSleepWait().
					maxInactivity = nodeConfig.getPerformanceMetricsSleepWait();
				} else {
					// The config.getPerformanceMetricsResponseWait() >= config.getPerformanceMetricsSleepWait()
					// and so, the time to account for is the config.getPerformanceMetricsResponseWait().
					maxInactivity = nodeConfig.getPerformanceMetricsResponseWait();
				}
				
				long maxLastActivity =
					System.currentTimeMillis() - maxInactivity - INTERVAL_BUFFER;
					
				if (lastActivity < maxLastActivity) {
					// We have not heard from the Performance Metrics Monitoring Thread in too long...it appears to be unresponsive.
					// But, there is a special case that should be checked.  If we are connected to the
					// Host and the time stamp still hasn't changed...then something is wrong!
					if (nodePeer.isConnectedAndReady() &&
						performanceMetricsThread.getLastActivityTime() == lastActivity) {
						logger.warn("Performance Metrics Monitoring Thread appears to be unresponsive - the Node will need to be restarted.");
						// Send the status to the Host depending on whether we can.
						sendStatusToHost(rbh.getMsg("thread_unresponsive", PERFORMANCE_METRICS_PROCESS_NAME), "10");
						// Send a message to the QSYSOPR, depending on whether we can.
						sendMessageToAdministrator(NODE_ERROR_MSG_ID, PERFORMANCE_METRICS_PROCESS_NAME.getBytes());
						errorsFound = true;
						performanceMetricsThreadWarningSent = true;
					}
				}
			} else {
				logger.debug("Performance Metrics Monitoring Thread is waiting for a Host connection.");
			}
		}
		if (logger.isDebugEnabled()) {
			if (errorsFound) {
				logger.debug("Finished Checking Performance Metrics Monitoring Thread - errors have been reported.");
			} else {
				logger.debug("Finished Checking Performance Metrics Monitoring Thread - no errors found.");
			}
		}
	}

	/**
	 * Sends an administrator message by ID for this suffix. The data is the process name bytes in
	 * the platform default charset. It does nothing while shutting down or when messageID is null.
	 * Only ResourceUnavailableException is caught; any other exception reaches the caller's
	 * per-check catch, after the restart decision has already been made.
	 */
	private void sendMessageToAdministrator(String messageID, byte [] messageData) {
		// If we are shutting down, there is no point in sending any messages!
		if (shuttingDown || messageID == null) {
			return;
		}
		SendMessageAM msgMgr = NetworkMRHelper.getSendMessageAM(this.suffix);
		try {
			// "RBNMSG2" is passed through unchanged to the message manager along with the suffix.
			msgMgr.sendAdministratorMessage(messageID, "RBNMSG2", this.suffix, messageData);
		} catch (ResourceUnavailableException ex) {
			logger.warn("Error sending a Node Health message to QSYSOPR.", ex);
		}
	}
}
