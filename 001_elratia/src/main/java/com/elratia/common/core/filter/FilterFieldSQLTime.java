/*
 * Turns a Date filter value into criteria holding a java.sql.Time with the same millisecond value.
 * It reuses the operators and the Date check of FilterFieldTimestamp.
 */
package com.elratia.common.core.filter;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;

public class FilterFieldSQLTime extends FilterFieldTimestamp {

	private static final long serialVersionUID = -7433698073762539663L;

	public FilterFieldSQLTime() {
	}

	public FilterFieldSQLTime(String displayName, String timestampField, int uiType) {
		super(displayName, timestampField, uiType);
		setOperatorArray(operators);
	}

	public FilterCriteria getFilterCriteria(int operator, Serializable value) {
		if (!valid(operator, value)) {
			throw new IllegalArgumentException("Operator or value is not valid.");
		}
		// valid has already rejected non-Date input, so this cast holds.
		Time sqlTime = new Time(((Date)value).getTime());
		return new FilterCriteria(fieldName, sqlTime, operator);
	}

}
