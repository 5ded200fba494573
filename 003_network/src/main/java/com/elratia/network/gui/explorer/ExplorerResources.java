/*
 * Supplies the English display strings for the explorer GUI as a ListResourceBundle: a fixed table
 * of key/value rows that the ResourceBundle machinery reads once through getContents and then
 * serves from a lookup map. Keys carry a prefix before the first underscore that groups them, and
 * most menu actions come as _name, _mnemonic and _desc triples read side by side. Many values are
 * MessageFormat patterns whose {n} placeholders callers fill in after lookup. The public ACTION_
 * constants expose further key strings to callers but have no rows of their own in the table.
 */
package com.elratia.network.gui.explorer;

import java.util.ListResourceBundle;

/**
 * This class defines project specific Resources
 */
public class ExplorerResources extends ListResourceBundle {

    /**
     * Key strings for progress verbs, exposed as public compile-time constants, so code that
     * references them has the literal copied in when it is compiled; changing a value here needs
     * those callers rebuilt. None of these thirteen keys appears as a row in contents. A getString
     * with one of them on this bundle therefore resolves only through a parent bundle, and
     * otherwise throws MissingResourceException.
     */
    public static final String ACTION_ADDING = "Action_Adding";
    public static final String ACTION_COPYING = "Action_Copying";
    public static final String ACTION_CREATING = "Action_Creating";
    /**
     * ACTION_DELETE and ACTION_DELETING are two separate keys. Lookups match the exact,
     * case-sensitive string, so a request for one never returns the other's value.
     */
    public static final String ACTION_DELETE = "Action_Delete";
    public static final String ACTION_DELETING = "Action_Deleting";
    public static final String ACTION_HOLDING = "Action_Holding";
    public static final String ACTION_INITIALIZING = "Action_Initializing";
    public static final String ACTION_RELEASING = "Action_Releasing";
    public static final String ACTION_REMOVING = "Action_Removing";
    public static final String ACTION_RETRIEVING = "Action_Retrieving";
    public static final String ACTION_STARTING = "Action_Starting";
    public static final String ACTION_STOPPING = "Action_Stopping";
    public static final String ACTION_SUBMITTING = "Action_Submitting";

    /**
     * Each row is a {key, value} pair, and ListResourceBundle throws NullPointerException when it
     * loads the table if any key or value is null. The array is built as String[][] but held as
     * Object[][], so storing a non-String into it raises ArrayStoreException, and getString's cast
     * to String cannot fail for these rows. Values with {n} are MessageFormat patterns: a doubled
     * '' turns into one apostrophe only when the text passes through MessageFormat, and a repeated
     * {0} takes the same argument each time. For example, the replace-file pattern formatted with
     * "a.xml" gives "File a.xml exists.\n Replace file a.xml?".
     */
    private static final Object[][] contents = new String[][] { {"stdMsg_robot_network", "Robot Network"},
        { "stdMsg_illegal_parent_error",
            "parent parameter must have parent window that is null, a Frame, or a Dialog." }, { "stdMsg_menu_refresh_accel", "F5" },
        { "stdMsg_can_not_save", "Can not save" },
        { "stdMsg_host_no_longer_available", "The Host is no longer available." },
        { "stdMsg_host_system", "Host System" },
        { "stdMsg_license_code_required", "License Code is required." },
        { "stdMsg_license_code_75_required", "75 Character License Code is required." },
        { "stdMsg_error", "Error" },
        { "stdMsg_license", "License" },
        { "stdMsg_temporary", "Temporary" },
        { "stdMsg_view_product_metrics", "View Product Metrics" },
        { "stdMsg_view_performance_metrics", "View Performance Center" },
        { "stdMsg_install", "Install" },
        { "stdMsg_close", "Close" },
        { "stdMsg_warning", "Warning" },

        // IDs used by the Application
        { "NETApplication_text_appname", "Robot Network" },
        { "NETApplication_text_connectionfilename", "connections.xml" },
        { "NETApplication_msg_error_starting_app", "An exception occurred while starting the application." },

        { "NETActionList_text_connectionprops_name", "Connection Properties..." },
        { "NETActionList_text_connectionprops_mnemonic", "P" },
        { "NETActionList_text_connectionprops_desc", "Connection Properties" },
        
        { "NETActionList_text_new_name", "New..." },
        { "NETActionList_text_new_mnemonic", "N" },
        { "NETActionList_text_new_desc", "New Configuration" },

        { "NETActionList_text_open_name", "Open..." },
        { "NETActionList_text_open_mnemonic", "O" },
        { "NETActionList_text_open_desc", "Open Configuration" },

        { "NETActionList_text_save_name", "Save" },
        { "NETActionList_text_save_mnemonic", "S" },
        { "NETActionList_text_save_desc", "Save Configuration" },

        { "NETActionList_text_saveas_name", "Save As..." },
        { "NETActionList_text_saveas_mnemonic", "S" },
        { "NETActionList_text_saveas_desc", "Save Configuration with a different name" },

        { "NETActionList_text_host_license_name", "Host License..." },
        { "NETActionList_text_host_license_mnemonic", "e" },
        { "NETActionList_text_host_license_desc", "Enter License Code to Activate Product" },

        { "NETActionList_text_node_licenses_name", "Node Licenses..." },
        { "NETActionList_text_node_licenses_mnemonic", "N" },
        { "NETActionList_text_node_licenses_desc", "Enter License Code to Activate Product" },

        { "NETActionList_text_exit_name", "Exit" },
        { "NETActionList_text_exit_mnemonic", "x" },
        { "NETActionList_text_exit_desc", "Exit the application and free all resources" },

        { "NETActionList_text_refresh_tree_name", "Refresh" },
        { "NETActionList_text_refresh_tree_desc", "Refresh" },
        { "NETActionList_text_refresh_tree_mnemonic", "R" },

        { "NETActionList_text_help_name", "Robot Network Help..." },
        { "NETActionList_text_help_mnemonic", "O" },
        { "NETActionList_text_help_desc", "Display Robot Network help" },

        { "NETActionList_text_website_name", "ElraTia on the Web" },
        { "NETActionList_text_website_mnemonic", "W" },
        { "NETActionList_text_website_desc", "Launch www.vendor.example" },

        { "NETActionList_text_about_name", "About Robot Network..." },
        { "NETActionList_text_about_desc", "View Information About Robot Network" },

        
        { "NETActionList_text_start_notification_name", "Start Notification" },
        { "NETActionList_text_start_notification_desc", "Start status notification" },
        { "NETActionList_text_start_notification_mnemonic", "S" },

        { "NETActionList_text_addHost_name", "Add Host..." },
        { "NETActionList_text_addHost_mnemonic", "" },
        { "NETActionList_text_addHost_desc", "Add a Host Connection" },

        
        { "NETExplorerToolbar_text_map_center", "Map Center" },
        { "NETExplorerToolbar_text_product_metrics", "Product Metrics" },
        { "NETExplorerToolbar_text_performance_metrics", "Performance Center" },
        { "NETExplorerToolbar_text_status_center", "Status Center" },

        { "NETActionList_text_viewStatusCenter_name", "View Status Center" },
        { "NETActionList_text_viewStatusCenter_mnemonic", "W" },
        { "NETActionList_text_viewStatusCenter_desc", "View Status Center" },

        { "NETActionList_text_viewMapCenter_name", "View Map Center" },
        { "NETActionList_text_viewMapCenter_mnemonic", "M" },
        { "NETActionList_text_viewMapCenter_desc", "View Map Center" },

        { "NETActionList_text_viewDashboards_name", "View Product Metrics..." },
        { "NETActionList_text_viewDashboards_mnemonic", "e" },
        { "NETActionList_text_viewDashboards_desc", "View Product Metrics Dashboard" },

        { "NETActionList_text_viewPerformanceMetrics_name", "View Performance Center..." },
        { "NETActionList_text_viewPerformanceMetrics_mnemonic", "r" },
        { "NETActionList_text_viewPerformanceMetrics_desc", "View Performance Center" },

        { "NETActionList_text_licenseKeyManagement_name", "Product License Manager" },
        { "NETActionList_text_licenseKeyManagement_mnemonic", "L" },
        { "NETActionList_text_licenseKeyManagement_desc", "Maintain Product Licenses on Available Nodes" },

        { "NETActionList_text_productUpdates_name", "Check for Product Updates" },
        { "NETActionList_text_productUpdates_mnemonic", "U" },
        { "NETActionList_text_productUpdates_desc", "Check for Product Updates" },        
        
        { "NETActionList_text_preferences_name", "Preferences" },
        { "NETActionList_text_preferences_mnemonic", "P" },
        { "NETActionList_text_preferences_desc", "Change GUI Preferences" },        

        { "NETActionList_text_configureNode_name", "Configure Node..." },
        { "NETActionList_text_configureNode_mnemonic", "g" },
        { "NETActionList_text_configureNode_desc", "Configure Node" },

        { "NETActionList_text_connect_name", "Connect" },
        { "NETActionList_text_connect_mnemonic", "C" },
        { "NETActionList_text_connect_desc", "Connect to the Host" },

        { "NETActionList_text_disconnect_name", "Disconnect" },
        { "NETActionList_text_disconnect_mnemonic", "D" },
        { "NETActionList_text_disconnect_desc", "Disconnect from the Host" },

        { "NETActionList_text_setupreport_name", "Setup Report..." },
        { "NETActionList_text_setupreport_mnemonic", "R" },
        { "NETActionList_text_setupreport_desc", "Preview, Print or Schedule the Report" },

        { "NETActionList_text_rename_name", "Rename..." },
        { "NETActionList_text_rename_mnemonic", "R" },
        { "NETActionList_text_rename_desc", "Rename" },

        { "NETActionList_text_delete_name", "Delete..." },
        { "NETActionList_text_delete_mnemonic", "D" },
        { "NETActionList_text_delete_desc", "Delete" },

        { "NETActionList_text_viewstatuses_name", "View Statuses..." },
        { "NETActionList_text_viewstatuses_mnemonic", "w" },
        { "NETActionList_text_viewstatuses_desc", "View Statuses" },

        { "NETActionList_text_viewdashboard_name", "View Product Metrics..." },
        { "NETActionList_text_viewdashboard_mnemonic", "e" },
        { "NETActionList_text_viewdashboard_desc", "View Product Metrics Dashboard" },

        { "NETActionList_text_viewproductmetrics_name", "View Product Metrics..." },
        { "NETActionList_text_viewproductmetrics_mnemonic", "e" },
        { "NETActionList_text_viewproductmetrics_desc", "View Product Metrics Details" },

        { "NETActionList_text_security_name", "Properties..." },
        { "NETActionList_text_security_mnemonic", "P" },
        { "NETActionList_text_security_desc", "Maintain Security for the Host" },

        { "NETActionList_text_networkprofiles_name", "Properties..." },
        { "NETActionList_text_networkprofiles_mnemonic", "P" },
        { "NETActionList_text_networkprofiles_desc", "Maintain Robot Network Profiles" },

        { "NETActionList_text_identitymap_name", "Properties..." },
        { "NETActionList_text_identitymap_mnemonic", "P" },
        { "NETActionList_text_identitymap_desc", "Maintain Your Identity Map" },

        { "NETActionList_text_start_name", "Start..." },
        { "NETActionList_text_start_mnemonic", "a" },
        { "NETActionList_text_start_desc", "Start" },

        { "NETActionList_text_stop_name", "Stop..." },
        { "NETActionList_text_stop_mnemonic", "o" },
        { "NETActionList_text_stop_desc", "Stop" },

        { "NETActionList_text_remove_name", "Remove..." },
        { "NETActionList_text_remove_mnemonic", "m" },
        { "NETActionList_text_remove_desc", "Remove the Host from the Configuration File" },

        { "NETActionList_text_update_name", "Update Product..." },
        { "NETActionList_text_update_mnemonic", "U" },
        { "NETActionList_text_update_desc", "Update the Product" },

        { "NETActionList_text_nodeproductmaintenance_name", "Product Maintenance..." },
        { "NETActionList_text_nodeproductmaintenance_mnemonic", "d" },
        { "NETActionList_text_nodeproductmaintenance_desc", "Maintain ElraTia Products on the Node" },

        { "NETActionList_text_convert_name", "Convert Product..." },
        { "NETActionList_text_convert_mnemonic", "C" },
        { "NETActionList_text_convert_desc", "Convert the Product to a new Version" },

        { "NETActionList_text_opentelnetsession_name", "Open Telnet Session..." },
        { "NETActionList_text_opentelnetsession_mnemonic", "T" },
        { "NETActionList_text_opentelnetsession_desc", "Open a Telnet Session to the System" },

        { "NETActionList_text_viewdiskstatus_name", "View Disk Status..." },
        { "NETActionList_text_viewdiskstatus_mnemonic", "D" },
        { "NETActionList_text_viewdiskstatus_desc", "View Disk Status" },

        { "NETActionList_text_viewsystemstatus_name", "View System Status..." },
        { "NETActionList_text_viewsystemstatus_mnemonic", "V" },
        { "NETActionList_text_viewsystemstatus_desc", "View System Status" },

        { "NETActionList_text_viewactivejobs_name", "Work with Active Jobs..." },
        { "NETActionList_text_viewactivejobs_mnemonic", "J" },
        { "NETActionList_text_viewactivejobs_desc", "Work with Active Jobs on the System" },

        { "NETActionList_text_viewspoolfilelist_name", "Work with Spooled Files..." },
        { "NETActionList_text_viewspoolfilelist_mnemonic", "F" },
        { "NETActionList_text_viewspoolfilelist_desc", "Work with a list of spooled files on this system" },

        // Later entries override earlier ones with the same key
        { "NETActionList_text_opentelnetsession_name", "Open Telnet Session..." },
        { "NETActionList_text_opentelnetsession_mnemonic", "T" },
        { "NETActionList_text_opentelnetsession_desc", "Open Telnet Session to the System" },

        // packets
        { "NETActionList_text_installnow_name", "Install Now..." },
        { "NETActionList_text_installnow_mnemonic", "I" },
        { "NETActionList_text_installnow_desc", "Install the Packet now" },

        { "NETActionList_text_installdatetime_name", "Change Install Date/Time..." },
        { "NETActionList_text_installdatetime_mnemonic", "C" },
        { "NETActionList_text_installdatetime_desc", "Change Install Date/Time of the Packet" },

        { "NETActionList_text_reverse_name", "Reverse..." },
        { "NETActionList_text_reverse_mnemonic", "v" },
        { "NETActionList_text_reverse_desc", "Reverse the Packet" },

        { "NETActionList_text_resend_name", "Resend..." },
        { "NETActionList_text_resend_mnemonic", "s" },
        { "NETActionList_text_resend_desc", "Resend the Packet" },

        { "NETActionList_text_history_name", "Distribution History..." },
        { "NETActionList_text_history_mnemonic", "Y" },
        { "NETActionList_text_history_desc", "View Distribution History for the Packet" },

        { "NETActionList_text_historyall_name", "Distribution History..." },
        { "NETActionList_text_historyall_mnemonic", "Y" },
        { "NETActionList_text_historyall_desc", "View Distribution History for All Packets" },

        { "NETActionList_text_purgehistory_name", "Purge History..." },
        { "NETActionList_text_purgehistory_mnemonic", "P" },
        { "NETActionList_text_purgehistory_desc", "Purge the History of the Packet" },
        
        { "NETActionList_text_adddistribution_name", "Add Distribution..." },
        { "NETActionList_text_adddistribution_mnemonic", "A" },
        { "NETActionList_text_adddistribution_desc", "Add a Distribution to the Packet" },

        { "NETActionList_text_properties_name", "Properties..." },
        { "NETActionList_text_properties_mnemonic", "P" },
        { "NETActionList_text_properties_desc", "Properties" },

        { "NETActionList_text_explore_name", "Explore..." },
        { "NETActionList_text_explore_mnemonic", "x" },
        { "NETActionList_text_explore_desc", "Launch the Explorer for the Product" },

        // user application
        { "NETActionList_text_application-props_name", "Properties..." },
        { "NETActionList_text_application-props_mnemonic", "P" },
        { "NETActionList_text_application-props_desc", "Edit the Properties of the User Application" },

        { "NETActionList_text_submit-report_name", "Submit..." },
        { "NETActionList_text_submit-report_mnemonic", "S" },
        { "NETActionList_text_submit-report_desc", "" },

        //host prd summary
        { "NETActionList_text_host_prd_licmgr_name", "Product License Manager..." },
        { "NETActionList_text_host_prd_licmgr_mnemonic", "L" },
        { "NETActionList_text_host_prd_licmgr_desc", "Work with product licenses on all nodes" },

        //node prd summary
        { "NETActionList_text_node_prd_licmgr_name", "Product License Manager..." },
        { "NETActionList_text_node_prd_licmgr_mnemonic", "L" },
        { "NETActionList_text_node_prd_licmgr_desc", "Work with product licenses on this node" },

        // node performance details
        { "NETActionList_text_node_prfctr_details_name", "View Performance Details..." },
        { "NETActionList_text_node_prfctr_details_mnemonic", "D" },
        { "NETActionList_text_node_prfctr_details_desc", "View performance details for this node" },

        { "NETActionList_text_newuserapplication_name", "New..." },
        { "NETActionList_text_newuserapplication_mnemonic", "N" },
        { "NETActionList_text_newuserapplication_desc", "New User Application" },

        { "NETActionList_text_deleteuserapplication_name", "Delete..." },
        { "NETActionList_text_deleteuserapplication_mnemonic", "D" },
        { "NETActionList_text_deleteuserapplication_desc", "Delete User Application" },

        { "NETActionList_text_viewstatusesuserapplication_name", "View Statuses..." },
        { "NETActionList_text_viewstatusesuserapplication_mnemonic", "W" },
        { "NETActionList_text_viewstatusesuserapplication_desc", "View Statuses of the User Application" },

        { "NETActionList_text_propertiesuserapplication_name", "Properties..." },
        { "NETActionList_text_propertiesuserapplication_mnemonic", "P" },
        { "NETActionList_text_propertiesuserapplication_desc", "Properties of the User Application" },

        // node group
        { "NETActionList_text_newdistributionlist_name", "New..." },
        { "NETActionList_text_newdistributionlist_mnemonic", "N" },
        { "NETActionList_text_newdistributionlist_desc", "New Node Group" },

        { "NETActionList_text_updateSoftware_name", "Update Software..." },
        { "NETActionList_text_updateSoftware_mnemonic", "p" },
        { "NETActionList_text_updateSoftware_desc", "Look for updates for this software" },
        
        // explorer
        { "NETExplorerToolbar_text_product_metrics", "Product Metrics" },

        // menu bar
        { "NETMenuBar_text_file", "System" },
        { "NETMenuBar_text_filemnemonic", "S" },
        { "NETMenuBar_text_tools", "Tools" },
        { "NETMenuBar_text_toolsmnemonic", "T" },
        { "NETMenuBar_text_help", "Help" },
        { "NETMenuBar_text_helpmnemonic", "H" },

        { "NETMenuBar_text_view_product_metrics_mnemonic", "e" },
        { "NETMenuBar_text_view_product_metrics", "View Product Metrics Dashboard" },
        { "NETMenuBar_text_view_performance_metrics_mnemonic", "r" },
        { "NETMenuBar_text_view_performance_metrics", "View Performance Center" },

        //NETExplorerFrame strings
        { "NETExplorerFrame_text_appname", "Robot Network" },
        { "NETExplorerFrame_text_title", "Robot Network Explorer" },
        { "NETExplorerFrame_text_my_network", "My Network" },
        { "NETExplorerFrame_msg_Sts_Connecting", "Connecting..." },
        { "NETExplorerFrame_msg_Sts_Connect_Failed", "Connection Failed." },
        { "NETExplorerFrame_msg_Sts_Connected", "Connection Succeeded." },
        { "NETExplorerFrame_msg_Sts_Host_Connected", "Connection to Host {0} succeeded." },
        { "NETExplorerFrame_msg_Sts_Secure_Host_Connected", "Connection to Secure Host {0} succeeded." },
        
        { "NETExplorerFrame_msg_Sts_Disconnecting","Disconnecting..." },
        { "NETExplorerFrame_msg_Sts_Disconnected", "Disconnected." },

        { "NETExplorerFrame_text_error_connecting", "Error Connecting" },
        { "NETExplorerFrame_msg_error_creating_peer", "Unable to create a GUI Peer" },
        { "NETExplorerFrame_text_error_disconnecting", "Error Disconnecting" },
        { "NETExplorerFrame_msg_error_disconnecting", "An error ocurred while attempting to disconnect." },

        { "NETExplorerFrame_text_save_changes", "Configuration Changed" },
        { "NETExplorerFrame_msg_save_changes", "Do you want to save the changes to your configuration?" },
        { "NETExplorerFrame_msg_error_license_manager", "At least one host connection is required for the License Manager." },
        
        { "NETExplorerFrame_text_open_config_file", "Open Configuration File" },
        { "NETExplorerFrame_text_new_config_file", "New Configuration File" },
        { "NETExplorerFrame_msg_error_locate_config_file", "Cannot locate previously opened configuration file: {0}" },
        { "NETExplorerFrame_msg_error_open_config_file", "Unable to open {0}. Please verify the file type." },
        { "NETExplorerFrame_text_error_open_config_title", "Unable to load settings" },
        { "NETExplorerFrame_text_save_as_config_file", "Save Configuration File As..." },
        { "NETExplorerFrame_text_file_chooser_file_desc", "Connection Files" },
        { "NETExplorerFrame_text_error_save", "Save Error" },
        { "NETExplorerFrame_msg_error_save", "Unable to save" },
        
        { "NETExplorerFrame_msg_error_host_identifier", "Unable to resolve the host identifier." },
        { "NETExplorerFrame_msg_error_unknown_report_key", "Unknown report key: {0}" },
        { "NETExplorerFrame_msg_dft_path", "{0}Help Systems{0}Robot Network 13" },
        { "NETExplorerFrame_msg_use_existing_file", "File {0} exists.\n Open file {0}?" },
        { "NETExplorerFrame_msg_replace_existing_file", "File {0} exists.\n Replace file {0}?" },
        
        { "NETExplorerFrame_msg_no_gui_security", "You are not authorized to connect to the Host on {0}." },
        { "NETExplorerFrame_msg_security_verification_error", "Security verification failed - Host not connected!" },
        { "NETExplorerFrame_text_the_network_host_must_be_version_1100", "The Network Host must be version R11M00 " },
        { "NETExplorerFrame_text_the_network_host_must_be_version_1107", "The Network Host must be version R11M07 " },
        { "NETExplorerFrame_text_or_higher_for_product_metric_support", "or higher for Product Metric support. " },
        { "NETExplorerFrame_text_or_higher_for_performance_metric_support",
            "or higher for Performance Metric support. " }, { "NETExplorerFrame_text_is", " is " },

        //NetworkServerConnection strings
        { "NetworkServerConnection_msg_Sts_Connecting", "Connecting to Host {0}..." },
        { "NetworkServerConnection_msg_pwd_changed", "Your password has been changed." },
        { "NetworkServerConnection_msg_pwd_changed_saved", "Your password has been changed on {0},\n and saved in your local connection properties." },
        { "NetworkServerConnection_msg_expires_in_days", "Your password will expire in {0} days.\n Change password now?" },
        { "NetworkServerConnection_msg_Sts_Connect_Failed", "Connection to Host {0} failed." },
        { "NetworkServerConnection_msg_Sts_Connect_Failed_dup", "Host {0} cannot connect." },
        { "NetworkServerConnection_msg_Sts_Connected", "Connection to Host {0} succeeded." },
        { "NetworkServerConnection_msg_Sts_Disconnecting", "Disconnecting from Host {0}..." },
        { "NetworkServerConnection_msg_Sts_Disconnected", "Disconnected from Host {0}." },
        { "NetworkServerConnection_msg_Sts_Disconnect_Failed", "Disconnedt from Host {0} failed." },

        { "NetworkServerConnection_text_title", "Robot Network Explorer" },
        { "NetworkServerConnection_text_error_connecting", "Error Connecting" },
        { "NetworkServerConnection_msg_error_connect_action", "Unable to add listener to peer" },
        { "NetworkServerConnection_msg_error_connecting", "Error connecting to peer {0}." },
        { "NetworkServerConnection_msg_unable_to_connect", "Unable to connect to the host {0}.  Cannot retrieve the number of days until your password expires." },
        { "NetworkServerConnection_msg_starting_up", "The host {0} is not ready to accept network traffic." },
        { "NetworkServerConnection_msg_not_licensed", "The host {0} is not licensed to accept a client connection." },

        { "NetworkServerConnection_text_error_disconnecting", "Error Disconnecting" },
        { "NetworkServerConnection_msg_error_disconnecting", "An error ocurred while attempting to disconnect." },

        { "NetworkServerConnection_text_error_look_up_user_identity", "Error to look up user identity" },
        { "NetworkServerConnection_msg_error_look_up_user_identity", "Unable to look up user identity" },
        { "NetworkServerConnection_text_error_encrypting", "Error in encrypting password" },
        { "NetworkServerConnection_msg_error_encrypting", "Unable to encrypt password" },

        { "NetworkServerConnection_msg_error_duplicate_productiid",
            "Product {0} on Host {1} has the same internal Product Identifier as Product {2} on Host {3}.\n" + "To connect to {4}, please disconnect from {5} or enable Host Visibility between the two hosts." },

        { "NetworkServerConnection_msg_error_duplicate_systemiid",
            "Host {0} has the same internal System Identifier as Host {1}.\n" + "To connect to {2}, please disconnect from {3}." },
        { "NetworkServerConnection_msg_error_duplicate_host", "You are already connected to Host {0}." },
        { "NetworkServerConnection_msg_error_duplicate_node_systemiid",
            "Node {0} on Host {1} has the same internal System Identifier as Node {2} on Host {3}.\n" +
            "To connect to {4}, please disconnect from {5} or enable Host Visibility between the two hosts." },
        { "NetworkServerConnection_msg_error_invalid_credentials", "Host {0} rejected your user profile or password." },

        { "NetworkServerConnection_msg_unknown_host", "The Host {0} could not be found." },
        { "NetworkServerConnection_msg_no_route_host", "Could not find route to Host {0}." },
        { "NetworkServerConnection_msg_refused", "The Host {0} refused the connection." },
        { "NetworkServerConnection_msg_timed_out", "The connection timed out connecting to Host {0}." },
        { "NetworkServerConnection_msg_recovery",
            "\n\nRecovery:" +
            "\n     Verify that address and port number are correct" +
            "\n     Check that the remote peer''s process is running" +
            "\n     A network firewall may be blocking communications" },
        { "NetworkServerConnection_msg_recovery_unknown",
            "\n\nRecovery:" +
            "\n     Consult your network administrator and check the DNS settings for {0}" +
            "\n     Configure the HOSTS information on the local host so that it knows about {0}" +
            "\n     Use numeric IP addresses" },
        //NETLoadList strings
        { "NETLoadList_text_nodes", "Nodes" },
        { "NETLoadList_text_product_masters", "Product Masters" },
        { "NETLoadList_text_distribution_lists", "Node Groups" },
        { "NETLoadList_text_user_applications", "User Applications" },
        { "NETLoadList_text_reports", "Reports" },
        { "NETLoadList_text_packets", "Packets" },
        { "NETLoadList_text_system_setup", "System Setup" },
        { "NETLoadList_text_error_loading", "Error Loading" },
        { "NETLoadList_msg_error_loading", "Unable to load products" },

        { "NETLoadList_text_security", "Security" },
        { "NETLoadList_text_security_desc", "Authorize User to Specific Functions or Data" },
        { "NETLoadList_text_licensing", "Licensing" },
        { "NETLoadList_text_licensing_desc", "Maintain Product Licenses" },
        { "NETLoadList_text_identity_map", "Identity Map" },
        { "NETLoadList_text_identity_map_desc", "Set Your Identity Map for each Node" },
        { "NETLoadList_text_network_profiles", "Network Profiles" },
        { "NETLoadList_text_network_profiles_desc", "Set Passwords for Robot Network Profiles" },

        //NETQuickViewlist strings
        { "NETQuickViewList_msg_unknown_quickview_index", "Unknown QuickView Index: {0} " },
        
        { "DynamicNodeLoader_text_consolidated_reports", "Consolidated Reports" },
        
        { "NETPopupList_text_server_menu", "Server" },

        //PacketChangeInstallDateTimeDialog strings
        { "PacketChangeInstallDateTimeDialog_text_ok", "OK" },
        { "PacketChangeInstallDateTimeDialog_text_cancel", "Cancel" },
        { "PacketChangeInstallDateTimeDialog_text_schedule", "Schedule" },
        { "PacketChangeInstallDateTimeDialog_msg_install_packet_errors", "Unable to modify install date/time for packets:" },
        { "PacketChangeInstallDateTimeDialog_text_name", "Name:" },
        { "PacketChangeInstallDateTimeDialog_text_install_now", "Install Now" },
        { "PacketChangeInstallDateTimeDialog_text_install_later", "Install Later" },
        { "PacketChangeInstallDateTimeDialog_text_install_timestamp_not_valid", "Install Date/Time is not valid." },
        { "PacketChangeInstallDateTimeDialog_msg_timestamp_not_valid", "Install Date/Time is not valid." },
        { "PacketChangeInstallDateTimeDialog_msg_timestamp_before_current", "Install Date/Time is before the current Date/Time." },
        { "PacketChangeInstallDateTimeDialog_msg_cannot_change_install_time_packet", "{0} has no unprocessed distributions." },
        { "PacketChangeInstallDateTimeDialog_msg_cannot_change_install_time_packet_distribution", "Packet has been intalled on {0}." },
        
        //ProductLicenseDialog strings
        { "ProductLicenseDialog_msg_invalid_node_license", "Your {0} Node License Code is invalid." },
        { "ProductLicenseDialog_msg_agreement_not_accepted", "The license agreement was not accepted." },
        
        //ControlCenterPrefs strings
        { "ControlCenterPrefs_text_sound", "Play startup/shutdown sounds" },
        { "ControlCenterPrefs_text_check4updates", "Check for software updates on the iSeries" },
        { "ControlCenterPrefs_text_update_file_location", "Location for Update Files:" },
        { "ControlCenterPrefs_text_launch_status_center", "Launch Status Center after automatically connecting at startup" },
        { "ControlCenterPrefs_text_launch_performance_center", "Launch Performance Center after automatically connecting at startup" },
        { "ControlCenterPrefs_text_launch_map_center", "Launch Map Center after automatically connecting at startup" },
        { "ControlCenterPrefs_text_launch_dashboards", "Launch Product Metrics Dashboard after automatically connecting at startup" },
        { "ControlCenterPrefs_text_select_directory", "Select Directory" },
        { "ControlCenterPrefs_msg_directory_does_not_exist", "Location for Update files {0} does not exist." },
        { "ControlCenterPrefs_text_directory_does_not_exist", "Directory does not exist" },
        
        //GuiPreferencesDialog
        { "GuiPreferencesDialog_text_explorer", "Explorer" },
        { "GuiPreferencesDialog_text_map_center", "Map Center" },
        { "GuiPreferencesDialog_text_dashboards", "Product Metrics Dashboard" },
        { "GuiPreferencesDialog_text_performance_metrics","Performance Center" },
        { "GuiPreferencesDialog_text_status_notifier", "Status Notifier" },
        { "GuiPreferencesDialog_text_status_center", "Status Center" },
        { "GuiPreferencesDialog_text_date_formatting_preferences", "Date/Time" },

        // MapCenterPrefs strings
        { "MapCenterPrefs_text_status_refresh_interval", "Status Refresh Interval:" },
        { "MapCenterPrefs_text_status_refresh_interval_name", "Status Refresh Interval" },
        { "MapCenterPrefs_text_show_dashed_lines", "Show Dashed Lines" },
        { "MapCenterPrefs_text_sample_view", "Sample View" },
        { "MapCenterPrefs_text_line-none", "None" },
        { "MapCenterPrefs_text_line-thin", "Thin" },
        { "MapCenterPrefs_text_line-thick", "Thick" },
        { "MapCenterPrefs_text_map-and-icon-properties", "Map Line and Icon Properties" },
        { "MapCenterPrefs_text_line-size", "Map Connector Line Size" },
        { "MapCenterPrefs_text_icon-leading", "Leading" },
        { "MapCenterPrefs_text_icon-small", "Small" },
        { "MapCenterPrefs_text_icon-large", "Large" },
        { "MapCenterPrefs_text_icon-size", "Icon Size" },
        
        //DashboardsPrefs strings
        { "DashboardsPrefs_text_default_date_range", "Default Date Range:" },
        { "DashboardsPrefs_text_default_date_range_week", "Week" },
        { "DashboardsPrefs_text_default_date_range_month", "Month" },
        { "DashboardsPrefs_text_default_date_range_year", "Year" },
        { "DashboardsPrefs_text_select_dashboards_text", "Select the products you want shown on the Product Metrics Dashboard." },
        { "DashboardsPrefs_text_show_network", "Robot Network" },
        { "DashboardsPrefs_text_show_console_messages", "Robot Console Messages" },
        { "DashboardsPrefs_text_show_console_resources", "Robot Console Resources" },
        { "DashboardsPrefs_text_show_schedule", "Robot Schedule" },

        //StatusCenterPrefs strings
        { "StatusCenterPrefs_text_default_auto_refresh", "Auto-Refresh the Status Center Default" },
        { "StatusCenterPrefs_text_default_auto_refresh_interval", "Status Refresh Interval Default:" },
        { "StatusCenterPrefs_text_default_auto_refresh_interval_name", "Status Refresh Interval" },
        { "StatusCenterPrefs_text_in_seconds", "in seconds" },
        { "StatusCenterPrefs_text_restore_defaults", "Restore Defaults" },
        { "StatusCenterPrefs_msg_colors", "Default Status Colors" },
        { "StatusCenterPrefs_msg_info_status", "Informational:" },
        { "StatusCenterPrefs_msg_warning_status", "Warning:" },
        { "StatusCenterPrefs_msg_attn_status", "Attention:" },
        { "StatusCenterPrefs_msg_info_status_color", "Informational Status Color" },
        { "StatusCenterPrefs_msg_warning_status_color", "Warning Status Color" },
        { "StatusCenterPrefs_msg_attn_status_color", "Attention Status Color" },
        { "StatusCenterPrefs_msg_click_color", "Click on a color below to set the text color for status of that severity" },

        // AutoConnectDialog strings
        { "AutoConnectDialog_text_title", "Auto-Connect to Robot Network Hosts" },
        { "AutoConnectDialog_text_alias", "Alias" },
        { "AutoConnectDialog_text_ipaddress", "IP Address" },
        { "AutoConnectDialog_text_user_name", "User Name" },
        { "AutoConnectDialog_text_password", "Password" },
        { "AutoConnectDialog_text_status", "Status" },
        { "AutoConnectDialog_text_login", "Login" },
        { "AutoConnectDialog_text_please_enter_a_user_name", "Please enter a user name." },
        { "AutoConnectDialog_text_please_enter_a_password", "Please enter a password." },
        
        { "AutoConnectDialog_text_connecting", "Connecting..." },
        { "AutoConnectDialog_text_connected", "Connected" },
        { "AutoConnectDialog_text_failed", "Failed" },
        { "AutoConnectDialog_text_click_for_details", "click for details" },
        { "AutoConnectDialog_text_unable_to_connect_to_the_host", "Unable to connect to the Host '" },

        // GuiUpdater strings
        { "GuiUpdater_text_title", "Software Update" },
        { "GuiUpdater_text_software_available_for_update", "Software available for update." },
        { "GuiUpdater_text_there_are_not_updates_available", "There are no updates available." },
        { "GuiUpdater_text_retrieving_software_information_from_the_host", "Retrieving software information from the Host." },
        { "GuiUpdater_text_unable_to_retrieve_the_information_from_the_host", "Unable to retrieve the information from the Host." },
        { "GuiUpdater_text_cannot_automatically_update_to_this_new_version", "Cannot automatically update to this new version." },
        { "GuiUpdater_text_the_software_is_a_pervious_version", "The software is a previous version." },
        { "GuiUpdater_text_same_version_as_this_software", "Same version as this software." },
        { "GuiUpdater_text_missing_download_file_name", "Missing download file name." },
        { "GuiUpdater_text_current_software_version", "Current software version: " },
        { "GuiUpdater_text_host", "Host" },
        { "GuiUpdater_text_version", "Version" },
        { "GuiUpdater_text_message", "Message" },
        { "GuiUpdater_msg_downloading_update_from", "Downloading update from {0}" },
        { "GuiUpdater_msg_looking_for_gui_updates_on_host", "Looking for GUI updates on Host {0}" }, 
        { "GuiUpdater_text_software_update", "Software Update"}, 

        // ISeriesLicenseKeyInfo strings
        { "ISeriesLicenseKeyInfo_text_invalid_iseries_hardware_key_format", "Invalid iSeries hardware key format: " }, 
        { "ISeriesLicenseKeyInfo_text_unknown_hardware_key_format", "Unknown hardware key format: " }, 
        
        // MapCenterPrefs strings
        { "MapCenterPrefs_text_in_seconds", "in seconds" },
        { "MapCenterPrefs_text_reset_maps", "Reset maps" },
        { "MapCenterPrefs_text_reset_all_maps", "Reset all maps" },
        { "MapCenterPrefs_text_clear_all_map_data", "Clear all map data on this computer and reset them to the default views." },
        { "MapCenterPrefs_text_this_will_delete_any", "This will delete any custom maps you have created" },
        { "MapCenterPrefs_text_on_this_computer", "on this computer." },
        { "MapCenterPrefs_text_unable_to_reset_maps", "Unable to reset maps" },
        { "MapCenterPrefs_text_cannot_find_netexplore_instance", "Cannot find NETExplorerFrame instance" },
        { "MapCenterPrefs_text_unable_to_delete", "Unable to delete " },
        { "MapCenterPrefs_text_unable_to_remove", "Unable to remove " },
        { "MapCenterPrefs_text_the_maps_have_been_reset", "The maps have been reset." },
        { "MapCenterPrefs_text_map_reset", "Map reset" },
        
        // NETApplication strings
        { "NETApplication_text_error_creating_application_user_home_directory", "Error creating application user home directory." },
        { "NETApplication_text_error_connecting", "Error Connecting" },
        { "NETApplication_msg_error_creating_peer", "Unable to create a GUI Peer" },

        // NETExplorerFrame strings
        { "NETExplorerFrame_text_connection_failed", "Connection failed, no further information available." },
        { "NETExplorerFrame_text_the_host", "The Host " },
        { "NETExplorerFrame_text_is_already_connected", " is already connected." },
        { "NETExplorerFrame_text_is_currently_starting", " is currently starting." },
        { "NETExplorerFrame_text_is_currently_disconnecting", " is currently disconnecting.\n" },
        { "NETExplorerFrame_text_please_wait_for_the_host_to_disconnect", "Please wait for the Host to disconnect." },
        { "NETExplorerFrame_text_you_must_be_connected", "You must be connected " },
        { "NETExplorerFrame_text_to_one_or_more", "to one or more Robot Network Hosts to Setup" },
        { "NETExplorerFrame_text_consolidated_reports", " Consolidated Reports." },
        { "NETExplorerFrame_text_report_error", "Report Error" },
        { "NETExplorerFrame_text_there_are_no_hosts_connected", "There are no Hosts connected." },
        { "NETExplorerFrame_text_software_update", "Software update" },
        { "NETExplorerFrame_text_host", ": Host " },
        { "NETExplorerFrame_text_is_no_longer_available.", " is no longer available." },
        { "NETExplorerFrame_text_host_disconnected", "Host disconnected" },
        { "NETExplorerFrame_text_the_space", "The " },
        { "NETExplorerFrame_text_host_space", "Host " },
        { "NETExplorerFrame_text_is_now_available.", " is now available." },
        { "NETExplorerFrame_text_node_space", "Node " },
        { "NETExplorerFrame_text_has_been_connected_to", " has been connected to " },
        { "NETExplorerFrame_text_is_now_available", " is now available" },
        { "NETExplorerFrame_text_agent_space", "Agent " },
        { "NETExplorerFrame_text_system_space", "System " },
        { "NETExplorerFrame_text_is_no_longer_available", " is no longer available" },
        { "NETExplorerFrame_text_has_been_disconnected_from", " has been disconnected from " },

        // NetworkServerConnection strings
        { "NetworkServerConnection_text_the_nodedm_is_no_longer_available_for_host", "The NodeDM is no longer available for Host " },

        // ProductLicenseDialog strings
        { "ProductLicenseDialog_text_license_code_is_invalid", "Your Robot Network Node license code is invalid." },
        { "ProductLicenseDialog_text_license_code_is_permanent", "Robot Network Node license code is permanent." },
        { "ProductLicenseDialog_text_license_code_will_expire_today", "Robot Network Node temporary license will expire today on " },
        { "ProductLicenseDialog_text_license_code_will_expire_in", "Robot Network Node temporary license will expire in " },
        { "ProductLicenseDialog_text_day_on", " day, on " },
        { "ProductLicenseDialog_text_days_on", " days, on " },
        { "ProductLicenseDialog_text_the_license_is_temporary", "The license is temporary." },
        { "ProductLicenseDialog_text_exception_while_saving_license", "Exception while saving license" },
        { "ProductLicenseDialog_text_title", "Robot Network Node - Product License" },
        { "ProductLicenseDialog_text_node_name", "Node Name: " },
        { "ProductLicenseDialog_text_system_model_number", "System Model Number: " },
        { "ProductLicenseDialog_text_processor_feature_code", "Processor Feature Code: " },
        { "ProductLicenseDialog_text_display_license_agreement", "Display License Agreement..." },

        { "ProductLicenseDialog_text_processors_system", "System Processors: " },
        { "ProductLicenseDialog_text_processors_partition", "Partition Processors: " },
        { "ProductLicenseDialog_text_processors_on_demand", "On-Demand Processors: " },
        { "ProductLicenseDialog_text_os_licenses", "Active OS Processors: " },
        { "ProductLicenseDialog_text_pool_processors", "Shared Processors: " },
        { "ProductLicenseDialog_text_asp_group", "ASP Group: " },
        { "ProductLicenseDialog_text_not_available", "Not Available" },

        { "NetworkServerConnection_text_connection_timed_out", "Connection timed out:" },
        { "NetworkServerConnection_text_connection_refused", "Connection refused:" },
    };

    /**
     * This method returns all the valid resource keys and their values in a String 2 dim array.
     * 
     * @return  the resources values
     */
    @Override
    protected Object[][] getContents() {
        // ListResourceBundle calls this itself, not the application, on the first lookup for a
        // bundle instance. It puts every row into its internal map, so later lookups on that
        // instance read the map and do not come back here. This method returns the same static
        // array on every call, so all instances of this class loaded by one class loader share it.
        return contents;
    }
}
