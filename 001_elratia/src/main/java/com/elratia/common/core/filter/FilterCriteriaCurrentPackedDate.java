/*
 * Compares against today's packed date: getValue ignores the stored value and returns
 * FilterFieldPackedDate.getDateAsLong for a fresh Calendar on each call.
 */
package com.elratia.common.core.filter;

import java.io.Serializable;
import java.util.Calendar;

public class FilterCriteriaCurrentPackedDate extends FilterCriteria
{
    private static final long serialVersionUID = 2892581953640981477L;

    public FilterCriteriaCurrentPackedDate()
    {
        super();
    }

    public FilterCriteriaCurrentPackedDate(String fieldName, Serializable value, int operator)
    {
        super(fieldName, value, operator);
    }

    public Serializable getValue()
    {
        // A new Calendar is made on each call, so a long-lived filter always compares against the
        // current date.
        return FilterFieldPackedDate.getDateAsLong(Calendar.getInstance());
    }

}
