/*
 * Exposes a node peer's performance-collection settings on top of the inherited network lookups
 * and login checks. Each getter reads one flag or the disk interval from the node peer's
 * configuration. saveNodeConfig writes all seven values back and then persists them. Because
 * hostPeer is never set here, the inherited getProductIID, getSystemIID and getAddresses take
 * their node branch. The getters need the constructor that takes a NodePeer, since they
 * dereference nodePeer without a null check.
 */
package com.elratia.network.module.dm;

import com.elratia.network.core.dm.INetworkNodeInfoManager;
import com.elratia.network.peer.NodePeer;

import java.io.IOException;

public class NetworkNodeInfoManager extends NetworkHostInfoManager implements INetworkNodeInfoManager {
	
	public NetworkNodeInfoManager() {
		// The no-argument parent constructor leaves both peers unset, and the name it assigns is
		// replaced on the next line.
		super();
		
		setName("NETWORK.NetworkNodeInfoManager");
	}
	
	/**
	 * Constructor 
	 * @param nodePeer peer reference
	 * @param suffix suffix for resources
	 */
	public NetworkNodeInfoManager(NodePeer nodePeer, String suffix) {
		// Uses the no-argument parent constructor and sets the inherited package-private field
		// here, so the name set below is this class's name rather than the parent's.
		super();
		
		if (nodePeer == null) {
			// Fails at construction rather than later inside a getter or a save.
			throw new NullPointerException("The Node Peer passed in is null.");
		}
		
		// Only nodePeer is assigned, so hostPeer stays null; inherited methods then read node
		// configuration, and isPermissionGranted returns false.
		this.nodePeer = nodePeer;
		
		setName("NETWORK.NetworkNodeInfoManager", suffix);
	}
	
	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.INetworkNodeInfoManager#getCollectSystemPerformanceMetrics()
	 */
	@Override
	public boolean getCollectSystemPerformanceMetrics() {
		// Nothing is cached here; each call asks the node configuration again.
		return nodePeer.getNodeConfig().getCollectingSystemPerformanceMetrics();
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.INetworkNodeInfoManager#getCollectSystemPerformanceSummaries()
	 */
	@Override
	public boolean getCollectSystemPerformanceSummaries() {
		return nodePeer.getNodeConfig().getCollectingSystemPerformanceSummaries();
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.INetworkNodeInfoManager#getCollectDiskPerformanceMetrics()
	 */
	@Override
	public boolean getCollectDiskPerformanceMetrics() {
		return nodePeer.getNodeConfig().getCollectingDiskPerformanceMetrics();
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.INetworkNodeInfoManager#getCollectDiskPerformanceSummaries()
	 */
	@Override
	public boolean getCollectDiskPerformanceSummaries() {
		return nodePeer.getNodeConfig().getCollectingDiskPerformanceSummaries();
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.INetworkNodeInfoManager#getCollectMemoryPerformanceMetrics()
	 */
	@Override
	public boolean getCollectMemoryPerformanceMetrics() {
		return nodePeer.getNodeConfig().getCollectingMemoryPerformanceMetrics();
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.INetworkNodeInfoManager#getCollectMemoryPerformanceSummaries()
	 */
	@Override
	public boolean getCollectMemoryPerformanceSummaries() {
		return nodePeer.getNodeConfig().getCollectingMemoryPerformanceSummaries();
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.INetworkNodeInfoManager#getPerformanceMetricsDiskCollectionInterval()
	 */
	@Override
	public int getPerformanceMetricsDiskCollectionInterval() {
		return nodePeer.getNodeConfig().getPerformanceMetricsDiskCollectionInterval();
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.INetworkNodeInfoManager#saveNodeConfig(boolean, boolean, boolean, boolean, boolean, boolean, int)
	 */
	@Override
	public void saveNodeConfig(boolean collectDiskPerformanceMetrics, boolean collectDiskPerformanceSummaries,
							   boolean collectMemoryPerformanceMetrics, boolean collectMemoryPerformanceSummaries, 
							   boolean collectSystemPerformanceMetrics, boolean collectSystemPerformanceSummaries,
							   int performanceMetricsDiskCollectionInterval) throws IOException {
		
		// All seven values are set on the configuration before saveConfig runs, so the saved state
		// includes every one of them; the interval is stored as given.
		nodePeer.getNodeConfig().setCollectingDiskPerformanceMetrics(collectDiskPerformanceMetrics);
		nodePeer.getNodeConfig().setCollectingDiskPerformanceSummaries(collectDiskPerformanceSummaries);
		nodePeer.getNodeConfig().setCollectingMemoryPerformanceMetrics(collectMemoryPerformanceMetrics);
		nodePeer.getNodeConfig().setCollectingMemoryPerformanceSummaries(collectMemoryPerformanceSummaries);
		nodePeer.getNodeConfig().setCollectingSystemPerformanceMetrics(collectSystemPerformanceMetrics);
		nodePeer.getNodeConfig().setCollectingSystemPerformanceSummaries(collectSystemPerformanceSummaries);
		nodePeer.getNodeConfig().setPerformanceMetricsDiskCollectionInterval(performanceMetricsDiskCollectionInterval);
		// An IOException from saving reaches the caller after the setters above have already run.
		nodePeer.saveConfig();
	}


}
