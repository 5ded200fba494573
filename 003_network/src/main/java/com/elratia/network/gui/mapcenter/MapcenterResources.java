/*
 * Supplies the English text for the map center screens: menu and action labels, keyboard
 * mnemonics, dialog titles, status-bar notices and error messages. The text is kept as key/value
 * pairs. Each key starts with the name of the screen or helper that shows it, followed by text,
 * msg or a mnemonic/desc suffix. As a ListResourceBundle, the class hands its whole table to the
 * base class through getContents, and the base class answers getString lookups from it. Values
 * with {0} and {1} are meant to be filled in by message formatting. Values that begin or end with
 * a space, such as " is no longer available.", are pieces meant to be joined to other strings in
 * code.
 */
package com.elratia.network.gui.mapcenter;

import java.util.ListResourceBundle;

/**
 * A lookup by getString or getObject goes through the base class's map built from the contents
 * table, so keys are case-sensitive and must match exactly. A key found neither here nor in any
 * parent bundle leads to MissingResourceException rather than a null or empty result. Each
 * mnemonic entry holds one character, and the menu-refresh accelerator holds a key name ("F5"), so
 * code reading those values must turn the string into a key code itself. The static table is
 * shared by every instance of the bundle.
 */
public class MapcenterResources
  extends ListResourceBundle
{
  //Begin Resources
  private static final Object[][] contents = new String[][]
  {
    {
      "stdMsg_error_connect_title", "Connection Error"
    },
    {
      "stdMsg_limit_to", "Limited to {0} {1}"
    },
    {
      "stdMsg_map_center_error", "Map Center Error"
    },
    {
      "stdMsg_error", "Action Not Supported"
    },
    {
      "stdMsg_menu_refresh_accel", "F5"
    },
    {
      "stdMsg_warning", "Warning"
    },
    {
      "stdMsg_error2", "Error"
    },
    {
      "MapCenterActionMap_text_appname", "Robot Network"
    },
    {
      "MapCenterActionMap_text_title", "Robot Network Explorer"
    },
    {
      "MapCenterActionMap_text_connectionfilename", "dtwert.xml"
    },
    {
      "MapCenterActionMap_text_properties", "Properties..."
    },
    {
      "MapCenterActionMap_msg_error_not_authorized_action", "You are not authorized to perform this action."
    },
    {
      "MapCenterActionMap_text_properties_graph_item", "Properties of the Selected Graph Item"
    },
    {
      "MapCenterActionMap_text_properties_graph_item_mnemonic", "P"
    },
    {
      "MapCenterActionMap_text_properties_host", "Properties of the Selected Host"
    },
    {
      "MapCenterActionMap_text_properties_node", "Properties of the Selected Node"
    },
    {
      "MapCenterActionMap_text_connect", "Connect..."
    },
    {
      "MapCenterActionMap_text_connect_host", "Connect the Selected Host"
    },
    {
      "MapCenterActionMap_text_disconnect", "Disconnect"
    },
    {
      "MapCenterActionMap_text_disconnect_host", "Disconnect the Selected Host"
    },
    {
      "MapCenterActionMap_text_new", "New"
    },
    {
      "MapCenterActionMap_text_add_graph", "Add a New Graph"
    },
    {
      "MapCenterActionMap_text_delete", "Delete"
    },
    {
      "MapCenterActionMap_text_delete_title", "Confirm Delete of View"
    },
    {
      "MapCenterActionMap_msg_delete_confirmation", "Are you sure you want to delete your view of {0} ?"
    },
    {
      "MapCenterActionMap_text_delete_graph", "Delete the Selected Graph"
    },
    {
      "MapCenterActionMap_text_rename", "Rename"
    },
    {
      "MapCenterActionMap_text_rename_title", "Rename View"
    },
    {
      "MapCenterActionMap_msg_rename_prompt", "Enter new name for {0}:"
    },
    {
      "MapCenterActionMap_text_rename_graph", "Rename the Selected Graph"
    },
    {
      "MapCenterActionMap_text_copy", "Copy"
    },
    {
      "MapCenterActionMap_text_copy_graph", "Copy the Selected Graph"
    },
    {
      "MapCenterActionMap_text_save_as_pdf", "Save as PDF"
    },
    {
      "MapCenterActionMap_text_save_as_pdf_desc", "Save the current map to a PDF"
    },
    {
      "MapCenterActionMap_text_save_as_pdf_mnemonic", "a"
    },
    {
      "MapCenterActionMap_text_print", "Print"
    },
    {
      "MapCenterActionMap_text_print_mnemonic", "P"
    },
    {
      "MapCenterActionMap_text_map_properties", "Map Properties"
    },
    {
      "MapCenterActionMap_text_map_properties_desc", "View the map properties"
    },
    {
      "MapCenterActionMap_text_map_properties_mnemonic", "P"
    },
    {
      "MapCenterActionMap_text_delete_map", "Delete Map"
    },
    {
      "MapCenterActionMap_text_delete_map_desc", "Delete the current custom map"
    },
    {
      "MapCenterActionMap_text_delete_map_mnemonic", "D"
    },
    {
      "MapCenterActionMap_text_new_map", "New Map"
    },
    {
      "MapCenterActionMap_text_new_map_desc", "Create a new custom map tab"
    },
    {
      "MapCenterActionMap_text_new_map_mnemonic", "N"
    },
    {
      "MapCenterActionMap_text_print_graph", "Print the Selected Graph"
    },
    {
      "MapCenterActionMap_text_zoom_in", "Zoom In"
    },
    {
      "MapCenterActionMap_text_zoom_in_mnemonic", "I"
    },
    {
      "MapCenterActionMap_text_zoom_in_ten_percent", "Zoom In Selected Graph by 10%"
    },
    {
      "MapCenterActionMap_text_zoom_custom", "Zoom Custom..."
    },
    {
      "MapCenterActionMap_text_zoom_custom_mnemonic", "u"
    },
    {
      "MapCenterActionMap_text_zoom_custom_percent", "Zoom to a Custom Percent"
    },
    {
      "MapCenterActionMap_text_zoom_custom_graph", "Zoom In or Out the Selected Graph by a User-Entered Scale"
    },
    {
      "MapCenterActionMap_text_zoom_out_ten_percent", "Zoom Out Selected Graph by 10%"
    },
    {
      "MapCenterActionMap_msg_zoom_percent", "Zoom {0}%"
    },
    {
      "MapCenterActionMap_text_zoom_out_mnemonic", "O"
    },
    {
      "MapCenterActionMap_text_fit_screen", "Fit Screen"
    },
    {
      "MapCenterActionMap_text_fit_screen_mnemonic", "F"
    },
    {
      "MapCenterActionMap_text_fit_screen_desc", "Change the scale so everything fits within the view."
    },
    {
      "MapCenterActionMap_text_set_background_image", "Set Background Image..."
    },
    {
      "MapCenterActionMap_text_set_background_image_mnemonic", "S"
    },
    {
      "MapCenterActionMap_text_set_background_image_graph", "Set the Background Image of the Selected Graph"
    },
    {
      "MapCenterActionMap_text_set_background_image_filter_desc", "JPG & GIF Images"
    },
    {
      "MapCenterActionMap_text_set_background_image_title", "Select Background Image"
    },
    {
      "MapCenterActionMap_text_set_background_image_approve_button", "Open"
    },
    {
      "MapCenterActionMap_text_clear_background_image", "Clear Background Image"
    },
    {
      "MapCenterActionMap_text_clear_background_image_mnemonic", "C"
    },
    {
      "MapCenterActionMap_text_clear_background_image_graph", "Clear the Background Image of the Selected Graph"
    },
    {
      "MapCenterActionMap_text_open_config_file", "Open"
    },
    {
      "MapCenterActionMap_text_open_config_file_title", "Open Configuration File"
    },
    {
      "MapCenterActionMap_text_open_config_file_filter", "Connection Files"
    },
    {
      "MapCenterActionMap_text_open_config_file_short_desc", "Open Configuration File"
    },
    {
      "MapCenterActionMap_text_open_config_file_long_desc", "Open A Configuration File"
    },
    {
      "MapCenterActionMap_text_exit", "Exit"
    },
    {
      "MapCenterActionMap_text_exit_application", "Exit Application"
    },
    {
      "MapCenterActionMap_text_view_tool_bar", "View Tool Bar"
    },
    {
      "MapCenterActionMap_text_view_status_bar", "View Status Bar"
    },
    {
      "MapCenterActionMap_text_view_system_list", "View System List"
    },
    {
      "MapCenterActionMap_text_refresh", "Refresh"
    },
    {
      "MapCenterActionMap_text_refresh_graph", "Refresh Graphs"
    },
    {
      "MapCenterActionMap_text_preferences", "Preferences"
    },
    {
      "MapCenterActionMap_text_preferences_short_desc", "Status Preferences"
    },
    {
      "MapCenterActionMap_text_preferences_long_desc", "Show the Status Preferences Dialog"
    },
    {
      "MapCenterActionMap_text_index", "Index"
    },
    {
      "MapCenterActionMap_text_contents", "Contents"
    },
    {
      "MapCenterActionMap_text_search", "Search"
    },
    {
      "MapCenterActionMap_text_about", "About"
    },
    {
      "MapCenterActionMap_text_start", "Start..."
    },
    {
      "MapCenterActionMap_text_start_mnemonic", "a"
    },
    {
      "MapCenterActionMap_text_stop", "Stop..."
    },
    {
      "MapCenterActionMap_text_stop_mnemonic", "o"
    },
    {
      "MapCenterActionMap_text_view_statuses", "View Statuses..."
    },
    {
      "MapCenterActionMap_text_view_statuses_mnemonic", "w"
    },
    {
      "MapCenterActionMap_text_view_statuses_desc", "View Status Center"
    },
    {
      "MapCenterActionMap_text_view_metrics", "View Product Metrics..."
    },
    {
      "MapCenterActionMap_text_view_metrics_mnemonic", "e"
    },
    {
      "MapCenterActionMap_text_view_metrics_desc", "View Product Metrics Dashboard"
    },
    {
      "MapCenterActionMap_text_remove", "Remove"
    },
    {
      "MapCenterActionMap_text_remove_graph", "Remove the Selected Graph Item"
    },
    {
      "MapCenterActionMap_text_server_properties", "Properties..."
    },
    {
      "MapCenterActionMap_text_server_properties_mnemonic", "P"
    },
    {
      "MapCenterActionMap_text_server_properties_desc", "Server Properties"
    },
    {
      "MapCenterActionMap_text_open_telnet_session", "Open Telnet Session..."
    },
    {
      "MapCenterActionMap_text_open_telnet_session_mnemonic", "T"
    },
    {
      "MapCenterActionMap_text_open_telnet_session_desc", "Open a Telnet Session..."
    },
    {
      "MapCenterActionMap_text_view_system_status", "View System Status..."
    },
    {
      "MapCenterActionMap_text_view_system_status_mnemonic", "V"
    },
    {
      "MapCenterActionMap_text_view_system_status_desc", "View System Status"
    },
    {
      "MapCenterActionMap_text_view_disk_status", "View Disk Status..."
    },
    {
      "MapCenterActionMap_text_view_disk_status_mnemonic", "D"
    },
    {
      "MapCenterActionMap_text_view_disk_status_desc", "View Disk Status"
    },
    {
      "MapCenterActionMap_text_view_active_job", "Work with Active Jobs..."
    },
    {
      "MapCenterActionMap_text_view_active_job_mnemonic", "J"
    },
    {
      "MapCenterActionMap_text_view_active_job_desc", "Work with Active Jobs on the System"
    },
    {
      "MapCenterActionMap_text_view_spool_file", "Work with Spooled Files..."
    },
    {
      "MapCenterActionMap_text_view_spool_file_mnemonic", "F"
    },
    {
      "MapCenterActionMap_text_view_spool_file_desc", "Work with a list of spooled files on this system"
    },
    {
      "MapCenterActionMap_text_clear_notifications", "Clear Notifications"
    },
    {
      "MapCenterActionMap_text_clear_notifications_graph_item", "Clear Notifications on the Selected Graph Item"
    },
    {
      "MapCenterActionMap_text_clear_notifications_graph", "Clear Notifications on the Graph Items of the Selected Graph"
    },
    {
      "MapCenterActionMap_text_save_as_image", "Save As Image"
    },
    {
      "MapCenterActionMap_text_save_as_image_mnemonic", "v"
    },
    {
      "MapCenterActionMap_text_save_as_image_desc", "Save the Selected Graph Item as an Image"
    },
    {
      "MapCenterActionMap_text_refresh_statuses", "Refresh Statuses"
    },
    {
      "MapCenterActionMap_text_refresh_statuses_desc", "Refresh statuses"
    },
    {
      "MapCenterActionMap_text_refresh_statuses_mnemonic", "e"
    },
    {
      "MapCenterActionMap_text_set_status_refresh_interval", "Set Status Refresh Interval..."
    },
    {
      "MapCenterActionMap_msg_dft_path", "{0}Acme Vendor{0}Robot Network 13"
    },
    {
      "MapCenterActionMap_msg_user_authentication_error", "User authentication failed."
    },
    {
      "MapCenterActionMap_msg_no_user_found_error", "No user information found for system {0}."
    },
    {
      "MapCenterActionMap_msg_user_authentication_error_on_system", "Unable to authenticate user on system {0}."
    },
    {
      "MapCenterActionMap_msg_node_relmod_error", "Unable to verify RELMOD.  Action rejected."
    },
    {
      "MapCenterActionMap_msg_node_relmod_not_supported", "This action requires Robot Network Node Version 10."
    },
    {
      "MapCenterActionMap_text_error_checking_server_version", "Error checking server version."
    },
    {
      "MapCenterActionMap_text_the_network_host_must_be_version_11", "The Network Host must be version R11M07 "
    },
    {
      "MapCenterActionMap_text_the_network_must_be_version_11", "The Network Node must be version R11M07 "
    },
    {
      "MapCenterActionMap_text_or_higher_for_disk_status_support", "or higher for Disk Status. "
    },
    {
      "MapCenterActionMap_text_error_checking_server_version", "Error checking server version."
    },
    {
      "MapCenterActionMap_text_is", " is "
    },
    {
      "MapCenterMainFrame_msg_no_hosts", "No Hosts are currently connected."
    },
    {
      "MapCenterMainFrame_msg_title", "Robot Network Map Center"
    },
    {
      "MapCenterMainFrame_msg_error_connect", "An error occurred connecting..."
    },
    {
      "MapCenterMainFrame_msg_connection_result", "Connected to {0} of {1} hosts"
    },
    {
      "MapCenterMainFrame_msg_connecting_to", "Checking connections to {0}"
    },
    {
      "MapCenterMainFrame_text_error_refresh_title", "Error Refreshing"
    },
    {
      "MapCenterMainFrame_msg_error_refresh", "Unable to refresh"
    },
    {
      "MapCenterMainFrame_text_error_saving_properties", "Error Saving Properties"
    },
    {
      "MapCenterMainFrame_msg_error_saving_properties", "Unable to save properties"
    },
    {
      "MapCenterMainFrame_msg_error_open_config", "Cannot open configuration file: {0}"
    },
    {
      "MapCenterMainFrame_msg_error_open_map", "Unable to open {0}.  Please verify the file type. "
    },
    {
      "MapCenterMainFrame_msg_error_duplicate_map", "A map named {0} already exists. Please use a different name."
    },
    {
      "MapCenterMainFrame_text_default_map", "Default Map"
    },
    {
      "MapCenterMainFrame_text_entire_network", "Entire Network"
    },
    {
      "MapCenterMainFrame_text_new_map", "New Map "
    },
    {
      "MapCenterMainFrame_msg_error_print_map", "Unable to print map."
    },
    {
      "MapCenterMainFrame_msg_error_save_map", "Unable to save XML Map."
    },
    {
      "MapCenterMainFrame_msg_peer_connection", "A Peer Connection has been established for {0}"
    },
    {
      "MapCenterMainFrame_msg_error_retrieve_productiid", "Unable to retrieve product IID."
    },
    {
      "MapCenterMainFrame_msg_new_status_arrived", "A new status has arrived for {0}"
    },
    {
      "MapCenterMainFrame_msg_node_status_error", "Unable to retrieve node status"
    },
    {
      "MapCenterMainFrame_msg_peer_disconnection", "A Peer Disonnection has been applied to {0}"
    },
    {
      "MapCenterMainFrame_msg_no_gui_security", "You are not authorized to connect to the Host on {0}."
    },
    {
      "MapCenterMainFrame_msg_error_open_map", "Cannot open map file: {0}"
    },
    {
      "MapCenterMainFrame_msg_there_are_info_statuses", "There are unacknowledged informational statuses."
    },
    {
      "MapCenterMainFrame_msg_there_are_warn_statuses", "There are unacknowledged warning statuses."
    },
    {
      "MapCenterMainFrame_msg_there_are_attn_statuses", "There are unacknowledged attention statuses."
    },
    {
      "MapCenterMainFrame_msg_there_are_no_statuses", "There are no unacknowledged statuses."
    },
    {
      "MapCenterMainFrame_text_refresh_statuses", "Refreshing Statuses"
    },
    {
      "MapCenterMainFrame_text_refresh_statuses_complete", "Refreshing Statuses Complete"
    },
    {
      "MapCenterMainFrame_text_refresh_statuses_interrupted", "Refreshing Statuses Interrupted"
    },
    {
      "MapCenterMainFrame_msg_delete_map_confirmation", "Are you sure you want to delete Map {0}?"
    },
    {
      "MapCenterMainFrame_msg_cannot_create_app_home_dir", "Unable to create user''s application home directory."
    },
    {
      "MapCenterMenuMap_text_server", "Server"
    },
    {
      "MapCenterMenuMap_text_server_mnemonic", "r"
    },
    {
      "MapCenterMenuMap_text_zoom", "Zoom"
    },
    {
      "MapCenterMenuMap_text_zoom_mnemonic", "Z"
    },
    {
      "MapCenterMenuMap_text_file", "File"
    },
    {
      "MapCenterMenuMap_text_filemnemonic", "F"
    },
    {
      "MapCenterMenuMap_text_view", "View"
    },
    {
      "MapCenterMenuMap_text_viewmnemonic", "V"
    },
    {
      "MapCenterMenuMap_text_help", "Help"
    },
    {
      "MapCenterMenuMap_text_helpmnemonic", "H"
    },
    {
      "MapInfoManagerXML_msg_error_null_object", "The object passed in was null."
    },
    {
      "MapInfoManagerXML_msg_error_null_name", "The HSTreeGraph passed in has a null name."
    },
    {
      "MapInfoManagerXML_text_file", "File"
    },
    {
      "MapInfoManagerXML_msg_error_xmlhashtable", "Error: The file {0} contains an object of type {1} we were expecting a XMLHashtable."
    },
    {
      "NodeInfo_text_not_connected", "Not Connected"
    },
    {
      "TreeNodeInfo_msg_error_dataset", "DataSet Error Occurred."
    },
    {
      "NETMapCenter_msg_error_create_peer", "Unable to create a GUI Peer"
    },
    {
      "NETMapCenter_msg_error_create_user_dir", "Error creating application user home directory."
    },
    {
      "NETMapCenter_msg_error_create_peer", "Unable to create a GUI Peer"
    },
    {
      "MapCenterTreeGraph_text_unacknowledged_statuses", "Unacknowledged Statuses"
    },
    {
      "MapCenterTreeGraph_text_informational_statuses", "Informational"
    },
    {
      "MapCenterTreeGraph_text_warning_statuses", "Warning"
    },
    {
      "MapCenterTreeGraph_text_attention_statuses", "Attention"
    },
    {
      "MapCenterTreeGraph_msg_node_is_down", "{0} is down"
    },
    {
      "MapCenterTreeGraph_msg_error_status_summary", "Unable to retrieve status summary."
    },
    {
      "MapCenterMapPropertiesDialog_text_map_name", "Map Name: "
    },
    {
      "MapCenterMapPropertiesDialog_text_title", "Map Properties"
    },
    {
      "MapCenterMapPropertiesDialog_text_background", "Background Image: "
    },
    {
      "MapCenterMapPropertiesDialog_text_set_background_image_filter_desc", "JPG & GIF Images"
    },
    {
      "MapCenterMapPropertiesDialog_text_set_background_image_title", "Select Background Image"
    },
    {
      "MapCenterMapPropertiesDialog_text_set_background_image_approve_button", "Open"
    },
    {
      "MapCenterMapPropertiesDialog_msg_no_map_name", "Please enter a name for the map."
    },
    {
      "MapCenterMapPropertiesDialog_msg_invalid_map_name", "Duplicate map name {0}.  Please enter a different name."
    },
    {
      "MapCenterMapPropertiesDialog_msg_invalid_background", "Invalid background image.  Please make sure it is a valid file."
    },
    {
      "MapCenterMapPropertiesDialog_text_my_network", "My Network"
    },
    {
      "MapCenterActionMap_text_zoom_out", "Zoom Out"
    },
    {
      "MapCenterActionMap_text_zoom_space", "Zoom "
    },
    {
      "MapCenterMainFrame_text_the_refresh_interval_was_changed_to", "The refresh interval was changed to "
    },
    {
      "MapCenterMainFrame_text_seconds", " seconds."
    },
    {
      "MapCenterMainFrame_text_refreshing", "Refreshing..."
    },
    {
      "MapCenterMainFrame_text_unable_to_load_the_file", "Unable to load the file "
    },
    {
      "MapCenterMainFrame_text_please_remove", ", please remove this file and try again."
    },
    {
      "MapCenterMainFrame_text_unable_to_load_your_map_file", "Unable to load your map file. The file has been "
    },
    {
      "MapCenterMainFrame_text_renamed_to", " renamed to "
    },
    {
      "MapCenterMainFrame_text_map_center_will_launch", "\n\nMap Center will launch with a new default map layout."
    },
    {
      "MapCenterMainFrame_text_pdf_files", "PDF Files"
    },
    {
      "MapCenterMainFrame_text_save_as_a_pdf_file", "Save as a PDF file"
    },
    {
      "MapCenterMainFrame_text_file_space", "File "
    },
    {
      "MapCenterMainFrame_text_already_exists", " already exists. Do you want to overwrite it?"
    },
    {
      "MapCenterMainFrame_text_file_exists", "File exists"
    },
    {
      "MapCenterMainFrame_text_generating_pdf_data", "Generating PDF data..."
    },
    {
      "MapCenterMainFrame_text_unable_to_write_to_file", "Unable to write to file "
    },
    {
      "MapCenterMainFrame_text_unable_to_generate_the_pdf_data", "Unable to generate the PDF data"
    },
    {
      "MapCenterMainFrame_text_file_saved", "File saved: "
    },
    {
      "MapCenterMainFrame_text_the_host", "The Host "
    },
    {
      "MapCenterMainFrame_text_is_no_longer_available", " is no longer available."
    },
    {
      "MapCenterMainFrame_text_is_no_longer_available_no_period", " is no longer available"
    },
    {
      "MapCenterMainFrame_text_is_now_available", " is now available."
    },
    {
      "MapCenterMainFrame_text_refreshing_host", "Refreshing Host "
    },
    {
      "MapCenterMainFrame_text_the_node_space", "The node "
    },
    {
      "MapCenterMainFrame_text_host_space", "Host "
    },
    {
      "MapCenterMainFrame_text_the_space", "The "
    },
    {
      "MapCenterMainFrame_text_node_space", "Node "
    },
    {
      "MapCenterMainFrame_text_has_been_connected_to", " has been connected to "
    },
    {
      "MapCenterMainFrame_text_agent_space", "Agent "
    },
    {
      "MapCenterMainFrame_text_system_space", "System "
    },
    {
      "MapCenterMainFrame_text_has_been_disconnected_from", " has been disconnected from "
    },
    {
      "MapCenterMainFrame_text_unable_to_refresh", "Unable to refresh"
    },
    {
      "MapCenterMainFrame_text_the_system_was_busy", ".  The system was busy."
    },
    {
      "MapCenterMainFrame_text_finished_refreshing_status_for_host", "Finished refreshing status for Host "
    },
    {
      "MapCenterMainFrame_text_refresh_failed", "Refresh failed."
    },
    {
      "MapCenterTreeGraph_text_not_connected", "Not connected"
    },
    {
      "MapCenterTreeGraph_text_host", "Host: "
    },
    {
      "MapCenterTreeGraph_text_node", "Node: "
    },
    {
      "MapCenterMainFrame_text_timeout", "Timeout"
    }
  };

  /**
   * ListResourceBundle calls this once, when it first needs to build its lookup map, and copies
   * each pair into a hash map keyed by the first element. For that reason a key listed more than
   * once keeps only its later value. For example, MapCenterMainFrame_msg_error_open_map appears
   * first as "Unable to open {0}.  Please verify the file type. " and later as "Cannot open map
   * file: {0}", so lookups return the second text. Keys repeated with the same text, such as
   * NETMapCenter_msg_error_create_peer, behave as a single entry.
   */
  @Override
  protected Object[][] getContents()
  {
    // The table is created as String[][] and only typed as Object[][]. Every value is therefore a
    // String, and getString can cast it without failing. Putting a non-String object into this
    // array would throw ArrayStoreException. The same array instance is returned on each call.
    // Text such as "user''s" uses the MessageFormat quoting rule and prints as "user's" only when
    // it is passed through MessageFormat. The "{0}Acme Vendor{0}Robot Network 13" path uses the
    // same argument twice, so one separator value fills both positions.
    return contents;
  }
  //End Resources
}
