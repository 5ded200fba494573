/*
 * Gathers operating-system performance metrics for queued collection intervals, stores them as
 * requests and raises threshold statuses to the connected host. Callers queue an interval through
 * the five-argument wakeup, and the inner gathering thread started by the constructor takes
 * intervals off intervalCache in arrival order and passes each to getMetrics. getMetrics polls the
 * system, memory and disk data managers, checks values with checkThresholds or
 * checkDiskThresholds, saves the requests and wakes the monitoring thread if one is set. A status
 * that must be raised goes through sendStatus, which sends it to the host or stores it for later.
 * The outer thread's own run loop only sleeps in hourly rounds, refreshing activity times, until
 * shutdown.
 */
package com.elratia.network.module;

import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.network.IWakeup;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.PerformanceMetricList;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.busobj.PerformanceMetricsRequest;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.common.StatusCommand;
import com.elratia.network.core.dm.CollectionServicesAM;
import com.elratia.network.core.dm.DiskPerformanceMetricsDM;
import com.elratia.network.core.dm.MemoryPerformanceMetricsDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.PerformanceMetricsRequestDM;
import com.elratia.network.core.dm.PerformanceMetricsThresholdDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.StatusRequestDM;
import com.elratia.network.core.dm.SystemPerformanceMetricsDM;
import com.elratia.network.core.util.ConfigurationSynchronizationEvent;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs two loops: its own run method is a timed idle loop, and the MetricsGatheringThread it
 * starts does the collection work; run refreshes lastActivityTime, while both run and getMetrics
 * can move lastSuccessfulCollection forward.
 */
public class PerformanceMetricsDataCollectionThread extends Thread implements IWakeup
{
	private static Logger logger = LogManager.getLogger(PerformanceMetricsDataCollectionThread.class);

	/**
	 * Given to this thread in the constructor and again in run, and used in its log messages.
	 */
	private String THREAD_NAME = "Performance Metrics Data Collection Thread";
	/**
	 * Passed to NetworkMRHelper on every data manager lookup, so all lookups made by this instance
	 * use the same suffix.
	 */
	private String suffix;
	
	/**
	 * Static, so each new instance replaces the handler for all instances; it builds the threshold
	 * status texts.
	 */
	protected static ResourceBundleHandler rbh = null;

	private NodePeer nodePeer;

	/**
	 * Monitor for the run loop's timed wait; the no-argument wakeup notifies on it.
	 */
	private Object lockObject;
	private boolean shuttingDown;

	/**
	 * False until the first pass of run; it only changes which debug message that pass logs.
	 */
	private boolean goodToGo;
	private boolean earlyWakeup;

	/**
	 * Set at the top of every run pass, so while the loop lives it advances at least once per
	 * hour.
	 */
	private long lastActivityTime;
	
	/**
	 * Upper bound on fetch attempts per interval in getMetrics; with a 500 ms pause before each
	 * retry, 32 attempts sleep at most 31 × 500 = 15.5 seconds.
	 */
	private final int maxRetries = 32;
	private PerformanceMetricsRequestDM performanceMetricsRequestDM;
	private PerformanceMetricsThresholdDM performanceMetricsThresholdsDM;
	private SystemPerformanceMetricsDM systemMetricsDM;
	private MemoryPerformanceMetricsDM memoryMetricsDM;
	private DiskPerformanceMetricsDM diskMetricsDM;

	private PerformanceMetricsMonitoringThread performanceMetricsMonitoringThread;
	/**
	 * FIFO queue of intervals waiting to be processed; it is also the monitor that wakeup(...) and
	 * MetricsGatheringThread synchronize and wait on, so every access must hold its lock.
	 */
	private ArrayList<Interval> intervalCache = new ArrayList<Interval>();

	/**
	 * Disk metric keys that checkDiskThresholds evaluates; any other key gets severity "00" there.
	 */
	private Set<Integer> diskThresholds = new HashSet<Integer>();
	/**
	 * Memory and system keys that checkThresholds evaluates; 10018 is in both systemThresholds and
	 * diskThresholds, so it can be checked by either method.
	 */
	private Set<Integer> memoryThresholds = new HashSet<Integer>();
	private Set<Integer> systemThresholds = new HashSet<Integer>();
	/**
	 * Library holding the RBNSTS data area that getMetrics reads to set holdStatuses.
	 */
	private String library;
	private static final String HOLD_STATUSES_DATA_AREA = "RBNSTS";
	/**
	 * When true, getMetrics skips every threshold check that would send a status; it is re-read on
	 * each complete collection and keeps its old value when the data area cannot be read.
	 */
	private boolean holdStatuses;

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	static final long ONE_DAY_IN_MILLIS = (24*60*60*1000); // TODO Constants: 24 hours, 60 minutes, 60 seconds, 1000 millis to fiure the millis in a day...
	/**
	 * 2 × 60 × 60 × 1000 = 7,200,000 ms.
	 */
	static final long TWO_HOURS = (2*60*60*1000);
	static final long DEFAULT_SLEEP_TIME = 3600000; // 60 minutes (in milliseconds) of sleep time.
	Thread getMetricsThread;
	/**
	 * True while the gathering thread is processing an interval; it is read and written only while
	 * holding the intervalCache lock.
	 */
	boolean threadIsBusy;
	/**
	 * Moves forward after each complete collection, and on each run pass while performance metrics
	 * are turned off, so its age does not grow while no collection is expected.
	 */
	long lastSuccessfulCollection; // Timestamp for the last successful collection
	/**
	 * Collection time of the first disk metric in the latest batch, in epoch milliseconds.
	 */
	long currentCollectionServicesDateTime;
	/**
	 * Disk metrics with disk collection enabled are saved only once the batch time reaches this
	 * value; it starts at 0, so the first such batch is always saved.
	 */
	long nextDiskMetricsCollectionTime;
	
	/**
	 * Main constructor for this class.
	 * 
	 * @param nodePeer The NodePeer object associated with this application.
	 */
	public PerformanceMetricsDataCollectionThread(NodePeer nodePeer, SystemPerformanceMetricsDM systemMetricsDM, MemoryPerformanceMetricsDM memoryMetricsDM, DiskPerformanceMetricsDM diskMetricsDM, String suffix)
	{
		this.systemMetricsDM = systemMetricsDM;
		this.memoryMetricsDM = memoryMetricsDM;
		this.diskMetricsDM = diskMetricsDM;
		this.nodePeer = nodePeer;
		this.suffix = suffix;

		setName(THREAD_NAME);

		this.lockObject = new Object();

		this.performanceMetricsRequestDM = NetworkMRHelper.getPerformanceMetricsRequestDM(suffix);
		this.performanceMetricsThresholdsDM = NetworkMRHelper.getPerformanceMetricsThresholdDM(suffix);
		
		// Assigns the shared static handler, so the last instance constructed decides the message
		// bundle for all.
		rbh = ResourceBundleHandler.getHandler(this.getClass().getName());
		
		// Configuration synchronization events reach SynchListener, which ends the run loop's
		// current wait.
		this.nodePeer.addListener(new SynchListener());
		
		// The gathering thread starts here, before the threshold sets and library below are
		// filled; it reads them only inside getMetrics, which runs once an interval has been
		// queued.
		this.getMetricsThread = new MetricsGatheringThread();
		this.getMetricsThread.setName("Performance Metrics Gathering Thread");
		this.getMetricsThread.start();

		// Add possible disk thresholds sent as status messages
		this.diskThresholds.add(10004);		// Disk Calculated Utilized %	
		this.diskThresholds.add(10005);		// Disk % Complete	
		this.diskThresholds.add(10006);		// Disk Read Requests/Second	
		this.diskThresholds.add(10007);		// Disk Write Requests/Second	
		this.diskThresholds.add(10008);		// Disk Percent Busy	
		this.diskThresholds.add(10009);		// Disk Available Storage MB	
		this.diskThresholds.add(10010);		// Disk Read Responses Serviced Within 1/4 Second	
		this.diskThresholds.add(10011);		// Disk Write Responses Serviced Within 1/4 Second	
		this.diskThresholds.add(10013);		// Disk Request To Disk Per Transaction	
		this.diskThresholds.add(10014);		// Disk Protection Status
		this.diskThresholds.add(10016);		// Disk Storage Available MB
		this.diskThresholds.add(10018);		// Disk Percent Storage Used

		// Add possible system thresholds sent as status messages
		this.systemThresholds.add(10018);	//	ASP Disk Percent Storage Used	
		this.systemThresholds.add(20001);	//	CPU Percent Busy	
		this.systemThresholds.add(20002);	//	Available Page Faults/Second	
		this.systemThresholds.add(20013);	//	Main Storage Size K	
		this.systemThresholds.add(20014);	//	Main Storage In Use Byte K	
		this.systemThresholds.add(20015);	//	Main Storage In Use Byte Percent
		this.systemThresholds.add(20016);	//	Main Storage Shared Memory Percent
		this.systemThresholds.add(20010);	//	Transactions 	
		this.systemThresholds.add(20011);	//	Transaction overhead Milliseconds/Transaction	
		this.systemThresholds.add(20012);	//	Job Seizes/Second	
		this.systemThresholds.add(20009);	//	JobSwitches/Second 	
		this.systemThresholds.add(20008);	//	Job Creates/Second	
		this.systemThresholds.add(20007);	//	Non-DB Writes/Second	
		this.systemThresholds.add(20006);	//	Non-DB Reads/Second	
		this.systemThresholds.add(20004);	//	FDB Writes/Second	
		this.systemThresholds.add(20005);	//	DB Reads/Second	

		this.memoryThresholds.add(30010);	//	Machine Pool Faults/Second
		this.memoryThresholds.add(30008);	//	Base Pool Faults/Second
		this.memoryThresholds.add(30009);	//	Interactive Pool Faults/Second
		this.memoryThresholds.add(30004);	//	Machine Pool Page Size
		this.memoryThresholds.add(30005);	//	Base Pool Size K
		this.memoryThresholds.add(30006);	//	Interactive Pool Page Size
		this.memoryThresholds.add(30007);	//	Pool 2 Pages Size KB

		this.library = this.nodePeer.getNodeConfig().getLibrary();
		this.holdStatuses = false;
		
		// Starting the clock at construction means a new instance reports a recent collection
		// until its first interval completes.
		this.lastSuccessfulCollection = System.currentTimeMillis();
	} // end of constructor


	/**
	 * Main processing thread for this class.
	 */
	public void run()
	{
		boolean keepRunning = true;
		Thread currentThread = Thread.currentThread();

		currentThread.setName(this.THREAD_NAME);
		// A low priority; Java's normal priority is 5 and the minimum is 1.
		currentThread.setPriority(3);

		logger.debug("Starting " + this.THREAD_NAME + " ...");

		try
		{
			while (keepRunning)
			{
				this.lastActivityTime = System.currentTimeMillis();

				// While metrics are disabled the success timestamp is moved forward on every pass,
				// at least hourly, so it does not age.
				if(!nodePeer.getNodeConfig().getDoPerformanceMetrics())
				{
					this.lastSuccessfulCollection = System.currentTimeMillis();
				}

				// A shutdown that wakes the wait is seen here on the next pass, ending the loop.
				if (this.shuttingDown)
				{
					break;
				}

				if (!this.goodToGo)
				{
					this.goodToGo = true;
					
					logger.debug("Initializing " + this.THREAD_NAME);
				}
				else logger.debug(this.THREAD_NAME + " waking up.");

				if (! this.shuttingDown)
				{

					try
					{
						// The wait lasts at most getSleepTime() ms; wakeup(), shutdown() or a
						// configuration sync event notify lockObject and end it early.
						synchronized (this.lockObject)
						{
							this.earlyWakeup = false;
							long sleepTime = getSleepTime();
							logger.debug("Going back to sleep for " + millisToString(sleepTime));
							this.lockObject.wait(sleepTime);
						}
					}
					catch (Exception ex)
					{
						// A failed wait is logged and the loop simply continues with the next
						// pass.
						logger.error("Error sleeping...",ex);
					}
					
					logger.debug(this.THREAD_NAME + " wakeup requested.");
				}
			}

			logger.warn("Stopping " + this.THREAD_NAME );

		} // end of try block

		catch (Throwable t)
		{
			// Any Throwable ends this loop for good; the gathering thread runs on its own and
			// keeps processing intervals.
			logger.error(this.THREAD_NAME + " has ended unexpectedly.",t);
		}
	} // end of 'run'

	/**
	 * Processes one queued interval: fetches the three metric sets with retries, checks that every
	 * enabled category arrived, then evaluates thresholds and saves requests for system, memory
	 * and disk in that order, and finally wakes the monitoring thread.
	 */
	private void getMetrics(String datetime, int interval, String collectionLibraryName, String collectionObjectName, String collectionKey)
	{
		NodeConfig config = this.nodePeer.getNodeConfig();

		boolean collectDiskMetrics   = config.isCollectingDiskPerformanceMetrics();
		boolean collectMemoryMetrics = config.isCollectingMemoryPerformanceMetrics();
		boolean collectSystemMetrics = config.isCollectingSystemPerformanceMetrics();
		int collectDiskMetricsInterval = config.getPerformanceMetricsDiskCollectionInterval();
		boolean saveDiskCollection = false;
		boolean saveSystemCollection = false;
		boolean saveMemoryCollection = false;
		boolean saveSystemASPData = false;
			
		// A disk interval of 0 means follow the general collection interval, floored at 300
		// seconds; for example a general interval of 60 gives 300, while 900 stays 900.
		if(collectDiskMetricsInterval == 0)
		{
			collectDiskMetricsInterval = config.getPerformanceMetricsCollectionInterval();
			
			//TODO Rule of thumb for interval collection  The collection services work in 5 minutes (300 seconds).
			if(collectDiskMetricsInterval < 300)
			{
				collectDiskMetricsInterval = 300;
			}
		}
		
		PerformanceMetrics[] systemMetrics = null;
		PerformanceMetrics[] memoryMetrics = null;
		PerformanceMetrics[] diskMetrics = null;
		PerformanceMetricsRequest pmr = null;
		
		int numberOfRetries = 0;

		try
		{
			// Each category is fetched until it is non-null and then kept, so a retry repeats only
			// the missing ones; the loop ends when all three are present, after 32 attempts, or
			// after the first attempt when interval is 9999.
			do
			{
				// If we're not in our first execution attempt, give the collection services thread a moment to catch up and collect data...
				if(numberOfRetries > 0)
				{
					try
					{
						// TODO Constant: Wait 500 milliseconds for the metrics to be collected...
						Thread.sleep(500);
					} catch (InterruptedException ie)
					{
						// Do nothing and continue...
					}
				}
				// END IF: Interval check

				// Increment number of retries...
				numberOfRetries++;
				logger.trace("Attempt number " + numberOfRetries + " of " + maxRetries + " to collect performance metrics.");
					
				if(diskMetrics == null)
				{
					diskMetrics = this.diskMetricsDM.getMetrics(datetime, interval, collectionLibraryName, collectionObjectName);
				}
				if(memoryMetrics == null)
				{
					memoryMetrics = this.memoryMetricsDM.getMetrics(datetime, interval, collectionLibraryName, collectionObjectName);
				}
				if(systemMetrics == null)
				{
					systemMetrics = this.systemMetricsDM.getMetrics(datetime, interval, collectionLibraryName, collectionObjectName);
				}
				
				// TODO - because the Host can process multiple collection intervals at once - The Collection Services is processing an existing collection and does not return data immediately.
			} while((diskMetrics == null || memoryMetrics == null || systemMetrics == null) &&
						(numberOfRetries < maxRetries) && (interval != 9999) );
		}
		catch(com.elratia.common.core.access.ResourceUnavailableException ex)
		{
			// A ResourceUnavailableException stops retrying at once; whatever was already fetched
			// is still used below.
			logger.error("An error occurred attempting to create Performance Metrics Requests. ", ex);
		}

		// Only enabled categories must be present: with disk collection off and diskMetrics still
		// null, for example, the batch still counts as complete.
		if( (diskMetrics == null && collectDiskMetrics) || (memoryMetrics == null && collectMemoryMetrics) || (systemMetrics == null && collectSystemMetrics) )
		{
			// Intervals above 6000 are the readback case, the same test isReadback uses below,
			// where finding nothing is only a debug message.
			if (interval <= 6000)
			{
				logger.error("Performance metrics collection was not complete for collection interval at " + datetime);
			}
			else
			{
				logger.debug("Performance metrics readback process did not find any pending metrics.");
			}
		}
		else
		{
			// Reached only when every enabled category is non-null, so the length calls in the
			// enabled branches below never see null.
			this.lastSuccessfulCollection = System.currentTimeMillis();

			if (collectDiskMetrics)
			{
				logger.debug("Collected " + diskMetrics.length + " disk performance metrics.");
			}
			else
			{
				logger.debug("Disk performance metrics collection was suspended by the user.");

				if(diskMetrics != null)
				{
					logger.debug("Found " + diskMetrics.length + " disk performance metrics for threshold processing.");
				}
			}

			if (collectMemoryMetrics)
			{
				logger.debug("Collected "+ memoryMetrics.length + " memory performance metrics.");
			}
			else
			{
				logger.debug("Memory performance metrics collection was suspended by the user.");

				if(memoryMetrics != null)
				{
					logger.debug("Found " + memoryMetrics.length + " memory performance metrics for threshold processing.");
				}
			}

			if (collectSystemMetrics)
			{
				logger.debug("Collected " + systemMetrics.length + " system performance metrics.");
			}
			else
			{
				logger.debug("System performance metrics collection was suspended by the user.");

				if(systemMetrics != null)
				{
					logger.debug("Collected " + systemMetrics.length + " system performance metrics for threshold processing.");
				}
			}

			// Only send statuses for Real Time Collections...
			boolean doCheckThresholds = this.nodePeer.getNodeConfig().getDoPerformanceMetricsThresholds();
			// Readback batches are still saved, but every threshold check below also requires
			// !isReadback, so they never raise statuses.
			boolean isReadback = interval > 6000;
			
			try
			{
				// The hold flag is read once per batch; a value of exactly "H" holds statuses and
				// any other value releases them.
				OS400SupportDM os400SupportDM = (OS400SupportDM)ManagerRegistry.getManagerStartsWith("COMMON.OS400SupportDM");
				this.holdStatuses = os400SupportDM.getCharacterDataArea(UserIdentity.NO_USER_SPECIFIED, this.library, HOLD_STATUSES_DATA_AREA).equals("H");
			}
			catch (Exception e)
			{
				// Received an exception trying to get the data readOnlyAreaValue
			}

			// System Metrics
			if(systemMetrics != null)
			{
				saveSystemCollection = false;
				
				// With system collection off, this first pass only evaluates (sendThresholdStatus
				// false) to learn whether any metric reached warning or attention; if one did,
				// saveSystemCollection makes the next loop save the whole batch.
				if(!collectSystemMetrics)
				{
					for (PerformanceMetrics pm : systemMetrics)
					{
						pmr = this.createRequest(pm);
						
						if (doCheckThresholds && !this.holdStatuses && !isReadback)
						{
							pmr.setStatusSeverity(checkThresholds(pmr, false));
							if (pmr.wasWarningStatusSent() || pmr.wasAttentionStatusSent())
							{
								saveSystemCollection = true;
								logger.debug("Collection for System Metrics Threshold was met for " + PerformanceMetricList.getPerformanceMetricText(pmr.getMetricsKey()));
							}
						}						
					}						
				}
				
				// Each metric gets a fresh request from createRequest, so a severity set in the
				// first pass is not carried over.
				for (PerformanceMetrics pm : systemMetrics)
				{

					pmr = this.createRequest(pm);

					// With collection on, every metric is saved, after its status is sent when
					// thresholds are enabled, not held and not readback.
					if (collectSystemMetrics)
					{
						try
						{
							if (doCheckThresholds && !this.holdStatuses && !isReadback)
							{
								pmr.setStatusSeverity(checkThresholds(pmr, true));
							}						
							this.performanceMetricsRequestDM.save(pmr);
						}
						catch(com.elratia.common.core.access.ResourceUnavailableException ex)
						{
							logger.debug("Resource Unavailable attempting to save System Performance Metrics. ", ex);
						}
						catch (com.elratia.common.core.access.DataException ex)
						{
							logger.debug("Data Error attempting to save System Performance Metrics.", ex);
						}

					}
					// With collection off but a threshold met in the first pass, each metric is
					// re-evaluated without sending, sent only if it reached warning or attention
					// itself, and then saved either way.
					if(!collectSystemMetrics && saveSystemCollection)
					{
						try
						{									
							pmr.setStatusSeverity(checkThresholds(pmr, false));
							
							if (doCheckThresholds && !this.holdStatuses && (pmr.wasWarningStatusSent() || pmr.wasAttentionStatusSent()) &&
								!isReadback)
							{							
								pmr.setStatusSeverity(checkThresholds(pmr, true));
							}						
							this.performanceMetricsRequestDM.save(pmr);
						}
						catch(com.elratia.common.core.access.ResourceUnavailableException ex)
						{
							logger.debug("Resource Unavailable attempting to save System Performance Metrics. ", ex);
						}
						catch (com.elratia.common.core.access.DataException ex)
						{
							logger.debug("Data Error attempting to save System Performance Metrics.", ex);
						}							
					}
				}
			}

			// Memory Metrics
			if(memoryMetrics != null)
			{
				// Memory metrics follow the same two-pass pattern as system metrics, with
				// saveMemoryCollection as the flag.
				saveMemoryCollection = false;

				if(!collectMemoryMetrics)
				{
					for (PerformanceMetrics pm : memoryMetrics)
					{
						pmr = this.createRequest(pm);
						
						if (doCheckThresholds && !this.holdStatuses && !isReadback)
						{
							pmr.setStatusSeverity(checkThresholds(pmr, false));
							if (pmr.wasWarningStatusSent() || pmr.wasAttentionStatusSent())
							{
								saveMemoryCollection = true;
								logger.debug("Collection Memory Metrics Threshold was met for " + PerformanceMetricList.getPerformanceMetricText(pmr.getMetricsKey()));
							}
						}						
					}						
				}
				
				for (PerformanceMetrics pm : memoryMetrics)
				{

					pmr = this.createRequest(pm);

					if (collectMemoryMetrics)
					{
						try
						{
							if (doCheckThresholds && !this.holdStatuses && !isReadback)
							{
								pmr.setStatusSeverity(checkThresholds(pmr, true));
							}
							this.performanceMetricsRequestDM.save(pmr);
						}
						catch(com.elratia.common.core.access.ResourceUnavailableException ex)
						{
							logger.debug("Resource Unavailable attempting to save Memory Performance Metrics. ", ex);
						}
						catch (com.elratia.common.core.access.DataException ex)
						{
							logger.debug("Data Error attempting to save Memory Performance Metrics.", ex);
						}
					}
					if(!collectMemoryMetrics && saveMemoryCollection)
					{
						try
						{
							pmr.setStatusSeverity(checkThresholds(pmr, false));
							
							if (doCheckThresholds && !this.holdStatuses && (pmr.wasWarningStatusSent() || pmr.wasAttentionStatusSent()) &&
									!isReadback)
							{
								pmr.setStatusSeverity(checkThresholds(pmr, true));
							}
							
							this.performanceMetricsRequestDM.save(pmr);
						}
						catch(com.elratia.common.core.access.ResourceUnavailableException ex)
						{
							logger.debug("Resource Unavailable attempting to save Memory Performance Metrics. ", ex);
						}
						catch (com.elratia.common.core.access.DataException ex)
						{
							logger.debug("Data Error attempting to save Memory Performance Metrics.", ex);
						}
					}
				}					
			}

			// Disk Metrics...
			if(diskMetrics != null)
			{
				// The batch time comes from the first disk metric and is compared with
				// nextDiskMetricsCollectionTime both in the save loop and when the next due time
				// is set.
				this.currentCollectionServicesDateTime = diskMetrics[0].getCollectionServicesDateTime().getTime();
				logger.debug("Current Disk Metrics Collection: " + this.currentCollectionServicesDateTime);
				logger.debug("Next Disk Metrics Collection Services Date Time: " + this.nextDiskMetricsCollectionTime);
				logger.debug("Collection Disk Metrics Interval: " + collectDiskMetricsInterval);
				
				saveDiskCollection = false;
				saveSystemASPData = false;
				
				// Get a list of thresholds with thresholds that need checking
				ArrayList<Integer> performanceCheckList = new ArrayList<Integer>();
				PerformanceMetricsThreshold[] checkDiskList = null;
				try
				{
					checkDiskList = this.performanceMetricsThresholdsDM.getList();
					for (int i = 0; i < checkDiskList.length; i++)
					{
						performanceCheckList.add(checkDiskList[i].getMetricsKey());
					}						
				}
				catch (Exception e)
				{
					logger.warn("Error occurred getting a list of performance thresholds.", e);
				}							
				
				// With disk collection off, this pass only evaluates; any met threshold except on
				// key 10018 sets saveDiskCollection, since 10018 is handled with the system
				// metrics.
				if(!collectDiskMetrics)
				{
					for (PerformanceMetrics pm : diskMetrics)
					{
						pmr = this.createRequest(pm);
						
						// Send all disk related statuses, except the % ASP statuses (these are sent as a system level status instead), if collection of disk stats is turned off
						if (doCheckThresholds && !this.holdStatuses && !isReadback)
						{
							if(performanceCheckList.contains(pmr.getMetricsKey()))
							{								
								pmr.setStatusSeverity(checkDiskThresholds(pmr, false));	
							}
							
							if (pmr.wasWarningStatusSent() || pmr.wasAttentionStatusSent())
							{
								if(pmr.getMetricsKey() != 10018)
								{
									saveDiskCollection = true;
								}
								
								logger.debug("Collection Disk Metrics Threshold was met for " + PerformanceMetricList.getPerformanceMetricText(pmr.getMetricsKey()));														
							}
						}						
					}							
				}

				// With system collection off, a met threshold on key 10018 sets saveSystemASPData
				// so that keys 10017, 10018 and 10019 are still saved in the loop below.
				if(!collectSystemMetrics)
				{
					for (PerformanceMetrics pm : diskMetrics)
					{
						pmr = this.createRequest(pm);
						
						if (doCheckThresholds && !this.holdStatuses && !isReadback)
						{
							if(performanceCheckList.contains(pmr.getMetricsKey()))
							{								
								pmr.setStatusSeverity(checkDiskThresholds(pmr, false));	
							}
							
							if (pmr.wasWarningStatusSent() || pmr.wasAttentionStatusSent())
							{
								if(pmr.getMetricsKey() == 10018)
								{
									saveSystemASPData = true;									
								}
								
								logger.debug("Collection Disk Metrics ASP Threshold was met for " + PerformanceMetricList.getPerformanceMetricText(pmr.getMetricsKey()));														
							}
						}						
					}							
				}				
				
				for (PerformanceMetrics pm : diskMetrics)
				{

					pmr = this.createRequest(pm);

					try
					{						
						// Saved after a sending check when disk collection is on and the batch is
						// due, or, for keys 10017, 10018 and 10019, when system collection is on
						// or saveSystemASPData was set; with disk off and system on, only those
						// three keys take this branch on every batch.
						if ( (collectDiskMetrics && this.currentCollectionServicesDateTime >= this.nextDiskMetricsCollectionTime) ||
								( (collectSystemMetrics || saveSystemASPData) && (pmr.getMetricsKey() == 10017 || 
										pmr.getMetricsKey() == 10018 || pmr.getMetricsKey() == 10019 ) ) )
						{

							// Send all disk related statuses if collection of disk stats is turned on
							if (doCheckThresholds && !this.holdStatuses && !isReadback)
							{
								if(performanceCheckList.contains(pmr.getMetricsKey()))
								{
									pmr.setStatusSeverity(checkDiskThresholds(pmr, true));											
								}									
							}
							this.performanceMetricsRequestDM.save(pmr);							
						}
						else if ((!collectDiskMetrics && saveDiskCollection) || (!collectSystemMetrics && saveSystemASPData) &&
								(pmr.getMetricsKey() == 10017 || pmr.getMetricsKey() == 10018 || pmr.getMetricsKey() == 10019))
						{
							// Key 10018 is in systemThresholds, so it goes through
							// checkThresholds; the other keys use checkDiskThresholds.
							pmr.setStatusSeverity(pmr.getMetricsKey() == 10018 ? checkThresholds(pmr, false) : checkDiskThresholds(pmr, false));
							
							if (doCheckThresholds && !this.holdStatuses && (pmr.wasWarningStatusSent() || pmr.wasAttentionStatusSent()) &&
									!isReadback)
							{
								pmr.setStatusSeverity(pmr.getMetricsKey() == 10018 ? checkThresholds(pmr, true) : checkDiskThresholds(pmr, true));
							}
							
							this.performanceMetricsRequestDM.save(pmr);
						}
					}
					catch(com.elratia.common.core.access.ResourceUnavailableException ex)
					{
						logger.debug("Resource Unavailable attempting to save Disk Performance Metrics. ", ex);
					}
					catch (com.elratia.common.core.access.DataException ex)
					{
						logger.debug("Data Error attempting to save Disk Performance Metrics.", ex);
					}
				}						

				// Set the next Disk Metrics collection time...
				if(this.currentCollectionServicesDateTime >= this.nextDiskMetricsCollectionTime)
				{
					this.nextDiskMetricsCollectionTime = this.currentCollectionServicesDateTime + (collectDiskMetricsInterval * 1000);
					logger.debug("Disk Metrics Collection processed, next collection time: " + this.nextDiskMetricsCollectionTime);
				}
			}

			// Reached only after a complete batch, so an incomplete collection never wakes the
			// monitoring thread.
			if(this.performanceMetricsMonitoringThread != null)
			{
				logger.debug("Sending wakeup request to the PerformanceMetricsMonitoringThread");
				this.performanceMetricsMonitoringThread.wakeup();
			}
			else
			{
				logger.debug("No reference found to PerformanceMetricsMonitoringThread - NOT Sending wakeup request");
			}
		}
	}

	/**
	 * The argument must not be null, since toString is called on it before it is stored.
	 */
	public void setPerformanceMetricsMonitoringThread( PerformanceMetricsMonitoringThread performanceMetricsMonitoringThread)
	{
		logger.debug("Setting performanceMetricsMonitoringThread to " + performanceMetricsMonitoringThread.toString());

		this.performanceMetricsMonitoringThread = performanceMetricsMonitoringThread;
	} // end of method 

	public boolean hasPerformanceMetricsMonitoringThread()
	{
		return (this.performanceMetricsMonitoringThread != null );
	} // end of method 
	
	/**
	 * Evaluates one memory or system metric against its configured threshold and returns "10" for
	 * attention, "20" for warning, "30" for informational or "00"; with sendThresholdStatus true a
	 * matched level is also sent. Keys in neither set, a missing threshold, or an exception before
	 * a level is chosen give "00".
	 */
	public String checkThresholds(PerformanceMetricsRequest pmr, boolean sendThresholdStatus)
	{
		boolean sendStatus = false;
		int metricsKey = pmr.getMetricsKey();
		String ordinalKey = pmr.getOrdinalKey();
		boolean hasOrdinalKey = ! (ordinalKey == null || ordinalKey.trim().length() == 0);
		String statusText = null;
		String severity = "00";
		float thresholdValue = 0;

		NodeConfig config = (NodeConfig) this.nodePeer.getConfig();
		ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(suffix);

		if ((memoryThresholds.contains(metricsKey)) || (systemThresholds.contains(metricsKey)))
		{
			try
			{
					PerformanceMetricsThreshold pmt = null;
					String msg = "Checking performance metrics thresholds for " + PerformanceMetricList.getPerformanceMetricText(metricsKey);
					// With an ordinal key, the threshold for that exact ordinal is preferred and
					// the "-1" entry serves as the fallback for all ordinals.
					if (hasOrdinalKey)
					{
						// replaceFirst("^0*", "") strips leading zeros, so ordinal "002" appears
						// as "2".
						if (memoryThresholds.contains(metricsKey)) msg +=  " - " + PerformanceMetrics.MEMORY_POOL_TEXT + " " + pmr.getOrdinalKey().replaceFirst("^0*", "");
						pmt = this.performanceMetricsThresholdsDM.getByOrdinalKey(metricsKey, ordinalKey);
						if (pmt == null) pmt = this.performanceMetricsThresholdsDM.getByOrdinalKey(metricsKey, "-1");
					}
					else
					{
						pmt = this.performanceMetricsThresholdsDM.getByMetricsKey(metricsKey);
					}
					logger.trace(msg);
					
					// Looked up before pmt is tested, so a failing product instance lookup ends
					// the check in the catch even when no threshold exists.
					ProductInstance nodeProductInstance = productInstanceDM.get(new ProductIID(config.getProductIID()));
					
					// TODO enhancement - check to see if this metric is a % - meaning it has a value such as 90% of 1024GB
					if (pmt != null)
					{
						float data = pmr.getNumericData();
						if ( pmt.isAttentionEnabled() && (data > pmt.getAttentionValue()) && nodeProductInstance.getEscalateAttention() )
						{
							thresholdValue = pmt.getAttentionValue();
							severity = "10";
							sendStatus = true;
						}
						else if ( pmt.isWarningEnabled() && (data > pmt.getWarningValue()) && nodeProductInstance.getEscalateWarning() )
						{
							thresholdValue = pmt.getWarningValue();
							severity = "20";
							sendStatus = true;
						}
						else if ( pmt.isInformationalEnabled() && (data > pmt.getInformationalValue()) && nodeProductInstance.getEscalateInformational() )
						{
							thresholdValue = pmt.getInformationalValue();
							severity = "30";
							sendStatus = true;
						}

						// With sendThresholdStatus false the severity is only computed; getMetrics
						// uses such calls to decide whether a batch must be saved.
						if ( (sendStatus) && (sendThresholdStatus) )
						{
							// The nodePeer's current ProductInstance has already been loaded from the database -
							// send the Status.
							String metricText = PerformanceMetricList.getPerformanceMetricText(metricsKey);
							if (memoryThresholds.contains(metricsKey)) metricText = PerformanceMetrics.MEMORY_POOL_TEXT + " " + pmr.getOrdinalKey().replaceFirst("^0*", "") + " - " + metricText;
							// The message is built from the metric text, the limit that was
							// crossed and the measured value.
							statusText = rbh.getMsg("status_threshold_exceeded", metricText, thresholdValue, data);
							logger.debug(statusText);	
							this.sendStatus(statusText, severity, pmr.getCollectionServicesDateTime(), pmr.getCollectionIntervalNumber(), metricsKey, ordinalKey);
						}
					}
				else
				{
					msg = "Threshold value not found for " + PerformanceMetricList.getPerformanceMetricText(metricsKey);
					if (hasOrdinalKey && memoryThresholds.contains(metricsKey)) msg +=  " - " + PerformanceMetrics.MEMORY_POOL_TEXT + " " + pmr.getOrdinalKey().replaceFirst("^0*", "");
					logger.trace(msg);
				}
			}
			catch (Exception e)
			{
				logger.warn("Error occurred sending performance metrics status request.", e);
			}
		}
		return severity;
	}
	
	/**
	 * Works like checkThresholds but for disk keys, merging thresholds for the exact ordinal with
	 * the "-1" entries; it returns "00" for keys outside diskThresholds, when no threshold is
	 * found, or on an exception before a level is chosen.
	 */
	public String checkDiskThresholds(PerformanceMetricsRequest pmr, boolean sendThresholdStatus)
	{
		int metricsKey = pmr.getMetricsKey();
		String ordinalKey = pmr.getOrdinalKey();
		boolean hasOrdinalKey = ! (ordinalKey == null || ordinalKey.trim().length() == 0);
		String statusText = null;
		String severity = "00";
		float thresholdValue = 0;
		boolean sendStatus = false;

		NodeConfig config = (NodeConfig) this.nodePeer.getConfig();
		ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(suffix);

		if ((diskThresholds.contains(metricsKey)))
		{
			try
			{
				List<PerformanceMetricsThreshold> diskThresholdList = new ArrayList<PerformanceMetricsThreshold>();
				PerformanceMetricsThreshold[] diskPmtList = null;
				String msg = "Checking Disk performance metrics thresholds for " + PerformanceMetricList.getPerformanceMetricText(metricsKey);
				logger.trace(msg);
						
				if (hasOrdinalKey)
				{
					if (diskThresholds.contains(metricsKey))
					{
						msg +=  " - " + PerformanceMetrics.DISK_UNIT_TEXT + " " + pmr.getOrdinalKey().replaceFirst("^0*", "");
						logger.trace(msg);
					}
					// Exact-ordinal thresholds are added first, so diskPmtList[0] below is the
					// unit-specific entry whenever one exists.
					diskPmtList = this.performanceMetricsThresholdsDM.getByOrdinalKeys(metricsKey, ordinalKey);
					if (diskPmtList != null && diskPmtList.length > 0)
					{
						for (PerformanceMetricsThreshold pmt : diskPmtList)
						{							
							diskThresholdList.add(pmt);
						}
					}
					
					diskPmtList = this.performanceMetricsThresholdsDM.getByOrdinalKeys(metricsKey, "-1");
					if (diskPmtList != null && diskPmtList.length > 0)
					{
						for (PerformanceMetricsThreshold pmt : diskPmtList)
						{
							diskThresholdList.add(pmt);
						}
					}
				}
				else
				{
					// Without an ordinal key every threshold stored for the metric key is read.
					diskPmtList = this.performanceMetricsThresholdsDM.getThresholdsByMetricsKey(metricsKey);
					if (diskPmtList != null && diskPmtList.length > 0)
					{
						for (PerformanceMetricsThreshold pmt : diskPmtList)
						{
							diskThresholdList.add(pmt);
						}						
					}
				}

				ProductInstance nodeProductInstance = productInstanceDM.get(new ProductIID(config.getProductIID()));
								
				if (diskThresholdList != null && diskThresholdList.size() > 0)
				{
					diskPmtList = diskThresholdList.toArray(new PerformanceMetricsThreshold[diskThresholdList.size()]); 
					
					float data = pmr.getNumericData();
					
					// Key 10014 is compared for equality against every threshold in the list, so
					// one value can send several statuses; the severity returned is that of the
					// last threshold that matched.
					if(pmr.getMetricsKey() == 10014)
					{
						for(PerformanceMetricsThreshold pmt : diskPmtList)
						{
							sendStatus = false;
							
							if ( pmt.isAttentionEnabled() && (data == pmt.getAttentionValue()) && nodeProductInstance.getEscalateAttention() )
							{
								thresholdValue = pmt.getAttentionValue();
								severity = "10";
								sendStatus = true;
							}
							else if ( pmt.isWarningEnabled() && (data == pmt.getWarningValue()) && nodeProductInstance.getEscalateWarning() )
							{
								thresholdValue = pmt.getWarningValue();
								severity = "20";
								sendStatus = true;
							}
							else if ( pmt.isInformationalEnabled() && (data == pmt.getInformationalValue()) && nodeProductInstance.getEscalateInformational() )
							{
								thresholdValue = pmt.getInformationalValue();
								severity = "30";
								sendStatus = true;
							}								
							
							if ( (sendStatus) && (sendThresholdStatus) )
							{
								// The nodePeer's current ProductInstance has already been loaded from the database -
								// send the Status.
								String metricText = PerformanceMetricList.getPerformanceMetricText(metricsKey);
								metricText = PerformanceMetrics.DISK_UNIT_TEXT + " " + pmr.getOrdinalKey().replaceFirst("^0*", "") + " - " + metricText;
								
								// The threshold is rounded to an int to look up its protection
								// status text; 2.0f, for example, becomes 2.
								int thresholdValueInt = Math.round(thresholdValue);
								statusText = rbh.getMsg("status_threshold_met", metricText, PerformanceMetricList.getProtectionStatusText(thresholdValueInt));
								logger.debug(statusText);
								
								this.sendStatus(statusText, severity, pmr.getCollectionServicesDateTime(), 
										pmr.getCollectionIntervalNumber(), metricsKey, ordinalKey);
							}								
						}
					}
					else
					{
						// Other disk keys use only the first threshold, with the same
						// strictly-greater, attention-first order as checkThresholds.
						if ( diskPmtList[0].isAttentionEnabled() && (data > diskPmtList[0].getAttentionValue()) && nodeProductInstance.getEscalateAttention() )
						{
							thresholdValue = diskPmtList[0].getAttentionValue();
							severity = "10";
							sendStatus = true;
						}
						else if ( diskPmtList[0].isWarningEnabled() && (data > diskPmtList[0].getWarningValue()) && nodeProductInstance.getEscalateWarning() )
						{
							thresholdValue = diskPmtList[0].getWarningValue();
							severity = "20";
							sendStatus = true;
						}
						else if ( diskPmtList[0].isInformationalEnabled() && (data > diskPmtList[0].getInformationalValue()) && nodeProductInstance.getEscalateInformational() )
						{
							thresholdValue = diskPmtList[0].getInformationalValue();
							severity = "30";
							sendStatus = true;
						}

						if ( (sendStatus) && (sendThresholdStatus) )
						{
							// The nodePeer's current ProductInstance has already been loaded from the database -
							// send the Status.
							String metricText = PerformanceMetricList.getPerformanceMetricText(metricsKey);
							if (hasOrdinalKey)
							{
								if (diskThresholds.contains(metricsKey))
								{
									metricText = PerformanceMetrics.DISK_UNIT_TEXT + " " + pmr.getOrdinalKey().replaceFirst("^0*", "") + " - " + metricText;
								}
								else if (memoryThresholds.contains(metricsKey))
								{
									metricText = PerformanceMetrics.MEMORY_POOL_TEXT + " " + pmr.getOrdinalKey().replaceFirst("^0*", "") + " - " + metricText;
								}
							}
							
							statusText = rbh.getMsg("status_threshold_exceeded", metricText, thresholdValue, data);
							logger.debug(statusText);
																							
							this.sendStatus(statusText, severity, pmr.getCollectionServicesDateTime(), pmr.getCollectionIntervalNumber(), metricsKey, ordinalKey);
						}
					}
				}
				else
				{
					msg = "Threshold value not found for " + PerformanceMetricList.getPerformanceMetricText(metricsKey);
					if (hasOrdinalKey && diskThresholds.contains(metricsKey))
					{
						msg +=  " - " + PerformanceMetrics.DISK_UNIT_TEXT + " " + pmr.getOrdinalKey().replaceFirst("^0*", "");
					}
					logger.trace(msg);
				}
			}
			catch (Exception e)
			{
				logger.warn("Error occurred sending performance metrics disk status request.", e);
			}
		}

		return severity;
	}
	
	/**
	 * Wakeup the current thread.
	 */
	public void wakeup()
	{
		// Sets earlyWakeup and notifies under lockObject, the lock run holds while waiting; only
		// the run loop waits on it, so the gathering thread is unaffected.
		synchronized (this.lockObject)
		{
			try
			{
				this.earlyWakeup = true;
				this.lockObject.notifyAll();
			}
			catch (Exception ex)
			{
				logger.error("Error waking-up " + this.THREAD_NAME,ex);
			}
		}
	} // end of 'wakeup'

	/**
	 * Queue a collection interval and wake up the metrics gathering thread.
	 */
	public void wakeup(String datetime, int interval, String collectionLibraryName, String collectionObjectName, String collectionKey)
	{

		// The interval is always queued; the notify is skipped while the gathering thread is busy
		// because that thread rechecks the queue after each interval and picks this one up without
		// being notified.
		synchronized(this.intervalCache)
		{
			Interval intervalObject = new Interval(datetime, interval, collectionLibraryName, collectionObjectName, collectionKey);		

			this.intervalCache.add(intervalObject);

			if(!this.threadIsBusy)
			{
				this.intervalCache.notifyAll();
			}
		}
	} // end of 'wakeup'

	/**
	 * Set the shuttingDown flag. Wake-up the current thread.
	 */
	public void shutdown()
	{
		// The flag is set before waking so the run loop sees it as soon as its wait ends;
		// sendStatus also checks it and stops sending.
		this.shuttingDown = true;
		wakeup();
	} // end of 'shutdown'

	/**
	 * Return the shuttingDown flag.
	 */
	public boolean isShuttingDown()
	{
		return this.shuttingDown;
	} // end of 'isShuttingDown'

	/**
	 * Return the time of the last activity for the process associated with this thread (if any).
	 */
	public long getLastActivityTime()
	{
		return this.lastActivityTime;
	} // end of method

	/**
	 * Return the date/time of the last successful collections.
	 */
	public long getLastSuccessfulCollection()
	{
		return this.lastSuccessfulCollection;
	} // end of method
	
	

//---------------------------------------------------------------------------------------------
//

	private long getSleepTime()
	{
		// Fixed at one hour, so the run loop wakes at least hourly even without a wakeup call.
		return DEFAULT_SLEEP_TIME; // 60 minutes
	} // end of method 'getSleepTime'
	

	/**
	 * Formats as h:mm:ss with no day part; e.g. 5,025,000 ms gives 1 hour, 23 minutes and 45
	 * seconds, "1:23:45", and 3,600,000 gives "1:00:00".
	 */
	private String millisToString(long time)
	{
		StringBuffer buff = new StringBuffer();
		long val = time;
		int min;
		int sec;
		int hours = (int)(time / (60 * 60 * 1000));
		val = time % (60 * 60 * 1000);
		min = (int)(val / (60 * 1000));
		// Seconds come from time % 60000 directly, which is the same remainder within the current
		// minute.
		val = time % (60 * 1000);
		sec = (int)(val / 1000);

		buff.append(Integer.toString(hours));
		buff.append(":");
		if (min < 10) buff.append("0");
		buff.append(Integer.toString(min));
		buff.append(":");
		if (sec < 10) buff.append("0");
		buff.append(Integer.toString(sec));
		return buff.toString();
	}

	/**
	 * Builds a new request from one metric, stamped with the current node time and severity "00";
	 * getMetrics calls it on every pass so no state leaks between passes.
	 */
	private PerformanceMetricsRequest createRequest(PerformanceMetrics pm)
	{
		PerformanceMetricsRequest pmr = new PerformanceMetricsRequest();
		
		pmr.setMetricsKey(pm.getMetricsKey());
		pmr.setNodeDateTime( new Timestamp(System.currentTimeMillis()) );
		pmr.setCollectionServicesDateTime(pm.getCollectionServicesDateTime());
		pmr.setCollectionIntervalNumber(pm.getCollectionIntervalNumber());
		pmr.setOrdinalKey(pm.getOrdinalKey());
		pmr.setNumericData(pm. getNumericData());
		pmr.setAlphanumericData(pm.getAlphanumericData());
		pmr.setStatusSeverity("00");
		
		return pmr;
	}
	
	/**
	 * Wakes the run loop when the node's configuration is synchronized; it does not queue an
	 * interval or wake the gathering thread.
	 */
	class SynchListener implements SimpleEventListener
	{
		public void serviceEvent(GenericEvent ev)
		{
			if (ev instanceof ConfigurationSynchronizationEvent)
				wakeup();
		}
	}
	
	/**
	 * Builds one StatusRequest and sends it to the current host when connected and permitted,
	 * otherwise saves it through StatusRequestDM; nothing happens while shutting down or when the
	 * text is null.
	 */
	private void sendStatus(String messageText, String severity, Timestamp collectionDateTime, int collectionInterval, int metricsKey,
								String ordinalKey)
	{
		Envelope responseEnv; 
		CommandResponse response = null;

		if(!this.shuttingDown && messageText != null)
		{
			Timestamp currentDateTime = new Timestamp(System.currentTimeMillis());
			NodeConfig config = (NodeConfig) this.nodePeer.getConfig();

			StatusRequest request = new StatusRequest();
			request.setRequestMode(0);

			request.setNodeDateTime(currentDateTime);

			request.setSeverity(severity);
			request.setReplyRequired(false);
			request.setText(messageText);

			if(ordinalKey == null)
			{
				ordinalKey = "";
			}

			// Example: collection time 123 ms, interval 5, metric 20001 and ordinal "01" give
			// "123" right-aligned in 13 characters with space padding, then "0005", "020001" and
			// "01".
			request.setRequestKey(String.format("%13d%04d%06d", collectionDateTime.getTime(), collectionInterval, metricsKey) + ordinalKey);
		
			ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(suffix);
		
			try
			{
				// If the product instance cannot be read, identifiers from NodeConfig and fixed
				// names fill the request instead.
				ProductInstance nodeProductInstance = productInstanceDM.get(new ProductIID(config.getProductIID()));
			
				request.setSourceProductIID(nodeProductInstance.getProductIID().getID());
				request.setNodeSystemIID(nodeProductInstance.getSystemIID());
				request.setProductName(nodeProductInstance.getName());
				request.setLocation(nodeProductInstance.getLocation());
				request.setNodeProductIID(nodeProductInstance.getProductIID().getID());
			}
			catch (Exception ex)
			{
				logger.debug("Error retrieving Node Properties...using defaults.", ex);
				
				request.setSourceProductIID(config.getProductIID());
				request.setNodeSystemIID(config.getSystemIID());
				request.setProductName("NETNODE");
				request.setLocation("RBTNETNODE");
				request.setNodeProductIID(config.getProductIID());
			}
			
			if(this.nodePeer.isConnectedAndReady())
			{
				if(this.nodePeer.getPermissions().isAllowed("Network.STATUSES"))
				{
					if(logger.isDebugEnabled())
					{
						String hostType = null;

						if( this.nodePeer.isConnectedToPrimaryHost() )
						{
							hostType = "Primary";
						}
						else
						{
							hostType = "Alternate";
						}
						logger.debug("Sending a Status Request to " + this.nodePeer.getCurrentHost().findName() + " (" + hostType + " Host) Port: " + this.nodePeer.getCurrentHost().getPort());
					}
				
					Envelope env = new Envelope();
					responseEnv = new Envelope();
	
					try
					{
						StatusCommand cmd = new StatusCommand();
						cmd.setSource(this.nodePeer.getRemotePeerID());
						cmd.setStatusRequests(new StatusRequest[] { request });
	
						// send to the current host's peer
						env.setDestination(this.nodePeer.getCurrentHostPeerID());
	
						env.setPayload(cmd);
						
						// Blocks for at most getStatusResponseWait; a null envelope is treated as
						// a timeout.
						responseEnv = this.nodePeer.sendEnvelopeAndWait(env, config.getStatusResponseWait());
						
						if(responseEnv != null)
						{
							response = (CommandResponse) responseEnv.getPayload();
						}
						else
						{
							logger.error("A timeout occurred while waiting for a Status Response!");
							logger.info("  This timeout can be avoided by one of the following methods:");
							logger.info("  1) Reduce the Node Configuration's StatusBlockSize to be a smaller value.");
							logger.info("  2) Increase the Node Configuration's StatusResponseWait to be a larger value.");
						}
					}
					catch (Exception ex)
					{
						logger.error("Error occurred sending the Status Request to the Host.",ex);
					}
	
					// Any reply other than a StatusResponse payload, including a timeout, is
					// logged as an error; this path does not store the request for a later retry.
					if(response == null || !(response instanceof StatusResponse) )
					{
						logger.error("Response received from the Host is not a valid Status Response.");
					}
				}
				else
				{
					// Without the Network.STATUSES permission the request is saved for later
					// sending instead of being dropped.
					logger.debug("The Node is not licensed to send statuses...the Status Request will be sent once the Node is licensed.");
					StatusRequestDM statusRequestDM = NetworkMRHelper.getStatusRequestDM(this.suffix);

					try
					{
						statusRequestDM.save(request);
					}
					catch (Exception ex)
					{
						logger.debug("Error saving Status Metrics Request.", ex);
					}
				}
			}
			else
			{
				logger.warn("Unable send Performance Metric Threshold Status Request. The Node is not connected to a Host.");
	
				StatusRequestDM statusRequestDM = NetworkMRHelper.getStatusRequestDM(this.suffix);
	
				try
				{
						statusRequestDM.save(request);
				}
				catch (Exception ex)
				{
					logger.debug("Error saving Status Metrics Request.", ex);
				}
			}
		}
	}
	/**
	 * This method checks to see that collection services is active.
	 */
	private boolean isCollectionServicesActive()
	{
		logger.trace("Checking status of collection services...");
		CollectionServicesAM collectionServicesAM = (CollectionServicesAM) ManagerRegistry.getManagerStartsWith("NETWORK.CollectionServicesAM");
		// Starts as true, so a failed check reports collection services as active.
		boolean isActive = true;
		
		try
		{
			isActive = collectionServicesAM.isActive();
		}
		catch (com.elratia.common.core.access.ActionFailedException ex)
		{
			logger.debug("Unable to verify the status of collection services.", ex);
		}

		return isActive;
	} // end of isCollectionServicesActive

	/**
	 * This method retrieves the library name that collection services is running against.
	 */
	private String getCollectionServicesLibrary()
	{
		logger.trace("Retrieving library name from collection services...");
		CollectionServicesAM collectionServicesAM = (CollectionServicesAM) ManagerRegistry.getManagerStartsWith("NETWORK.CollectionServicesAM");
		// Used when the query fails, so the method always returns a library name.
		String libraryName = "QPFRDATA"; // default name...
		
		try
		{
			libraryName = collectionServicesAM.getLibraryName();
		}
		catch (com.elratia.common.core.access.ActionFailedException ex)
		{
			logger.debug("Unable to retrieve the library for collection services. Referring to the default.", ex);
		}

		logger.trace("Retrieved library name " + libraryName + " for collection services.");
		return libraryName;
	} // end of getCollectionServicesLibrary
	
//---------------------------------------------------------------------------------------------
//

	/**
	 * This class is used solely to hold interval data to be used for processing performance metrics.
	 */
	private class Interval
	{

		/**
		 * Holds the arguments of one wakeup(...) call, with no setters, until the gathering thread
		 * passes them unchanged to getMetrics.
		 */
		private String dtetim;
		private Integer intnum;
		private String colLibrary;
		private String objName;
		private String collectionKey;

		protected Interval(String dtetim, Integer intnum, String colLibrary, String objName, String collectionKey)
		{

			this.dtetim = dtetim;
			this.intnum = intnum;
			this.colLibrary = colLibrary;
			this.objName = objName;
			this.collectionKey = collectionKey;
		}

		private String getDtetim()
		{

			return this.dtetim;
		}

		public Integer getIntnum()
		{

			return this.intnum;
		}

		public String getLibrary()
		{

			return this.colLibrary;
		}

		public String getObjName()
		{

			return this.objName;
		}

		public String getCollectionKey()
		{

			return this.collectionKey;
		}
	}
	
	/**
	 * Consumer for intervalCache: it takes one interval at a time under the lock and runs
	 * getMetrics outside it.
	 */
	class MetricsGatheringThread extends Thread
	{
	     public void run()
	     {
	        try
	        {
	           while(true)
	           {
	              Interval intervalObject = null;
	              synchronized(intervalCache)
	              {
	                 // After a wait the loop comes back round with intervalObject null and
	                 // rechecks the queue, so notifies, spurious wakeups and interrupts are all
	                 // handled the same way.
	                 if(intervalCache.isEmpty())
	                 {
	                	threadIsBusy = false;
	                    try
	                    {
	                       intervalCache.wait();
	                    }
	                    catch(InterruptedException  ex)
	                    {
	                       // interrupted - check the cache again.
	                    }
	                 }
	                 else
					 {
	                    // Removal and the busy flag change happen under the same lock wakeup(...)
	                    // uses, keeping threadIsBusy consistent with the queue.
	                    intervalObject = intervalCache.remove(0);
	                    threadIsBusy = true;
	                 }
	              }

	              try
	              {
	            	  // getMetrics runs outside the lock so new intervals can be queued while one
	            	  // is being processed.
	            	  if(intervalObject != null)
	            	  {
	            		  getMetrics(intervalObject.getDtetim(), intervalObject.getIntnum(), intervalObject.getLibrary(),
	            								intervalObject.getObjName(), intervalObject.getCollectionKey());
	            	  }
	              }
	              catch(Exception ex)
	              {
	                 // An Exception from one interval is logged and the loop goes on to the next.
	                 logger.debug("Unable to process performance metrics collection interval...", ex);
	              }
	           }
		}
		catch (Throwable t)
		{
			// Only a Throwable that is not an Exception, such as an Error, gets here; it ends the
			// loop, which has no other way out.
			logger.warn("Metrics processing thread exiting.", t);
		}
	     }
	  }
}
