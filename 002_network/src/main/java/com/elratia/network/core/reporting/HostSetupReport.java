/*
 * Builds a setup report for one host and writes it through the report writer passed to the
 * constructor. run writes the header, loads the host by the ID in hsrInfo, hands it to
 * processHost, and then writes the footer and closes the report. processHost writes a properties
 * table, then five tables: attached nodes, product masters, product statuses, user applications
 * and host visibility. Each of those five tables logs its own exceptions, so one failing does not
 * stop the others. Every data manager is looked up with the same hsrInfo.getDmBasicID(), and only
 * the attached-node query is narrowed to this host.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetList;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductMasterProxy;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.ProductMasterDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.dm.UserApplicationDM;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostSetupReport extends AbstractReportDefinition {
	/**
	 * Supplies every table title, column heading and row label written below.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(HostSetupReport.class);
	
	private static Logger logger = LogManager.getLogger(HostSetupReport.class);
	/**
	 * Carries the data manager ID, the host ID and the header texts; it is set only by the
	 * constructor.
	 */
	private HostSetupReportInfo hsrInfo = null;
	/**
	 * Receives every heading, table and row in call order; run ends by closing it.
	 */
	private AbstractReportWriter writer = null;

	/**
	 * Public constructor
	 */
	public HostSetupReport(HostSetupReportInfo hsrInfo, AbstractReportWriter writer) {
		this.hsrInfo = hsrInfo;
		this.writer = writer;
	}

/**
 * Run the host setup report.
 */
@Override
public void run() {
	// Any exception that escapes the host processing, including one from a missing host or product
	// instance, is rethrown unchecked. IOException must be caught before Exception, because Java
	// rejects a catch that an earlier one already covers.
	try {
		HostDM hostDM = NetworkMRHelper.getHostDM(hsrInfo.getDmBasicID());
		
		// An empty criteria array is passed, so the header lists no selection filters; the host is
		// chosen by ID instead.
		ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];
		writer.writeHeader(hsrInfo.getDescription(), 
				filters, 
				hsrInfo.getSystemName(), 
				hsrInfo.getName()
				);
	
		// The host is passed on without a null check; a null host fails at its first use in
		// processHost, and run's catch wraps that failure.
		Host host = hostDM.get(hsrInfo.getHostID());
		processHost(host);
	
		// The footer and close are reached only when processHost returns normally; an exception
		// skips both and goes to the catch blocks.
		writer.writeFooter();
		writer.closeReport();
	}
	catch (IOException iox) {
		throw new RuntimeException("File error producing the " + hsrInfo.getDescription() + ".", iox);
	}
	catch (Exception ex) {
		throw new RuntimeException("Error producing the " + hsrInfo.getDescription() + ".", ex);
	}
}

/**
 * Process the host
 * 
 * @param host
 * @throws IOException
 * @throws ResourceUnavailableException
 * @throws DataException
 * @throws BadDataException
 */
private void processHost(Host host) throws IOException, ResourceUnavailableException, 
	DataException, BadDataException {
	
	// Declared outside the try so they stay usable after it; the early return keeps them from ever
	// being used while null.
	SystemObjectDM sysDM = null;
	ProductInstanceDM piDM = null;
	try {
		sysDM = NetworkMRHelper.getSystemObjectDM(hsrInfo.getDmBasicID());
		piDM = NetworkMRHelper.getProductInstanceDM(hsrInfo.getDmBasicID());
	}
	catch (Exception ex) {
		// Cannot access product instance DM or system object DM. So we will definitely not be able to get details.
		// Log the exception and move on....
		logger.debug("Error loading data managers for host: "+host.getAliasName(), ex);
		// Returning here leaves the report with only its header and footer, and the failure is
		// logged at debug level.
		return;
	}
	// hostSys may be null and is checked before its address is read; hostPrd is read at the
	// release-level row without a check.
	SystemObject hostSys = sysDM.get(new SystemIID(host.getSystemIID()));
	ProductInstance hostPrd = piDM.get(host.getProductIID());

	writer.writeSectionHeading(host.getAliasName(), 0, 2);
	// Indents everything through the visibility table; it is paired with removeInset at the end of
	// this method.
	writer.addInset();
	
	// Label and value column widths for this two-column table.
	int[] propertiesSizes = {43, 87};
	
	writer.writePairedValueTable_Start(rbh.getStdMsg("properties_noun"), 3);
	writer.writePairedValueTable_Entry(rbh.getStdMsg("description"), host.getDescription(), propertiesSizes);
	
	// A blank address is written when no system object was found, so the row is still present.
	String hostAddress = "";
	if(hostSys != null)
	{
		hostAddress = hostSys.getAddress();
	}
	writer.writePairedValueTable_Entry(rbh.getStdMsg("address_noun"), 
		hostAddress, propertiesSizes );
	writer.writePairedValueTable_Entry(rbh.getText("listening_port"), 
			String.valueOf(host.getPort()), propertiesSizes );
	writer.writePairedValueTable_Entry(rbh.getText("notification_port"), 
			String.valueOf(host.getNotifyPort()), propertiesSizes );
	writer.writePairedValueTable_Entry(rbh.getStdMsg("time_zone"), 
			UTCFormatter.format(host.getTimeZone()), propertiesSizes );
	writer.writePairedValueTable_Entry(rbh.getStdMsg("release_level"),
			hostPrd.getRelmod(), propertiesSizes );
	// The collection time is read as a string whose first four characters are hours then minutes,
	// e.g. "0230" becomes "02:30". A string shorter than four characters throws
	// StringIndexOutOfBoundsException, which reaches run's catch.
	writer.writePairedValueTable_Entry(rbh.getText("collection_time"), 
			host.getProductMetricsCollectionTime().substring(0,2) +
			":" +
			host.getProductMetricsCollectionTime().substring(2,4),
			propertiesSizes );
	writer.writePairedValueTable_Entry(rbh.getText("purge_interval"), 
			String.valueOf(host.getProductMetricsPurgeInterval()), propertiesSizes );
	writer.writePairedValueTable_Entry(rbh.getText("perf_details_purge_interval"), 
			String.valueOf(host.getPerformanceMetricsDetailsPurgeInterval()), propertiesSizes );
	writer.writePairedValueTable_Entry(rbh.getText("perf_summary_purge_interval"), 
			String.valueOf(host.getPerformanceMetricsSummaryPurgeInterval()), propertiesSizes );
	writer.writePairedValueTable_End();

	// Only the attached-node list takes the host; the other four tables list everything their data
	// managers return.
	processAttachedNodesList(writer, host);
	processProductMasterList(writer);
	processProductStatusSection(writer);
	processUserApplicationSection(writer);
	processHostVisibilitySection(writer);

	writer.removeInset();
}

/**
 * Process attached nodes
 */
private void processAttachedNodesList(AbstractReportWriter writer, Host host) {
	NodeDM nodeDM = null;
	// Set only after the table start succeeds, so the finally block writes a table end only for a
	// table that was actually opened.
	boolean tableStarted = false;
	try {
		int[] nodeSizes = {30, 100};
		writer.writePairedValueTable_Start(
				rbh.getText("attached_nodes"), 3);
		tableStarted = true;
		nodeDM = NetworkMRHelper.getNodeDM(hsrInfo.getDmBasicID());
		// Nodes are selected by the host's product IID, not by its system IID.
		Node[] nodes = nodeDM.getListByHost(host.getProductIID(), false);
		for (int j = 0; j < nodes.length; j++) {
			writer.writePairedValueTable_Entry(nodes[j].getAliasName(), 
					nodes[j].getDescription(), nodeSizes);
		}
	}
	catch (Exception ex) {
		logger.error("Error writing attached nodes list.", ex);
	}
	finally {
		if (tableStarted) {
			try {
				writer.writePairedValueTable_End();
			}
			catch (Exception ex) {
				logger.debug("Error closing attached nodes list.", ex);
			}
		}
	}
}

/**
 * List product masters
 */
private void processProductMasterList(AbstractReportWriter writer) {
	// Declared outside the try so the finally block can close the data set whatever happens.
	DataSet pmDS = null;
	ProductMasterDM pmDM = null;
	boolean tableStarted = false;
	try {
		int[] pmrlSizes = {30, 100};
		writer.writePairedValueTable_Start(
				rbh.getText("prod_master_release_level"), 3);
		tableStarted = true;
		pmDM = NetworkMRHelper.getProductMasterDM(hsrInfo.getDmBasicID());
		// getDataSet is called with null for the user, the filter and the sort.
		UserIdentity userID = null;
		SortField sortField = null;
		DataFilter dataFilter = null;
		// This inner catch logs failures while fetching or reading rows, so the outer catch sees
		// only failures in starting the table or getting the data manager.
		try {
			pmDS = pmDM.getDataSet(userID, dataFilter, sortField);
			DataSetList pmDSL = new DataSetList(pmDS);
			while (pmDSL.next()) {
				// Each row is cast to ProductMasterProxy; any other type throws
				// ClassCastException, which the inner catch logs, ending the list at that row.
				ProductMasterProxy pm = (ProductMasterProxy)pmDSL.get();
				writer.writePairedValueTable_Entry(pm.getName(),
						pm.getVersion(), 
						pmrlSizes);
			}
		} 
		catch (Exception ex) {
			logger.error("Error getting product master list.", ex);
		}
	}
	catch (Exception ex) {
		logger.error("Error writing product master list.", ex);
	}
	finally {
		// The data set is closed before the table end is written, and each step has its own catch
		// so that one failing does not skip the other.
		if (pmDS != null) {
			try {
				pmDS.close();
			}
			catch (Exception ex) {
				logger.debug("Error closing PM data set.", ex);
			}
		}
		if (tableStarted) {
			try {
				writer.writePairedValueTable_End();
			}
			catch (Exception ex) {
				logger.debug("Error closing PM list.", ex);
			}
		}
	}
}

/**
 * Process the product status section
 */
private void processProductStatusSection(AbstractReportWriter writer) {
	
	// Product Status details
	boolean tableStarted = false;
	ProductDefaultsDM prdDefDM = null;
	try {
		// Twelve columns. Each of the three "escalate_wait_time" headings follows the channel it
		// times: alert device, trap and program.
		String[] statusHeadings = {
				rbh.getText("product_name"),
				rbh.getText("status_retention"),
				rbh.getText("escalate_statuses"),
				rbh.getText("escalate_attention"),
				rbh.getText("escalate_warning"),
				rbh.getText("escalate_informational"),
				rbh.getText("alert_device_name"),
				rbh.getText("escalate_wait_time"),
				rbh.getText("send_trap"),
				rbh.getText("escalate_wait_time"),
				rbh.getText("escalate_program"),
				rbh.getText("escalate_wait_time")
		};
		// One array is reused for every row; all twelve slots are assigned on every pass, so no
		// value carries over from the previous row.
		ReportField[] stsFields = new ReportField[statusHeadings.length];
		// Twelve widths, one per heading, in the same order.
		int[] statusSizes = {11, 9, 8, 9, 8, 11, 11, 9, 9, 9, 11, 9};
		writer.writeTable_Start(statusHeadings, statusSizes, 
				rbh.getText("product_statuses"), 3, false);
		tableStarted = true;
	
		prdDefDM = NetworkMRHelper.getProductDefaultsDM(hsrInfo.getDmBasicID());
		ProductDefaults[] dfts = prdDefDM.getList();
		for (int d = 0; d < dfts.length; d++) {
			stsFields[0] = new ReportField(dfts[d].getName());
			stsFields[1] = new ReportField(String.valueOf(dfts[d].getStatusRetention()));
			// Escalation is Yes when any of four channels is enabled. SNMPv3 has no column of its
			// own, so a row with only SNMPv3 on shows Yes with columns 6 through 11 blank.
			boolean escalate = false;
			if (dfts[d].isCallUserExitProgram() 
					|| dfts[d].isSendAlertPage() 
					|| dfts[d].isSendSNMPTrap()
					|| dfts[d].isSendSNMPv3Trap()
					) {
				escalate = true;
			}
			stsFields[2] = new ReportField(Convert.booleanToYesNo(escalate));
			// Only when escalation is Yes are the three level flags shown; otherwise they are
			// blank so they cannot be misread.
			if (escalate) {
				stsFields[3] = new ReportField(Convert.booleanToYesNo(dfts[d].getEscalateAttention()));
				stsFields[4] = new ReportField(Convert.booleanToYesNo(dfts[d].getEscalateWarning()));
				stsFields[5] = new ReportField(Convert.booleanToYesNo(dfts[d].getEscalateInformational()));
			}
			else {
				stsFields[3] = new ReportField(" ");
				stsFields[4] = new ReportField(" ");
				stsFields[5] = new ReportField(" ");
			}
			if (dfts[d].isSendAlertPage()) {
				stsFields[6] = new ReportField(dfts[d].getEscalateDevice());
				stsFields[7] = new ReportField(getTime(dfts[d].getEscalateAlertWaitTime()));
			}
			else {
				stsFields[6] = new ReportField(" ");
				stsFields[7] = new ReportField(" ");
			}
			// Only isSendSNMPTrap controls the trap columns; when it is set the column always
			// shows Yes.
			if (dfts[d].isSendSNMPTrap()) {
				stsFields[8] = new ReportField(Convert.booleanToYesNo(true));
				stsFields[9] = new ReportField(getTime(dfts[d].getEscalateSNMPWaitTime()));
			}
			else {
				stsFields[8] = new ReportField(" ");
				stsFields[9] = new ReportField(" ");
			}
			if (dfts[d].isCallUserExitProgram()) {
				// Library and program are trimmed and joined with a slash, e.g. "LIB  " and "PGM "
				// give "LIB/PGM".
				stsFields[10] = new ReportField(dfts[d].getEscalateProgramLibrary().trim() + "/" + dfts[d].getEscalateProgram().trim());
				stsFields[11] = new ReportField(getTime(dfts[d].getEscalateUserExitProgramWaitTime()));
			}
			else {
				stsFields[10] = new ReportField(" ");
				stsFields[11] = new ReportField(" ");
				
			}
			writer.writeTable_Entry(stsFields, false);
		}
	}
	catch (Exception ex) {
		// Failures in this section are logged at debug level, unlike the node and product master
		// lists, which log at error level.
		logger.debug("Error writing product status section.", ex);
	}
	finally {
		if (tableStarted) {
			try {
				writer.writeTable_End(false);
			}
			catch (Exception ex) {
				logger.debug("Error ending product status section.", ex);
			}
		}
	}
}

/**
 * Process the application section
 */
private void processUserApplicationSection(AbstractReportWriter writer) {
	
	// User Application details
	boolean tableStarted = false;
	UserApplicationDM usrAppDM = null;
	try {
		// Same twelve columns and widths as the product status table, filled with the same rules
		// from each user application.
		String[] statusHeadings = {
				rbh.getText("user_application_name"),
				rbh.getText("status_retention"),
				rbh.getText("escalate_statuses"),
				rbh.getText("escalate_attention"),
				rbh.getText("escalate_warning"),
				rbh.getText("escalate_informational"),
				rbh.getText("alert_device_name"),
				rbh.getText("escalate_wait_time"),
				rbh.getText("send_trap"),
				rbh.getText("escalate_wait_time"),
				rbh.getText("escalate_program"),
				rbh.getText("escalate_wait_time")
		};
		ReportField[] stsFields = new ReportField[statusHeadings.length];
		int[] statusSizes = {11, 9, 8, 9, 8, 11, 11, 9, 9, 9, 11, 9};
		writer.writeTable_Start(statusHeadings, statusSizes, 
				rbh.getText("user_applications"), 3, false);
		tableStarted = true;
	
		usrAppDM = NetworkMRHelper.getUserApplicationDM(hsrInfo.getDmBasicID());
		UserApplication[] app = usrAppDM.getList();
		for (int d = 0; d < app.length; d++) {
			stsFields[0] = new ReportField(app[d].getName());
			stsFields[1] = new ReportField(String.valueOf(app[d].getStatusRetention()));
			// As in the product status table, SNMPv3 alone sets escalation to Yes but fills no
			// channel column.
			boolean escalate = false;
			if (app[d].isCallUserExitProgram() 
					|| app[d].isSendAlertPage() 
					|| app[d].isSendSNMPTrap()
					|| app[d].isSendSNMPv3Trap()) {
				escalate = true;
			}
			stsFields[2] = new ReportField(Convert.booleanToYesNo(escalate));
			if (escalate) {
				stsFields[3] = new ReportField(Convert.booleanToYesNo(app[d].getEscalateAttention()));
				stsFields[4] = new ReportField(Convert.booleanToYesNo(app[d].getEscalateWarning()));
				stsFields[5] = new ReportField(Convert.booleanToYesNo(app[d].getEscalateInformational()));
			}
			else {
				stsFields[3] = new ReportField(" ");
				stsFields[4] = new ReportField(" ");
				stsFields[5] = new ReportField(" ");
			}
			if (app[d].isSendAlertPage()) {
				stsFields[6] = new ReportField(app[d].getEscalateDevice());
				stsFields[7] = new ReportField(getTime(app[d].getEscalateAlertWaitTime()));
			}
			else {
				stsFields[6] = new ReportField(" ");
				stsFields[7] = new ReportField(" ");
			}
			if (app[d].isSendSNMPTrap()) {
				stsFields[8] = new ReportField(Convert.booleanToYesNo(true));
				stsFields[9] = new ReportField(getTime(app[d].getEscalateSNMPWaitTime()));
			}
			else {
				stsFields[8] = new ReportField(" ");
				stsFields[9] = new ReportField(" ");
			}
			if (app[d].isCallUserExitProgram()) {
				// Library and program are trimmed and joined with a slash, as in the product
				// status table.
				stsFields[10] = new ReportField(app[d].getEscalateProgramLibrary().trim() + "/" + app[d].getEscalateProgram().trim());
				stsFields[11] = new ReportField(getTime(app[d].getEscalateUserExitProgramWaitTime()));
			}
			else {
				stsFields[10] = new ReportField(" ");
				stsFields[11] = new ReportField(" ");
				
			}
			writer.writeTable_Entry(stsFields, false);
		}
	}
	catch (Exception ex) {
		logger.debug("Error writing user application section.", ex);
	}
	finally {
		if (tableStarted) {
			try {
				writer.writeTable_End(false);
			}
			catch (Exception ex) {
				logger.debug("Error ending user application section.", ex);
			}
		}
	}
}

/**
 * Host visibility section
 */
private void processHostVisibilitySection(AbstractReportWriter writer) {
	
	boolean tableStarted = false;
	HostVisibilityDM hvDM = null;
	try {
		// Three columns: address, port and whether nodes are included, with widths 40, 10 and 15.
		String[] hvHeadings = {
				rbh.getText("ip_address"),
				rbh.getText("ip_port"),
				rbh.getText("include_nodes")
			};
			ReportField[] hvFields = new ReportField[hvHeadings.length];
			int[] hvSizes = {40, 10, 15};
			writer.writeTable_Start(hvHeadings, hvSizes, 
					rbh.getText("host_visiblity"), 3, false);
			tableStarted = true;
			
			hvDM = NetworkMRHelper.getHostVisibilityDM(hsrInfo.getDmBasicID());
			// All visibility entries from the data manager are listed; none are filtered to this
			// host.
			HostVisibility[] hvs = hvDM.getList();
			for (int k = 0; k < hvs.length; k++) {
				hvFields[0] = new ReportField(hvs[k].getHostAddress());
				hvFields[1] = new ReportField(String.valueOf(hvs[k].getHostPort()));
				hvFields[2] = new ReportField(Convert.booleanToYesNo(hvs[k].getIncludeNodes()));
				writer.writeTable_Entry(hvFields, false);
			}
	}
	catch (Exception ex) {
		logger.debug("Error writing host visibility section.", ex);
	}
	finally {
		if (tableStarted) {
			try {
				writer.writeTable_End(false);
			}
			catch (Exception ex) {
				logger.debug("Error ending host visibility section.", ex);
			}
		}
	}
	
}

/**
 * Convert a number of seconds into a time stamp (hh:mm:ss)
 */
private String getTime(long numberOfSeconds) {
	
	// Builds the format "%02d", which zero-pads each part to at least two digits.
	String format = String.format("%%0%dd", 2);
	// The parts are split with remainder and division, e.g. 3725 gives seconds 3725 % 60 = 5,
	// minutes (3725 % 3600) / 60 = 2 and hours 3725 / 3600 = 1, which is "01:02:05". Hours are not
	// wrapped at 24, so 360000 gives "100:00:00".
	String seconds = String.format(format, numberOfSeconds % 60);
	String minutes = String.format(format, (numberOfSeconds % 3600) / 60);
	String hours = String.format(format, numberOfSeconds / 3600);
	return hours + ":" + minutes + ":" + seconds;
}

/**
 * Returns the same writer passed to the constructor, which run closes when it finishes normally.
 */
public AbstractReportWriter getWriter()
{
	return this.writer;
}
}
