/*
 * Builds a status report per host. run turns the report options into selection criteria for the
 * header, then resolves one host, or for a consolidated report each host in the host list that
 * loads, sorted by alias name. Each host goes to processHost, which in consolidated mode checks
 * the user's rights before processStatuses queries statuses through a filter and writes one table
 * with row text for notes and history. The writer sees writeHeader first, then host sections and
 * tables, then writeFooter and closeReport. Any failure escaping run is rethrown as a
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
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusHistory;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.SecurityAM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.StatusHistoryDM;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report definition that writes through the writer given at construction; nodeMap is instance
 * state reused from host to host during a run.
 */
public class StatusHistoryReport extends AbstractReportDefinition
{
	// Logging and other static declarations.
	// ************************************************************************
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusHistoryReport.class);
	private static Logger logger = LogManager.getLogger(StatusHistoryReport.class);

	// Data attributes.
	// ************************************************************************
	private StatusHistoryReportInfo shrInfo = null;
	private AbstractReportWriter writer = null;

	/**
	 * Cache from node ProductIID to Node, built by getNodeByProductIID and cleared per host in
	 * processStatuses; failed lookups are stored as null entries so they are not retried for that
	 * host.
	 */
	HashMap<ProductIID,Node> nodeMap = new HashMap<ProductIID,Node>();

	// Constructor
	// ************************************************************************
	public StatusHistoryReport(StatusHistoryReportInfo shrInfo, AbstractReportWriter writer)
	{
		// Neither argument is checked here; run dereferences shrInfo and writer unconditionally,
		// so a null argument surfaces as a RuntimeException from run.
		this.shrInfo = shrInfo;
		this.writer = writer;
	}

	// abstract method implementations.
	// ************************************************************************
	public void run()
	{
		HostDM hostDM = null;
		NodeDM nodeDM = null;

		try
		{
			// Criteria are added in a fixed order, and that order is the order they appear in the
			// header.
			ArrayList<ReportSelectionCriteria> rscAL = new ArrayList<ReportSelectionCriteria>();

			// Handle Node filter...
			if(shrInfo.getNodeFilter() != -1)
			{
				// A node filter of -1 means no node filter; otherwise the label starts as the
				// numeric id, e.g. 42 gives "42", and is replaced with the alias only in a
				// non-consolidated report.
				String nodeName = String.valueOf(shrInfo.getNodeFilter());
				try
				{
					if(shrInfo.isConsolidatedReport() == false)
					{
						nodeDM = NetworkMRHelper.getNodeDM(shrInfo.getDmBasicID());
						ProductIID nodeIID = new ProductIID(shrInfo.getNodeFilter());
						Node node = nodeDM.get(nodeIID);
						nodeName = node.getAliasName();
					}
				}
				catch(Exception ex)
				{
					// A failed node lookup is only logged, so the header keeps the numeric id
					// instead of aborting the report.
					logger.error("Error getting node name.",ex);
				}

				ReportSelectionCriteria sysFilter = new ReportSelectionCriteria(rbh.getText("system_node"), nodeName);
				rscAL.add(sysFilter);
			}
			else
			{
				ReportSelectionCriteria sysFilter = new ReportSelectionCriteria(rbh.getText("system_node"), rbh.getText("all_nodes"), false);
				rscAL.add(sysFilter);
			}

			// Handle product filter...
			if(shrInfo.getProductFilter().length() > 0)
			{
				ReportSelectionCriteria prdFilter = new ReportSelectionCriteria(rbh.getStdMsg("product"), String.valueOf(shrInfo.getProductFilter()));
				rscAL.add(prdFilter);
			}
			else
			{
				ReportSelectionCriteria prdFilter = new ReportSelectionCriteria(rbh.getStdMsg("product"), rbh.getText("all_products"), false);
				rscAL.add(prdFilter);
			}

			// Handle date selection criteria...
			ReportSelectionCriteria dateSelectionTypeFilter = new ReportSelectionCriteria(rbh.getText("date_selection"), shrInfo.getDateSelectionTypeDesc(), false);
			rscAL.add(dateSelectionTypeFilter);

			if(shrInfo.getStartDateFilter() != null)
			{
				String label = rbh.getStdMsg("start_date");
				// The label switches to the node-time variant because processStatuses filters on
				// node date-time instead of host date-time in the same case.
				if(shrInfo.isUseNodeTimes())
				{
					label = rbh.getText("node_start_date");
				}

				ReportSelectionCriteria startFilter = new ReportSelectionCriteria(label, writer.formatDate(shrInfo.getStartDateFilter()));
				rscAL.add(startFilter);
			}

			if(shrInfo.getEndDateFilter() != null)
			{
				String label = rbh.getStdMsg("end_date");
				if(shrInfo.isUseNodeTimes())
				{
					label = rbh.getText("node_end_date");
				}

				ReportSelectionCriteria endFilter = new ReportSelectionCriteria(label, writer.formatDate(shrInfo.getEndDateFilter()));
				rscAL.add(endFilter);
			}

			// Handle severity filter...
			if(shrInfo.getSeverityFilter().trim().equalsIgnoreCase("") == false)
			{
				ReportSelectionCriteria sevFilter = new ReportSelectionCriteria(rbh.getStdMsg("severity"), getSeverityText(shrInfo.getSeverityFilter()));
				rscAL.add(sevFilter);
			}
			else
			{
				ReportSelectionCriteria sevFilter = new ReportSelectionCriteria(rbh.getStdMsg("severity"), rbh.getText("all_severity_values"), false);
				rscAL.add(sevFilter);
			}

			// Handle history filter...
			if(shrInfo.isIncludeHistory() == false)
			{
				ReportSelectionCriteria includeHistoryFilter = new ReportSelectionCriteria(rbh.getText("include_history"), rbh.getStdMsg("no"));
				rscAL.add(includeHistoryFilter);
			}
			else
			{
				ReportSelectionCriteria includeHistoryFilter = new ReportSelectionCriteria(rbh.getText("include_history"), rbh.getStdMsg("yes"));
				rscAL.add(includeHistoryFilter);
			}

			// Handle consolidated filter...
			if (shrInfo.isConsolidatedReport())
			{
				ReportSelectionCriteria rsc = new ReportSelectionCriteria();
				rsc.setLabel(rbh.getText("consolidated_report"));
				rsc.setValue(rbh.getStdMsg("yes"));
				rscAL.add(rsc);
			}

			ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];
			// toArray with a zero-length array returns a new array sized to the list.
			filters = rscAL.toArray(filters);

			// The header is written before any host is loaded, so a later failure leaves a report
			// with a header but no footer.
			writer.writeHeader(shrInfo.getDescription(), filters, shrInfo.getSystemName(), shrInfo.getName());

			if(shrInfo.isConsolidatedReport())
			{
				ProductIID[] hostList = shrInfo.getHostList();
				Vector<Host> hosts = new Vector<Host>();
				// A null host list aborts the run after the header; the exception is wrapped by
				// the generic catch below.
				if (hostList == null)
				throw new NullPointerException("The host list is null.");
				
				for (int i = 0; i < hostList.length; i++) {
					// Errors from getHostDM are not caught here and abort the whole run, while a
					// failed get only skips that host.
					hostDM = NetworkMRHelper.getHostDM(hostList[i]);
					Host host = null;

					try {
						host = hostDM.get(hostList[i]);
					} catch (Exception ex) {
						logger.debug("Unable to retrieve host: " + hostList[i].getID(), ex);
					}

					if (host != null)
						hosts.add(host);
				}
				Object[] hostArray = hosts.toArray();
				// Hosts are ordered by upper-cased alias, so "beta" and "Alpha" compare as "BETA"
				// and "ALPHA" and Alpha comes first; a null alias would throw.
				Arrays.sort(hostArray, new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						String s1 = ((Host) o1).getAliasName().toUpperCase();
						String s2 = ((Host) o2).getAliasName().toUpperCase();
						return s1.compareTo(s2);
					}
				});
				for (int i = 0; i < hostArray.length; i++)
					processHost(((Host) hostArray[i]), shrInfo.isConsolidatedReport());
			}
			else
			{
				// Non-consolidated reports process exactly one host, looked up by getHostID
				// through the data manager for getDmBasicID.
				hostDM = NetworkMRHelper.getHostDM(shrInfo.getDmBasicID());
				Host host = hostDM.get(shrInfo.getHostID());
				processHost(host, shrInfo.isConsolidatedReport());
			}

			// Footer and close are reached only when every host completed without an exception.
			writer.writeFooter();
			writer.closeReport();
		}
		catch(IOException iox)
		{
			// I/O errors get a file-specific message; everything else, including RuntimeExceptions
			// from the helpers, is wrapped by the next catch.
			throw new RuntimeException("File error producing the " + shrInfo.getDescription() + ".",iox);
		}
		catch(Exception ex)
		{
			throw new RuntimeException("Error producing the " + shrInfo.getDescription() + ".",ex);
		}
	}

	private void processHost(Host host, boolean consolidated) throws IOException, DataSetException, ResourceUnavailableException, DataException, BadDataException
	{
		// The section heading "alias - description" is written before the rights check, so a
		// denied host still gets a heading.
		writer.writeSectionHeading(host.getAliasName() + " - " + host.getDescription(), 0, 2);

		String userName = null;
		UserIdentity userID = shrInfo.getCurrentUser();
		if (userID != null)
		{
			// The per-host identity is looked up by the host's system IID as a string; any missing
			// identity leaves userName null.
			String hostID = String.valueOf(host.getSystemIID());
			UserIdentity userIDOnHost = userID.getIdentity(hostID);
			if (userIDOnHost != null)
			{
				userName = userIDOnHost.getName();
				logger.debug("Using user identity " + userName + " on host " + host.getAliasName() + " (" + hostID + ")");
			}
			else
				logger.debug("Host user identity was not set for host: " + host.getAliasName() + " (" + hostID + ")");
		}
		else
			logger.debug("Network user identity was not set.");

		// For consolidated reports, check that the user may report on this host.
		if ((consolidated) && (userName != null))
		{
			String secobjName = "REPPROP"; // report properties 'object'
			SecurityAM securityAM = null;
			try
			{
				securityAM = NetworkMRHelper.getSecurityAM(host.getIdentifier());
				// A rights value of 1 is treated as denial: the message goes into the report and
				// the host's statuses are skipped; any other value continues.
				if (securityAM.getRightsForUserObjectName(userName, secobjName) == 1)
				{
					String authError = "User " + userName + " is not authorized to reports on " + host.getAliasName() + ".";
					logger.warn(authError);
					writer.writeFormattedLine(authError);
					return;
				}
			}
			catch (Exception ex)
			{
				String errorMsg = "Error checking User " + userName + " Rights for Secured Object " + secobjName;
				logger.debug(errorMsg, ex);
				// A failure in the check itself aborts the run rather than skipping the host.
				throw new RuntimeException(errorMsg, ex);
			}
		}

		processStatuses(host);
	}

	private void processStatuses(Host host) throws IOException, DataSetException, ResourceUnavailableException, DataException, BadDataException
	{
		// Node ids are resolved against this host's data manager, so cached nodes from the
		// previous host must not be reused.
		if (nodeMap != null)
			nodeMap.clear();

		HostDM hostDM = null;
		NodeDM nodeDM = null;
		StatusDM shDM = null;
		StatusHistoryDM shHistDM = null;

		try {
			// Consolidated reports use managers for this host's product IID; otherwise the single
			// getDmBasicID managers are used.
			if (shrInfo.isConsolidatedReport()) {
				hostDM = NetworkMRHelper.getHostDM(host.getProductIID());
				nodeDM = NetworkMRHelper.getNodeDM(host.getProductIID());
				shDM = NetworkMRHelper.getStatusDM(host.getProductIID());
				shHistDM = NetworkMRHelper.getStatusHistoryDM(host.getProductIID());
			}
			else {
				hostDM = NetworkMRHelper.getHostDM(shrInfo.getDmBasicID());
				nodeDM = NetworkMRHelper.getNodeDM(shrInfo.getDmBasicID());
				shDM = NetworkMRHelper.getStatusDM(shrInfo.getDmBasicID());
				shHistDM = NetworkMRHelper.getStatusHistoryDM(shrInfo.getDmBasicID());
			}
		}
		catch(Exception ex) {
			logger.debug("Error getting data managers to process host: " + host.getAliasName(), ex);
			// On failure the host's heading is already written, but no table follows it.
			return;
		}

		Host lastHost = null;
		Node lastNode = null;

		String[] shHeadings = {
			rbh.getStdMsg("product"),
			rbh.getStdMsg("node_noun"),
			rbh.getStdMsg("host_noun"),
			rbh.getStdMsg("severity"),
			rbh.getStdMsg("status"),
			rbh.getText("assigned_to"),
			rbh.getText("host_date_time"),
			rbh.getText("node_date_time")
		};

		// Column widths parallel shHeadings one to one; shFields is reused and overwritten for
		// every row.
		int[] shSizes = { 11, 9, 9, 16, 16, 12, 19, 19 };
		ReportField[] shFields = new ReportField[shHeadings.length];

		// userID stays null and is passed as is to getUnlimitedDataSet.
		UserIdentity userID = null;

		DataFilter dataFilter = new DataFilter();
		dataFilter.setConjunction(0);
		dataFilter.setDataFilterName("SH_REPORT");
		FilterCriteria fc = new FilterCriteria();

		// Criteria name fields by getter name and mirror the filters listed in the header, added
		// only for options that are set.
		if(shrInfo.getNodeFilter() != -1)
		{
			fc = new FilterCriteria();
			fc.setFieldName("getNodeProductIID");
			fc.setOperator(0);
			fc.setValue(String.valueOf(shrInfo.getNodeFilter()));
			dataFilter.addCriteria(fc);
		}

		if(shrInfo.getProductFilter().length() > 0)
		{
			fc = new FilterCriteria();
			fc.setFieldName("getProductName");
			fc.setOperator(0);
			fc.setValue(shrInfo.getProductFilter());
			dataFilter.addCriteria(fc);
		}

		if(shrInfo.getStartDateFilter() != null)
		{
			fc = new FilterCriteria();

			if(shrInfo.isUseNodeTimes())
			{
				fc.setFieldName("getNodeDateTime");
			}
			else
			{
				fc.setFieldName("getHostDateTime");
			}

			fc.setOperator(2);
			// The filter Date is converted to a Timestamp through its millisecond value.
			fc.setValue(new Timestamp(shrInfo.getStartDateFilter().getTime()));
			dataFilter.addCriteria(fc);
		}

		if(shrInfo.getEndDateFilter() != null)
		{
			fc = new FilterCriteria();

			if(shrInfo.isUseNodeTimes())
			{
				fc.setFieldName("getNodeDateTime");
			}
			else
			{
				fc.setFieldName("getHostDateTime");
			}

			fc.setOperator(3);
			fc.setValue(new Timestamp(shrInfo.getEndDateFilter().getTime()));
			dataFilter.addCriteria(fc);
		}

		if(shrInfo.getSeverityFilter().trim().equalsIgnoreCase("") == false)
		{
			fc = new FilterCriteria();
			fc.setFieldName("getSeverity");
			fc.setOperator(0);
			fc.setValue(String.valueOf(shrInfo.getSeverityFilter()));
			dataFilter.addCriteria(fc);
		}

		// Rows are sorted ascending by host date-time even when the date filter uses node times.
		SortField sortField = new GenericSortField(Status.SORT_HOST_DATE_TIME, SortField.SORT_ASCENDING);

		DataSet stsDS = null;

		try {

			// The try/finally closes the data set even when writing a row fails.
			stsDS = shDM.getUnlimitedDataSet(userID, dataFilter, sortField);

			DataSetList stsDSL = new DataSetList(stsDS);

		    writer.writeTable_Start(shHeadings, shSizes, false);

		    while (stsDSL.next()) {
		    	Status status = (Status) stsDSL.get();

		    	shFields[0] = new ReportField(status.getProductName());

				int newID = status.getNodeProductIID();

		    	// A node id of 0 gives a blank column; an id with no node found shows as "(id)",
		    	// e.g. 57 gives "(57)".
		    	if (newID != 0) {

		    			lastNode = getNodeByProductIID(nodeDM, new ProductIID(newID));

						if (lastNode != null) {
			    			shFields[1] = new ReportField(lastNode.getAliasName());
			    		}
		    		else {
		    			shFields[1] = new ReportField(String.valueOf("(" + newID + ")"));
		    		}
		    	}
		    	else {
		    		shFields[1] = new ReportField("");
		    	}

		    	try {
			    	// The last host is kept across rows and fetched again only when a row's host
			    	// id differs from it.
			    	if (lastHost == null) {
			    		lastHost = hostDM.get(new ProductIID(status.getHostProductIID()));
			    	}
			    	else {
			    		ProductIID hostID = (ProductIID) lastHost.getIdentifier();
			    		if (hostID.getID() != status.getHostProductIID()) {
				    		lastHost = null;
			    			lastHost = hostDM.get(new ProductIID(status.getHostProductIID()));
			    	}
		    	}
		    	}
		    	catch (NoDataException ndex) {
		    		// A missing host leaves lastHost null, so the column is blank and the next row
		    		// fetches again; other exceptions propagate.
		    		logger.debug("Host was not found for: " + ((Object) status.getIdentifier()).toString(), ndex);
		    	}

		    	if (lastHost != null) {
		    		shFields[2] = new ReportField(lastHost.getAliasName());
		    	}
		    	else
		    		shFields[2] = new ReportField("");

		    	shFields[3] = new ReportField(getSeverityText(status.getSeverity()));

		    	boolean acknowledged = false;

		    	// Waiting takes precedence over assigned; only the remaining case counts as
		    	// acknowledged for the line written further down.
		    	if (status.getAcknowledgedWaiting()) {
		    		shFields[4] = new ReportField(rbh.getText("waiting"));
		    	}
		    	else if (status.isAssigned()) {
		    		shFields[4] = new ReportField(rbh.getText("assigned"));
		    	}
		    	else {
		    		shFields[4] = new ReportField(rbh.getText("acknowledged"));
		    		acknowledged = true;
		    	}

		    	shFields[5] = new ReportField(status.getAssignedTo());
		    	// Both timestamps are printed with toString; a null value would throw and end the
		    	// run.
		    	shFields[6] = new ReportField(status.getHostDateTime().toString());
		    	shFields[7] = new ReportField(status.getNodeDateTime().toString());

		    	writer.writeTable_Entry(shFields, false);

		    	// Row text follows the table entry: status text, optional ticket, notes, then the
		    	// acknowledgement or history lines.
		    	writer.writeRowText_Start();

		    	writer.writeRowText_Entry(status.getText());

		    	if (status.getTicket() != null) {
		    		writer.writeRowText_Entry(rbh.getMsg("ticket",status.getTicket()));
		    		}

		    	String notes = status.getNotes();

		    	if(notes != null) {
		    		// Line breaks become spaces so the notes can be split into fixed chunks of 125
		    		// characters at width 132. For 300 characters the first line takes 125, the
		    		// loop writes 125, and the last 50 are written after it. For exactly 250 the
		    		// loop does not run and the final write prints the second 125.
		    		notes = notes.replace('\n',' ');
		    		notes = notes.replace('\r',' ');

		    		String line = notes;

		    		if (notes.length() > 125) {
		    			line = notes.substring(0,125);
		    			notes = notes.substring(125);
		    		}
		    		else
		    			notes = "";

		    		writer.writeRowText_Entry(rbh.getMsg("notes",line), 132);

		    		while (notes.length() > 125) {
		    			line = notes.substring(0,125);
		    			notes = notes.substring(125);
		    			writer.writeRowText_Entry("       " + line, 132);
		    		}

		    		if (notes.length() > 0)
		    			writer.writeRowText_Entry("       " + notes, 132);
		    		}

		    	// The acknowledgement line appears only without history; with history on, the
		    	// event list is shown instead.
		    	if ((shrInfo.isIncludeHistory() == false) && (acknowledged)) {
		    		writer.writeRowText_Entry(rbh.getMsg("acknowledged_by", status.getAcknowledgedHostDateTime().toString(), status.getAcknowledgedBy()));
		    		}

		    	if (shrInfo.isIncludeHistory()) {
		    		// History is fetched per status by object ID, one line per event indented by
		    		// two spaces; a null or empty list writes nothing.
		    		StatusHistory[] stsHist = shHistDM.getListByStatus(status.getObjectID());

		    		if (stsHist != null && stsHist.length > 0) {
		    			for (int i = 0; i < stsHist.length; i++) {
		    				writer.writeRowText_Entry("  " + stsHist[i].getEventDateTime().toString() + "  " + stsHist[i].getText());
		    			}
		    		}
		    	}
		    	writer.writeRowText_End();
		    }
		}
		finally {
			if (stsDS != null) stsDS.close();
		}

	    // The table is ended only after the data set is closed, and not at all if a row throws.
	    writer.writeTable_End(false);
	}

	/**
	 * A cached key returns its value even when it is null, so a node that failed once is not
	 * looked up again until the cache is cleared.
	 */
	private Node getNodeByProductIID(NodeDM nodeDM, ProductIID piid) {
		if (nodeMap == null) {
			nodeMap = new HashMap<ProductIID,Node>();
			}
		else {
			if (nodeMap.containsKey(piid)) {
				return nodeMap.get(piid);
				}
			}

		Node nd = null;

		try {
			logger.trace("Looking for node with system piid=" + piid.getID());
			nd = nodeDM.get(piid);
			}
		catch (Exception ex) {
			logger.error("Couldn't get node with system piid="+piid.getID(),ex);
			// The null entry records the failure so later rows with this id skip the lookup.
			nodeMap.put(piid, (Node)null);
			return null;
			}

		if (nd==null) {
			logger.error("Network configuration error...no node on system piid="+piid.getID());
			nodeMap.put(piid, (Node)null);
			return null;
			}

		nodeMap.put(piid, nd);

		return (nd);
	} // private Node getNodeByProductIID(NodeDM, ProductIID piid)

	public AbstractReportWriter getWriter()
	{
		return this.writer;
	}

	/**
	 * Maps the severity codes "30", "20" and "10" to their labels; any other string, including
	 * empty, gives the undefined text, and null would throw.
	 */
	private String getSeverityText(String severityID)
	{
		if(severityID.equals("30"))
		{
			return rbh.getStdMsg("informational_noun") ;
		}
		else if(severityID.equals("20"))
		{
			return rbh.getStdMsg("warning_noun");
		}
		else if(severityID.equals("10"))
		{
			return rbh.getStdMsg("attention_noun");
		}
		else
		{
			logger.debug("Undefined status severity: " + severityID);
			return rbh.getText("undefined");
		}
	}

}
