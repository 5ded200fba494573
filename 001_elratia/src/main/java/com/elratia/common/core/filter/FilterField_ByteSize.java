package com.elratia.common.core.filter;

import java.io.Serializable;

/*
   This class is a FilterField specifically for byte type values. It keeps
   the unit of measure selected by the user along with the field.
*/


public class FilterField_ByteSize extends AbstractFilterField {
	
	/**
	 * The unit of measure chosen by the user is kept with the field.
	 */
	private int uom;
	private boolean requiredValue;
	private String[] intOperators = {EQUALS_STRING, NOT_EQUAL, EQUAL_GREATERTHAN, EQUAL_LESSTHAN, GREATER_THAN, LESS_THAN};


	public FilterField_ByteSize(String displayName, String fieldName, boolean requiredValue, int uom) {
		super(displayName, fieldName, UI_BYTE_CONVERTER);
		setOperatorArray(intOperators);
		// Repeats the assignment the super constructor is given.
		this.fieldName = fieldName;
		this.uom = uom;
		this.requiredValue = requiredValue;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	
	public int getUOM() {
		return this.uom;
	}

	/**
	 * Only the type and, when a value is required, emptiness are checked. The number is never
	 * parsed or range checked, and the operator is not checked at all, because super.valid is not
	 * called.
	 */
	public boolean valid(int operator, Object value) {
		if (value instanceof String) {
			String strValue = (String)value;
			if(strValue.length() == 0) {
				if(requiredValue) {
					throw new IllegalArgumentException("required_value: " + this.displayName);
				}
				else {
					strValue = "0";
				}
			}
			return true;
		} else {
			throw new IllegalArgumentException(value + " was not passed as a String data type");
		}
	}
	
	public int getStringCase() {
		return CASE_MIXED;
	}
	
	// Prints the display name
	public String toString() {
		return this.getDisplayName();
	}

	public Serializable getValueFromCriteria(FilterCriteria criteria) {
		return criteria.getValue().toString();

	}
}
