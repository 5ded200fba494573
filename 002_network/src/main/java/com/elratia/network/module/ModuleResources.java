/*
 * Supplies the module's user-visible texts as a ListResourceBundle: each entry pairs a lookup key
 * with an English string. Keys carry a class-like prefix and a msg_ or text_ part, and several
 * texts repeat under both Host and Node prefixes as separate keys, so editing one leaves the other
 * unchanged. By the standard ResourceBundle naming convention, localized variants would be sibling
 * classes named ModuleResources_ plus a locale suffix. Texts with {0}, {1} and {2} contain
 * numbered placeholders in java.text.MessageFormat style.
 */
package com.elratia.network.module;

import java.util.ListResourceBundle;

public class ModuleResources extends ListResourceBundle
{
    /**
     * Declared as String[][] but stored as Object[][]; through array covariance, putting a
     * non-String value into it would throw ArrayStoreException. Each row must hold exactly a key
     * and its value, and ListResourceBundle rejects null keys or values when it builds its lookup
     * table. Keys must match the callers' strings exactly, including case.
     */
    private static final Object[][] contents = new String[][] {
        {"HostHealthMonitoringThread_msg_thread_ended", "{0} process is not active - it will be restarted."},
        {"HostHealthMonitoringThread_msg_thread_unresponsive", "{0} process appears to be unresponsive - the Host will need to be restarted."},
        {"HostHealthMonitoringThread_text_console_merge_process_name", "Robot Console Merge"},
        {"HostHealthMonitoringThread_text_host_daily_cleanup_process_name", "History Purge"},
        {"HostHealthMonitoringThread_text_host_notification_process_name", "Host Notification"},
        {"HostHealthMonitoringThread_text_host_synchronization_process_name", "Configuration Synchronization"},
        {"HostHealthMonitoringThread_text_legacy_data_queue_process_name", "Status and Cross-System"},
        {"HostHealthMonitoringThread_text_legacy_packet_process_name", "Legacy Packet Distribution"},
        {"HostHealthMonitoringThread_text_packet_distribution_process_name", "Packet Distribution"},
        {"HostHealthMonitoringThread_text_reports_merge_process_name", "Robot Reports Merge"},
        {"HostHealthMonitoringThread_text_schedule_merge_process_name", "Robot Schedule Merge"},
        {"HostHealthMonitoringThread_text_status_acknowledgment_process_name", "Status Acknowledgment"},
        {"HostHealthMonitoringThread_text_status_escalation_process_name", "Status Escalation"},
        {"NodeHealthMonitoringThread_msg_thread_ended", "{0} process is not active - it will be restarted."},
        {"NodeHealthMonitoringThread_msg_thread_unresponsive", "{0} process appears to be unresponsive - the Node will need to be restarted."},
        {"NodeHealthMonitoringThread_msg_performance_metrics_failing", "Performance Metrics Data Collection Thread has not collected metrics for too long.  Please check your configuration."},
        {"NodeHealthMonitoringThread_text_console_merge_process_name", "Robot Console Merge"},
        {"NodeHealthMonitoringThread_text_legacy_data_queue_process_name", "Status and Cross-System"},
        {"NodeHealthMonitoringThread_text_node_notification_process_name", "Node Notification"},
        {"NodeHealthMonitoringThread_text_node_validation_server_process_name", "Node Validation Server"},
        {"NodeHealthMonitoringThread_text_reports_merge_process_name", "Robot Reports Merge"},
        {"NodeHealthMonitoringThread_text_packet_status_process_name", "Packet Status"},
        {"NodeHealthMonitoringThread_text_status_process_name", "User Status Monitoring"},
        {"NodeHealthMonitoringThread_text_product_metrics_process_name", "Product Metrics Monitoring"},
        {"NodeHealthMonitoringThread_text_performance_metrics_process_name", "Performance Metrics Monitoring"},
        {"NodeHealthMonitoringThread_text_performance_metrics_data_collection_process_name", "Performance Metrics Data Collection"},
        {"NodeHealthMonitoringThread_text_performance_metrics_data_summarization_process_name", "Performance Metrics Data Summarization"},
        {"NodeHealthMonitoringThread_text_schedule_merge_process_name", "Robot Schedule Merge"},
        {"NodeHealthMonitoringThread_text_schedule_product_metrics_data_collection_process_name", "Robot Schedule Product Metrics Data Collection"},
        {"NodeHealthMonitoringThread_text_console_product_metrics_data_collection_process_name", "Robot Console Product Metrics Data Collection"},
        {"NodeHealthMonitoringThread_text_network_product_metrics_data_collection_process_name", "Robot Network Product Metrics Data Collection"},
        {"NodeHealthMonitoringThread_text_save_product_metrics_data_collection_process_name", "Robot Save Product Metrics Data Collection"},
        {"NodeHealthMonitoringThread_text_reports_product_metrics_data_collection_process_name", "Robot Reports Product Metrics Data Collection"},
        {"StatusMonitoringThread_msg_alternate_host", "Node {0} using this Host as an Alternate Host!"},
        {"StatusProcessor_text_auto_created", "Auto-Created by Status Processor"},
        {"PerformanceMetricsDataCollectionThread_msg_status_threshold_exceeded", "{0} threshold exceeded. Threshold Value: {1} Actual Value: {2}"},
        {"PerformanceMetricsDataCollectionThread_msg_status_threshold_met", "{0} threshold has been met. The status reported was {1}."},
        {"PerformanceMetricsDataCollectionThread_msg_collection_services_not_active", "Robot Network is unable to collect performance metrics because Collection Services is not active on the Node."},
    };

    /**
     * Returns the shared static array itself; ResourceBundle reads it once to build its lookup
     * table, so entries cannot be changed at run time through this method.
     */
    @Override
    protected Object[][] getContents()
    {
        return contents;
    }
}
