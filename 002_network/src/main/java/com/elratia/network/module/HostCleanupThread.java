/*
 * Runs one cleanup pass on its own thread: it marks all remote hosts disconnected, then all nodes,
 * then clears host visibility data, each through a data object looked up by suffix. Each step has
 * its own try block, so a failure is logged and the later steps still run. The constructor only
 * creates the thread; start must be called to run it, and a second call throws
 * IllegalThreadStateException from Thread.start.
 */
package com.elratia.network.module;

import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.HostVisibilityAM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostCleanupThread
	implements Runnable
{
	private static Logger logger = LogManager.getLogger(HostCleanupThread.class);
    private static final String THREAD_NAME = "Host Cleanup Thread";

	private Thread threadRunner = null;
	private String suffix;

	public HostCleanupThread(String suffix)
	{
		// A null suffix is replaced with an empty string, so the NetworkMRHelper lookups never
		// receive null.
		if (suffix == null)
		{
			suffix = "";
		}

		this.suffix = suffix;

		threadRunner = new Thread(this);
		threadRunner.setName(THREAD_NAME);
		// Priority 3 is below Thread.NORM_PRIORITY (5), so the pass yields to normal-priority
		// threads under contention.
		threadRunner.setPriority(3);
	}

	@Override
	public void run()
	{
		logger.debug("Starting Host Cleanup Processing...");

		// Reset the connection state on all Nodes and Remote Hosts.
		updateAllConnectionStates();

		// Clean up Host Visibility data.
		cleanupHostVisibility();

		logger.debug("Host Cleanup Processing completed.");
	}

	public void start()
	{
		threadRunner.start();
	}

	private void updateAllConnectionStates()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Updating connection states of all Nodes and Remote Hosts...");
		}

		try
		{
			HostDM hostDM = NetworkMRHelper.getHostDM(suffix);
			hostDM.setAllDisconnected();
		}
		catch (Exception ex)
		{
			logger.error("Error updating connection states of all Remote Hosts", ex);
		}

		// Separate from the host block so a failure on hosts does not stop the node update.
		try
		{
			NodeDM nodeDM = NetworkMRHelper.getNodeDM(suffix);
			nodeDM.setAllDisconnected();
		}
		catch (Exception ex)
		{
			logger.error("Error updating connection states of all Nodes", ex);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Update of connection states of all Hosts and Nodes completed.");
		}
	}

	private void cleanupHostVisibility()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Cleaning up Host Visibility data...");
		}

		try
		{
			HostVisibilityAM hvAM = NetworkMRHelper.getHostVisibilityAM(suffix);
			hvAM.cleanupHostVisibilityData();
		}
		catch (Exception ex)
		{
			logger.error("Error cleaning up Host Visibility data", ex);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Clean up of Host Visibility data completed.");
		}
	}
}
