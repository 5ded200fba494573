package com.elratia.common.as400.filter;

import com.elratia.common.core.filter.AbstractFilterField;

/**
 * A filter field whose value is a qualified job name, NUMBER/USER/NAME. Only "equals" applies.
 */
public class FilterFieldOS400JobDescriptor extends AbstractFilterField {
	private static final long serialVersionUID = 1L;

	public FilterFieldOS400JobDescriptor(String displayName, String fieldName) {
		super(displayName, fieldName, UI_TEXT);
		// Only equals is offered, which matches the first check in valid.
		setOperatorArray(new String[] { EQUALS_STRING });
	}

	/**
	 * The value must have three non-blank parts separated by '/'.
	 */
	@Override
	public boolean valid(int operator, Object value) {
		if (operator != OPERATOR_EQUALS || value == null) {
			return false;
		}
		// split drops trailing empty parts, so "1/A/" gives two parts and fails the count. A blank
		// inner part such as "1/ /B" fails the loop below.
		String[] parts = value.toString().trim().split("/");
		if (parts.length != 3) {
			return false;
		}
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().length() == 0) {
				return false;
			}
		}
		return super.valid(operator, value);
	}
}
