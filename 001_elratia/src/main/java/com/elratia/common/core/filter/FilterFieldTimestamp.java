package com.elratia.common.core.filter;

import java.util.Date;

/**
 * Implements a TIMESTAMP filter type, as it can be converted and compared
 * by an SQL server. This is how the data is stored in the database but
 * the knowledge is passed to the application in the data's native format.
 *
 */
public class FilterFieldTimestamp extends AbstractFilterField {

	private static final long serialVersionUID = -346975156097091232L;

	/**
	 * Protected so FilterFieldSQLTime can reuse this operator set.
	 */
	protected String[] operators = {EQUALS_STRING, NOT_EQUAL, EQUAL_GREATERTHAN, EQUAL_LESSTHAN, GREATER_THAN, LESS_THAN};

	public FilterFieldTimestamp()
	{
		super();
	}

	/**
	 * The UI type comes from the caller, so one class serves date, time and timestamp fields.
	 */
	public FilterFieldTimestamp(String displayName, String timestampField, int uiType) {
		super(displayName, timestampField, uiType);
		setOperatorArray(operators);
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.filter.FilterField#valid(int, java.lang.Object)
	 */
	public boolean valid(int operator, Object value)
	{
		// Subclasses such as java.sql.Timestamp and java.sql.Time pass, since they extend Date.
		if(value instanceof Date == false) {
			throw new IllegalArgumentException("Not a valid date object.");
		}
		return super.valid(operator, value);
	}
}
