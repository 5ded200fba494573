/*
 * Runs a background watchdog that periodically inspects a set of host worker threads and restarts
 * or reports any that have stopped or stalled. Each pass of run calls checkThreadStatus, which
 * calls one check per worker in a fixed order. A check either finds its worker missing or dead, or
 * finds it alive with a last-activity time older than a configured interval plus a one-minute
 * buffer. In the first case it reports the end and asks HostStartup to start the worker again. In
 * the second it reports the worker as unresponsive once and then skips it on later passes. Reports
 * go out both as a status request to the remote host peer and as an administrator message. Between
 * passes the thread waits on a private lock, which wakeup and shutdown notify to end the wait
 * early.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.common.StatusCommand;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SendMessageAM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.sql.Timestamp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps references to the workers it watches. The setters replace those references, and each check
 * reads the current one when it runs, so a replaced worker is tested from the next pass on.
 */
public class HostHealthMonitoringThread extends Thread
{
	/**
	 * Resolves the process display names below and the localized status texts passed to
	 * sendStatus.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostHealthMonitoringThread.class.getName());
	private static Logger logger = LogManager.getLogger(HostHealthMonitoringThread.class);
    /**
     * Administrator message ID sent when a worker is alive but its last activity is too old.
     * THREAD_ENDED_MSG_ID is used instead when a worker is missing or dead and is being restarted.
     */
    private static final String HOST_ERROR_MSG_ID = "STD9002";
    private static final String THREAD_ENDED_MSG_ID = "STD9001";
    /**
     * Display names of the watched processes, read from the resource bundle once at class load.
     * They fill the status text and, as bytes, the administrator message data.
     */
    private static final String CONSOLE_MERGE_PROCESS_NAME = rbh.getText("console_merge_process_name");
    private static final String LEGACY_DATA_QUEUE_PROCESS_NAME = rbh.getText("legacy_data_queue_process_name");
    private static final String HOST_DAILY_CLEANUP_PROCESS_NAME = rbh.getText("host_daily_cleanup_process_name");
    private static final String HOST_NOTIFICATION_PROCESS_NAME = rbh.getText("host_notification_process_name");
    private static final String HOST_SYNCHRONIZATION_PROCESS_NAME = rbh.getText("host_synchronization_process_name");
    private static final String REPORTS_MERGE_PROCESS_NAME = rbh.getText("reports_merge_process_name");
    private static final String LEGACY_PACKET_PROCESS_NAME = rbh.getText("legacy_packet_process_name");
    private static final String PACKET_DISTRIBUTION_PROCESS_NAME = rbh.getText("packet_distribution_process_name");
    private static final String STATUS_ACKNOWLEDGMENT_PROCESS_NAME = rbh.getText("status_acknowledgment_process_name");
    private static final String STATUS_ESCALATION_PROCESS_NAME = rbh.getText("status_escalation_process_name");
    private static final String SCHEDULE_MERGE_PROCESS_NAME = rbh.getText("schedule_merge_process_name");

    /**
     * Slack in milliseconds added to each worker's allowed idle interval before it counts as
     * unresponsive, so a worker that is only a little late finishing a cycle is not reported.
     */
    private static final int INTERVAL_BUFFER = 60000; //60 Seconds

	/**
	 * For the status-acknowledgement, console-merge and reports-merge workers, both a runner
	 * object and the Thread running it are kept. Liveness is read from the Thread, while activity
	 * time or shutdown state comes from the runner.
	 */
	private StatusEscalationMonitoringThread statusEscalationThread;
	private StatusAcknowledgementMonitoringThread statusAcknowledgementRunner;
	private Thread statusAcknowledgementThread;
	private LegacyDQProcessingThread legacyProcessingThread;
	private ConsoleMergeRequestMonitoringThread consoleMergeRequestRunner;
	private Thread consoleMergeRequestThread;
	private ReportsMergeRequestMonitoringThread reportsMergeRequestRunner;
	private Thread reportsMergeRequestThread;
	private ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread;
	private LegacyPacketThread legacyPacketThread;
	private PacketDistributionMonitoringThread packetDistributionThread;
	private HostNotificationServerThread hostNotificationServerThread;
	private HostValidationServerThread validationThread;
	private HostSynchronizationProcessingThread synchronizationProcessingThread;
    private HostDailyCleanupThread dailyCleanupThread;
    /**
     * Each is true only while the matching runner (for schedule merge, the thread object) is
     * non-null. When false, that merge check never reports or restarts anything, so passing null
     * turns the check off.
     */
    private boolean monitorConsoleMergeRequestThread;
    private boolean monitorReportsMergeRequestThread;
    private boolean monitorScheduleMergeRequestThread;
    /**
     * Once a flag is set, the matching check returns at once on every later pass, so an
     * unresponsive worker is reported a single time. The restart branches do not set these flags,
     * so a dead worker is reported and restarted on each pass until it stays up.
     */
    private boolean statusAcknowledgmentThreadWarningSent;
	private boolean statusEscalationThreadWarningSent;
	private boolean legacyDQProcessingThreadWarningSent;
	private boolean consoleMergeRequestThreadWarningSent;
	private boolean reportsMergeRequestThreadWarningSent;
	private boolean scheduleMergeRequestThreadWarningSent;
	private boolean legacyPacketThreadWarningSent;
	private boolean packetDistributionThreadWarningSent;
	private boolean hostNotificationServerThreadWarningSent;
	private boolean synchronizationProcessingThreadWarningSent;
	private boolean dailyCleanupThreadWarningSent;
	private HostPeer hostPeer;
	/**
	 * Read once in the constructor: the pause between passes and how long sendStatus waits for a
	 * reply. Both are milliseconds, as passed to wait and sendEnvelopeAndWait, and later config
	 * changes do not affect them.
	 */
	private int sleepTime;
	private int responseWaitTime;
	/**
	 * Monitor used only for the timed wait in run and the notifyAll in wakeup.
	 */
	private Object lockObject = new Object();
	/**
	 * Set by shutdown. It ends the run loop and suppresses all further status and administrator
	 * messages.
	 */
	private boolean shuttingDown;
	private String suffix;
	/**
	 * Used to start a fresh instance of any worker found missing or dead.
	 */
	private HostStartup hostStartup;
	
	/**
	 * Stores the workers as given, derives the three merge monitor flags from whether their
	 * runners are present, and reads the two wait intervals. The peer's getConfig must return a
	 * HostConfig, or the cast fails here.
	 */
	public HostHealthMonitoringThread(HostPeer hostPeer, String suffix,
									  StatusEscalationMonitoringThread statusEscalationThread,
									  StatusAcknowledgementMonitoringThread statusAcknowledgementRunner, Thread statusAcknowledgementThread,
									  LegacyDQProcessingThread legacyProcessor,
									  ConsoleMergeRequestMonitoringThread consoleMergeRequestRunner, Thread consoleMergeRequestThread,
									  ReportsMergeRequestMonitoringThread reportsMergeRequestRunner, Thread reportsMergeRequestThread, ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread,
									  LegacyPacketThread legacyPacketThread, PacketDistributionMonitoringThread packetDistributionThread,
									  HostNotificationServerThread hostNotificationServerThread,
									  HostValidationServerThread validationThread,
									  HostSynchronizationProcessingThread synchronizationProcessingThread,
									  HostDailyCleanupThread dailyCleanupThread,
									  HostStartup hostStartup)
	{
		super();
		this.hostPeer = hostPeer;
		this.suffix = suffix;
		this.statusEscalationThread = statusEscalationThread;
		this.statusAcknowledgementRunner = statusAcknowledgementRunner;
		this.statusAcknowledgementThread = statusAcknowledgementThread;
		this.legacyProcessingThread = legacyProcessor;
		this.consoleMergeRequestRunner = consoleMergeRequestRunner;
		this.monitorConsoleMergeRequestThread = (consoleMergeRequestRunner != null);
		this.consoleMergeRequestThread = consoleMergeRequestThread;
		this.reportsMergeRequestRunner = reportsMergeRequestRunner;
		this.monitorReportsMergeRequestThread = (reportsMergeRequestRunner != null);
		this.reportsMergeRequestThread = reportsMergeRequestThread;
		this.scheduleMergeRequestThread = scheduleMergeRequestThread;
		this.monitorScheduleMergeRequestThread = (scheduleMergeRequestThread != null);
		this.legacyPacketThread = legacyPacketThread;
		this.packetDistributionThread = packetDistributionThread;
		this.hostNotificationServerThread = hostNotificationServerThread;
		this.validationThread = validationThread;
		this.synchronizationProcessingThread = synchronizationProcessingThread;
		this.dailyCleanupThread = dailyCleanupThread;
		this.hostStartup = hostStartup;

		HostConfig config = (HostConfig)this.hostPeer.getConfig();
		this.sleepTime =  config.getHealthMonitorSleepWait();
		this.responseWaitTime = config.getEnterpriseStatusResponseWait();
	}
	
	/**
	 * Loops until shutdown: one health pass, then a timed wait of sleepTime ms that wakeup can cut
	 * short. A ResourceUnavailableException from the pass is logged, and the loop goes on to the
	 * next pass.
	 */
	@Override
	public void run()
	{
		boolean keepRunning = true;
		Thread currentThread = Thread.currentThread();
		currentThread.setName("Host Health Monitoring Thread");
		// Sets a priority below Thread.NORM_PRIORITY, which is 5.
		currentThread.setPriority(3);
		
		logger.debug("Starting Host Health Monitoring Thread...");
		
		// shuttingDown is tested before each pass and again before each wait, so a shutdown during
		// a pass ends the loop without waiting.
		while (keepRunning && !shuttingDown)
		{
			try
			{
				logger.debug("Checking Host Health...");
				checkThreadStatus();
				logger.debug("Finished checking Host Health.");
			}
			catch (ResourceUnavailableException ex)
			{
				logger.error("Error checking Host Health.", ex);
			}
			
			if (!shuttingDown)
			{
				try
				{
					synchronized (this.lockObject)
					{
						// wait releases the lock while sleeping. It returns after sleepTime ms, on
						// notifyAll from wakeup, or spuriously. In each case the loop runs another
						// pass unless shuttingDown is set. An interrupt lands in the catch, is
						// logged, and the loop continues.
						this.lockObject.wait(this.sleepTime);
					}
				}
				catch (Exception ex)
				{
					logger.error("Error sleeping...", ex);
				}
				
				logger.debug("Host Health Monitoring Thread wakeup requested.");
			}
		}
		
		logger.warn("Stopping Host Health Monitoring!");
	}
	
	/**
	 * Makes a waiting monitor thread start its next pass at once instead of after the rest of
	 * sleepTime. notifyAll must be called while holding lockObject, which the synchronized block
	 * provides. If the thread is mid-pass rather than waiting, the notify is lost, and the next
	 * pass comes only after a full wait.
	 */
	public void wakeup()
	{
		synchronized (this.lockObject)
		{
			try
			{
				this.lockObject.notifyAll();
			}
			catch (Exception ex)
			{
				logger.error("Error waking-up Host Health Monitoring Thread.", ex);
			}
		}
	}
	
	/**
	 * The flag is set before the wakeup so the woken loop sees it and stops. Messages from a pass
	 * still in progress are dropped, because sendStatus and sendMessageToAdministrator check the
	 * same flag.
	 */
	public void shutdown()
	{
		shuttingDown = true;
		
		wakeup();
	}
	
	/**
	 * Replaces the console merge runner and its thread. A null runner also turns off monitoring of
	 * this worker.
	 */
	public void setConsoleMergeRequestMonitoringThread(ConsoleMergeRequestMonitoringThread consoleMergeRequestRunner, Thread consoleMergeRequestThread)
	{
		this.consoleMergeRequestRunner = consoleMergeRequestRunner;
		this.monitorConsoleMergeRequestThread = (consoleMergeRequestRunner != null);
		this.consoleMergeRequestThread = consoleMergeRequestThread;
	}
	
	/**
	 * Replaces the reference the next legacy data queue check tests. Passing null makes that check
	 * report the worker as ended and restart it.
	 */
	public void setLegacyDQProcessingThread(LegacyDQProcessingThread legacyProcessingThread)
	{
		this.legacyProcessingThread = legacyProcessingThread;
	}
	
	/**
	 * As with the other non-merge setters, a null here makes the next check treat the worker as
	 * ended and restart it.
	 */
	public void setLegacyPacketThread(LegacyPacketThread legacyPacketThread)
	{
		this.legacyPacketThread = legacyPacketThread;
	}
	
	public void setPacketDistributionThread(PacketDistributionMonitoringThread packetDistributionThread)
	{
		this.packetDistributionThread = packetDistributionThread;
	}
	
	/**
	 * The daily cleanup check tests only liveness, so whatever instance is set here just needs to
	 * be alive or shutting down to pass.
	 */
	public void setHostDailyCleanupThread(HostDailyCleanupThread dailyCleanupThread)
	{
		this.dailyCleanupThread = dailyCleanupThread;
	}

	public void setHostNotificationServerThread(HostNotificationServerThread hostNotificationServerThread)
	{
		this.hostNotificationServerThread = hostNotificationServerThread;
	}
	
	public void setHostSynchronizationProcessingThread(HostSynchronizationProcessingThread synchronizationProcessingThread)
	{
		this.synchronizationProcessingThread = synchronizationProcessingThread;
	}
	
	/**
	 * The validation check has no warning flag, so a null here leads to a restart on every pass
	 * until a live thread is set.
	 */
	public void setHostValidationServerThread(HostValidationServerThread validationThread)
	{
		this.validationThread = validationThread;
	}
	
	/**
	 * Replaces the reports merge runner and its thread. A null runner also turns off monitoring of
	 * this worker.
	 */
	public void setReportsMergeRequestMonitoringThread(ReportsMergeRequestMonitoringThread reportsMergeRequestRunner, Thread reportsMergeRequestThread)
	{
		this.reportsMergeRequestRunner = reportsMergeRequestRunner;
		this.monitorReportsMergeRequestThread = (reportsMergeRequestRunner != null);
		this.reportsMergeRequestThread = reportsMergeRequestThread;
	}
	
	/**
	 * Here the thread object itself decides monitoring: null turns the schedule merge check off.
	 */
	public void setScheduleMergeRequestMonitoringThread(ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread)
	{
		this.scheduleMergeRequestThread = scheduleMergeRequestThread;
		this.monitorScheduleMergeRequestThread = (scheduleMergeRequestThread != null);
	}
	
	/**
	 * No monitor flag exists for this worker, so a null runner or thread leads to a restart on the
	 * next pass.
	 */
	public void setStatusAcknowledgementMonitoringThread(StatusAcknowledgementMonitoringThread statusAcknowledgementRunner, Thread statusAcknowledgementThread)
	{
		this.statusAcknowledgementRunner = statusAcknowledgementRunner;
		this.statusAcknowledgementThread = statusAcknowledgementThread;
	}
	
	public void setStatusEscalationMonitoringThread(StatusEscalationMonitoringThread statusEscalationThread)
	{
		this.statusEscalationThread = statusEscalationThread;
	}
	
	/**
	 * Runs each worker check in a fixed order, each with its own catch, so an exception in one
	 * check (including one from a report or restart call) is logged and the remaining checks still
	 * run. The config is fetched once per pass and given to the checks that compute idle limits,
	 * so interval changes take effect on the next pass. The declared exception can only come from
	 * that lookup, since every check call is wrapped.
	 */
	private void checkThreadStatus()
	throws ResourceUnavailableException
	{
		logger.debug("Checking Host Thread Status...");

		HostConfig hostConfig = this.hostPeer.getHostConfig();
		
		try
		{
			checkStatusAcknowledgmentMonitoringThread(hostConfig);
		}
		catch (Exception ex)
		{
			logger.error("Error checking Status Acknowledgment Monitoring Thread", ex);
		}
		
		try
		{
			checkStatusEscalationMonitoringThread(hostConfig);
		}
		catch (Exception ex)
		{
			logger.error("Error checking Status Escalation Monitoring Thread", ex);
		}
		
		try
		{
			checkLegacyDQProcessingThread(hostConfig);
		}
		catch (Exception ex)
		{
			logger.error("Error checking Legacy Data Queue Processing Thread", ex);
		}
		
		try
		{
			checkLegacyPacketThread(hostConfig);
		}
		catch (Exception ex)
		{
			logger.error("Error checking Legacy Packet Thread", ex);
		}

		try
		{
			checkPacketDistributionThread(hostConfig);
		}
		catch (Exception ex)
		{
			logger.error("Error checking Packet Distribution Thread", ex);
		}
		
		try
		{
			checkConsoleMergeRequestMonitoringThread();
		}
		catch (Exception ex)
		{
			logger.error("Error checking Console Merge Request Monitoring Thread", ex);
		}

		try
		{
			checkReportsMergeRequestMonitoringThread();
		}
		catch (Exception ex)
		{
			logger.error("Error checking Reports Merge Request Monitoring Thread", ex);
		}

		try
		{
			checkScheduleMergeRequestMonitoringThread();
		}
		catch (Exception ex)
		{
			logger.error("Error checking Schedule Merge Request Monitoring Thread", ex);
		}

		try
		{
			checkHostNotificationServerThread();
		}
		catch (Exception ex)
		{
			logger.error("Error checking Host Notification Server Thread", ex);
		}

		try
		{
			checkHostSynchronizationProcessingThread(hostConfig);
		}
		catch (Exception ex)
		{
			logger.error("Error checking Host Synchronization Processing Thread", ex);
		}

		try
		{
			checkDailyCleanupThread();
		}
		catch (Exception ex)
		{
			logger.error("Error checking Host Daily Cleanup Thread", ex);
		}

		try
		{
			checkHostValidationServerThread();
		}
		catch (Exception ex)
		{
			logger.error("Error checking Validation Monitoring Thread", ex);
		}
	}
	
	/**
	 * Treats the worker as down when monitoring is on and the runner or its thread is missing, or
	 * the thread is not alive. Unlike most checks, it tests neither a shutting-down state nor
	 * activity time, so a console merge thread that is ending is restarted.
	 */
	private void checkConsoleMergeRequestMonitoringThread()
	{
		boolean errorsFound = false;

		if (this.consoleMergeRequestThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Console Merge Request Monitoring Thread...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Console Merge Request Monitoring Thread...");
		}

		if ((this.monitorConsoleMergeRequestThread) &&
				(this.consoleMergeRequestRunner == null ||
				 this.consoleMergeRequestThread == null ||
		        !this.consoleMergeRequestThread.isAlive()))
		{
			logger.warn("Console Merge Request Monitoring Thread is not active - it will be restarted.");
			// Reports are sent before the restart. sendMessageToAdministrator catches only
			// ResourceUnavailableException, so any other exception from either report leaves this
			// method before the restart call. The worker is then retried on the next pass.
			sendStatus(rbh.getMsg("thread_ended", CONSOLE_MERGE_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, CONSOLE_MERGE_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startConsoleMergeMonitoring();
		}
		
		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Console Merge Request Monitoring Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Console Merge Request Monitoring Thread - no errors found.");
		}
	}
	
	/**
	 * A worker that is alive or shutting down is tested for staleness. Any other state, including
	 * a null reference, counts as ended and is restarted. The idle limit is the larger of the
	 * enterprise status sleep and response waits, plus INTERVAL_BUFFER.
	 */
	private void checkLegacyDQProcessingThread(HostConfig hostConfig)
	{
		boolean errorsFound = false;

		if (this.legacyDQProcessingThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Legacy Data Queue Processing Thread...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Legacy Data Queue Processing Thread...");
		}
		
		if (this.legacyProcessingThread != null && (this.legacyProcessingThread.isAlive() || this.legacyProcessingThread.isShuttingDown()))
		{
			long lastActivity = this.legacyProcessingThread.getLastActivityTime();
			long maxInactivity;
			
			// Get the greater of these
			if (hostConfig.getEnterpriseStatusSleepWait() > hostConfig.getEnterpriseStatusResponseWait())
				maxInactivity = hostConfig.getEnterpriseStatusSleepWait();
			else
				maxInactivity = hostConfig.getEnterpriseStatusResponseWait();
			
			// Add in a small buffer time for processing
			long maxLastActivity = System.currentTimeMillis() - (maxInactivity + INTERVAL_BUFFER);
			
			// Example: sleep wait 300000 and response wait 120000 give maxInactivity 300000. With
			// the clock at 10,000,000 the cutoff is 10,000,000 - 360,000 = 9,640,000, so a last
			// activity at 9,600,000 is stale and one at 9,700,000 is not.
			if (lastActivity < maxLastActivity)
			{
				logger.warn("Legacy Data Queue Processing Thread appears to be unresponsive - the Node will need to be restarted.");
				sendStatus(rbh.getMsg("thread_unresponsive", LEGACY_DATA_QUEUE_PROCESS_NAME), "10");
				sendMessageToAdministrator(HOST_ERROR_MSG_ID, LEGACY_DATA_QUEUE_PROCESS_NAME.getBytes());
				errorsFound = true;
				// This flag is set only here, so once reported, an unresponsive data queue worker
				// is never checked, reported or restarted again by this monitor.
				this.legacyDQProcessingThreadWarningSent = true;
			}
		}
		else
		{
			logger.warn("Legacy Data Queue Processing Thread is not active - it will be restarted.");
			sendStatus(rbh.getMsg("thread_ended", LEGACY_DATA_QUEUE_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, LEGACY_DATA_QUEUE_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startLegacyDQProcessing();
		}
		
		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Legacy Data Queue Processing Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Legacy Data Queue Processing Thread - no errors found.");
		}
	}
	
	/**
	 * Follows the same rules as the legacy data queue check, but the idle limit is the larger of
	 * the legacy packet sleep and response waits.
	 */
	private void checkLegacyPacketThread(HostConfig hostConfig)
	{
		boolean errorsFound = false;

		if (this.legacyPacketThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Legacy Packet Thread...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Legacy Packet Thread...");
		}
		
		if (this.legacyPacketThread != null && (this.legacyPacketThread.isAlive() || this.legacyPacketThread.isShuttingDown()))
		{
			long lastActivity = this.legacyPacketThread.getLastActivityTime();
			long maxInactivity;
			
			// Get the greater of these
			if (hostConfig.getLegacyPacketSleepWait() > hostConfig.getLegacyPacketResponseWait())
				maxInactivity = hostConfig.getLegacyPacketSleepWait();
			else
				maxInactivity = hostConfig.getLegacyPacketResponseWait();
			
			// Add in a small buffer time for processing
			long maxLastActivity = System.currentTimeMillis() - (maxInactivity + INTERVAL_BUFFER);
			
			// Example: sleep wait 30000 and response wait 90000 allow 90000 + 60000 = 150000 ms
			// since the last recorded activity before the worker is reported.
			if (lastActivity < maxLastActivity)
			{
				logger.warn("Legacy Packet Thread appears to be unresponsive - the Host will need to be restarted.");
				sendStatus(rbh.getMsg("thread_unresponsive", LEGACY_PACKET_PROCESS_NAME), "10");
				sendMessageToAdministrator(HOST_ERROR_MSG_ID, LEGACY_PACKET_PROCESS_NAME.getBytes());
				errorsFound = true;
				this.legacyPacketThreadWarningSent = true;
			}
		}
		else
		{
			logger.warn("Legacy Packet Thread is not active - it will be restarted.");
			sendStatus(rbh.getMsg("thread_ended", LEGACY_PACKET_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, LEGACY_PACKET_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startLegacyPacketSupport();
		}
		
		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Legacy Packet Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Legacy Packet Thread - no errors found.");
		}
	}
	
	/**
	 * The idle limit here is the packet distribution sleep wait alone plus INTERVAL_BUFFER. For
	 * example, 45000 allows 105000 ms without activity.
	 */
	private void checkPacketDistributionThread(HostConfig hostConfig)
	{
		boolean errorsFound = false;

		if (this.packetDistributionThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Packet Distribution Thread...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Packet Distribution Thread...");
		}
		
		if (this.packetDistributionThread != null && (this.packetDistributionThread.isAlive() || this.packetDistributionThread.isShuttingDown()))
		{
			long lastActivity = this.packetDistributionThread.getLastActivityTime();
			long maxInactivity;
			
			// Get the Sleep Wait interval
			maxInactivity = hostConfig.getPacketDistributionSleepWait();
			
			// Add in a small buffer time for processing
			long maxLastActivity = System.currentTimeMillis() - (maxInactivity + INTERVAL_BUFFER);
			
			if (lastActivity < maxLastActivity)
			{
				// Reads the activity time a second time and reports only if it still equals the
				// first read. If the worker recorded activity between the two reads, the values
				// differ and this pass reports nothing.
				if (this.packetDistributionThread.getLastActivityTime() == lastActivity)
				{
					logger.warn("Packet Distribution Thread appears to be unresponsive - the Host will need to be restarted.");
					sendStatus(rbh.getMsg("thread_unresponsive", PACKET_DISTRIBUTION_PROCESS_NAME), "10");
					sendMessageToAdministrator(HOST_ERROR_MSG_ID, PACKET_DISTRIBUTION_PROCESS_NAME.getBytes());
					errorsFound = true;
					this.packetDistributionThreadWarningSent = true;
				}
			}
		}
		else
		{
			logger.warn("Packet Distribution Thread is not active - it will be restarted.");
			sendStatus(rbh.getMsg("thread_ended", PACKET_DISTRIBUTION_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, PACKET_DISTRIBUTION_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startPacketDistributionMonitoring();
		}
		
		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Packet Distribution Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Packet Distribution Thread - no errors found.");
		}
	}
	
	/**
	 * Only liveness is tested. A missing thread, or one neither alive nor shutting down, leads to
	 * an ended report and a restart. No activity time is read, so a live but stalled cleanup
	 * thread is never reported.
	 */
	private void checkDailyCleanupThread()
	{
		boolean errorsFound = false;

		if (this.dailyCleanupThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Host Daily Cleanup Thread...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Host Daily Cleanup Thread...");
		}

		if (this.dailyCleanupThread == null || (!this.dailyCleanupThread.isAlive() && !this.dailyCleanupThread.isShuttingDown()))
		{
			logger.warn("Host Daily Cleanup Thread is not active - it will be restarted.");
			sendStatus(rbh.getMsg("thread_ended", HOST_DAILY_CLEANUP_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, HOST_DAILY_CLEANUP_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startDailyCleanupThread();
		}
		
		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Host Daily Cleanup Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Host Daily Cleanup Thread - no errors found.");
		}
	}
	
	/**
	 * Like the daily cleanup check, tests only liveness: a missing thread, or one neither alive
	 * nor shutting down, is reported as ended and restarted.
	 */
	private void checkHostNotificationServerThread()
	{
		boolean errorsFound = false;

		if (this.hostNotificationServerThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Host Notification...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Host Notification Thread...");
		}

		if (this.hostNotificationServerThread == null || (!this.hostNotificationServerThread.isAlive() && !this.hostNotificationServerThread.isShuttingDown()))
		{
			logger.warn("Host Notification Thread is not active - it will be restarted.");
			sendStatus(rbh.getMsg("thread_ended", HOST_NOTIFICATION_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, HOST_NOTIFICATION_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startNotification();
		}
		
		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Host Notification Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Host Notification Thread - no errors found.");
		}
	}
	
	/**
	 * A worker that is alive or shutting down is tested against a configured sleep wait plus
	 * INTERVAL_BUFFER. Any other state, including null, counts as ended and is restarted.
	 */
	private void checkHostSynchronizationProcessingThread(HostConfig hostConfig)
	{
		boolean errorsFound = false;
		
		if (this.synchronizationProcessingThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Host Synchronization Processing Thread...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Host Synchronization Processing Thread...");
		}
		
		if (this.synchronizationProcessingThread != null && (this.synchronizationProcessingThread.isAlive() || this.synchronizationProcessingThread.isShuttingDown()))
		{
			long lastActivity = this.synchronizationProcessingThread.getLastActivityTime();
			long maxInactivity;
			
			// Get the Sleep Wait interval
			maxInactivity = hostConfig.getLegacyPacketSleepWait();
			
			// Add in a small buffer time for processing
			long maxLastActivity = System.currentTimeMillis() - (maxInactivity + INTERVAL_BUFFER);
			
			if (lastActivity < maxLastActivity)
			{
				logger.warn("Host Synchronization Processing Thread appears to be unresponsive - the Host will need to be restarted.");
				sendStatus(rbh.getMsg("thread_unresponsive", HOST_SYNCHRONIZATION_PROCESS_NAME), "10");
				sendMessageToAdministrator(HOST_ERROR_MSG_ID, HOST_SYNCHRONIZATION_PROCESS_NAME.getBytes());
				errorsFound = true;
				this.synchronizationProcessingThreadWarningSent = true;
			}
		}
		else
		{
			logger.warn("Host Synchronization Processing Thread is not active - it will be restarted.");
			sendStatus(rbh.getMsg("thread_ended", HOST_SYNCHRONIZATION_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, HOST_SYNCHRONIZATION_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startSynchronizationProcessing();
		}
		
		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Host Synchronization Processing Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Host Synchronization Processing Thread - no errors found.");
		}
	}
	
	/**
	 * Has no warning flag and sends no status or administrator message. A missing or stopped
	 * validation thread is only logged and restarted, and this repeats on every pass while it
	 * stays down.
	 */
	private void checkHostValidationServerThread()
	{
		boolean errorsFound = false;

		if (logger.isDebugEnabled())
			logger.debug("Checking Validation Monitoring Thread...");
		
		if (this.validationThread == null || (!this.validationThread.isAlive() && !this.validationThread.isShuttingDown()))
		{
			logger.warn("Validation Monitoring Thread is not active - it will be restarted.");
			errorsFound = true;
			this.hostStartup.startLicenseValidation();
		}
		
		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Validation Monitoring Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Validation Monitoring Thread - no errors found.");
		}
	}
	
	/**
	 * Uses the same rule as the console merge check: monitored, and runner or thread missing or
	 * the thread not alive. A thread that is shutting down therefore counts as down.
	 */
	private void checkReportsMergeRequestMonitoringThread()
	{
		boolean errorsFound = false;

		if (this.reportsMergeRequestThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Reports Merge Request Monitoring Thread...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Reports Merge Request Monitoring Thread...");
		}

		if ((this.monitorReportsMergeRequestThread) &&
				(this.reportsMergeRequestRunner == null ||
				 this.reportsMergeRequestThread == null ||
		        !this.reportsMergeRequestThread.isAlive()))
		{
			logger.warn("Reports Merge Request Monitoring Thread is not active - it will be restarted.");
			sendStatus(rbh.getMsg("thread_ended", REPORTS_MERGE_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, REPORTS_MERGE_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startReportsMergeMonitoring();
		}

		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Reports Merge Request Monitoring Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Reports Merge Request Monitoring Thread - no errors found.");
		}
	}

	/**
	 * Unlike the console and reports checks, this one does not count a schedule merge thread that
	 * is shutting down as down. A null thread reaches the restart only while monitoring is on.
	 */
	private void checkScheduleMergeRequestMonitoringThread()
	{
		boolean errorsFound = false;

		if (this.scheduleMergeRequestThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Schedule Merge Request Monitoring Thread...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Schedule Merge Request Monitoring Thread...");
		}

		if (this.monitorScheduleMergeRequestThread &&
			(this.scheduleMergeRequestThread == null || (!this.scheduleMergeRequestThread.isAlive() && !this.scheduleMergeRequestThread.isShuttingDown())))
		{
			logger.warn("Schedule Merge Request Monitoring Thread is not active - it will be restarted.");
			sendStatus(rbh.getMsg("thread_ended", SCHEDULE_MERGE_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, SCHEDULE_MERGE_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startScheduleMergeMonitoring();
		}

		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Schedule Merge Request Monitoring Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Schedule Merge Request Monitoring Thread - no errors found.");
		}
	}

	/**
	 * Requires both the runner and its thread. Liveness is read from the thread, but the
	 * shutting-down state and activity time come from the runner. The idle limit is the
	 * acknowledgement sleep wait plus INTERVAL_BUFFER.
	 */
	private void checkStatusAcknowledgmentMonitoringThread(HostConfig hostConfig)
	{
		boolean errorsFound = false;
		
		if (this.statusAcknowledgmentThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Status Acknowledgment Monitoring Thread...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Status Acknowledgment Monitoring Thread...");
		}
		
		if (this.statusAcknowledgementRunner != null && this.statusAcknowledgementThread != null && (this.statusAcknowledgementThread.isAlive() || this.statusAcknowledgementRunner.isShuttingDown()))
		{
			long lastActivity = this.statusAcknowledgementRunner.getLastActivityTime();
			long maxInactivity;
			
			// Get the Sleep Wait interval
			maxInactivity = hostConfig.getAcknowledgementSleepWait();
			
			// Add in a small buffer time for processing
			long maxLastActivity = System.currentTimeMillis() - (maxInactivity + INTERVAL_BUFFER);
			
			if (lastActivity < maxLastActivity)
			{
				logger.warn("Status Acknowledgment Monitoring Thread appears to be unresponsive - the Host will need to be restarted.");
				sendStatus(rbh.getMsg("thread_unresponsive", STATUS_ACKNOWLEDGMENT_PROCESS_NAME), "10");
				sendMessageToAdministrator(HOST_ERROR_MSG_ID, STATUS_ACKNOWLEDGMENT_PROCESS_NAME.getBytes());
				errorsFound = true;
				this.statusAcknowledgmentThreadWarningSent = true;
			}
		}
		else
		{
			logger.warn("Status Acknowledgment Monitoring Thread is not active - it will be restarted.");
			sendStatus(rbh.getMsg("thread_ended", STATUS_ACKNOWLEDGMENT_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, STATUS_ACKNOWLEDGMENT_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startStatusAcknowledgementMonitoring();
		}
		
		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Status Acknowledgment Monitoring Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Status Acknowledgment Monitoring Thread - no errors found.");
		}
	}
	
	/**
	 * The idle limit is the escalation sleep wait plus INTERVAL_BUFFER. For example, 120000 gives
	 * 180000 ms before an escalation worker with no new activity is reported.
	 */
	private void checkStatusEscalationMonitoringThread(HostConfig hostConfig)
	{
		boolean errorsFound = false;
		
		if (this.statusEscalationThreadWarningSent)
		{
			if (logger.isDebugEnabled())
				logger.debug("Skipping Status Escalation Monitoring Thread...warning has already been sent.");

			return;
		}
		else
		{
			if (logger.isDebugEnabled())
				logger.debug("Checking Status Escalation Monitoring Thread...");
		}
		
		if (this.statusEscalationThread != null && (this.statusEscalationThread.isAlive() || this.statusEscalationThread.isShuttingDown()))
		{
			long lastActivity = this.statusEscalationThread.getLastActivityTime();
			long maxInactivity;
			
			// Get the Sleep Wait interval
			maxInactivity = hostConfig.getEscalationSleepWait();
			
			// Add in a small buffer time for processing
			long maxLastActivity = System.currentTimeMillis() - (maxInactivity + INTERVAL_BUFFER);
			
			if (lastActivity < maxLastActivity)
			{
				logger.warn("Status Escalation Monitoring Thread appears to be unresponsive - the Host will need to be restarted.");
				sendStatus(rbh.getMsg("thread_unresponsive", STATUS_ESCALATION_PROCESS_NAME), "10");
				sendMessageToAdministrator(HOST_ERROR_MSG_ID, STATUS_ESCALATION_PROCESS_NAME.getBytes());
				errorsFound = true;
				this.statusEscalationThreadWarningSent = true;
			}
		}
		else
		{
			logger.warn("Status Escalation Monitoring Thread is not active - it will be restarted.");
			sendStatus(rbh.getMsg("thread_ended", STATUS_ESCALATION_PROCESS_NAME), "20");
			sendMessageToAdministrator(THREAD_ENDED_MSG_ID, STATUS_ESCALATION_PROCESS_NAME.getBytes());
			errorsFound = true;
			this.hostStartup.startStatusEscalationMonitoring();
		}
		
		if (logger.isDebugEnabled())
		{
			if (errorsFound)
				logger.debug("Finished Checking Status Escalation Monitoring Thread - errors have been reported.");
			else
				logger.debug("Finished Checking Status Escalation Monitoring Thread - no errors found.");
		}
	}
	
    /**
     * Sends one status request with messageText and severity to the remote host peer and blocks up
     * to responseWaitTime ms for a reply, so each report can lengthen a pass by that much. The
     * reply is only checked and logged. Nothing is returned, and send failures never reach the
     * caller because every exception in the send is caught. Severity is passed through as given:
     * the checks use "20" for an ended worker and "10" for an unresponsive one.
     */
    private void sendStatus(String messageText, String severity)
    {
    	//Continue only if we aren't shutting down and we have
    	//a good message text string to send
    	CommandResponse response = null;
    	
        if (!this.shuttingDown && messageText != null)
        {
    		// Together with the next line, this gives the same result as new
    		// Timestamp(System.currentTimeMillis()).
    		Timestamp currentDateTime = new Timestamp(0);
    		currentDateTime.setTime(System.currentTimeMillis());

    		// The config is re-read for each message, so library, product and system IDs reflect
    		// the peer's current config.
    		HostConfig config = (HostConfig)this.hostPeer.getConfig();

    		StatusRequest request = new StatusRequest();
    		request.setRequestMode(0);
    		request.setNodeDateTime(currentDateTime);
    		request.setLocation(config.getLibrary());
    		request.setSourceProductIID(config.getProductIID());
    		request.setProductName("NETHOST");
    		request.setSeverity(severity);
    		request.setNodeSystemIID(config.getSystemIID());
    		request.setText(messageText);
    		// The send below still waits for a response envelope, whatever this flag says.
    		request.setReplyRequired(false);
    		
    		if (logger.isDebugEnabled())
    		{
    			logger.debug("Sending a Status Request to the Host " + this.hostPeer.getRemotePeerID());
    		}
    		
    		// responseEnv is overwritten by the send. A null result from sendEnvelopeAndWait is
    		// treated as a timeout.
    		Envelope env = new Envelope(), responseEnv = new Envelope();
    		
    		try
    		{
    			StatusCommand cmd = new StatusCommand();
    			cmd.setSource(hostPeer.getRemotePeerID());
    			cmd.setStatusRequests(new StatusRequest[] {request});
    			env.setDestination(this.hostPeer.getRemotePeerID());
    			env.setPayload(cmd);
    			responseEnv = this.hostPeer.sendEnvelopeAndWait(env, this.responseWaitTime);

        		if (responseEnv != null)
				{
					response = (CommandResponse)responseEnv.getPayload();
				}
        		else
        		{
        			logger.error("A timeout occurred while waiting for a Status Response!");
        			logger.info("This timeout can be avoided by one of the following methods:");
        			logger.info("  Increase the Host Configuration's StatusResponseWait to be a larger value.");
        		}
    		}
    		catch (Exception ex)
    		{
    			logger.error("Error sending the Status Request to the Host.", ex);
    		}

    		// Also reached after a timeout or exception, since response then stays null, so those
    		// cases log this error too.
    		if (response == null || !(response instanceof StatusResponse))
    		{
    			logger.error("Response received from the Host is not a valid Status Response.");
    		}
        }
    }
    
    /**
     * Sends messageID with messageData to the administrator through the SendMessageAM chosen by
     * suffix. It is skipped during shutdown or when the ID is null. Callers encode the process
     * names with String.getBytes(), which uses the platform default charset.
     */
    private void sendMessageToAdministrator(String messageID, byte[] messageData)
    {
    	//Continue only if we aren't shutting down and we have
    	//a good message ID to send
        if (!this.shuttingDown && messageID != null)
        {
        	SendMessageAM msgMgr = NetworkMRHelper.getSendMessageAM(this.suffix);
        	
        	try
            {
        		msgMgr.sendAdministratorMessage(messageID, "RBNMSG", this.suffix, messageData);
            }
            catch (ResourceUnavailableException ex)
            {
                // Only this exception is absorbed here. Any other one propagates to the calling
                // check and skips the restart that follows the report.
                logger.warn("Error sending a Host Health message to QSYSOPR.", ex);
            }
        }
    }
}
