/*
 * Runs a background thread that, at a daily HHMM time taken from the node config, fetches the
 * day's system, memory and disk performance summaries from their data managers. It turns each
 * summary row into a PerformanceMetricsRequest, saves it, and then wakes the monitoring thread
 * that sends stored requests to the host. The run loop and getSleepTime cooperate through
 * earlyWakeup: a pass that follows the constructor, a wakeup() call or a wait capped at one hour
 * only recomputes the sleep and does not summarize. lockObject guards the wait and the notify, and
 * shutdown() sets shuttingDown before notifying so the loop can exit.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.network.IWakeup;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.busobj.PerformanceMetricsRequest;
import com.elratia.network.core.dm.CollectionServicesAM;
import com.elratia.network.core.dm.DiskPerformanceMetricsDM;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.MemoryPerformanceMetricsDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.PerformanceMetricsRequestDM;
import com.elratia.network.core.dm.SystemPerformanceMetricsDM;
import com.elratia.network.core.util.ConfigurationSynchronizationEvent;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceMetricsDataSummarizationThread extends Thread implements IWakeup {
	
	private static Logger logger = LogManager.getLogger(PerformanceMetricsDataSummarizationThread.class);
	
	private String THREAD_NAME = "Performance Metrics Data Summarization Thread";
	private String suffix;
	
	static protected ResourceBundleHandler rbh = null;
	
	private NodePeer nodePeer;
	private Object lockObject;
	
	private boolean shuttingDown;
	/**
	 * True means the next loop pass must not summarize; the constructor, wakeup() and a capped
	 * sleep in getSleepTime set it, and a wait that runs straight to the collection time clears
	 * it.
	 */
	private boolean earlyWakeup;
	/**
	 * Set at the top of each loop pass; getSleepTime measures the gap to the next collection from
	 * this value, not from the moment it is called.
	 */
	private long lastActivityTime;
	private HostDM hostDM;
	private NodeDM nodeDM;
	private NodeConfig nodeConfig;
	
	private PerformanceMetricsRequestDM performanceMetricsRequestDM;
	private SystemPerformanceMetricsDM systemMetricsDM;
	private MemoryPerformanceMetricsDM memoryMetricsDM;
	private DiskPerformanceMetricsDM diskMetricsDM;
	// Hold a reference to the PerformanceMetricsMonitoringThread so we can tell it when we're done
	private PerformanceMetricsMonitoringThread performanceMetricsMonitoringThread;
	private String library;

    static final long ONE_DAY_IN_MILLIS = (1000 * 60 * 60 * 24);
    /**
     * One hour, the longest single wait; a longer gap to the collection time is covered by
     * repeated capped waits.
     */
    static final long DEFAULT_SLEEP_TIME = (1000 * 60 * 60);
    /**
     * HHMM form; getSleepTime reads the first two characters as hour 23 and the rest as minute 30.
     */
    static final String PERFORMANCE_METRICS_SUMMARY_COLLECTION_TIME_DEFAULT = "2330";
    /**
     * Upper bound on fetch attempts in getSummaryMetrics; with a 500 ms pause before each retry, a
     * pass spends at most 31 × 0.5 s = 15.5 s sleeping between attempts.
     */
    private final int maxRetries = 32;
	
	public PerformanceMetricsDataSummarizationThread(NodePeer nodePeer,
	                                                 SystemPerformanceMetricsDM systemMetricsDM,
	                                                 MemoryPerformanceMetricsDM memoryMetricsDM,
	                                                 DiskPerformanceMetricsDM diskMetricsDM,
	                                                 String suffix)
	{
		this.systemMetricsDM = systemMetricsDM;
		this.memoryMetricsDM = memoryMetricsDM;
		this.diskMetricsDM = diskMetricsDM;

		this.nodePeer = nodePeer;
		nodeConfig = nodePeer.getNodeConfig();
		this.suffix = suffix;
		
		setName(THREAD_NAME);
		lockObject = new Object();
		
		performanceMetricsRequestDM = NetworkMRHelper.getPerformanceMetricsRequestDM(suffix);
		hostDM = NetworkMRHelper.getHostDM(suffix);
		nodeDM = NetworkMRHelper.getNodeDM(suffix);
		
		// Starting true makes the first loop pass only compute the sleep, so no summary is taken
		// at startup.
		earlyWakeup = true;
		rbh = ResourceBundleHandler.getHandler(this.getClass().getName());
		// Configuration synchronization events call wakeup(), so a changed summarization time is
		// picked up without waiting out the current sleep.
		nodePeer.addListener(new SynchListener());
		library = nodePeer.getNodeConfig().getLibrary();
	}

	public void run() {
		boolean keepRunning = true;
		
		Thread currentThread = Thread.currentThread();
		currentThread.setPriority(3);
		
		logger.debug("Initializing " + THREAD_NAME + "...");
		// The loop ends only through the break when shuttingDown is seen; any Throwable from a
		// pass is logged and the next pass starts.
		while (keepRunning)
		{
			try
			{
				lastActivityTime = System.currentTimeMillis();
				
				if (!shuttingDown)
				{
					// Summarization runs only when the previous wait was the last one before the
					// collection time and the node config has performance metrics turned on.
					if (!earlyWakeup && nodePeer.getNodeConfig().getDoPerformanceMetrics()) {
						logger.debug(THREAD_NAME + " waking up.");
						getSummaryMetrics();
					}
					
					if (!shuttingDown)
					{
						try {
							synchronized (lockObject) {
								// Cleared under the lock before getSleepTime, which sets it again
								// to match the wait it returns; a wakeup() during the wait sets it
								// back to true.
								earlyWakeup = false;
								
								long sleepTime = getSleepTime();
								logger.debug("Going back to sleep for " + millisToString(sleepTime));
								// Returns on timeout or when wakeup() notifies; either way the
								// loop goes on to its next pass.
								lockObject.wait(sleepTime);
							}
						}
						catch (Exception ex)
						{
							logger.error("Error sleeping...", ex);
						}
						
						logger.debug(THREAD_NAME + " wakeup requested.");
					}
				}
				else
				{
					// Break out of the while loop
					break;
				}
			}
			catch (Throwable t)
			{
				logger.error(THREAD_NAME + " has ended unexpectedly.", t);
			}
		}
		
		logger.warn("Stopping " + THREAD_NAME);
	}


	private void getSummaryMetrics() {
	    
	    Calendar now = Calendar.getInstance();
	    // Day of the year in the default time zone (1 to 366), passed to each data manager to
	    // select today's summaries.
	    int todayNum = now.get(Calendar.DAY_OF_YEAR);
        
	    String collectionLibraryName = getCollectionServicesLibrary();
        
	    NodeConfig config =  nodePeer.getNodeConfig();
	    // Each kind is fetched, counted and saved only when its flag is set; a disabled kind
	    // counts as done in every check below.
	    boolean collectDiskSummaries = config.isCollectingDiskPerformanceSummaries();
	    boolean collectMemorySummaries = config.isCollectingMemoryPerformanceSummaries();
	    boolean collectSystemSummaries = config.isCollectingSystemPerformanceSummaries();
	    
	    
        PerformanceMetrics[] systemSummaryMetrics = null;
        PerformanceMetrics[] memorySummaryMetrics = null;
        PerformanceMetrics[] diskSummaryMetrics = null;
	      
        PerformanceMetricsRequest pmr = new PerformanceMetricsRequest();
        int numberOfRetries = 0;
        
        try {
            // Retries until every enabled kind has a non-null array or maxRetries attempts are
            // used; a kind that already returned an array is not fetched again.
            do {
                if (numberOfRetries > 0) {
                    // try not to return from the get() functions 
                    // too quickly so that we don't needlessly eat up CPU
                    try {Thread.sleep(500);}catch (InterruptedException ie) {};
                }
                numberOfRetries++;
                logger.trace( "Attempt number " + numberOfRetries + " of " + maxRetries + " to collect performance metrics.");
                if (diskSummaryMetrics == null && collectDiskSummaries) {
                    diskSummaryMetrics = diskMetricsDM.getSummaryMetrics(collectionLibraryName, todayNum);
                }
                if (memorySummaryMetrics == null && collectMemorySummaries) {
                    memorySummaryMetrics = memoryMetricsDM.getSummaryMetrics(collectionLibraryName, todayNum);
                }
                if (systemSummaryMetrics == null && collectSystemSummaries) {
                    systemSummaryMetrics = systemMetricsDM.getSummaryMetrics(collectionLibraryName, todayNum);
                }

            } while ((diskSummaryMetrics == null && collectDiskSummaries ||
                    memorySummaryMetrics == null && collectMemorySummaries ||
                    systemSummaryMetrics == null && collectSystemSummaries) &&
                    numberOfRetries < maxRetries);
        }
        catch (ResourceUnavailableException ex) {
            // This exception ends all retries at once; the arrays fetched so far are then judged
            // by the completeness check below.
            logger.debug( "Resource Unavailable attempting to collect Performance Metrics Summaries. ", ex);
        }
        // If any enabled kind is still null, nothing is saved and the monitoring thread is not
        // woken for this pass.
        if (diskSummaryMetrics == null && collectDiskSummaries ||
                                     memorySummaryMetrics == null && collectMemorySummaries ||
                                     systemSummaryMetrics == null && collectSystemSummaries) {
                            logger.debug( "Performance metrics summarization did not complete normally.");
        }
        else {
            if (collectSystemSummaries) {
                logger.debug( "Summarized " + systemSummaryMetrics.length + " system performance metrics");
            }
            else {
                logger.debug( "System performance metrics summary collection was suspended by the user.");
            }
            if (collectMemorySummaries) {
                logger.debug( "Summarized " + memorySummaryMetrics.length + " memory performance metrics");
            }
            else {
                logger.debug( "Memory performance metrics summary collection was suspended by the user.");
            }
            if (collectDiskSummaries) {
                logger.debug( "Summarized " + diskSummaryMetrics.length + " disk performance metrics");
            }
            else {
                logger.debug( "Disk performance metrics summary collection was suspended by the user.");
            }
            // Each summary row becomes one saved request; a failed save is logged and the loop
            // goes on to the next row, so one bad row does not stop the rest.
            if (collectSystemSummaries) {
                for (PerformanceMetrics pm : systemSummaryMetrics){
                    pmr = createRequest(pm);
                    try {
                        performanceMetricsRequestDM.save(pmr);
                    } catch (ResourceUnavailableException e) {
                        logger.debug( "Resource Unavailable attempting to save System Performance Metrics summaries. ", e);
                    } catch (DataException e) {
                        logger.debug( "Data Error attempting to save Performance Metrics summaries.", e);
                    }
                }
            }
            if (collectMemorySummaries) {
                for (PerformanceMetrics pm : memorySummaryMetrics){
                    pmr = createRequest(pm);
                    try {
                        performanceMetricsRequestDM.save(pmr);
                    } catch (ResourceUnavailableException e) {
                        logger.debug( "Resource Unavailable attempting to save Memory Performance Metrics summaries. ", e);
                    } catch (DataException e) {
                        logger.debug( "Data Error attempting to save Performance Metrics summaries.", e);
                    }
                }

            }
            if (collectDiskSummaries) {
                for (PerformanceMetrics pm : diskSummaryMetrics){
                    pmr = createRequest(pm);
                    try {
                        performanceMetricsRequestDM.save(pmr);
                    } catch (ResourceUnavailableException e) {
                        logger.debug( "Resource Unavailable attempting to save Disk Performance Metrics summaries. ", e);
                    } catch (DataException e) {
                        logger.debug( "Data Error attempting to save Performance Metrics summaries.", e);
                    }
                }

            }
            
            // Lets the monitoring thread send the newly saved requests without waiting out its own
            // sleep; this happens only after a complete pass.
            if (performanceMetricsMonitoringThread != null) {
                logger.debug("Sending wakeup request to the PerformanceMetricsMonitoringThread");
                performanceMetricsMonitoringThread.wakeup();
            }
            else {
                logger.debug("No reference found to PerformanceMetricsMonitoringThread - NOT Sending wakeup request");
            }

        }
    }
	// Set the PerformanceMetricsMonitoringThread to wake up once summarization completes
	public void setPerformanceMetricsMonitoringThread(
			PerformanceMetricsMonitoringThread performanceMetricsMonitoringThread) {
		// The argument must be non-null, since calling toString on null throws
		// NullPointerException before the field is set.
		logger.debug("Setting performanceMetricsMonitoringThread to " + performanceMetricsMonitoringThread.toString());
		this.performanceMetricsMonitoringThread = performanceMetricsMonitoringThread;
	}
	
	// Tells whether a PerformanceMetricsMonitoringThread has been set
	public boolean hasPerformanceMetricsMonitoringThread() {

		return (performanceMetricsMonitoringThread != null);
	}
	
	public void wakeup() {
		// earlyWakeup is set under the same lock as the wait, so the woken loop skips
		// summarization and only recomputes its sleep.
		synchronized (lockObject)
		{
			try
			{
				earlyWakeup = true;
				lockObject.notifyAll();
			}
			catch (Exception ex)
			{
				logger.error("Error waking-up " + THREAD_NAME, ex);
			}
		}
	}
	
	public void shutdown() {
		// Set before notifying so the woken loop sees the flag and breaks out at its next check.
		shuttingDown = true;
		wakeup();
	}
	
	public boolean isShuttingDown() {
		return shuttingDown;
	}
	
	public long getLastActivityTime() {
		return lastActivityTime;
	}

	private long getSleepTime()
	{
        String collectTime = null;
        
        int productIID = nodeConfig.getProductIID();
        
        try
        {
            // The configured time is used only when the node record for this product IID exists; a
            // missing record or a data or resource error leaves the default in place.
            Node node = nodeDM.get(new ProductIID(productIID));
            if (node != null)
            {
                int hostPIID = node.getPrimaryHostPIID();
                hostDM.get(new ProductIID(hostPIID));
                
                collectTime = nodeConfig.getPerformanceMetricsDataSummarizationTime();
            }
        }
        catch (DataException ex)
        {
            logger.debug("getSleepTime() had a Data problem", ex);
        }
        catch (ResourceUnavailableException ex)
        {
            logger.debug("getSleepTime() had a Resource problem", ex);
        }

        if (collectTime == null)
        {
            collectTime = PERFORMANCE_METRICS_SUMMARY_COLLECTION_TIME_DEFAULT;
        }
        
        int collectHour = 0;
        int collectMinute = 0;
        
        try
        {
            // A value shorter than two characters leaves the hour and minute at 0. A non-numeric
            // value leaves the hour and/or minute at 0.
            collectHour = Integer.parseInt(collectTime.substring(0, 2));
            collectMinute = Integer.parseInt(collectTime.substring(2));
        }
        catch (NumberFormatException | StringIndexOutOfBoundsException ex)
        {
            logger.debug("Couldn't get collection time from '" + collectTime + "'");
        }

        logger.debug("Summarization time is '" + collectTime + "'");

        // Both calendars start from lastActivityTime; nextCollCal is moved to the collection hour
        // and minute of the same day with seconds and milliseconds zeroed.
        Timestamp now = new Timestamp(lastActivityTime);
        Calendar nowCal = new GregorianCalendar();
        nowCal.setTime(now);
        
        Calendar nextCollCal = new GregorianCalendar();
        nextCollCal.setTime(now);
        nextCollCal.set(Calendar.HOUR_OF_DAY, collectHour);
        nextCollCal.set(Calendar.MINUTE, collectMinute);
        nextCollCal.set(Calendar.SECOND, 0);
        nextCollCal.set(Calendar.MILLISECOND, 0);
        
        // A collection time equal to now also moves to tomorrow. Example: at 23:45
        // with a 23:30 collection time, the target moves to 23:30 tomorrow, 23 h 45 min away.
        if (!nextCollCal.after(nowCal))
        {
            nextCollCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        Timestamp nextCollect = new Timestamp(nextCollCal.getTimeInMillis());

        // Example: at 21:00 with the default 2330 the target stays today, and the gap is 2 h 30
        // min, or 9,000,000 ms.
        long timeToSleep = nextCollect.getTime() - now.getTime();
        
        // if we're sleeping for a negative time, then we're already late.
        // don't sleep at all.
        if (timeToSleep < 0)
        {
            timeToSleep = 0;
        }
        
        logger.debug("Calculated time until next collection summarization is " + millisToString(timeToSleep));
        
        // cap the sleep so the thread still wakes up periodically before the collection time
        if (timeToSleep > DEFAULT_SLEEP_TIME)
        {
            // Continuing the example, 9,000,000 ms exceeds the cap, so the thread waits one hour
            // with earlyWakeup true; the 22:00 pass is capped too, the 23:00 pass gets 30 min
            // uncapped, and the 23:30 pass summarizes.
            earlyWakeup = true;
            return DEFAULT_SLEEP_TIME;
        }
        
        // False means the coming wait ends at the collection time, so the pass after it must
        // summarize.
        earlyWakeup = false;

        return timeToSleep;
    }
    
	private String millisToString(long time) {
	    
	    StringBuffer buff = new StringBuffer();
	    long val = time;
	    
	    // Formats as H:MM:SS with hours not wrapped at a day; e.g. 5,445,000 ms gives 1 h,
	    // 1,845,000 ms left for 30 min, and 45,000 ms for 45 s, so "1:30:45".
	    int hours = (int)(time / (1000 * 60 * 60));
	    val = time % (1000 * 60 * 60);
	    
        int min = (int)(val / (1000 * 60));
        val = time % (1000 * 60);
        
	    int sec = (int)(val / 1000);
	    
	    buff.append(Integer.toString(hours));
	    buff.append(":");
	    if (min < 10) {
	        buff.append("0");
	    }
	    buff.append(Integer.toString(min));
	    buff.append(":");
	    if (sec < 10) {
	        buff.append("0");
	    }
	    buff.append(Integer.toString(sec));
	    
	    return buff.toString();
	    
	}
	
	private PerformanceMetricsRequest createRequest(PerformanceMetrics pm) {
	    PerformanceMetricsRequest pmr = new PerformanceMetricsRequest();
	    
	    pmr.setMetricsKey(pm.getMetricsKey());
	    // Only the node time is set to the moment of building; the other values come from the
	    // summary row.
	    pmr.setNodeDateTime(new Timestamp(System.currentTimeMillis()));
	    pmr.setCollectionServicesDateTime(pm.getCollectionServicesDateTime());
	    pmr.setCollectionIntervalNumber(pm.getCollectionIntervalNumber());
	    pmr.setOrdinalKey(pm.getOrdinalKey());
	    pmr.setNumericData(pm.getNumericData());
	    pmr.setAlphanumericData(pm.getAlphanumericData());
	    // Every request built here is stored with the fixed severity code "00".
	    pmr.setStatusSeverity("00");
	    
	    return pmr;
	}	

    class SynchListener implements SimpleEventListener {

        public void serviceEvent(GenericEvent ev) {
            if (ev instanceof ConfigurationSynchronizationEvent) {
                wakeup();
            }
        }
    }
    
    private String getCollectionServicesLibrary() {
        logger.trace( "Retrieving library name from collection services...");
        CollectionServicesAM collectionServicesAM =
                (CollectionServicesAM)ManagerRegistry.getManagerStartsWith("NETWORK.CollectionServicesAM");
        // This default library name is kept when getLibraryName throws ActionFailedException and
        // restored when it returns null.
        String libraryName = "QPFRDATA";

        try {
            libraryName = collectionServicesAM.getLibraryName();
        }
        catch (ActionFailedException e) {
            logger.debug( "Unable to retrieve the library for collection services. Referring to the default.", e);
        }
        if (libraryName == null){
            libraryName = "QPFRDATA";
            logger.trace( "Using default library name " + libraryName + " for collection services.");
        }
        else {
            logger.trace( "Retrieved library name " + libraryName + " for collection services.");
        }
        return libraryName;
    }
    
}
