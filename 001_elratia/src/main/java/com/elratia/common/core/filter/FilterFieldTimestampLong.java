/*
 * Builds timestamp filter criteria from a StaticDate by storing the Long that its getTime returns.
 * getValueFromCriteria passes that stored Long to the StaticDate constructor.
 */
package com.elratia.common.core.filter;

import com.elratia.common.core.busobj.StaticDate;

import java.io.Serializable;

public class FilterFieldTimestampLong extends AbstractFilterField {

	private static final long serialVersionUID = 341332466774416631L;
	
	private String[] operators = {EQUALS_STRING, NOT_EQUAL, EQUAL_GREATERTHAN, EQUAL_LESSTHAN, GREATER_THAN, LESS_THAN};

	public FilterFieldTimestampLong() {
		super();
	}

	/**
	 * @param displayName
	 * @param timestampField
	 */
	public FilterFieldTimestampLong(String displayName, String timestampField) {
		super(displayName, timestampField, UI_TIMESTAMP);
		setOperatorArray(operators);
	}
	
	public boolean valid(int operator, Object value) {
		// Only StaticDate is accepted: a plain java.util.Date or null throws, unlike the other
		// timestamp fields.
		if(value instanceof StaticDate == false) {
			throw new IllegalArgumentException("Not a valid date object.");
		}
		return super.valid(operator, value);
	}
	
	public FilterCriteria getFilterCriteria(int operator, Serializable value) {
		if (!valid(operator, value)) {
			throw new IllegalArgumentException("Operator or value is not valid.");
		}
		StaticDate dateValue = (StaticDate)value;
		return new FilterCriteria(fieldName, getTimestampAsLong(dateValue), operator);
	}

	public Serializable getValueFromCriteria(FilterCriteria criteria) {
		// The criteria value must be a Long, as getFilterCriteria stores it, or this cast fails.
		Long time = (Long)criteria.getValue();
		return new StaticDate(time.longValue());
	}
	
	public static Long getTimestampAsLong(StaticDate date) {
		return new Long(date.getTime());
	}
}
