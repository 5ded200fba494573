/*
 * Builds time-of-day filter criteria whose value is a Long made from six characters of
 * Convert.getDateString, and rebuilds a value from that Long for display. getFilterCriteria
 * rejects non-Date input through valid, reads the Date into a Calendar in the default zone and
 * packs it with getTimeAsLong. getValueFromCriteria pads the Long and puts a fixed date prefix in
 * front before it calls Convert.getDate.
 */
package com.elratia.common.core.filter;

import com.elratia.common.core.util.Convert;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class FilterFieldPackedTime extends AbstractFilterField {

	private static final long serialVersionUID = -4663058852004712370L;
	
	private String[] operators = {EQUALS_STRING, NOT_EQUAL, EQUAL_GREATERTHAN, EQUAL_LESSTHAN, GREATER_THAN, LESS_THAN};

	public FilterFieldPackedTime() {
	}

	/**
	 * @param displayName
	 * @param timeField
	 */
	public FilterFieldPackedTime(String displayName, String timeField) {
		super(displayName, timeField, UI_TIME);
		setOperatorArray(operators);
	}
	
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
		return new FilterCriteria(fieldName, getTimeAsLong(cal), operator);
	}

	public Serializable getValueFromCriteria(FilterCriteria criteria) {
		Long time = (Long)criteria.getValue();
		String timeString = time.toString();
		
		// Leading zeros are lost when the time is stored as a Long, for example 93000 for
		// 09:30:00. They are restored here to six digits, giving 093000. A value of 0 becomes
		// 000000.
		if(timeString.length() < "hhmmss".length()) {
			// Long.toString gives at least one digit, so for non-negative times the gap is 1 to 5
			// and the default branch is not reached.
			switch("hhmmss".length() - timeString.length()) {
				case 1: timeString = "0" + time.toString(); break;
				case 2:	timeString = "00" + time.toString(); break;
				case 3: timeString = "000" + time.toString(); break;
				case 4: timeString = "0000" + time.toString(); break;
				case 5: timeString = "00000" + time.toString(); break;
				default: break;
			}
		}
		// The fixed seven-character prefix supplies the date part that the six time digits lack.
		return Convert.getDate("1010101" + timeString).getTime();
	}
	
	/**
	 * Takes characters 7 through 12, the ones right after the seven that getDateAsLong keeps, so
	 * date and time split one string with no overlap.
	 */
	public static Long getTimeAsLong(Calendar cal) {
		// need to convert into packed format [cyymmdd.decimal]
		String dateString = Convert.getDateString(cal);
		return Long.valueOf(dateString.substring("ccyymmd".length(), "cyymmddhhmmss".length()));
	}
}
