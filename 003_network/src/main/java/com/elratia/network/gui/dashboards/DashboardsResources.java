/*
 * Supplies the English display strings for the Product Metrics dashboards GUI as a Java
 * ListResourceBundle. A single static key/value table is handed to the ResourceBundle machinery
 * through getContents, and callers then look strings up by key. Keys starting with stdMsg_ are
 * shared across the dashboards. The other keys start with the name of the class that uses them.
 * Values containing {n} are argument slots; when such a value is formatted with
 * java.text.MessageFormat, a doubled apostrophe ('') prints as one apostrophe.
 */
package com.elratia.network.gui.dashboards;

import java.util.ListResourceBundle;

/**
 * As a ListResourceBundle with no locale suffix in its name, this is the base bundle of its
 * family, so ResourceBundle falls back to it for any locale that has no more specific
 * DashboardsResources_xx variant.
 */
public class DashboardsResources extends ListResourceBundle {

  /**
   * Each row is a {key, value} pair, and keys are matched exactly: "stdMsg_loading..." and
   * "stdMsg_loading" are two separate entries. The array is declared Object[][] but created as
   * String[][], so storing any non-String element into it throws ArrayStoreException. In the three
   * dashboard date-format entries, {0} is the separator; for example, formatting "MM{0}dd{0}yy"
   * with "/" gives the date pattern "MM/dd/yy". Argument positions must match the caller's order.
   * In the DashboardPreferences unsupported-range message, {0} through {3} are the four allowed
   * ranges and {4} is the invalid value found.
   */
  static private final Object contents[][] = new String[][] {
      { "stdMsg_range_week", "Week" },
      { "stdMsg_range_month", "Month" },
      { "stdMsg_range_year", "Year" },
      { "stdMsg_range_all", "All" },
      { "stdMsg_vertical", "Vertical" },
      { "stdMsg_horizontal", "Horizontal" },
      { "stdMsg_limit_to", "Limited to {0} {1}" },
      { "stdMsg_minutes", "Minutes" },
      { "stdMsg_automation_index", "Automation Index" },
      { "stdMsg_automation_index_value", "{0}%"},
      { "stdMsg_not_supported", "N/A" },
      { "stdMsg_tool_tip", "{0}: (date = {1}, value = {2})" },
      { "stdMsg_node_not_found", "Unknown Node {0}" },
    // Date format to use when formatting for host's ISO dates
      { "stdMsg_dashboard_MDY_DATE_FORMAT", "MM{0}dd{0}yy" },
      { "stdMsg_dashboard_YMD_DATE_FORMAT", "yy{0}MM{0}dd" },
      { "stdMsg_dashboard_DMY_DATE_FORMAT", "dd{0}MM{0}yy" },
      { "stdMsg_error", "Error" },
      { "stdMsg_details", "Details" },
      { "stdMsg_no_data", "No Statistics Collected" },
      { "stdMsg_default_date_range", "Default Date Range:" },
      { "stdMsg_loading...", "Retrieving data from Host..." },
      { "stdMsg_loading", "Retrieving data..." },
      { "stdMsg_refresh_needed", "Graph(s) were refreshed using existing data..." },
      { "stdMsg_dashboard_layout", "Dashboard Layout:" },
      { "stdMsg_load_failed", "Failed to retrieve data from Host" },
      { "stdMsg_reloading...", "Refreshing data from Host..." },
      { "stdMsg_reloading", "Refreshing data..." },
      { "stdMsg_date", "Date" },
      { "stdMsg_count", "Count" },
      { "stdMsg_value", "Value" },
      { "stdMsg_resource_type", "Resource Type:" },
      { "stdMsg_dashboards_error", "Product Metrics Dashboard Error" },
      { "stdMsg_confirmation", "confirmation" },
      { "stdMsg_dataset_closed", "The data timed out.  Refresh now?" },
      { "stdMsg_dashboard_network", "Robot Network Statuses" },
      { "stdMsg_dashboard_schedule", "Robot Schedule Jobs" },
      { "stdMsg_dashboard_console_messages", "Robot Console Messages" },
      { "stdMsg_dashboard_console_resources", "Robot Console Resources" },
      { "stdMsg_dashboard_console", "Robot Console" },
      { "stdMsg_dashboard_save", "Robot Save Media" },
      { "stdMsg_dashboard_reports", "Robot Reports Report Sets" },
      { "stdMsg_no_pm_dm", "The Product Metric Data Manager could not be found." },
      { "stdMsg_no_pm_dm_r1", "The connected host may be down level.  Update the host." },
      { "stdMsg_menu_view", "View" },
      { "stdMsg_menu_view_mnemonic", "V" },
      { "stdMsg_tools_view", "Tools" },
      { "stdMsg_tools_view_mnemonic", "T" },
      { "stdMsg_menu_preferences", "Preferences" },
      { "stdMsg_menu_preferences_description", "Change GUI Preferences" },
      { "stdMsg_menu_preferences_mnemonic", "P" },
      { "stdMsg_menu_refresh", "Refresh" },
      { "stdMsg_menu_refresh_accel", "F5" },
      { "stdMsg_menu_refresh_mnemonic", "R" },
      { "stdMsg_refresh_complete", "Refresh Complete" },
    // End standard messages.

    // Start class specific keys & values.
      { "DashboardViewer_msg_title", "Robot Network Product Metrics Dashboard" },
      { "DashboardViewer_msg_cannot_configure_peer", "Cannot launch Product Metrics Dashboard: Couldn''t configure a GUI Peer." },
      { "DashboardViewer_msg_cannot_create_app_home_dir", "Unable to create user''s application home directory." },
      { "DashboardViewer_msg_host_comm_error", "Error communicating with Host." },
      { "DashboardViewer_msg_connecting_to...", "Loading data from {0}..." },
      { "DashboardViewer_msg_connected_to...", "Loading data from {0} of {1} Hosts." },
      { "DashboardViewer_msg_connecting_to_no...", "Loading Host {0} information..." },
      { "DashboardViewer_msg_connected_to_all", "Host information loaded." },
      { "DashboardViewer_msg_not_connected", "Not connected." },
      { "DashboardViewer_msg_no_pm_dm", "The Product Metric Data Manager could not be found." },
      { "DashboardViewer_text_no_pm_dm_r1", "The connected host may be down level.  Update the host." },
      { "DashboardViewer_msg_could_not_connect_to", "Could not connect to {0}." },
      { "DashboardViewer_msg_could_not_get_data", "Could not get data from Host." },
      { "DashboardViewer_msg_no_hosts", "No Hosts are currently connected." },
      { "DashboardViewer_msg_could_not_get_data_from", "Could not get data from {0}." },
      { "DashboardViewer_msg_unable_to_log_in_to", "Unable to log in to the host {0}." },
      { "DashboardViewer_msg_loading...", "Loading Product Metric records..." },
      { "DashboardViewer_msg_load_failed", "Failed to load Product Metric data from Host" },
      { "DashboardViewer_msg_no_dm", "Could not find the {0} Data Manager for Host {1}." },
      { "DashboardViewer_msg_node_collection_time", "Node Collection Time: {0}" },
      { "DashboardViewer_text_date_range_label", "Current Date Range:" },
      { "DashboardViewer_text_current_dashboard_layout_label", "Current Dashboard Layout:" },
    // End class specific keys & values.

    // Start class specific keys & values.
      { "DashboardMetricLoader_text_loading", "Loading..." },
    // End class specific keys & values.

    // Start class specific keys & values.
      { "DashboardPreferencesPanel_text_product_metrics_dashboards", "Product Metrics Dashboards" },
      { "DashboardPreferencesPanel_text_chart_series_colors", "Chart Series Colors" },
      { "DashboardPreferencesPanel_text_select_text", "Drag Product Metrics Dashboards between the two lists to rearrange:" },
      { "DashboardPreferencesPanel_text_show_network", "Robot Network Messages" },
      { "DashboardPreferencesPanel_text_show_console_messages", "Robot Console Messages" },
      { "DashboardPreferencesPanel_text_show_console_resources", "Robot Console Resources" },
      { "DashboardPreferencesPanel_text_show_schedule", "Robot Schedule Jobs" },
      { "DashboardPreferencesPanel_text_must_show_one", "You must select at least one Product Metrics Dashboard to display." },
      { "DashboardPreferencesPanel_text_restore_defaults", "Restore Defaults" },
      { "DashboardPreferencesPanel_text_select_color", "Click on a color below to set the line color for the Chart Series:" },
      { "DashboardPreferencesPanel_text_series1_color", "Series #1 Color:" },
      { "DashboardPreferencesPanel_text_series2_color", "Series #2 Color:" },
      { "DashboardPreferencesPanel_text_series3_color", "Series #3 Color:" },
      { "DashboardPreferencesPanel_text_series4_color", "Series #4 Color:" },
      { "DashboardPreferencesPanel_text_none", "(none)" },
      { "DashboardPreferencesPanel_text_do_not_show", "Do not display:" },
      { "DashboardPreferencesPanel_text_show_order", "Display in below order:" },
    // End class specific keys & values.

    // Start class specific keys & values.
      { "DashboardPreferences_msg_unsupported_range", "Invalid Date Range found: {4}.  Value must be one of the following: {0}, {1}, {2}, or {3}." },
    // End class specific keys & values.

    // Start class specific keys & values.
      { "DashboardViewerDetailsDialog_msg_title", "Product Metrics Details - {0} on {1}" },
      { "DashboardViewerDetailsDialog_text_console_type", "Product Metrics:" },
      { "DashboardViewerDetailsDialog_text_con_msgs", "Messages Graph" },
      { "DashboardViewerDetailsDialog_text_con_rsc", "Resources Graph" },
    //Message info
      { "DashboardViewerDetailsDialog_msg_host_comm_error", "Error communicating with Host." },
      { "DashboardViewerDetailsDialog_msg_sec_not_authorized_to_view_status_for_this_host", "You are not authorized to view statuses for this Host." },
      { "DashboardViewerDetailsDialog_text_invalid_dates", "The Start Date must be ealier than the End Date." },
    // End class specific keys & values.

    // Start class specific keys & values.
      { "DashboardViewerDetailsPanel_msg_title", "Product Metrics Details - {0} on {1}" },
      { "DashboardViewerDetailsPanel_msg_no_gui_security", "You are not authorized to connect to the Host on {0}." },
      { "DashboardViewerDetailsPanel_text_graph", "Graph" },
      { "DashboardViewerDetailsPanel_text_data", "Data" },
      { "DashboardViewerDetailsPanel_text_summary", "Summary" },
      { "DashboardViewerDetailsPanel_text_con_msgs", "Messages Graph" },
      { "DashboardViewerDetailsPanel_text_con_rsc", "Resources Graph" },
      { "DashboardViewerDetailsPanel_text_node", "Node:" },
      { "DashboardViewerDetailsPanel_text_start_date", "Start Date:" },
      { "DashboardViewerDetailsPanel_text_end_date", "End Date:" },
    //Message info
      { "DashboardViewerDetailsPanel_msg_host_comm_error", "Error communicating with Host." },
      { "DashboardViewerDetailsPanel_msg_sec_not_authorized_to_view_status_for_this_host", "You are not authorized to view statuses for this Host." },
      { "DashboardViewerDetailsPanel_text_invalid_dates", "The Start Date must be ealier than the End Date." },
    // End class specific keys & values.

    // Start class specific keys & values.
      { "DataFilterHelper_text_invalid_dates", "The Start Date must be earlier than the End Date." },
    // End class specific keys & values.

    // Start class specific keys & values.
      { "DashboardMetricsTimeSeriesCollection_text_total_resources", "Number Defined" },
      { "DashboardMetricsTimeSeriesCollection_text_total_messages", "Total Statuses" },
      { "DashboardMetricsTimeSeriesCollection_text_total_volumes", "Total Volumes" },
      { "DashboardMetricsTimeSeriesCollection_msg_loading_series", "Loading series {0}" },
    // End class specific keys & values.

    // Start class specific keys & values.
    //Details table
      { "ProductMetricsTableModel_msg_node_name", "Node" },
      { "ProductMetricsTableModel_msg_node_date", "Node Date/Time" },
      { "ProductMetricsTableModel_msg_host_date", "Host Date/Time" },
      { "ProductMetricsTableModel_msg_data", "Value" },
      { "ProductMetricsTableModel_msg_key", "Description" },
      { "ProductMetricsTableModel_msg_unsupported", "Un-supported Metric ID {0}" },
    // End class specific keys & values.

    // Start class specific keys & values.
    //Details table
      { "ProductMetricsSummaryTableModel_msg_node_name", "Node" },
      { "ProductMetricsSummaryTableModel_msg_data", "Value" },
      { "ProductMetricsSummaryTableModel_msg_key", "Summary Description" },
      { "ProductMetricsSummaryTableModel_msg_unsupported", "Un-supported Metric ID {0}" },
    // End class specific keys & values.
    };

  /**
   * Returns the same static array on every call, not a copy, so a change made to it through this
   * reference is seen by every user of the class.
   */
  protected Object[][] getContents() {
    return contents;
  }

}
