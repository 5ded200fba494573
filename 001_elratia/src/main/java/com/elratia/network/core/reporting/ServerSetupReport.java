/*
 * Builds the server setup report for one host: a header, then a section headed by the host's
 * alias, then a footer, after which the writer is closed. The section holds a table for the host's
 * own system followed by one table per node. For every system, processHost looks up its
 * SystemObject and, when a server info data manager can be found for that system, the OS400Server
 * details; writeServerTable turns both into a paired-value table. Data-manager lookup failures are
 * logged and skipped, while a failing system lookup propagates to run and is wrapped as a
 * RuntimeException.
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

public class ServerSetupReport extends AbstractReportDefinition
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ServerSetupReport.class);
	private static Logger logger = LogManager.getLogger(ServerSetupReport.class);

	private ServerSetupReportInfo	ssrInfo = null;
	private AbstractReportWriter writer = null;

	public ServerSetupReport(ServerSetupReportInfo ssrInfo, AbstractReportWriter writer)
	{
		this.ssrInfo = ssrInfo;
		this.writer = writer;
	}

	public void run()
	{
		try
		{
			// The host DM is fetched before the header, so a failed lookup aborts the report
			// before anything is written.
			HostDM hostDM = NetworkMRHelper.getHostDM(this.ssrInfo.getDmBasicID());

			ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];
			writer.writeHeader(this.ssrInfo.getDescription(), filters, this.ssrInfo.getSystemName(), this.ssrInfo.getName());

			Host host = hostDM.get(this.ssrInfo.getHostID());
			processHost(host);
			
			writer.writeFooter();
			writer.closeReport();

		}
		catch (IOException iox)
		{
			throw new RuntimeException("File error producing the " + this.ssrInfo.getDescription() + ".", iox);
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Error producing the " + this.ssrInfo.getDescription() + ".", ex);
		}
	}

	/**
	 * Writes the host heading and the indented tables. If any of the three data managers fails to
	 * load, the method returns before writing the heading, so the report has only a header and a
	 * footer. An exception from a system lookup leaves the method before removeInset runs.
	 */
	private void processHost(Host host) throws IOException, DataException, ResourceUnavailableException
	{
		SystemObjectDM systemObjectDM = null;
		NodeDM nodeDM = null;
		ServerInfoDM os400ServerInfoDM = null;
		OS400Server os400Server = null;

		try
		{
			nodeDM = NetworkMRHelper.getNodeDM(this.ssrInfo.getDmBasicID());
			systemObjectDM = NetworkMRHelper.getSystemObjectDM(this.ssrInfo.getDmBasicID());
			// The server info manager is optional; a null result only means the host table has no
			// OS400Server details.
			os400ServerInfoDM = (ServerInfoDM)ManagerRegistry.getManagerStartsWith(this.ssrInfo.getDmBasicID(), "COMMON.ServerInfoDM");
		}
		catch (Exception ex)
		{
			ServerSetupReport.logger.debug("Error loading data managers for host: " + host.getAliasName(), ex);
			return;
		}

		this.writer.writeSectionHeading(rbh.getStdMsg("host_noun") + ":  " + host.getAliasName(), 0, 2);
		// This indent is paired with removeInset at the end, so the node tables sit under the host
		// heading.
		this.writer.addInset();

		SystemObject system = systemObjectDM.get(new SystemIID(host.getSystemIID()));

		if (os400ServerInfoDM != null)
			os400Server = (OS400Server)os400ServerInfoDM.getServerInfo(UserIdentity.NO_USER_SPECIFIED);

		// The host's table passes includeHeading false, so it gets a blank title beneath the host
		// heading.
		writeServerTable(this.writer, system, os400Server, false);
		
		Node[] nodes = nodeDM.getList(false, false);
		for (int j = 0; j < nodes.length; j++)
		{
			system = systemObjectDM.get(new SystemIID(nodes[j].getSystemIID()));
			// Reset for each node so a manager or server from a previous node is never reused when
			// this node's lookup fails.
			os400ServerInfoDM = null;

			try
			{
				// Keyed by the node's own SystemIID, unlike the host lookup, which uses the
				// report's DM id.
				os400ServerInfoDM = (ServerInfoDM)ManagerRegistry.getManagerStartsWith(new SystemIID(nodes[j].getSystemIID()), "COMMON.ServerInfoDM");
			}
			catch (Exception ex)
			{
				ServerSetupReport.logger.debug("Error loading data managers for server: " + system.getAliasName(), ex);
			}

			os400Server = null;
			if (os400ServerInfoDM != null)
				os400Server = (OS400Server)os400ServerInfoDM.getServerInfo(UserIdentity.NO_USER_SPECIFIED);
	
			writeServerTable(this.writer, system, os400Server, true);
		}
		
		this.writer.removeInset();
	}

	/**
	 * Always writes the OS name and the hardware key. For an OS400 system whose key isn't
	 * *CONFIGURE, the key is split on hyphens and pieces 1-4 are shown as serial, model, feature
	 * code and partition; for example, "A-B-C-D-E" gives serial B and model C. A key with fewer
	 * than five pieces throws, which is logged and ends the table early. When there is no server
	 * info, or for other OS types, a no-other-info line is written instead.
	 */
	private void writeServerTable(AbstractReportWriter writer, SystemObject system, OS400Server os400Server, boolean includeHeading)
	{
		int[] nodeSizes = {30, 100};
		boolean started = false;

		try
		{
			started = true;

			if (includeHeading)
				writer.writePairedValueTable_Start(rbh.getStdMsg("node_noun") + ":  " + system.getAliasName(), 2);
			else
				writer.writePairedValueTable_Start("", 2);

			writer.writePairedValueTable_Entry(rbh.getText("operating_system"), system.getOsName(), nodeSizes);
			writer.writePairedValueTable_Entry(rbh.getText("hardware_key"), system.getHardwareKey(), nodeSizes);

			if (system.getOsType() == SystemObject.OS_TYPE_OS400)
			{
				if (!system.getHardwareKey().equalsIgnoreCase("*CONFIGURE"))
				{
					String[] pieces = system.getHardwareKey().split("\\-");
					String serialNumber = pieces[1];
					String modelNumber = pieces[2];
					String processorFeatureCode = pieces[3];
					String partitionNumber = pieces[4];
					
					writer.writePairedValueTable_Entry(rbh.getText("model_number"), modelNumber, nodeSizes);
					writer.writePairedValueTable_Entry(rbh.getText("serial_number"), serialNumber, nodeSizes);
					writer.writePairedValueTable_Entry(rbh.getText("processor_feature_code"), processorFeatureCode, nodeSizes);
					writer.writePairedValueTable_Entry(rbh.getText("partition_number"), partitionNumber, nodeSizes);

					if (os400Server != null)
					{
						writer.writePairedValueTable_Entry(rbh.getText("physical_memory"), os400Server.getPhysicalMemory(), nodeSizes);
						writer.writePairedValueTable_Entry(rbh.getText("number_of_processors"), String.valueOf(os400Server.getNumberOfProcessors()), nodeSizes);

						String[] pts = os400Server.getProcessorType();
						String ptTitle = rbh.getText("processor_type");
						
						// The label is shown only beside the first processor type; each further
						// type gets a blank label.
						for (int i = 0; i < pts.length; i++)
						{
							writer.writePairedValueTable_Entry(ptTitle, pts[i], nodeSizes);
							if (ptTitle.length() > 0)
								ptTitle = "";
						}
						
						String[] pss = os400Server.getProcessorSpeed();
						String psTitle = rbh.getText("processor_speed");
						
						for (int i = 0; i < pss.length; i++)
						{
							writer.writePairedValueTable_Entry(psTitle, pss[i], nodeSizes);
							if (psTitle.length() > 0)
								psTitle = "";
						}					
					}
					else
						writer.writePairedValueTable_Entry("", rbh.getText("no_other_info"), nodeSizes);
				}
				else
					writer.writePairedValueTable_Entry("", rbh.getText("no_other_info_not_connected"), nodeSizes);
			}
			else
				writer.writePairedValueTable_Entry("", rbh.getText("no_other_info"), nodeSizes);
		}
		catch (Exception ex)
		{
			ServerSetupReport.logger.error("Error writing system info table.", ex);
		}
		finally
		{
			// The table is ended in finally so an entry failure still closes it; a failure while
			// closing is only logged.
			if (started)
			{
				try
				{
					writer.writePairedValueTable_End();
				}
				catch (Exception ex)
				{
					ServerSetupReport.logger.error("Error closing paired value table.", ex);
				}
			}
		}
	}

	public AbstractReportWriter getWriter()
	{
		return this.writer;
	}
}
