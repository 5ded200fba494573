package com.elratia.common.as400.reporting;

import java.util.ListResourceBundle;

/**
 * English message texts for this package. Each key is the class name, an underscore, then the
 * short key that class passes to its ResourceBundleHandler.
 */
public class ReportingResources extends ListResourceBundle {

	/**
	 * Renaming SCSReportWriter means renaming these keys too, because the key prefix is the class
	 * name.
	 */
	private final static Object[][] contents = new String[][] {
			{ "SCSReportWriter_text_page", "Page" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "SCSReportWriter_text_selection_criteria", "Selection Criteria" } }; //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
