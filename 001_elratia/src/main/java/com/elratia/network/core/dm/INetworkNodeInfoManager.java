/*
 * Declares how a node's performance collection settings are read and saved. There are six on/off
 * switches, pairing detailed metrics with summaries for system, disk and memory, and one integer
 * disk collection interval. The getters read each setting separately, while saveNodeConfig writes
 * them all at once.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;

import java.io.IOException;

public interface INetworkNodeInfoManager
       extends IAbstractManager
{
   
   // Used to store and reference this class in the local repository.
   public static final String NAME = "NETWORK.NetworkNodeInfoManager";
   
    public boolean getCollectSystemPerformanceMetrics();
    public boolean getCollectSystemPerformanceSummaries();
    public boolean getCollectDiskPerformanceMetrics();
    public boolean getCollectDiskPerformanceSummaries();
    public boolean getCollectMemoryPerformanceMetrics();
    public boolean getCollectMemoryPerformanceSummaries();
    public int     getPerformanceMetricsDiskCollectionInterval();
    
    /**
     * All seven settings are passed together, so a caller changing one switch first reads the
     * other six through the getters and passes them back unchanged; failures surface as
     * IOException.
     */
    public void saveNodeConfig(boolean collectSystemPerformanceMetrics, boolean collectSystemPerformanceSummaries, boolean collectDiskPerformanceMetrics, boolean collectDiskPerformanceSummaries, boolean collectMemoryPerformanceMetrics, boolean collectMemoryPerformanceSummaries, int performanceMetricsDiskCollectionInterval) throws IOException;
}
