/*
 * A ListResourceBundle holding the English text for the license manager's messages, looked up by
 * key. Keys starting with stdMsg_ are shared labels, while the other prefixes group messages by
 * the class that reports them. The {0}, {1} and {2} placeholders and the doubled single quotes
 * follow java.text.MessageFormat pattern syntax, where two adjacent quotes stand for one
 * apostrophe, so callers are expected to format these values rather than show them raw.
 */
package com.elratia.network.core.licensemanager;

import java.util.ListResourceBundle;

/**
 * The licensemanager project resource messages.
 */
public class LicensemanagerResources extends ListResourceBundle
{

	/**
	 * Each row is a key and value pair, and ListResourceBundle needs exactly that shape. It copies
	 * the rows into a map the first time a key is looked up, so a null key or value throws a
	 * NullPointerException at that moment, and a repeated key silently keeps the later row. The
	 * NON-NLS markers only stop IDE warnings about strings that are not externalized; they do not
	 * affect what is loaded. Several messages state a fixed code length or the CYYMMDDHHmmSS date
	 * layout, so the loader's checks and this text have to be changed together.
	 */
	private final static Object[][]	contents	= new String[][] { { "stdMsg_permanent",											//$NON-NLS-1$
			"Permanent" }																			//$NON-NLS-1$

			, { "stdMsg_expires",												//$NON-NLS-1$
					"Expires {0}" }																	//$NON-NLS-1$

			, { "stdMsg_term",													//$NON-NLS-1$
					"Expires" }																		//$NON-NLS-1$

			, { "stdMsg_unknown_license_type",									//$NON-NLS-1$
					"Unknown ({0})" }																//$NON-NLS-1$

			, { "ImportLicense_msg_cannot_set_host_name",						//$NON-NLS-1$
					"The Host name cannot be set when there is an existing license." }				//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_import_file_null",						//$NON-NLS-1$
					"The License Import file is null." }											//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_blank_file_path",						//$NON-NLS-1$
					"The License Import file path is blank." }										//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_import_file_not_exist",				//$NON-NLS-1$
					"License Import file {0} does not exist." }										//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_import_file_is_directory",				//$NON-NLS-1$
					"The License Import path {0} is a directory, not a file." }						//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_import_file_not_file",					//$NON-NLS-1$
					"The License Import path {0} is not a file." }									//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_import_file_cannot_read",				//$NON-NLS-1$
					"License Import file {0} cannot be read." }										//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_import_file_security",					//$NON-NLS-1$
					"License Import file {0} cannot be read because of system security." }			//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_invalid_id",							//$NON-NLS-1$
					"Invalid identifier {0} in line number {1}.  {2} was expected." }				//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_invalid_file_date",					//$NON-NLS-1$
					"Invalid File Date in the License Import File: {0}" }							//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_invalid_product_code",					//$NON-NLS-1$
					"Invalid product code {0} in line number {1}." }								//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_blank_hardware_id",					//$NON-NLS-1$
					"Hardware Identifier is blank in line number {0}." }							//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_blank_license_format",	 				//$NON-NLS-1$
					"License Format is blank in line number {0}." } 								//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_invalid_license_format",				//$NON-NLS-1$
					"License Format {0} is not valid in line number {1}." } 									//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_blank_license_type",					//$NON-NLS-1$
					"License Type is blank in line number {0}." } 									//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_license_type_not_supported",			//$NON-NLS-1$
					"License Type for generic temporary licenses are not supported in line number {0}." }	//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_license_type_invalid",					//$NON-NLS-1$
					"License Type {0} is not valid in line number {1}." } 									//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_blank_license_code",					//$NON-NLS-1$
					"License Code is blank in line number {0}." } 									//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_license_code_75_chars",				//$NON-NLS-1$
					"License Code length should be 75 characters in line number {0}." }				//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_license_code_55_chars",				//$NON-NLS-1$
					"License Code length should be 55 characters in line number {0}." }				//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_license_code_16_chars",				//$NON-NLS-1$
					"License Code length should be 16 characters in line number {0}." }				//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_license_code_40_chars",				//$NON-NLS-1$
					"License Code length should be 40 characters in line number {0}." }				//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_invalid_exp_date_format",	 			//$NON-NLS-1$
					"Invalid Expiration Date in line number {0}.  CYYMMDDHHmmSS format expected." }	//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_exp_date_required",					//$NON-NLS-1$
					"An Expiration Date is required for a temporary license in line number {0}." }	//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_unknown_id",							//$NON-NLS-1$
					"Unknown identifier {0} was encountered processing line number {1}." }			//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_error_processing",						//$NON-NLS-1$
					"An error occurred processing line number {0}." }								//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_incomplete_file",						//$NON-NLS-1$
					"The license file is incomplete.  Identifier {0} was expected when End-Of-File was reached." }	//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_no_licenses_loaded",					//$NON-NLS-1$
					"No licenses were loaded from the License Import file." } 						//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_error_reading_file",					//$NON-NLS-1$
					"An error occurred reading License Import file {0}." }							//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_line_number_null",						//$NON-NLS-1$
					"Line number {0} is null." }													//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_line_number_no_equal_sign",			//$NON-NLS-1$
					"Line number {0} does not contain the ''='' character." }							//$NON-NLS-1$

			, { "ImportLicenseLoader_msg_line_number_no_id",					//$NON-NLS-1$
					"Line number {0} does not contain an identifier prior to the ''='' character." }	//$NON-NLS-1$

			, { "LicenseInstance_text_expires",										//$NON-NLS-1$
					"Expires" }	//$NON-NLS-1$

			, { "LicenseInstance_text_invalid",										//$NON-NLS-1$
					"Invalid" }												//$NON-NLS-1$

			, { "LicenseInstance_text_temporary",									//$NON-NLS-1$
					"Temporary" } 											//$NON-NLS-1$

			, { "LicenseInstance_text_unlicensed",									//$NON-NLS-1$
					"Unlicensed" } 											//$NON-NLS-1$
	};

	/**
	 * returns all the values for this resource bundle
	 * @return an array of resource-name,resource-value pairs
	 */
	@Override
	protected Object[][] getContents()
	{
		// ListResourceBundle calls this once and lazily to build its lookup table. The one static
		// array is returned instead of a copy, so every instance of the bundle reads the same
		// rows.
		return contents;
	}

}
