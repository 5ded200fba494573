package com.elratia.common.client.components.timespinner;

import java.util.ListResourceBundle;

/**
 * Default English strings for this package. A key is made of the using class's simple name, then
 * "text" or "msg", then the short name that callers pass in.
 */
public class TimespinnerResources extends ListResourceBundle {

	/**
	 * Both classes use the same text, but each needs its own key because a key starts with the
	 * class's name.
	 */
	private static final Object[][] contents = new String[][] {
		{"TimeSpinnerHHMMSS_msg_not_a_valid_time", "{0} is not a valid time."},
		{"TimeSpinner_msg_not_a_valid_time", "{0} is not a valid time."},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
