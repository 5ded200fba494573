/*
 * Default English texts for the product update download wizard, held as a ListResourceBundle. Keys
 * starting with stdMsg_ hold messages shared across the steps. The other keys start with a step
 * class name or DownloadGuide, then _text_ for labels and titles or _msg_ for messages, then a
 * short name such as name, desc or location_not_exist. These short names match the ones the panels
 * pass to getText, getStdMsg and getMsg. Values containing {0} or {1} are patterns that take
 * arguments such as a path or a file name.
 */
package com.elratia.network.gui.explorer.properties.download;

import java.util.ListResourceBundle;

/**
 * Its name has no locale suffix, so it acts as the base bundle. A locale-specific class named with
 * a suffix such as _fr would be searched first, and would fall back to these entries for any key
 * it lacks.
 */
public class DownloadResources extends ListResourceBundle {
	/**
	 * ListResourceBundle calls this to build its lookup table from the pairs. Every key in the
	 * array must therefore be a non-null String.
	 */
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row is a {key, value} pair of two Strings. Placeholders are filled in order:
	 * stdMsg_could_not_verify puts the system name in {0}. The delete-old-copy message puts a file
	 * name in {0} and a directory in {1}, for example "Unable to delete old copy of a.zip in
	 * /upd". Values containing \n break into lines when shown in a wrapping text area, as the
	 * check step's description is. Renaming a key here breaks every lookup that uses the matching
	 * short name.
	 */
	private static final Object[][] contents = {
    // message
    { "stdMsg_validate", "Validate the host connection information" },
    { "stdMsg_alias", "Alias:" },
    { "stdMsg_address", "IP Address:" },
    { "stdMsg_port", "Port:" },
    { "stdMsg_user", "User Profile:" },
    { "stdMsg_save_user_info", "Save user and password information" },
    { "stdMsg_verify", "Verfiy" },
    { "stdMsg_notify_port", "Notification Port:" },
    { "stdMsg_install_path", "Installation Path:" },
    { "stdMsg_none_defined", "None defined" },
    { "stdMsg_status_txt", "Validation Status:" },
    { "stdMsg_status_not_checked", "Not Attempted" },
    { "stdMsg_status_checking", "Validating..." },
    { "stdMsg_status_not_validated", "Connection not valid" },
    { "stdMsg_status_server_validated", "Server valid" },
    { "stdMsg_status_connection_validated", "Connection valid" },
    { "stdMsg_validate_connection", "Host Configuration" },
    { "stdMsg_validate_connection_alt", "Alternate Host Configuration" },
    
    { "stdMsg_error_msg", "The Robot Network Configure Node Wizard encountered an error." },
    { "stdMsg_step_not_allowed", "Next step not allowed" },
    { "stdMsg_error_title", "Error" },
    { "stdMsg_could_not_verify", "Connection to system {0} could not be verified." },

    // steps
    { "DownloadStep010_CheckPanel_text_name", "Check for Available Product Updates" },
    { "DownloadStep010_CheckPanel_text_desc", "You are about to access the website of Example Vendor to check for Available Product Updates.\n\nEnter your login information for the Example Vendor website (www.vendor.example).\n\nClick Next to proceed." },
    { "DownloadStep010_CheckPanel_text_email_address", "Email Address" },

    { "DownloadStep020_DownloadPanel_text_update_file_location", "Location for Update Files" },
    { "DownloadStep020_DownloadPanel_text_download", "Download" },
    { "DownloadStep020_DownloadPanel_text_available_relmod", "Release Level" },
    { "DownloadStep020_DownloadPanel_text_available_build_date", "Build Date" },
    { "DownloadStep020_DownloadPanel_text_name", "Select Product Updates to Download:\n\n" },

    { "DownloadStep020_DownloadPanel_text_ext1", "You are able to access the website of Example Vendor to check for Product Updates. Click Next to proceed." },
    { "DownloadStep020_DownloadPanel_text_select_directory", "Select Directory" },
    
    { "DownloadStep020_DownloadPanel_msg_location_not_exist", "Location for Update files {0} does not exist." },
    { "DownloadStep020_DownloadPanel_msg_location_not_directory", "Location for Update files {0} is not a directory." },

    { "DownloadStep030_FinishedPanel_text_finished_download_unsuccessful", "Download Failed" },
    { "DownloadStep030_FinishedPanel_msg_finished_download_unsuccessful", "Please try again." },
    { "DownloadStep030_FinishedPanel_msg_error_delete_old_copy", "Unable to delete old copy of {0} in {1}" },
    { "DownloadStep030_FinishedPanel_msg_error_save_new_copy", "Unable to save new copy of {0} to {1}" },
    { "DownloadStep030_FinishedPanel_msg_product_update_file_download_error", "Unable to download product update file." },
    

    // Guide
    { "DownloadGuide_text_title", "Product Update Download Wizard" },
    { "DownloadGuide_text_no_dm", "The passed in Connection Info Data Manager is null." },
    { "DownloadGuide_msg_error_create_temp_dir", "Cannot create directory {0}." },
    { "DownloadGuide_text_error_create_temp_dir", "Cannot create directory" },
    { "DownloadGuide_msg_directory_does_not_exist", "Location for Update files {0} does not exist." },
    { "DownloadGuide_text_directory_does_not_exist", "Directory does not exist" },
    { "DownloadGuide_msg_product_update_file_open_error", "Unable to open Product Update file" },
    { "DownloadGuide_msg_product_update_file_read_error", "Unable to read Product Update file" },
    { "DownloadGuide_msg_product_update_file_download_error", "Unable to download Product Update file" },
    { "DownloadGuide_text_finished_download_successful", "Download Complete" },
    { "DownloadGuide_msg_finished_download_successful", "You can now update the products on the Node using the Product Maintenance option for Node.\n\nYou have sucessfully downloaded the following Product Updates:" },
    { "DownloadGuide_text_finished_no_download", "No downloads are available" },
    { "DownloadGuide_msg_finished_no_download", "No new Product Updates are available." },
    { "DownloadGuide_msg_product_maint_files_list_error", "Unable to get list of Product Maintenance Files" },

    { "DownloadGuide_text_downloading_updates", "Downloading Updates" },
    { "DownloadGuide_text_one_or_more_errors_occured", "One or more errors occured. See the log for more information." },
    { "DownloadGuide_msg_product_update_file_location", "Product Update File Location {0} does not exist." },
    { "DownloadGuide_text_preparing_to_download_updates", "Preparing to download updates..." },
    { "DownloadGuide_text_downloading_update_file", "Downloading update file: " },
    { "DownloadGuide_text_you_canceled_the_download_action", "You canceled the Download Action." },

    
 
    { "DownloadStep010_CheckPanel_text_email_address_is_required", "Email Address is required." },
    { "DownloadStep010_CheckPanel_text_password_is_required", "Password is required. " },
    { "DownloadStep010_CheckPanel_text_invalid_login_information", "Invalid login information. " },
    { "DownloadStep010_CheckPanel_text_unable_to_verify_login_information", "Unable to verify login information at this time.\nThe website www.vendor.example may be down or is unreachable." },

    { "DownloadStep020_DownloadPanel_text_one_or_more_product_updates_must", "One or more Product Updates must be selected. " },
    { "DownloadStep020_DownloadPanel_text_error_downloading_selected_files", "Error downloading selected files" },
};

}
