/*
 * Writes a setup report for one host and its nodes. run looks up the host through the host data
 * manager named by the report info, writes the header, hands the host to processHost, then writes
 * the footer and closes the report. processHost writes a heading for the host and then one
 * paired-value table per system, built by writeServerTable from the system object and, where a
 * server info manager is found, that server's memory and processor details.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.server.busobj.OS400Server;
import com.elratia.common.server.dm.ServerInfoDM;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.SystemObjectDM;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerSetupReport extends AbstractReportDefinition {

	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(ServerSetupReport.class);

	private static Logger logger = LogManager.getLogger(ServerSetupReport.class);

	/**
	 * Both fields are set only by the constructor and read by run and its helpers.
	 */
	private ServerSetupReportInfo ssrInfo = null;
	private AbstractReportWriter writer = null;

	/**
	 * Creates the server setup report for the given report information,
	 * written with the given writer.
	 */
	public ServerSetupReport(ServerSetupReportInfo ssrInfo,
			AbstractReportWriter writer) {
		this.ssrInfo = ssrInfo;
		this.writer = writer;
	}

	@Override
	public void run() {

		try {
			HostDM hostDM = NetworkMRHelper
					.getHostDM(this.ssrInfo.getDmBasicID());
			// The header is written with an empty selection-criteria array, so the report lists no
			// filters.
			ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];

			this.writer.writeHeader(this.ssrInfo.getDescription(), filters,
					this.ssrInfo.getSystemName(), this.ssrInfo.getName());
			Host host = hostDM.get(this.ssrInfo.getHostID());
			processHost(host);

			this.writer.writeFooter();
			this.writer.closeReport();
		} catch (IOException iox) {
			throw new RuntimeException("File error producing the "
					+ this.ssrInfo.getDescription() + ".", iox);
		} catch (Exception ex) {
			throw new RuntimeException("Error producing the "
					+ this.ssrInfo.getDescription() + ".", ex);
		}
	}

	private void processHost(Host host) throws IOException, DataException,
			ResourceUnavailableException {

		SystemObjectDM systemObjectDM = null;
		NodeDM nodeDM = null;
		ServerInfoDM os400ServerInfoDM = null;
		OS400Server os400Server = null;

		// If any of the three manager lookups throws, the host section is skipped and only a debug
		// entry is logged, so run still writes the header and footer around an empty body.
		try {
			nodeDM = NetworkMRHelper.getNodeDM(this.ssrInfo.getDmBasicID());
			systemObjectDM = NetworkMRHelper.getSystemObjectDM(this.ssrInfo
					.getDmBasicID());
			// The server info manager is found by name prefix under the report's basic ID and may
			// be null, which the check below handles by leaving os400Server null.
			os400ServerInfoDM = (ServerInfoDM) ManagerRegistry
					.getManagerStartsWith(this.ssrInfo.getDmBasicID(),
							"COMMON.ServerInfoDM");

		} catch (Exception ex) {
			logger.debug(
					"Error loading data managers for host: "
							+ host.getAliasName(), ex);
			return;
		}

		this.writer.writeSectionHeading(
				rbh.getStdMsg("host_noun") + ":  " + host.getAliasName(), 0, 2);

		// The inset indents every table written for the host and its nodes until removeInset at
		// the end of this method.
		this.writer.addInset();

		SystemObject system = systemObjectDM.get(new SystemIID(
				host.getSystemIID()));

		if (os400ServerInfoDM != null) {
			// The cast goes through Object; a result of another runtime type throws
			// ClassCastException, which propagates to run.
			os400Server = (OS400Server) (Object) os400ServerInfoDM
					.getServerInfo(UserIdentity.NO_USER_SPECIFIED);
		}
		// The host's own table gets no node heading, unlike the node tables written in the loop.
		writeServerTable(this.writer, system, os400Server, false);

		Node[] nodes = nodeDM.getList(false, false);

		for (int j = 0; j < nodes.length; j++) {

			system = systemObjectDM.get(new SystemIID(nodes[j]
					.getSystemIID()));
			os400ServerInfoDM = null;
			// For each node the server info manager is looked up under the node's own system ID,
			// not the report's basic ID.
			try {
				os400ServerInfoDM = (ServerInfoDM) ManagerRegistry
						.getManagerStartsWith(
								new SystemIID(nodes[j].getSystemIID()),
								"COMMON.ServerInfoDM");

			} catch (Exception ex) {
				logger.debug(
						"Error loading data managers for server: "
								+ system.getAliasName(), ex);
			}
			// Both values are reset for each node so that a failed lookup never reuses the
			// previous node's server details.
			os400Server = null;
			if (os400ServerInfoDM != null) {
				os400Server = (OS400Server) (Object) os400ServerInfoDM
						.getServerInfo(UserIdentity.NO_USER_SPECIFIED);
			}
			writeServerTable(this.writer, system, os400Server, true);
		}

		this.writer.removeInset();
	}

	private void writeServerTable(AbstractReportWriter writer,
			SystemObject system, OS400Server os400Server, boolean includeHeading) {

		// Column widths for the label and value columns of every row.
		int[] nodeSizes = { 30, 100 };

		boolean started = false;
		try {
			// started is set before the start call, so the finally block tries to end the table
			// even when starting it throws.
			started = true;
			if (includeHeading) {
				writer.writePairedValueTable_Start(
						rbh.getStdMsg("node_noun") + ":  "
								+ system.getAliasName(), 2);
			} else {
				writer.writePairedValueTable_Start("", 2);
			}

			writer.writePairedValueTable_Entry(rbh.getText("operating_system"),
					system.getOsName(), nodeSizes);
			writer.writePairedValueTable_Entry(rbh.getText("hardware_key"),
					system.getHardwareKey(), nodeSizes);

			// Only OS type 1 gets the detailed breakdown; every other type gets a single
			// no-other-info row.
			if (system.getOsType() == 1) {
				if (!system.getHardwareKey().equalsIgnoreCase("*CONFIGURE")) {

					// The hardware key is dash separated; the pieces after the
					// first hold serial, model, feature code and partition.
					String[] pieces = system.getHardwareKey().split("\\-");

					// For a key "X-S-M-F-P" this yields serial S, model M, feature code F and
					// partition P; a key with fewer than five pieces throws here, and the error is
					// logged below with the table still ended.
					String serialNumber = pieces[1];
					String modelNumber = pieces[2];
					String processorFeatureCode = pieces[3];
					String partitionNumber = pieces[4];

					writer.writePairedValueTable_Entry(
							rbh.getText("model_number"), modelNumber, nodeSizes);
					writer.writePairedValueTable_Entry(
							rbh.getText("serial_number"), serialNumber,
							nodeSizes);
					writer.writePairedValueTable_Entry(rbh
							.getText("processor_feature_code"),
							processorFeatureCode, nodeSizes);
					writer.writePairedValueTable_Entry(
							rbh.getText("partition_number"), partitionNumber,
							nodeSizes);

					if (os400Server != null) {

						writer.writePairedValueTable_Entry(
								rbh.getText("physical_memory"),
								os400Server.getPhysicalMemory(), nodeSizes);
						writer.writePairedValueTable_Entry(
								rbh.getText("number_of_processors"),
								String.valueOf(os400Server
										.getNumberOfProcessors()), nodeSizes);

						String[] pts = os400Server.getProcessorType();
						String ptTitle = rbh.getText("processor_type");
						// The label appears only on the first row, so two processor types give
						// rows (label, t0) and ("", t1); an empty array writes no row.
						for (int i = 0; i < pts.length; i++) {
							writer.writePairedValueTable_Entry(ptTitle,
									pts[i], nodeSizes);
							if (ptTitle.length() > 0)
								ptTitle = "";
						}
						String[] pss = os400Server.getProcessorSpeed();
						String psTitle = rbh.getText("processor_speed");
						for (int i = 0; i < pss.length; i++) {
							writer.writePairedValueTable_Entry(psTitle,
									pss[i], nodeSizes);
							if (psTitle.length() > 0)
								psTitle = "";
						}

					} else {
						writer.writePairedValueTable_Entry("",
								rbh.getText("no_other_info"), nodeSizes);
					}
				} else {
					writer.writePairedValueTable_Entry("",
							rbh.getText("no_other_info_not_connected"),
							nodeSizes);
				}
			} else {
				writer.writePairedValueTable_Entry("",
						rbh.getText("no_other_info"), nodeSizes);
			}

		} catch (Exception ex) {
			logger.error("Error writing system info table.", ex);
		} finally {
			if (started) {
				try {
					writer.writePairedValueTable_End();
				} catch (Exception ex) {
					logger.error("Error closing paired value table.", ex);
				}
			}
		}
	}

	/**
	 * Exposes the writer passed to the constructor.
	 */
	public AbstractReportWriter getWriter() {
		return writer;
	}
}
