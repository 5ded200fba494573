/*
 * Holds one node's settings as a mutable object built on HeavyweightPeerConfig: host descriptors,
 * identity strings, feature switches, and a set of wait times and block sizes. Most numeric
 * settings treat zero or a negative value as unset and fall back to a private default in both
 * directions. The setter stores the default in place of a non-positive argument. The getter
 * substitutes the default while the field still holds the 0 it starts with. Callers should
 * therefore read through the getters rather than the fields. doNotInvoke extends the parent's list
 * of method names with one more that should not be called.
 */
package com.elratia.network.peer;

import com.elratia.common.tl.HeavyweightPeerConfig;
import com.elratia.common.tl.PeerDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the configuration information for any node. In most
 * situations, the getter methods should be used instead of directly accessing
 * the member variables because many of the fields have defaults that should be
 * used if the variable is not set.
 *
 */
public class NodeConfig extends HeavyweightPeerConfig {
   private static final long serialVersionUID = -1754132033252493076L;

   /**
    * Both host descriptors are plain references with no fallback; they stay null until set, and
    * the getters return exactly what was stored.
    */
   private PeerDescriptor primaryHost;
   private PeerDescriptor alternateHost;
   /**
    * Kept raw so getLibrary can return null or an empty string as set, while getLibraryOrDefault
    * maps both of those to DEFAULT_NODE_LIBRARY.
    */
   private String library;
   /**
    * Zero here means unset: getNotificationPort returns DEFAULT_NOTIFICATION_PORT until a positive
    * port is set.
    */
   private int notificationPort;
   /**
    * Public so other code can apply the same values; getASPGroupName does not substitute
    * DEFAULT_ASPGROUP and returns null until a group name is set.
    */
   public static final String DEFAULT_ASPGROUP = "*SYSBAS";
   public static final int DEFAULT_LISTENING_PORT = 7473;
   public static final int DEFAULT_NOTIFICATION_PORT = 4443;
   public static final int DEFAULT_HOST_PORT = 7474;
   public static final String DEFAULT_NODE_LIBRARY = "RBTNETNODE";
   public static final String DEFAULT_BASE_DIRECTORY = "/opt/elratia/network/node";
   /**
    * The wait defaults are in milliseconds, as their trailing notes show (30000 is 30 seconds);
    * the block-size defaults are counts, not times.
    */
   private static final int REPLICATION_RESPONSE_WAIT_DEFAULT = 30000;                          // 30 sec
   private static final int STATUS_SLEEP_WAIT_DEFAULT = 900000;                                 // 15 min
   private static final int STATUS_RESPONSE_WAIT_DEFAULT = 120000;                              // 2 min
   private static final int STATUS_BLOCK_SIZE_DEFAULT = 200;
   private static final int PRODUCT_METRICS_SLEEP_WAIT_DEFAULT = 900000;                        // 15 min
   private static final int PRODUCT_METRICS_RESPONSE_WAIT_DEFAULT = 120000;                     // 2 min
   private static final int PRODUCT_METRICS_BLOCK_SIZE_DEFAULT = 800;
   private static final int PERFORMANCE_METRICS_SLEEP_WAIT_DEFAULT = 300000;                    // 5 min
   private static final int PERFORMANCE_METRICS_RESPONSE_WAIT_DEFAULT = 120000;                 // 2 min
   private static final int PERFORMANCE_METRICS_BLOCK_SIZE_DEFAULT = 800;
   /**
    * A four-digit hour-and-minute string, not a number; it is only the field's starting value, and
    * the setter stores any string in its place without checking it.
    */
   private static final String PERFORMANCE_METRICS_SUMMARIZATION_TIME_DEFAULT = "2330";         // 11:30 PM
   private static final int ENTERPRISE_STATUS_BLOCK_SIZE_DEFAULT = 100;
   private static final int ENTERPRISE_STATUS_SLEEP_WAIT_DEFAULT = 5000;                        // 5 seconds
   private static final int ENTERPRISE_STATUS_RESPONSE_WAIT_DEFAULT = 6000;                     // 6 seconds
   private static final int LEGACY_PACKET_STATUS_SLEEP_WAIT_DEFAULT = 600000;                   // 10 minutes
   private static final int COMMAND_RESPONSE_WAIT_DEFAULT = 300000;                             // 5 minutes
   private static final int MERGE_REQUEST_SLEEP_WAIT_DEFAULT = 600000;                          // 10 minutes
   private static final int SHUTDOWN_COMMAND_RESPONSE_WAIT_DEFAULT = 5000;							 // 5 seconds
   private static final int HEALTH_MONITOR_SLEEP_WAIT_DEFAULT = 1800000;							 // 30 minutes
   /**
    * Unlike the wait defaults, these two are in seconds (900 is 15 minutes), so they cannot be
    * compared with the millisecond waits without converting.
    */
   private static final int PERFORMANCE_METRICS_COLLECTION_INTERVAL_DEFAULT = 900;				 // 15 minutes
   private static final int PERFORMANCE_METRICS_DISK_COLLECTION_INTERVAL_DEFAULT = 1800;		 // 30 minutes

   private boolean overrideHost;
   private boolean doStatuses;
   /**
    * Product metrics is explicitly off and network health monitoring starts on; the other feature
    * switches without an initializer start false.
    */
   private boolean doProductMetrics = false;
   private boolean doPerformanceMetrics;
   private boolean doPerformanceMetricsThresholds;
   private boolean collectingDiskPerformanceMetrics = true;
   private boolean collectingSystemPerformanceMetrics = true;
   private boolean collectingMemoryPerformanceMetrics = true;
   private boolean collectingDiskPerformanceSummaries = true;
   private boolean collectingSystemPerformanceSummaries = true;
   private boolean collectingMemoryPerformanceSummaries = true;
   private boolean doEnterpriseStatusSupport;
   private boolean doLegacyPacketStatuses;
   private boolean doNetworkHealthMonitoring = true;

   private int systemIID;
   private int productIID;
   private String name;
   private String aliasName;
   private String aspGroupName;
   private String description;
   private String address;
   /**
    * These int fields start at 0, which every matching getter reads as unset and replaces with its
    * private default; the setters never store a non-positive value, so after any setter call the
    * field itself holds a usable number.
    */
   private int replicationResponseWait;
   private int statusSleepWait;
   private int statusResponseWait;
   private int statusBlockSize;
   private int productMetricsSleepWait;
   private int productMetricsResponseWait;
   private int productMetricsBlockSize;
   private int performanceMetricsSleepWait;
   private int performanceMetricsResponseWait;
   private int performanceMetricsBlockSize;
   private int enterpriseStatusSleepWait;
   private int enterpriseStatusResponseWait;
   private int legacyPacketStatusSleepWait;
   private int commandResponseWait;
   private int shutdownCommandResponseWait;
   private int mergeRequestSleepWait;
   private int enterpriseStatusBlockSize;
   /**
    * Initialized to its default rather than left at 0, so the field already holds a valid wait
    * before any setter runs.
    */
   private int healthMonitorSleepWait = HEALTH_MONITOR_SLEEP_WAIT_DEFAULT;
   private String performanceMetricsDataSummarizationTime = PERFORMANCE_METRICS_SUMMARIZATION_TIME_DEFAULT;
   /**
    * These two intervals have no fallback: their setters store any int, so a 0 or negative value
    * passed in is returned unchanged by the getters.
    */
   private int performanceMetricsCollectionInterval = PERFORMANCE_METRICS_COLLECTION_INTERVAL_DEFAULT;
   private int performanceMetricsDiskCollectionInterval = PERFORMANCE_METRICS_DISK_COLLECTION_INTERVAL_DEFAULT;

   /**
    * useSecure starts false; certificateExpiration is a free-form string that is stored and
    * returned unchanged, with no parsing or check.
    */
   private boolean useSecure;
   private String certificateExpiration;

   /**
    * Builds a fresh array from the parent's names plus getLibraryOrDefault, so the result is never
    * null and holds at least that one entry. A null from the parent counts as empty; the parent's
    * names keep their order and the new name comes last.
    */
   @Override
   public String[] doNotInvoke() {
      String[] bad = super.doNotInvoke();

      List<String> l = new ArrayList<String>();
      if (bad != null) {
         for (int i = 0; i < bad.length; i++) {
            l.add(bad[i]);
         }
      }

      // Add any methods that shouldn't be called.
      l.add("getLibraryOrDefault");

      // toArray fills this exactly sized array in place; the array, not the list, is what gets
      // returned.
      bad = new String[l.size()];
      l.toArray(bad);

      return bad;
   }

   public PeerDescriptor getAlternateHost() {
      return alternateHost;
   }

   public PeerDescriptor getPrimaryHost() {
      return primaryHost;
   }

   public String getLibrary() {
      return library;
   }

   /**
    * Example: library null or "" gives "RBTNETNODE"; "MYLIB" gives "MYLIB". A blank string such as
    * " " has nonzero length, so it is returned as it is.
    */
   public String getLibraryOrDefault() {
      if (library != null && library.length() != 0) {
         return library;
      }
      return DEFAULT_NODE_LIBRARY;
   }

   /**
    * Example: a fresh config holds 0, so this returns 4443; after setNotificationPort(8443) it
    * returns 8443.
    */
   public int getNotificationPort() {
      if (notificationPort <= 0) {
         return DEFAULT_NOTIFICATION_PORT;
      }
      return notificationPort;
   }

   /**
    * Each getX boolean delegates to its isX twin, so the is method is the single place that reads
    * the field and both names always agree.
    */
   public boolean getOverrideHost() {
      return isOverrideHost();
   }

   public String getName() {
      return name;
   }

   /**
    * Falls back to name only when aliasName is null; an empty alias is returned as the empty
    * string, and if both are null the result is null.
    */
   public String getAliasName() {
      if (aliasName != null) {
         return aliasName;
      }
      return name;
   }

   public String getASPGroupName() {
      return aspGroupName;
   }

   public String getDescription() {
      return description;
   }

   public String getAddress() {
      return address;
   }

   public boolean isOverrideHost() {
      return overrideHost;
   }

   public boolean getDoStatuses() {
      return isDoStatuses();
   }

   public boolean isDoStatuses() {
      return doStatuses;
   }

   public boolean getDoProductMetrics() {
      return isDoProductMetrics();
   }

   public boolean isDoProductMetrics() {
      return doProductMetrics;
   }

   public boolean getDoPerformanceMetrics() {
      return isDoPerformanceMetrics();
   }

   public boolean isDoPerformanceMetrics() {
      return doPerformanceMetrics;
   }

   public boolean isDoPerformanceMetricsThresholds() {
      return doPerformanceMetricsThresholds;
   }

   public boolean getDoPerformanceMetricsThresholds() {
      return isDoPerformanceMetricsThresholds();
   }
   
   public int getPerformanceMetricsCollectionInterval() {
   	return performanceMetricsCollectionInterval;
   }
   
   public int getPerformanceMetricsDiskCollectionInterval() {
	  	return performanceMetricsDiskCollectionInterval;
   }
   
   public boolean getDoEnterpriseStatusSupport() {
      return isDoEnterpriseStatusSupport();
   }

   public boolean isDoEnterpriseStatusSupport() {
      return doEnterpriseStatusSupport;
   }

   public boolean getDoNetworkHealthMonitoring() {
      return isDoNetworkHealthMonitoring();
   }

   public boolean isDoNetworkHealthMonitoring() {
      return doNetworkHealthMonitoring;
   }

   public boolean getDoLegacyPacketStatuses() {
      return isDoLegacyPacketStatuses();
   }

   public boolean isDoLegacyPacketStatuses() {
      return doLegacyPacketStatuses;
   }

   public int getSystemIID() {
      return systemIID;
   }

   public int getProductIID() {
      return productIID;
   }

   /**
    * Example: a fresh config holds 0, so this returns 30000; setReplicationResponseWait(-1) stores
    * 30000; setReplicationResponseWait(45000) makes this return 45000.
    */
   public int getReplicationResponseWait() {
      if (replicationResponseWait <= 0) {
         return REPLICATION_RESPONSE_WAIT_DEFAULT;
      }
      return replicationResponseWait;
   }

   /**
    * Same zero-means-default rule as the other waits: with statusSleepWait unset this returns
    * 900000, the 15-minute default.
    */
   public int getStatusSleepWait() {
      if (statusSleepWait <= 0) {
         return STATUS_SLEEP_WAIT_DEFAULT;
      }
      return statusSleepWait;
   }

   public int getStatusResponseWait() {
      if (statusResponseWait <= 0) {
         return STATUS_RESPONSE_WAIT_DEFAULT;
      }
      return statusResponseWait;
   }

   /**
    * Block sizes follow the same rule; an unset status block size reads as 200, while the product
    * and performance block sizes default to 800.
    */
   public int getStatusBlockSize() {
      if (statusBlockSize <= 0) {
         return STATUS_BLOCK_SIZE_DEFAULT;
      }
      return statusBlockSize;
   }

   public int getProductMetricsSleepWait() {
      if (productMetricsSleepWait <= 0) {
         return PRODUCT_METRICS_SLEEP_WAIT_DEFAULT;
      }
      return productMetricsSleepWait;
   }

   public int getProductMetricsResponseWait() {
      if (productMetricsResponseWait <= 0) {
         return PRODUCT_METRICS_RESPONSE_WAIT_DEFAULT;
      }
      return productMetricsResponseWait;
   }

   public int getProductMetricsBlockSize() {
      if (productMetricsBlockSize <= 0) {
         return PRODUCT_METRICS_BLOCK_SIZE_DEFAULT;
      }
      return productMetricsBlockSize;
   }

   public int getPerformanceMetricsSleepWait() {
      if (performanceMetricsSleepWait <= 0) {
         return PERFORMANCE_METRICS_SLEEP_WAIT_DEFAULT;
      }
      return performanceMetricsSleepWait;
   }

   public int getPerformanceMetricsResponseWait() {
      if (performanceMetricsResponseWait <= 0) {
         return PERFORMANCE_METRICS_RESPONSE_WAIT_DEFAULT;
      }
      return performanceMetricsResponseWait;
   }

   public int getPerformanceMetricsBlockSize() {
      if (performanceMetricsBlockSize <= 0) {
         return PERFORMANCE_METRICS_BLOCK_SIZE_DEFAULT;
      }
      return performanceMetricsBlockSize;
   }

   /**
    * No fallback here: returns whatever string was last set, starting from "2330"; a null set by a
    * caller comes back as null.
    */
   public String getPerformanceMetricsDataSummarizationTime() {
      return performanceMetricsDataSummarizationTime;
   }

   public int getEnterpriseStatusSleepWait() {
      if (enterpriseStatusSleepWait <= 0) {
         return ENTERPRISE_STATUS_SLEEP_WAIT_DEFAULT;
      }
      return enterpriseStatusSleepWait;
   }

   public int getEnterpriseStatusResponseWait() {
      if (enterpriseStatusResponseWait <= 0) {
         return ENTERPRISE_STATUS_RESPONSE_WAIT_DEFAULT;
      }
      return enterpriseStatusResponseWait;
   }

   /**
    * The field starts at the default and the setter replaces non-positive input, so this returns
    * 1800000 unless a positive value was set.
    */
   public int getHealthMonitorSleepWait() {
      if (healthMonitorSleepWait <= 0) {
         return HEALTH_MONITOR_SLEEP_WAIT_DEFAULT;
      }
      return healthMonitorSleepWait;
   }

   public int getLegacyPacketStatusSleepWait() {
      if (legacyPacketStatusSleepWait <= 0) {
         return LEGACY_PACKET_STATUS_SLEEP_WAIT_DEFAULT;
      }
      return legacyPacketStatusSleepWait;
   }

   public int getMergeRequestSleepWait() {
      if (mergeRequestSleepWait <= 0) {
         return MERGE_REQUEST_SLEEP_WAIT_DEFAULT;
      }
      return mergeRequestSleepWait;
   }

   public int getCommandResponseWait() {
      if (commandResponseWait <= 0) {
         return COMMAND_RESPONSE_WAIT_DEFAULT;
      }
      return commandResponseWait;
   }
   
   /**
    * Example: setShutdownCommandResponseWait(0) stores 5000, so this returns 5000, a far shorter
    * default than the 300000 behind getCommandResponseWait.
    */
   public int getShutdownCommandResponseWait() {
       if (shutdownCommandResponseWait <= 0) {
          return SHUTDOWN_COMMAND_RESPONSE_WAIT_DEFAULT;
       }
       return shutdownCommandResponseWait;
   }
   
   public boolean getUseSecure() {
      return isUseSecure();
   }
   
   public String getCertificateExpiration() {
      return certificateExpiration;
   }

   public boolean isUseSecure() {
      return this.useSecure;
   }

   public void setUseSecure(boolean useSecure) {
      this.useSecure = useSecure;
   }
   
   public void setCertificateExpiration(String certificateExpiration) {
      this.certificateExpiration = certificateExpiration;
   }
   
   public void setAlternateHost(PeerDescriptor alternateHost) {
      this.alternateHost = alternateHost;
   }

   public void setPrimaryHost(PeerDescriptor primaryHost) {
      this.primaryHost = primaryHost;
   }

   public void setLibrary(String library) {
      this.library = library;
   }

   /**
    * Normalizes on write as well as on read: passing 0 or a negative port stores 4443, so the
    * field never returns to the unset 0 once this has been called. No upper bound is checked, so a
    * value above 65535 is kept.
    */
   public void setNotificationPort(int notificationPort) {
      if (notificationPort <= 0) {
         this.notificationPort = DEFAULT_NOTIFICATION_PORT;
      } else {
         this.notificationPort = notificationPort;
      }
   }

   public void setOverrideHost(boolean overrideHost) {
      this.overrideHost = overrideHost;
   }

   public void setDoStatuses(boolean doStatuses) {
      this.doStatuses = doStatuses;
   }

   public void setDoProductMetrics(boolean doProductMetrics) {
      this.doProductMetrics = doProductMetrics;
   }

   public void setDoPerformanceMetrics(boolean doPerformanceMetrics) {
      this.doPerformanceMetrics = doPerformanceMetrics;
   }

   public void setDoPerformanceMetricsThresholds(boolean doPerformanceMetricsThresholds) {
      this.doPerformanceMetricsThresholds = doPerformanceMetricsThresholds;
   }

   /**
    * Stored as given, unlike the wait setters; nothing here replaces a zero or negative interval
    * with the default.
    */
   public void setPerformanceMetricsCollectionInterval(int performanceMetricsCollectionInterval) {
      this.performanceMetricsCollectionInterval = performanceMetricsCollectionInterval;
   }
   
   public void setPerformanceMetricsDiskCollectionInterval(int performanceMetricsDiskCollectionInterval) {
      this.performanceMetricsDiskCollectionInterval = performanceMetricsDiskCollectionInterval;
   }
   
   public void setDoEnterpriseStatusSupport(boolean doEnterpriseStatusSupport) {
      this.doEnterpriseStatusSupport = doEnterpriseStatusSupport;
   }

   public void setDoLegacyPacketStatuses(boolean doLegacyPacketStatuses) {
      this.doLegacyPacketStatuses = doLegacyPacketStatuses;
   }

   public void setDoNetworkHealthMonitoring(boolean doNetworkHealthMonitoring) {
      this.doNetworkHealthMonitoring = doNetworkHealthMonitoring;
   }

   public void setSystemIID(int systemIID) {
      this.systemIID = systemIID;
   }

   public void setProductIID(int productIID) {
      this.productIID = productIID;
   }

   /**
    * getAliasName falls back to this value, so changing name also changes the alias callers see
    * while aliasName is null.
    */
   public void setName(String name) {
      this.name = name;
   }

   public void setAliasName(String aliasName) {
      this.aliasName = aliasName;
   }

   public void setASPGroupName(String aspGroupName) {
      this.aspGroupName = aspGroupName;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   /**
    * Each wait and block-size setter applies the same rule: a non-positive argument stores the
    * private default, and a positive one is stored as given with no upper bound.
    */
   public void setReplicationResponseWait(int replicationResponseWait) {
      if (replicationResponseWait <= 0) {
         this.replicationResponseWait = REPLICATION_RESPONSE_WAIT_DEFAULT;
      } else {
         this.replicationResponseWait = replicationResponseWait;
      }
   }

   public void setStatusSleepWait(int statusSleepWait) {
      if (statusSleepWait <= 0) {
         this.statusSleepWait = STATUS_SLEEP_WAIT_DEFAULT;
      } else {
         this.statusSleepWait = statusSleepWait;
      }
   }

   public void setStatusResponseWait(int statusResponseWait) {
      if (statusResponseWait <= 0) {
         this.statusResponseWait = STATUS_RESPONSE_WAIT_DEFAULT;
      } else {
         this.statusResponseWait = statusResponseWait;
      }
   }

   public void setStatusBlockSize(int statusBlockSize) {
      if (statusBlockSize <= 0) {
         this.statusBlockSize = STATUS_BLOCK_SIZE_DEFAULT;
      } else {
         this.statusBlockSize = statusBlockSize;
      }
   }

   public void setProductMetricsSleepWait(int productMetricsSleepWait) {
      if (productMetricsSleepWait <= 0) {
         this.productMetricsSleepWait = PRODUCT_METRICS_SLEEP_WAIT_DEFAULT;
      } else {
         this.productMetricsSleepWait = productMetricsSleepWait;
      }
   }

   public void setProductMetricsResponseWait(int productMetricsResponseWait) {
      if (productMetricsResponseWait <= 0) {
         this.productMetricsResponseWait = PRODUCT_METRICS_RESPONSE_WAIT_DEFAULT;
      } else {
         this.productMetricsResponseWait = productMetricsResponseWait;
      }
   }

   public void setProductMetricsBlockSize(int productMetricsBlockSize) {
      if (productMetricsBlockSize <= 0) {
         this.productMetricsBlockSize = PRODUCT_METRICS_BLOCK_SIZE_DEFAULT;
      } else {
         this.productMetricsBlockSize = productMetricsBlockSize;
      }
   }

   public void setPerformanceMetricsSleepWait(int performanceMetricsSleepWait) {
      if (performanceMetricsSleepWait <= 0) {
         this.performanceMetricsSleepWait = PERFORMANCE_METRICS_SLEEP_WAIT_DEFAULT;
      } else {
         this.performanceMetricsSleepWait = performanceMetricsSleepWait;
      }
   }

   public void setPerformanceMetricsResponseWait(int performanceMetricsResponseWait) {
      if (performanceMetricsResponseWait <= 0) {
         this.performanceMetricsResponseWait = PERFORMANCE_METRICS_RESPONSE_WAIT_DEFAULT;
      } else {
         this.performanceMetricsResponseWait = performanceMetricsResponseWait;
      }
   }

   public void setPerformanceMetricsBlockSize(int performanceMetricsBlockSize) {
      if (performanceMetricsBlockSize <= 0) {
         this.performanceMetricsBlockSize = PERFORMANCE_METRICS_BLOCK_SIZE_DEFAULT;
      } else {
         this.performanceMetricsBlockSize = performanceMetricsBlockSize;
      }
   }

   /**
    * Replaces the "2330" starting value with any string, including null or one not in
    * hour-and-minute form.
    */
   public void setPerformanceMetricsDataSummarizationTime(String performanceMetricsDataSummarizationTime) {
      this.performanceMetricsDataSummarizationTime = performanceMetricsDataSummarizationTime;
   }

   public void setEnterpriseStatusBlockSize(int enterpriseStatusBlockSize) {
   }

   public void setEnterpriseStatusSleepWait(int enterpriseStatusSleepWait) {
      if (enterpriseStatusSleepWait <= 0) {
         this.enterpriseStatusSleepWait = ENTERPRISE_STATUS_SLEEP_WAIT_DEFAULT;
      } else {
         this.enterpriseStatusSleepWait = enterpriseStatusSleepWait;
      }
   }

   public void setEnterpriseStatusResponseWait(int enterpriseStatusResponseWait) {
      if (enterpriseStatusResponseWait <= 0) {
         this.enterpriseStatusResponseWait = ENTERPRISE_STATUS_RESPONSE_WAIT_DEFAULT;
      } else {
         this.enterpriseStatusResponseWait = enterpriseStatusResponseWait;
      }
   }

   /**
    * Mirrors the other wait setters; because the field starts at the default, calling this with 0
    * leaves it at 1800000.
    */
   public void setHealthMonitorSleepWait(int healthMonitorSleepWait) {
      if (healthMonitorSleepWait <= 0) {
    	  this.healthMonitorSleepWait = HEALTH_MONITOR_SLEEP_WAIT_DEFAULT;
      } else {
    	  this.healthMonitorSleepWait = healthMonitorSleepWait;
      }
   }
   
   public void setLegacyPacketStatusSleepWait(int legacyPacketStatusSleepWait) {
      if (legacyPacketStatusSleepWait <= 0) {
         this.legacyPacketStatusSleepWait = LEGACY_PACKET_STATUS_SLEEP_WAIT_DEFAULT;
      } else {
         this.legacyPacketStatusSleepWait = legacyPacketStatusSleepWait;
      }
   }

   public void setMergeRequestSleepWait(int mergeRequestSleepWait) {
      if (mergeRequestSleepWait <= 0) {
         this.mergeRequestSleepWait = MERGE_REQUEST_SLEEP_WAIT_DEFAULT;
      } else {
         this.mergeRequestSleepWait = mergeRequestSleepWait;
      }
   }

   public void setCommandResponseWait(int commandResponseWait) {
      if (commandResponseWait <= 0) {
         this.commandResponseWait = COMMAND_RESPONSE_WAIT_DEFAULT;
      } else {
         this.commandResponseWait = commandResponseWait;
      }
   }
   
   public void setShutdownCommandResponseWait(int shutdownCommandResponseWait) {
      if (shutdownCommandResponseWait <= 0) {
         this.shutdownCommandResponseWait = SHUTDOWN_COMMAND_RESPONSE_WAIT_DEFAULT;
      } else {
         this.shutdownCommandResponseWait = shutdownCommandResponseWait;
      }
   }
   
   /**
    * The six collecting flags start true, so a new config reports every disk, system and memory
    * collection as on until a setter turns one off. Within this class they do not depend on
    * doPerformanceMetrics.
    */
   public boolean isCollectingDiskPerformanceMetrics() {
      return this.collectingDiskPerformanceMetrics;
   }

   public void setCollectingDiskPerformanceMetrics(boolean collectingDiskPerformanceMetrics) {
      this.collectingDiskPerformanceMetrics = collectingDiskPerformanceMetrics;
   }
   
   public boolean getCollectingDiskPerformanceMetrics() {
      return isCollectingDiskPerformanceMetrics();
   }
   
   public boolean isCollectingSystemPerformanceMetrics() {
      return this.collectingSystemPerformanceMetrics;
   }

   public void setCollectingSystemPerformanceMetrics(boolean collectingSystemPerformanceMetrics) {
      this.collectingSystemPerformanceMetrics = collectingSystemPerformanceMetrics;
   }
   
   public boolean getCollectingSystemPerformanceMetrics() {
       return isCollectingSystemPerformanceMetrics();
     }
   
   public boolean isCollectingMemoryPerformanceMetrics() {
      return this.collectingMemoryPerformanceMetrics;
   }

   public void setCollectingMemoryPerformanceMetrics(boolean collectingMemoryPerformanceMetrics) {
      this.collectingMemoryPerformanceMetrics = collectingMemoryPerformanceMetrics;
   }
   
   public boolean getCollectingMemoryPerformanceMetrics() {
       return isCollectingMemoryPerformanceMetrics();
     }
   
   public boolean isCollectingDiskPerformanceSummaries() {
      return this.collectingDiskPerformanceSummaries;
   }

   public void setCollectingDiskPerformanceSummaries(boolean collectingDiskPerformanceSummaries) {
      this.collectingDiskPerformanceSummaries = collectingDiskPerformanceSummaries;
   }
   
   public boolean getCollectingDiskPerformanceSummaries() {
       return isCollectingDiskPerformanceSummaries();
     }
   
   public boolean isCollectingSystemPerformanceSummaries() {
      return this.collectingSystemPerformanceSummaries;
   }

   public void setCollectingSystemPerformanceSummaries(boolean collectingSystemPerformanceSummaries) {
      this.collectingSystemPerformanceSummaries = collectingSystemPerformanceSummaries;
   }
   
   public boolean getCollectingSystemPerformanceSummaries() {
       return isCollectingSystemPerformanceSummaries();
     }
   
   public boolean isCollectingMemoryPerformanceSummaries() {
      return this.collectingMemoryPerformanceSummaries;
   }

   public void setCollectingMemoryPerformanceSummaries(boolean collectingMemoryPerformanceSummaries) {
      this.collectingMemoryPerformanceSummaries = collectingMemoryPerformanceSummaries;
   }
   
   public boolean getCollectingMemoryPerformanceSummaries() {
       return isCollectingMemoryPerformanceSummaries();
     }
}
