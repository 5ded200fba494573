package com.elratia.common.client.components.date.common;

import java.util.ListResourceBundle;

/**
 * Default English strings for this package. A key is made of the using class's simple name, then
 * "text" or "msg", then the short name that callers pass in.
 */
public class CommonResources extends ListResourceBundle {

	/**
	 * Keys follow the scheme above. In DateSelectorMenu_msg_clear, {0} is replaced by the caller's
	 * argument.
	 */
	private static final Object[][] contents = new String[][] {
		{"DateFormatter_text_invalid_date", "Invalid date"},
		{"DateSelectorMenu_msg_clear", "Clear {0}"},
		{"DateSelectorMenu_text_clear_all", "Clear all"},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
