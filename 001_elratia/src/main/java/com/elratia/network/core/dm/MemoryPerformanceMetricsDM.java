/*
 * Declares queries for memory performance metrics of a named system, either detailed rows bounded
 * by a range and from and to dates, or summary rows bounded by a range.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.PerformanceMetrics;

import java.sql.Connection;

public interface MemoryPerformanceMetricsDM extends IAbstractManager
{
   public static final String MANAGER_NAME = "NETWORK.MemoryPerformanceMetricsDM";

   public PerformanceMetrics[] getMetrics(String systemName, int range, String fromDate, String toDate) throws ResourceUnavailableException;
   /**
    * Each query has an overload taking a java.sql.Connection, so a caller can run it on a
    * connection it already holds, for example inside its own transaction.
    */
   public PerformanceMetrics[] getMetrics(String systemName, int range, String fromDate, String toDate, Connection conn) throws ResourceUnavailableException;
   public PerformanceMetrics[] getSummaryMetrics(String systemName, int range) throws ResourceUnavailableException;
   public PerformanceMetrics[] getSummaryMetrics(String systemName, int range, Connection conn) throws ResourceUnavailableException;

}
