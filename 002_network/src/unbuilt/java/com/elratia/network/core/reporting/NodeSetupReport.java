/*
 * Writes a setup report for one host and each node the node data manager lists. run looks up the
 * host, writes a header that names the host as the selection filter, then hands control to
 * processHost. processHost opens one indented section per node, and processNode fills it with
 * tables: properties, product release levels, product statuses and, depending on the NETNODE
 * product's release level, product metrics and performance metric thresholds. Every data manager
 * is looked up by the report info's data manager id, and all output goes through the one writer
 * given at construction.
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

/**
 * Report definition driven by run; the writer must still be open when run is called, because run
 * writes the footer and closes it at the end.
 */
public class NodeSetupReport extends AbstractReportDefinition {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeSetupReport.class);
	private static Logger logger = LogManager.getLogger(NodeSetupReport.class);

	/**
	 * Supplies the data manager id, host id and the descriptive names used in the header and error
	 * messages.
	 */
	private NodeSetupReportInfo nsrInfo = null;
	/**
	 * Output sink shared by every method here; header, sections, footer and close are all written
	 * to it in that order.
	 */
	private AbstractReportWriter writer = null;

	public NodeSetupReport(final NodeSetupReportInfo nsrInfo, AbstractReportWriter writer) {
		super();

		this.nsrInfo = nsrInfo;
		this.writer = writer;
	}

	@Override
	public void run() {

		try {
			// The data manager id from the report info selects which data managers are used, here
			// and in every later lookup.
			HostDM hostDM = NetworkMRHelper.getHostDM(nsrInfo.getDmBasicID());
			Host host = hostDM.get(nsrInfo.getHostID());

			ReportSelectionCriteria rsc = new ReportSelectionCriteria(rbh.getStdMsg("host_noun"), host.getDescription());
			ReportSelectionCriteria[] filters = { rsc };

			// The header goes out before any node section, with the host description as the only
			// selection criterion shown.
			writer.writeHeader(nsrInfo.getDescription(), filters, nsrInfo.getSystemName(), nsrInfo.getName());

			processHost(host);

			writer.writeFooter();
			writer.closeReport();
		}
		catch (IOException iox) {
			throw new RuntimeException("File error producing the " + nsrInfo.getDescription() + ".", iox);
		}
		catch (Exception ex) {
			throw new RuntimeException("Error producing the " + nsrInfo.getDescription() + ".", ex);
		}
	}

	/**
	 * If the node data manager cannot be obtained, the failure is only logged at debug level and
	 * no node sections are written. The method returns normally, so run still writes the footer.
	 */
	private void processHost(Host host) throws IOException, ResourceUnavailableException, DataException {
		NodeDM nodeDM = null;
		try {
			nodeDM = NetworkMRHelper.getNodeDM(nsrInfo.getDmBasicID());
		}
		catch (Exception ex) {
			logger.debug("Error getting host data managers for host: " + host.getAliasName(), ex);
			return;
		}

		Node[] nodes = nodeDM.getList(false, false);

		for (int i = 0; i < nodes.length; i++) {
			writer.writeSectionHeading(nodes[i].getAliasName(), 0, 2);

			// The inset is removed in finally so later sections and the footer are not left
			// indented when processNode throws.
			writer.addInset();
			try {
				processNode(nodes[i]);
			}
			finally {
				writer.removeInset();
			}
		}
	}

	/**
	 * Writes up to five tables for one node. The last two tables appear only when a NETNODE
	 * product instance is found and its release level is high enough.
	 */
	private void processNode(final Node node) throws IOException, ResourceUnavailableException, DataException {
		SystemObjectDM sysDM = null;
		ProductInstanceDM piDM = null;

		try {
			sysDM = NetworkMRHelper.getSystemObjectDM(nsrInfo.getDmBasicID());
			piDM = NetworkMRHelper.getProductInstanceDM(nsrInfo.getDmBasicID());
		}
		catch (Exception ex) {
			logger.debug("Error loading data managers for node: " + node.getAliasName(), ex);
			return;
		}

		// A failure to load the node's system object is logged but not fatal; nodeSys stays null
		// and the address is shown empty.
		SystemObject nodeSys = null;
		try {
			nodeSys = sysDM.get(new SystemIID(node.getSystemIID()));
		}
		catch (Exception ex) {
			logger.debug("Error loading System Object: " + node.getSystemIID(), ex);
		}

		// Column widths for the label and value columns of the properties table.
		int[] propertiesSizes = { 30, 100 };

		writer.writePairedValueTable_Start(rbh.getText("node_properties"), 3);
		writer.writePairedValueTable_Entry(rbh.getStdMsg("description"), node.getDescription(), propertiesSizes);

		// The system object may not have been loaded; show an empty address then.
		String nodeAddress = "";
		if (nodeSys != null) {
			nodeAddress = nodeSys.getAddress();
		}
		writer.writePairedValueTable_Entry(rbh.getStdMsg("address_noun"), nodeAddress, propertiesSizes);

		writer.writePairedValueTable_Entry(rbh.getText("listening_port"), String.valueOf(node.getPort()),
				propertiesSizes);
		writer.writePairedValueTable_Entry(rbh.getText("notification_port"), String.valueOf(node.getNotifyPort()),
				propertiesSizes);
		writer.writePairedValueTable_Entry(rbh.getStdMsg("time_zone"), UTCFormatter.format(node.getTimeZone()),
				propertiesSizes);
		writer.writePairedValueTable_Entry(rbh.getText("primary_host_address"),
				String.valueOf(node.getPrimaryHostAddress()), propertiesSizes);
		writer.writePairedValueTable_Entry(rbh.getText("primary_host_port"),
				String.valueOf(node.getPrimaryHostPort()), propertiesSizes);
		writer.writePairedValueTable_Entry(rbh.getText("alternate_host_address"),
				String.valueOf(node.getAlternateHostAddress()), propertiesSizes);
		writer.writePairedValueTable_Entry(rbh.getText("alternate_host_port"),
				String.valueOf(node.getAlternateHostPort()), propertiesSizes);
		writer.writePairedValueTable_End();

		RelMod nodeRelMod = null;

		int[] pmrlSizes = { 30, 100 };
		// The product instances are fetched once and reused by the release level, status and
		// metrics tables.
		ProductInstance[] prdInstances = piDM.getListByNode((ProductIID) node.getIdentifier(), true);
		writer.writePairedValueTable_Start(rbh.getText("product_release_levels"), 3);
		for (int p = 0; p < prdInstances.length; p++) {
			// USR products are left out of the release level table only; the status loop below
			// still lists them.
			if (prdInstances[p].getProductCode().equalsIgnoreCase("USR")) {
				continue;
			}

			// The NETNODE instance's release level gates the metrics tables. With no such instance
			// nodeRelMod stays null and both are skipped; if several match, the last one wins.
			if (prdInstances[p].getName().equalsIgnoreCase("NETNODE")) {
				nodeRelMod = RelMod.parse(prdInstances[p].getRelmod());
			}

			writer.writePairedValueTable_Entry(prdInstances[p].getName(), prdInstances[p].getRelmod(), pmrlSizes);
		}
		writer.writePairedValueTable_End();

		// Generate Product Statuses
		String[] statusHeadings = { rbh.getText("product_name"), rbh.getStdMsg("description"),
				rbh.getText("escalate_attention"), rbh.getText("escalate_warning"),
				rbh.getText("escalate_informational") };
		// One field array is reused for every row; each row overwrites all five slots before it is
		// written.
		ReportField[] stsFields = new ReportField[statusHeadings.length];
		int[] statusSizes = { 30, 30, 13, 13, 13 };
		writer.writeTable_Start(statusHeadings, statusSizes, rbh.getText("product_statuses"), 3, false);

		for (int d = 0; d < prdInstances.length; d++) {
			stsFields[0] = new ReportField(prdInstances[d].getName());
			stsFields[1] = new ReportField(prdInstances[d].getDescription());
			stsFields[2] = new ReportField(Convert.booleanToYesNo(prdInstances[d].getEscalateAttention()));
			stsFields[3] = new ReportField(Convert.booleanToYesNo(prdInstances[d].getEscalateWarning()));
			stsFields[4] = new ReportField(Convert.booleanToYesNo(prdInstances[d].getEscalateInformational()));
			writer.writeTable_Entry(stsFields, false);
		}
		writer.writeTable_End(false);

		// Generate Product Metrics
		if (nodeRelMod != null && nodeRelMod.getRelease() >= 11) {
			// Product metrics are shown for any modification of release 11 or later, e.g. 11.0 and
			// 12.3 but not 10.9.
			String[] metricsHeadings = { rbh.getText("product_name"), rbh.getStdMsg("description"),
					rbh.getText("metrics_collection") };
			ReportField[] metricsFields = new ReportField[metricsHeadings.length];
			int[] metricsSizes = { 30, 30, 13 };

			writer.writeTable_Start(metricsHeadings, metricsSizes, rbh.getText("product_metrics"), 3, false);

			// Load the MetricsProducts
			ProductDefaults[] metricsProducts = NetworkMRHelper.getProductDefaultsDM(nsrInfo.getDmBasicID())
					.getMetricsProducts();

			// For each metrics product, only the first instance with the same product code
			// (ignoring case) is written, because of the break. So there is at most one row per
			// metrics product, in the metrics products' order. If the list is null, an empty table
			// is still started and ended.
			if (metricsProducts != null) {
				for (int i = 0; i < metricsProducts.length; i++) {
					for (int j = 0; j < prdInstances.length; j++) {
						if (metricsProducts[i].getProductCode().equalsIgnoreCase(prdInstances[j].getProductCode())) {
							metricsFields[0] = new ReportField(prdInstances[j].getName());
							metricsFields[1] = new ReportField(prdInstances[j].getDescription());
							metricsFields[2] = new ReportField(Convert.booleanToYesNo(prdInstances[j]
									.isCollectingMetrics()));
							writer.writeTable_Entry(metricsFields, false);

							break;
						}
					}
				}
			}

			writer.writeTable_End(false);
		}

		// Performance metrics need release 11 modification 7 or later, or any release above 11.
		// For example, 11.6 is skipped, while 11.7 and 12.0 are shown.
		if (nodeRelMod != null
				&& ((nodeRelMod.getRelease() == 11 && nodeRelMod.getModification() >= 7) || nodeRelMod.getRelease() > 11)) {
			// Generate Performance Metrics Table
			int[] performancePropertiesSizes = { 40, 90 };
			writer.writePairedValueTable_Start(rbh.getText("performance_metrics"), 3);

			writer.writePairedValueTable_Entry(rbh.getText("performance_metrics_collection"),
					Convert.booleanToYesNo(node.isCollectPerformanceMetrics()), performancePropertiesSizes);

			// The interval is matched to one of seven fixed values in seconds, e.g. 300 gives the
			// five-minute text. Any other value leaves the entry empty.
			String collectionInterval = "";
			if (node.getPerformanceMetricsCollectionInterval() == 15) {
				collectionInterval = rbh.getText("collection_interval_fifteen_seconds");
			}
			else if (node.getPerformanceMetricsCollectionInterval() == 30) {
				collectionInterval = rbh.getText("collection_interval_thirty_seconds");
			}
			else if (node.getPerformanceMetricsCollectionInterval() == 60) {
				collectionInterval = rbh.getText("collection_interval_one_minute");
			}
			else if (node.getPerformanceMetricsCollectionInterval() == 300) {
				collectionInterval = rbh.getText("collection_interval_five_minutes");
			}
			else if (node.getPerformanceMetricsCollectionInterval() == 900) {
				collectionInterval = rbh.getText("collection_interval_fifteen_minutes");
			}
			else if (node.getPerformanceMetricsCollectionInterval() == 1800) {
				collectionInterval = rbh.getText("collection_interval_thirty_minutes");
			}
			else if (node.getPerformanceMetricsCollectionInterval() == 3600) {
				collectionInterval = rbh.getText("collection_interval_sixty_minutes");
			}

			writer.writePairedValueTable_Entry(rbh.getText("perf_collection_interval"), collectionInterval,
					performancePropertiesSizes);

			writer.writePairedValueTable_Entry(rbh.getText("enable_metrics_thresholds"),
					Convert.booleanToYesNo(node.isEnablePerformanceMetricsThresholds()), performancePropertiesSizes);

			writer.writePairedValueTable_End();

			String[] thresholdHeadings = { rbh.getText("metric_name"), rbh.getText("metric_details"),
					rbh.getText("attention_threshold"), rbh.getText("warning_threshold"),
					rbh.getText("informational_threshold") };
			ReportField[] thresholdFields = new ReportField[thresholdHeadings.length];
			int[] thresholdSizes = { 30, 20, 10, 10, 10 };

			writer.writeTable_Start(thresholdHeadings, thresholdSizes, rbh.getText("performance_metrics_thresholds"),
					3, false);

			// Thresholds are loaded by the node's system id, not by the product identifier used
			// for the product instances.
			PerformanceMetricsThreshold[] metricsThresholds = NetworkMRHelper.getPerformanceMetricsThresholdDM(
					nsrInfo.getDmBasicID()).getListBySystem(node.getSystemIID());

			if (metricsThresholds != null) {
				// Sort the metricsThresholds by name
				Arrays.sort(metricsThresholds, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						PerformanceMetricsThreshold pmt1 = (PerformanceMetricsThreshold) o1;
						PerformanceMetricsThreshold pmt2 = (PerformanceMetricsThreshold) o2;

						return sortByString(PerformanceMetricList.getPerformanceMetricText(pmt1.getMetricsKey()),
								PerformanceMetricList.getPerformanceMetricText(pmt2.getMetricsKey()));
					}

					@Override
					public boolean equals(Object obj) {
						return false;
					}

					// Compares ignoring case by upper-casing both sides, with null treated as
					// empty so it sorts first. For example, "cpu" and "Disk" compare as "CPU" and
					// "DISK", putting cpu first.
					private int sortByString(String s1, String s2) {
						if (s1 == null) {
							s1 = "";
						}

						if (s2 == null) {
							s2 = "";
						}

						String S1 = s1.toUpperCase();
						String S2 = s2.toUpperCase();

						return S1.compareTo(S2);
					}
				});

				for (int i = 0; i < metricsThresholds.length; i++) {
					thresholdFields[0] = new ReportField(PerformanceMetricList.getPerformanceMetricText(metricsThresholds[i].getMetricsKey()));

					// An ordinal key of "-1" is shown as the "any" text. Other keys have leading
					// zeros stripped: "007" becomes "7", and "000" becomes an empty string.
					if (metricsThresholds[i].getOrdinalKey().equalsIgnoreCase("-1")) {
						thresholdFields[1] = new ReportField(rbh.getText("metric_details_any"));
					}
					else {
						thresholdFields[1] = new ReportField(metricsThresholds[i].getOrdinalKey().replaceFirst(
								"^0*", ""));
					}

					// An enabled level shows its threshold value; a disabled one shows the
					// converted false value instead of a number. The same pattern repeats for
					// warning and informational.
					if (metricsThresholds[i].isAttentionEnabled()) {
						thresholdFields[2] = new ReportField(metricsThresholds[i].getAttentionValueString());
					}
					else {
						thresholdFields[2] = new ReportField(Convert.booleanToYesNo(metricsThresholds[i]
								.isAttentionEnabled()));
					}

					if (metricsThresholds[i].isWarningEnabled()) {
						thresholdFields[3] = new ReportField(metricsThresholds[i].getWarningValueString());
					}
					else {
						thresholdFields[3] = new ReportField(Convert.booleanToYesNo(metricsThresholds[i]
								.isWarningEnabled()));
					}

					if (metricsThresholds[i].isInformationalEnabled()) {
						thresholdFields[4] = new ReportField(metricsThresholds[i].getInformationalValueString());
					}
					else {
						thresholdFields[4] = new ReportField(Convert.booleanToYesNo(metricsThresholds[i]
								.isInformationalEnabled()));
					}

					writer.writeTable_Entry(thresholdFields, false);
				}
			}

			// The table is ended even when no thresholds were returned, so the start and end calls
			// always match.
			writer.writeTable_End(false);
		}
	}

	/**
	 * Gives callers the writer the report was built with, for example to reach its output after
	 * run.
	 */
	public AbstractReportWriter getWriter() {
		return writer;
	}
}
