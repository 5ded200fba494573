/*
 * Writes a packet history report for one host through an AbstractReportWriter. run writes a header
 * listing the selection criteria, then a section heading for the host, then a table of packets
 * filtered by product and creation date, then a footer, and finally closes the report. After each
 * packet row come one-row tables for that packet's distributions, and each of those is followed by
 * its history entries when there are any. Products, product instances and nodes that are read
 * successfully are kept in maps on this object and reused for later packets. All filters and the
 * data-manager source come from the PacketHistoryReportInfo given to the constructor.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetList;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterFieldConstants;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.PacketDistributionHistory;
import com.elratia.common.core.network.PacketDistributionHistoryDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketHistoryReport extends AbstractReportDefinition
{
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketHistoryReport.class);

    private static Logger logger = LogManager.getLogger(PacketHistoryReport.class);

    private PacketHistoryReportInfo phrInfo = null;
    private AbstractReportWriter writer = null;
    /**
     * Caches product defaults by product header ID for the whole run. An ID whose lookup threw is
     * never stored, so it is read again for each later packet that names it.
     */
    private HashMap<ObjectID, ProductDefaults> prdHeaderHM = new HashMap<>();
    /**
     * Product instances keyed by destination ID, and nodes below keyed by the node product ID of
     * an instance, are cached the same way as products.
     */
    private HashMap<ProductIID, ProductInstance> prdInstHM = new HashMap<>();
    private HashMap<ProductIID, Node> nodeHM = new HashMap<>();

    public PacketHistoryReport(PacketHistoryReportInfo phrInfo, AbstractReportWriter writer)
    {
        this.phrInfo = phrInfo;
        this.writer = writer;
    }

    /**
     * Any exception, including runtime ones from the writer or data managers, is rethrown as a
     * RuntimeException whose message names the report description. IOExceptions get a message
     * marking them as file errors.
     */
    public void run()
    {
        try {
            // The host is needed for the section heading of the report.
            HostDM hostDM = NetworkMRHelper.getHostDM(phrInfo.getDmBasicID());

            // Write report header information.
            ArrayList<ReportSelectionCriteria> rscAL = new ArrayList<ReportSelectionCriteria>();
            // -1 is PacketHistoryReportInfo.PRODUCT_ALL; in that case the header shows the shared
            // "all" label instead of the stored product filter name.
            if (phrInfo.getProductFilter() != -1) {
                ReportSelectionCriteria prdFilter = new ReportSelectionCriteria(rbh.getText("product_filter"), phrInfo.getProductFilterName());
                rscAL.add(prdFilter);
            } else {
                ReportSelectionCriteria prdFilter = new ReportSelectionCriteria(rbh.getText("product_filter"), PacketHistoryReportInfo.PRODUCT_ALL_LABEL);
                rscAL.add(prdFilter);
            }

            ReportSelectionCriteria dateSelectionTypeFilter = new ReportSelectionCriteria(rbh.getText("date_selection_type"),
                phrInfo.getDateSelectionTypeDesc(), false);
            rscAL.add(dateSelectionTypeFilter);
            // Start and end dates appear only when set, formatted by the writer, so the header
            // lists two to four criteria.
            if (phrInfo.getStartDateFilter() != null) {
                String label = rbh.getStdMsg("start_date");
                ReportSelectionCriteria startFilter = new ReportSelectionCriteria(label, writer.formatDate(phrInfo.getStartDateFilter()));
                rscAL.add(startFilter);
            }
            if (phrInfo.getEndDateFilter() != null) {
                String label = rbh.getStdMsg("end_date");
                ReportSelectionCriteria endFilter = new ReportSelectionCriteria(label, writer.formatDate(phrInfo.getEndDateFilter()));
                rscAL.add(endFilter);
            }
            ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];
            filters = rscAL.toArray(filters);
            writer.writeHeader(phrInfo.getDescription(), filters, phrInfo.getSystemName(), phrInfo.getName());

            // Process the host information.
            Host host = hostDM.get(phrInfo.getHostID());
            // Only the host given by phrInfo.getHostID() is reported.
            processHost(host);

            // Write report footer information.
            writer.writeFooter();

            writer.closeReport();
        }
        catch (IOException iox) {
            throw new RuntimeException("File error producing the " + phrInfo.getDescription() + ".", iox);
        }
        catch (Exception ex) {
            throw new RuntimeException("Error producing the " + phrInfo.getDescription() + ".", ex);
        }
    }

    private void processHost(Host host) throws IOException, DataSetException, ResourceUnavailableException, DataException, BadDataException
    {
        // Write Host heading information.
        writer.writeSectionHeading(host.getDescription(), 0, 2);

        // Process packets for the host.
        processPackets(host);
    }

    /**
     * If any of the six data managers cannot be obtained, the failure is logged at debug level and
     * no table is written. The report still gets its header, host heading and footer.
     */
    private void processPackets(Host host) throws IOException, DataSetException, ResourceUnavailableException, DataException, BadDataException
    {
        // Headings and widths match by index. pktFields is reused for every row, and every element
        // is replaced before each row is written.
        String[] pktHeadings = { rbh.getStdMsg("packet_noun"), rbh.getStdMsg("description"), rbh.getStdMsg("product"), rbh.getStdMsg("created_by"),
                        rbh.getText("host_date_time"), rbh.getStdMsg("install_date_time") };
        int[] pktSizes = { 15, 35, 10, 10, 20, 20 };
        ReportField[] pktFields = new ReportField[pktHeadings.length];

        NodeDM nodeDM = null;
        PacketDM packetDM = null;
        ProductDefaultsDM productDM = null;
        ProductInstanceDM prdInstDM = null;
        PacketDistributionDM pktDistDM = null;
        PacketDistributionHistoryDM pktDistHistDM = null;

        try {
            nodeDM = NetworkMRHelper.getNodeDM(phrInfo.getDmBasicID());
            packetDM = NetworkMRHelper.getPacketDM(phrInfo.getDmBasicID());
            productDM = NetworkMRHelper.getProductDefaultsDM(phrInfo.getDmBasicID());
            prdInstDM = NetworkMRHelper.getProductInstanceDM(phrInfo.getDmBasicID());
            pktDistDM = NetworkMRHelper.getPacketDistributionDM(phrInfo.getDmBasicID());
            pktDistHistDM = NetworkMRHelper.getPacketDistributionHistoryDM(phrInfo.getDmBasicID());
        }
        catch (Exception ex) {
            logger.debug("Error getting packet data managers for host: " + host.getAliasName(), ex);
            return;
        }

        // Create filter string for packet defaults
        DataFilter dataFilter = new DataFilter();
        // All criteria go on one DataFilter; with no product and no dates set, it has no criteria.
        if (phrInfo.getProductFilter() != -1) {
            FilterCriteria fc = new FilterCriteria();
            fc.setFieldName("PKHPRHOID");
            fc.setOperator(FilterFieldConstants.OPERATOR_EQUALS);
            fc.setValue(String.valueOf(phrInfo.getProductFilter()));
            dataFilter.addCriteria(fc);
        }
        // Both date bounds test the same field and are inclusive, so a packet created exactly at
        // the start or end time matches. The Timestamp keeps the Date's millisecond value.
        if (phrInfo.getStartDateFilter() != null) {
            FilterCriteria fc = new FilterCriteria();
            fc.setFieldName("PKHCRTDT");
            fc.setOperator(FilterFieldConstants.OPERATOR_EQUAL_GREATERTHAN);
            fc.setValue(new Timestamp(phrInfo.getStartDateFilter().getTime()));
            dataFilter.addCriteria(fc);
        }
        if (phrInfo.getEndDateFilter() != null) {
            FilterCriteria fc = new FilterCriteria();
            fc.setFieldName("PKHCRTDT");
            fc.setOperator(FilterFieldConstants.OPERATOR_EQUAL_LESSTHAN);
            fc.setValue(new Timestamp(phrInfo.getEndDateFilter().getTime()));
            dataFilter.addCriteria(fc);
        }

        SortField sortField = new GenericSortField(103, SortField.SORT_DESCENDING);

        // Declared outside the try so the finally block can close it even when writing a row or a
        // nested table throws.
        DataSet pktDS = null;
        try {
            // writeTable_End below the finally block is reached only when the query and every row
            // complete without an exception.
            writer.writeTable_Start(pktHeadings, pktSizes, false);

            // Process all of the packet headers.
            pktDS = packetDM.getDataSet(null, dataFilter, sortField);
            DataSetList pktDSL = new DataSetList(pktDS);

            while (pktDSL.next()) {
                Packet packet = (Packet) pktDSL.get();
                ObjectID prdID = new ObjectID(packet.getProductHeaderOID());
                // First check to see if product is already in memory
                ProductDefaults product = null;
                // If productDM.get returns null, the null is stored, but product stays null, so
                // the next packet with that ID reads it again.
                if (prdHeaderHM.containsKey(prdID)) {
                    product = prdHeaderHM.get(prdID);
                }
                if (product == null) {
                    // Product is not already in memory so read it in
                    try {
                        product = productDM.get(prdID);
                        // Add product to memory
                        prdHeaderHM.put(prdID, product);
                    }
                    catch (Exception ex) {
                        // A missing product does not stop the report. The row still prints with
                        // the raw ID in parentheses, e.g. ID 57 shows as "(57)".
                        logger.debug("Product was not found for ID: " + prdID.getID(), ex);
                    }
                }

                pktFields[0] = new ReportField(packet.getName());
                pktFields[1] = new ReportField(packet.getDescription());
                if (product != null) {
                    pktFields[2] = new ReportField(product.getName());
                }
                else {
                    pktFields[2] = new ReportField("(" + prdID.getID() + ")");
                }
                pktFields[3] = new ReportField(packet.getCreator());
                // Dates here use toString on the returned objects, not writer.formatDate as in the
                // header.
                pktFields[4] = new ReportField(packet.getCreateDateTime().toString());
                pktFields[5] = new ReportField(packet.getInstallDateTime().toString());

                // Each packet row is followed at once by that packet's distribution and history
                // tables, so nested tables sit between the outer table's rows.
                writer.writeTable_Entry(pktFields, false);

                // Now process each packet distribution (product instance)
                processPacketDists(nodeDM, prdInstDM, pktDistDM, pktDistHistDM, packet);
            }
        }
        finally {
            if (pktDS != null)
                pktDS.close();
        }

        writer.writeTable_End(false);
    }

    /**
     * Distributions are matched by the packet's object ID, given as a string. A failed query is
     * swallowed and leaves the data set null, so nothing is written for that packet. No sort field
     * is passed, so rows come in whatever order the data manager returns.
     */
    private void processPacketDists(NodeDM nodeDM, ProductInstanceDM prdInstDM, PacketDistributionDM pktDistDM, PacketDistributionHistoryDM pktDistHistDM, Packet packet)
                    throws IOException, ResourceUnavailableException, DataException, DataSetException
    {
        DataSet packetDistributionDataSet = null;
        String[] dstHeadings = { rbh.getStdMsg("node_noun"), rbh.getStdMsg("description"), rbh.getText("install_date"), rbh.getStdMsg("status") };
        int[] dstSizes = { 15, 35, 20, 20 };
        ReportField[] dstFields = new ReportField[dstHeadings.length];

        // Find packet distributions (product instances) for packet
        DataFilter dataFilter = new DataFilter();
        dataFilter.addCriteria(new FilterCriteria("getPacketOID", String.valueOf(packet.getObjectID().getObjectID()), FilterFieldConstants.OPERATOR_EQUALS));
        try {
            packetDistributionDataSet = pktDistDM.getDataSet(null, dataFilter, null);
        }
        catch (Exception e) {
            // ignore, list could quite possibly be empty
        }

        DataSetList packetDistributionDataSetList = new DataSetList(packetDistributionDataSet);
        // Closed in a finally block, like the packet data set.
        if (packetDistributionDataSet != null) {
            try {
                while (packetDistributionDataSetList.next()) {
                    PacketDistribution packetDistribution = (PacketDistribution) packetDistributionDataSetList.get();

                    // Get product instance for distribution
                    ProductIID prdInstID = new ProductIID(packetDistribution.getDestinationPIID());
                    ProductInstance prdInst = null;
                    if (prdInstHM.containsKey(prdInstID)) {
                        prdInst = prdInstHM.get(prdInstID);
                    }
                    if (prdInst == null) {
                        try {
                            prdInst = prdInstDM.get(prdInstID);
                            prdInstHM.put(prdInstID, prdInst);
                        }
                        catch (Exception ex) {
                            logger.debug("Product Instance was not found for ID: " + prdInstID.getID(), ex);
                        }
                    }
                    // Get node for distribution
                    Node node = null;
                    // Stays 0 when the product instance could not be read, so the node column then
                    // shows "(0)".
                    int nodeID = 0;
                    if (prdInst != null) {
                        ProductIID nodePrdIID = new ProductIID(prdInst.getNodeProductIID());
                        nodeID = nodePrdIID.getID();
                        if (nodeHM.containsKey(nodePrdIID)) {
                            node = nodeHM.get(nodePrdIID);
                        }
                        if (node == null) {
                            try {
                                node = nodeDM.get(nodePrdIID);
                                nodeHM.put(nodePrdIID, node);
                            }
                            catch (Exception ex) {
                                logger.debug("Node was not found for ID: " + nodePrdIID.getID(), ex);
                            }
                        }
                    }

                    // Write the set of columns for the packet distribution.
                    if (node != null) {
                        dstFields[0] = new ReportField(node.getAliasName());
                        dstFields[1] = new ReportField(node.getDescription());
                    }
                    else {
                        // Fallback when either lookup failed: the node ID in parentheses and a
                        // blank description.
                        dstFields[0] = new ReportField("(" + nodeID + ")");
                        dstFields[1] = new ReportField("");
                    }
                    // When getInstallNow is true, the localized install-now text replaces the date
                    // and getInstallDateTime is not called.
                    if (packetDistribution.getInstallNow())
                        dstFields[2] = new ReportField(rbh.getText("install_now"));
                    else
                        dstFields[2] = new ReportField(packetDistribution.getInstallDateTime().toString());
                    ReportField pktStsFld = new ReportField(packetDistribution.getStatusString());
                    int sts = packetDistribution.getStatus();
                    // Statuses 7 and 11 get font color 2 and statuses 2 and 3 get font color 1.
                    // Every other status keeps the default color; the text is always
                    // getStatusString.
                    if (sts == 7 || sts == 11) {
                        pktStsFld.setFonfColor(2);
                    }
                    else if (sts == 2 || sts == 3) {
                        pktStsFld.setFonfColor(1);
                    }
                    dstFields[3] = pktStsFld;

                    // Each distribution is its own single-row table, so its headings repeat for
                    // every distribution.
                    writer.writeTable_Start(dstHeadings, dstSizes, true);
                    writer.writeTable_Entry(dstFields, true);
                    writer.writeTable_End(true);

                    // Write the history for the action.
                    processDistHist(pktDistHistDM, packetDistribution);
                }
            }
            finally {
                packetDistributionDataSet.close();
            }
        }
    }

    /**
     * Only NoDataException is swallowed; other data errors propagate up to run. A null or empty
     * history writes nothing, not even headings.
     */
    private void processDistHist(PacketDistributionHistoryDM pktDistHistDM, PacketDistribution pktDist) throws IOException, ResourceUnavailableException, DataException
    {
        PacketDistributionHistory[] pktHists = null;
        // The five-space heading and the empty first field keep a five-character blank column
        // before the history columns.
        String[] hstHeadings = { "     ", rbh.getText("host_date_time"), rbh.getStdMsg("user_noun"), rbh.getText("details") };
        int[] hstSizes = { 5, 20, 10, 50 };
        ReportField[] hstFields = new ReportField[hstHeadings.length];

        try {
            // Get history for product instance.
            pktHists = pktDistHistDM.getListByPacketDistribution(pktDist.getObjectID());
        }
        catch (NoDataException ex) {
            // Ignore. List might be empty for product instance.
        }

        if (pktHists != null && pktHists.length > 0) {
            writer.writeTable_Start(hstHeadings, hstSizes, true);

            for (int j = 0; j < pktHists.length; j++) {
                hstFields[0] = new ReportField("");
                hstFields[1] = new ReportField(pktHists[j].getOccurrenceDateTime().toString());
                hstFields[2] = new ReportField(pktHists[j].getOccurrenceUser());
                hstFields[3] = new ReportField(pktHists[j].getOccurrenceDescription());
                writer.writeTable_Entry(hstFields, true);
            }

            writer.writeTable_End(true);
        }
    }

    /**
     * @see com.elratia.common.core.reporting.AbstractReportDefinition#getWriter()
     */
    public AbstractReportWriter getWriter()
    {
        return writer;
    }

}
