package com.elratia.network.module;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.network.IProductMetricsDM;
import com.elratia.common.core.network.IWakeup;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductMetricsRequest;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.ProductMetricsRequestDM;
import com.elratia.network.core.util.ConfigurationSynchronizationEvent;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This thread will collect the Product Metrics for its associated Product
 * and store them in a ProductMetricsRequest.
 */
public class ProductMetricsDataCollectionThread extends Thread implements IWakeup {

	private static Logger logger = LogManager.getLogger(ProductMetricsDataCollectionThread.class);
	private String THREAD_NAME = " Product Metrics Data Collection Thread";

	private String productName;
	private ProductInstance product;
	private NodePeer nodePeer;
	private Object lockObject;
	private boolean shuttingDown;
	private boolean earlyWakeup;
	private long lastActivityTime;
	private ProductMetricsRequestDM productMetricsRequestDM;
	private ProductInstanceDM productInstanceDM;
	private HostDM hostDM;
	private NodeDM nodeDM;
	private NodeConfig nodeConfig;
	private String productCode;
	private int nodePIID;
	private IProductMetricsDM metricsDM;
	private ProductMetricsMonitoringThread productMetricsMonitoringThread;

	static final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
	static final long DEFAULT_SLEEP_TIME = 1000 * 60 * 20; // 20 minutes

	public ProductMetricsDataCollectionThread(NodePeer nodePeer,
											  String productCode,
											  String productName,
											  IProductMetricsDM metricsDM,
											  String suffix) {

		this.metricsDM = metricsDM;
		this.nodePeer = nodePeer;
		this.nodeConfig = nodePeer.getNodeConfig();
		this.nodePIID = nodeConfig.getProductIID();

		this.productInstanceDM = NetworkMRHelper.getProductInstanceDM(suffix);
		this.productCode = productCode;
		this.productName = productName;
		this.setName(productName + THREAD_NAME);
		lockObject = new Object();
		productMetricsRequestDM = NetworkMRHelper.getProductMetricsRequestDM(suffix);
		this.hostDM = NetworkMRHelper.getHostDM(suffix);
		this.nodeDM = NetworkMRHelper.getNodeDM(suffix);
		// Starting with earlyWakeup true means the first pass through run() skips collection and
		// only computes the first sleep.
		this.earlyWakeup = true;
		// A configuration synchronization event wakes the thread early so the sleep time is
		// recomputed from the Host's collection time.
		nodePeer.addListener(new SynchListener());
	}

	/**
	 * get the installed instance of the product specified by productCode
	 */
	private ProductInstance getProductInstance () {

		ProductInstance pi = null;
		SystemIID siid = new SystemIID(nodeConfig.getSystemIID());

		try {
			ProductInstance[] productInstances = productInstanceDM.getListByProductCodeSystem(productCode,siid);
			for (ProductInstance p : productInstances) {
				// The Node's own instance is matched by its product IID, while any other product
				// is matched by the Node IID it is installed under.
				if("NOD".equals(productCode)) {
					if (p.getProductIIDInt() == nodePIID) {
						pi = p;
						break;
					}
				} else {
					if (p.getNodeProductIID() == nodePIID) {
						pi = p;
						break;
					}
				}
			} // END for loop

			// Null is returned both when no instance matches and when the lookup throws, and
			// getMetrics() then skips collection.
			if (pi == null) {
				logger.debug("Could not find " + productCode + " installed on System with System Instance ID " + siid.getID() + " for Node with Product Instance ID " + nodePIID);
			}

		} catch (Exception ex) {
			logger.debug("Error attempting to find " + productCode + " installed on System with System Instance ID " + siid.getID() + " for Node with Product Instance ID " + nodePIID, ex);
		}

		return pi;
	}

	/**
	 * This method is the main loop of the thread and will contact a product to collect metrics
	 * periodically. It obeys the shutdown flag for the thread.
	 */
	public void run() {

		boolean keepRunning = true;
		Thread currentThread = Thread.currentThread();
		currentThread.setName(productName + " Product Metrics Data Collection Thread");
		currentThread.setPriority(3);
		logger.debug("Starting " + productName + THREAD_NAME + "...");

		while (keepRunning) {

			try {
				lastActivityTime = System.currentTimeMillis();

				if (!shuttingDown) { // if not shutting down...

					// earlyWakeup is also cleared or set by getSleepTime(), so it is only false
					// here after a sleep that was meant to reach the collection time.
					if (!earlyWakeup && nodePeer.getPermissions().isAllowed("Network.PRODUCT_METRICS")) {

						logger.debug("Collecting " + productName + " Product Metrics...");
						getMetrics();
					}

					if (!shuttingDown) { // if still not shutting down...

						// go to sleep until the next time it's ready to collect again
						try {
							synchronized (lockObject) {
								// This is cleared before getSleepTime() runs, and getSleepTime()
								// then sets it again for the coming wait.
								earlyWakeup = false;

								long sleepTime = getSleepTime();
								lastActivityTime = System.currentTimeMillis();
								logger.debug("Going back to sleep for " + millisToString(sleepTime));
								// A notify from wakeup() sets earlyWakeup back to true, so the
								// next pass skips collection.
								lockObject.wait(sleepTime);
							}
						} catch (Exception ex) {
							logger.error("Error sleeping...", ex);
						}

						logger.debug(productName + THREAD_NAME + " wakeup requested.");
					} else { // We were just notified that shutting down...
						keepRunning = false;
					}

				} else { // We were just notified that shutting down...
					keepRunning = false;
				}

			} catch (Throwable t) {
				logger.error(productName + THREAD_NAME + " has ended unexpectedly.", t);
			}

		} // END while loop

		logger.warn("Stopping " + productName + " Product Metrics Data Collection!");
	}

	/**
	 * Collects metrics from the product we're monitoring.
	 */
	private void getMetrics() {

		ProductMetrics[] metrics = null;
		// The window covers the 24 hours before now. Collecting once a day at the set time covers
		// each day once.
		Timestamp fromTime = new Timestamp(System.currentTimeMillis() - ONE_DAY_IN_MILLIS);
		Timestamp toTime = new Timestamp(System.currentTimeMillis());

		try {

			product = getProductInstance();

			if (product != null) {

				String location = product.getLocation();
				int piid = product.getProductIIDInt();

				// Get the metrics from the product instance.
				if (!product.isCollectingMetrics()) {
					logger.debug(productName + " in library " + location + " is not collecting metrics.");
				} else {

					metrics = metricsDM.getMetrics(fromTime, toTime);
					logger.debug("Collected "+metrics.length+" metrics from " + productName + " in library " + location);

					// Now that we've got the metrics, make requests out of them
					// so we can send them to the Host.
					Timestamp now = new Timestamp(System.currentTimeMillis());
					// Each metric is saved as its own request stamped with the same Node time. A
					// host time of 0 marks it as not yet set by the Host.
					for (ProductMetrics pm: metrics) {
						ProductMetricsRequest pmr = new ProductMetricsRequest();
						pmr.setMetricsKey(pm.getMetricsKey());
						pmr.setMetricsData(pm.getMetricsData());
						pmr.setSourceProductIID(piid);
						pmr.setNodeDateTime(now);
						pmr.setHostDateTime(new Timestamp(0));
						productMetricsRequestDM.save(pmr);
					} // END saving metrics as requests

				} // END if collecting metrics
			} // END if product != null

		} catch (ResourceUnavailableException ex) {
			logger.debug("Resource Unavailable attempting to get Product Metrics for " + productName, ex);
		} catch (DataException ex) {
			logger.debug("Data Error attempting to get Product Metrics for " + productName, ex);
		}


		// Tell the ProductMetricsMonitoringThread to send the requests for us
		if (productMetricsMonitoringThread != null) {
			logger.debug("Sending wakeup request to the ProductMetricsMonitoringThread");
			productMetricsMonitoringThread.wakeup();
		} else {
			logger.debug("No reference found to ProductMetricsMonitoringThread - NOT Sending wakeup request");
		}

	} // END getMetrics()

	public void setProductMetricsMonitoringThread(ProductMetricsMonitoringThread productMetricsMonitoringThread) {
		// This throws NullPointerException on a null argument, because toString() is called before
		// the assignment.
		logger.debug("Setting productMetricsMonitoringThread to " + productMetricsMonitoringThread.toString());
		this.productMetricsMonitoringThread = productMetricsMonitoringThread;
	}

	public boolean hasProductMetricsMonitoringThread() {
		return (productMetricsMonitoringThread != null);
	}

	/**
	 * IWakeup interface. Possibly wakeup the thread early.
	 */
	public void wakeup() {

		synchronized (lockObject) {
			try {
				earlyWakeup = true;
				lockObject.notifyAll();
			} catch (Exception ex) {
				logger.error("Error waking-up " + productName + THREAD_NAME + ".", ex);
			}
		}
	}

	/**
	 * Set the thread to shutdown.
	 */
	public void shutdown() {
		// The flag is set before wakeup() so the woken loop sees it and exits.
		shuttingDown = true;
		wakeup();
	}

	public boolean isShuttingDown() {
		return shuttingDown;
	}

	public long getLastActivityTime() {
		return lastActivityTime;
	}

	private long getSleepTime () {
		String collectTime = null;
		int productIID = nodeConfig.getProductIID();

		try {
			// A Node or Host that is missing leaves collectTime null, so the default below is used.
			Node node = nodeDM.get(new ProductIID(productIID));
			if (node != null) {
				int hostPIID = node.getPrimaryHostPIID();
				Host host = hostDM.get(new ProductIID(hostPIID));
				if (host != null) {
					collectTime = host.getProductMetricsCollectionTime();
				}
			}
		} catch (DataException ex) {
			logger.debug("getSleepTime() had a Data problem",ex);
		} catch (ResourceUnavailableException ex) {
			logger.debug("getSleepTime() had a Resource problem",ex);
		}

		// Fall back to a default collection time (HHmm)
		if (collectTime == null) {
			// The format is HHmm. The first two characters give the hour and the rest give the
			// minute, so "2345" means 23:45.
			collectTime = "2345";
		}

		int collectHour = 0;
		int collectMinute = 0;

		try {
			// If the text is not numeric, the defaults of hour 0 and minute 0 stay in place,
			// giving midnight. A value shorter than two characters is treated the same way.
			collectHour = Integer.parseInt(collectTime.substring(0,2));
			collectMinute = Integer.parseInt(collectTime.substring(2));
		} catch (NumberFormatException | StringIndexOutOfBoundsException ex) {
			logger.debug("Couldn't get collection time from '" + collectTime + "'");
		}

		logger.debug("Collection time is '" + collectTime + "'");

		// The base time is lastActivityTime, which run() sets just before calling this method.
		Timestamp now = new Timestamp(lastActivityTime);
		Calendar nowCal = new GregorianCalendar();
		nowCal.setTime(now);

		Calendar nextCollCal = new GregorianCalendar();
		nextCollCal.setTime(now);
		nextCollCal.set(Calendar.HOUR_OF_DAY,collectHour);
		nextCollCal.set(Calendar.MINUTE,collectMinute);
		nextCollCal.set(Calendar.SECOND,0);
		nextCollCal.set(Calendar.MILLISECOND,0);

		// If the time we want to collect metrics at is not after now, add another day.
		if (!nextCollCal.after(nowCal)) {
			// For example, at 23:50 with a collection time of 23:45, the target moves to 23:45 on
			// the next day, 23 hours 55 minutes away.
			nextCollCal.add(Calendar.DATE,1);
		}

		// Now we calculate the difference between the time we want to wake-up
		// to collect metrics and now, and want to sleep until that time.
		Timestamp nextCollect = new Timestamp(nextCollCal.getTimeInMillis());
		long timeToSleep = nextCollect.getTime() - now.getTime();
		if (timeToSleep < 0) {
			timeToSleep = 0;
		}

		logger.debug("Calculated time until next collection is " + millisToString(timeToSleep));

		// default to waking up again in 20 minutes, just in case something hosed the thread
		if (timeToSleep > DEFAULT_SLEEP_TIME) {
			earlyWakeup = true;
			return DEFAULT_SLEEP_TIME;
		}

		// looks like since we're sleeping the full amount, there's nobody that should for sure
		// wake us up early.
		earlyWakeup = false;

		return timeToSleep;

	} // END getSleepTime

	/**
	 * Formats a duration as H:mm:ss with unbounded hours. For example, 3,725,000 ms becomes
	 * "1:02:05".
	 */
	private String millisToString(long time) {
		StringBuffer buff = new StringBuffer();

		long val = time;
		int hours = (int) (time / (1000L * 60 * 60));
		val = time % (1000L * 60 * 60);
		int min = (int) (val / (1000L * 60));
		// Taking the remainder of the full time gives the same seconds as the remainder of the
		// hour value would.
		val = time % (1000L * 60);
		int sec = (int) (val / 1000L);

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

	class SynchListener implements SimpleEventListener {

		public void serviceEvent(GenericEvent ev) {

			if (ev instanceof ConfigurationSynchronizationEvent) {
				wakeup();
			}
		}

	} // END inner class SynchListener
}
