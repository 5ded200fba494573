package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.PerformanceCollection;
import com.elratia.network.core.busobj.PerformanceCollectionProxy;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.busobj.PerformanceMetricsBenchmark;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.busobj.PerformanceMetricsRequest;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Data manager for performance collections, trend history, purging and benchmarks.
 */
public interface PerformanceMetricsDM extends IAbstractManager
{
   // Used to store and reference this class in the local repository.
   public static final String MANAGER_NAME = "NETWORK.PerformanceMetricsDM";

   // Location of filters in the array.
   public static final int ALL     = 0; // Show everything.
   public static final int TODAYS  = 1;

   /**
    * Only two filter indexes are defined here, yet the count is 10, so code sizing the filter
    * array from this must allow for unused slots.
    */
   public static final int NUM_FILTERS = 10; // The total number of available filters.
   /**
    * Range codes passed as the range argument of the history methods; each has a day count below.
    */
   public static final int HISTORY_RANGE_DAY     = 0;
   public static final int HISTORY_RANGE_WEEK    = 1;
   public static final int HISTORY_RANGE_MONTH   = 2;
   public static final int HISTORY_RANGE_YEAR    = 3;

   /**
    * Day count for each range code, for example WEEK, code 1, covers 7 days.
    */
   public static final int HISTORY_RANGE_DAY_NUMBER     = 1;
   public static final int HISTORY_RANGE_WEEK_NUMBER    = 7;
   /**
    * A month is counted as 30 days and a year as 365, not as calendar lengths.
    */
   public static final int HISTORY_RANGE_MONTH_NUMBER   = 30;
   public static final int HISTORY_RANGE_YEAR_NUMBER    = 365;



   /**
    * Deletes detailed performance data that are older than the specified
    * dayCount from the data store. This method returns the number of records
    * that are actually deleted.
    *
    * @param dayCount The number of days worth of data to keep. This is
    * inclusive, meaning that the timestamps from "today" to (but not
    * including) "today - dayCount" will be kept.
    *
    * @return int The number of data records deleted.
    *
    */
   public int purgeDetails(int dayCount)
      throws ResourceUnavailableException, DataException;

   /**
    * Deletes summarized performance data that are older than the specified
    * monthCount from the data store. This method returns the number of records
    * that are actually deleted.
    *
    * @param monthCount The number of months worth of data to keep. This is
    * inclusive, meaning that the timestamps from "today" to (but not
    * including) "today - monthCount" will be kept.
    *
    * @return int The number of data records deleted.
    *
    */
   public int purgeSummaries(int monthCount)
      throws ResourceUnavailableException, DataException;

   /**
    * Updates the system IID of the stored performance metrics.
    *
    * @param oldSystemIID The old system IID (name).
    * @param newSystemIID The new system IID (name).
    *
    */
   public void updateSystemIID(SystemIID oldSystemIID, SystemIID newSystemIID)
      throws ResourceUnavailableException;
   
   /**
    * numCollections caps the number of proxies returned.
    */
   public PerformanceCollectionProxy[] getPerformanceCollectionProxyList(SystemIID sysID, int numCollections) throws ResourceUnavailableException, DataException;
   public PerformanceCollection getCollection( SystemIID sysID, Timestamp timeKey) throws ResourceUnavailableException, DataException;
   /**
    * Uses the caller's connection, which the caller keeps ownership of.
    */
   public PerformanceCollection getCollection(Connection conn, SystemIID systemID, Timestamp dateTimeKey) throws DataException, ResourceUnavailableException;
   public PerformanceCollection getLastCollection( SystemIID sysID) throws DataException, ResourceUnavailableException;
   /**
    * Returns the most recent disk collection, separate from the general last collection.
    */
   public PerformanceCollection getLastDiskCollection( SystemIID sysID) throws DataException, ResourceUnavailableException;
   public PerformanceCollection[] getNodeGroupLastCollections( int nodeGroupID) throws DataException, ResourceUnavailableException, SQLException;
   public PerformanceCollectionProxy[] getPerformanceCollectionProxies(ProductIID prodID) throws DataException, ResourceUnavailableException;
   public PerformanceCollectionProxy getCollectionProxy(SystemIID systemIID, Timestamp collectTime) throws DataException, ResourceUnavailableException;

   //methods for getting list of trends
   public DataSet<PerformanceMetrics> getCpuHistory   (int nodeGroupID, int range) throws ResourceUnavailableException, SQLException, DataSetException;
   public PerformanceMetricsCollection[] getNodeGroupCpuHistory( int nodeGroupID, int range) throws ResourceUnavailableException, SQLException, DataSetException;
   public DataSet<PerformanceMetrics> getAspHistory   (int nodeGroupID, int range) throws ResourceUnavailableException, SQLException, DataSetException;
   public PerformanceMetricsCollection[] getNodeGroupAspHistory( int nodeGroupID, int range) throws ResourceUnavailableException, SQLException, DataSetException;
   public PerformanceMetricsCollection[] getResponseTimeHistory(int nodeGroupID, int range) throws ResourceUnavailableException, SQLException, DataSetException;
   public PerformanceMetricsCollection[] getNodeGroupResponseTimeHistory(int nodeGroupID, int range) throws ResourceUnavailableException, SQLException, DataSetException;
   public PerformanceMetricsCollection[] getDBFaultsHistory(int nodeGroupID, int range) throws SQLException, DataSetException, ResourceUnavailableException;
   public PerformanceMetricsCollection[] getNonDBFaultsHistory(int nodeGroupID, int range) throws SQLException, DataSetException, ResourceUnavailableException;
   public PerformanceMetricsCollection[] getDiskBusyHistory(int nodeGroupID, int range) throws SQLException, DataSetException, ResourceUnavailableException;
   public PerformanceMetricsCollection[] getDiskUsageHistory(int nodeGroupID, int range) throws SQLException, DataSetException, ResourceUnavailableException;
   public DataSet<PerformanceMetrics> getJobsInSystemHistory(int nodeGroupID, int range) throws ResourceUnavailableException, SQLException, DataSetException;
   public PerformanceMetricsCollection[] getNodeGroupJobsInSystemHistory( int nodeGroupID, int range) throws ResourceUnavailableException, SQLException, DataSetException;

   /**
    * Saves metrics built from the queued requests for the given product and returns them.
    */
   public PerformanceMetrics[] savePerformanceMetricsFromRequests(PerformanceMetricsRequest[] requests, ProductIID prodID) throws ResourceUnavailableException;
   
   
   
   public DataSet<PerformanceMetrics> getUnlimitedDataSet(UserIdentity user, DataFilter newFilter, SortField newSort) throws DataSetException, ResourceUnavailableException;
   /**
    * range takes a HISTORY_RANGE_* code; option chooses which average is computed.
    */
   public PerformanceMetricsBenchmark getCumulativeAverage(int nodeGroupID, int range, String option) throws ResourceUnavailableException;

}
