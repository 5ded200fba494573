package com.elratia.common.core.reporting;

import java.util.ListResourceBundle;

/**
 * Texts of the classes in com.elratia.common.core.reporting.
 */
public class ReportingResources extends ListResourceBundle
{
	/**	Contents with the default Locale	**/
	static private final Object[][] contents =
	{
		{ "HTMLReportWriter_text_end_of_report", "End of Report" },
		{ "HTMLReportWriter_text_selection_criteria", "Selection Criteria" },
	};

	/**	Exposes key - value pairs.
	 *	@return The array of mappings, as {key, value} pairs.	**/
	protected Object[][] getContents()
	{
		return contents;
	}
}
