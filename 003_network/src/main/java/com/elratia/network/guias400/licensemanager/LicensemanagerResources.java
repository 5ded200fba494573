/*
 * Supplies English message text for the license manager package through the standard
 * ListResourceBundle mechanism. Each key is a class name, then "_text_", then a message key, the
 * same shape as the Guias400Resources entry that HostControlAMAS400Impl looks up by its trailing
 * part alone. The table holds two groups of 23 keys, one prefixed UpdateOS400License and one
 * UpdateSoftCmdLicense, with the same text in each group. A change to the wording in one group
 * does not carry over to the other unless both are edited.
 */
package com.elratia.network.guias400.licensemanager;

import java.util.ListResourceBundle;

/**
 * 	Resources for the com.elratia.network.guias400.licensemanager package
 */

public class LicensemanagerResources extends ListResourceBundle
{
	/**
	 * Most values are fragments with leading or trailing spaces rather than whole sentences, so a
	 * message only reads correctly when other text is joined between them. For example,
	 * the_hardware_key_of_the_license ends with an opening parenthesis and
	 * does_not_match_the_hardware_key_of begins with the closing one, and
	 * please_check_that_the_address_is_correct begins with a period and newline that end the
	 * sentence before it. Rows are String arrays stored in an Object[][] field, so putting a
	 * non-String value into this array at run time would throw ArrayStoreException.
	 */
	private static final Object[][] contents = new String[][] {
		{"UpdateOS400License_text_the_system_name_is_blank_for","The system name is blank for "},
		{"UpdateOS400License_text_space_on_space"," on "},
		{"UpdateOS400License_text_the_user_id_is_blank_for","The user id is blank for "},
		{"UpdateOS400License_text_the_password_is_blank_for","The password is blank for "},
		{"UpdateOS400License_text_unable_to_signon_to","Unable to signon to "},
		{"UpdateOS400License_text_unable_to_connect_to_the_system","Unable to connect to the system "},
		{"UpdateOS400License_text_please_check_that_the_address_is_correct",".\nPlease check that the address is correct."},
		{"UpdateOS400License_text_unable_to_sign_into_to_the_system","Unable to sign into to the system "},
		{"UpdateOS400License_text_the_hardware_key_was_not_returned_for","The hardware key was not returned for "},
		{"UpdateOS400License_text_the_hardware_key_of_the_license","The hardware key of the license ("},
		{"UpdateOS400License_text_does_not_match_the_hardware_key_of",") does not match the hardware key of "},
		{"UpdateOS400License_text_error_retrieving_product_library","Error retrieving product library."},
		{"UpdateOS400License_text_unable_to_resolve_the_product_library_name_for","Unable to resolve the product library name for "},
		{"UpdateOS400License_text_relmod_is_too_short","Relmod is too short."},
		{"UpdateOS400License_text_is_not_installed_on"," is not installed on "},
		{"UpdateOS400License_text_error_retrieving_the_current","Error retrieving the current "},
		{"UpdateOS400License_text_license_on"," license on "},
		{"UpdateOS400License_text_a_temporary_code_for","A temporary code for "},
		{"UpdateOS400License_text_cannot_be_applied_over_a_permanent_code_on"," cannot be applied over a permanent code on "},
		{"UpdateOS400License_text_the_new","The new "},
		{"UpdateOS400License_text_license_matches_the_current_license_on"," license matches the current license on "},
		{"UpdateOS400License_text_the_space","The "},
		{"UpdateOS400License_text_license_code_is_not_valid_for"," license code is not valid for "},
		
		{"UpdateSoftCmdLicense_text_the_system_name_is_blank_for","The system name is blank for "},
		{"UpdateSoftCmdLicense_text_space_on_space"," on "},
		{"UpdateSoftCmdLicense_text_the_user_id_is_blank_for","The user id is blank for "},
		{"UpdateSoftCmdLicense_text_the_password_is_blank_for","The password is blank for "},
		{"UpdateSoftCmdLicense_text_unable_to_signon_to","Unable to signon to "},
		{"UpdateSoftCmdLicense_text_unable_to_connect_to_the_system","Unable to connect to the system "},
		{"UpdateSoftCmdLicense_text_please_check_that_the_address_is_correct",".\nPlease check that the address is correct."},
		{"UpdateSoftCmdLicense_text_unable_to_sign_into_to_the_system","Unable to sign into to the system "},
		{"UpdateSoftCmdLicense_text_the_hardware_key_was_not_returned_for","The hardware key was not returned for "},
		{"UpdateSoftCmdLicense_text_the_hardware_key_of_the_license","The hardware key of the license ("},
		{"UpdateSoftCmdLicense_text_does_not_match_the_hardware_key_of",") does not match the hardware key of "},
		{"UpdateSoftCmdLicense_text_error_retrieving_product_library","Error retrieving product library."},
		{"UpdateSoftCmdLicense_text_unable_to_resolve_the_product_library_name_for","Unable to resolve the product library name for "},
		{"UpdateSoftCmdLicense_text_relmod_is_too_short","Relmod is too short."},
		{"UpdateSoftCmdLicense_text_is_not_installed_on"," is not installed on "},
		{"UpdateSoftCmdLicense_text_error_retrieving_the_current","Error retrieving the current "},
		{"UpdateSoftCmdLicense_text_license_on"," license on "},
		{"UpdateSoftCmdLicense_text_a_temporary_code_for","A temporary code for "},
		{"UpdateSoftCmdLicense_text_cannot_be_applied_over_a_permanent_code_on"," cannot be applied over a permanent code on "},
		{"UpdateSoftCmdLicense_text_the_new","The new "},
		{"UpdateSoftCmdLicense_text_license_matches_the_current_license_on"," license matches the current license on "},
		{"UpdateSoftCmdLicense_text_the_space","The "},
		{"UpdateSoftCmdLicense_text_license_code_is_not_valid_for"," license code is not valid for "}
	};

	/** Return the contents of this ListResourceBundle. */
	protected Object[][] getContents()
	{
		// The same shared array is returned on every call. ListResourceBundle reads it to build
		// its key lookup, so a duplicated key would leave only one of its values reachable.
		return contents;
	}
}
