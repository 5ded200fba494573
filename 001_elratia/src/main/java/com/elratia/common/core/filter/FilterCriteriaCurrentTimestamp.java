/*
 * Compares against the current moment: getValue ignores the stored value and returns a new
 * java.util.Date on each call.
 */
package com.elratia.common.core.filter;

import java.io.Serializable;
import java.util.Calendar;

public class FilterCriteriaCurrentTimestamp extends FilterCriteria
{
    private static final long serialVersionUID = 3412235501235991394L;

    public FilterCriteriaCurrentTimestamp()
    {
        super();
    }

    public FilterCriteriaCurrentTimestamp(String fieldName, Serializable value, int operator)
    {
        super(fieldName, value, operator);
    }
    
    public Serializable getValue()
    {
        // Returning a Date lets DataFilterMatcher compare it by value against Date field values
        // instead of by string form.
        return Calendar.getInstance().getTime();
    }
    
}
