/*
 * Supplies the English strings for the reporting screens as a ListResourceBundle, each row pairing
 * a lookup key with its text. Keys starting stdMsg_ hold the shared messages, the rest carry a
 * screen name such as ReportTrackerFrame or ReportDialog; the ReportTrackerFrame_text_ entries end
 * in the same names that frame passes to getText, such as title, canceled and show_report.
 */
package com.elratia.network.gui.explorer.reporting;

import java.util.ListResourceBundle;

public class ReportingResources extends ListResourceBundle 
{

/**
 * Texts with {0} and {1} take arguments at lookup: the report panels pass the report name for
 * incorrect_report_error, and invalid_date_range_error expects the end date first and the start
 * date second.
 */
static private final Object[][] contents = 
{
	{ "stdMsg_report_setup", "Report Setup" },
	{ "stdMsg_report_selection", "Report Selection" },
	{ "stdMsg_incorrect_report_error", "Incorrect report name: {0}" },
	{ "stdMsg_reporting_error", "Reporting Error" },
	{ "stdMsg_invalid_date_range_error", "End Date {0} must be after Start Date {1}" },
	{ "stdMsg_invalid_start_date_error", "Start Date is required" },
	{ "stdMsg_invalid_end_date_error", "End Date is required" },
	{ "stdMsg_invalid_time_error", "Start time must be before end time." },
	{ "stdMsg_include_history", "Include History" },
	{ "stdMsg_include_history", "Include History" },
	{ "stdMsg_include_history", "Include History" },
	{ "stdMsg_date_selection", "Date Selection" },
	{ "stdMsg_metrics", "Metrics to Include" },
	
	{ "StatusHistoryReportPanel_text_system_node", "System (Node)" },
	{ "ProductMetricsReportPanel_text_system_node", "System (Node)" },
	{ "PerformanceMetricsReportPanel_text_system_node", "System (Node)" },

	{ "ReportDialog_text_html_preview", "HTML Preview" },
	{ "ReportDialog_text_output_options", "Output Options" },
	{ "ReportDialog_msg_html_preview_mnemonic", "P" },
	{ "ReportDialog_msg_schedule_verb_mnemonic", "S" },
	{ "ReportDialog_msg_submit_verb_mnemonic", "U" },
	{ "ReportDialog_msg_generating_html_error", "Error Generating HTML" },
	{ "ReportDialog_msg_submitting_report_error", "Error Submitting Report" },
	{ "ReportDialog_msg_scheduling_report_error", "Error Scheduling Report" },
	{ "ReportDialog_msg_pcml_error", "PCML Error." },
	{ "ReportDialog_text_report_submission_messages", "Report Submission Messages" },
	{ "ReportDialog_msg_report_submitted", "{0} was submitted." },
	{ "ReportDialog_msg_report_not_submitted", "{0} was not submitted." },
	
	{ "ReportTrackerFrame_text_title", "Report Preview Progress" },
	{ "ReportTrackerFrame_text_this_window_will_cancel", "Closing this window will cancel the currently running preview." },
	{ "ReportTrackerFrame_text_this_window_will_cancel_all", "Closing this window will cancel all of the currently running previews." },
	{ "ReportTrackerFrame_text_unable_to_view_the_file", "Unable to view the file " },
	{ "ReportTrackerFrame_text_error_details", "Error details" },
	{ "ReportTrackerFrame_text_unable_to_build_the_report_preview", "Unable to build the report preview." },
	{ "ReportTrackerFrame_text_cancel", "Cancel" },
	{ "ReportTrackerFrame_text_canceled", "Canceled" },
	{ "ReportTrackerFrame_text_show_report", "Show Report" },
	{ "ReportTrackerFrame_text_finished", "Finished" },
	{ "ReportTrackerFrame_text_show_details", "Show Details" },
	{ "ReportTrackerFrame_text_failed", "Failed" },	
	{ "ReportTrackerFrame_text_building_report_preview", "Building report preview" },
};

protected Object[][] getContents()
{
	// Returns the same static table on each call; ListResourceBundle builds its key lookup from
	// it.
	return contents;
}

}
