/*
 * Builds the security setup report by writing a header, then three sections in a fixed order (the
 * setup flag, users grouped by role, and role rights grouped by secured-object header), then a
 * footer, and finally closing the writer. Every section fetches its data managers through
 * NetworkMRHelper using the report info's DM id. Each section catches and logs its own failures,
 * so one broken section still leaves the others and the footer in place. The info object and the
 * writer are shared by all methods, and the writer is closed only at the end of run.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.reporting.ReportField;
import com.elratia.common.core.reporting.ReportSelectionCriteria;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.SecuredObject;
import com.elratia.network.core.busobj.SecuredObjectHeader;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.busobj.SecuredUser;
import com.elratia.network.core.busobj.SecuritySetup;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SecuredObjectDM;
import com.elratia.network.core.dm.SecuredObjectHeaderDM;
import com.elratia.network.core.dm.SecuredRoleDM;
import com.elratia.network.core.dm.SecuredUserDM;
import com.elratia.network.core.dm.SecuritySetupDM;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecuritySetupReport extends AbstractReportDefinition
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SecuritySetupReport.class);
	private static Logger logger = LogManager.getLogger(SecuritySetupReport.class);

	/**
	 * Report settings supplied by the caller: its DM id selects the data managers, and its name,
	 * description and system name go into the header.
	 */
	private SecuritySetupReportInfo	ssrInfo = null;
	/**
	 * Output target written by every section and closed at the end of run.
	 */
	private AbstractReportWriter writer = null;

	public SecuritySetupReport(SecuritySetupReportInfo ssrInfo, AbstractReportWriter writer)
	{
		this.ssrInfo = ssrInfo;
		this.writer = writer;
	}

	public void run()
	{
		try
		{
			// Empty filter array, since this report has no selection criteria to print in the
			// header.
			ReportSelectionCriteria[] filters = new ReportSelectionCriteria[0];
			writer.writeHeader(this.ssrInfo.getDescription(), filters, this.ssrInfo.getSystemName(), this.ssrInfo.getName());
			
			// The sections swallow their own exceptions, so only header, footer and close failures
			// reach the catches below.
			writeSetupSection(writer);
			writeSecuredRolesSection(writer);
			writeSecuredObjectSection(writer);
		
			writer.writeFooter();
			writer.closeReport();
		}
		catch (IOException iox)
		{
			// An IOException is wrapped separately so the message marks it as a file error; any
			// other failure is wrapped as a general error.
			throw new RuntimeException("File error producing the " + this.ssrInfo.getDescription() + ".", iox);
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Error producing the " + this.ssrInfo.getDescription() + ".", ex);
		}
	}

	/**
	 * Writes one table row per user of each role, with the role name shown only on that role's
	 * first row; for example, role ADMIN with users A and B gives the rows "ADMIN | A" and " | B".
	 * A role with no users adds no rows.
	 */
	private void writeSecuredRolesSection(AbstractReportWriter writer)
	{
		boolean headingWritten = false;

		try
		{			
			SecuredRoleDM srDM = NetworkMRHelper.getSecuredRoleDM(this.ssrInfo.getDmBasicID());
			SecuredUserDM suDM = NetworkMRHelper.getSecuredUserDM(this.ssrInfo.getDmBasicID());
			SecuredRole[] srs = srDM.getList();
			
			String[] srHeadings = {rbh.getText("role"), rbh.getText("secured_user")};
			// One array is reused for every row; both slots are reassigned before each entry is
			// written.
			ReportField[] srFields = new ReportField[srHeadings.length];
			int[] srSizes = {20, 60};

			writer.writeTable_Start(srHeadings, srSizes, rbh.getText("secured_users_by_role"), 3, false);
			// Set only after the table start succeeds, so the finally block ends only a table that
			// was actually opened.
			headingWritten = true;

			for (int r = 0; r < srs.length; r++)
			{
				SecuredRole role = srs[r];
				SecuredUser[] users = suDM.getListByRole(role.getObjectID());
				
				String roleTitle = role.getName();
				for (int i = 0; i < users.length; i++)
				{
					SecuredUser user = users[i];
					srFields[0] = new ReportField(roleTitle);
					// Blanks the title after the first row so later rows of the same role leave
					// the first column empty.
					if (roleTitle.length() > 0)
						roleTitle = "";
					
					srFields[1] = new ReportField(user.getName());
					
					writer.writeTable_Entry(srFields, false);
				}
			}
		}
		catch (Exception ex)
		{
			// A failure stops the rest of this section, but the table end and the later sections
			// still run.
			SecuritySetupReport.logger.error("Error writing Secured Role section.", ex);
		}
		finally
		{
			if (headingWritten)
			{
				try
				{
					writer.writeTable_End(false);
				}
				catch (Exception ex)
				{
					SecuritySetupReport.logger.debug("Ignored error.", ex);
				}
			}
		}
	}
	
	/**
	 * Writes one row per secured object under each header, with the header description on the
	 * first row only, then the role name and a yes in the column matching the object's rights
	 * value. Because the rights value is compared against each constant in turn, a row has at most
	 * one yes, and a value matching none leaves all four columns blank.
	 */
	private void writeSecuredObjectSection(AbstractReportWriter writer)
	{
		boolean headingWritten = false;

		try
		{			
			SecuredRoleDM srDM = NetworkMRHelper.getSecuredRoleDM(this.ssrInfo.getDmBasicID());
			SecuredObjectHeaderDM sohDM = NetworkMRHelper.getSecuredObjectHeaderDM(this.ssrInfo.getDmBasicID());
			SecuredObjectDM soDM = NetworkMRHelper.getSecuredObjectDM(this.ssrInfo.getDmBasicID());

			String[] soHeadings = {rbh.getText("secured_object"), rbh.getText("role"),
									rbh.getText("exclude"), rbh.getText("change"),
									rbh.getStdMsg("view_noun"), rbh.getText("use")};
			ReportField[] soFields = new ReportField[soHeadings.length];
			int[] soSizes = {20, 15, 10, 10, 10, 10};

			writer.writeTable_Start(soHeadings, soSizes, rbh.getText("secured_roles_by_secured_object"), 3, false);
			headingWritten = true;
						
			SecuredObjectHeader[] sohs = sohDM.getList();			
			logger.trace("Processing " + sohs.length + "Secured Object Headers.");
			for (int i = 0; i < sohs.length; i++)
			{
				SecuredObjectHeader soh = sohs[i];
				logger.trace("Processing Secured Object Header: " + soh.getDescription());
				
				SecuredObject[] sos = soDM.getListByHeader(soh.getObjectID());
				logger.trace("Processing " + sos.length + "Secured Objects.");
				
				String sohTitle = soh.getDescription();

				for (int j = 0; j < sos.length; j++)
				{
					SecuredObject so = sos[j];

					soFields[0] = new ReportField(sohTitle);
					if (sohTitle.length() > 0)
						sohTitle = "";
					
					try
					{
						// A role that can't be loaded doesn't stop the table; the row shows the
						// raw role OID in parentheses instead, e.g. "(42)".
						SecuredRole role = srDM.get(new ObjectID(so.getRoleOID()));
						soFields[1] = new ReportField(role.getName());
					}
					catch (Exception ex)
					{
						logger.debug("Error retrieving role (" + so.getRoleOID() + ").", ex);
						soFields[1] = new ReportField("(" + so.getRoleOID() + ")");
					}
					
					if (so.getRights() == SecuredObject.RIGHTS_EXCLUDE)
						soFields[2] = new ReportField(rbh.getStdMsg("yes"));
					else
						soFields[2] = new ReportField("");

					if (so.getRights() == SecuredObject.RIGHTS_CHANGE)
						soFields[3] = new ReportField(rbh.getStdMsg("yes"));
					else
						soFields[3] = new ReportField("");

					if (so.getRights() == SecuredObject.RIGHTS_VIEW)
						soFields[4] = new ReportField(rbh.getStdMsg("yes"));
					else
						soFields[4] = new ReportField("");

					if (so.getRights() == SecuredObject.RIGHTS_USE)
						soFields[5] = new ReportField(rbh.getStdMsg("yes"));
					else
						soFields[5] = new ReportField("");
					
					writer.writeTable_Entry(soFields, false);
				}
			}				
		}
		catch (Exception ex)
		{
			SecuritySetupReport.logger.error("Error writing Secured Object section.");
		}
		finally
		{
			if (headingWritten)
			{
				try
				{
					writer.writeTable_End(false);
				}
				catch (Exception ex)
				{
					SecuritySetupReport.logger.debug("Ignored error.", ex);
				}
			}
		}
	}
	
	/**
	 * Writes a paired-value table with a single yes/no entry for whether security is enabled. A
	 * missing DM raises a NullPointerException that the outer catch logs as an error. A failed or
	 * null fetch returns quietly with only a debug message and writes no table.
	 */
	private void writeSetupSection(AbstractReportWriter writer)
	{
		try
		{
			int[] setupPVSizes = {40, 90};

			SecuritySetup securitySetup = null;
			SecuritySetupDM securitySetupDM = NetworkMRHelper.getSecuritySetupDM(this.ssrInfo.getDmBasicID());
			
			if (securitySetupDM == null)
				throw new NullPointerException("Security Setup DM is not present.");
			
			try
			{
				securitySetup = securitySetupDM.get();
			}
			catch (Exception ex)
			{
				SecuritySetupReport.logger.debug("Error retrieving Security Setup values.", ex);
				return;
			}
			
			if (securitySetup == null)
			{
				SecuritySetupReport.logger.debug("The Security Setup object is null.");
				return;
			}
			
			boolean useSecurityStarted = false;

			try
			{
				writer.writePairedValueTable_Start(rbh.getText("security_setup"), 3);
				// Set after the start succeeds so the finally block ends only a table that was
				// opened, even if the entry write fails.
				useSecurityStarted = true;
				
				String useNetworkSecurity = Convert.booleanToYesNo(securitySetup.isUseSecurity());
				writer.writePairedValueTable_Entry(rbh.getText("enable_security"),useNetworkSecurity,setupPVSizes);
			}
			finally
			{
				if (useSecurityStarted)
					writer.writePairedValueTable_End();
			}
		}
		catch (Exception ex)
		{
			SecuritySetupReport.logger.error("Error writing Setup section of the report.", ex);
		}
	}

	/**
	 * Exposes the writer given at construction.
	 */
	public AbstractReportWriter getWriter()
	{
		return this.writer;
	}
}
