package com.elratia.network.core.reporting;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetList;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SecurityAM;
import com.elratia.network.core.dm.StatusDM;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GoodMorningReport extends AbstractReportDefinition
{
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GoodMorningReport.class);
    private static Logger logger = LogManager.getLogger(GoodMorningReport.class);

    private GoodMorningReportInfo gmrInfo = null;
    private AbstractReportWriter writer = null;

    HashMap<ProductIID, Node> nodeMap = new HashMap<>();

    /**
     * The report info supplies the filters, host selection and current user; the writer receives
     * all output and is closed when run() finishes normally.
     */
    public GoodMorningReport(GoodMorningReportInfo gmrInfo, AbstractReportWriter writer)
    {
        super();
        this.gmrInfo = gmrInfo;
        this.writer = writer;
    }

    public void run()
    {
        HostDM hostDM = null;

        try
        {
            // Create selection criteria objects (for header lines) for the various filters in the GMR.
            ArrayList<ReportSelectionCriteria> rscAL = new ArrayList<>();

            // Add the date selection filter.
            ReportSelectionCriteria dateSelectionTypeFilter = new ReportSelectionCriteria(rbh.getText("date_selection_type"),
                                                                                          gmrInfo.getDateSelectionTypeDesc(),
                                                                                          false);
            rscAL.add(dateSelectionTypeFilter);

            // Add the start date filter.
            if (gmrInfo.getStartDateFilter() != null)
            {
                ReportSelectionCriteria rsc = new ReportSelectionCriteria();
                rsc.setLabel(rbh.getText("start_date"));
                rsc.setValue(writer.formatDate(gmrInfo.getStartDateFilter()));
                rscAL.add(rsc);
            }

            // Add the end date filter.
            if (gmrInfo.getEndDateFilter() != null)
            {
                ReportSelectionCriteria rsc = new ReportSelectionCriteria();
                rsc.setLabel(rbh.getText("end_date"));
                rsc.setValue(writer.formatDate(gmrInfo.getEndDateFilter()));
                rscAL.add(rsc);
            }

            // Add the consolidation flag.
            if (gmrInfo.isConsolidatedReport())
            {
                ReportSelectionCriteria rsc = new ReportSelectionCriteria();
                rsc.setLabel(rbh.getText("consolidated_report"));
                rsc.setValue(rbh.getStdMsg("yes"));
                rscAL.add(rsc);
            }

            ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];
            filters = rscAL.toArray(filters);

            // Print the report header.
            writer.writeHeader(gmrInfo.getDescription(), filters, gmrInfo.getSystemName(), gmrInfo.getName());

            if (!gmrInfo.isConsolidatedReport())
            {
                // Don't bother reading the host list in this case.
                hostDM = NetworkMRHelper.getHostDM(gmrInfo.getDmBasicID());
                Host host = hostDM.get(gmrInfo.getHostID());
                processHost(host, gmrInfo.isConsolidatedReport());
            }
            else
            {
                // Fetch the list of hosts for which you'll gather and display report data.
                ProductIID[] hostList = gmrInfo.getHostList();
                Vector<Host> hosts = new Vector<>();
                // A consolidated report needs an explicit host list; null is treated as an error
                // and ends in the RuntimeException from the catch below, after the header has
                // already been written.
                if (hostList == null)
                {
                    throw new NullPointerException("The host list is null.");
                }

                for (int i = 0; i < hostList.length; i++)
                {
                    // Read the host properties for each host in the list.
                    hostDM = NetworkMRHelper.getHostDM(hostList[i]);
                    Host host = null;
                    try
                    {
                        host = hostDM.get(hostList[i]);
                    }
                    catch (Exception ex)
                    {
                        logger.debug("Unable to retrieve host: " + hostList[i].getID(),
                                ex);
                    }
                    if (host != null)
                    {
                        hosts.add(host);
                    }
                }

                // Sort the host list by alias name, ignoring case.
                Object[] hostArray = hosts.toArray();
                Arrays.sort(hostArray,
                            new Comparator()
                            {
                                public int compare(Object o1, Object o2)
                                {
                                    String s1 = ((Host)o1).getAliasName().toUpperCase();
                                    String s2 = ((Host)o2).getAliasName().toUpperCase();
                                    return s1.compareTo(s2);
                                }
                            });

                // Process each host in turn, generating the report's contents.
                for (int i = 0; i < hostArray.length; i++)
                {
                    processHost((Host)hostArray[i], gmrInfo.isConsolidatedReport());
                }
            } // End if consolidated report.

            writer.writeFooter();

            writer.closeReport();
        }
        catch (IOException iox)
        {
            throw new RuntimeException("File error producing the " + gmrInfo.getDescription() + ".", iox);
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Error producing the " + gmrInfo.getDescription() + ".", ex);
        }
    }

    /**
     * Writes one host's heading and, if the user is allowed, its status and packet sections inside
     * one extra inset level.
     */
    private void processHost(Host host, boolean consolidated)
       throws DataSetException, IOException, BadDataException, ResourceUnavailableException, DataException
    {
        // DO THE HOST HEADING.
        writer.writeSectionHeading(host.getAliasName() +
                                   " - " +
                                   host.getDescription(),
                                   0, 2);

        writer.addInset();
        try
        {
           // Get the appropriate user ID for accessing the host.
           String userName = null;
           UserIdentity userID = gmrInfo.getCurrentUser();

           if (userID != null)
           {
               // Get the user ID for the current host from the network identity.
               String hostID = String.valueOf(host.getSystemIID());
               UserIdentity userIDOnHost = userID.getIdentity(hostID);

               if (userIDOnHost != null)
               {
                   userName = userIDOnHost.getName();

                   logger.debug ("Using user identity " + userName + " on host " + host.getAliasName() + " (" + hostID + ")");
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

           // Check if the user has any authority to reports on this host.
           // If not, write the not authorized message and skip this host.
           if (consolidated && !(userName == null))
           {
               String secobjName = "REPPROP";
               SecurityAM securityAM = null;
               try
               {
                   securityAM = NetworkMRHelper.getSecurityAM(host.getIdentifier());

                   // A rights value of 1 means the user has no authority.
                   int rightsValue = securityAM.getRightsForUserObjectName(userName, secobjName);
                   // Any other rights value, including values above 1, lets the report continue
                   // for this host.
                   if (rightsValue == 1)
                   {
                       String authError = "User " + userName +
                       " is not authorized to reports on " + host.getAliasName() + ".";
                       logger.warn(authError);
                       writer.writeFormattedLine(rbh.getMsg("user_not_authorized", userName, host.getAliasName()));
                       // Returning here still runs the finally block below, so the inset added for
                       // this host is removed before the next host is written.
                       return;
                   }
               }
               catch (Exception securityex)
               {
                  String errorMsg = "Error checking User " + userName +
                                    " Rights for Secured Object " + secobjName;
                   logger.debug(errorMsg,
                                            securityex);
                   throw new RuntimeException (errorMsg,
                                               securityex);
               }
           }

           // Reset the host node map.
           if (nodeMap != null)
           {
               nodeMap.clear();
           }

           // DO THE STATUS SECTION FOR THE HOST.
           writeStatusSection(host);

           // DO THE PACKET SECTION FOR THE HOST.
           writePacketSection (host);
       }
       finally
       {
           writer.removeInset();
       }

    }

    /**
     * Summarises statuses on the host by acknowledgement, severity and node within the optional
     * date range.
     */
    private void writeStatusSection(Host host)
       throws DataSetException, IOException, BadDataException, ResourceUnavailableException, DataException
    {
        StatusDM shDM = null;
        NodeDM nodeDM = null;

        try
        {
            if (gmrInfo.isConsolidatedReport())
            {
                shDM = NetworkMRHelper.getStatusDM(host.getIdentifier());
                nodeDM = NetworkMRHelper.getNodeDM(host.getIdentifier());
            }
            else
            {
                shDM = NetworkMRHelper.getStatusDM(gmrInfo.getDmBasicID());
                nodeDM = NetworkMRHelper.getNodeDM(gmrInfo.getDmBasicID());
            }
        }
        catch (Exception ex)
        {
            logger.debug("Unable to get status data managers for: " + host.getAliasName(),
                                     ex);
            // The status section is skipped for this host.
            return;
        }

        writer.writeSectionHeading(rbh.getText("statuses"), 0, 2);

        writer.addInset();

        // Read the Statuses on the current host.

        // No user identity is passed to the data manager.
        UserIdentity userID = null;

        DataFilter dataFilter = new DataFilter();
        // Conjunction 0 joins the optional start and end criteria; with neither date set the
        // filter has no criteria.
        dataFilter.setConjunction(0);
        dataFilter.setDataFilterName("GM_REPORT1");

        // Create a filter criteria object.
        FilterCriteria fc = null;

        // Add the start time filter, if present.
        if (gmrInfo.getStartDateFilter() != null)
        {
            fc = new FilterCriteria();
            fc.setFieldName("getHostDateTime");
            // Operator 2 pairs with the start date and operator 3 with the end date to bound the
            // status time range.
            fc.setOperator(2);
            fc.setValue(new Timestamp(gmrInfo.getStartDateFilter().getTime()));

            // Add the criteria to the filter.
            dataFilter.addCriteria(fc);
        }

        // Add the enddate filter, if present.
        if (gmrInfo.getEndDateFilter() != null)
        {
            fc = new FilterCriteria();
            fc.setFieldName("getHostDateTime");
            fc.setOperator(3);
            fc.setValue(new Timestamp(gmrInfo.getEndDateFilter().getTime()));

            // Add the criteria to the filter.
            dataFilter.addCriteria(fc);
        }

        // Setup the sort request.  Note that an unlimited dataset is used as the return
        // type, so the selection and ordering of fields is not important.
        SortField sortField = new GenericSortField(Status.SORT_HOST_DATE_TIME, SortField.SORT_ASCENDING);

        DataSet stsDS = null;
        int statusCount = 0;
        int sum_Acked = 0;
        int sum_Ack_Waiting = 0;
        int sum_Sev_Info = 0;
        int sum_Sev_Warn = 0;
        int sum_Sev_Attn = 0;
        int sum_Sev_Undefined = 0;

        // New HashMap for Node summaries.
        HashMap<String, NodeCounter> nodeSummaries = new HashMap<>();
        try
        {
            // Filter the statuses as specified.
            stsDS = shDM.getUnlimitedDataSet(userID, dataFilter, sortField);

            // Process all of the statuses.
            DataSetList stsDSL = new DataSetList(stsDS);
            int nodeID = 0;
            String severity = null;
            Status status = null;
            while (stsDSL.next())
            {
                // Get the next status object.
                status = (Status)stsDSL.get();

                // Get the status properties needed for the report.
                nodeID = status.getNodeProductIID();
                severity = status.getSeverity();
                // Every status is counted exactly once as either waiting or acknowledged, so these
                // two sums add up to statusCount.
                boolean waiting = status.getAcknowledgedWaiting();

                // Accumulate the status counts.
                statusCount++;

                if (waiting)
                {
                    sum_Ack_Waiting++;
                }
                else
                {
                    sum_Acked++;
                }

                // Accumulate the status counts by severity.
                if (severity.equals("30"))
                {
                    sum_Sev_Info++;
                }
                else if (severity.equals("20"))
                {
                    sum_Sev_Warn++;
                }
                else if (severity.equals("10"))
                {
                    sum_Sev_Attn++;
                }
                else
                {
                    sum_Sev_Undefined++;
                }

                // Accumulate the status count for the current node.
                // Get the node summary object from the hash table (if present).
                String nodeKey = String.valueOf(nodeID);
                NodeCounter ns = nodeSummaries.get(nodeKey);

                if (ns != null)
                {
                    // Increment the count for this node.
                    ns.count++;
                }
                else
                {
                    // Add a new entry to the summary table.  This creates the
                    // node name lookup and can be used on subsequent statuses.
                    ns = new NodeCounter(nodeID);

                    // Increment the count for this node.
                    ns.count++;

                    // Create a descriptive node label.
                    if (nodeID != 0)
                    {
                        Node node = getNodeByProductIID(nodeDM, new ProductIID(nodeID));
                        if (node != null)
                        {
                            ns.nodeName = node.getAliasName();
                        }
                        else
                        {
                            // A node that cannot be found is labelled with its ID in parentheses,
                            // e.g. "(5)".
                            ns.nodeName = "(" + nodeKey + ")";
                        }
                    }
                    else
                    {
                        ns.nodeName = "*HOST";
                    }

                    // Add the new entry to the hashtable.
                    nodeSummaries.put(nodeKey, ns);
                }
            }
        }
        finally
        {
            if (stsDS != null)
            {
                stsDS.close();
            }
        }

        // Write the number of statuses for the current host.

        // Format an array of integers for use when writing detail lines
        // within a paired value table.
        int[] propertiesSizes = {40, 60};

        // Statuses by status.
        writer.writePairedValueTable_Start(rbh.getText("statuses_by_status"), 3);

        writer.writePairedValueTable_Entry(rbh.getText("to_be_acknowledged"),
                                           String.valueOf(sum_Ack_Waiting), propertiesSizes);
        writer.writePairedValueTable_Entry(rbh.getText("acknowledged"),
                                           String.valueOf(sum_Acked), propertiesSizes);
        writer.writePairedValueTable_Entry(rbh.getText("total"),
                                           String.valueOf(statusCount), propertiesSizes);

        writer.writePairedValueTable_End();

        // Statuses by severity.
        writer.writePairedValueTable_Start(rbh.getText("statuses_by_severity"), 3);

        writer.writePairedValueTable_Entry(rbh.getStdMsg("attention_noun"),
                                           String.valueOf(sum_Sev_Attn), propertiesSizes);
        writer.writePairedValueTable_Entry(rbh.getStdMsg("warning_noun"),
                                           String.valueOf(sum_Sev_Warn), propertiesSizes);
        writer.writePairedValueTable_Entry(rbh.getStdMsg("informational_noun"),
                                           String.valueOf(sum_Sev_Info), propertiesSizes);
        // Display the undefined total only when it is non-zero.
        if (sum_Sev_Undefined > 0)
        {
            writer.writePairedValueTable_Entry(rbh.getText("undefined"),
                                               String.valueOf(sum_Sev_Undefined), propertiesSizes);
        }
        writer.writePairedValueTable_Entry(rbh.getText("total"),
                                           String.valueOf(statusCount), propertiesSizes);

        writer.writePairedValueTable_End();

        // Statuses by node.
        writer.writePairedValueTable_Start(rbh.getText("statuses_by_node"), 3);

        // Print each of the node count entries.
        NodeCounter[] nodes = new NodeCounter[0];
        nodes = nodeSummaries.values().toArray(nodes);
        for (int i = 0; i < nodes.length; i++)
        {
            writer.writePairedValueTable_Entry(nodes[i].nodeName,
                                               String.valueOf(nodes[i].count), propertiesSizes);
        }

        writer.writePairedValueTable_Entry(rbh.getText("total"),
                                           String.valueOf(statusCount), propertiesSizes);

        writer.writePairedValueTable_End();

        writer.removeInset();
    }

    /**
     * Returns the node for a product IID from the per-host cache, fetching and caching it on first
     * use; null when it cannot be found.
     */
    private Node getNodeByProductIID(NodeDM nodeDM, ProductIID piid)
    {
        // Enable local caching of node objects (in the map).
        if (nodeMap == null)
        {
            nodeMap = new HashMap<>();
        }
        else
        {
            // Try to get the node from the map.
            if (nodeMap.containsKey(piid))
            {
                // Return the node that was found in the hash table.
                return nodeMap.get(piid);
            }
        }
        // The node was not in the map, so fetch it.

        Node nd = null;
        try
        {
            logger.trace("Looking for node with system piid=" + piid.getID());
            nd = nodeDM.get(piid);
        }
        catch (Exception ex)
        {
            // There was an error checking for the node.  Log this
            // problem and return null (i.e. - node not found).
            logger.error("Couldn't get node with system piid=" + piid.getID(),
                         ex);

            // Add the empty reference to the map (avoids future error messages).
            nodeMap.put(piid, null);

            return null;
        }

        // If there was no node with the specified piid, return null.
        if (nd == null)
        {
            logger.error("Network configuration error...no node on system piid=" + piid.getID());

            // Add the empty reference to the map (avoids future error messages).
            nodeMap.put(piid, null);

            return null;
        }
        // There is a node...save and return it.
        nodeMap.put(piid, nd);
        return nd;
    }

    /**
     * Summarises packets on the host by distribution status, creator and destination node within
     * the optional date range.
     */
    private void writePacketSection(Host host)
       throws DataSetException, IOException, BadDataException, ResourceUnavailableException, DataException
    {
        // Cache of the product instances fetched for distribution destinations.
        HashMap<ProductIID, ProductInstance> prdInstHM = new HashMap<>();

        // Get the data managers for the current host.
        PacketDM pktDM = null;
        ProductInstanceDM prdInstDM = null;
        PacketDistributionDM pktDistDM = null;
        NodeDM nodeDM = null;

        try
        {
            if (gmrInfo.isConsolidatedReport())
            {
                pktDM = NetworkMRHelper.getPacketDM(host.getIdentifier());
                pktDistDM = NetworkMRHelper.getPacketDistributionDM(host.getIdentifier());
                prdInstDM = NetworkMRHelper.getProductInstanceDM(host.getIdentifier());
                nodeDM = NetworkMRHelper.getNodeDM(host.getIdentifier());
            }
            else
            {
                pktDM = NetworkMRHelper.getPacketDM(gmrInfo.getDmBasicID());
                pktDistDM = NetworkMRHelper.getPacketDistributionDM(gmrInfo.getDmBasicID());
                prdInstDM = NetworkMRHelper.getProductInstanceDM(gmrInfo.getDmBasicID());
                nodeDM = NetworkMRHelper.getNodeDM(gmrInfo.getDmBasicID());
            }
        }
        catch (Exception ex)
        {
            logger.debug("Unable to get status data managers for: " + host.getAliasName(),
                                     ex);
            // The packet section is skipped for this host.
            return;
        }

        writer.writeSectionHeading(rbh.getText("packets"), 0, 2);

        writer.addInset();

        // Read the packets on the current host.

        // No user identity is passed to the data manager.
        UserIdentity userID = null;

        DataFilter dataFilter = new DataFilter();
        dataFilter.setConjunction(0);
        dataFilter.setDataFilterName("GM_REPORT2");

        // Create a filter criteria object.
        FilterCriteria fc = null;

        // Add the start time filter, if present.
        if (gmrInfo.getStartDateFilter() != null)
        {
            fc = new FilterCriteria();
            fc.setFieldName("PKHCRTDT");
            // Same start and end bounds as the status section, applied here to the packet field
            // PKHCRTDT.
            fc.setOperator(2);
            fc.setValue(new Timestamp(gmrInfo.getStartDateFilter().getTime()));

            // Add the criteria to the filter.
            dataFilter.addCriteria(fc);
        }

        // Add the enddate filter, if present.
        if (gmrInfo.getEndDateFilter() != null)
        {
            fc = new FilterCriteria();
            fc.setFieldName("PKHCRTDT");
            fc.setOperator(3);
            fc.setValue(new Timestamp(gmrInfo.getEndDateFilter().getTime()));

            // Add the criteria to the filter.
            dataFilter.addCriteria(fc);
        }

        // Setup the sort request.
        SortField sortField = new GenericSortField(103, SortField.SORT_ASCENDING);

        DataSet pktDS = null;
        int packetCount = 0;
        int packetDistCount = 0;
        int sum_Installed = 0;
        int sum_Reversed = 0;
        int sum_Pending = 0;
        int sum_Processing = 0;
        int sum_Failed = 0;
        int sum_Undefined = 0;

        // New HashTables for User and Node summaries on the current host.
        HashMap<String, UserCounter> userSummaries = new HashMap<>();
        HashMap<String, NodeCounter> nodeSummaries = new HashMap<>();
        try
        {
            // Filter the packets as specified.
            pktDS = pktDM.getDataSet(userID, dataFilter, sortField);

            // Process all of the packets.
            DataSetList pktDSL = new DataSetList(pktDS);
            while (pktDSL.next())
            {
                // Get the next packet object.
                Packet packet = (Packet)pktDSL.get();

                packetCount++;

                // Accumulate the packet count for the current user.
                // Get the user summary object from the hash table (if present).
                String userName = packet.getCreator();
                UserCounter uc = userSummaries.get(userName);

                // If there was a user name, increment the count for that user.
                if (uc != null)
                {
                    uc.count++;
                }
                else
                {
                    // Save a new entry in the user summary hash map and increment the count.
                    uc = new UserCounter(userName);
                    uc.count++;
                    userSummaries.put(userName, uc);
                }

                try
                {
                    // Get all of the distributions on the current packet.
                    // This will skip to the next packet when no distributions are found.
                    PacketDistribution[] dists = pktDistDM.getListByPacket(packet.getObjectID());

                    for (int i = 0; i < dists.length; i++)
                    {
                        packetDistCount++;

                        // Accumulate the distribution counts by status.
                        switch (dists[i].getStatus())
                        {
                            case 2:
                                sum_Pending++;
                                break;
                            case 3:
                                sum_Processing++;
                                break;
                            case 5:
                                sum_Installed++;
                                break;
                            case 7:
                                sum_Failed++;
                                break;
                            case 11:
                                sum_Reversed++;
                                break;
                            default:
                                sum_Undefined++;
                                break;
                        }

                        // Accumulate the distribution count for the node on the current distribution.
                        // Use a product instance lookup to get the node's product iid.
                        ProductIID prdInstID = new ProductIID(dists[i].getDestinationPIID());

                        // Try to pull the destination product instance from the hash map. The hash map
                        // is used as a cache to prevent excessive product instance fetches.  A product
                        // instance is only put into the hash map after it is fetched from the data manager.
                        ProductInstance prdInst = null;
                        // A key mapped to null still falls through to a fetch, so a failed product
                        // instance lookup is retried for every later distribution with the same
                        // destination.
                        if (prdInstHM.containsKey(prdInstID))
                        {
                            prdInst = prdInstHM.get(prdInstID);
                        }

                        // If no product instance was found, fetch it from the data manager.
                        if (prdInst == null)
                        {
                            try
                            {
                                // Try to get the destination product instance for the current distribution.
                                prdInst = prdInstDM.get(prdInstID);

                                // Save the product instance into the hash table for future use.
                                prdInstHM.put(prdInstID, prdInst);
                            }
                            catch (Exception ex)
                            {
                                // No product instance was found for this distribution so there is no
                                // destination node.
                                logger.debug("Product Instance was not found for ID: " + prdInstID.getID(),
                                             ex);
                            }
                        }

                        // A distribution whose destination product instance cannot be found counts
                        // toward the totals but toward no node, so the node rows may add up to
                        // less than the distribution total.
                        if (prdInst != null)
                        {
                            // Get the node iid from the product instance.
                            int nodeID = prdInst.getNodeProductIID();

                            // Get the node summary object from the hash table (if present).
                            String nodeKey = String.valueOf(nodeID);
                            NodeCounter ns = nodeSummaries.get(nodeKey);

                            if (ns != null)
                            {
                                // Increment the count for this node.
                                ns.count++;
                            }
                            else
                            {
                                // Add a new entry to the summary table.  This creates the
                                // node name lookup and can be used on subsequent packets.
                                ns = new NodeCounter(nodeID);

                                // Increment the count for this node.
                                ns.count++;

                                // Create a descriptive node label.
                                // Get the node pointed to by this instance.
                                Node node = getNodeByProductIID(nodeDM, new ProductIID(nodeID));
                                if (node != null)
                                {
                                    ns.nodeName = node.getAliasName();
                                }
                                else
                                {
                                    ns.nodeName = "(" + nodeKey + ")";
                                }

                                // Add the new entry to the hash table.
                                nodeSummaries.put(nodeKey, ns);
                            }
                        }
                    }
                }
                catch (NoDataException ndex)
                {
                    logger.debug("No distributions were found for packet: " + packet.getOID());
                }
            }
        }
        finally
        {
            if (pktDS != null)
            {
                pktDS.close();
            }
        }

        // Write the number of packets and packet distributions.

        // Format an array of integers for use when writing detail lines
        // within a paired value table.
        int[] propertiesSizes = {40, 60};

        // Packets by status.
        writer.writePairedValueTable_Start(rbh.getText("packets_by_status"),
                                           3);

        writer.writePairedValueTable_Entry(rbh.getText("total_packets"),
                                           String.valueOf(packetCount), propertiesSizes);
        writer.writePairedValueTable_Entry(rbh.getText("total_distributions"),
                                           String.valueOf(packetDistCount), propertiesSizes);
        writer.writePairedValueTable_Entry(rbh.getText("distributions_pending"),
                                           String.valueOf(sum_Pending), propertiesSizes);
        writer.writePairedValueTable_Entry(rbh.getText("distributions_processing"),
                                           String.valueOf(sum_Processing), propertiesSizes);
        writer.writePairedValueTable_Entry(rbh.getText("distributions_installed"),
                                           String.valueOf(sum_Installed), propertiesSizes);
        writer.writePairedValueTable_Entry(rbh.getText("distributions_reversed"),
                                           String.valueOf(sum_Reversed), propertiesSizes);
        writer.writePairedValueTable_Entry(rbh.getText("distributions_failed"),
                                           String.valueOf(sum_Failed), propertiesSizes);
        // Only show the undefined section if one or more were found.
        if (sum_Undefined > 0)
        {
            writer.writePairedValueTable_Entry(rbh.getText("distributions_undefined"),
                                               String.valueOf(sum_Undefined), propertiesSizes);
        }

        writer.writePairedValueTable_End();

        // Packets by user.
        writer.writePairedValueTable_Start(rbh.getText("packets_by_user"), 3);

        // Print each of the user count entries.
        UserCounter[] users = new UserCounter[0];
        users = userSummaries.values().toArray(users);
        for (int i = 0; i < users.length; i++)
        {
            writer.writePairedValueTable_Entry(users[i].userName,
                                               String.valueOf(users[i].count), propertiesSizes);
        }

        writer.writePairedValueTable_Entry(rbh.getText("total"),
                                           String.valueOf(packetCount), propertiesSizes);

        writer.writePairedValueTable_End();

        // Distributions by node.
        writer.writePairedValueTable_Start(rbh.getText("distributions_by_node"), 3);

        // Print each of the node count entries.
        NodeCounter[] nodes = new NodeCounter[0];
        nodes = nodeSummaries.values().toArray(nodes);
        for (int i = 0; i < nodes.length; i++)
        {
            writer.writePairedValueTable_Entry(nodes[i].nodeName,
                                               String.valueOf(nodes[i].count), propertiesSizes);
        }

        // The total is the count of all distributions, not the sum of the node rows, which can be
        // lower.
        writer.writePairedValueTable_Entry(rbh.getText("total"),
                                           String.valueOf(packetDistCount), propertiesSizes);

        writer.writePairedValueTable_End();

        writer.removeInset();
    }

    /**
     * @return the writer
     */
    public AbstractReportWriter getWriter()
    {
        return writer;
    }
}
