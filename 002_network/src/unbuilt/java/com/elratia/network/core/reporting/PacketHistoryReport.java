/*
 * Writes a packet history report for one host through an AbstractReportWriter. run writes a header
 * that lists the product and date filters in use, then processHost writes the host heading and
 * processPackets lists the packets that match those filters. Each packet row is followed by
 * one-row nested tables for its distributions, and each distribution by a nested table of its
 * history entries. Product defaults, product instances and nodes that are found are cached in
 * three instance maps, so a repeated ID is fetched from its data manager once. The writer is
 * driven in order: header, tables, footer, close; any exception escaping run is rethrown as a
 * RuntimeException.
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

public class PacketHistoryReport extends AbstractReportDefinition {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketHistoryReport.class);
    private static Logger logger = LogManager.getLogger(PacketHistoryReport.class);

    private PacketHistoryReportInfo phrInfo = null;
    private AbstractReportWriter writer = null;

    /**
     * These caches live as long as the report object. A lookup that throws is never stored, so an
     * ID that cannot be found is queried again each time it comes up.
     */
    private HashMap<ObjectID, ProductDefaults> prdHeaderHM = new HashMap<>();
    private HashMap<ProductIID, ProductInstance> prdInstHM = new HashMap<>();
    private HashMap<ProductIID, Node> nodeHM = new HashMap<>();

    /**
     * phrInfo supplies the filters, the data-manager ID and the host ID, and writer receives all
     * output. Neither is checked here; run dereferences both.
     */
    public PacketHistoryReport(PacketHistoryReportInfo phrInfo, AbstractReportWriter writer){
        this.phrInfo = phrInfo;
        this.writer = writer;
    }

    @Override
    public void run() {
        try {
            //Build the selection criteria shown in the report header
            HostDM hostDM = NetworkMRHelper.getHostDM(phrInfo.getDmBasicID());

            ArrayList<ReportSelectionCriteria> rscAL = new ArrayList<>();

            // A product filter of -1 means no product filter. The header then shows the
            // all-products label instead of a product name, and processPackets adds no product
            // criterion.
            if (phrInfo.getProductFilter() != -1) {
                ReportSelectionCriteria prdFilter = new ReportSelectionCriteria(rbh.getText("product_filter"), phrInfo.getProductFilterName());
                rscAL.add(prdFilter);
            } else {
                ReportSelectionCriteria prdFilter = new ReportSelectionCriteria(rbh.getText("product_filter"), PacketHistoryReportInfo.PRODUCT_ALL_LABEL);
                rscAL.add(prdFilter);
            }

            // The date selection type is always listed, whether or not any dates are set.
            ReportSelectionCriteria dateSelectionTypeFilter = new ReportSelectionCriteria(
                    rbh.getText("date_selection_type"), phrInfo.getDateSelectionTypeDesc(), false);
            rscAL.add(dateSelectionTypeFilter);

            // Start and end dates appear in the header only when set. They are formatted by the
            // writer, so the header matches the writer's date style.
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


            // Passing a zero-length array lets toArray allocate a correctly sized
            // ReportSelectionCriteria array.
            ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];
            filters = rscAL.toArray(filters);

            String reportTitle = phrInfo.getDescription();
            String clientName = phrInfo.getSystemName();
            // The header must go out before any section heading or table is written.
            writer.writeHeader(reportTitle, filters, clientName, phrInfo.getName());

            // Write the report for the selected host.
            Host host = hostDM.get(phrInfo.getHostID());
            // Only the single host named by getHostID is reported. A failing hostDM.get reaches
            // the catch blocks below.
            processHost(host);

            // write the footer
            writer.writeFooter();

            // close the report
            writer.closeReport();

        } catch (IOException iox) {
            // IOException is caught first so that file errors get their own message. Every other
            // exception, data errors included, takes the generic message.
            throw new RuntimeException("File error producing the " + phrInfo.getDescription() + ".", iox);
        } catch (Exception ex) {
            throw new RuntimeException("Error producing the " + phrInfo.getDescription() + ".", ex);
        }
    }

    private void processHost(Host host) throws IOException, DataSetException, ResourceUnavailableException, DataException, BadDataException {
        writer.writeSectionHeading(host.getDescription(), 0, 2);
        // The host description is written as a section heading before its packet table.
        processPackets(host);
    }

    private void processPackets(Host host) throws IOException, DataSetException, ResourceUnavailableException, DataException, BadDataException {
        // These six headings pair by position with the six widths below and with pktFields[0..5]
        // set in the loop. The three arrays must keep the same length and order, and pktFields is
        // reused for every row.
        String[] pktHeadings = {rbh.getStdMsg("packet_noun"), rbh.getStdMsg("description"),
                rbh.getStdMsg("product"), rbh.getStdMsg("created_by"), rbh.getText("host_date_time"),
                rbh.getStdMsg("install_date_time")};

        int[] pktSizes = {15, 35, 10, 10, 20, 20};
        ReportField[] pktFields = new ReportField[pktHeadings.length];

        NodeDM nodeDM = null;
        PacketDM packetDM = null;
        ProductDefaultsDM productDM = null;
        ProductInstanceDM prdInstDM = null;
        PacketDistributionDM pktDistDM = null;
        PacketDistributionHistoryDM pktDistHistDM = null;

        // If any data manager cannot be obtained, the failure is only logged at debug level and
        // the method returns, so the report holds just the host heading.
        try {
            nodeDM = NetworkMRHelper.getNodeDM(phrInfo.getDmBasicID());
            packetDM = NetworkMRHelper.getPacketDM(phrInfo.getDmBasicID());
            productDM = NetworkMRHelper.getProductDefaultsDM(phrInfo.getDmBasicID());
            prdInstDM = NetworkMRHelper.getProductInstanceDM(phrInfo.getDmBasicID());
            pktDistDM = NetworkMRHelper.getPacketDistributionDM(phrInfo.getDmBasicID());
            pktDistHistDM = NetworkMRHelper.getPacketDistributionHistoryDM(phrInfo.getDmBasicID());

        } catch (Exception ex) {
            logger.debug("Error getting packet data managers for host: " + host.getAliasName(), ex);
            return;
        }

        // Create the filter for the data set
        DataFilter dataFilter = new DataFilter();
        FilterCriteria fc;

        // check for product filter
        if (phrInfo.getProductFilter() != -1) {
            // The product criterion uses operator 0 on the product OID field, with the numeric
            // filter turned into a string.
            fc = new FilterCriteria();
            fc.setFieldName("PKHPRHOID");
            fc.setOperator(0);
            fc.setValue(String.valueOf(phrInfo.getProductFilter()));

            dataFilter.addCriteria(fc);
        }

        // if we have a date filter, set it
        if (phrInfo.getStartDateFilter() != null) {
            // The start and end dates become two criteria on the same creation-date field, with
            // operators 2 and 3. Each Date is converted to a Timestamp through its millisecond
            // value.
            fc = new FilterCriteria();
            fc.setFieldName("PKHCRTDT");
            fc.setOperator(2);
            fc.setValue(new Timestamp(phrInfo.getStartDateFilter().getTime()));

            dataFilter.addCriteria(fc);
        }

        // if we have a date filter, set it
        if (phrInfo.getEndDateFilter() != null) {
            fc = new FilterCriteria();
            fc.setFieldName("PKHCRTDT");
            fc.setOperator(3);
            fc.setValue(new Timestamp(phrInfo.getEndDateFilter().getTime()));

            dataFilter.addCriteria(fc);
        }

        // Sort order of the packets
        SortField sf = new GenericSortField(103, 1);
        // pktDS is declared outside the try so the finally block can close it even when the query,
        // the iteration or a write fails.
        DataSet pktDS = null;

        try {
            // Build the table start
            writer.writeTable_Start(pktHeadings, pktSizes, false);

            // Start getting the data
            pktDS = packetDM.getDataSet(null, dataFilter, sf);

            DataSetList pktDSL = new DataSetList(pktDS);
            // Each packet row is built from the shared pktFields array and written before its
            // distributions.
            while (pktDSL.next()) {
                Packet packet = (Packet) pktDSL.get();

                ObjectID prdID = new ObjectID(packet.getProductHeaderOID());

                ProductDefaults product = null;

                // The cache is checked first. If the lookup below throws, product stays null and
                // the row shows the raw ID instead: for product OID 42 that is not found, the
                // product column reads "(42)".
                if (prdHeaderHM.containsKey(prdID)) {
                    product = prdHeaderHM.get(prdID);
                }

                if (product == null) {
                    try {
                        product = productDM.get(prdID);
                        prdHeaderHM.put(prdID, product);
                    } catch (Exception ex) {
                        logger.debug("Product was not found for ID: " + prdID.getID(), ex);
                    }
                }

                pktFields[0] = new ReportField(packet.getName());
                pktFields[1] = new ReportField(packet.getDescription());

                if (product != null) {
                    pktFields[2] = new ReportField(product.getName());
                } else {
                    pktFields[2] = new ReportField("(" + prdID.getID() + ")");
                }

                pktFields[3] = new ReportField(packet.getCreator());
                pktFields[4] = new ReportField(packet.getCreateDateTime().toString());
                pktFields[5] = new ReportField(packet.getInstallDateTime().toString());
                writer.writeTable_Entry(pktFields, false);
                // Distributions are written straight after their packet row, while the outer
                // packet table is still open, so they appear beneath that packet.
                processPacketDists(nodeDM, prdInstDM, pktDistDM, pktDistHistDM, packet);

            }
        } finally {
            // The null check is needed because getDataSet may throw before pktDS is assigned.
            if (pktDS != null) {
                pktDS.close();
            }
        }

        // Build the table end
        writer.writeTable_End(false);

    }

    /**
     * Lists the distributions of one packet. It queries them by the packet's object ID and
     * resolves each destination product instance, then that instance's node, through the caches.
     * For each distribution it writes a one-row nested table, then that distribution's history.
     */
    private void processPacketDists(NodeDM nodeDM, ProductInstanceDM prdInstDM, PacketDistributionDM pktDistDM, PacketDistributionHistoryDM pktDistHistDM, Packet packet) throws IOException, ResourceUnavailableException, DataException, DataSetException {
        DataSet packetDistributionDataSet = null;

        String[] dstHeadings = {rbh.getStdMsg("node_noun"), rbh.getStdMsg("description"),
                rbh.getText("install_date"), rbh.getStdMsg("status")};

        int[] dstSizes = {15, 35, 20, 20};
        ReportField[] dstFields = new ReportField[dstHeadings.length];

        PacketDistribution packetDistribution = null;

        DataFilter dataFilter = new DataFilter();
        // The criterion matches on the packet's object ID with operator 0.
        dataFilter.addCriteria(new FilterCriteria("getPacketOID", String.valueOf(packet.getObjectID().getObjectID()), 0));

        try {
            // Any exception from this query is treated as meaning the packet has no distributions.
            // The data set stays null and the check below skips the loop.
            packetDistributionDataSet = pktDistDM.getDataSet(null, dataFilter, null);
        } catch (Exception e) {
            // no distributions are listed for this packet
        }

        DataSetList packetDistributionDataSetList = new DataSetList(packetDistributionDataSet);

        if (packetDistributionDataSet != null) {
            try {
                while (packetDistributionDataSetList.next()) {
                    packetDistribution = (PacketDistribution) packetDistributionDataSetList.get();

                    ProductIID prdInstID = new ProductIID(packetDistribution.getDestinationPIID());
                    ProductInstance prdInst = null;

                    if (prdInstHM.containsKey(prdInstID)) {
                        prdInst = prdInstHM.get(prdInstID);
                    }

                    if (prdInst == null) {
                        try {
                            prdInst = prdInstDM.get(prdInstID);
                            prdInstHM.put(prdInstID, prdInst);
                        } catch (Exception ex) {
                            logger.debug("Product Instance was not found for ID: " + prdInstID.getID(), ex);
                        }
                    }

                    Node node = null;
                    // When the product instance is not found, nodeID stays 0 and the node column
                    // reads "(0)". When the instance is found but its node is not, the column
                    // shows the node's product ID, for example "(17)", with an empty description.
                    int nodeID = 0;//shown in place of the node name when the node is not found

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
                            } catch (Exception ex) {
                                logger.debug("Node was not found for ID: " + nodePrdIID.getID(), ex);
                            }
                        }
                    }

                    if (node != null) {
                        dstFields[0] = new ReportField(node.getAliasName());
                        dstFields[1] = new ReportField(node.getDescription());
                    } else {
                        dstFields[0] = new ReportField("(" + nodeID + ")");
                        dstFields[1] = new ReportField("");
                    }

                    // Distributions flagged to install immediately show the install-now label
                    // instead of a date.
                    if (packetDistribution.getInstallNow()) {
                        dstFields[2] = new ReportField(rbh.getText("install_now"));
                    } else {
                        dstFields[2] = new ReportField(packetDistribution.getInstallDateTime().toString());
                    }

                    ReportField pktStsFld = new ReportField(packetDistribution.getStatusString());
                    int sts = packetDistribution.getStatus();
                    // Statuses 7 and 11 get font color 2, and statuses 2 and 3 get font color 1.
                    // Any other status keeps the writer's default color.
                    if ((sts == 7) || (sts == 11)) {
                        pktStsFld.setFonfColor(2);
                    } else if ((sts == 2) || (sts == 3)) {
                        pktStsFld.setFonfColor(1);
                    }

                    dstFields[3] = pktStsFld;

                    // Build the table start
                    writer.writeTable_Start(dstHeadings, dstSizes, true);

                    writer.writeTable_Entry(dstFields, true);

                    // Build the end
                    writer.writeTable_End(true);

                    processDistHist(pktDistHistDM, packetDistribution);
                }
            } finally {
                // This line is only reached when the data set is non-null. The finally block
                // closes it even if writing a row throws.
                packetDistributionDataSet.close();
            }
        }
    }

    /**
     * Fetches the history entries of one distribution by its object ID. NoDataException is taken
     * to mean no history; any other exception propagates to the caller. A table is written only
     * when at least one entry exists.
     */
    private void processDistHist(PacketDistributionHistoryDM pktDistHistDM,
                                 PacketDistribution pktDist) throws IOException, ResourceUnavailableException, DataException {
        PacketDistributionHistory[] pktHists = null;

        // The blank first heading, together with the empty first field in every row, forms a
        // 5-wide column that indents the history under its distribution.
        String[] hstHeadings = {"     ", rbh.getText("host_date_time"), rbh.getStdMsg("user_noun"),
                rbh.getText("details")};

        int[] hstSizes = {5, 20, 10, 50};
        ReportField[] hstFields = new ReportField[hstHeadings.length];

        try {
            pktHists = pktDistHistDM.getListByPacketDistribution(pktDist.getObjectID());
        } catch (NoDataException nde) {
            // no history for this distribution
        }

        if (pktHists != null && pktHists.length > 0) {
            // Build the table start
            writer.writeTable_Start(hstHeadings, hstSizes, true);

            // Rows are written in the order the data manager returns them. hstFields is reused for
            // each row.
            for (int j = 0; j < pktHists.length; j++) {
                hstFields[0] = new ReportField("");
                hstFields[1] = new ReportField(pktHists[j].getOccurrenceDateTime().toString());
                hstFields[2] = new ReportField(pktHists[j].getOccurrenceUser());
                hstFields[3] = new ReportField(pktHists[j].getOccurrenceDescription());

                writer.writeTable_Entry(hstFields, true);
            }

            // Build the table end
            writer.writeTable_End(true);
        }
    }

    /**
     * Gives callers access to the writer the report was built with, for example to reach its
     * output after run completes.
     */
    public AbstractReportWriter getWriter() {
        return writer;
    }
}
