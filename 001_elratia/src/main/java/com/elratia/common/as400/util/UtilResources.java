/*
 * Supplies English texts as a ListResourceBundle. Each row of contents pairs a key with its text,
 * and getContents hands the table to ResourceBundle, which looks the texts up by key. Keys start
 * with a class name such as OS400ObjectListParameters or QUSRJOBI_Parameters, followed by _text_
 * or _msg_. The {0}-style placeholders appear only in values under _msg_ keys.
 */
package com.elratia.common.as400.util;

import java.util.ListResourceBundle;

/**
 * The class name has no locale suffix, so it is the base bundle that ResourceBundle.getBundle
 * falls back to when no locale-specific variant of UtilResources is found.
 */
public class UtilResources extends ListResourceBundle {

	/**
	 * The array is created as String[][] but typed Object[][], and every row is {key, text].
	 * Because of array covariance, storing a non-String here throws ArrayStoreException.
	 * ListResourceBundle rejects a null key or value with NullPointerException, and when a key
	 * repeats the later row wins, so keys must stay unique. Values are returned exactly as
	 * written: {0}, {1} and so on are only filled when a caller formats them, e.g. with
	 * java.text.MessageFormat. Fragments such as " is not a supported " keep leading and trailing
	 * spaces that matter when they are joined with other text.
	 */
	private final static Object[][] contents = new String[][] {
			{ "OS400HostServers_msg_server_not_started", "The {0} server on system {1} is not responding." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400HostServers_msg_unable_to_connect", "System {0} is not responding." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400HostServers_msg_recover1", "Your computer may not be properly connected to the network." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400HostServers_msg_recover2",
					"The target iSeries system may be down or not connected to the network." }, //$NON-NLS-1$
			{ "OS400HostServers_msg_recover3", "The Host Servers on the target iSeries may be down." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400HostServers_msg_recover4",
					"The required Host Servers are *DATABASE, *FILE, *RMTCMD, *NETPRT, and *SIGNON." }, //$NON-NLS-1$
			{ "OS400HostServers_msg_recover5", "For Secure Connections, verify you have a valid certificate." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_the_name", "The name" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_the_qual_name", "The qualified name" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_name_null", "name parameter is null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_qual_name_null", "qualifiedName parameter cannot be null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_msg_name_blank", "{0} cannot be blank." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_msg_name_too_long", "{0} ({1}) exceeds 10 characters." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_msg_invalid_letter", "{0} ({1}) does not start with a valid letter." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_msg_invalid_letter_at", //$NON-NLS-1$
					"{0} ({1}) contains an invalid character ({2}) at position {3}." }, //$NON-NLS-1$
			{ "OS400ObjectValidator_msg_invalid_format", //$NON-NLS-1$
					"{0} ({1}) does not contain a valid qualified name in library/object format." }, //$NON-NLS-1$
			{ "OS400ObjectValidator_msg_invalid_special_value", //$NON-NLS-1$
					"{0} is not a supported library special value." }, //$NON-NLS-1$
			{ "OS400ObjectValidator_text_no_quotes", "Library name cannot contain quotes." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_no_generics", "Generics NOT allowed on qualified names." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_name_parameter_is_null", "name parameter is null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_is_not_a_supported", " is not a supported " }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_library_object_format", " library/object format." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_exceeds_21_characters2", ") exceeds 21 characters." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_qualifiedName_parameter_cannot_be_null", //$NON-NLS-1$
					"qualifiedName parameter cannot be null." }, //$NON-NLS-1$
			{ "OS400ObjectValidator_text_cannot_be_blank", " cannot be blank." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_exceeds_10_characters", "exceeds 10 characters." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_does_not_start_with_a_valid_letter", //$NON-NLS-1$
					"does not start with a valid letter." }, //$NON-NLS-1$
			{ "OS400ObjectValidator_text_at_position", ") at position " }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_contains_an_invalid_character", //$NON-NLS-1$
					"contains an invalid character (" }, //$NON-NLS-1$
			{ "OS400ObjectValidator_text_library_name_cannot", "Library name cannot " }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_cannot_be_blank2", " cannot be blank." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectValidator_text_does_not_contain_a_valid_qualified_name_in", //$NON-NLS-1$
					") does not contain a valid qualified name in" }, //$NON-NLS-1$
			{ "ASPAPI_text_system_asp_list_filter_is_not_valid", //$NON-NLS-1$
					"System ASP List Filter is not valid." }, //$NON-NLS-1$
			{ "ASPAPI_text_open_list_information_not_available", //$NON-NLS-1$
					"Open List Information not available." }, //$NON-NLS-1$
			{ "ASPAPI_text_character_converter_error", "Character converter error." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ASPAPI_text_asp_list_failed", "ASP List failed." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ASPAPI_text_asp_not_available", "ASP not available." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ASPAPI_text_error_processing_object_list_segment", //$NON-NLS-1$
					"Error processing Object List segment." }, //$NON-NLS-1$
			{ "ASPAPI_text_error_closing_object_list", "Error closing Object List." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ASPAPI_text_error_opening_object_list", "Error opening Object List." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ASPAPI_text_the_list_type_is_not_valid", "The list type is not valid." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ASPAPI_text_the_system_is_null", "The system is null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ASPListParameters_text_the_format_name_is_missing_or_not_supported", //$NON-NLS-1$
					"The format name is missing or not supported." }, //$NON-NLS-1$
			{ "ASPListParameters_text_the_system_is_null", "The system is null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "EBCDICConverter_text_character_converter_error", //$NON-NLS-1$
					"Character converter error." }, //$NON-NLS-1$
			{ "ListInformation_text_the_list_info_is_null", "The list info is null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "ListInformation_text_character_converter_error", //$NON-NLS-1$
					"Character converter error." }, //$NON-NLS-1$
			{ "ListInformation_text_the_system_is_null", "The system is null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectDescriptionAPI_text_the_system_is_null", //$NON-NLS-1$
					"The system is null." }, //$NON-NLS-1$
			{ "OS400ObjectDescriptionAPI_text_character_converter_error", //$NON-NLS-1$
					"Character converter error." }, //$NON-NLS-1$
			{ "OS400ObjectDescriptionAPI_text_error_retrieving_object_description", //$NON-NLS-1$
					"Error retrieving object description." }, //$NON-NLS-1$
			{ "OS400ObjectDescriptionAPI_text_object_list_filter_is_null", //$NON-NLS-1$
					"Object List Filter is null." }, //$NON-NLS-1$
			{ "OS400ObjectDescriptionParameters_text_asp_device_is_not_specified", //$NON-NLS-1$
					"ASP Device is not specified." }, //$NON-NLS-1$
			{ "OS400ObjectDescriptionParameters_text_the_system_is_null", //$NON-NLS-1$
					"The system is null." }, //$NON-NLS-1$
			{ "OS400ObjectListAPI_text_the_list_is_null", "The list info is null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectListAPI_text_object_list_failed", "Object List failed." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectListAPI_text_library_object_and_type_filter_value_cannot_all_be_all", //$NON-NLS-1$
					"Library, Object, and Type filter values cannot all be *ALL" }, //$NON-NLS-1$
			{ "OS400ObjectListAPI_text_character_converter_error", //$NON-NLS-1$
					"Character converter error." }, //$NON-NLS-1$
			{ "OS400ObjectListAPI_text_error_opening_object_list", "Error opening Object List." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectListAPI_text_character_converted_error2", //$NON-NLS-1$
					"Character converter error." }, //$NON-NLS-1$
			{ "OS400ObjectListAPI_text_open_list_information_is_null", //$NON-NLS-1$
					"Open List Information is null." }, //$NON-NLS-1$
			{ "OS400ObjectListAPI_text_the_system_is_null", //$NON-NLS-1$
					"The system is null." }, //$NON-NLS-1$
			{ "OS400ObjectListAPI_text_error_closing_object_list", //$NON-NLS-1$
					"Error closing Object List." }, //$NON-NLS-1$
			{ "OS400ObjectListAPI_text_unkown_integer_field", "Unknown integer field:" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectListAPI_text_unknown_string_field", "Unknown string field: " }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectListAPI_text_error_processing_object_list_segment", //$NON-NLS-1$
					"Error processing Object List segment." }, //$NON-NLS-1$
			{ "OS400ObjectListAPI_text_error_closing_the_object_list", //$NON-NLS-1$
					"Error closing the Object List." }, //$NON-NLS-1$
			{ "OS400ObjectListAPI_text_object_list_filter_is_null", "Object List Filter is null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectListParameters_text_the_system_is_null", "The system is null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectNameValidator_text_qualified_name_parameter_cannot_be_null", //$NON-NLS-1$
					"qualifiedName parameter cannot be null." }, //$NON-NLS-1$
			{ "OS400ObjectNameValidator_text_cannot_be_blank", "cannot be blank." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectNameValidator_text_exceeds_10_characters", "exceeds 10 characters." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectNameValidator_msg_exceeds_n_characters", "exceeds {0} characters." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectNameValidator_text_name_parameter_is_null", "name parameter is null." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectNameValidator_msg_contains_an", "{0} {1} contains an invalid character. Valid characters are: {2}" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectNameValidator_msg_is_invalid", //$NON-NLS-1$
					"{0} {1} is invalid. It must begin with one of the following characters: {2}" }, //$NON-NLS-1$
			{ "OS400ObjectNameValidator_text_exceeds_21_characters", ") exceeds 21 characters." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400ObjectNameValidator_text_does_not_contain", //$NON-NLS-1$
					") does not contain a valid qualified name in library/object format." }, //$NON-NLS-1$
			{ "OS400ObjectNameValidator_text_is_not_a_supported", //$NON-NLS-1$
					"is not a supported library special value." }, //$NON-NLS-1$
			{ "OS400ObjectNameValidator_text_library_name_cannot", //$NON-NLS-1$
					"Library name cannot contain quotes." }, //$NON-NLS-1$
			{ "QUSRJOBI_API_text_character_convert_error", //$NON-NLS-1$
					"Character converter error." }, //$NON-NLS-1$
			{ "QUSRJOBI_API_text_error_retriving_job_information", //$NON-NLS-1$
					"Error retriving job information." }, //$NON-NLS-1$
			{ "QUSRJOBI_API_text_the_system_is_null", //$NON-NLS-1$
					"The system is null." }, //$NON-NLS-1$
			{ "QUSRJOBI_Parameters_text_invalid_format_parameter_prefix_for", //$NON-NLS-1$
					"Invalid format parameter prefix for QUSRJOBI: " }, //$NON-NLS-1$
			{ "QUSRJOBI_Parameters_text_the_system_is_null", //$NON-NLS-1$
					"The system is null." }, //$NON-NLS-1$
			{ "QUSRJOBI_Parameters_text_invalid_format_parameter_for", //$NON-NLS-1$
					"Invalid format parameter for QUSRJOBI: " }, //$NON-NLS-1$
			{ "last_entry", "unused placement entry" } }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * ResourceBundle calls this when it first builds its lookup for this bundle. The same static
	 * array is returned each time, not a copy, so changing it changes every later lookup.
	 */
	@Override
	protected Object[][] getContents() {
		// The rows for OS400ObjectListParameters and QUSRJOBI_Parameters end in the same suffixes
		// those classes pass to rbh.getText, such as the_system_is_null and
		// invalid_format_parameter_for. The final last_entry row holds only placeholder text.
		return contents;
	}
}
