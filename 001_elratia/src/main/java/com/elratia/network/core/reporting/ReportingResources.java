/*
 * Supplies the English text for the reporting screens and printouts as a ListResourceBundle. Each
 * text is looked up by a string key whose prefix names the report or report-info class that uses
 * it, followed by text_ for labels or msg_ for messages. Entries with {0} and {1} are patterns
 * whose placeholders are filled in by position. If such a pattern goes through
 * java.text.MessageFormat, a doubled quote such as '' prints as one quote. As a class with no
 * locale suffix in its name, it is the base bundle that ResourceBundle.getBundle falls back to
 * when no locale-specific variant exists.
 */
package com.elratia.network.core.reporting;

import java.util.ListResourceBundle;

/**
 * Resource bundle class for the reports.
 */
public class ReportingResources extends ListResourceBundle
{
	/**
	 * The resources used for the reports.
	 */
	private final static Object[][] contents = new String[][] {

		{ "AbstractReportInfo_text_all_dates", "All Dates" },
		{ "AbstractReportInfo_text_today", "Today" },
		{ "AbstractReportInfo_text_yesterday", "Yesterday" },
		{ "AbstractReportInfo_text_month_to_date", "Month to Date" },
		{ "AbstractReportInfo_text_year_to_date", "Year to Date" },
		{ "AbstractReportInfo_text_up_to_include_date", "Up to and Including Date" },
		{ "AbstractReportInfo_text_on_or_after_date", "On or After Date" },
		{ "AbstractReportInfo_text_date_range", "Date Range" },
		{ "AbstractReportInfo_msg_output_queue_exceeds_max", "Output Queue exceeds maximum length of 10." },
		{ "AbstractReportInfo_msg_output_queue_library_exceeds_max", "Output Queue library exceeds maximum length of 10." },
		{ "AbstractReportInfo_msg_invalid_qualified_queue_name", "The qualified Output Queue Name {0}/{1} is not valid." },
		{ "AbstractReportInfo_msg_output_queue_required", "An Output Queue is required for Spooled File output." },
		{ "AbstractReportInfo_msg_output_queue_library_required", "An Output Queue Library is required for Spooled File output." },
		{ "AbstractReportInfo_msg_output_queue_library_not_exist", "Library {0} does not exist." },
		{ "AbstractReportInfo_msg_output_queue_not_exist_in_library", "Output Queue {0} in library {1} does not exist, or you are not authorized to use it." },
		{ "AbstractReportInfo_msg_ifs_output_path_required", "An IFS Output Path is required for HTML output." },
		{ "AbstractReportInfo_msg_not_start_with_slash", "An IFS Output Path must start with a /." },
		{ "AbstractReportInfo_msg_only_root_end_with_slash", "Only the root IFS path (''/'') can end with a /." },
		{ "AbstractReportInfo_msg_contains_joined_slashes", "Invalid IFS Output path.  It contains joined /''s." },
		{ "AbstractReportInfo_msg_invalid_ifs_output_path", "The IFS Output Path {0} is not valid." },
		
		{ "GoodMorningReport_text_date_selection_type", "Date Selection Type" },
		{ "GoodMorningReport_text_start_date", "Start Date" },
		{ "GoodMorningReport_text_end_date", "End Date" },
		{ "GoodMorningReport_text_consolidated_report", "Consolidated Report" },
		{ "GoodMorningReport_msg_user_not_authorized", "User {0} is not authorized to reports on {1}." },
		{ "GoodMorningReport_text_statuses", "Statuses" },
		{ "GoodMorningReport_text_statuses_by_status", "Statuses by Status" },
		{ "GoodMorningReport_text_to_be_acknowledged", "Waiting to be Acknowledged" },
		{ "GoodMorningReport_text_acknowledged", "Acknowledged" },
		{ "GoodMorningReport_text_total", "Total" },
		{ "GoodMorningReport_text_statuses_by_severity", "Statuses by Severity" },
		{ "GoodMorningReport_text_undefined", "Undefined" },
		{ "GoodMorningReport_text_statuses_by_node", "Statuses by Node" },
		{ "GoodMorningReport_text_packets", "Packets" },
		{ "GoodMorningReport_text_packets_by_status", "Packets by Status" },
		{ "GoodMorningReport_text_total_packets", "Total Packets" },
		{ "GoodMorningReport_text_total_distributions", "Total Distributions" },
		{ "GoodMorningReport_text_distributions_pending", "Distributions Pending" },
		{ "GoodMorningReport_text_distributions_processing", "Distributions Processing" },
		{ "GoodMorningReport_text_distributions_installed", "Distributions Installed" },
		{ "GoodMorningReport_text_distributions_reversed", "Distributions Reversed" },
		{ "GoodMorningReport_text_distributions_failed", "Distributions Failed" },
		{ "GoodMorningReport_text_distributions_undefined", "Distributions Undefined" },
		{ "GoodMorningReport_text_packets_by_user", "Packets by User" },
		{ "GoodMorningReport_text_distributions_by_node", "Distributions by Node" },

		{ "GoodMorningReportInfo_text_good_morning_report", "Good Morning Report" },

		{ "HostSetupReport_text_listening_port", "Listening Port" },
		{ "HostSetupReport_text_notification_port", "Notification Port" },
		{ "HostSetupReport_text_attached_nodes", "Attached Nodes" },
		{ "HostSetupReport_text_prod_master_release_level", "Product Master Release Levels" },
		{ "HostSetupReport_text_snmp_agent_address", "SNMP Agent Address" },
		{ "HostSetupReport_text_product_name", "Product Name" },
		{ "HostSetupReport_text_product_statuses", "Product Statuses" },
		{ "HostSetupReport_text_status_retention", "Status Retention" },
		{ "HostSetupReport_text_escalate_statuses", "Escalate Statuses" },
		{ "HostSetupReport_text_escalate_attention", "Escalate Attention" },
		{ "HostSetupReport_text_escalate_warning", "Escalate Warning" },
		{ "HostSetupReport_text_escalate_informational", "Escalate Informational" },
		{ "HostSetupReport_text_escalate_wait_time", "Escalate Wait Time" },
		{ "HostSetupReport_text_alert_device_name", "Robot Alert Device Name" },
		{ "HostSetupReport_text_collection_time", "Product Metrics Collection Time" },
		{ "HostSetupReport_text_purge_interval", "Product Metrics Purge Interval" },
		{ "HostSetupReport_text_send_trap", "Send Trap" },
		{ "HostSetupReport_text_escalate_program", "Escalation Program" },
		{ "HostSetupReport_text_user_application_name", "User Application Name" },
		{ "HostSetupReport_text_user_applications", "User Applications" },
		{ "HostSetupReport_text_host_visiblity", "Host Visibility" },
		{ "HostSetupReport_text_ip_address", "IP Address" },
		{ "HostSetupReport_text_ip_port", "IP Port" },
		{ "HostSetupReport_text_include_nodes", "Include Nodes" },
		{ "HostSetupReport_text_perf_details_purge_interval", "Performance Metrics Details Purge Interval" },
		{ "HostSetupReport_text_perf_summary_purge_interval", "Performance Metrics Summary Purge Interval" },

		{ "HostSetupReportInfo_text_host_setup_report", "Host Setup Report" },

		{ "NodeSetupReport_text_node_properties", "Node Properties" },
		{ "NodeSetupReport_text_listening_port", "Listening Port" },
		{ "NodeSetupReport_text_notification_port", "Notification Port" },
		{ "NodeSetupReport_text_primary_host_address", "Primary Host Address" },
		{ "NodeSetupReport_text_primary_host_port", "Primary Host Port" },
		{ "NodeSetupReport_text_alternate_host_address", "Alternate Host Address" },
		{ "NodeSetupReport_text_alternate_host_port", "Alternate Host Port" },
		{ "NodeSetupReport_text_escalate_attention", "Escalate Attention" },
		{ "NodeSetupReport_text_escalate_warning", "Escalate Warning" },
		{ "NodeSetupReport_text_escalate_informational", "Escalate Informational" },
		{ "NodeSetupReport_text_product_release_levels", "Product Release Levels" },
		{ "NodeSetupReport_text_product_name", "Product Name" },
		{ "NodeSetupReport_text_product_metrics", "Product Metrics" },
		{ "NodeSetupReport_text_product_statuses", "Product Statuses" },
		{ "NodeSetupReport_text_metrics_collection", "Metrics Collection" },
		{ "NodeSetupReport_text_notification_port", "Notification Port" },

		{ "NodeSetupReport_text_performance_metrics", "Performance Metrics" },
		{ "NodeSetupReport_text_performance_metrics_collection", "Collect Performance Metrics" },
		{ "NodeSetupReport_text_perf_collection_interval", "Performance Metrics Collection Interval" },
		{ "NodeSetupReport_text_enable_metrics_thresholds", "Enable Performance Metrics Thresholds" },
		{ "NodeSetupReport_text_performance_metrics_thresholds", "Performance Metrics Thresholds" },
		{ "NodeSetupReport_text_metric_name", "Metric" },
		{ "NodeSetupReport_text_metric_details", "Disk/Memory Pool" },
		{ "NodeSetupReport_text_metric_details_any", "Any" },
		{ "NodeSetupReport_text_attention_threshold", "Attention" },
		{ "NodeSetupReport_text_warning_threshold", "Warning" },
		{ "NodeSetupReport_text_informational_threshold", "Informational" },
		{ "NodeSetupReport_text_collection_interval_fifteen_seconds", "15 Seconds" },
		{ "NodeSetupReport_text_collection_interval_thirty_seconds", "30 Seconds" },
		{ "NodeSetupReport_text_collection_interval_one_minute", "1 Minute" },
		{ "NodeSetupReport_text_collection_interval_five_minutes", "5 Minutes" },
		{ "NodeSetupReport_text_collection_interval_fifteen_minutes", "15 Minutes" },
		{ "NodeSetupReport_text_collection_interval_thirty_minutes", "30 Minutes" },
		{ "NodeSetupReport_text_collection_interval_sixty_minutes", "60 Minutes" },

		{ "NodeSetupReportInfo_text_node_setup_report", "Node Setup Report" },

		{ "PacketHistoryReport_text_host_date_time", "Host Date/Time" },
		{ "PacketHistoryReport_text_install_date", "Install Date" },
		{ "PacketHistoryReport_text_install_now", "Install Now" },
		{ "PacketHistoryReport_text_details", "Details" },
		{ "PacketHistoryReport_text_date_selection_type", "Date Selection Type" },
		{ "PacketHistoryReport_text_product_filter", "Product Filter" },

		{ "PacketHistoryReportInfo_text_packet_history_report", "Packet History Report" },

		{ "ProductMetricsReport_text_system_node", "System (Node)" },
		{ "ProductMetricsReport_text_all_nodes", "All Nodes" },
		{ "ProductMetricsReport_text_all_products", "All Products" },
		{ "ProductMetricsReport_text_date_selection", "Date Selection" },
		{ "ProductMetricsReport_msg_acknowledged_by", "Date/Time Acknowledged: {0}  Acknowledged By:  {1}" },
		{ "ProductMetricsReport_text_no_stats_collected", "No Statistics Collected." },
		{ "ProductMetricsReport_text_node_start_date", "Node Start Date" },
		{ "ProductMetricsReport_text_node_end_date", "Node End Date" },
		{ "ProductMetricsReport_text_consolidated_report", "Consolidated Report" },
		{ "ProductMetricsReport_text_node_date_time", "Node Date/Time" },
		{ "ProductMetricsReport_text_host_date_time", "Host Date/Time" },
		{ "ProductMetricsReport_text_description", "Description" },
		{ "ProductMetricsReport_text_value", "Value" },
		{ "ProductMetricsReport_text_undefined", "Undefined" },

		{ "ProductMetricsReportInfo_text_product_metrics_report", "Product Metrics Report" },

		{ "PerformanceMetricsReport_text_system_node", "System (Node)" },
		{ "PerformanceMetricsReport_text_all_nodes", "All Nodes" },
		{ "PerformanceMetricsReport_text_metrics", "Metrics" },
		{ "PerformanceMetricsReport_text_all_metrics", "All Metrics" },
		{ "PerformanceMetricsReport_text_date_selection", "Date Selection" },
		{ "PerformanceMetricsReport_text_no_stats_collected", "No Statistics Collected." },
		{ "PerformanceMetricsReport_text_node_start_date", "Node Start Date" },
		{ "PerformanceMetricsReport_text_node_end_date", "Node End Date" },
		{ "PerformanceMetricsReport_text_collection_date_time", "Collection Date/Time" },
		{ "PerformanceMetricsReport_text_node_date_time", "Node Date/Time" },
		{ "PerformanceMetricsReport_text_host_date_time", "Host Date/Time" },
		{ "PerformanceMetricsReport_text_description", "Description" },
		{ "PerformanceMetricsReport_text_value", "Value" },
		{ "PerformanceMetricsReport_text_status", "Status" },
		{ "PerformanceMetricsReport_text_attention", "Attention" },
		{ "PerformanceMetricsReport_text_warning", "Warning" },
		{ "PerformanceMetricsReport_text_info", "Informational" },
		{ "PerformanceMetricsReport_text_undefined", "Undefined" },
		{ "PerformanceMetricsReport_text_consolidated_report", "Consolidated Report" },

		{ "PerformanceMetricsReportInfo_text_performance_metrics_report", "Performance Metrics Report" },
		{ "PerformanceMetricsReportInfo_text_all_metrics", "All Metrics" },
		{ "PerformanceMetricsReportInfo_text_system_status", "System Status" },
		{ "PerformanceMetricsReportInfo_text_memory_pools", "Memory Pools" },
		{ "PerformanceMetricsReportInfo_text_disks", "Disk Units" },

		{ "SecuritySetupReport_text_role", "Role" },
		{ "SecuritySetupReport_text_secured_user", "Secured User" },
		{ "SecuritySetupReport_text_secured_users_by_role", "Secured Users by Role" },
		{ "SecuritySetupReport_text_secured_object", "Secured Object" },
		{ "SecuritySetupReport_text_exclude", "Exclude" },
		{ "SecuritySetupReport_text_change", "Change" },
		{ "SecuritySetupReport_text_use", "Use" },
		{ "SecuritySetupReport_text_security_setup", "Security Setup" },
		{ "SecuritySetupReport_text_enable_security", "Enable Security" },
		{ "SecuritySetupReport_text_secured_roles_by_secured_object", "Secured Roles by Secured Object" },

		{ "SecuritySetupReportInfo_text_security_setup_report", "Security Setup Report" },

		{ "ServerSetupReport_text_operating_system", "Operating System" },
		{ "ServerSetupReport_text_hardware_key", "Hardware Key" },
		{ "ServerSetupReport_text_model_number", "Model Number" },
		{ "ServerSetupReport_text_serial_number", "Serial Number" },
		{ "ServerSetupReport_text_processor_feature_code", "Processor Feature Code" },
		{ "ServerSetupReport_text_partition_number", "Partition Number" },
		{ "ServerSetupReport_text_physical_memory", "Physical Memory" },
		{ "ServerSetupReport_text_number_of_processors", "Number of Processors" },
		{ "ServerSetupReport_text_processor_type", "Processor Type" },
		{ "ServerSetupReport_text_processor_speed", "Processor Speed" },
		{ "ServerSetupReport_text_no_other_info", "No other information available" },
		{ "ServerSetupReport_text_no_other_info_not_connected", "No other information available...system is not connected as a Robot Network V10 Node" },

		{ "ServerSetupReportInfo_text_server_setup_report", "Server Setup Report" },

		{ "StatusHistoryReport_text_system_node", "System (Node)" },
		{ "StatusHistoryReport_text_all_nodes", "All Nodes" },
		{ "StatusHistoryReport_text_all_products", "All Products" },
		{ "StatusHistoryReport_text_date_selection", "Date Selection" },
		{ "StatusHistoryReport_msg_acknowledged_by", "Date/Time Acknowledged: {0}  Acknowledged By:  {1}" },
		{ "StatusHistoryReport_text_node_start_date", "Node Start Date" },
		{ "StatusHistoryReport_text_node_end_date", "Node End Date" },
		{ "StatusHistoryReport_text_all_severity_values", "All Severity Values" },
		{ "StatusHistoryReport_text_include_history", "Include History" },
		{ "StatusHistoryReport_text_consolidated_report", "Consolidated Report" },
		{ "StatusHistoryReport_text_node_date_time", "Node Date/Time" },
		{ "StatusHistoryReport_text_host_date_time", "Host Date/Time" },
		{ "StatusHistoryReport_text_acknowledged", "Acknowledged" },
		{ "StatusHistoryReport_text_assigned", "Assigned" },
		{ "StatusHistoryReport_text_assigned_to", "Assigned To" },
		{ "StatusHistoryReport_text_waiting", "Waiting" },
		{ "StatusHistoryReport_text_undefined", "Undefined" },
		{ "StatusHistoryReport_msg_ticket", "Ticket: {0}" },
		{ "StatusHistoryReport_msg_notes", "Notes: {0}" },

		{ "StatusHistoryReportInfo_text_status_history_report", "Status History Report" },

	};

	/*
	 * (non-Javadoc)
	 * @see java.util.ListResourceBundle#getContents()
	 */
	@Override
	protected Object[][] getContents()
	{
		// This returns the shared static array itself, not a copy, and ListResourceBundle reads it
		// to build its key-to-value lookup. Each inner row must be a key followed by its value.
		// The array was created as String[][], so storing a non-String value in it would throw
		// ArrayStoreException even though the declared type is Object[][]. If a key appears in
		// more than one row, the lookup keeps a single value for it.
		return contents;
	}
}
