/*
 * Compares against the current packed time: getValue ignores the stored value and returns
 * FilterFieldPackedTime.getTimeAsLong for a fresh Calendar on each call.
 */
package com.elratia.common.core.filter;

import java.io.Serializable;
import java.util.Calendar;

public class FilterCriteriaCurrentPackedTime extends FilterCriteria
{
    private static final long serialVersionUID = 7988091677207427169L;

    public FilterCriteriaCurrentPackedTime()
    {
        super();
    }

    public FilterCriteriaCurrentPackedTime(String fieldName, Serializable value, int operator)
    {
        super(fieldName, value, operator);
    }

    public Serializable getValue()
    {
        // Evaluating the same criteria twice can give different results as the clock moves.
        return FilterFieldPackedTime.getTimeAsLong(Calendar.getInstance());
    }

}
