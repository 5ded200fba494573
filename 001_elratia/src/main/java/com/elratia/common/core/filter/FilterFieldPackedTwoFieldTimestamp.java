/*
 * Filters on a timestamp stored across two fields by making the field name an arithmetic
 * expression, so fields D and T give the criteria the target "D*1000000+T". The compared value is
 * the full packed Long from FilterFieldPackedTimestamp.getTimestampAsLong. getValueFromCriteria
 * reads such a Long back through Convert.getDate.
 */
package com.elratia.common.core.filter;

import com.elratia.common.core.util.Convert;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class FilterFieldPackedTwoFieldTimestamp extends AbstractFilterField {

	private static final long serialVersionUID = 1472449125915044957L;
	
	private String[] operators = {EQUALS_STRING, NOT_EQUAL, EQUAL_GREATERTHAN, EQUAL_LESSTHAN, GREATER_THAN, LESS_THAN};

	public FilterFieldPackedTwoFieldTimestamp() {
		super();
	}

	/**
	 * @param displayName
	 * @param dateField
	 * @param timeField
	 */
	public FilterFieldPackedTwoFieldTimestamp(String displayName, String dateField, String timeField) {
		// this constructor is used with two fields that will be combined in the following order [field1 * 1000000 + field2]
		super(displayName, dateField + "*1000000+" + timeField, UI_TIMESTAMP);
		setOperatorArray(operators);
	}
	
	/**
	 * Non-Date values, null included, throw instead of returning false.
	 */
	public boolean valid(int operator, Object value) {
		if(value instanceof Date == false) {
			throw new IllegalArgumentException("Not a valid date object.");
		}
		return super.valid(operator, value);
	}
	
	public FilterCriteria getFilterCriteria(int operator, Serializable value) {
		if (!valid(operator, value)) {
			throw new IllegalArgumentException("Operator or value is not valid.");
		}
		Date dateValue = (Date)value;
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateValue);
		// The packed value is compared against the expression, so its layout must be the date
		// digits followed by six time digits.
		return new FilterCriteria(fieldName, FilterFieldPackedTimestamp.getTimestampAsLong(cal), operator);
	}

	public Serializable getValueFromCriteria(FilterCriteria criteria) {
		Long time = (Long)criteria.getValue();
		String timeString = time.toString();
		
		return Convert.getDate(timeString).getTime();
	}

}
