package com.elratia.common.core.filter;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.Serializable;

/**
 * A {@link FilterField field} definition representing a user-filterable text field
 * 
 */
public class FilterFieldString extends AbstractFilterField {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(FilterFieldString.class.getName());

	private static final long serialVersionUID = -365670212517419364L;

	private String[] stringOperators = {EQUALS_STRING, NOT_EQUAL, EQUAL_GREATERTHAN, EQUAL_LESSTHAN, GREATER_THAN, LESS_THAN, STARTS_WITH,
			DOES_NOT_START_WITH, CONTAINS_TEXT, DOES_NOT_CONTAIN_TEXT};
	
	/**
	 * Value shown for an empty string; its handling lies outside this class.
	 */
	public static final String EMPTY_STRING = "*BLANK";

	private int maxLength;
	private boolean requiredValue;
	private boolean allowEmbeddedBlanks;
	private int stringCase;
	private boolean caseInsensitive = false;

	/**
	 * Creates a new instance.
	 */
	public FilterFieldString() {
	}

	public FilterFieldString(String displayName, 
                             String fieldName,
                             int maxLength,
                             boolean requiredValue,
                             boolean allowEmbeddedSpaces,
                             int stringCase,
                             boolean caseInsensitive) {
		super(displayName, fieldName, UI_TEXT);
		setOperatorArray(stringOperators);
		this.maxLength = maxLength;
		this.requiredValue = requiredValue;
		this.allowEmbeddedBlanks = allowEmbeddedSpaces;
		this.stringCase = stringCase;
		// Only the seven-argument constructors set this; the constructor taking an operator list
		// leaves it false.
		setCaseInsensitive(caseInsensitive);
	}

	public FilterFieldString(String displayName,
                             String fieldName,
                             int maxLength,
                             boolean requiredValue,
                             boolean allowEmbeddedSpaces,
                             int stringCase)
	{
		this(displayName, fieldName, maxLength, requiredValue, allowEmbeddedSpaces, stringCase, false);
	}

	/**
	 * @param displayName
	 *            the text to display to the user
	 * @param fieldName
	 *            the field name in the external storage format
	 * @param maxLength
	 *            the maximum length of the field
	 * @param requiredValue
	 *            true if a value is required for this field
	 * @param allowEmbeddedSpaces
	 *            true if the user is allowed to enter values in this field with
	 *            embedded spaces
	 * @param stringCase
	 *            the case to use to display this field
	 * @param operatorList
	 *            the list of operations to supported by this field
	 */
	public FilterFieldString(String displayName, String fieldName, int maxLength, boolean requiredValue, boolean allowEmbeddedSpaces,
			int stringCase, String[] operatorList) {
		super(displayName, fieldName, UI_TEXT);
		// The caller's operator list replaces the default set, so this field may accept fewer or
		// other operators.
		setOperatorArray(operatorList);
		this.maxLength = maxLength;
		this.requiredValue = requiredValue;
		this.allowEmbeddedBlanks = allowEmbeddedSpaces;
		this.stringCase = stringCase;
	}

	public boolean valid(int operator, Object value) {
		String strValue = null;
		if (value instanceof String) {
			strValue = (String) value;
			// Never true inside the instanceof branch, since instanceof is false for null; a null
			// value is rejected by the else branch instead.
			if (strValue == null) {
				strValue = "";
			}
			// Checks run on the trimmed text, so surrounding blanks never count toward the length,
			// the required check or the embedded-space check.
			strValue = strValue.trim();
			if (this.requiredValue && strValue.length() == 0) {
				throw new IllegalArgumentException(rbh.getMsg("require_value", displayName));
			}
			// Only a space character counts as embedded; a tab passes this check.
			if (!this.allowEmbeddedBlanks && strValue.indexOf(" ") > -1) {
				throw new IllegalArgumentException(rbh.getMsg("no_embedded_spaces", displayName));
			}
			if (strValue.length() > maxLength) {
				throw new IllegalArgumentException(rbh.getMsg("exceed_max",displayName, String.valueOf(maxLength)));
			}
			// The untrimmed value goes to the superclass, and also into the criteria built in
			// getFilterCriteria.
			return super.valid(operator, value);
		} else {
			throw new IllegalArgumentException(displayName + " value was not passed as a String.");

		}
	}

	public int getStringCase() {
		return stringCase;
	}

	public boolean isValueRequired() {
		return requiredValue;
	}

	public boolean isAllowsEmbeddedSpaces() {
		return allowEmbeddedBlanks;
	}

	@Override
	public FilterCriteria getFilterCriteria(int operator, Serializable value) {
		if (!valid(operator, value)) {
			throw new IllegalArgumentException("Operator or value is not valid.");
		}
		FilterCriteria fc = new FilterCriteria(fieldName, value, operator);
		// Case-insensitive matching is a flag on the criteria; the value itself is not
		// case-converted here.
		fc.setIgnoreCase(caseInsensitive);
		return fc;
	}
	
	public void setCaseInsensitive(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}
	
	public boolean isCaseInsensitive() {
		return caseInsensitive;
	}
}
