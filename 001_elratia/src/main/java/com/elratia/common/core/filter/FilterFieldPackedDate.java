/*
 * Builds date filter criteria whose value is a Long made from the leading digits of
 * Convert.getDateString. It turns such a Long back through Convert.getDate for display.
 */
package com.elratia.common.core.filter;

import com.elratia.common.core.util.Convert;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class FilterFieldPackedDate extends AbstractFilterField {

	private static final long serialVersionUID = -2498837073432416675L;
	
	private String[] operators = {EQUALS_STRING, NOT_EQUAL, EQUAL_GREATERTHAN, EQUAL_LESSTHAN, GREATER_THAN, LESS_THAN};
	
	public FilterFieldPackedDate() {
	}

	/**
	 * @param displayName
	 * @param dateField
	 */
	public FilterFieldPackedDate(String displayName, String dateField) {
		super(displayName, dateField, UI_DATE);
		setOperatorArray(operators);
	}
	
	public boolean valid(int operator, Object value) {
		// Null or any non-Date throws here, so the cast in getFilterCriteria cannot fail.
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
		// Calendar.getInstance uses the default time zone, so the packed digits follow the
		// calendar date in the JVM's local zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateValue);
		return new FilterCriteria(fieldName, getDateAsLong(cal), operator);
	}

	public Serializable getValueFromCriteria(FilterCriteria criteria) {
		Long time = (Long)criteria.getValue();
		String timeString = time.toString();
	
		// Six zeros are appended, so the stored date digits get an all-zero time part before
		// Convert.getDate reads them.
		return Convert.getDate(timeString + "000000").getTime();
	}
	
	/**
	 * Keeps the first seven characters of the date string, the length of "ccyymmd".
	 */
	public static Long getDateAsLong(Calendar cal) {
		// need to convert into packed format [cyymmdd.decimal]
		String dateString = Convert.getDateString(cal);
		return Long.valueOf(dateString.substring(0, "ccyymmd".length()));
	}
}
