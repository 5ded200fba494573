/*
 * Compares an expression built from a separate date column and time column against the current
 * packed timestamp, which getValue recomputes on each call.
 */
package com.elratia.common.core.filter;

import java.io.Serializable;
import java.util.Calendar;

public class FilterCriteriaCurrentPackedTwoFieldTimestamp extends FilterCriteria
{
    private static final long serialVersionUID = 1641296251912234371L;

    public FilterCriteriaCurrentPackedTwoFieldTimestamp()
    {
        super();
    }
    
    public FilterCriteriaCurrentPackedTwoFieldTimestamp(String dateField, String timeField, Serializable value, int operator)
    {
        // The field name becomes an expression string: "ORDDT" and "ORDTM" give
        // "ORDDT*1000000+ORDTM", which still passes the superclass's non-blank check.
        super(dateField + "*1000000+" + timeField, value, operator);
    }

    public Serializable getValue()
    {
        return FilterFieldPackedTimestamp.getTimestampAsLong(Calendar.getInstance());
    }

}
