/*
 * Supplies the English message texts for this package as a ListResourceBundle, keyed by
 * identifiers that carry a class-name prefix.
 */
package com.elratia.common.as400.util.api.QDCRDEVD;

import java.util.ListResourceBundle;

public class QDCRDEVDResources extends ListResourceBundle {

	/**
	 * Keys must be unique within the array. The final entry is a placeholder and holds no real
	 * message.
	 */
	static private final Object[][] contents = {
			{ "OS400_QDCRDEVD_API_text_the_system_is_null", "The system is null." },
			{ "OS400_QDCRDEVD_API_text_character_converter_error", "Character converter error." },
			{ "OS400_QDCRDEVD_API_text_error_retrieving_object_description",
					"Error retrieving object description." },
			{ "OS400_QDCRDEVD_API_text_object_list_filter_is_null", "Object List Filter is null." } ,
			{ "OS400_QDCRDEVD_Parameters_text_asp_device_is_not_specified", "ASP Device is not specified." },
			{ "OS400_QDCRDEVD_Parameters_text_the_system_is_null", "The system is null." },
			{ "OS400_QDCRDEVD_Parameters_text_character_converter_error", "Character converter error." },
			{ "last_entry", "unused placement entry" } };

	@Override
	protected Object[][] getContents() {
		// Returns the shared static array itself rather than a copy.
		return contents;
	}

}
