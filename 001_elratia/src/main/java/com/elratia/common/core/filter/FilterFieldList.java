package com.elratia.common.core.filter;

import java.io.Serializable;

/**
 * A list type filter object that contains a list of predefined values where the actual
 * language will be converted to its corresponding representation.
 */
public class FilterFieldList extends AbstractFilterField {


	private static final long serialVersionUID = 2962092204725244085L;
	
	/**
	 * Default operator set, used only by the four-argument constructor; the five-argument one
	 * replaces it with a single operator.
	 */
	private String[] operators = {EQUALS_STRING, NOT_EQUAL};
	private String [] displayable = null;
	private Serializable[] values = null;

	/**
	 * No-argument constructor leaves both arrays null, so the lookups below fail until the fields
	 * are filled by other means.
	 */
	public FilterFieldList() {
	}

	/**
	 * Constructs a list filter wiht default operations (equals, not equals), with a
	 * list of values.
	 * @param displayName  the field display name
	 * @param fieldName  the field name
	 * @param displayable the display names of the valid values
	 * @param values the valid values
	 */
	public FilterFieldList(String displayName, String fieldName, String[] displayable, Serializable[] values) {
		super(displayName, fieldName, UI_LIST);
		setOperatorArray(operators);
		// Checked before assignment, so a constructed instance always holds two non-empty arrays
		// of equal length, paired by index.
		validateParameters(displayable, values);
		this.values = values;
		this.displayable = displayable;
	}

	/**
	 * Construct a list filter field with another supported operator.
	 * @param displayName the field display name
	 * @param fieldName the field name
	 * @param displayable the display namees of the values
	 * @param values the valid values
	 * @param operator the operator
	 */
	public FilterFieldList(String displayName, String fieldName, String[] displayable, Serializable[] values, String operator) {
		super(displayName, fieldName, UI_LIST);
		// Only the given operator is listed, yet valid() still rejects anything other than equals
		// or not equal.
		setOperatorArray(new String[] {operator});
		validateParameters(displayable, values);
		this.values = values;
		this.displayable = displayable;
	}

	/**
	 * Validate construction values.
	 * @param displayValue
	 * @param actualValue
	 */
	private void validateParameters(String[] displayValue, Serializable[] actualValue) {
		if(actualValue == null) {
			throw new NullPointerException("Values array may not be null.");
		}
		if(displayValue == null) {
			throw new NullPointerException("Displayble array may not be null.");
		}
		if (displayValue.length == 0) {
			throw new IllegalArgumentException("Displayble array may not be length 0.");
		}
		if(actualValue.length == 0) {
			throw new IllegalArgumentException("Value array may not be length 0.");
		}
		if(actualValue.length != displayValue.length) {
			throw new IllegalArgumentException("Value and Displayable arrays must have the same length.");
		}
		
	}

	/**
	 * Validates the operator and value.
	 * @param operator
	 * @param value
	 */
	public boolean valid(int operator, Object value)
	{
		// Fixed to equals and not equal whatever operator array was set, because a displayed label
		// maps to exactly one stored value.
		if (operator != OPERATOR_EQUALS && operator != OPERATOR_NOT_EQUAL)
				throw new IllegalArgumentException("Operator " + operator + " is invalid.");
			
		return super.valid(operator, value);
	}

	/**
	 * Returns list of valid values.
	 * @return returns list of valid values.
	 */	
	public String [] getDisplayableItems() {
		return displayable;
	}
	
	/**
	 * Returns corresponding value for the displayable value.
	 * @param displayed
	 * @return
	 */
	
	private Serializable getValueForDisplayable(String displayed) {
		// Matches the first equal label; a label absent from the list leaves index at -1 and makes
		// the array access throw. A null entry in the array throws NullPointerException here.
		int index = -1;
		for(int i = 0; i<this.displayable.length;i++) {
			if (displayable[i].equals(displayed)) {
				index = i;
				break;
			}
		}
		return this.values[index];
	}

	private Serializable getDisplayableForValue(Object value) {
		int index = -1;
		for(int i = 0; i<this.values.length;i++) {
			if (values[i].equals(value)) {
				index = i;
				break;
			}
		}
		return this.displayable[index];
	}

	public FilterCriteria getFilterCriteria(int operator, Serializable value) {
		if (!valid(operator, value)) {
			throw new IllegalArgumentException("Operator or value is not valid.");
		}
		// The caller passes the displayed label, which must be a String; the criteria carries the
		// matching stored value, not the label.
		return new FilterCriteria(fieldName, getValueForDisplayable((String)value), operator);	
	}

	public Serializable getValueFromCriteria(FilterCriteria criteria) {
		// Reverse lookup by equals(); a stored value that is not in the list throws
		// ArrayIndexOutOfBoundsException.
		return getDisplayableForValue(criteria.getValue());
	}

}
