/*
 * Supplies the English message and label strings for the explorer's action classes, looked up by
 * key through ListResourceBundle. Keys are grouped by the action class that uses them and are
 * named class_msg_ for dialog messages, class_text_ for titles and labels, and stdMsg_ for shared
 * texts. The ConfigurationFileActions rows carry the same suffixes its getText("deny_remove") and
 * getMsg("notification_is_active") calls pass. Values containing {0} or {1} are templates whose
 * arguments are filled in when shown, as in "Limited to {0} {1}", which takes two. A
 * locale-suffixed subclass of this bundle would override its keys one by one and fall back here
 * for any it lacks.
 */
package com.elratia.network.gui.explorer.actions;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle creates this class reflectively, so it must stay public with a public
 * no-argument constructor, here the implicit one. Several values are fragments meant to be joined,
 * and their leading or trailing spaces are deliberate: " the Robot Network Node?", "The ", " is "
 * and " on Node ". Joined as "The " + "Start" + " Host action failed.", they read "The Start Host
 * action failed.", while trimming the spaces would run the words together.
 */
public class ActionsResources extends ListResourceBundle
{
	/**
	 * Declared Object[][] but created as String[][], so Java array covariance forces every cell to
	 * be a String: storing any other type throws ArrayStoreException, and getString never meets a
	 * non-String value. NodeGroupActions_msg_delete_distribution_list_error and
	 * UserApplicationActions_msg_delete_user_application_error each appear twice.
	 * ListResourceBundle puts rows into its map in order, so the later row wins; the first key
	 * resolves to "Error deleting Node Group {0}." and the earlier text is never returned. A \n
	 * inside a value, as in PacketActions_msg_cannot_delete_packet, is part of the string, and
	 * JOptionPane shows it as a line break.
	 */
	private static final Object[][] contents = new String[][]
	{
		{ "stdMsg_report_setup", "Report Setup" },
		{ "stdMsg_report_selection", "Report Selection" },
		{ "stdMsg_incorrect_report_error", "Incorrect report name: {0}" },
		{ "stdMsg_reporting_error", "Reporting Error" },
		{ "stdMsg_limit_to", "Limited to {0} {1}" },
		{ "stdMsg_error", "Action Not Supported" },
		{ "stdMsg_gui_relmod_level", "GUI RelMod Level" },
		{ "stdMsg_error2", "Error" },

		/* in ConfigurationFileActions */
		{ "ConfigurationFileActions_text_deny_remove", "Cannot remove connected systems. Disconnect and retry." },

		/* in ConfigurationFileActions */
		{ "ConfigurationFileActions_msg_notification_is_active", "Status Notification is already active." },

		/* in NodeGroupActions */
		{ "NodeGroupActions_text_new_distribution_list", "New Node Group Name" },
		{ "NodeGroupActions_text_rename_distribution_list", "Rename Node Group" },
		{ "NodeGroupActions_msg_confirm_delete_distribution_list", "Do you want to delete node group {0}?" },
		{ "NodeGroupActions_msg_confirm_delete_distribution_lists", "Do you want to delete these node groups?" },
		{ "NodeGroupActions_text_confirm_delete_distribution_list", "Confirm Delete of Node Group" },
		{ "NodeGroupActions_msg_rename_distribution_list_error", "Error renaming Node Group." },
		{ "NodeGroupActions_msg_delete_distribution_list_error", "Error deleting Node Group." },
		{ "NodeGroupActions_msg_delete_distribution_list_error", "Error deleting Node Group {0}." },
		{ "NodeGroupActions_msg_delete_distribution_lists_error", "Error deleting Node Groups:" },

		/* in ExplorerActions */
		{ "ExplorerActions_msg_not_authorized_to_view_product_metrics", "You are not authorized to view product metrics of {0}." },
		{ "ExplorerActions_msg_not_authorized_to_view_performance_metrics", "You are not authorized to view Performance Center for {0}." },

		/* in NodeActions */
		{ "NodeActions_msg_properties_name", "Properties" },
		{ "NodeActions_msg_properties_mnemonic", "P" },
		{ "NodeActions_msg_properties_desc", "Properties" },
		{ "NodeActions_msg_update_location_error", "The Update File Location has not been set." },
		{ "NodeActions_msg_update_location_error_title", "Invalid Update File Location" },
		{ "NodeActions_msg_node_question", " the Robot Network Node?" },
		{ "NodeActions_msg_host_not_found_error", "unable to find the host of the node" },
		{ "NodeActions_msg_user_identity_error", "Unable to look up user identity." },
		{ "NodeActions_msg_user_authentication_error", "User authentication failed." },
		{ "NodeActions_msg_user_authentication_error_on_system", "Unable to authenticate user on system {0}." },
		{ "NodeActions_msg_no_user_found_error", "No user information found for system {0}." },
		{ "NodeActions_msg_node_relmod_error", "Unable to verify RELMOD.  Action rejected." },
		{ "NodeActions_msg_node_relmod_not_supported", "This action requires Robot Network Node Version 10." },
		{ "NodeActions_msg_load_node_status_error", "The Host is no longer available." },

		/* in HostActions */
		{ "HostActions_msg_host_question", " the Robot Network Host?" },

		/* in SystemSetupActions */
		{ "SystemSetupActions_msg_loading_host_error", "Error retrieving Host information." },
		{ "SystemSetupActions_msg_notify_host_error", "Error notifying Host of license updates." },
		{ "SystemSetupActions_msg_host_lookup_error", "Unable to look up nodes." },

		/* in PacketActions */
		{ "PacketActions_msg_confirm_delete_packet", "Do you want to delete packet {0}?" },
		{ "PacketActions_msg_confirm_delete_packets", "Do you want to delete these packets?" },
		{ "PacketActions_msg_cannot_delete_packet", "At least one distribution has been \nprocessed for {0}." },
		{ "PacketActions_text_cannot_delete_packet", "Cannot Delete Packet" },
		{ "PacketActions_msg_confirm_resend_packet", "Do you want to resend {0}?" },
		{ "PacketActions_msg_confirm_resend_packets", "Do you want to resend these packets?" },
		{ "PacketActions_text_confirm_resend_packet", "Confirm Resend of Packet" },
		{ "PacketActions_msg_cannot_resend_packet_no_distributions", "{0} has no packet distributions." },
		{ "PacketActions_msg_cannot_resend_packet_legacy_from_gui", "Resend from the Network GUI is not allowed for packets created via green screen Product Master menus." },
		{ "PacketActions_msg_cannot_resend_packet", "{0} has no unprocessed distributions." },
		{ "PacketActions_text_cannot_resend_packet", "Cannot Resend Packet" },
		{ "PacketActions_msg_confirm_reverse_packet", "Do you want to reverse {0}?" },
		{ "PacketActions_msg_confirm_reverse_packets", "Do you want to reverse these packets?" },
		{ "PacketActions_text_confirm_reverse_packet", "Confirm Reverse of Packet" },
		{ "PacketActions_msg_cannot_reverse_packet_legacy_from_gui", "{0} - Reverse from the Network GUI is not allowed for packets created via green screen Product Master menus." },
		{ "PacketActions_msg_cannot_reverse_packet_pending_distributions", "{0} - Reverse is not allowed until all nodes have installed the packet." },
		{ "PacketActions_msg_cannot_reverse_packet_no_distributions", "{0} has no packet distributions." },
		{ "PacketActions_msg_cannot_reverse_packet_created_objects", "{0} - Reverse is not allowed for packets which installed new product records." },
		{ "PacketActions_msg_cannot_reverse_packet_node_not_connected", "{0} - One or more nodes are not currently connected." },
		{ "PacketActions_msg_cannot_reverse_packet", "{0} - Network is currently unable to reverse it." },
		{ "PacketActions_text_cannot_reverse_packet", "Cannot Reverse Packet" },
		{ "PacketActions_msg_confirm_purge_packet", "Do you want to purge history for {0}?" },
		{ "PacketActions_text_confirm_purge_packet", "Confirm Purge of Packet History" },
		{ "PacketActions_msg_cannot_purge_history_packet", "{0} has unprocessed distributions." },
		{ "PacketActions_text_cannot_purge_history_packet", "Cannot Purge History for Packet" },
		{ "PacketActions_msg_confirm_install_packet", "Do you want to install packet {0}?" },
		{ "PacketActions_msg_confirm_install_packets", "Do you want to install these packets?" },
		{ "PacketActions_msg_confirm_change_datetime_packet", "Do you want to change the install date/time of packet {0}?" },
		{ "PacketActions_msg_confirm_change_datetime_packets", "Do you want to change the install date/time of these packets?" },
		{ "PacketActions_text_confirm_install_packet", "Confirm Install of Packet" },
		{ "PacketActions_msg_purge_packet_error", "Unable to purge history for packet {0}." },
		{ "PacketActions_msg_delete_packet_error", "Unable to delete packet {0}." },
		{ "PacketActions_msg_delete_packets_error", "Unable to delete packets:" },
		{ "PacketActions_msg_resend_packet_error", "Unable to resend packet {0}." },
		{ "PacketActions_msg_resend_packets_error", "Unable to resend packets:" },
		{ "PacketActions_msg_reverse_packet_error", "Unable to reverse packet {0}." },
		{ "PacketActions_msg_reverse_packets_error", "Unable to reverse packets:" },
		{ "PacketActions_msg_install_packet_error", "Unable to modify install date/time for packet {0}." },
		{ "PacketActions_msg_install_packet_errors", "Unable to modify install date/time for packets:" },
		{ "PacketActions_msg_cannot_change_install_time_packets", "The following has no unprocessed distributions:" },
		{ "PacketActions_text_cannot_change_install_time_packet", "Cannot Change Install Date/Time for Packet" },

		/* in ProductActions */
		{ "ProductActions_msg_install_product_maint_file_error", "Unable to install Product Update." },
		{ "ProductActions_msg_install_pmwiz", "The Product Maintenance Wizard must first be \n installed on this PC to perform product updates." },

		/* in ProductMasterActions */
		{ "ProductMasterActions_text_executable_not_exist", "Executable not found" },
		{ "ProductMasterActions_text_option_not_available", "Option not available" },
		{ "ProductMasterActions_text_option_not_installed", "Executable not installed" },
		{ "ProductMasterActions_msg_executable_not_exist", "{0} does not exist.  Please install." },
		{ "ProductMasterActions_msg_connection_info_error", "Unable to retrieve connection info." },
		{ "ProductMasterActions_msg_executable_not_available", "The Product Master for {0} must be managed on the iSeries using the Product Master menu within the product." },
		{ "ProductMasterActions_msg_executable_not_installed", "The executable for {0} has not been installed." },
		{ "ProductMasterActions_msg_no_product_master_available", "The product {0} does not have a Product Master Menu or Explorer." },

		/* in ServerActions */
		{ "ServerActions_msg_properties_name", "Properties" },
		{ "ServerActions_msg_properties_mnemonic", "P" },
		{ "ServerActions_msg_properties_desc", "Properties" },
		{ "ServerActions_msg_host_not_found_error", "Unable to find the Host of the Node" },
		{ "ServerActions_msg_user_identity_error", "Unable to look up user identity." },
		{ "ServerActions_msg_node_status_error", "Unable to retrieve node status." },
		{ "ServerActions_msg_user_authentication_error", "User authentication failed." },
		{ "ServerActions_msg_no_user_found_error", "No user information found for system {0}." },
		{ "ServerActions_msg_user_authentication_error_on_system", "Unable to authenticate user on system {0}." },
		{ "ServerActions_msg_node_relmod_error", "Unable to verify RELMOD.  Action rejected." },
		{ "ServerActions_msg_node_relmod_not_supported", "This action requires Robot Network Node Version 10." },
		{ "ServerActions_msg_node_not_active", "This action requires {0} to be connected to Host {1}." },
		{ "ServerActions_text_executable_not_exist", "Executable not found" },
		{ "ServerActions_msg_executable_not_exist", "{0} does not exist.  Please install." },
		{ "ServerActions_msg_address_not_found_error", "Unable to determine address for server." },
		{ "ServerActions_msg_load_node_status_error", "The Host is no longer available." },
		{ "ServerActions_text_the_network_host_must_be_version_11", "The Network Host must be version R11M07 " },
		{ "ServerActions_text_the_network_must_be_version_11", "The Network Node must be version R11M07 " },
		{ "ServerActions_text_or_higher_for_disk_status_support", "or higher for Disk Status. " },
		{ "ServerActions_text_error_checking_server_version", "Error checking server version." },
		{ "ServerActions_text_is", " is " },

		/* in UserApplicationActions */
		{ "UserApplicationActions_text_new_user_application", "New User Application Name" },
		{ "UserApplicationActions_text_rename_user_application", "Rename User Application" },
		{ "UserApplicationActions_msg_confirm_delete_user_application", "Do you want to delete user application {0}?" },
		{ "UserApplicationActions_msg_confirm_delete_user_applications", "Do you want to delete these user applications?" },
		{ "UserApplicationActions_text_confirm_delete_user_application", "Confirm Delete of User Application" },
		{ "UserApplicationActions_msg_rename_user_application_error", "Error renaming User Application." },
		{ "UserApplicationActions_msg_delete_user_application_error", "Error deleting User Application." },
		{ "UserApplicationActions_msg_delete_user_application_error", "Error deleting User Application {0}." },
		{ "UserApplicationActions_msg_delete_user_applications_error", "Error deleting User Applications:" },

		/* in HostActions */
		{ "HostActions_text_the_space", "The " },
		{ "HostActions_text_host_action_failed", " Host action failed." },
		{ "HostActions_text_the_connection_information", "The Connection Information could not be retrieved for the host " },
		{ "HostActions_text_start", "Start" },
		{ "HostActions_text_stop", "Stop" },

		/* in NodeActions */
		{ "NodeActions_text_reset", "Reset" },
		{ "NodeActions_text_start", "Start" },
		{ "NodeActions_text_stop", "Stop" },
		{ "NodeActions_text_the_network_node_must_be_version_10", "The Network Node must be version 10 " },
		{ "NodeActions_text_or_higher_for_license_manager_support", "or higher for License Manager support. " },
		{ "NodeActions_text_the_network_node_must_be_version_11", "The Network Node must be version R11M07 " },
		{ "NodeActions_text_or_higher_for_performance_center_support", "or higher for Performance Details. " },
		{ "NodeActions_text_is", " is " },
		{ "NodeActions_text_error_checking_node_version", "Error checking node version." },
		{ "NodeActions_text_error_retrieving_host_information", "Error retrieving host information." },
		{ "NodeActions_text_the_connection_information", "The Connection Information could not be retrieved for the node " },
		{ "NodeActions_text_the_space", "The " },
		{ "NodeActions_text_node_action_failed", " Node action failed." },

		/* in PacketActions */
		{ "PacketActions_text_limited_to_packet", "Limited to Packet " },

		/* in ProductActions */
		{ "ProductActions_text_on_node", " on Node " },

		/* in SystemSetupActions */
		{ "SystemSetupActions_text_could_not_get_the_host_information", "Could not get the Host Information." }
	};

	/**
	 * Keeps ListResourceBundle's protected access, unlike the quick-view bundles, which widen it
	 * to public. Code outside this package and its subclasses therefore reaches the strings only
	 * through ResourceBundle lookups such as getString. ListResourceBundle calls this method once,
	 * lazily on the first lookup, and copies the rows into a hash map; a row with a null key or
	 * value would make that load throw NullPointerException.
	 */
	@Override
	protected Object[][] getContents()
	{
		// Returns the one shared static array rather than a copy. The map is built from it only
		// once, so changing cells afterwards would not alter lookups, but any other caller of
		// getContents would see the change.
		return contents;
	}
}
