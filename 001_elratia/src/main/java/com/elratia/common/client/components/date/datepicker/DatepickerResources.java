package com.elratia.common.client.components.date.datepicker;

import java.util.ListResourceBundle;

/**
 * Default English strings for this package. A key is made of the using class's simple name, then
 * "text" or "msg", then the short name that callers pass in.
 */
public class DatepickerResources extends ListResourceBundle {

	/**
	 * {0}, {1} and {2} are MessageFormat placeholders that callers fill in order. The keys must
	 * match the names the using classes build.
	 */
	private static final Object[][] contents = new String[][] {
		{"DatePicker_msg_MaxDateBeforeMinDate", "The maximum date {0} is before the minimum date {1}."},
		{"DatePicker_msg_invalidDateRange", "The date {0} is outside the valid range {1} to {2}."},
		{"DatePicker_msg_invalid_value", "{0} holds an invalid value."},
		{"DatePicker_msg_no_date", "{0} holds no date."},
		{"DatePicker_text_date_time_missing", "Date and time are missing"},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
