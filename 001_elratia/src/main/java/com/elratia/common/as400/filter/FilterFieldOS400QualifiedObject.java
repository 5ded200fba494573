package com.elratia.common.as400.filter;

import com.elratia.common.core.filter.AbstractFilterField;

/**
 * A filter field whose value is a qualified object name, LIBRARY/OBJECT. The library may be a
 * special value (e.g. *LIBL); the special values given are not checked. Only "equals" applies.
 */
public class FilterFieldOS400QualifiedObject extends AbstractFilterField {
	private static final long serialVersionUID = 1L;

	public FilterFieldOS400QualifiedObject(String displayName, String fieldName, String[] librarySpecialValues) {
		super(displayName, fieldName, UI_TEXT);
		setOperatorArray(new String[] { EQUALS_STRING });
	}

	/**
	 * The value must be LIBRARY/OBJECT with both parts given.
	 */
	@Override
	public boolean valid(int operator, Object value) {
		if (operator != OPERATOR_EQUALS || value == null) {
			return false;
		}
		// Blanks around the whole value are ignored. "QGPL/MYOBJ" passes, while "QGPL/" splits
		// into one part and "A/B/C" into three, so both are rejected.
		String[] parts = value.toString().trim().split("/");
		if (parts.length != 2 || parts[0].trim().length() == 0 || parts[1].trim().length() == 0) {
			return false;
		}
		return super.valid(operator, value);
	}
}
