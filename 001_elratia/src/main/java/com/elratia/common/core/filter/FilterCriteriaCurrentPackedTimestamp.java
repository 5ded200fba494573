/*
 * Compares against the current packed timestamp: getValue ignores the stored value and returns
 * FilterFieldPackedTimestamp.getTimestampAsLong for a fresh Calendar on every call.
 */
package com.elratia.common.core.filter;

import java.io.Serializable;
import java.util.Calendar;

public class FilterCriteriaCurrentPackedTimestamp extends FilterCriteria
{
    private static final long serialVersionUID = -4733367787244715384L;

    public FilterCriteriaCurrentPackedTimestamp()
    {
        super();
    }

    public FilterCriteriaCurrentPackedTimestamp(String fieldName, Serializable value, int operator)
    {
        super(fieldName, value, operator);
    }

    public Serializable getValue()
    {
        // The stored value is kept only for serialization and getters elsewhere; matching never
        // sees it.
        return FilterFieldPackedTimestamp.getTimestampAsLong(Calendar.getInstance());
    }

}
