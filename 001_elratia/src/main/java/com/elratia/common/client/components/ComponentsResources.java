/*
 * Supplies the default English text for the client components package as a ListResourceBundle,
 * through one static table of key/value string pairs that getContents hands to the ResourceBundle
 * machinery. ResourceBundle.getBundle, given this class's fully qualified name, creates an
 * instance through the implicit public no-argument constructor, so adding only constructors that
 * take arguments would stop it from loading. Lookups by getString are answered from a map built
 * from the table. Locale-suffixed subclasses would fall back to these entries for keys they lack,
 * and a key missing here as well makes getString throw MissingResourceException.
 */
package com.elratia.common.client.components;

import java.util.ListResourceBundle;

/**
 * Localized resources for com.elratia.common.client.components.*
 */
public class ComponentsResources extends ListResourceBundle {
	
	/**
	 * Each row is a two-element pair, with the key first and the displayed text second.
	 * ListResourceBundle throws NullPointerException while loading if either one is null. When a
	 * key appears in more than one row, the later row's value replaces the earlier one in its map,
	 * so editing only the first copy of a repeated key changes nothing that is shown. Keys take
	 * the form Component_text_name, Component_msg_name or stdMsg_name. The array is a String[][]
	 * behind an Object[][] type, so storing a non-String element into a row throws
	 * ArrayStoreException.
	 */
	private static final Object[][] contents = new String[][]
	{
		{"stdMsg_add", "Add >"},
		{"stdMsg_add_mnemonic", "A"},
		{"stdMsg_remove", "< Remove"},
		{"stdMsg_remove_mnemonic", "R"},
		{"stdMsg_move_up", "Move Up"},
		{"stdMsg_move_up_mnemonic", "U"},
		{"stdMsg_move_down", "Move Down"},
		{"stdMsg_move_down_mnemonic", "w"},
		{"stdMsg_show_all", "Show All..."},
		{"stdMsg_show_all_mnemonic", "w"},
		
		{"AboutDialog_msg_About_Title", "About {0}"},
		{"AboutDialog_text_Close", "Close"},
		{"AboutDialog_text_Info", "Info"},
		{"AboutDialog_text_release_notes", "Release Notes"},
		
		{"AboutInfoPanel_text_Name_Column", "Name"},				// AboutInfoPanel - Name of property
		{"AboutInfoPanel_text_Value_Column", "Value"},				// AboutInfoPanel - Value of property
		
		{"ByteSizeComponent_msg_cannot_be_less_than", "Value cannot be less than {0} ({1})."},
		{"ByteSizeComponent_msg_cannot_exceed", "Value cannot exceed {0} ({1})."},
		{"ByteSizeComponent_msg_entry_invalid", "{0} is not a valid number."},
		{"ByteSizeComponent_msg_entry_required", "A numeric entry is required."},
		{"ByteSizeComponent_text_bytes", "Bytes"},
		{"ByteSizeComponent_text_gb", "GB"},
		{"ByteSizeComponent_text_kb", "KB"},
		{"ByteSizeComponent_text_mb", "MB"},
		{"ByteSizeComponent_text_valid_decimal_point", "."},
		{"ByteSizeComponent_text_valid_numbers", "-1234567890"},
		
		{"HTMLFilePane_text_release_notes_not_found", "The Release Notes are not available at this time.  For third-party conditions and disclaimers, see ReleaseNotes.html in the product directory."},
		
		{"CommonFinders_text_iASP", "Select an iASP Group"},
		
		{"CommonFinders_text_alert", "Select a Robot Alert Device"},
		{"CommonFinders_text_alert_two_way", "Select a Robot Alert 2-Way Device or Broadcast List"},
		{"CommonFinders_text_calendar", "Select a Robot Schedule Calendar"},
		{"CommonFinders_text_reserved_command_variable", "Select a Robot Schedule Reserved Command Variable"},
		
		{"DataFilterPanel_text_dataFilterManager", "Data Filter Manager"},
		{"DataFilterManagerDialog_text_title", "Data Filter Manager"},
		{"DataFilterManagerDialog_text_no_delete_default", "You cannot delete the default filter."},
		{"DataFilterManagerDialog_text_no_delete_pre-defined", "You cannot delete the default filter."},
		{"DataFilterManagerDialog_text_duplicate_name", "A filter with that name already exists.\nPlease choose a different name."},
		{"DataFilterManagerDialog_text_duplicate_title", "Duplicate Name"},
		{"DataFilterManagerDialog_text_import_title", "Select Import file"},
		{"DataFilterManagerDialog_text_import_incompatible", "The imported filter is not compatible with this screen."},
		{"DataFilterManagerDialog_text_imported", "Imported"},
		{"DataFilterManagerDialog_text_select_something", "Please select a data filter."},
		{"DataFilterManagerDialog_text_import_failed", "Could not import data filter."},
		{"DataFilterManagerDialog_text_export_title", "Select export file"},
		{"DataFilterManagerDialog_text_select_different_file", "This file name can not be used. Please select another."},
		{"DataFilterManagerDialog_text_export_failed", "There was a problem exporting the data filter."},
		{"DataFilterManagerDialog_text_load_error", "Unable to load the data filters."},
		{"DataFilterManagerDialog_text_save_error", "There was an error when saving the data filters."},
		{"DataFilterManagerDialog_text_new_filter", "New Filter"},
		{"DataFilterManagerDialog_text_filter_error", "Filter Error"},
		{"DataFilterManagerDialog_text_set_default_name", "Set Default"},
		{"DataFilterManagerDialog_text_set_default_mnemonic", "S"},
		{"DataFilterManagerDialog_text_new_name", "New"},
		{"DataFilterManagerDialog_text_new_mnemonic", "N"},
		{"DataFilterManagerDialog_text_edit_name", "Edit"},
		{"DataFilterManagerDialog_text_edit_mnemonic", "E"},
		{"DataFilterManagerDialog_text_copy_name", "Copy"},
		{"DataFilterManagerDialog_text_copy_mnemonic", "C"},
		{"DataFilterManagerDialog_text_delete_name", "Delete"},
		{"DataFilterManagerDialog_text_delete_mnemonic", "D"},
		{"DataFilterManagerDialog_text_import_name", "Import"},
		{"DataFilterManagerDialog_text_import_mnemonic", "I"},
		{"DataFilterManagerDialog_text_export_name", "Export"},
		{"DataFilterManagerDialog_text_export_mnemonic", "X"},
		{"DataFilterManagerDialog_msg_name_cannot_greater", "Name cannot be greater than {0} characters."},
		{"DualSlider_msg_Range_Error", "The minRange cannot be larger than the maxRange"},
		{"EditFilterDialog_msg_filter_exists", "A Filter named \"{0}\" already exists."},
		{"EditFilterDialog_msg_name_cannot_greater", "Name cannot be greater than {0} characters."},
		{"EditLibraryListPropertiesPanel_text_libraryListProperties", "Edit Library List"},
		{"EditLibraryListPropertiesPanel_text_name", "Library List"},
		{"EditLibraryListPropertiesPanel_text_library", "Library"},
		{"EditLibraryListPropertiesPanel_msg_registered_error", "The ASP group {0} is registered to another instance; the change is not allowed."},
		{"EditLibraryListPropertiesPanel_text_LibFilter", "Library Filter:"},
		{"EditLibraryListPropertiesPanel_text_Cancel", "Cancel"},
		{"EditLibraryListPropertiesPanel_text_Select", "Select"},
		{"EditLibraryListPropertiesPanel_text_Refresh", "Refresh"},
		{"EditLibraryListPropertiesPanel_text_ASPGroup", "ASP Group:"},
		{"EditLibraryListPropertiesPanel_text_IncSYSBAS", "Include *SYSBAS"},
		{"EditLibraryListPropertiesPanel_text_ErrorTitle", "Library Finder Error"},
		{"EditLibraryListPropertiesPanel_msg_FilterTooLong", "A library filter cannot be longer than 10 characters."},
		{"EditLibraryListPropertiesPanel_msg_OneGeneric", "A library filter can only contain 1 asterisc character."},
		{"EditLibraryListPropertiesPanel_msg_GenericEnd", "A generic library filter must end with *."},
		{"EditLibraryListPropertiesPanel_msg_InvalidSpecial", "Invalid library filter special value."},
		{"EditLibraryListPropertiesPanel_msg_ErrorLoadingLibs", "Error loading libraries"},
		{"EditLibraryListPropertiesPanel_msg_asp_name_not_exist", "The ASP name {0} does not exist."},
		{"EditLibraryListPropertiesPanel_msg_library_not_exist", "The library {0} does not exist."},
		{"EditLibraryListPropertiesPanel_msg_library_in_system_libl", "The library {0} is already in the system portion of the library list."},
		{"EditLibraryListPropertiesPanel_text_library_finder", "Library Finder"},
		{"HSJDialog_msg_read_only_title", "{0} [Read-Only]"},
		{"LogonDialog_text_ErrorTitle", "Server Logon"},
		{"LogonDialog_text_NoSystem", "You must enter the IP address or alias of the system you wish to connect to."},
		{"LogonDialog_msg_NoExtInfo", "No extended information."},
		{"LogonDialog_msg_LogonError", "An error has occurred during your logon attempt.\n{0}\n{1}"},
		{"LogonDialog_msg_LogonException", "An exception has occurred during your logon attempt.\n\n{0}"},
		{"LogonDialog_msg_NoOtherSystem", "A system must be specified."},
		{"LogonDialog_msg_LogonException2", "An error has occurred during your logon attempt.\n\n{0}"},
		{"LogonDialog_msg_LogonException3", "An error has occurred during your logon attempt.\n\n{0}"},
		{"LogonDialog_msg_LogonException4", "An error has occurred during your logon attempt.\n\n{0}"},
		{"LogonDialog_msg_TitleSystem", "Logon to System: {0}"},
		{"LogonDialog_text_Title", "Server Logon"},
		{"LogonDialog_text_Password", "Password:"},
		{"LogonDialog_text_NewPassword", "New Password:"},
		{"LogonDialog_text_ConfirmNewPassword", "Confirm New Password:"},
		{"LogonDialog_text_User", "User Name:"},
		{"LogonDialog_text_System", "System:"},
		{"LogonDialog_text_OK", "OK"},
		{"LogonDialog_text_Cancel", "Cancel"},
		{"ChangePasswordDialog_text_ErrorTitle", "Login Error"},
		{"ChangePasswordDialog_text_NoSystem", "You must enter the IP address or alias of the system you wish to connect to."},
		{"ChangePasswordDialog_msg_NoExtInfo", "No extended information."},
		{"ChangePasswordDialog_msg_LogonError", "An error has occurred during your change password attempt.\n{0}\n{1}"},
		{"ChangePasswordDialog_msg_LogonException", "An exception has occurred during your change password attempt.\n\n{0}"},
		{"ChangePasswordDialog_msg_NoOtherSystem", "A system must be specified."},
		{"ChangePasswordDialog_msg_LogonException2", "An error has occurred during your change password attempt.\n\n{0}"},
		{"ChangePasswordDialog_msg_LogonException3", "An error has occurred during your change password attempt.\n\n{0}"},
		{"ChangePasswordDialog_msg_LogonException4", "An error has occurred during your change password attempt.\n\n{0}"},
		{"ChangePasswordDialog_msg_TitleSystem", "Change Password on System: {0}"},
		{"ChangePasswordDialog_msg_same_pwd", "Your new password cannot match your existing password."},
		{"ChangePasswordDialog_msg_must_match", "Your new password must match the confirm password."},
		{"ChangePasswordDialog_msg_user_name_required", "User Name is required."},
		{"ChangePasswordDialog_msg_pwd_required", "Password is required."},
		{"ChangePasswordDialog_msg_new_pwd_required", "New Password is required."},
		{"ChangePasswordDialog_msg_conf_pwd_required", "Confirm New Password is required."},
		{"ChangePasswordDialog_text_Title", "Change Password"},
		{"ChangePasswordDialog_text_Password", "Password:"},
		{"ChangePasswordDialog_text_NewPassword", "New Password:"},
		{"ChangePasswordDialog_text_ConfirmNewPassword", "Confirm New Password:"},
		{"ChangePasswordDialog_text_User", "User Name:"},
		{"ChangePasswordDialog_text_System", "System:"},
		{"ChangePasswordDialog_text_OK", "OK"},
		{"ChangePasswordDialog_text_Cancel", "Cancel"},
		{"ChangePasswordDialog_text_password_is_expired", "Password is expired"},
		{"ChangePasswordDialog_msg_expired_password", "Your current password has expired.\nEnter a new password to continue."},
		{"ChangePasswordDialog_msg_password_too_short", "Your new password is too short."},
		{"ChangePasswordDialog_msg_password_too_long", "Your new password is too long."},
		{"ChangePasswordDialog_msg_password_adjacent_not_allowed", "Your new password cannot contain adjacent digits."},
		{"ChangePasswordDialog_msg_password_repeat_not_allowed", "Your new password cannot contain characters repeated consecutively."},
		{"ChangePasswordDialog_msg_password_repeat_adjacent_not_allowed", "Your new password cannot contain repeated characters."},
		{"ChangePasswordDialog_msg_password_repeat_position_not_allowed", "Your new password cannot contain similar characters\nto your current password."},
		{"ChangePasswordDialog_msg_password_requires_number", "Your new password must contain a digit."},
		{"ChangePasswordDialog_msg_password_cannot_repeat", "Your new password cannot match an earlier password."},
		{"ProxyFinder_text_title", "Object Finder"},
		{"ProxyListDialog_text_title", "Object List Dialog"},
		{"PropertiesDialog_msg_unable_load_param", "Unable to load parameter options."},
		{"PropertiesDialog_msg_unable_load_data", "Unable to load the data."},
		{"PropertiesDialog_msg_error_copying_data", "Error while copying data on dialog."},
		{"PropertiesDialog_msg_error_preparing_save", "Error when preparing to save."},
		{"PropertiesDialog_msg_error_post_save", "Error while performing the post save action."},
		{"PropertiesDialog_msg_problem_saving_info", "There was a problem saving the information"},
		{"PropertiesDialog_msg_unable_save_data", "Unable to save the data."},
		{"PropertiesDialog_msg_unable_save", "Unable to save."},
		{"PropertiesDialog_text_action_required", "Action required"},
		{"SingleEditFilterPanel_text_addRow", "Add new row"},
		{"SingleEditFilterPanel_text_removeRow", "Remove this row"},
		{"SingleEditFilterPanel_text_none", "None"},
		{"SingleEditFilterPanel_msg_date_error", "Date & Time requires a date value."},
		{"SingleEditFilterPanel_msg_time_error", "Date & Time requires a time value."},
		{"SingleEditFilterPanel_msg_zero_time", "Time value of 0:00 is invalid, as jobs cannot be started at 0:00."},
		{"SingleEditFilterPanel_text_operator_0", "is"},
		{"SingleEditFilterPanel_text_operator_1", "is not"},
		{"SingleEditFilterPanel_text_operator_2", "is equal or greater than"},
		{"SingleEditFilterPanel_text_operator_3", "is equal or less than"},
		{"SingleEditFilterPanel_text_operator_4", "is greater than"},
		{"SingleEditFilterPanel_text_operator_5", "is less than"},
		{"SingleEditFilterPanel_text_operator_6", "starts with"},
		{"SingleEditFilterPanel_text_operator_7", "is in"},
		{"SingleEditFilterPanel_text_operator_8", "is not in"},
		{"SingleEditFilterPanel_text_operator_9", "contains"},
		{"SingleEditFilterPanel_text_operator_10", "does not start with"},
		{"SingleEditFilterPanel_text_operator_11", "does not contain"},
		{"SingleEditFilterPanel_msg_protected_criteria", "Protected Criteria: {0}"},
		{"VariableDecimalTextField_msg_InvalidNumber", "{0} is not a number."},
		{"VariableDecimalTextField_msg_PeriodError", "''.'' is not a number."},
		{"VariableDecimalTextField_msg_WholeTooLarge", "Whole number too large"},
		{"DataFilterPanel_text_data_filter", "Data Filter"},
		{"DataFilterPanel_text_component_has_been_set", "The sortable component has already been set."},
		
		{"DateFormattingPreferences_text_slash", "Slash"},
		{"DateFormattingPreferences_text_month_day_year", "Month Day Year"},
		{"DateFormattingPreferences_text_colon", "Colon"},
		{"DateFormattingPreferences_text_select_time_separator", "Select a time separator"},
		{"DateFormattingPreferences_text_comma2", "Comma"},
		{"DateFormattingPreferences_text_select_date_separator", "Select a date separator"},
		{"DateFormattingPreferences_text_dot", "Dot"},
		{"DateFormattingPreferences_text_select_date_format", "Select a date format"},
		{"DateFormattingPreferences_text_select_date_time_appearance", "Select how you would like the date and time to appear within this application."},
		{"DateFormattingPreferences_text_year_month_day", "Year Month Day"},
		{"DateFormattingPreferences_text_space2", "Space"},
		{"DateFormattingPreferences_text_comma", "Comma"},
		{"DateFormattingPreferences_text_dash", "Dash"},
		{"DateFormattingPreferences_text_dot2", "Dot"},
		{"DateFormattingPreferences_text_space", "Space"},
		{"DateFormattingPreferences_text_day_month_year", "Day Month Year"},
		{"DateFormattingPreferences_text_current_data_time_format", "Current date and time format"},
		
		
		//same as above
		{"DateFormattingPreferences_text_slash", "Slash"},
		{"DateFormattingPreferences_text_month_day_year", "Month Day Year"},
		{"DateFormattingPreferences_text_colon", "Colon"},
		{"DateFormattingPreferences_text_select_time_separator", "Select a time separator"},
		{"DateFormattingPreferences_text_comma2", "Comma"},
		{"DateFormattingPreferences_text_select_date_separator", "Select a date separator"},
		{"DateFormattingPreferences_text_dot", "Dot"},
		{"DateFormattingPreferences_text_select_date_format", "Select a date format"},
		{"DateFormattingPreferences_text_select_date_time_appearance", "Select how you would like the date and time to appear within this application."},
		{"DateFormattingPreferences_text_year_month_day", "Year Month Day"},
		{"DateFormattingPreferences_text_space2", "Space"},
		{"DateFormattingPreferences_text_comma", "Comma"},
		{"DateFormattingPreferences_text_dash", "Dash"},
		{"DateFormattingPreferences_text_dot2", "Dot"},
		{"DateFormattingPreferences_text_space", "Space"},
		{"DateFormattingPreferences_text_day_month_year", "Day Month Year"},
		{"DateFormattingPreferences_text_current_data_time_format", "Current date and time format"},
		
		
		
		
		
		{"DualListSelectorPanel_text_enter_value", "Enter a value"},
		{"DualListSelectorPanel_text_duplicate_entry", "Duplicate entry"},
		{"DualListSelectorPanel_msg_duplicate_entry", "That entry already exists."},
		{"OrderableDnDDualListSelectionPanel_text_enter_value", "Enter a value"},
		{"OrderableDnDDualListSelectionPanel_text_duplicate_entry", "Duplicate entry"},
		{"OrderableDnDDualListSelectionPanel_msg_duplicate_entry", "That entry already exists."},
		{"DualSlider_text_min_min_max", "The min bound of the min slider is larger than the max bound of the max slider"},
		{"DualSlider_text_max_min_min", "The max bound passed in is lower than the min bound for the min slider."},
		{"DualSlider_text_min_max_max", "The min bound passed in is larger than the max bound for the max slider."},
		{"DualSlider_text_min_max_min", "The min bound passed in is larger than the max bound for the min slider."},
		{"DualSlider_text_max_min_max", "The max bound passed in is lower than the min bound for the max slider."},
		{"DynamicMessageListDialog_text_hello", "Hello!"},
		{"EditFilterDialog_text_no_filter_criteria", "No filter criteria have been selected."},
		{"EditFilterDialog_text_list_filter", "List Filter"},
		{"EditFilterDialog_text_error_building_filter", "Error occurred while building filter."},
		{"EditFilterDialog_text_all", "all"},
		{"EditFilterDialog_text_filter_name_blank", "Filter name can not be blank."},
		{"EditFilterDialog_text_any", "any"},
		{"EditFilterDialog_text_match", "Match"},
		{"EditFilterDialog_text_following_conditions", "of the following conditions:"},
		{"EditFilterDialog_text_filter", "filter"},
		{"EditFilterDialog_text_filter_error", "Filter Error"},
		{"EditLibraryListPropertiesPanel_text_error_getting_lib_list", "Error getting library list."},

		
		
		
		
		
		{"EditLibraryListPropertiesPanel_text_import_lib_using_job_desc", "Import Library List using a Job Description."},
		{"FetchDialog_msg_problem_loading_data", "There was a problem loading the data."},
		{"HSJFrame_text_root_map_set", "Application Root Frame is already set."},
		{"HSJFrame_text_root_map_set", "Application Root Frame is already set."},
		{"HSJFrame_text_root_frame_set_first", "Root Frame must be set first."},
		{"HSJFrame_text_root_frame_set", "Application Root Frame is already set."},
		{"NumberSpinner_text_cannot_set_model", "You cannot set the model on this type of spinner."},
		{"NumberSpinner_text_cannot_set_editor", "You cannot set the editor on this type of spinner."},
		{"NumberSpinner_text_cannot_set_model", "You cannot set the model on this type of spinner."},
		{"NumberSpinner_text_cannot_set_editor", "You cannot set the editor on this type of spinner."},
		
		
		
		
		
		{"NumberTextField_msg_non_numeric_value", "{0} contains a non-numeric value ({1})."},
		{"NumberTextField_msg_smaller_than_min", "{0}''s value ({1}) is less than its minimum value of {2}."},
		{"NumberTextField_msg_too_large", "{0}''s value is too large ({1})."},
		{"NumberTextField_msg_larger_than_max", "{0}''s value ({1}) is greater than its maximum value of {2}."},
		{"NumberTextField_msg_no_value", "{0} doesn''t have a value."},
		{"NumberTextField_msg_min_greater_than_max", "minValue ({0}) cannot be more than maxValue ({1})."},
		{"NumberTextField_msg_too_large2", "{0}''s value is too large ({1})."},
		
		
		{"ProxyListDefinition_text_finder", "Object List"},
		{"ProxyListDialog_text_null_object", "The selected object is null."},
		{"ProxyListDialog_text_null_object", "The selected object is null."},
		
		
		{"ProxyFinder_text_null_object", "The selected object is null."},
		{"ProxyFinder_msg_more_than_one_result", "Finder Error: Exactly one result should have been returned, instead there was {0}"},
		{"ProxyFinder_text_null_object", "The selected object is null."},
		{"ProxyFinder_text_more_than_one_result", "Finder Error: Exactly one result should have been returned, instead there was {0}"},
		{"ProxyFinder_msg_unable_to_select", "Unable to select/get object at row {0}"},
		
		
		
		
		
		
		
		{"ProxyFinderDefinition_text_finder", "Finder"},
		{"ProxyFinderDefinition_text_finder", "Finder"},
		{"ProxyFinder_text_null_object", "The selected object is null."},
		{"ProxyFinder_text_null_object", "The selected object is null."},
		{"ProxyFinder_msg_more_than_one_result", "Finder Error: Exactly one result should have been returned, instead there was {0}"},
		{"ProxyFinder_text_null_object", "The selected object is null."},
		{"ProxyFinder_text_more_than_one_result", "Finder Error: Exactly one result should have been returned, instead there was {0}"},
		{"ProxyFinder_msg_unable_to_select", "Unable to select/get object at row {0}"},
		
		
		{"RestrictedInputDocument_text_error_retrieving_text", "Unexpected error while retrieving text."},
		{"RestrictedInputDocument_text_empty_char_set", "Unable to use an empty valid character set."},
		{"RestrictedInputDocument_text_error_retrieving_text", "Unexpected error while retrieving text."},
		{"RestrictedInputDocument_msg_invalid_case_setting", "Invalid case setting: {0}"},
		{"RestrictedInputDocument_msg_invalid_set_type", "Invalid set type: {0}"},
		{"SearchForPanel_text_search_for", "Search For: "},
		{"SearchForPanel_text_match_case", "Match case"},
		
		
		
		
		
		
		
		
		{"VariableDecimalTextField_msg_invalid_old_decimal_digits", "The oldDecimalDigits value {0} is invalid."},
		{"VariableDecimalTextField_msg_number_greater_than_allowed", "The number passed in {0} is larger than the allowed number of digits {1}."},
		{"VariableDecimalTextField_msg_invalid_value1", "The value {0} is invalid."},
		{"VariableDecimalTextField_msg_invalid_old_total_digits", "The oldTotalDigits value {0} is invalid."},
		{"VariableDecimalTextField_msg_invalid_new_total_digits", "The newTotalDigits value {0} is invalid."},
		{"VariableDecimalTextField_msg_invalid_value", "The value {0} is invalid."},
		{"VariableDecimalTextField_msg_invalid_new_decimal_digits", "The newDecimalDigits value {0} is invalid."},
		{"VariableDecimalTextField_msg_invalid_total_digits", "The value {0} is invalid for the totalDigits."},
		{"VariableDecimalTextField_msg_invalid_decimal_digits", "The value {0} is invalid for the decimalDigits."},
	};
	
	/* (non-Javadoc)
	 * @see java.util.ListResourceBundle#getContents()
	 */
	@Override
	protected Object[][] getContents() {
		// Returns the shared static array itself rather than a copy, so every instance of this
		// bundle reads the same rows. ListResourceBundle reads the array the first time it is
		// asked for a key and copies the pairs into its own map, so a bundle that has already
		// loaded does not see later changes to the array. Values containing {0} or {1} follow
		// MessageFormat pattern syntax, where a doubled apostrophe stands for a single one.
		// Formatted that way, the value ''.'' is not a number. is shown as '.' is not a number.
		return contents;
	}
}
