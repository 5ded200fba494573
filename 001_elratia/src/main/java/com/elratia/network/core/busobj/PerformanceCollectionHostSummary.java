/*
 * Pairs one host system's id with an array of per-node PerformanceCollectionProxy headers. The
 * array is stored and returned as the same reference, so changes made through either side are
 * shared.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.SystemIID;

public class PerformanceCollectionHostSummary extends NetworkProxy {
	private static final long serialVersionUID = -6403495557216555175L;

	private SystemIID hostSystemIID;
	private PerformanceCollectionProxy[] performanceCollectionProxies;

	public void setHostSystemIID(SystemIID nodeSystemIID) {
		this.hostSystemIID = nodeSystemIID;
	}

	public SystemIID getHostSystemIID() {
		return hostSystemIID;
	}

	public void setPerformanceCollectionProxies(PerformanceCollectionProxy[] performanceCollectionProxies) {
		this.performanceCollectionProxies = performanceCollectionProxies;
	}

	public PerformanceCollectionProxy[] getPerformanceCollectionProxies() {
		return performanceCollectionProxies;
	}
}
