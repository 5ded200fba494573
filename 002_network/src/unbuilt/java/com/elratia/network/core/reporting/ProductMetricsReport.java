/*
 * Produces a report of stored product metrics for one host and writes it through the supplied
 * report writer. run builds the selection-criteria summary for the header, loads the host and
 * passes it to processHost. processHost may stop with a refusal message when the current user's
 * rights on that host forbid reporting. Otherwise processProductMetrics queries the metrics with a
 * filter built from the same report info and writes them grouped into node and product sections,
 * with each product getting its own table. The node and product data managers are resolved once in
 * the constructor and reused by run and the grouping loop; failures while writing propagate as
 * RuntimeException, and the metrics data set is closed even when the loop fails.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetList;
import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductMetricProxy;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.ProductMetricsDM;
import com.elratia.network.core.dm.SecurityAM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Product Metrics Report gives an overview of captured Product Metrics over a time period and
 * for a given network product or products.
 * 
 */
public class ProductMetricsReport extends AbstractReportDefinition {
    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(ProductMetricsReport.class);
    private static Logger logger = LogManager.getLogger(ProductMetricsReport.class);

    private ProductMetricsReportInfo productMetricsReportInfo = null;
    private AbstractReportWriter writer = null;
    HashMap<ProductIID, Node> nodeMap = new HashMap<>();

    private NodeDM nodeDM = null;
    private ProductInstanceDM productDM = null;

    /**
     * Keeps the report info and writer and resolves the node and product-instance data managers
     * from the info's DM basic ID at once, so that ID must already be set when the report is
     * built; every node and product lookup in run and processProductMetrics reuses these two
     * managers.
     */
    public ProductMetricsReport(ProductMetricsReportInfo productMetricsReportInfo,
            AbstractReportWriter writer) {
        this.productMetricsReportInfo = productMetricsReportInfo;
        this.writer = writer;
        this.nodeDM = NetworkMRHelper.getNodeDM(productMetricsReportInfo.getDmBasicID());
        this.productDM = NetworkMRHelper.getProductInstanceDM(productMetricsReportInfo
                .getDmBasicID());
    }

    @Override
    public void run() {
        // Any failure below, including a RuntimeException thrown from processHost, is rewrapped
        // with the report description; an IOException gets the "File error" wording instead.
        try {
            ArrayList<ReportSelectionCriteria> rscAL = new ArrayList<>();

            // -1 marks "no node filter". When a node is chosen its alias name is shown, but if the
            // lookup fails for any reason the numeric ID assigned just above stays as the
            // displayed value and the error is only logged, so the header is still written.
            if (productMetricsReportInfo.getNodeFilter() != -1) {
                String nodeName = String.valueOf(productMetricsReportInfo.getNodeFilter());
                try {
                    ProductIID nodeIID = new ProductIID(productMetricsReportInfo.getNodeFilter());
                    Node node = nodeDM.get(nodeIID);
                    nodeName = node.getAliasName();
                } catch (Exception ex) {
                    logger.error("Error getting node name.", ex);
                }
                ReportSelectionCriteria sysFilter = new ReportSelectionCriteria(rbh
                        .getText("system_node"), nodeName);
                rscAL.add(sysFilter);
            } else {
                ReportSelectionCriteria sysFilter = new ReportSelectionCriteria(rbh
                        .getText("system_node"), rbh.getText("all_nodes"), false);
                rscAL.add(sysFilter);
            }

            // An empty product filter means all products; the filter must not be null, since
            // length() is called on it, and a null would surface as the wrapped "Error producing"
            // exception.
            if (productMetricsReportInfo.getProductFilter().length() > 0) {
                ReportSelectionCriteria prdFilter = new ReportSelectionCriteria(rbh
                        .getStdMsg("product"), String.valueOf(productMetricsReportInfo
                        .getProductFilter()));
                rscAL.add(prdFilter);
            } else {
                ReportSelectionCriteria prdFilter = new ReportSelectionCriteria(rbh
                        .getStdMsg("product"), rbh.getText("all_products"), false);
                rscAL.add(prdFilter);
            }
            ReportSelectionCriteria dateSelectionTypeFilter = new ReportSelectionCriteria(rbh
                    .getText("date_selection"), productMetricsReportInfo
                    .getDateSelectionTypeDesc(), false);
            rscAL.add(dateSelectionTypeFilter);

            // The date selection description is always listed, but start and end dates appear only
            // when set, formatted through the writer.
            if (productMetricsReportInfo.getStartDateFilter() != null) {
                String label = rbh.getStdMsg("start_date");
                ReportSelectionCriteria startFilter = new ReportSelectionCriteria(label, writer
                        .formatDate(productMetricsReportInfo.getStartDateFilter()));
                rscAL.add(startFilter);
            }
            if (productMetricsReportInfo.getEndDateFilter() != null) {
                String label = rbh.getStdMsg("end_date");
                ReportSelectionCriteria endFilter = new ReportSelectionCriteria(label, writer
                        .formatDate(productMetricsReportInfo.getEndDateFilter()));
                rscAL.add(endFilter);
            }

            // toArray allocates a correctly sized array when given a zero-length one, so the
            // header receives exactly the criteria collected, in the order added: node, product,
            // date selection, then any start and end date.
            ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];
            filters = (ReportSelectionCriteria[]) rscAL.toArray(filters);

            writer.writeHeader(productMetricsReportInfo.getDescription(), filters,
                    productMetricsReportInfo.getSystemName(), productMetricsReportInfo.getName());
            HostDM hostDM = NetworkMRHelper.getHostDM(productMetricsReportInfo.getDmBasicID());

            // Only the single host named by the report info's host ID is reported on.
            Host host = hostDM.get(productMetricsReportInfo.getHostID());
            processHost(host);

            writer.writeFooter();
            writer.closeReport();
        } catch (IOException iox) {
            throw new RuntimeException("File error producing the "
                    + productMetricsReportInfo.getDescription() + ".", iox);
        } catch (Exception ex) {
            throw new RuntimeException("Error producing the "
                    + productMetricsReportInfo.getDescription() + ".", ex);
        }
    }

    private void processHost(Host host) throws IOException, DataSetException,
            ResourceUnavailableException, DataException, BadDataException {
        // The host heading is written before the rights check, so a refused user still sees which
        // host the refusal applies to.
        writer.writeSectionHeading(host.getAliasName() + " - " + host.getDescription(),
                0, 1);

        String userName = null;

        // A user name is resolved only when the report has a current user and that user has an
        // identity mapped to this host's system IID; in every other case the rights check below is
        // skipped and the metrics are reported without it.
        UserIdentity userID = productMetricsReportInfo.getCurrentUser();
        if (userID != null) {
            String hostID = String.valueOf(host.getSystemIID());
            UserIdentity userIDOnHost = userID.getIdentity(hostID);
            if (userIDOnHost != null) {
                userName = userIDOnHost.getName();
                logger.debug("Using user identity " + userName + " on host " + host.getAliasName()
                        + " (" + hostID + ")");
            } else {
                logger.debug("Host user identity was not set for host: " + host.getAliasName()
                        + " (" + hostID + ")");
            }
        } else {
            logger.debug("Network user identity was not set.");
        }

        // The code treats a rights value of 1 on the secured object REPPROP as a refusal: the
        // message is written into the report itself and this host's metrics are not processed,
        // while any other value lets the report continue. Any exception here, including one from
        // writing the message, aborts the whole report.
        if (userName != null) {
            String secobjName = "REPPROP";
            SecurityAM securityAM = null;
            try {
                securityAM = NetworkMRHelper.getSecurityAM(host.getIdentifier());
                if (securityAM.getRightsForUserObjectName(userName, secobjName) == 1) {
                    String authError = "User " + userName + " is not authorized to reports on "
                            + host.getAliasName() + ".";
                    logger.warn(authError);
                    writer.writeFormattedLine(authError);
                    return;
                }
            } catch (Exception ex) {
                String errorMsg = "Error checking User " + userName + " Rights for Secured Object "
                        + secobjName;
                logger.debug(errorMsg, ex);
                throw new RuntimeException(errorMsg, ex);
            }
        }

        processProductMetrics(host);
    }

    private void processProductMetrics(Host host) throws IOException, DataSetException,
            ResourceUnavailableException, DataException, BadDataException {
        if (nodeMap != null) {
            nodeMap.clear();
        }

        ProductMetricsDM productMetricsDM = null;

        // If the metrics data manager can't be obtained, the host section keeps only its heading
        // and the report goes on to its footer; the cause is logged at debug level only.
        try {
            productMetricsDM = NetworkMRHelper.getProductMetricsDM(productMetricsReportInfo
                    .getDmBasicID());
        } catch (Exception ex) {
            logger.debug("Error getting data managers to process host: " + host.getAliasName(), ex);
            return;
        }

        // Headings and column sizes pair up by position: host time 20, node time 20, description
        // 50, value 15.
        String[] productMetricsHeadings = new String[] {
                rbh.getText("host_date_time"), rbh.getText("node_date_time"),
                rbh.getText("description"), rbh.getText("value") };
        int[] productMetricsColumnSizes = new int[] { 20, 20, 50, 15 };
        // One field array is reused for every row; all four slots are overwritten before each
        // writeTable_Entry.
        ReportField[] productMetricsReportFields = new ReportField[productMetricsHeadings.length];

        UserIdentity userID = null;
        DataFilter dataFilter = new DataFilter();
        dataFilter.setConjunction(0);
        dataFilter.setDataFilterName("PRODUCT_METRICS_REPORT");

        FilterCriteria fc = new FilterCriteria();

        // Each report option that is set adds one criterion to the filter, using the same node and
        // product values that run showed in the header.
        if (productMetricsReportInfo.getNodeFilter() != -1) {
            fc = new FilterCriteria();
            fc.setFieldName("getNodeSourceProductIID");
            fc.setOperator(0);
            fc.setValue(String.valueOf(productMetricsReportInfo.getNodeFilter()));
            dataFilter.addCriteria(fc);
        }

        if (productMetricsReportInfo.getProductFilter().length() > 0) {
            fc = new FilterCriteria();
            fc.setFieldName("getProductCode");
            fc.setOperator(0);
            fc.setValue(productMetricsReportInfo.getProductFilter());
            dataFilter.addCriteria(fc);
        }

        // The start bound is the start-date filter moved to midnight of its own day, and the end
        // bound is midnight of the day after the end-date filter. A start at 14:30 thus becomes
        // 00:00 of that day, and an end at 09:00 becomes 00:00 of the next day.
        if (productMetricsReportInfo.getStartDateFilter() != null) {
            fc = new FilterCriteria("getNodeDateTime", new StaticDate(
                    getZeroTimeDayDate(productMetricsReportInfo.getStartDateFilter()).getTime()),
                    2);
            dataFilter.addCriteria(fc);
        }

        if (productMetricsReportInfo.getEndDateFilter() != null) {
            fc = new FilterCriteria("getNodeDateTime", new StaticDate(
                    getPlusOneDayDate(productMetricsReportInfo.getEndDateFilter()).getTime()),
                    5);
            dataFilter.addCriteria(fc);
        }

        // The loop below needs the records of one node, and within it of one product, to arrive
        // together; these four sort fields are chained as first, second, third and fourth sort
        // keys.
        GenericSortField nodeSortField = new GenericSortField(55555, 0);
        GenericSortField productSortField = new GenericSortField(44444, 0);
        GenericSortField nodeDateTimeSortField = new GenericSortField(11111, 0);
        GenericSortField metricsSortField = new GenericSortField(22222, 0);

        nodeSortField.setSecondarySort(productSortField);
        productSortField.setSecondarySort(nodeDateTimeSortField);
        nodeDateTimeSortField.setSecondarySort(metricsSortField);

        DataSet productMetricsDataSet = null;

        // The data set is closed in finally whether the loop completes or fails.
        try {
            productMetricsDataSet = productMetricsDM.getUnlimitedDataSet(userID, dataFilter,
                    nodeSortField);

            DataSetList productMetricsDataSetList = new DataSetList(productMetricsDataSet);

            // Zero in currentNodeProductIID doubles as "no node seen yet", so the first usable
            // record always starts a node group; hasStart records whether a product table is open
            // and must be ended before a new one starts.
            int currentNodeProductIID = 0;
            int currentProductIID = 0;
            Node node = null;
            boolean hasStart = false;
            boolean nodeHasChanged = false;

            // An empty result writes a "no stats collected" heading instead of any table.
            if (productMetricsDataSetList.size() == 0) {
                writer.writeSectionHeading(rbh.getText("no_stats_collected"), 0, 2);
            }

            while (productMetricsDataSetList.next()) {
                ProductMetrics productMetrics = (ProductMetrics) productMetricsDataSetList.get();
                // Records with a source product IID of 0 are skipped entirely and never start a
                // group or a row.
                if (productMetrics.getSourceProductIID() == 0) {
                    continue;
                }

                int recordNodeProductIID = productMetrics.getNodeSourceProductIID();
                // On a new node the open table, if any, is closed, and the node heading is written
                // only when the node differs from the last one found. If the lookup fails, an
                // "Unknown" heading is written unless the previous node was also unresolved after
                // a table had been opened, so consecutive unresolved nodes share one heading.
                if (currentNodeProductIID == 0 || currentNodeProductIID != recordNodeProductIID) {

                    currentNodeProductIID = recordNodeProductIID;
                    // Forces a new product heading and table below even when the product IID
                    // equals the one last seen on the previous node.
                    nodeHasChanged = true;

                    if (hasStart) {
                        writer.writeTable_End(false);
                    }

                    try {
                        Node newNode = nodeDM.get(new ProductIID(currentNodeProductIID));
                        if (node == null || !node.equals(newNode)) {
                            writer.writeSectionHeading(newNode.getAliasName() + " - "
                                    + newNode.getDescription(), 0, 2);
                        }
                        node = newNode;
                    } catch (Exception e) {
                        if (node != null || !hasStart) {
                            writer.writeSectionHeading("Unknown - unknown", 0, 2);
                        }
                        node = null;
                    }
                }

                // A new product table starts on a node change or a product change. For example,
                // records (node A, product 1), (A, 1), (A, 2), (B, 2) give tables A/1, A/2 and
                // B/2, the last one opened because the node changed though the product did not.
                if (nodeHasChanged || (currentProductIID != productMetrics.getSourceProductIID())) {
                    currentProductIID = productMetrics.getSourceProductIID();

                    // A node change has already closed the open table above.
                    if (hasStart && !nodeHasChanged) {
                        writer.writeTable_End(false);
                    }
                    nodeHasChanged = false;

                    // A failed product lookup here is not caught locally, so it aborts the whole
                    // report through the handler below.
                    ProductInstance productInstance = productDM
                            .get(new ProductIID(currentProductIID));
                    writer.writeSectionHeading(productInstance.getName() + " - "
                            + productInstance.getDescription(), 0, 3);
                    writer.writeTable_Start(productMetricsHeadings, productMetricsColumnSizes,
                            false);
                    hasStart = true;
                }

                productMetricsReportFields[0] = new ReportField(productMetrics.getHostDateTime()
                        .toString());
                productMetricsReportFields[1] = new ReportField(productMetrics.getNodeDateTime()
                        .toString());

                // The numeric metrics key itself is shown when ProductMetricProxy has no
                // description for it.
                String metricsDescription = String.valueOf(productMetrics.getMetricsKey());
                ProductMetricProxy.ProductMetric productMetric = ProductMetricProxy.ProductMetric
                        .getProductMetric(productMetrics.getMetricsKey());
                if (productMetric != null) {
                    metricsDescription = productMetric.getMetricsDescription();
                }

                productMetricsReportFields[2] = new ReportField(metricsDescription);
                productMetricsReportFields[3] = new ReportField(String.valueOf(productMetrics
                        .getMetricsData()));
                writer.writeTable_Entry(productMetricsReportFields, false);
                writer.writeRowText_End();
            }

        } catch (Exception e) {
            logger.error("Cannot generate report.", e);
            throw new RuntimeException("Cannot generate report.", e);
        } finally {
            if (productMetricsDataSet != null) {
                productMetricsDataSet.close();
            }
        }

        // Reached only when the loop finished without an exception; it ends the table still open
        // from the last product group.
        writer.writeTable_End(false);
    }

    /**
     * Clears the time of day while keeping the date, in the calendar's default time zone. roll
     * changes one field without carrying into larger ones, so rolling each field back by its own
     * value zeroes it; for example, 14:35:20.500 becomes 00:00:00.000 on the same day.
     */
    private static Date getZeroTimeDayDate(Date in) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(in.getTime());
        calendar.roll(GregorianCalendar.HOUR_OF_DAY, -calendar
                .get(GregorianCalendar.HOUR_OF_DAY));
        calendar.roll(GregorianCalendar.MINUTE, -calendar.get(GregorianCalendar.MINUTE));
        calendar.roll(GregorianCalendar.SECOND, -calendar.get(GregorianCalendar.SECOND));
        calendar.roll(GregorianCalendar.MILLISECOND, -calendar
                .get(GregorianCalendar.MILLISECOND));
        return calendar.getTime();
    }

    /**
     * add one day to in then clear the time.
     */
    private static Date getPlusOneDayDate(Date in) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(in.getTime());
        // Unlike roll, add carries over month and year ends, so the last day of a month becomes
        // the first day of the next before the time is cleared as in getZeroTimeDayDate.
        calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
        calendar.roll(GregorianCalendar.HOUR_OF_DAY, -calendar
                .get(GregorianCalendar.HOUR_OF_DAY));
        calendar.roll(GregorianCalendar.MINUTE, -calendar.get(GregorianCalendar.MINUTE));
        calendar.roll(GregorianCalendar.SECOND, -calendar.get(GregorianCalendar.SECOND));
        calendar.roll(GregorianCalendar.MILLISECOND, -calendar
                .get(GregorianCalendar.MILLISECOND));
        return calendar.getTime();
    }

    public AbstractReportWriter getWriter() {
        return writer;
    }
}
