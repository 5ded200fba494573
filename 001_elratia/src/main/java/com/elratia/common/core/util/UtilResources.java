/*
 * Supplies a fixed table of lookup keys and English texts as a list resource bundle; the message
 * texts use {0} and {1} placeholders for arguments.
 */
package com.elratia.common.core.util;

import java.util.ListResourceBundle;

public class UtilResources extends ListResourceBundle {
	/**
	 * Each row is a key and its text; the runtime type is String[][], so every value read from the
	 * bundle is a String.
	 */
	private static final Object[][] contents = new String[][] { { "Convert_text_Yes", "Yes" },
		{ "Convert_text_No", "No" },
		{ "Convert_text_Y", "Y" },
		{ "Convert_text_N", "N" },

		{ "ValidationHelper_msg_required", "{0} is required." },
		{ "ValidationHelper_msg_less_than", "{0} cannot be less than {1}." },
		{ "ValidationHelper_msg_greater_than", "{0} cannot be greater than {1}." },
		{ "ValidationHelper_msg_max_length", "{0} exceeds maximum length of {1}." },
		{ "ValidationHelper_msg_min_length", "{0} is shorter than minimum length of {1}." },

		{ "last_entry", "unused placement entry" },

		{ "TestResourceBundleHandler_text_test", "Text test" },
		{ "TestResourceBundleHandler_msg_test", "Msg {0} test" }
	};

	public UtilResources() {
		super();
	}

	@Override
	protected Object[][] getContents() {
		// Returns the shared static array itself, not a copy.
		return contents;
	}
}
