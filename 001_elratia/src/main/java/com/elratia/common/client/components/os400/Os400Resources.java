package com.elratia.common.client.components.os400;

import java.util.ListResourceBundle;

/**
 * Default English strings for this package. A key is made of the using class's simple name, then
 * "text" or "msg", then the short name that callers pass in.
 */
public class Os400Resources extends ListResourceBundle {

	private static final Object[][] contents = new String[][] {
		{"OS400ObjectComboBoxEditor_msg_unexpected_class", "Unexpected item class: {0}"},
		{"OS400ObjectComboBoxEditor_text_unrecognized_special_value", "Unrecognized special value"},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
