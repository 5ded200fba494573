/*
 * Supplies the English text for the performance-center graphs as a ListResourceBundle of key and
 * text pairs. Keys follow two patterns: a "stdMsg_" prefix for shared words, messages and tool-tip
 * templates, and a class name followed by "_text_" for labels owned by one chart panel. Templates
 * use numbered placeholders such as {0}, {1} and {2} that take arguments in order. Some tool tips,
 * such as the memory pool one, name only {1} and {2}, so any argument {0} does not appear in their
 * text. The three date-format entries put a separator in {0}: with "/" the MDY entry becomes
 * "MM/dd/yy".
 */
package com.elratia.network.gui.performancecenter.graph;

import java.util.ListResourceBundle;

public class GraphResources extends ListResourceBundle {

    /**
     * Each row is {key, text}, and ListResourceBundle throws NullPointerException on load if
     * either is null. The array's runtime type is String[][], so storing a non-String value into
     * it would throw ArrayStoreException even though the field is typed Object[][].
     */
    private static final Object[][] contents = new String[][] {

            { "stdMsg_disk_unit",                         "Disk Unit" },
            { "stdMsg_memory_pool",                       "Memory Pool" },
            { "stdMsg_node",                              "Node {0}" },
            { "stdMsg_percent",                           "Percent" },
            { "stdMsg_faults",                            "Faults" },
            { "stdMsg_date",                              "Date" },
            { "stdMsg_hour",                              "Hour" },
            { "stdMsg_jobs",                              "Jobs" },
            { "stdMsg_seconds",                           "Seconds" },
            { "stdMsg_metrics",                           "Metrics" },

            { "stdMsg_loading",                           "Loading..." },
            { "stdMsg_retrieving",                        "Retrieving data..." },
            { "stdMsg_host_not_available",                "Host Not Connected" },
            { "stdMsg_metrics_not_available",             "Performance Metrics Not Available" },
            { "stdMsg_no_data",                           "No Statistics Collected" },

            { "stdMsg_time_tool_tip",                     "{0}: (Time = {1}, Value = {2})" },
            { "stdMsg_date_tool_tip",                     "{0}: (Date = {1}, Value = {2})" },
            { "stdMsg_time_percent_tool_tip",             "{0}: (Time = {1}, Value = {2}%)" },
            { "stdMsg_date_percent_tool_tip",             "{0}: (Date = {1}, Value = {2}%)" },

            { "stdMsg_memory_pool_tool_tip",              "Memory Pool {1}: (Value = {2})" },
            { "stdMsg_response_time_tool_tip",            "{1}: (Value = {2})" },
            { "stdMsg_jobs_in_system_tool_tip",           "{0}: (Value = {1})" },
            { "stdMsg_jobs_in_system_no_data_tool_tip",   "{0}: ({1})" },
            { "stdMsg_disk_unit_tool_tip",                "Disk Unit {1}: (Value = {2}%)" },

            { "stdMsg_node_tool_tip",                     "{1}: (Value = {2}%)" },
            { "stdMsg_jobs_tool_tip",                     "{1}: (Value = {2})" },

            { "stdMsg_dashboard_MDY_DATE_FORMAT",         "MM{0}dd{0}yy" },
            { "stdMsg_dashboard_YMD_DATE_FORMAT",         "yy{0}MM{0}dd" },
            { "stdMsg_dashboard_DMY_DATE_FORMAT",         "dd{0}MM{0}yy" },

            { "PerformanceCenterAspBarChartPanel_text_node",             "Node" },
            { "PerformanceCenterCpuBarChartPanel_text_node",             "Node" },
            { "PerformanceCenterDBFaultsBarChartPanel_text_memory_pool", "Memory Pool" },
            { "PerformanceCenterNonDBFaultsBarChartPanel_text_memory_pool", "Memory Pool" },
            { "PerformanceCenterDiskBusyBarChartPanel_text_disk_number", "Disk Unit" },
            { "PerformanceCenterDiskUsageBarChartPanel_text_disk_number","Disk Unit" },
            { "PerformanceCenterJobsInSystemBarChartPanel_text_node",    "Node" },
            { "PerformanceCenterResponseTimeNodeGroupBarChartPanel_text_node", "Node" },

            };

    @Override
    protected Object[][] getContents() {
        // Returns the shared static array itself; ListResourceBundle reads it to build its own
        // lookup table the first time the bundle is asked for a key.
        return contents;
    }

}
