/*
 * Supplies the library's English display strings as a ListResourceBundle that maps fixed text keys
 * to their values, covering units, dashboard titles, status names, history text, metric labels and
 * threshold messages. ResourceBundle.getBundle loads the class by name, and ListResourceBundle
 * calls getContents on first lookup to build its key-to-value map. Keys are grouped by a prefix
 * before the first underscore, and within the ProductMetricProxy_msg group the numeric suffix is
 * the only thing that tells entries apart. Some values hold MessageFormat-style placeholders such
 * as {0} and {1}, and the bundle hands them back unformatted for the caller to fill in. Trailing
 * spaces, as in "Status Acknowledged by ", are part of the stored value and are returned
 * unchanged.
 */
package com.elratia.network.core.busobj;

import java.util.ListResourceBundle;

/**
 * Class for containing de-facto constants for the strings that are
 * currently hard coded in classes in this library.
 */
public class BusobjResources extends ListResourceBundle
{
	/**
	 * Constructor.
	 */
	public BusobjResources()
	{
		// ResourceBundle.getBundle creates bundle classes through reflection and needs a public
		// no-argument constructor to do so, which is why this constructor is public and takes no
		// arguments. It does no setup of its own, since ListResourceBundle reads the key/value
		// pairs lazily through getContents rather than at construction.
		super();
	}


	/**
	 * Contains all of the constants for this class.
	 */
	private static final Object[][] contents = new String[][] {
		{"stdMsg_gigabytes", "Gigabytes"},
		{"stdMsg_megabytes", "Megabytes"},
		{"stdMsg_kilobytes", "Kilobytes"},
		{"stdMsg_percentage", "Percent"},
		{"stdMsg_seconds", "Seconds"},
		{"stdMsg_milliseconds", "Milliseconds"},
		{"stdMsg_count", "Count"},
		{"stdMsg_value", "Value"},
		{"stdMsg_default_date_range", "Default Date Range:"},
	        {"stdMsg_dashboard_network", "Robot Network Statuses"},
	        {"stdMsg_dashboard_network_by_sev", "Statuses by Severity"},
	        {"stdMsg_dashboard_network_total", "Total Statuses"},
	        {"stdMsg_dashboard_schedule", "Robot Schedule Jobs"},
	        {"stdMsg_dashboard_schedule_man_v_sched", "User vs. Scheduled"},
	        {"stdMsg_dashboard_schedule_job_end_code", "Jobs by Completion Status"},
	        {"stdMsg_dashboard_schedule_job_runtime_dev", "Jobs by Runtime Deviation"},
	        {"stdMsg_dashboard_schedule_job_warnings", "Jobs with Warnings"},
	        {"stdMsg_dashboard_schedule_job_monitors", "Job Monitor Events"},
	        {"stdMsg_dashboard_console_messages", "Robot Console Messages"},
	        {"stdMsg_dashboard_console_messages_inquiry", "Inquiry Messages"},
	        {"stdMsg_dashboard_console_messages_info", "Informational Messages"},
	        {"stdMsg_dashboard_console_messages_by_type", "Messages by Type"},
	        {"stdMsg_dashboard_console_messages_avg_time", "Average Response Time"},
	        {"stdMsg_dashboard_console_messages_msg_set_usage", "Message Set Usage"},
	        {"stdMsg_dashboard_console_messages_total", "Total Messages"},
	        {"stdMsg_dashboard_console_resources", "Robot Console Resources"},
	        {"stdMsg_dashboard_console_resources_by_state", "Resources by State"},
	        {"stdMsg_dashboard_console_resources_total", "Number Defined"},
	        {"stdMsg_dashboard_save", "Robot Save Media"},
	        {"stdMsg_dashboard_volumes_by_type", "Volumes by Type"},
	        {"stdMsg_dashboard_volumes_over_usage", "Volumes Over Usage Limit"},
	        {"stdMsg_dashboard_volumes_with_errors", "Volumes with Errors"},
	        {"stdMsg_dashboard_volumes_total", "Total Volumes"},
	        {"stdMsg_dashboard_reports", "Robot Reports Report Sets"},
	        {"stdMsg_dashboard_reports_access_history", "Access History"},
	        {"stdMsg_dashboard_reports_processing_history", "Processing History"},
	        {"stdMsg_dashboard_reports_archive_status", "Archive Status"},
	        {"stdMsg_dashboard_reports_waiting_deleted", "Waiting to be Deleted"},
	        {"stdMsg_dashboard_reports_ready_for_bundling", "Ready to be Bundled"},
	        {"stdMsg_system_usage", "System Usage"},
	        {"stdMsg_auxiliary_storage", "Auxiliary Storage"},
	        {"stdMsg_response_time", "Interactive Response Time"},
	        {"stdMsg_jobs_in_system", "Jobs in System"},
	        {"stdMsg_seize_wait_times", "Seize & Wait Times"},
	        {"stdMsg_locks", "Locks"},
	        {"stdMsg_mem_pools", "Memory Pool"},
	        {"stdMsg_mem_pools_name", "Memory Pool ({0})"},
	        {"stdMsg_disk_units", "Disk Unit"},
	        {"stdMsg_disk_units_name", "Disk (Unit {0})"},
	        {"stdMsg_none", "None"},

		{"Product_msg_specify_device", "Must specify a device in order to escalate using Robot Alert"},
		{"Product_msg_specify_program", "Must specify a program name in order to escalate using a user program"},
		{"Product_msg_specify_program_library", "Must specify a program library name in order to escalate using a user program"},

		{"SNMPTrapRequest_msg_invalid_for_type", "Severity {0} not valid for type {1}"},

		{"SNMPSecureTrapRequest_msg_invalid_for_type", "Severity {0} not valid for type {1}"},

		{"NetworkSNMPSecureTrapManager_text_passphrase_is_invalid", "Passphrase is invalid: {0}"},

		{"Status_text_waiting", "Waiting"},
		{"Status_text_acknowledged", "Acknowledged"},
		{"Status_text_assigned", "Assigned"},
		{"Status_text_no_reply", "No Reply"},
		{"Status_text_reply_waiting", "Reply Waiting"},
		{"Status_text_reply_sent", "Reply Sent"},
		{"Status_text_replied", "Replied"},

		{"StatusHistory_text_created", "Status Created on Node"},
		{"StatusHistory_text_received", "Status Received on Host"},
		{"StatusHistory_text_acknowledged", "Status Acknowledged by "},
		{"StatusHistory_text_reply", "Message Replied to with"},
		{"StatusHistory_text_escalate_alert", "Status Escalated by sending message to Robot Alert Device "},
		{"StatusHistory_text_escalate_snmp", "Status Escalated by sending SNMP Trap"},
		{"StatusHistory_text_escalate_snmpv3", "Status Escalated by sending SNMPv3 Trap"},
		{"StatusHistory_text_escalate_pgm", "Status Escalated by calling User-Defined Program "},
		{"StatusHistory_text_escalate_failed", "Escalation of Status failed"},
		{"StatusHistory_text_escalate_failed_alert", "Escalation of Status failed for Robot Alert Message"},
		{"StatusHistory_text_escalate_failed_snmp", "Escalation of Status failed sending SNMP Trap"},
		{"StatusHistory_text_escalate_failed_snmpv3", "Escalation of Status failed sending SNMPv3 Trap"},
		{"StatusHistory_text_escalate_failed_pgm", "Escalation of Status failed calling User Defined Program"},
		{"StatusHistory_text_assigned", "Status Assigned"},
		{"StatusHistory_text_unassigned", "Status Unassigned"},

                {"ProductMetricProxy_msg_1", "Ended Normally"},
                {"ProductMetricProxy_msg_2", "Ended Abnormally"},
                {"ProductMetricProxy_msg_3", "Ended in Error"},

		{"ProductMetricProxy_msg_4", "Scheduled Jobs Run"},
		{"ProductMetricProxy_msg_5", "Jobs with Warnings"},
		{"ProductMetricProxy_msg_6", "Late Start Jobs"},
		{"ProductMetricProxy_msg_7", "Overrun Jobs"},
		{"ProductMetricProxy_msg_8", "Underrun Jobs"},
		{"ProductMetricProxy_msg_9", "User Jobs Run"},

		{"ProductMetricProxy_msg_1001", "Informational Suppressed"},
		{"ProductMetricProxy_msg_1301", "Informational Not Suppressed"},
		{"ProductMetricProxy_msg_1002", "Total Messages"},
		{"ProductMetricProxy_msg_1003", "Inquiry"},
		{"ProductMetricProxy_msg_1004", "Informational"},
		{"ProductMetricProxy_msg_1010", "Other"},          //Type Others
		{"ProductMetricProxy_msg_1005", "Messages Answered Manually"},
		{"ProductMetricProxy_msg_1006", "Average Response Time for Manual Answers"},
		{"ProductMetricProxy_msg_1007", "Answered by Message Set"},
		{"ProductMetricProxy_msg_1008", "OPAL"},
		{"ProductMetricProxy_msg_1009", "Non-OPAL"},
		{"ProductMetricProxy_msg_1300", "Not Handled by Message Set"},
//start resource monitors
        {"ProductMetricProxy_msg_1011", "Resource Monitors Defined (Controller)"},
        {"ProductMetricProxy_msg_1012", "Resource Monitors - Expected Status (Controller)"},
        {"ProductMetricProxy_msg_1013", "Resource Monitors - Unexpected Status (Controller)"},

        {"ProductMetricProxy_msg_1021", "Resource Monitors Defined (Device)"},
        {"ProductMetricProxy_msg_1022", "Resource Monitors - Expected Status (Device)"},
        {"ProductMetricProxy_msg_1023", "Resource Monitors - Unexpected Status (Device)"},

        {"ProductMetricProxy_msg_1031", "Resource Monitors Defined (Domino Server)"},
        {"ProductMetricProxy_msg_1032", "Resource Monitors - Expected Status (Domino Server)"},
        {"ProductMetricProxy_msg_1033", "Resource Monitors - Unexpected Status (Domino Server)"},

        {"ProductMetricProxy_msg_1041", "Resource Monitors Defined (FTP Server)"},
        {"ProductMetricProxy_msg_1042", "Resource Monitors - Expected Status (FTP Server)"},
        {"ProductMetricProxy_msg_1043", "Resource Monitors - Unexpected Status (FTP Server)"},

        {"ProductMetricProxy_msg_1051", "Resource Monitors Defined (HTTP Server)"},
        {"ProductMetricProxy_msg_1052", "Resource Monitors - Expected Status (HTTP Server)"},
        {"ProductMetricProxy_msg_1053", "Resource Monitors - Unexpected Status (HTTP Server)"},

        {"ProductMetricProxy_msg_1061", "Resource Monitors Defined (Job Name)"},
        {"ProductMetricProxy_msg_1062", "Resource Monitors - Expected Status (Job Name)"},
        {"ProductMetricProxy_msg_1063", "Resource Monitors - Unexpected Status (Job Name)"},

        {"ProductMetricProxy_msg_1071", "Resource Monitors Defined (Job Queue)"},
        {"ProductMetricProxy_msg_1072", "Resource Monitors - Expected Status (Job Queue)"},
        {"ProductMetricProxy_msg_1073", "Resource Monitors - Unexpected Status (Job Queue)"},

        {"ProductMetricProxy_msg_1081", "Resource Monitors Defined (Line)"},
        {"ProductMetricProxy_msg_1082", "Resource Monitors - Expected Status (Line)"},
        {"ProductMetricProxy_msg_1083", "Resource Monitors - Unexpected Status (Line)"},

        {"ProductMetricProxy_msg_1091", "Resource Monitors Defined (Network Interface)"},
        {"ProductMetricProxy_msg_1092", "Resource Monitors - Expected Status (Network Interface)"},
        {"ProductMetricProxy_msg_1093", "Resource Monitors - Unexpected Status (Network Interface)"},

        {"ProductMetricProxy_msg_1101", "Resource Monitors Defined (Network Server)"},
        {"ProductMetricProxy_msg_1102", "Resource Monitors - Expected Status (Network Server)"},
        {"ProductMetricProxy_msg_1103", "Resource Monitors - Unexpected Status (Network Server)"},

        {"ProductMetricProxy_msg_1111", "Resource Monitors Defined (Object Existence)"},
        {"ProductMetricProxy_msg_1112", "Resource Monitors - Expected Status (Object Existence)"},
        {"ProductMetricProxy_msg_1113", "Resource Monitors - Unexpected Status (Object Existence)"},

        {"ProductMetricProxy_msg_1121", "Resource Monitors Defined (Output Queue)"},
        {"ProductMetricProxy_msg_1122", "Resource Monitors - Expected Status (Output Queue)"},
        {"ProductMetricProxy_msg_1123", "Resource Monitors - Unexpected Status (Output Queue)"},

        {"ProductMetricProxy_msg_1131", "Resource Monitors Defined (TCP/IP Port)"},
        {"ProductMetricProxy_msg_1132", "Resource Monitors - Expected Status (TCP/IP Port)"},
        {"ProductMetricProxy_msg_1133", "Resource Monitors - Unexpected Status (TCP/IP Port)"},

        {"ProductMetricProxy_msg_1141", "Resource Monitors Defined (Subsystem)"},
        {"ProductMetricProxy_msg_1142", "Resource Monitors - Expected Status (Subsystem)"},
        {"ProductMetricProxy_msg_1143", "Resource Monitors - Unexpected Status (Subsystem)"},

        {"ProductMetricProxy_msg_1151", "Resource Monitors Defined (Server)"},
        {"ProductMetricProxy_msg_1152", "Resource Monitors - Expected Status (Server)"},
        {"ProductMetricProxy_msg_1153", "Resource Monitors - Unexpected Status (Server)"},

        {"ProductMetricProxy_msg_1161", "Resource Monitors Defined (CPU Usage)"},
        {"ProductMetricProxy_msg_1162", "Resource Monitors - Expected Status (CPU Usage)"},
        {"ProductMetricProxy_msg_1163", "Resource Monitors - Unexpected Status (CPU Usage)"},

        {"ProductMetricProxy_msg_1171", "Resource Monitors Defined (TCP/IP Server)"},
        {"ProductMetricProxy_msg_1172", "Resource Monitors - Expected Status (TCP/IP Server)"},
        {"ProductMetricProxy_msg_1173", "Resource Monitors - Unexpected Status (TCP/IP Server)"},

        {"ProductMetricProxy_msg_1174", "Resource Monitors Defined (User Defined)"},
        {"ProductMetricProxy_msg_1175", "Resource Monitors - Expected Status (User Defined)"},
        {"ProductMetricProxy_msg_1176", "Resource Monitors - Unexpected Status (User Defined)"},

        {"ProductMetricProxy_msg_1177", "Resource Monitors Defined (Websphere MQ Manager)"},
        {"ProductMetricProxy_msg_1178", "Resource Monitors - Expected Status (Websphere MQ Manager)"},
        {"ProductMetricProxy_msg_1179", "Resource Monitors - Unexpected Status (Websphere MQ Manager)"},

        {"ProductMetricProxy_msg_1180", "Resource Monitors Defined (Websphere MQ Queue)"},
        {"ProductMetricProxy_msg_1181", "Resource Monitors - Expected Status (Websphere MQ Queue)"},
        {"ProductMetricProxy_msg_1182", "Resource Monitors - Unexpected Status (Websphere MQ Queue)"},

        {"ProductMetricProxy_msg_1201", "Resource Monitors Defined (all resource types)"},
        {"ProductMetricProxy_msg_1202", "Resource Monitors - Expected Status (all resource types)"},
        {"ProductMetricProxy_msg_1203", "Resource Monitors - Unexpected Status (all resource types)"},

        {"ProductMetricProxy_msg_rsc_type_ctld", "Controller"},
        {"ProductMetricProxy_msg_rsc_type_devd", "Device"},
        {"ProductMetricProxy_msg_rsc_type_domino", "Domino Server"},
        {"ProductMetricProxy_msg_rsc_type_ftp", "FTP Server"},
        {"ProductMetricProxy_msg_rsc_type_http", "HTTP Server"},
        {"ProductMetricProxy_msg_rsc_type_job", "Job Name"},
        {"ProductMetricProxy_msg_rsc_type_jobq", "Job Queue"},
        {"ProductMetricProxy_msg_rsc_type_line", "Line"},
        {"ProductMetricProxy_msg_rsc_type_nwid", "Network Interface"},
        {"ProductMetricProxy_msg_rsc_type_nwsd", "Network Server"},
        {"ProductMetricProxy_msg_rsc_type_object", "Object Existence"},
        {"ProductMetricProxy_msg_rsc_type_outq", "Output Queue"},
        {"ProductMetricProxy_msg_rsc_type_port", "TCP/IP Port"},
        {"ProductMetricProxy_msg_rsc_type_sbs", "Subsystem"},
        {"ProductMetricProxy_msg_rsc_type_server", "Server"},
        {"ProductMetricProxy_msg_rsc_type_syscpu", "CPU Usage"},
        {"ProductMetricProxy_msg_rsc_type_tcpip", "TCP/IP Server"},
        {"ProductMetricProxy_msg_rsc_type_usrdfn", "User Defined"},
        {"ProductMetricProxy_msg_rsc_type_wmqmgr", "Websphere MQ Manager"},
        {"ProductMetricProxy_msg_rsc_type_wmqque", "Websphere MQ Queue"},


//end resource monitors
		{"ProductMetricProxy_msg_2001", "Attention"},
		{"ProductMetricProxy_msg_2002", "Warning"},
		{"ProductMetricProxy_msg_2003", "Informational"},

		{"ProductMetricProxy_msg_3001", "Assigned to Rotations"},
		{"ProductMetricProxy_msg_3002", "In Scratch Pool"},
	        {"ProductMetricProxy_msg_3003", "Used for Adhoc" },
		{"ProductMetricProxy_msg_3004", "Volumes with Errors"},
		{"ProductMetricProxy_msg_3005", "Volumes Over Usage Limit"},
		{"ProductMetricProxy_msg_3006", "Total Volumes"},

		{"ProductMetricProxy_msg_4001", "Processed"},
		{"ProductMetricProxy_msg_4002", "In Process"},
		{"ProductMetricProxy_msg_4003", "Online"},
		{"ProductMetricProxy_msg_4004", "Short Term Storage"},
		{"ProductMetricProxy_msg_4005", "Long Term Storage"},
		{"ProductMetricProxy_msg_4006", "Printed"},
		{"ProductMetricProxy_msg_4007", "Viewed"},
		{"ProductMetricProxy_msg_4008", "Ready to be Bundled"},
		{"ProductMetricProxy_msg_4009", "Restored"},
		{"ProductMetricProxy_msg_4010", "Waiting to be Deleted"},

		{"ProductMetricProxy_msg_host_date_time", "Host Date/Time"},
		{"ProductMetricProxy_msg_node_date_time", "Node Date/Time"},

		{"ProductMetricProxy_msg_number_defined", "Number Defined ({0})"},
		{"ProductMetricProxy_msg_expected", "Expected Status ({0})"},
		{"ProductMetricProxy_msg_unexpected", "Unexpected Status ({0})"},
		{"ProductMetricProxy_msg_show_all", "All"},

		{"PerformanceMetrics_text_disk_unit", "Disk Unit"},
		{"PerformanceMetrics_text_memory_pool", "Memory Pool"},
		{"PerformanceMetrics_text_disk_unit_type", "Disk Unit Type"},
		{"PerformanceMetrics_text_disk_unit_size", "Disk Unit Size (MB)"},
		{"PerformanceMetrics_text_disk_percent_used", "Disk % Used"},
		{"PerformanceMetrics_text_disk_io_requests", "Disk I/O Requests"},
		{"PerformanceMetrics_text_disk_avg_request_size", "Disk Request Size (KB)"},
		{"PerformanceMetrics_text_disk_avg_read_req_per_second", "Disk Reads per Second"},
		{"PerformanceMetrics_text_disk_avg_write_req_per_second", "Disk Writes per Second"},
		{"PerformanceMetrics_text_disk_avg_data_per_read", "Disk Data per Read (KB)"},
		{"PerformanceMetrics_text_disk_avg_data_per_write", "Disk Data per Write (KB)"},
		{"PerformanceMetrics_text_disk_percent_busy", "Disk % Busy"},
		{"PerformanceMetrics_text_disk_asp_num", "Disk ASP Number"},
		{"PerformanceMetrics_text_disk_protection_type", "Disk Protection Type"},
		{"PerformanceMetrics_text_disk_protection_status", "Disk Protection Status"},
		{"PerformanceMetrics_text_disk_compression_status", "Disk Compression Status"},
		{"PerformanceMetrics_text_disk_avg_response_time", "Disk Average Response Time (ms)"},
		{"PerformanceMetrics_text_disk_system_asp_capacity", "System ASP (GB)"},
		{"PerformanceMetrics_text_disk_percent_system_asp_used", "System ASP % Used"},
		{"PerformanceMetrics_text_disk_total_capacity", "Total Storage (GB)"},
		{"PerformanceMetrics_text_system_cpu_percent_used", "CPU % Used"},
		{"PerformanceMetrics_text_system_db_percent", "DB Capability %"},
		{"PerformanceMetrics_text_system_elapsed_time", "Elapsed Time"},
		{"PerformanceMetrics_text_system_seize_count", "System Seize Count"},
		{"PerformanceMetrics_text_system_seize_wait_time", "System Seize/Wait Time (ms)"},
		{"PerformanceMetrics_text_system_sync_lock", "Synchronous Lock Conflicts"},
		{"PerformanceMetrics_text_system_async_lock", "Asynchronous Lock Conflicts"},
		{"PerformanceMetrics_text_system_avg_seize_wait", "Average Job Seize/Wait Time (ms)"},
		{"PerformanceMetrics_text_system_max_seize_wait", "Maximum Job Seize/Wait Time (ms)"},
		{"PerformanceMetrics_text_system_interactive_response", "Interactive Response Time"},
		{"PerformanceMetrics_text_system_min_interactive_response", "Minimum Interactive Response Time (sec)"},
		{"PerformanceMetrics_text_system_min_interactive_response_short", "Minimum"},
		{"PerformanceMetrics_text_system_avg_interactive_response", "Average Interactive Response Time (sec)"},
		{"PerformanceMetrics_text_system_avg_interactive_response_short", "Average"},
		{"PerformanceMetrics_text_system_max_interactive_response", "Maximum Interactive Response Time (sec)"},
		{"PerformanceMetrics_text_system_max_interactive_response_short", "Maximum"},
		{"PerformanceMetrics_text_system_jobs_in_system", "Jobs in System"},
		{"PerformanceMetrics_text_system_pct_perm_addresses", "Permanent Address % Used"},
		{"PerformanceMetrics_text_system_pct_temp_addresses", "Temporary Address % Used"},
		{"PerformanceMetrics_text_system_current_unprotected_used", "Current Unprotected Used (MB)"},
		{"PerformanceMetrics_text_system_max_unprotected_used", "Maximum Unprotected Used (MB)"},
		{"PerformanceMetrics_text_memory_pool", "Memory Pool"},
		{"PerformanceMetrics_text_memory_pool_size", "Pool Size (MB)"},
		{"PerformanceMetrics_text_memory_pool_reserved_size", "Reserved Size (MB)"},
		{"PerformanceMetrics_text_memory_active", "Max. Active Threads"},
		{"PerformanceMetrics_text_memory_db_faults", "Database Faults"},
		{"PerformanceMetrics_text_memory_db_pages", "Database Pages"},
		{"PerformanceMetrics_text_memory_non_db_faults", "Non-Database Faults"},
		{"PerformanceMetrics_text_memory_non_db_pages", "Non-Database Pages"},
		{"PerformanceMetrics_text_memory_active_to_wait", "Active to Wait"},
		{"PerformanceMetrics_text_memory_wait_to_ineligible", "Wait to Ineligible"},
		{"PerformanceMetrics_text_memory_active_to_ineligible", "Active to Ineligible"},
		{"PerformanceMetrics_text_memory_total_memory", "Total Memory"},
		{"PerformanceMetrics_text_memory_pool_name", "Pool Name"},
		{"PerformanceMetrics_text_memory_pool_subsystem", "Pool Subsystem"},
		{"PerformanceMetrics_text_memory_pool_lib", "Pool Subsystem Library"},
		{"PerformanceMetrics_text_memory_paging_option", "Paging Option"},
		{"PerformanceMetrics_text_average", "Average"},
		{"PerformanceMetrics_text_minimum", "Minimum"},
		{"PerformanceMetrics_text_maximum", "Maximum"},

		{"PerformanceMetricsThreshold_text_ordinal_key_not_allowed", "Ordinal key not allowed on this threshold type."},
		{"PerformanceMetricsThreshold_text_attention_informational", "Attention threshold must be higher than Informational threshold."},
		{"PerformanceMetricsThreshold_text_warning_informational", "Warning threshold must be higher than Informational threshold."},
		{"PerformanceMetricsThreshold_text_attention_warning", "Attention threshold must be higher than Warning threshold."},
		{"PerformanceMetricsThreshold_text_any", "Any"},
		{"PerformanceMetricsThreshold_text_percent", "%"},
		{"PerformanceMetricsThreshold_text_faults_seconds", "faults/second"},
		{"PerformanceMetricsThreshold_text_jobs", "jobs"},
		{"PerformanceMetricsThreshold_text_kilobytes", "kilobytes"},
		{"PerformanceMetricsThreshold_text_megabytes", "megabytes"},
		{"PerformanceMetricsThreshold_text_locks", "locks"},
		{"PerformanceMetricsThreshold_text_milliseconds", "milliseconds"},
		{"PerformanceMetricsThreshold_text_pages_seconds", "page faults/second"},
		{"PerformanceMetricsThreshold_text_reads_seconds", "reads/second"},
		{"PerformanceMetricsThreshold_text_reads_writes_seconds", "reads & writes/second"},
		{"PerformanceMetricsThreshold_text_seconds", "seconds"},
		{"PerformanceMetricsThreshold_text_seizes", "seizes"},
		{"PerformanceMetricsThreshold_text_transitions_minutes", "transitions/minute"},
		{"PerformanceMetricsThreshold_text_writes_seconds", "writes/second"}
	};



	/**
	 * Overridden to provide the contents for this class.
	 *
	 * @return The contents for this bundle.
	 */
	protected Object[][] getContents()
	{
		// Returns the shared static array itself rather than a copy. ListResourceBundle reads each
		// {key, value} row into its own lookup map the first time a key is requested, so every row
		// must have exactly two elements and a non-null key and value, or the load fails. Because
		// the array is built as String[][], getString can return each value without a
		// ClassCastException; a lookup for "stdMsg_disk_units_name", for example, returns the
		// pattern "Disk (Unit {0})".
		return (contents);
	}
}
