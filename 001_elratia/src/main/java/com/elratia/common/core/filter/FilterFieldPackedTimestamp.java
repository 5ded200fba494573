/*
 * Builds timestamp filter criteria whose value is the whole Convert.getDateString output parsed as
 * a Long. It reads that Long's digits back with Convert.getDate. getTimestampAsLong is public and
 * static and is also called by FilterFieldPackedTwoFieldTimestamp.
 */
package com.elratia.common.core.filter;

import com.elratia.common.core.util.Convert;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class FilterFieldPackedTimestamp extends AbstractFilterField {

	private static final long serialVersionUID = 661743396774416631L;
	
	private String[] operators = {EQUALS_STRING, NOT_EQUAL, EQUAL_GREATERTHAN, EQUAL_LESSTHAN, GREATER_THAN, LESS_THAN};

	public FilterFieldPackedTimestamp() {
		super();
	}
	
	public FilterFieldPackedTimestamp(String displayName, String timestampField) {
		super(displayName, timestampField, UI_TIMESTAMP);
		setOperatorArray(operators);
	}
	
	public boolean valid(int operator, Object value) {
		// Null or any non-Date throws here, before super.valid runs.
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
		// The Calendar uses the default time zone, so the packed digits depend on the JVM setting.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateValue);
		return new FilterCriteria(fieldName, getTimestampAsLong(cal), operator);
	}

	public Serializable getValueFromCriteria(FilterCriteria criteria) {
		Long time = (Long)criteria.getValue();
		String timeString = time.toString();
		
		// Unlike the date and time variants, no padding or prefix is added: the Long's digits go
		// to Convert.getDate as they are.
		return Convert.getDate(timeString).getTime();
	}
	
	public static Long getTimestampAsLong(Calendar cal) {
		// need to convert into packed format [cyymmdd.decimal]
		String dateString = Convert.getDateString(cal);
		return Long.valueOf(dateString);
	}
}
