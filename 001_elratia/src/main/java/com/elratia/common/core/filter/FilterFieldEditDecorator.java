package com.elratia.common.core.filter;

/**
 * Checks and adjusts the values a user enters for a filter field.
 */
public interface FilterFieldEditDecorator {

	public boolean validateValue(FilterField field, int operator, Object value);

	/**
	 * Returns the value to use, which may differ from the one entered.
	 */
	public Object massageValue(FilterField field, Object value);
}
