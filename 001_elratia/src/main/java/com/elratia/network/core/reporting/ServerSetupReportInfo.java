/*
 * Describes the server setup report with a fixed name, cross-reference key and localized
 * description. It converts the system name to and from a nine-character parameter string and,
 * through getReportDef, supplies a ServerSetupReport bound to a given writer.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.util.ResourceBundleHandler;

public class ServerSetupReportInfo extends AbstractReportInfo
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ServerSetupReportInfo.class);
	private static final long serialVersionUID = -2742275867308031780L;
	public static final String REPORT_NAME = "RBN405J";

	@Override
	public String getName()
	{
		return "RBN405J";
	}

	@Override
	public String getDescription()
	{
		return ServerSetupReportInfo.rbh.getText("server_setup_report");
	}

	@Override
	public String getReportXRKey()
	{
		return "NETREPORT RBN405J";
	}
	
	@Override
	public String getDefaultScheduleJobName()
	{
		return "";
	}
	
	@Override
	public String getDefaultScheduleDescription()
	{
		return ServerSetupReportInfo.rbh.getText("server_setup_report");
	}

	@Override
	public void validateParms()
	{
		// formatReportParms dereferences the system name, so a null one is rejected here first.
		if (this.getSystemName() == null)
			throw new NullPointerException("System Name is required.");
	}

	@Override
	public String formatReportParms()
	{
		// Builds nine spaces, overlays the system name cut to eight characters at the start, and
		// puts a constant X in the last position; for example, "PROD" becomes "PROD    X".
		int len = 9;
		StringBuffer sb = new StringBuffer(len);

		for (int i = 0; i < len; i++)
		{
			sb.append(" ");
		}

		String value = this.getSystemName();
		if (value.length() > 8)
			value = value.substring(0, 8);
		sb.replace(0, value.length(), value);

		// Dummy parm, always the same
		sb.replace(8, 9, "X");

		return sb.toString();
	}
	
	@Override
	public void loadReportParms(String parms)
	{
		// Any string not exactly nine characters long is rejected. Otherwise the first eight
		// characters, trimmed and upper-cased, become the system name, and the ninth is dropped.
		if (parms.length() != 9)
			throw new IllegalArgumentException("The parameter string must be 9 characters (including dummy character.");

		String wrk = parms.substring(0, 8).trim().toUpperCase();
		this.setSystemName(wrk);
	}

	@Override
	public AbstractReportDefinition getReportDef(AbstractReportWriter writer)
	{
		return new ServerSetupReport(this, writer);
	}
}
