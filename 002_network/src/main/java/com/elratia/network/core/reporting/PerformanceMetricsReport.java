/*
 * Builds a performance metrics report for one host, or for a sorted set of hosts when the report
 * is consolidated, and streams it through the supplied report writer. run writes a header listing
 * the active selection criteria, resolves the host or hosts, and hands each one to processHost.
 * processHost writes a host heading, applies a report-rights check in consolidated mode and then
 * calls processPerformanceMetrics. That method turns the report settings into a data filter, reads
 * the matching metric rows in sorted order, and writes them as tables, with a new node heading and
 * table whenever the row's system IID changes. Metric keys encode both the category and the
 * statistic: detail keys lie in 10000 to 39999, and average, minimum and maximum rows add 100000,
 * 200000 or 300000 to them, which the constructor's key sets and the description logic depend on.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetList;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceMetricList;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.PerformanceMetricsDM;
import com.elratia.network.core.dm.SecurityAM;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceMetricsReport extends AbstractReportDefinition
{
   /**
    * Source of the localized labels, headings and status words written to the report; both getText
    * and getStdMsg are used, by key.
    */
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsReport.class);
   private static Logger logger = LogManager.getLogger(PerformanceMetricsReport.class);

   /**
    * Report settings read throughout: node and metrics filters, date selection type and range,
    * consolidated flag, host list and current user. They are only read here, never changed.
    */
   private PerformanceMetricsReportInfo performanceMetricsReportInfo;
   /**
    * Every heading, table and row goes through this writer, and run closes it at the end, so one
    * instance produces one report.
    */
   private AbstractReportWriter writer;
   HashMap<ProductIID, Node> nodeMap = new HashMap<ProductIID, Node>();
   /**
    * Metric keys whose row description gets the disk unit text and the record's ordinal prepended
    * near the end of the row loop. The set holds both detail keys and their average, minimum and
    * maximum forms.
    */
   private Set<Integer> diskThresholds;
   /**
    * Metric keys whose row description gets the memory pool text and the record's ordinal
    * prepended, in the same way as the disk keys.
    */
   private Set<Integer> memoryThresholds;
   private Set<Integer> systemThresholds; // placeholder - none found yet.
   private Set<Integer> noSubLabel; // list of Metrics keys that don't need an added "- x" description.

   /**
    * Stores the settings and the writer and fills the key sets; no data is read until run is
    * called.
    */
   public PerformanceMetricsReport(PerformanceMetricsReportInfo performanceMetricsReportInfo,
            AbstractReportWriter writer)
   {
      diskThresholds = new HashSet<Integer>();
      memoryThresholds = new HashSet<Integer>();
      systemThresholds = new HashSet<Integer>();
      noSubLabel = new HashSet<Integer>();

      this.performanceMetricsReportInfo = performanceMetricsReportInfo;
      this.writer = writer;

      // Disk Metrics are in the format "Disk nnn - Thresh"
      diskThresholds.add(10002);
      diskThresholds.add(10003);
      diskThresholds.add(10004);
      diskThresholds.add(10005);
      diskThresholds.add(10006);
      diskThresholds.add(10007);
      diskThresholds.add(10008);
      diskThresholds.add(10009);
      diskThresholds.add(10010);
      diskThresholds.add(10011);
      diskThresholds.add(10012);
      diskThresholds.add(10013);
      diskThresholds.add(10014);
      diskThresholds.add(10015);
      diskThresholds.add(10016);

      // Statistic keys are a detail key plus an offset: 110002 is 10002 plus 100000 for the
      // average, and 210xxx and 310xxx are the minimum and maximum forms with offsets 200000 and
      // 300000.
      diskThresholds.add(110002);
      diskThresholds.add(110003);

      // From here the disk keys are added in maximum, minimum, average order for each detail key;
      // the order has no effect, because the sets are only queried with contains.
      diskThresholds.add(310004);
      diskThresholds.add(210004);
      diskThresholds.add(110004);

      diskThresholds.add(310005);
      diskThresholds.add(210005);
      diskThresholds.add(110005);

      diskThresholds.add(310006);
      diskThresholds.add(210006);
      diskThresholds.add(110006);

      diskThresholds.add(310007);
      diskThresholds.add(210007);
      diskThresholds.add(110007);

      diskThresholds.add(310008);
      diskThresholds.add(210008);
      diskThresholds.add(110008);

      diskThresholds.add(310009);
      diskThresholds.add(210009);
      diskThresholds.add(110009);

      diskThresholds.add(310010);
      diskThresholds.add(210010);
      diskThresholds.add(110010);

      diskThresholds.add(310011);
      diskThresholds.add(210011);
      diskThresholds.add(110011);

      diskThresholds.add(310012);
      diskThresholds.add(210013);
      diskThresholds.add(110014);
      diskThresholds.add(110015);
      diskThresholds.add(310016);
      diskThresholds.add(210016);
      diskThresholds.add(110016);

      // Memory pool metrics are in the format "Memory Pool nnn - Thresh"
      memoryThresholds.add(30001);
      memoryThresholds.add(30002);
      memoryThresholds.add(30003);
      memoryThresholds.add(30004);
      memoryThresholds.add(30005);
      memoryThresholds.add(30006);
      memoryThresholds.add(30007);
      memoryThresholds.add(30008);
      memoryThresholds.add(30009);
      memoryThresholds.add(30010);
      memoryThresholds.add(30012);
      memoryThresholds.add(30013);
      memoryThresholds.add(30014);
      memoryThresholds.add(30015);

      // Memory pool statistic keys follow the same offset scheme, for example 130001 is 30001 plus
      // the average offset of 100000.
      memoryThresholds.add(330001);
      memoryThresholds.add(230001);
      memoryThresholds.add(130001);

      memoryThresholds.add(330002);
      memoryThresholds.add(230002);
      memoryThresholds.add(130002);

      memoryThresholds.add(330003);
      memoryThresholds.add(230003);
      memoryThresholds.add(130003);

      memoryThresholds.add(330004);
      memoryThresholds.add(230004);
      memoryThresholds.add(130004);

      memoryThresholds.add(330005);
      memoryThresholds.add(230005);
      memoryThresholds.add(130005);

      memoryThresholds.add(330006);
      memoryThresholds.add(230006);
      memoryThresholds.add(130006);

      memoryThresholds.add(330007);
      memoryThresholds.add(230007);
      memoryThresholds.add(130007);

      memoryThresholds.add(330008);
      memoryThresholds.add(230008);
      memoryThresholds.add(130008);

      memoryThresholds.add(330009);
      memoryThresholds.add(230009);
      memoryThresholds.add(130009);

      memoryThresholds.add(330010);
      memoryThresholds.add(230010);
      memoryThresholds.add(130010);

      // Only the average form is added for these four memory keys.
      memoryThresholds.add(130012);
      memoryThresholds.add(130013);
      memoryThresholds.add(130014);
      memoryThresholds.add(130015);

      // Sub-labels not needed on these entries.
      noSubLabel.add(110002);
      noSubLabel.add(110003);
      noSubLabel.add(310012);
      noSubLabel.add(110015);
      noSubLabel.add(110014);
      noSubLabel.add(210013);
      noSubLabel.add(130012);
      noSubLabel.add(130013);
      noSubLabel.add(130014);
      noSubLabel.add(130015);
   }

   /**
    * Writes the header from the current selection criteria, then the body for one host or, in
    * consolidated mode, for each retrievable host in alias order, then the footer, and closes the
    * writer. Any failure, including a missing host list, ends up as a RuntimeException that
    * carries the report description.
    */
   @Override
   public void run()
   {
      HostDM hostDM = null;
      NodeDM nodeDM = null;

      try
      {
         // Collects the header criteria in display order: node, metrics, date selection, the
         // optional start and end times, and the consolidated flag.
         ArrayList<ReportSelectionCriteria> rscAL = new ArrayList<ReportSelectionCriteria>();

         ReportSelectionCriteria sysFilter;
         // A node filter of -1 means no node filter, which the header shows as all nodes.
         if (performanceMetricsReportInfo.getNodeFilter() != -1)
         {
            // Starts with the numeric node ID as the displayed name. It is replaced by the alias
            // only when the report is not consolidated and the lookup succeeds.
            String nodeName = String.valueOf(performanceMetricsReportInfo.getNodeFilter());
            // Resolve the name of the node.
            try
            {
               if (!performanceMetricsReportInfo.isConsolidatedReport())
               {
                  nodeDM = NetworkMRHelper.getNodeDM(performanceMetricsReportInfo.getDmBasicID());
                  ProductIID nodeIID = new ProductIID(performanceMetricsReportInfo.getNodeFilter());
                  Node node = nodeDM.get(nodeIID);
                  nodeName = node.getAliasName();
               }
            }
            catch (Exception ex)
            {
               // A failed lookup is only logged, and the header then shows the numeric ID.
               logger.error("Unable to resolve the name of the node.", ex);
            }
            sysFilter = new ReportSelectionCriteria(rbh.getText("system_node"), nodeName);
            rscAL.add(sysFilter);
         }
         else
         {
            sysFilter = new ReportSelectionCriteria(rbh.getText("system_node"), rbh.getText("all_nodes"), false);
            rscAL.add(sysFilter);
         }

         ReportSelectionCriteria prdFilter;
         // An empty metrics filter string means every category is included.
         if (performanceMetricsReportInfo.getMetricsFilter().length() > 0)
         {
            prdFilter = new ReportSelectionCriteria(rbh.getText("metrics"),
                     performanceMetricsReportInfo.getMetricsFilterDesc());
            rscAL.add(prdFilter);
         }
         else
         {
            prdFilter = new ReportSelectionCriteria(rbh.getText("metrics"), rbh.getText("all_metrics"), false);
            rscAL.add(prdFilter);
         }

         ReportSelectionCriteria dateSelectionTypeFilter = new ReportSelectionCriteria(rbh.getText("date_selection"),
                  performanceMetricsReportInfo.getDateSelectionTypeDesc(), false);

         rscAL.add(dateSelectionTypeFilter);

         ReportSelectionCriteria startFilter;
         // Start and end times are each listed only when they are set, and both are formatted by
         // the writer.
         if (performanceMetricsReportInfo.getStartDateFilter() != null)
         {
            String label = rbh.getStdMsg("start_timestamp");
            startFilter = new ReportSelectionCriteria(label,
                     writer.formatTimeStamp(performanceMetricsReportInfo.getStartDateFilter()));
            rscAL.add(startFilter);
         }
         ReportSelectionCriteria endFilter;
         if (performanceMetricsReportInfo.getEndDateFilter() != null)
         {
            String label = rbh.getStdMsg("end_timestamp");
            endFilter = new ReportSelectionCriteria(label,
                     writer.formatTimeStamp(performanceMetricsReportInfo.getEndDateFilter()));
            rscAL.add(endFilter);
         }

         if (performanceMetricsReportInfo.isConsolidatedReport())
         {
            ReportSelectionCriteria rsc = new ReportSelectionCriteria();
            rsc.setLabel(rbh.getText("consolidated_report"));
            rsc.setValue(rbh.getStdMsg("yes"));
            rscAL.add(rsc);
         }

         // toArray given a zero-length array returns a new array sized to the list.
         ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];
         filters = rscAL.toArray(filters);

         // The header has to be written before any host section.
         writer.writeHeader(performanceMetricsReportInfo.getDescription(), filters,
                  performanceMetricsReportInfo.getSystemName(), performanceMetricsReportInfo.getName());

         // handle the consolidated report
         if (performanceMetricsReportInfo.isConsolidatedReport())
         {
            // Consolidated mode reads each host through a data manager keyed by that host's own
            // product IID.
            ProductIID[] hostList = performanceMetricsReportInfo.getHostList();
            Vector<Host> hosts = new Vector<Host>();
            // A missing host list fails the whole report; the exception is caught at the end of
            // run and rethrown wrapped.
            if (hostList == null)
            {
               throw new NullPointerException("The host list is null.");
            }
            for (int i = 0; i < hostList.length; i++)
            {
               // get the DMs for each ProductIID
               hostDM = NetworkMRHelper.getHostDM(hostList[i]);
               Host host = null;
               // A host that cannot be read is logged at debug level and left out, so the report
               // goes on with the others. The data manager lookup above sits outside this try, so
               // a failure there stops the run.
               try
               {
                  host = hostDM.get(hostList[i]);
               }
               catch (Exception ex)
               {
                  logger.debug("Unable to retrieve host: " + hostList[i].getID(), ex);
               }
               if (host != null)
               {
                  hosts.add(host);
               }
            }

            // Copied into an Object array so that it can be sorted with the raw comparator below.
            Object[] hostArray = hosts.toArray();

            // Orders hosts by alias name with both sides upper-cased, so "alpha" and "Beta" sort
            // as ALPHA before BETA regardless of case.
            Arrays.sort(hostArray, new Comparator()
            {
               @Override
               public int compare(Object o1, Object o2)
               {
                  String s1 = ((Host) o1).getAliasName().toUpperCase();
                  String s2 = ((Host) o2).getAliasName().toUpperCase();

                  return s1.compareTo(s2);
               }
            });
            // process each host, with the consolidated flag set
            for (int i = 0; i < hostArray.length; i++)
            {
               processHost((Host) hostArray[i], performanceMetricsReportInfo.isConsolidatedReport());
            }
         }
         else
         {
            // Single-host mode finds the data manager by the DM basic ID and the host by the
            // report's host ID.
            hostDM = NetworkMRHelper.getHostDM(performanceMetricsReportInfo.getDmBasicID());
            Host host = hostDM.get(performanceMetricsReportInfo.getHostID());
            processHost(host, performanceMetricsReportInfo.isConsolidatedReport());
         }

         // Footer and close run only after every host section succeeded; after an exception
         // neither is called.
         writer.writeFooter();
         writer.closeReport();
      }
      catch (IOException iox)
      {
         // IOException is caught first to give a file-specific message. Every other exception,
         // including RuntimeExceptions raised in processHost, is wrapped again below.
         throw new RuntimeException("File error producing the " + performanceMetricsReportInfo.getDescription() + ".",
                  iox);
      }
      catch (Exception ex)
      {
         throw new RuntimeException("Error producing the " + performanceMetricsReportInfo.getDescription() + ".", ex);

      }
   }

   /**
    * Writes the host heading, then the metrics for the host unless the rights check of a
    * consolidated report refuses them. The user name is the current user's identity on this host;
    * without it the rights check is skipped.
    */
   private void processHost(Host host, boolean consolidated) throws IOException, DataSetException,
            ResourceUnavailableException, DataException, BadDataException
   {
      // The heading comes before the rights check, so a refused host still shows its heading,
      // followed by the refusal line.
      writer.writeSectionHeading(host.getAliasName() + " - " + host.getDescription(), 0, 1);
      String userName = null;

      // Identity resolution only decides whether a user name is available. Each missing step is
      // logged at debug level and leaves userName null.
      UserIdentity userID = performanceMetricsReportInfo.getCurrentUser();
      if (userID != null)
      {
         // Per-host identities are looked up by the host's system IID in string form.
         String hostID = String.valueOf(host.getSystemIID());
         UserIdentity userIDOnHost = userID.getIdentity(hostID);

         if (userIDOnHost != null)
         {
            userName = userIDOnHost.getName();
            logger.debug("Using user identity " + userName + " on host " + host.getAliasName() + " (" + hostID + ")");
         }
         else
         {
            logger.debug("Host user identity was not set for host: " + host.getAliasName() + " (" + hostID + ")");
         }
      }
      else
      {
         logger.debug("Network user identity was not set.");
      }

      // consolidated report, check security for the host
      if (consolidated && userName != null)
      {
         // Rights are checked for this secured object name against the host's own security
         // manager.
         String secobjName = "REPPROP"; // Security for working with reports
         SecurityAM securityAM = null;

         try
         {
            securityAM = NetworkMRHelper.getSecurityAM(host.getIdentifier());

            // A rights value of 1 is the only case treated as unauthorized. The message is written
            // into the report in place of the metrics and the method returns early.
            if (securityAM.getRightsForUserObjectName(userName, secobjName) == 1)
            {
               String authError = "User " + userName + " is not authorized to reports on " + host.getAliasName()
                        + ".";
               logger.warn(authError);
               writer.writeFormattedLine(authError);
               return;
            }
         }
         catch (Exception ex)
         {
            String errorMsg = "Error checking User " + userName + " Rights for Secured Object " + secobjName;
            logger.debug(errorMsg, ex);
            // Any failure while checking, including the writer throwing, stops the whole report
            // through run's catch.
            throw new RuntimeException(errorMsg, ex);
         }
      }

      // Reached always in single-host mode, and in consolidated mode when no user name was found
      // or the rights value was not 1.
      processPerformanceMetrics(host);
   }

   /**
    * Builds the query filter from the report settings, reads the matching rows in sorted order and
    * writes them as seven-column tables. If the data managers cannot be found, the host is skipped
    * with only a debug log. Errors after that point become a RuntimeException.
    */
   private void processPerformanceMetrics(Host host) throws IOException, DataSetException,
            ResourceUnavailableException, DataException, BadDataException
   {
      if (nodeMap != null)
      {
         nodeMap.clear();
      }

      // Consolidated mode keys the data managers by the host's product IID and single-host mode by
      // the report's DM basic ID, matching how run fetched the host.
      PerformanceMetricsDM performanceMetricsDM = null;
      NodeDM nodeDM = null;
      try
      { // if its consolidated report we process changes as I have the original host prodcut ID, if its for a node, I
        // originally passed in a basic ID
         if (performanceMetricsReportInfo.isConsolidatedReport())
         {
            performanceMetricsDM = NetworkMRHelper.getPerformanceMetricsDM(host.getProductIID());
            nodeDM = NetworkMRHelper.getNodeDM(host.getProductIID());
         }
         else
         {
            performanceMetricsDM = NetworkMRHelper.getPerformanceMetricsDM(performanceMetricsReportInfo.getDmBasicID());
            nodeDM = NetworkMRHelper.getNodeDM(performanceMetricsReportInfo.getDmBasicID());
         }
      }
      catch (Exception ex)
      {
         logger.debug("Error getting data managers to process host: " + host.getAliasName(), ex);
         return;
      }

      // Headings and column sizes are paired by index, and each row below fills exactly these
      // seven fields in the same order.
      String[] performanceMetricsHeadings =
      { rbh.getText("system_node"), rbh.getText("collection_date_time"), rbh.getText("description"),
               rbh.getText("value"), rbh.getText("host_date_time"), rbh.getText("node_date_time"),
               rbh.getText("status") };

      int[] performanceMetricsColumnSizes =
      { 8, 19, 38, 8, 19, 19, 6 };

      // Reused for every row; all seven slots are overwritten before each writeTable_Entry.
      ReportField[] performanceMetricsReportFields = new ReportField[performanceMetricsHeadings.length];

      UserIdentity userID = null;
      DataFilter dataFilter = new DataFilter();

      dataFilter.setConjunction(0);
      dataFilter.setDataFilterName("PERFORMANCE_METRICS_REPORT");

      FilterCriteria fc = new FilterCriteria();

      // Date selection types 1 and 7 select detail rows, whose collection interval is not 0, and
      // turn on showDetails. Every other type selects the interval-0 rows, which carry the
      // average, minimum and maximum values.
      boolean showDetails = false;
      if (!performanceMetricsReportInfo.getDateSelectionType().equals("1")
               && !performanceMetricsReportInfo.getDateSelectionType().equals("7"))
      {
         // We want Average, Min, Max.
         fc = new FilterCriteria();
         fc.setFieldName("getCollectionIntervalNumber");
         fc.setOperator(0); // Equal
         fc.setValue("0");
         dataFilter.addCriteria(fc);

      }
      else
      {
         // We want details.
         fc = new FilterCriteria();
         fc.setFieldName("getCollectionIntervalNumber");
         fc.setOperator(4); // Not equal
         fc.setValue("0");
         dataFilter.addCriteria(fc);
         showDetails = true;

      }

      // System node
      if (performanceMetricsReportInfo.getNodeFilter() != -1)
      {
         // Turns the node filter, a product ID, into that node's system IID, the field the metric
         // rows carry.
         fc = new FilterCriteria();
         fc.setFieldName("getSystemIID");
         fc.setOperator(0); // Equal
         Node n = nodeDM.get(new ProductIID(performanceMetricsReportInfo.getNodeFilter()));
         fc.setValue(String.valueOf(n.getSystemIID()));
         dataFilter.addCriteria(fc);
      }

      // Detail key ranges per category. Statistic rows use the same ranges shifted by the offsets
      // below.
      int diskDetailsLowerLimit = 10000;
      int diskDetailsUpperLimit = 19999;
      int systemDetailsLowerLimit = 20000;
      int systemDetailsUpperLimit = 29999;
      int memoryDetailsLowerLimit = 30000;
      int memoryDetailsUpperLimit = 39999;
      int avgOffset = 100000;
      int minOffset = 200000;
      int maxOffset = 300000;

      // With no metrics filter this block adds no key restriction at all.
      if (performanceMetricsReportInfo.getMetricsFilter().length() > 0)
      { // They want Covering key subset
         String metricsFilter = performanceMetricsReportInfo.getMetricsFilter();
         // Detail mode needs one inclusive key range. A filter value other than 1, 2 or 3 keeps
         // the full 10000 to 39999 span, which covers all three categories.
         if (showDetails)
         { // Details is easy. Don't offset the limits.
            String lower = Integer.toString(diskDetailsLowerLimit);
            String upper = Integer.toString(memoryDetailsUpperLimit);
            if (metricsFilter.equals("1")) // System
            {
               lower = Integer.toString(systemDetailsLowerLimit);
               upper = Integer.toString(systemDetailsUpperLimit);
            }
            if (metricsFilter.equals("2")) // Memory
            {
               lower = Integer.toString(memoryDetailsLowerLimit);
               upper = Integer.toString(memoryDetailsUpperLimit);
            }
            if (metricsFilter.equals("3")) // Disk
            {
               lower = Integer.toString(diskDetailsLowerLimit);
               upper = Integer.toString(diskDetailsUpperLimit);
            }
            // Two criteria give an inclusive range, lower <= key <= upper; for example, memory
            // gives 30000 to 39999.
            fc = new FilterCriteria();
            fc.setFieldName("getMetricsKey");
            fc.setOperator(2); // Greater Than or Equal
            fc.setValue(lower);
            dataFilter.addCriteria(fc);
            fc = new FilterCriteria();
            fc.setFieldName("getMetricsKey");
            fc.setOperator(3); // Less Than or Equal
            fc.setValue(upper);
            dataFilter.addCriteria(fc);
         }
         else
         { // Showing stats is harder. Setup the SQL string that selects the Average, Min and Max key ranges for the
           // category. ex. (( PFRDKEY >= 110000 AND PFRDKEY <= 139999 ) OR ( PFRDKEY >= 210000 AND PFRDKEY <= 239999 )
           // OR ( PFRDKEY >= 310000 AND PFRDKEY <= 339999 ))
            String avgLower = Integer.toString(diskDetailsLowerLimit + avgOffset);
            // The defaults again span all categories, each shifted: average 110000 to 139999,
            // minimum 210000 to 239999, maximum 310000 to 339999.
            String avgUpper = Integer.toString(memoryDetailsUpperLimit + avgOffset);
            String minLower = Integer.toString(diskDetailsLowerLimit + minOffset);
            String minUpper = Integer.toString(memoryDetailsUpperLimit + minOffset);
            String maxLower = Integer.toString(diskDetailsLowerLimit + maxOffset);
            String maxUpper = Integer.toString(memoryDetailsUpperLimit + maxOffset);

            // Filter 1 gives 120000 to 129999, 220000 to 229999 and 320000 to 329999.
            if (metricsFilter.equals("1")) // System
            {
               avgLower = Integer.toString(systemDetailsLowerLimit + avgOffset);
               avgUpper = Integer.toString(systemDetailsUpperLimit + avgOffset);
               minLower = Integer.toString(systemDetailsLowerLimit + minOffset);
               minUpper = Integer.toString(systemDetailsUpperLimit + minOffset);
               maxLower = Integer.toString(systemDetailsLowerLimit + maxOffset);
               maxUpper = Integer.toString(systemDetailsUpperLimit + maxOffset);
            }
            if (metricsFilter.equals("2")) // Memory
            {
               avgLower = Integer.toString(memoryDetailsLowerLimit + avgOffset);
               avgUpper = Integer.toString(memoryDetailsUpperLimit + avgOffset);
               minLower = Integer.toString(memoryDetailsLowerLimit + minOffset);
               minUpper = Integer.toString(memoryDetailsUpperLimit + minOffset);
               maxLower = Integer.toString(memoryDetailsLowerLimit + maxOffset);
               maxUpper = Integer.toString(memoryDetailsUpperLimit + maxOffset);
            }
            if (metricsFilter.equals("3")) // Disk
            {
               avgLower = Integer.toString(diskDetailsLowerLimit + avgOffset);
               avgUpper = Integer.toString(diskDetailsUpperLimit + avgOffset);
               minLower = Integer.toString(diskDetailsLowerLimit + minOffset);
               minUpper = Integer.toString(diskDetailsUpperLimit + minOffset);
               maxLower = Integer.toString(diskDetailsLowerLimit + maxOffset);
               maxUpper = Integer.toString(diskDetailsUpperLimit + maxOffset);
            }
            // Three separate ranges cannot be expressed as one pair of range criteria, so they are
            // joined with OR in a raw SQL fragment. For memory it reads (( PFRDKEY >= 130000 AND
            // PFRDKEY <= 139999 ) OR ... ( PFRDKEY >= 330000 AND PFRDKEY <= 339999 )).
            StringBuffer sqlString = new StringBuffer(" (( PFRDKEY >= ");

            sqlString.append(avgLower);
            sqlString.append(" AND PFRDKEY <= ");
            sqlString.append(avgUpper);
            sqlString.append(" ) OR ( PFRDKEY >= ");
            sqlString.append(minLower);
            sqlString.append(" AND PFRDKEY <= ");
            sqlString.append(minUpper);
            sqlString.append(" ) OR ( PFRDKEY >= ");
            sqlString.append(maxLower);
            sqlString.append(" AND PFRDKEY <= ");
            sqlString.append(maxUpper);
            sqlString.append(" )) ");
            dataFilter.setSQLString(sqlString.toString());
         }

      }

      // Start Date
      if (performanceMetricsReportInfo.getStartDateFilter() != null)
      {
         // The start bound is inclusive, while the end bound below uses Less Than, so a row
         // stamped exactly at the end time is left out.
         Timestamp startDate = new Timestamp(performanceMetricsReportInfo.getStartDateFilter().getTime());
         fc = new FilterCriteria("getCollectionServicesDateTime", startDate, 2); // Greater Than or Equal
         logger.debug("=== startDate " + startDate);
         dataFilter.addCriteria(fc);
      }

      // End Date
      if (performanceMetricsReportInfo.getEndDateFilter() != null)
      {

         Timestamp endDate = new Timestamp(performanceMetricsReportInfo.getEndDateFilter().getTime());
         fc = new FilterCriteria("getCollectionServicesDateTime", endDate, 5); // Less Than
         logger.debug("=== endDate " + endDate);
         dataFilter.addCriteria(fc);
      }

      // Setup the sort sequence.
      GenericSortField systemSortField = new GenericSortField(44444, SortField.SORT_ASCENDING);
      // Each sort field is the secondary sort of the one before it, giving a four-level ascending
      // order from systemSortField. This keeps rows of one system IID together, which the table
      // grouping below needs to print one heading per node.
      GenericSortField collectionDateSortField = new GenericSortField(33333, SortField.SORT_ASCENDING);
      GenericSortField nodeDateTimeSortField = new GenericSortField(11111, SortField.SORT_ASCENDING);
      GenericSortField metricsSortField = new GenericSortField(22222, SortField.SORT_ASCENDING);
      systemSortField.setSecondarySort(collectionDateSortField);
      collectionDateSortField.setSecondarySort(nodeDateTimeSortField);
      nodeDateTimeSortField.setSecondarySort(metricsSortField);

      DataSet performanceMetricsDataSet = null;

      try
      {
         // userID is still null here. The data set is closed in the finally block whether or not
         // writing succeeds.
         performanceMetricsDataSet = performanceMetricsDM.getUnlimitedDataSet(userID, dataFilter, systemSortField);

         @SuppressWarnings("unchecked")
         DataSetList<PerformanceMetrics> performanceMetricsDataSetList = new DataSetList(performanceMetricsDataSet);
         // Loop state: a system IID of 0 means no row seen yet, hasStart records whether a table
         // is open, and node is the node whose heading was last written.
         int currentNodeSystemIID = 0;
         int currentSystemIID = 0;
         long currentCollectionServicesDateTime = (long) 0;
         Node node = null;
         boolean hasStart = false;
         boolean nodeHasChanged = false; // so we know when to write a new system node in the table.
         boolean firstLine = true;

         // An empty result writes a note instead of any table.
         if (performanceMetricsDataSetList.size() == 0)
         {
            writer.writeSectionHeading(rbh.getText("no_stats_collected"), 0, 2);
         }
         while (performanceMetricsDataSetList.next())
         {
            PerformanceMetrics performanceMetrics = performanceMetricsDataSetList.get();

            // Filter these guys out,
            if (performanceMetrics.getMetricsKey() == 30011 || performanceMetrics.getMetricsKey() == 130011)
            {
               // Keys 30011 and 130011 are skipped and never appear in the report.
               continue;
            }
            // get the recordNodeSystemIID - if different, close table
            int recordNodeSystemIID = performanceMetrics.getSystemIID();

            // if the records SystemIID is != to the current SystemIID then
            if (currentNodeSystemIID == 0 || currentNodeSystemIID != recordNodeSystemIID)
            {
               // set current System Node IID equal to the record's one
               currentNodeSystemIID = recordNodeSystemIID;
               // set Node has Changed to true
               nodeHasChanged = true;
               // write the end of table
               if (hasStart)
               {
                  // Ends the previous node's table before the new heading; hasStart is false only
                  // before the first table.
                  writer.writeTable_End(false);
               }
               try
               {
                  // this is a new Node, so we need to closeTable and Add a Heading
                  SystemIID id = new SystemIID(recordNodeSystemIID);
                  // The first node returned for the system IID supplies the heading, and no
                  // heading is written when it equals the node already shown.
                  Node[] nodeList = nodeDM.getListBySystem(id);
                  Node newNode = nodeList[0];
                  if (node == null || !node.equals(newNode))
                  {
                     writer.writeSectionHeading(newNode.getAliasName() + " - " + newNode.getDescription(), 0, 2);
                  }
                  node = newNode;

               }
               catch (Exception e)
               {
                  // On a failed lookup, an Unknown heading is written unless no node has been
                  // resolved yet and a table already exists. node is reset, so the following rows
                  // show Unknown.
                  if (node == null && hasStart)
                  {
                     // do nothing "Heading for previous node exists OK"
                  }
                  else
                  {
                     // can't find node for heading
                     writer.writeSectionHeading("Unknown - unknown", 0, 2);

                  }
                  node = null;
               }
            }
            // check if a new table for "SystemIID - Collection Services Date-Time" is required

            if (nodeHasChanged || currentSystemIID != performanceMetrics.getSystemIID())
            {
               // set currentSystemIID
               currentSystemIID = performanceMetrics.getSystemIID();
               // Start a new table, for new SystemIID or collection date; a node change has
               // already closed the open one above.
               if (hasStart && !nodeHasChanged)
               {
                  // currentSystemIID is taken from the same getSystemIID value as
                  // currentNodeSystemIID, so a new table starts exactly when a new node starts. In
                  // that case the open table was already ended above, and this guard keeps it from
                  // being ended twice.
                  writer.writeTable_End(false);
               }
               // set nodeHasChanged to false
               nodeHasChanged = false;
               // Every table uses the same seven headings and column widths.
               writer.writeTable_Start(performanceMetricsHeadings, performanceMetricsColumnSizes, false);
               hasStart = true;
            }
            long recordCollectionDate = performanceMetrics.getCollectionServicesDateTime().getTime();
            // A change of collection timestamp inserts a row of seven blank fields to separate
            // collection runs, except before the very first row. Neither value is reset when the
            // node changes, so a later table starts with a blank row whenever its first timestamp
            // differs from the previous row's.
            if (currentCollectionServicesDateTime != recordCollectionDate)
            {
               currentCollectionServicesDateTime = recordCollectionDate;
               // dont put blank line before first line.
               if (!firstLine)
               {
                  ReportField blank = new ReportField("");
                  // When the stats mark changes, create a blank line.
                  ReportField[] fields = new ReportField[]
                  { blank, blank, blank, blank, blank, blank, blank };
                  writer.writeTable_Entry(fields, false);
               }
               else
               {
                  firstLine = false;
               }
            }
            // Each row is bracketed by writeRowText_Start and writeRowText_End around its table
            // entry.
            writer.writeRowText_Start();
            int i = 0;

            // The node may be unknown when its lookup failed.
            performanceMetricsReportFields[i++] = (new ReportField(node != null ? node.getAliasName() : "Unknown"));

         	performanceMetricsReportFields[i++] = (new ReportField(performanceMetrics.getCollectionServicesDateTime().toString()));

            String metricsDescription = null;
            int key = performanceMetrics.getMetricsKey();
            // Detail rows look up the text for their own key. Statistic rows subtract their offset
            // first, so the text comes from the matching detail key.
            if (showDetails)
            {
               metricsDescription = String.valueOf(PerformanceMetricList.getPerformanceMetricText(performanceMetrics.getMetricsKey()));
                                      
            }
            else
            { // not showDetails
               // The offset range decides the statistic: keys above 100000 and below 200000 are
               // averages, keys above 200000 and below 300000 are minimums, and keys above 300000
               // are maximums. For example, 230005 looks up the text for 30005 and appends the
               // minimum word. Keys in noSubLabel get the bare text.
               if (noSubLabel.contains(key))
               { // Don't add a subdescription.
                  if (key > avgOffset && key < minOffset) // avg
                  {
                     metricsDescription = String.valueOf(PerformanceMetricList.getPerformanceMetricText(performanceMetrics.getMetricsKey()
                        - avgOffset));
                  }
                  if (key > minOffset && key < maxOffset) // min
                  {
                     
                     metricsDescription = String.valueOf(PerformanceMetricList.getPerformanceMetricText(performanceMetrics.getMetricsKey()
                        - minOffset));
                  }
                  if (key > maxOffset) // max
                  {
                     
                     metricsDescription = String.valueOf(PerformanceMetricList.getPerformanceMetricText(performanceMetrics.getMetricsKey()
                        - maxOffset));
                  }              	  
               }
               else
               { // Add the sub-description.
                  if (key > avgOffset && key < minOffset) // avg
                  {
                     
                     metricsDescription = String.valueOf(PerformanceMetricList.getPerformanceMetricText(performanceMetrics.getMetricsKey()
                        - avgOffset))
                        + " - " + rbh.getStdMsg("average");
                     
                  }
                  if (key > minOffset && key < maxOffset) // min
                  {
                     
                     metricsDescription = String.valueOf(PerformanceMetricList.getPerformanceMetricText(performanceMetrics.getMetricsKey()
                        - minOffset))
                        + " - " + rbh.getStdMsg("minimum");
                  }
                  if (key > maxOffset) // max
                  {
                     
                     metricsDescription = String.valueOf(PerformanceMetricList.getPerformanceMetricText(performanceMetrics.getMetricsKey()
                        - maxOffset))
                        + " - " + rbh.getStdMsg("maximum");
                  }
               }
            } // Else not showDetails
              // Add identifying data to the disk and memory pool metrics description.
            if (diskThresholds.contains(key))
            {
               // The prefix uses the record's ordinal with its leading zeros removed, so ordinal
               // 007 with key 110005 reads as the disk unit text, then 7, then the average
               // description.
               metricsDescription = PerformanceMetrics.DISK_UNIT_TEXT + " "
                        + performanceMetrics.getOrdinalKey().replaceFirst("^0*", "") + // Remove leading zeros
                        " - " + metricsDescription;
            }
            // The disk and memory key sets share no key, so at most one prefix is added.
            if (memoryThresholds.contains(key))
            {
               metricsDescription = PerformanceMetrics.MEMORY_POOL_TEXT + " "
                        + performanceMetrics.getOrdinalKey().replaceFirst("^0*", "") + // Remove leading zeros
                        " - " + metricsDescription;
            }

         	performanceMetricsReportFields[i++] = (new ReportField(metricsDescription));
         	performanceMetricsReportFields[i++] = (new ReportField(String.valueOf(performanceMetrics.getDisplayableData())));
         	performanceMetricsReportFields[i++] = (new ReportField(performanceMetrics.getHostDateTime().toString()));
         	performanceMetricsReportFields[i++] = (new ReportField(performanceMetrics.getNodeDateTime().toString()));

            // Severity codes 10, 20 and 30 map to the attention, warning and info texts; any other
            // code leaves the status column empty.
            String numericStatusSeverity = performanceMetrics.getStatusSeverity();
            String statusSeverity = "";
            if (numericStatusSeverity.equals("10"))
            {
               statusSeverity = rbh.getText("attention");
            }
            if (numericStatusSeverity.equals("20"))
            {
               statusSeverity = rbh.getText("warning");
            }
            if (numericStatusSeverity.equals("30"))
            {
               statusSeverity = rbh.getText("info");
            }
            	performanceMetricsReportFields[i++] = (new ReportField(statusSeverity));
            // The same field array is written for every row, and its contents are replaced on the
            // next pass.
            writer.writeTable_Entry(performanceMetricsReportFields, false);

            writer.writeRowText_End();
         }

      }
      catch (Exception e)
      {
         // An error while reading or writing rows aborts the report through run, after the finally
         // block has closed the data set.
         logger.debug("Cannot generate report.", e);
         throw new RuntimeException("Cannot generate report.", e);
      }
      finally
      {
         // The data set is closed even when the catch rethrows. After it, the table opened last in
         // the loop is ended.
         if (performanceMetricsDataSet != null)
         {
            performanceMetricsDataSet.close();
         }
      }

      // Always end a report with endTable().
      writer.writeTable_End(false);
   }

   /**
    * @return the writer
    */
   public AbstractReportWriter getWriter()
   {
      // Returns the writer passed to the constructor; after a successful run it has already been
      // closed.
      return writer;
   }
}
