/*
 * Runs a background cleanup thread that does one pass as soon as it starts and then one each day
 * at local noon. A pass runs password management on the host peer, then deletes old acknowledged
 * statuses, product metrics and performance metrics summaries and details. The constructor binds
 * every data manager to the same suffix, so all purges act on that suffix's store. After a pass,
 * run computes the milliseconds until the next noon and waits on lockObject. wakeup ends that wait
 * early so another pass runs; shutdown sets a flag and then wakes the thread so the loop exits.
 */
package com.elratia.network.module;

import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.PerformanceMetricsDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductMetricsDM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.UserApplicationDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostDailyCleanupThread extends Thread
{
	private static Logger logger = LogManager.getLogger(HostDailyCleanupThread.class);
	private Date startDateTime = null;
	private Date nextWakeTime = null;
	private static final int sleepTime = 600000; // 10 minute loop
	/**
	 * Length of the next wait in milliseconds; run sets it from calculateWakeupTime after every
	 * pass and also uses it for the trace log.
	 */
	private int napTime;
	private HostPeer hostPeer;
	/**
	 * Monitor shared by run's wait and wakeup's notifyAll; Object.wait and notifyAll need the
	 * caller to hold this monitor, hence both synchronized blocks.
	 */
	private Object lockObject;
	/**
	 * Set only by shutdown; run reads it at the loop head and again before waiting.
	 */
	private boolean shuttingDown;
	private String suffix;

	private StatusDM statusDM;
	private ProductMetricsDM productMetricsDM;
	private PerformanceMetricsDM performanceMetricsDM;
	private ProductDefaultsDM productDefaultsDM;
	private UserApplicationDM userApplicationDM;
	private HostDM hostDM;

	/**
	 * Used with Calendar.HOUR_OF_DAY, so 12 means noon in the default time zone.
	 */
	private static final int WAKE_HOUR = 12; // 12 PM
	private static final int WAKE_MIN = 0; // 0 minutes

	public HostDailyCleanupThread(HostPeer hostPeer, String suffix)
	{
		this.startDateTime = new Date(System.currentTimeMillis());
		this.nextWakeTime = startDateTime;

		this.lockObject = new Object();
		this.hostPeer = hostPeer;
		this.napTime = sleepTime;
		this.suffix = suffix;
		// All six data managers come from NetworkMRHelper with this one suffix, so every purge in
		// this class targets the same store.
		this.statusDM = NetworkMRHelper.getStatusDM(suffix);
		this.productMetricsDM = NetworkMRHelper.getProductMetricsDM(suffix);
		this.performanceMetricsDM = NetworkMRHelper.getPerformanceMetricsDM(suffix);
		this.productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(suffix);
		this.userApplicationDM = NetworkMRHelper.getUserApplicationDM(suffix);
		this.hostDM = NetworkMRHelper.getHostDM(suffix);
	}

	@Override
	public void run()
	{
		boolean keepRunning = true;
		Thread currentThread = Thread.currentThread();
		currentThread.setName("Host Daily Cleanup Thread");
		currentThread.setPriority(3);

		logger.debug("Starting Host Daily Cleanup Thread...");

		while (keepRunning && !shuttingDown)
		{
			try
			{
				logger.debug("Performing Host Daily Cleanup");

				// Each step has its own try/catch, so a failure in one step is logged and the
				// later purges still run.
				try
				{
					this.hostPeer.doPasswordManagement();
				}
				catch (Exception ex)
				{
					logger.error("Error performing Password Management", ex);
				}

				// purge status history
				try
				{
					this.purgeStatusHistory();
				}
				catch (Exception ex)
				{
					logger.error("Error purging Status History", ex);
				}

				// purge product metrics (HostPeer items)
				try
				{
					this.purgeProductMetricsHistory();
				}
				catch (Exception ex)
				{
					logger.error("Error purging product metrics", ex);
				}

				// purge performance metrics (HostPeer items)
				try
				{
					// Summaries are purged before details; both calls share one catch.
					this.purgePerformanceMetricsSummaries();
					this.purgePerformanceMetricsDetails();
				}
				catch (Exception ex)
				{
					logger.error("Error purging performance metrics", ex);
				}
			}
			catch (Exception ex)
			{
				logger.error("Error performing Host Daily Cleanup", ex);
			}

			logger.debug("Host daily cleanup completed.");

			// Recomputed after every pass, so a pass started early by wakeup still leads to a wait
			// that ends at the next noon, not a full day later.
			this.napTime = this.calculateWakeupTime();

			if (logger.isTraceEnabled())
			{
				logger.trace("Host Daily Cleanup Thread sleeping for " + this.napTime / 1000 + " seconds.");
			}

			// If shutdown was called during the pass, the wait is skipped and the loop condition
			// ends the thread at once.
			if (!this.shuttingDown)
			{
				try
				{
					synchronized (this.lockObject)
					{
						// Returns on timeout, on notifyAll from wakeup, or spuriously; each case
						// leads to another pass. An interrupt is caught and logged below and does
						// not stop the loop.
						this.lockObject.wait(this.napTime);
					}
				}
				catch (Exception ex)
				{
					logger.error("Error sleeping...", ex);
				}

				logger.debug("Host Daily Cleanup Thread wakeup requested.");
			}
		}

		logger.warn("Stopping Host Daily Cleanup Processing!");
	}

	/**
	 * Wakes run only if it is currently waiting; a call made while a pass is in progress does not
	 * shorten the next wait.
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
				logger.error("Error waking-up Host Daily Cleanup Thread.", ex);
			}
		}
	}

	/**
	 * The flag is set before the notify, so when run leaves its wait the loop condition already
	 * sees it and stops.
	 */
	public void shutdown()
	{
		this.shuttingDown = true;

		this.wakeup();
	}

	public boolean isShuttingDown()
	{
		return this.shuttingDown;
	}

	/**
	 * Returns the milliseconds from now to the next WAKE_HOUR:WAKE_MIN. Seconds and milliseconds
	 * are not reset, so the target keeps roughly the current seconds. At 09:15:20 the target is
	 * 12:00:20 today, giving 9,900,000 ms; at 14:30 it is 12:00 tomorrow, giving 77,400,000 ms.
	 */
	private int calculateWakeupTime()
	{
		Calendar now = Calendar.getInstance();

		Calendar purgeTime = Calendar.getInstance();
		purgeTime.set(Calendar.HOUR_OF_DAY, WAKE_HOUR);
		purgeTime.set(Calendar.MINUTE, WAKE_MIN);

		// already past today's wake time, so wake tomorrow
		if (now.getTimeInMillis() >= purgeTime.getTimeInMillis())
		{
			// Calendar.add on DATE keeps the wall-clock time, so across a daylight-saving change
			// the wait can be 23 or 25 hours.
			purgeTime.add(Calendar.DATE, 1);
		}

		long sleepyTime = purgeTime.getTimeInMillis() - now.getTimeInMillis();

		// The result is at most about one day (about 86,400,000 ms), which fits in an int.
		return new Long(sleepyTime).intValue();
	}

	/**
	 * Purges in two independent passes: first for each product default, then for each user
	 * application. Each uses that entry's status retention in days. A failing getList skips only
	 * its own pass, and a failed lookup or delete for one entry is logged before the loop moves
	 * on. A null or empty list purges nothing.
	 */
	private void purgeStatusHistory()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Performing Status Purge");
		}

		try
		{
			ProductDefaults[] productList = productDefaultsDM.getList();

			if ((productList != null) && (productList.length > 0))
			{
				for (int i = 0; i < productList.length; i++)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Checking for acknowledged statuses for " + productList[i].getName() + " older than " + productList[i].getStatusRetention() + " days");
					}

					Status[] purgeList = null;

					try
					{
						// A failed lookup leaves purgeList null, so the entry falls into the
						// "nothing to purge" branch below.
						purgeList = statusDM.getAcknowledgedByProductName(productList[i].getName(), productList[i].getStatusRetention());
					}
					catch (Exception ex)
					{
						logger.error("Error retrieving list of statuses waiting to be purged for " + productList[i].getName(), ex);
					}

					if (purgeList != null && purgeList.length > 0)
					{
						if (logger.isDebugEnabled())
						{
							logger.debug("Purging " + purgeList.length + " status for " + productList[i].getName());
						}

						try
						{
							statusDM.delete(purgeList, null);
						}
						catch (Exception ex)
						{
							logger.error("Error purging statuses for " + productList[i].getName(), ex);
						}
					}
					else
					{
						if (logger.isDebugEnabled())
						{
							logger.debug("No statuses found to be purged for " + productList[i].getName());
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			logger.error("Error loading Product Defaults list", ex);
		}

		try
		{
			UserApplication[] applicationList = userApplicationDM.getList();

			if ((applicationList != null) && (applicationList.length > 0))
			{
				for (int i = 0; i < applicationList.length; i++)
				{
					if (logger.isDebugEnabled())
					{
						logger.debug("Checking for acknowledged statuses for " + applicationList[i].getName() + " older than " + applicationList[i].getStatusRetention() + " days");
					}

					Status[] purgeList = null;

					try
					{
						// Application names are looked up through the same product-name query used
						// for product defaults.
						purgeList = statusDM.getAcknowledgedByProductName(applicationList[i].getName(), applicationList[i].getStatusRetention());
					}
					catch (Exception ex)
					{
						logger.error("Error retrieving list of statuses waiting to be purged for " + applicationList[i].getName(), ex);
					}

					if (purgeList != null && purgeList.length > 0)
					{
						if (logger.isDebugEnabled())
						{
							logger.debug("Purging " + purgeList.length + " status for " + applicationList[i].getName());
						}

						try
						{
							statusDM.delete(purgeList, null);
						}
						catch (Exception ex)
						{
							logger.error("Error purging statuses for " + applicationList[i].getName(), ex);
						}
					}
					else
					{
						if (logger.isDebugEnabled())
						{
							logger.debug("No statuses found to be purged for " + applicationList[i].getName());
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			logger.error("Error loading User Application list", ex);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Completed Status Purge");
		}
	}

	/**
	 * Reads the purge interval in days from the Host record found by the peer's product IID. Zero
	 * disables purging; any other value, including a negative one, goes to productMetricsDM.purge,
	 * whose return is logged as the deleted count. If the Host lookup fails, the outer catch logs
	 * it and nothing is purged.
	 */
	private void purgeProductMetricsHistory()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Purging Product Metrics Data...");
		}

		try
		{
			HostConfig config = hostPeer.getHostConfig();
			int productIID = config.getProductIID();
			Host host = hostDM.get(new ProductIID(productIID));
			int purgeInterval = host.getProductMetricsPurgeInterval();
			int count = 0;

			if (logger.isDebugEnabled())
			{
				logger.debug("Purging product metrics older than " + purgeInterval + " days");
			}

			try
			{
				if (purgeInterval == 0)
				{
					logger.debug("Product metrics purging is set to never purge.");
				}
				else
				{
					count = productMetricsDM.purge(purgeInterval);
				}
			}
			catch (Exception ex)
			{
				logger.error("Error purging product metrics. ", ex);
			}

			// count stays 0 when purging is disabled, when the purge throws, or when nothing
			// matched, and all three cases log "No product metrics purged".
			if (count > 0)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Purged " + count + " product metrics.");
				}
			}
			else
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("No product metrics purged.");
				}
			}
		}
		catch (Exception ex)
		{
			logger.error("Error purging product metrics.", ex);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Product metrics purge completed normally.");
		}
	}

	/**
	 * Follows the same steps as purgeProductMetricsHistory but uses the host's
	 * performance-metrics-details interval and performanceMetricsDM.purgeDetails. An interval of 0
	 * skips the purge.
	 */
	private void purgePerformanceMetricsDetails()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Purging Performance Metrics Details...");
		}

		try
		{
			HostConfig config = hostPeer.getHostConfig();
			int productIID = config.getProductIID();
			Host host = hostDM.get(new ProductIID(productIID));
			int purgeInterval = host.getPerformanceMetricsDetailsPurgeInterval();
			int count = 0;

			if (logger.isDebugEnabled())
			{
				logger.debug("Purging performance metrics details older than " + purgeInterval + " days");
			}

			try
			{
				if (purgeInterval == 0)
				{
					logger.debug("Performance metrics details purging is set to never purge.");
				}
				else
				{
					count = performanceMetricsDM.purgeDetails(purgeInterval);
				}
			}
			catch (Exception ex)
			{
				logger.error("Error purging performance metrics details. ", ex);
			}

			if (count > 0)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Purged " + count + " performance metrics details.");
				}
			}
			else
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("No performance metrics details purged.");
				}
			}
		}
		catch (Exception ex)
		{
			logger.error("Error purging performance metrics details.", ex);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Performance metrics details purge completed normally.");
		}
	}

	/**
	 * Follows the same steps as purgePerformanceMetricsDetails but uses the summary interval and
	 * purgeSummaries. run calls it first, before the details purge.
	 */
	private void purgePerformanceMetricsSummaries()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Purging Performance Metrics Summaries...");
		}

		try
		{
			HostConfig config = hostPeer.getHostConfig();
			int productIID = config.getProductIID();
			Host host = hostDM.get(new ProductIID(productIID));
			int purgeInterval = host.getPerformanceMetricsSummaryPurgeInterval();
			int count = 0;

			if (logger.isDebugEnabled())
			{
				logger.debug("Purging performance metrics summaries older than " + purgeInterval + " days");
			}

			try
			{
				if (purgeInterval == 0)
				{
					logger.debug("Performance metrics summary purging is set to never purge.");
				}
				else
				{
					count = performanceMetricsDM.purgeSummaries(purgeInterval);
				}
			}
			catch (Exception ex)
			{
				logger.error("Error purging performance metrics summaries. ", ex);
			}

			if (count > 0)
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Purged " + count + " performance metrics summaries.");
				}
			}
			else
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("No performance metrics summaries purged.");
				}
			}
		}
		catch (Exception ex)
		{
			logger.error("Error purging performance metrics summaries.", ex);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Performance metrics summary purge completed normally.");
		}
	}
}
