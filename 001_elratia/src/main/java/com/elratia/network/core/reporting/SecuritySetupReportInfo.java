/*
 * Describes the security setup report: its fixed name, localized description and cross-reference
 * key. It packs the system name into a nine-character parameter string and back, and getReportDef
 * creates the SecuritySetupReport that writes the report.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.util.ResourceBundleHandler;

public class SecuritySetupReportInfo extends AbstractReportInfo
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SecuritySetupReportInfo.class);
	private static final long serialVersionUID = 1060779118771880791L;
	public static final String REPORT_NAME = "RBN404J";

	@Override
	public String getName()
	{
		return "RBN404J";
	}

	@Override
	public String getDescription()
	{
		return SecuritySetupReportInfo.rbh.getText("security_setup_report");
	}

	@Override
	public String getReportXRKey()
	{
		return "NETREPORT RBN404J";
	}
	
	@Override
	public String getDefaultScheduleJobName()
	{
		return "";
	}
	
	@Override
	public String getDefaultScheduleDescription()
	{
		return SecuritySetupReportInfo.rbh.getText("security_setup_report");
	}

	@Override
	public void validateParms()
	{
		// Required because formatReportParms reads the system name's length without a null check.
		if (this.getSystemName() == null)
			throw new NullPointerException("System Name is required.");
	}

	@Override
	public String formatReportParms()
	{
		// Layout: positions 0-7 hold the system name, left-aligned and padded with spaces, and
		// position 8 holds a fixed X. For example, "SYS1" gives "SYS1    X", and a ten-character
		// name is cut to eight.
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
		if (parms.length() != 9)
			throw new IllegalArgumentException("The parameter string must be 9 characters (including dummy character.");

		// Reverses formatReportParms: the first eight characters, trimmed and upper-cased, become
		// the system name, and the trailing character is ignored.
		String wrk = parms.substring(0, 8).trim().toUpperCase();
		this.setSystemName(wrk);
	}

	@Override
	public AbstractReportDefinition getReportDef(AbstractReportWriter writer)
	{
		return new SecuritySetupReport(this, writer);
	}
}
