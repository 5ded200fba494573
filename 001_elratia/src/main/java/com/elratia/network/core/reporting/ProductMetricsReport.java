/*
 * Produces the product metrics report for one host through an AbstractReportWriter. Settings come
 * from a ProductMetricsReportInfo, and every data manager is looked up through NetworkMRHelper
 * with that info's DM basic ID. run writes a header that lists the node, product and date filters,
 * then checks the current user's rights on the host, then prints metric rows and writes the footer
 * and closes the report. Rows come from one filtered, sorted data set and are walked in order:
 * each node opens a section, and each product gets a heading and its own table. The sort order and
 * the open-table flags must therefore stay in step with the writer's start and end calls.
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
import com.elratia.common.core.filter.FilterFieldConstants;
import com.elratia.common.core.filter.SortField;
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

public class ProductMetricsReport extends AbstractReportDefinition {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMetricsReport.class);
	private static Logger logger = LogManager.getLogger(ProductMetricsReport.class);

	private ProductMetricsReportInfo productMetricsReportInfo;
	private AbstractReportWriter writer;
	HashMap<ProductIID, Node> nodeMap = new HashMap<ProductIID, Node>();

	private NodeDM nodeDM;
	private ProductInstanceDM productDM;

	/**
	 * Both data managers are bound to the info's DM basic ID here, so the info must carry that ID
	 * before the report is built. nodeDM resolves node names for the header and node headings, and
	 * productDM resolves product headings.
	 */
	public ProductMetricsReport(ProductMetricsReportInfo productMetricsReportInfo, AbstractReportWriter writer) {
		this.productMetricsReportInfo = productMetricsReportInfo;
		this.writer = writer;
		this.nodeDM = NetworkMRHelper.getNodeDM(productMetricsReportInfo.getDmBasicID());
		this.productDM = NetworkMRHelper.getProductInstanceDM(productMetricsReportInfo.getDmBasicID());

	}

	/**
	 * Builds the header's selection lines, processes the host, then writes the footer and closes.
	 * Every failure is rethrown as a RuntimeException naming the report, and an IOException gets
	 * its own "File error" message.
	 */
	public void run() {

		try {

			ArrayList<ReportSelectionCriteria> rscAL = new ArrayList<ReportSelectionCriteria>();
			ReportSelectionCriteria sysFilter;
			// NODE_ALL (-1) means no node filter, and any other value is a node product IID. If
			// the lookup throws, including when it returns null, the header keeps the number
			// itself: 42 stays "42".
			if (productMetricsReportInfo.getNodeFilter() != ProductMetricsReportInfo.NODE_ALL) {
				// if selecting a specific node, then the node iid must be translated to a
				// nodename
				String nodeName = String.valueOf(productMetricsReportInfo.getNodeFilter());
				try {
					ProductIID nodeIID = new ProductIID(productMetricsReportInfo.getNodeFilter());
					Node node = nodeDM.get(nodeIID);
					nodeName = node.getAliasName();
				} catch (Exception ex) {
					logger.error("Error getting node name.", ex);
				}

				sysFilter = new ReportSelectionCriteria(rbh.getText("system_node"), nodeName);
				rscAL.add(sysFilter);
			} else {
				// all nodes
				sysFilter = new ReportSelectionCriteria(rbh.getText("system_node"), rbh.getText("all_nodes"), false);
				rscAL.add(sysFilter);
			}

			ReportSelectionCriteria prdFilter;
			// The info's setter and loader store "" rather than null for no product, and an empty
			// code shows the all-products text instead.
			if (productMetricsReportInfo.getProductFilter().length() > 0) {
				prdFilter = new ReportSelectionCriteria(rbh.getStdMsg("product"),
						String.valueOf(productMetricsReportInfo.getProductFilter()));
				rscAL.add(prdFilter);
			} else {
				prdFilter = new ReportSelectionCriteria(rbh.getStdMsg("product"), rbh.getText("all_products"), false);
				rscAL.add(prdFilter);
			}

			ReportSelectionCriteria dateSelectionTypeFilter;
			dateSelectionTypeFilter = new ReportSelectionCriteria(rbh.getText("date_selection"),
					productMetricsReportInfo.getDateSelectionTypeDesc(), false);
			rscAL.add(dateSelectionTypeFilter);

			ReportSelectionCriteria startFilter;
			// Start and end lines appear only when set. They show the stored dates as the writer
			// formats them, not the widened day bounds used in the query.
			if (productMetricsReportInfo.getStartDateFilter() != null) {
				String label = rbh.getStdMsg("start_date");
				startFilter = new ReportSelectionCriteria(label,
						writer.formatDate(productMetricsReportInfo.getStartDateFilter()));
				rscAL.add(startFilter);
			}

			ReportSelectionCriteria endFilter;
			if (productMetricsReportInfo.getEndDateFilter() != null) {
				String label = rbh.getStdMsg("end_date");
				endFilter = new ReportSelectionCriteria(label,
						writer.formatDate(productMetricsReportInfo.getEndDateFilter()));
				rscAL.add(endFilter);
			}

			// toArray with a zero-length array returns a new array of the right type and size.
			ReportSelectionCriteria filters[] = new ReportSelectionCriteria[0];
			filters = rscAL.toArray(filters);

			// Write the standard header info
			writer.writeHeader(productMetricsReportInfo.getDescription(), filters,
					productMetricsReportInfo.getSystemName(), productMetricsReportInfo.getName());

			// The report covers only the one host given by getHostID.
			HostDM hostDM = NetworkMRHelper.getHostDM(productMetricsReportInfo.getDmBasicID());
			Host host = hostDM.get(productMetricsReportInfo.getHostID());
			processHost(host);

			writer.writeFooter();
			writer.closeReport();

		} catch (IOException iox) {
			throw new RuntimeException(
					"File error producing the " + productMetricsReportInfo.getDescription() + ".", iox);
		} catch (Exception ex) {
			throw new RuntimeException("Error producing the " + productMetricsReportInfo.getDescription() + ".", ex);
		}
	}

	/**
	 * Writes the host heading. When the current user has a name on this host, it gates the metrics
	 * on the rights for the "REPPROP" secured object. With no user, or no identity for this host,
	 * no rights check is made and metrics are written.
	 */
	private void processHost(Host host) throws IOException, DataSetException, ResourceUnavailableException,
			DataException, BadDataException {
		this.writer.writeSectionHeading(host.getAliasName() + " - " + host.getDescription(), 0, 1);

		String userName = null;
		UserIdentity userID = this.productMetricsReportInfo.getCurrentUser();
		if (userID != null) {
			// Per-host identities are looked up by the host's system IID as a string.
			String hostID = String.valueOf(host.getSystemIID());
			UserIdentity userIDOnHost = userID.getIdentity(hostID);
			if (userIDOnHost != null) {
				userName = userIDOnHost.getName();
				logger.debug(
						"Using user identity " + userName + " on host " + host.getAliasName() + " (" + hostID + ")");

			} else {
				logger.debug(
						"Host user identity was not set for host: " + host.getAliasName() + " (" + hostID + ")");
			}
		} else {
			logger.debug("Network user identity was not set.");
		}

		if (userName != null) {
			String secobjName = "REPPROP";
			SecurityAM securityAM = null;
			try {
				securityAM = NetworkMRHelper.getSecurityAM(host.getIdentifier());
				// A rights value of 1 stops this host: the refusal is logged and written into the
				// report body, and the method returns normally, so run still writes the footer and
				// closes.
				if (securityAM.getRightsForUserObjectName(userName, secobjName) == 1) {
					String authError = "User " + userName + " is not authorized to reports on " + host.getAliasName()
							+ ".";
					logger.warn(authError);
					this.writer.writeFormattedLine(authError);
					return;
				}
			} catch (Exception ex) {
				String errorMsg = "Error checking User " + userName + " Rights for Secured Object " + secobjName;
				logger.debug(errorMsg, ex);
				throw new RuntimeException(errorMsg, ex);
			}
		}

		processProductMetrics(host);

	}

	/**
	 * Queries this host's metrics with the report's filters and writes them grouped by node and
	 * then product, with each product as its own table. If the metrics data manager cannot be
	 * obtained, the method logs at debug and returns with no rows and no error.
	 */
	private void processProductMetrics(Host host) throws IOException, DataSetException, ResourceUnavailableException,
			DataException, BadDataException {

		if (this.nodeMap != null) {
			this.nodeMap.clear();
		}

		ProductMetricsDM productMetricsDM = null;
		try {
			productMetricsDM = NetworkMRHelper.getProductMetricsDM(productMetricsReportInfo.getDmBasicID());
		} catch (Exception ex) {
			logger.debug("Error getting data managers to process host: " + host.getAliasName(), ex);
			return;
		}

		String[] productMetricsHeadings = { rbh.getText("host_date_time"), rbh.getText("node_date_time"),
				rbh.getText("description"), rbh.getText("value") };
		// Widths pair by index with the four headings and the four fields filled for each row.
		int[] productMetricsColumnSizes = { 20, 20, 50, 15 };
		ReportField[] productMetricsReportFields = new ReportField[productMetricsHeadings.length];

	    UserIdentity userID = null;

		DataFilter dataFilter = new DataFilter();
		// AND conjunction: a row must match every criterion added below.
		dataFilter.setConjunction(DataFilter.CONJUNCTION_AND);
		dataFilter.setDataFilterName("PRODUCT_METRICS_REPORT");
		FilterCriteria fc = new FilterCriteria();

		if (productMetricsReportInfo.getNodeFilter() != ProductMetricsReportInfo.NODE_ALL) {
			fc = new FilterCriteria();
			fc.setFieldName("getNodeSourceProductIID");
			fc.setOperator(FilterFieldConstants.OPERATOR_EQUALS);
			// the node filter is an ProductIID already
			fc.setValue(String.valueOf(productMetricsReportInfo.getNodeFilter()));
			dataFilter.addCriteria(fc);
		}

		if (productMetricsReportInfo.getProductFilter().length() > 0) {
			fc = new FilterCriteria();
			fc.setFieldName("getProductCode");
			fc.setOperator(FilterFieldConstants.OPERATOR_EQUALS);
			fc.setValue(productMetricsReportInfo.getProductFilter());
			dataFilter.addCriteria(fc);
		}

		// The start bound is inclusive from midnight of the start day. A start of day D 14:35
		// becomes D 00:00:00.000, so every row from that midnight on matches.
		if (productMetricsReportInfo.getStartDateFilter() != null) {
			// dateTime >= yyyymmdd time 0
			fc = new FilterCriteria("getNodeDateTime",
					new StaticDate(getZeroTimeDayDate(productMetricsReportInfo.getStartDateFilter()).getTime()),
					FilterFieldConstants.OPERATOR_EQUAL_GREATERTHAN);
			dataFilter.addCriteria(fc);
		}

		// The end bound is exclusive at the next midnight, so the whole end day is kept. An end of
		// day D 09:10 gives < D+1 00:00:00.000, which still includes D 23:59:59.999.
		if (productMetricsReportInfo.getEndDateFilter() != null) {
			// dateTime < yyyymmdd somedaytomorrow at time 0, i.e. < yyyymmdd+1
			// 0000
			fc = new FilterCriteria("getNodeDateTime",
					new StaticDate(getPlusOneDayDate(productMetricsReportInfo.getEndDateFilter()).getTime()),
					FilterFieldConstants.OPERATOR_LESS_THAN);
			dataFilter.addCriteria(fc);
		}

		// make sure items are collected by node, product, and the by dates
		GenericSortField nodeSortField = new GenericSortField(ProductMetrics.SORT_NODE_PRODUCT_IID, SortField.SORT_ASCENDING);
		GenericSortField productSortField = new GenericSortField(ProductMetrics.SORT_PRODUCT_IID, SortField.SORT_ASCENDING);
		GenericSortField nodeDateTimeSortField = new GenericSortField(ProductMetrics.SORT_NODE_DATE_TIME, SortField.SORT_ASCENDING);
		GenericSortField metricsSortField = new GenericSortField(ProductMetrics.SORT_METRIC_KEY, SortField.SORT_ASCENDING);

		// create a list of sorts
		nodeSortField.setSecondarySort(productSortField);
		productSortField.setSecondarySort(nodeDateTimeSortField);
		nodeDateTimeSortField.setSecondarySort(metricsSortField);

		// now get the metrics messages from the database
		DataSet productMetricsDataSet = null;

		try {
			// The data set is closed in the finally block whether the loop completes or throws.
			productMetricsDataSet = productMetricsDM.getUnlimitedDataSet(userID, dataFilter, nodeSortField);
			DataSetList productMetricsDataSetList = new DataSetList(productMetricsDataSet);

			// Zero marks "no group yet", and hasStart records whether a table has been opened.
			// nodeHasChanged carries a node switch into the product check, so a new node always
			// gets a fresh product table even when the product IID is the same.
			int currentNodeProductIID = 0;
			int currentProductIID = 0;
			Node node = null;
			boolean hasStart = false;
			boolean nodeHasChanged = false;

			// With no rows only this heading is written and the loop body never runs.
			if (productMetricsDataSetList.size() == 0) {
				// report that nothing was collected
				this.writer.writeSectionHeading(rbh.getText("no_stats_collected"), 0, 2);
			}

			// for each record
			while (productMetricsDataSetList.next()) {
				ProductMetrics productMetrics = (ProductMetrics) productMetricsDataSetList.get();

				// Rows whose source product IID is 0 cannot be placed under a product and are
				// skipped without output.
				if (productMetrics.getSourceProductIID() == 0) {
					continue;
				}

				int recordNodeProductIID = productMetrics.getNodeSourceProductIID();

				// Rows (node 5, product 10), (5, 10), (5, 11), (6, 11) trace as follows. Row one
				// heads node 5 and product 10 and starts a table, and row two only adds a row. Row
				// three ends that table and opens product 11. Row four ends the table here and
				// heads node 6, then the product block opens a new table for product 11 without
				// ending one again.
				if (currentNodeProductIID == 0 || currentNodeProductIID != recordNodeProductIID) {
					currentNodeProductIID = recordNodeProductIID;
					nodeHasChanged = true;
					if (hasStart) {
						this.writer.writeTable_End(false);
					}

					// if it is a new node, write out its header

					Node newNode;

					try {
						newNode = nodeDM.get(new ProductIID(currentNodeProductIID));
						// A node heading is written only when the resolved node differs from the
						// previous one by equals.
						if (node == null || !node.equals(newNode)) {
							this.writer.writeSectionHeading(newNode.getAliasName() + " - " + newNode.getDescription(),
									0, 2);
						}
						node = newNode;
					} catch (Exception e) {
						// append the unknown message once, and then every time
						// we get here without one, signifying a changed node
						if (node != null || !hasStart) {
							this.writer.writeSectionHeading("Unknown - unknown", 0, 2);
						}
						node = null;
					}

				}

				// now if the node changed, or the product did so also
				if (nodeHasChanged || currentProductIID != productMetrics.getSourceProductIID()) {

					currentProductIID = productMetrics.getSourceProductIID();

					// Without this a second table would start inside the open one; a node change
					// has already closed it above.
					if (hasStart && !nodeHasChanged) {
						this.writer.writeTable_End(false);
					}
					// Cleared here so that later rows of the same node are compared only on the
					// product IID.
					nodeHasChanged = false;

					// A failed product lookup is not caught here and ends the report through the
					// outer catch.
					ProductInstance productInstance = productDM.get(new ProductIID(currentProductIID));

					this.writer.writeSectionHeading(
							productInstance.getName() + " - " + productInstance.getDescription(), 0, 3);
					this.writer.writeTable_Start(productMetricsHeadings, productMetricsColumnSizes, false);
					hasStart = true;
				}

				// The same field array is reused for every row, and all four slots are overwritten
				// before each write.
				productMetricsReportFields[0] = new ReportField(productMetrics.getHostDateTime().toString());
				productMetricsReportFields[1] = new ReportField(productMetrics.getNodeDateTime().toString());
				// in case we don't resolve to a product metric, at least display the key
				String metricsDescription = String.valueOf(productMetrics.getMetricsKey());
				ProductMetricProxy.ProductMetric productMetric = ProductMetricProxy.ProductMetric.getProductMetric(productMetrics.getMetricsKey());
				if (productMetric != null) {
					metricsDescription = productMetric.getMetricsDescription();
				}

				productMetricsReportFields[2] = new ReportField(metricsDescription);
				productMetricsReportFields[3] = new ReportField(String.valueOf(productMetrics.getMetricsData()));

				this.writer.writeTable_Entry(productMetricsReportFields, false);
				this.writer.writeRowText_End();

			}
		} catch (Exception e) {
			// Any failure in the loop, writer IOExceptions included, is rethrown as a
			// RuntimeException, which run then wraps again with the report's description.
			logger.debug("Cannot generate report.", e);
			throw new RuntimeException("Cannot generate report.", e);
		} finally {
			if (productMetricsDataSet != null) {
				productMetricsDataSet.close();
			}

		}

		// Ends the final product table. It runs after the data set has been closed, and it is
		// called whether or not any table was started.
		this.writer.writeTable_End(false);
	}

	/**
	 * Returns the same calendar day at 00:00:00.000 in the default time zone. roll changes one
	 * field without carrying into larger ones, so subtracting each field's own value zeroes that
	 * field while the date stays put. For example, 14:35:20.500 becomes 00:35:20.500, then
	 * 00:00:20.500, then 00:00:00.500, then 00:00:00.000.
	 */
	private static Date getZeroTimeDayDate(Date in) {

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(in.getTime());

		// round date to yyyymmdd at 0, i.e. time part is 000000000
		calendar.roll(GregorianCalendar.HOUR_OF_DAY, -calendar.get(GregorianCalendar.HOUR_OF_DAY));
		calendar.roll(GregorianCalendar.MINUTE, -calendar.get(GregorianCalendar.MINUTE));
		calendar.roll(GregorianCalendar.SECOND, -calendar.get(GregorianCalendar.SECOND));
		calendar.roll(GregorianCalendar.MILLISECOND, -calendar.get(GregorianCalendar.MILLISECOND));

		return calendar.getTime();

	}

	/**
	 * Returns midnight at the start of the day after the input. Unlike roll, add carries into
	 * month and year, so the last day of a month or year moves to the first of the next before the
	 * time fields are rolled to zero as in getZeroTimeDayDate.
	 */
	private static Date getPlusOneDayDate(Date in) {

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(in.getTime());

		// move to next day
		calendar.add(GregorianCalendar.DATE, 1);
		// round date to yyyymmdd at 0, i.e. time part is 0000 and
		// date is one day further than inputed
		calendar.roll(GregorianCalendar.HOUR_OF_DAY, -calendar.get(GregorianCalendar.HOUR_OF_DAY));
		calendar.roll(GregorianCalendar.MINUTE, -calendar.get(GregorianCalendar.MINUTE));
		calendar.roll(GregorianCalendar.SECOND, -calendar.get(GregorianCalendar.SECOND));
		calendar.roll(GregorianCalendar.MILLISECOND, -calendar.get(GregorianCalendar.MILLISECOND));

		return calendar.getTime();

	}

	/**
	 * @return Returns the writer.
	 */
	public AbstractReportWriter getWriter() {
		return writer;
	}
}
