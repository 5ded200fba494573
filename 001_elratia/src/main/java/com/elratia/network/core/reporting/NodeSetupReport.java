/*
 * Writes a node setup report for one host. run loads the host through the data managers named by
 * the report info's DM basic ID, writes a header with the host as the selection criterion, and
 * writes an indented section for each node the node data manager lists, then the footer, then
 * closes the report. For each node, processNode writes a properties table, product release levels
 * and product statuses. Two further sections depend on the release parsed from the node's NETNODE
 * product instance: metrics collection from release 11, and performance metrics settings and
 * thresholds from 11.7. All output goes through the one shared writer, so each table start must be
 * followed by its entries and then its end.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceMetricList;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemObjectDM;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeSetupReport extends AbstractReportDefinition {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeSetupReport.class);
	private static Logger logger = LogManager.getLogger(NodeSetupReport.class);

	/**
	 * Supplies the DM basic ID, host ID and header names; set once by the constructor.
	 */
	private NodeSetupReportInfo nsrInfo = null;
	/**
	 * Receives every heading, table and footer this report produces.
	 */
	private AbstractReportWriter writer = null;

	public NodeSetupReport(NodeSetupReportInfo nsrInfo, AbstractReportWriter writer) {
		this.nsrInfo = nsrInfo;
		this.writer = writer;
	}

	@Override
	public void run() {
		try {
			HostDM hostDM = NetworkMRHelper.getHostDM(this.nsrInfo.getDmBasicID());
			Host host = hostDM.get(nsrInfo.getHostID());
			ReportSelectionCriteria rsc = new ReportSelectionCriteria(rbh.getStdMsg("host_noun"), host.getDescription());
			ReportSelectionCriteria[] filters = { rsc };

			// The header has to come before any node section, and the footer and close come last.
			writer.writeHeader(nsrInfo.getDescription(), filters, nsrInfo.getSystemName(), nsrInfo.getName());
			processHost(host);
			writer.writeFooter();
			writer.closeReport();

		}

		catch (IOException iox) {
			// IOException is wrapped apart from other failures so the message marks it as a file
			// error. Both messages name the report description.
			throw new RuntimeException("File error producing the " + nsrInfo.getDescription() + ".", iox);
		} catch (Exception ex) {
			throw new RuntimeException("Error producing the " + nsrInfo.getDescription() + ".", ex);
		}
	}

	private void processHost(Host host) throws IOException, ResourceUnavailableException, DataException {
		NodeDM nodeDM = null;

		// If the node data manager can't be obtained, the failure is logged at debug level and no
		// node sections are written. run still writes the footer and closes the report.
		try {
			nodeDM = NetworkMRHelper.getNodeDM(this.nsrInfo.getDmBasicID());
		} catch (Exception ex) {
			logger.debug("Error getting host data managers for host: " + host.getAliasName(), ex);
			return;
		}

		Node[] nodes = nodeDM.getList(false, false);

		for (int i = 0; i < nodes.length; i++) {
			this.writer.writeSectionHeading(nodes[i].getAliasName(), 0, 2);

			// The inset is removed in a finally block. Without it, a node that throws would leave
			// the indentation in place.
			this.writer.addInset();

			try {
				processNode(nodes[i]);
			} finally {
				this.writer.removeInset();
			}
		}
	}

	private void processNode(Node node) throws IOException, ResourceUnavailableException, DataException {
		SystemObjectDM sysDM = null;

		ProductInstanceDM piDM = null;

		// If either data manager fails to load, the whole node body is skipped and only its
		// section heading remains.
		try {
			sysDM = NetworkMRHelper.getSystemObjectDM(this.nsrInfo.getDmBasicID());

			piDM = NetworkMRHelper.getProductInstanceDM(this.nsrInfo.getDmBasicID());

		} catch (Exception ex) {
			logger.debug("Error loading data managers for node: " + node.getAliasName(), ex);
			return;
		}

		SystemObject nodeSys = null;

		// A failed system object lookup is not fatal: nodeSys stays null and the address entry is
		// written as an empty string.
		try {
			nodeSys = sysDM.get(new SystemIID(node.getSystemIID()));
		} catch (Exception ex) {
			logger.debug("Error loading System Object: " + node.getSystemIID(), ex);
		}

		// Widths of the label and value columns for each paired entry.
		int[] propertiesSizes = { 30, 100 };

		writer.writePairedValueTable_Start(rbh.getText("node_properties"), 3);

		this.writer.writePairedValueTable_Entry(rbh.getStdMsg("description"), node.getDescription(), propertiesSizes);

		String nodeAddress = "";

		if (nodeSys != null) {
			nodeAddress = nodeSys.getAddress();
		}

		this.writer.writePairedValueTable_Entry(rbh.getStdMsg("address_noun"), nodeAddress, propertiesSizes);
		this.writer.writePairedValueTable_Entry(rbh.getText("listening_port"), String.valueOf(node.getPort()),
				propertiesSizes);
		this.writer.writePairedValueTable_Entry(rbh.getText("notification_port"),
				String.valueOf(node.getNotifyPort()), propertiesSizes);
		this.writer.writePairedValueTable_Entry(rbh.getStdMsg("time_zone"),
				UTCFormatter.format(node.getTimeZone()), propertiesSizes);
		this.writer.writePairedValueTable_Entry(rbh.getText("primary_host_address"),
				String.valueOf(node.getPrimaryHostAddress()), propertiesSizes);
		this.writer.writePairedValueTable_Entry(rbh.getText("primary_host_port"),
				String.valueOf(node.getPrimaryHostPort()), propertiesSizes);
		this.writer.writePairedValueTable_Entry(rbh.getText("alternate_host_address"),
				String.valueOf(node.getAlternateHostAddress()), propertiesSizes);
		this.writer.writePairedValueTable_Entry(rbh.getText("alternate_host_port"),
				String.valueOf(node.getAlternateHostPort()), propertiesSizes);

		this.writer.writePairedValueTable_End();

		RelMod nodeRelMod = null;

		int[] pmrlSizes = { 30, 100 };

		// This single product instance list feeds the release levels, statuses and metrics tables.
		ProductInstance[] prdInstances = piDM.getListByNode((ProductIID) node.getIdentifier(), true);

		writer.writePairedValueTable_Start(rbh.getText("product_release_levels"), 3);

		for (int p = 0; p < prdInstances.length; p++) {
			// Instances with product code USR are left out of release levels only; the statuses
			// loop below lists every instance. The NETNODE instance's relmod decides the later
			// sections. If several match, the last one wins. If none matches, nodeRelMod stays
			// null and both version-gated sections are skipped.
			if (!prdInstances[p].getProductCode().equalsIgnoreCase("USR")) {
				if (prdInstances[p].getName().equalsIgnoreCase("NETNODE")) {
					nodeRelMod = RelMod.parse(prdInstances[p].getRelmod());
				}

				this.writer.writePairedValueTable_Entry(prdInstances[p].getName(),
						prdInstances[p].getRelmod(), pmrlSizes);
			}
		}

		this.writer.writePairedValueTable_End();

		String[] statusHeadings = { rbh.getText("product_name"), rbh.getStdMsg("description"),
				rbh.getText("escalate_attention"), rbh.getText("escalate_warning"),
				rbh.getText("escalate_informational") };

		// One field array is refilled for each status row rather than allocated per row.
		ReportField[] stsFields = new ReportField[statusHeadings.length];

		int[] statusSizes = { 30, 30, 13, 13, 13 };

		this.writer.writeTable_Start(statusHeadings, statusSizes, rbh.getText("product_statuses"), 3, false);

		for (int d = 0; d < prdInstances.length; d++) {
			stsFields[0] = new ReportField(prdInstances[d].getName());
			stsFields[1] = new ReportField(prdInstances[d].getDescription());
			stsFields[2] = new ReportField(Convert.booleanToYesNo(prdInstances[d].getEscalateAttention()));
			stsFields[3] = new ReportField(Convert.booleanToYesNo(prdInstances[d].getEscalateWarning()));
			stsFields[4] = new ReportField(Convert.booleanToYesNo(prdInstances[d].getEscalateInformational()));

			this.writer.writeTable_Entry(stsFields, false);
		}

		this.writer.writeTable_End(false);

		// Release 11 or later shows the metrics collection table. For example, 11.5 shows it,
		// while 10.9 does not.
		if ((nodeRelMod != null) && (nodeRelMod.getRelease() >= 11)) {

			String[] metricsHeadings = { rbh.getText("product_name"), rbh.getStdMsg("description"),
					rbh.getText("metrics_collection") };

			ReportField[] metricsFields = new ReportField[metricsHeadings.length];

			int[] metricsSizes = { 30, 30, 13 };

			writer.writeTable_Start(metricsHeadings, metricsSizes, rbh.getText("product_metrics"), 3, false);

			// This data manager call has no catch of its own, so a failure leaves processNode and
			// run turns it into a RuntimeException, ending the whole report.
			ProductDefaults[] metricsProducts = NetworkMRHelper
					.getProductDefaultsDM(this.nsrInfo.getDmBasicID()).getMetricsProducts();

			if (metricsProducts != null) {
				// Rows follow the order of the defaults list, not the instance list. The break
				// writes only the first instance with a matching product code, and products with
				// no instance get no row.
				for (int i = 0; i < metricsProducts.length; i++) {
					for (int j = 0; j < prdInstances.length; j++) {
						if (metricsProducts[i].getProductCode()
								.equalsIgnoreCase(prdInstances[j].getProductCode())) {
							metricsFields[0] = new ReportField(prdInstances[j].getName());
							metricsFields[1] = new ReportField(prdInstances[j].getDescription());
							metricsFields[2] = new ReportField(
									Convert.booleanToYesNo(prdInstances[j].isCollectingMetrics()));

							this.writer.writeTable_Entry(metricsFields, false);

							break;
						}
					}
				}
			}

			this.writer.writeTable_End(false);
		}

		// Needs release 11 with modification 7 or more, or any later release. For example, 11.6 is
		// skipped, while 11.7 and 12.0 both show the section.
		if ((nodeRelMod != null) && (((nodeRelMod.getRelease() == 11) && (nodeRelMod.getModification() >= 7))
				|| (nodeRelMod.getRelease() > 11))) {

			int[] performancePropertiesSizes = { 40, 90 };

			writer.writePairedValueTable_Start(rbh.getText("performance_metrics"), 3);

			writer.writePairedValueTable_Entry(rbh.getText("performance_metrics_collection"),
					Convert.booleanToYesNo(node.isCollectPerformanceMetrics()), performancePropertiesSizes);

			String collectionInterval = "";

			// Only the intervals listed below map to text. Any other value writes an empty
			// collection interval.
			if (node.getPerformanceMetricsCollectionInterval() == 15) {
				collectionInterval = rbh.getText("collection_interval_fifteen_seconds");
			} else if (node.getPerformanceMetricsCollectionInterval() == 30) {
				collectionInterval = rbh.getText("collection_interval_thirty_seconds");
			} else if (node.getPerformanceMetricsCollectionInterval() == 60) {
				collectionInterval = rbh.getText("collection_interval_one_minute");
			} else if (node.getPerformanceMetricsCollectionInterval() == 300) {
				collectionInterval = rbh.getText("collection_interval_five_minutes");
			} else if (node.getPerformanceMetricsCollectionInterval() == 900) {
				collectionInterval = rbh.getText("collection_interval_fifteen_minutes");
			} else if (node.getPerformanceMetricsCollectionInterval() == 1800) {
				collectionInterval = rbh.getText("collection_interval_thirty_minutes");
			} else if (node.getPerformanceMetricsCollectionInterval() == 3600) {
				collectionInterval = rbh.getText("collection_interval_sixty_minutes");
			}

			writer.writePairedValueTable_Entry(rbh.getText("perf_collection_interval"), collectionInterval,
					performancePropertiesSizes);

			writer.writePairedValueTable_Entry(rbh.getText("enable_metrics_thresholds"),
					Convert.booleanToYesNo(node.isEnablePerformanceMetricsThresholds()),
					performancePropertiesSizes);

			writer.writePairedValueTable_End();

			String[] thresholdHeadings = { rbh.getText("metric_name"), rbh.getText("metric_details"),
					rbh.getText("attention_threshold"), rbh.getText("warning_threshold"),
					rbh.getText("informational_threshold") };

			ReportField[] thresholdFields = new ReportField[thresholdHeadings.length];

			int[] thresholdSizes = { 30, 20, 10, 10, 10 };

			writer.writeTable_Start(thresholdHeadings, thresholdSizes,
					rbh.getText("performance_metrics_thresholds"), 3, false);

			// Thresholds are looked up by the node's system IID, the same key used for its system
			// object.
			PerformanceMetricsThreshold[] metricsThresholds = NetworkMRHelper
					.getPerformanceMetricsThresholdDM(this.nsrInfo.getDmBasicID())
					.getListBySystem(node.getSystemIID());

			if (metricsThresholds != null) {
				// Orders the thresholds by the display text of each metric key, without regard to
				// case. Text that comes back null sorts as an empty string, so it goes first.
				Arrays.sort(metricsThresholds, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						PerformanceMetricsThreshold pmt1 = (PerformanceMetricsThreshold) o1;
						PerformanceMetricsThreshold pmt2 = (PerformanceMetricsThreshold) o2;
						return (sortByString(
								PerformanceMetricList.getPerformanceMetricText(pmt1.getMetricsKey()),
								PerformanceMetricList.getPerformanceMetricText(pmt2.getMetricsKey())));
					}
					
					@Override
					public boolean equals(Object obj) {
						return false;
					}
					
					// Both strings are uppercased before comparing. For example, "cpu" and "Disk"
					// compare as "CPU" and "DISK", so cpu comes first.
					private int sortByString(String s1, String s2) {

						if (s1 == null)
							s1 = "";
						if (s2 == null)
							s2 = "";

						String S1 = s1.toUpperCase();
						String S2 = s2.toUpperCase();

						return S1.compareTo(S2);
					}
				});

				
				for (int i = 0; i < metricsThresholds.length; i++) {

					thresholdFields[0] = new ReportField(PerformanceMetricList.getPerformanceMetricText(
							metricsThresholds[i].getMetricsKey()));

					// An ordinal key of "-1" shows the "any" text. Otherwise leading zeros are
					// stripped, so "0003" becomes "3" and "000" becomes an empty string.
					if (metricsThresholds[i].getOrdinalKey().equalsIgnoreCase("-1")) {
						thresholdFields[1] = new ReportField(rbh.getText("metric_details_any"));
					} else {
						thresholdFields[1] = new ReportField(
								metricsThresholds[i].getOrdinalKey().replaceFirst("^0*", ""));

					}

					// An enabled level shows its threshold value. A disabled one shows the
					// converted false value instead of a number; the same rule holds for warning
					// and informational below.
					if (metricsThresholds[i].isAttentionEnabled()) {
						thresholdFields[2] = new ReportField(metricsThresholds[i].getAttentionValueString());
					} else {
						thresholdFields[2] = new ReportField(
								Convert.booleanToYesNo(metricsThresholds[i].isAttentionEnabled()));
					}

					if (metricsThresholds[i].isWarningEnabled()) {
						thresholdFields[3] = new ReportField(metricsThresholds[i].getWarningValueString());
					} else {
						thresholdFields[3] = new ReportField(
								Convert.booleanToYesNo(metricsThresholds[i].isWarningEnabled()));
					}

					if (metricsThresholds[i].isInformationalEnabled()) {
						thresholdFields[4] = new ReportField(metricsThresholds[i].getInformationalValueString());
					} else {
						thresholdFields[4] = new ReportField(
								Convert.booleanToYesNo(metricsThresholds[i].isInformationalEnabled()));
					}

					writer.writeTable_Entry(thresholdFields, false);

				}

			}
			// The table is closed even when no thresholds were returned, which leaves it with
			// headings and no rows.
			writer.writeTable_End(false);
		}
	}

	/**
	 * Returns the writer given at construction, the same one run writes to.
	 */
	@Override
	public AbstractReportWriter getWriter() {
		return this.writer;
	}
}
