/*
 * Supplies the English text of the license import guide as a ListResourceBundle, serving as the
 * base bundle for its name. Keys start with the name of the step or table class that uses them,
 * followed by _text_ for plain strings or _msg_ for patterns with {0} and {1} placeholders in
 * java.text.MessageFormat form; stdMsg_ keys hold generic dialog titles. The short keys that
 * FinishedGuide passes correspond to the FinishedGuide_text_ rows here. Several entries are
 * fragments meant to be joined with runtime values, so their leading and trailing spaces are part
 * of the text.
 */
package com.elratia.network.gui.licensemanager.guide;

import java.util.ListResourceBundle;

/**
 * <p>Title: Guide Resources</p>
 *
 * <p>Description: Resource strings for Licence Import Guide.</p>
 */

public class GuideResources extends ListResourceBundle {

	/**
	 * Each row is a {key, value} pair; the array is created as String[][] and held as Object[][],
	 * which Java array covariance allows, so every value is a String. ListResourceBundle loads the
	 * rows in order into a map on first lookup, so a repeated key keeps its later value; the
	 * repeated UnmatchedLicenses keys here carry identical text. Fragments combine as "Applying "
	 * + PRODUCT + " license on " + SYSTEM to give "Applying PRODUCT license on SYSTEM". The \n in
	 * confirmation texts puts the question on a second line, and a key absent here and in any
	 * parent makes getString throw MissingResourceException.
	 */
	static private final Object[][] contents = new String[][] {
		{ "stdMsg_error", "Error" },
		{ "stdMsg_informational", "Informational" },
		
		{ "MatchedLicenses_text_desc", "Apply licenses on connected systems." },
		{ "MatchedLicenses_text_title", "Connected Systems" },
		{ "MatchedLicenses_text_details", "This is a list of licenses for systems that can be accessed with your current Robot Network connection. Select the product licenses you wish to apply." },
		{ "MatchedLicenses_text_confirmation", "You have not applied any licenses with this step.\nContinue with the next step?" },
		{ "MatchedLicenses_text_select_all", "Select All" },
		{ "MatchedLicenses_text_unselect_all", "Unselect All" },
		{ "MatchedLicenses_msg_selected", "Do you want to apply the {0} selected license(s)?" },

		{ "UnmatchedLicensesSelect_text_desc", "Apply licenses on direct connect systems." },
		{ "UnmatchedLicensesSelect_text_title", "Direct Connect Systems" },
		{ "UnmatchedLicensesSelect_text_details", 
				"Some licenses are for systems that are not currently available with your Robot Network connection. "
				+ "These systems can be directly updated by suppling the required information and selecting the product licenses to apply. "
				+ "Select the Direct Connect Systems for which you wish to apply licenses:" },
		{ "UnmatchedLicensesSelect_text_confirmation", "You have not selected any systems.\nContinue with the next step?" },
		{ "UnmatchedLicensesSelect_text_select_all", "Select All" },
		{ "UnmatchedLicensesSelect_text_unselect_all", "Unselect All" },
		
		{ "UnmatchedLicenses_text_desc", "Apply licenses on direct connect systems." },
		{ "UnmatchedLicenses_text_title", "Direct Connect Systems" },
		{ "UnmatchedLicenses_text_details", 
				"Some licenses are for systems that are not currently available with your Robot Network connection. "
				+ "These systems can be directly updated by suppling the required information and selecting the product licenses to apply." },
		{ "UnmatchedLicenses_text_confirmation", "You have not applied any licenses on this system.\nContinue with the next step?" },
		{ "UnmatchedLicenses_text_select_all", "Select All" },
		{ "UnmatchedLicenses_text_unselect_all", "Unselect All" },
		{ "UnmatchedLicenses_msg_selected", "Do you want to apply the {0} selected license(s)?" },

		{ "NodeLicenses_text_desc", "Apply Robot Network Node Licenses." },
		{ "NodeLicenses_text_title", "Robot Network Nodes" },
		{ "NodeLicenses_text_details", "These Robot Network Node licenses must be applied to their " 
				+ "corresponding primary Host. Select the Robot Network Node licenses you wish to apply." },
		{ "NodeLicenses_text_confirmation", "You have not applied any licenses with this step.\nContinue with the next step?" },
		{ "NodeLicenses_text_select_all", "Select All" },
		{ "NodeLicenses_text_unselect_all", "Unselect All" },
		{ "NodeLicenses_msg_selected", "Do you want to apply the {0} selected license(s)?" },

		{ "FinishedGuide_text_desc", "License Import Guide Completion" },
		{ "FinishedGuide_text_finished", "Finished" },
		{ "FinishedGuide_text_license_import_summary", "License Import Summary" },
		{ "FinishedGuide_text_the_license_import_guide_is_complete", "The license import guide is complete. Please review the summary results below." },
		{ "FinishedGuide_text_total_licenses", "Total Licenses:" },
		{ "FinishedGuide_text_licenses_for_known_systems", "Licenses for Known Systems:" },
		{ "FinishedGuide_text_licenses_for_unknown_systems", "Licenses for Unknown Systems:" },
		{ "FinishedGuide_text_network_node_licenses", "Network Node Licenses:" },
		{ "FinishedGuide_text_already_applied_licenses", "Already Applied Licenses:" },
		{ "FinishedGuide_text_product_not_found_licenses", "Product Not Found Licenses:" },
		{ "FinishedGuide_text_applied", "Applied:" },
		
		{ "LicenseGuideControl_text_title", "Robot Network - License Import Guide" },
		{ "LicenseGuideControl_text_the_license_import_guide", 
				"The license import guide will be ended.\nYou must accept the license agreement to apply permanent license codes." },
		{ "LicenseGuideControl_text_license_guide", "License Guide" },
		{ "LicenseGuideControl_text_license_import_guide_error", "License import guide error." },
		{ "LicenseGuideControl_text_open", "Open" },
		{ "LicenseGuideControl_text_open_license_file", "Open License File" },
		{ "LicenseGuideControl_text_error_loading_license_import_file", "Error Loading License Import File" },
		{ "LicenseGuideControl_text_an_error_occurred_while_loading", "An error occurred while loading the license file." },
		{ "LicenseGuideControl_text_there_are_no_licenses_in_the_file", "There are no licenses in the file." },
		{ "LicenseGuideControl_text_license_import", "License Import" },
		{ "LicenseGuideControl_text_the_first_system_is_not_valid", "The first system is not valid." },
		{ "LicenseGuideControl_text_the_last_system_is_not_valid", "The last system is not valid." },
		{ "LicenseGuideControl_text_license_files", "License Files" },

		{ "MatchedLicenses_text_apply_licenses", "Apply Licenses" },
		{ "MatchedLicenses_text_you_must_select_one_or_more", "You must select one or more licenses to apply." },
		{ "MatchedLicenses_text_preparing_to_apply_licenses", "Preparing to apply licenses" },
		{ "MatchedLicenses_text_applying", "Applying " },
		{ "MatchedLicenses_text_license_on", " license on " },
		{ "MatchedLicenses_text_error_applying", " Error applying " },
		{ "MatchedLicenses_text_temporary_code_for", "Temporary code for " },
		{ "MatchedLicenses_text_space_on_space", " on " },
		{ "MatchedLicenses_text_cannot_be_applied", " cannot be applied over a permanent code." },
		{ "MatchedLicenses_text_license_was_not_valid_for", " license was not valid for " },
		{ "MatchedLicenses_text_error_updating_license_for", "Error updating license for " },

		{ "MatchedLicensesTM_text_apply", "Apply" },
		{ "MatchedLicensesTM_text_system", "System" },
		{ "MatchedLicensesTM_text_product", "Product" },
		{ "MatchedLicensesTM_text_current_license", "Current License" },
		{ "MatchedLicensesTM_text_new_license", "New License" },
		{ "MatchedLicensesTM_text_serial_number", "Serial Number" },
		{ "MatchedLicensesTM_text_applied", "Applied" },
								
		{ "NodeLicenses_text_apply_licenses", "Apply Licenses" },
		{ "NodeLicenses_text_you_must_select_one_or_more", "You must select one or more licenses to apply." },
		{ "NodeLicenses_text_preparing_to_apply_licenses", "Preparing to apply licenses" },
		{ "NodeLicenses_text_a_host_must_be_selected_for", "A host name must be selected for " },
		{ "NodeLicenses_msg_applying_space", "Applying {0} Node license on host {1}" },
		{ "NodeLicenses_text_error_applying", "Error applying " },
		{ "NodeLicenses_text_license_for_node", " license for node " },
		{ "NodeLicenses_text_on_host", " on host " },
		{ "NodeLicenses_text_a_host_system_must_be_selected_for_the", "A host system must be selected for the " },
		{ "NodeLicenses_text_node_license", " node license." },
		{ "NodeLicenses_text_your_space", "Your " },
		{ "NodeLicenses_text_node_license_code_is_invalid", " Node License Code is invalid." },
		{ "NodeLicenses_text_error_updating_node_license_for", "Error updating node license for " },
		
		{ "NodeLicensesTM_text_apply", "Apply" },
		{ "NodeLicensesTM_text_host", "Host" },
		{ "NodeLicensesTM_text_node", "Node" },
		{ "NodeLicensesTM_text_current_license", "Current License" },
		{ "NodeLicensesTM_text_new_license", "New License" },
		{ "NodeLicensesTM_text_serial_number", "Serial Number" },
		{ "NodeLicensesTM_text_applied", "Applied" },

		{ "UnmatchedLicenses_text_serial_number", "Serial Number:" },
		{ "UnmatchedLicenses_text_system_name_ip_address", "System Name / IP Address:" },
		{ "UnmatchedLicenses_text_user_name", "User Name:" },
		{ "UnmatchedLicenses_text_password", "Password:" },
		{ "UnmatchedLicenses_text_apply_licenses", "Apply Licenses" },
		{ "UnmatchedLicenses_text_use_as_default", "Use As Default" },
		{ "UnmatchedLicenses_text_default_user", "Default User:" },
		{ "UnmatchedLicenses_text_default_password", "Default Password:" },
		{ "UnmatchedLicenses_text_no_system_definition_found_for", "No system defintition found for " },
		{ "UnmatchedLicenses_text_a_system_name_user_and_password", "A system name, user, and password must be specified." },
		{ "UnmatchedLicenses_text_you_must_select_one_or_more", "You must select one or more licenses to apply." },
		{ "UnmatchedLicenses_text_apply_licenses", "Apply Licenses" },
		{ "UnmatchedLicenses_text_preparing_to_apply_licenses", "Preparing to apply licenses" },
		{ "UnmatchedLicenses_msg_applying_space", "Applying {0} license." },
		{ "UnmatchedLicenses_text_error_applying", "Error applying " },
		{ "UnmatchedLicenses_text_license_on", " license on " },
		{ "UnmatchedLicenses_text_the_system_information_is_incomplete", "The system information is incomplete." },
		{ "UnmatchedLicenses_text_license_was_not_valid_for", " license was not valid for " },
		{ "UnmatchedLicenses_text_error_updating", "Error updating " },
		{ "UnmatchedLicenses_text_license_was_not_valid_for", " license was not valid for " },
		{ "UnmatchedLicenses_text_no_systems_to_display", "No systems to display." },
		{ "UnmatchedLicenses_text_we_are_at_or_beyond_the_next_system", "We are at or beyond the next system." },
		{ "UnmatchedLicenses_text_we_are_at_or_beyond_the_first_system", "We are at or beyond the first system." },
		{ "UnmatchedLicenses_text_invalid_direction", "Invalid direction: " },

		{ "UnmatchedLicensesSelectTM_text_select", "Select" },
		{ "UnmatchedLicensesSelectTM_text_serial_number", "Serial Number" },
		{ "UnmatchedLicensesSelectTM_text_system_name", "System Name" },
		{ "UnmatchedLicensesSelectTM_text_number_of_license_codes", "Number of License Codes" },
		
		{ "UnmatchedLicensesTM_text_apply", "Apply" },
		{ "UnmatchedLicensesTM_text_product", "Product" },
		{ "UnmatchedLicensesTM_text_new_code", "New Code" },
		{ "UnmatchedLicensesTM_text_new_license", "New License" },
		{ "UnmatchedLicensesTM_text_applied", "Applied" },
	};
    /**
     * Return the resource key/value pairs.
     */
    @Override
    protected Object[][] getContents() {
        // Returns the shared array itself rather than a copy, so a write into it would change the
        // text for every later lookup. ListResourceBundle calls this when it builds its lookup
        // table.
        return contents;
    }
}
