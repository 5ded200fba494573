/*
 * Describes the host setup report to the reporting framework and packs its only parameter, the
 * system name, into a fixed 9-character string and reads it back. For names of up to eight
 * characters, formatReportParms and loadReportParms undo each other. getReportDef hands this info
 * to a HostSetupReport together with the writer.
 */
package com.elratia.network.core.reporting;

import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Report info for the host setup report. Its parameter string holds only the system name.
 */
public class HostSetupReportInfo extends AbstractReportInfo {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostSetupReportInfo.class);

	private static final long serialVersionUID = -2214309912742683106L;

	public static final String REPORT_NAME = "RBN401J";

	@Override
	public String getName() {
		return REPORT_NAME;
	}

	@Override
	public String getDescription() {
		return rbh.getText("host_setup_report");
	}

	@Override
	public String getReportXRKey() {
		return "NETREPORT RBN401J";
	}

	@Override
	public String getDefaultScheduleJobName() {
		return "";
	}
	
	@Override
	public String getDefaultScheduleDescription() {
		return (rbh.getText("host_setup_report"));
	}

	@Override
	public void validateParms() {
		if (this.getSystemName() == null) {
			throw new NullPointerException("System Name is required.");
		}
	}

	@Override
	public String formatReportParms() {
		// Fills nine blanks, overlays the name cut to eight characters, and puts a marker in the
		// ninth place. For example, "abc" becomes "abc     X" and "LONGSYSTEMNAME" becomes
		// "LONGSYSTX". validateParms must pass first, because a null name fails at value.length().
		int len = 9;
		StringBuffer sb = new StringBuffer(len);

		for (int i = 0; i < len; i++) {
			sb.append(" ");
		}

		String value = this.getSystemName();

		if (value.length() > 8) {
			value = value.substring(0, 8);
		}

		sb.replace(0, value.length(), value);
		sb.replace(8, 9, "X");
		return sb.toString();
	}

	@Override
	public void loadReportParms(String parms) {
		if (parms.length() != 9) {
			throw new IllegalArgumentException("The parameter string must be 9 characters (including dummy character.");
		}
		String wrk;

		// Takes the first eight characters, trims the padding and upper-cases the result, so "abc
		// X" loads as "ABC". The ninth character is never read.
		wrk = parms.substring(0, 8).trim().toUpperCase();
		this.setSystemName(wrk);
	}

	@Override
	public AbstractReportDefinition getReportDef(AbstractReportWriter writer) {
		return new HostSetupReport(this, writer);
	}

}
