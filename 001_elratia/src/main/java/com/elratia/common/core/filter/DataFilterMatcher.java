/*
 * Decides whether an object satisfies a DataFilter tree. The constructor builds one child matcher
 * per nested filter and stores it in matcherMap, and each matcher gets its own
 * ReflectionValueProvider. matches first requires every nested filter to match, whatever the
 * conjunction is, and then applies this filter's conjunction to its own criteria. Each plain
 * criteria is tested by fetching the field value through the value provider and handing it to
 * evaluateValue. setValueProvider pushes a new provider down the whole matcher tree.
 */
package com.elratia.common.core.filter;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.util.ValidationHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks whether an object matches the provided data filter. By default the values
 * are obtained from the object through reflection; a value provider can be set
 * to supply the values from somewhere else.
 * 
 */
public class DataFilterMatcher
{
    private DataFilter filter;
    /**
     * Maps each nested filter to the matcher built for it in the constructor; matches looks it up
     * using the same filter instances that getFilters returns.
     */
    private Map<DataFilter, DataFilterMatcher> matcherMap;
    private MatcherValueProvider valueProvider;
    /**
     * When true, evaluateValue tries to parse the non-numeric side as a number whenever the other
     * side is already a Number.
     */
    private boolean autoParseNumbers = true;

    public DataFilterMatcher(DataFilter df)
    {
        ValidationHelper.checkForNull("Filter", df);
        this.filter = df;

        DataFilter[] array = df.getFilters();
        if (array == null)
        {
            return;
        }

        // getFilters builds a fresh array and never returns null, so the map and the value
        // provider below are always set.
        matcherMap = new HashMap<DataFilter, DataFilterMatcher>();

        for (DataFilter subFilter : array)
        {
            // Each child constructor recurses in turn, so the whole nested tree gets matchers up
            // front instead of during each matches call.
            matcherMap.put(subFilter, new DataFilterMatcher(subFilter));
        }

        // The provider is assigned after the child matchers are built, so each child holds its own
        // ReflectionValueProvider rather than sharing this one.
        valueProvider = new ReflectionValueProvider();
    }

    public boolean matches(Object o) throws ActionFailedException
    {
        DataFilter[] array = filter.getFilters();
        if (array != null && array.length > 0)
        {
            for (DataFilter subFilter : array)
            {
                DataFilterMatcher subMatcher = matcherMap.get(subFilter);
                // Nested filters are always ANDed: a single failing nested filter rejects the
                // object, even when this filter's conjunction is OR or NOT.
                if (!subMatcher.matches(o))
                {
                    return false;
                }
            }
        }

        // At this point, we know that all of the sub-filters match.

        boolean atLeastOneTrue = false;
        int conjunction = filter.getConjunction();
        FilterCriteria[] criteriaArray = filter.getCriteria();
        for (FilterCriteria criteria : criteriaArray)
        {
            boolean eval;

            if (criteria instanceof CustomFilterCriteria)
            {
                // Custom criteria check the whole object themselves.
                eval = ((CustomFilterCriteria)criteria).matches(o);
            }
            else
            {
                // Get the field value from the object and compare it.
                Object value = retrieveValue(criteria, o);
                // Children keep the default autoParseNumbers of true; setting the flag here
                // changes only this level's criteria.
                eval = evaluateValue(criteria, value, autoParseNumbers);
            }

            if (eval)
            {
                if (conjunction == DataFilter.CONJUNCTION_NOT)
                {
                    // For NOT, if any of the criteria matched, we bail.
                    return false;
                }
                atLeastOneTrue = true;
            }
            else
            {
                // Under AND the first false criteria ends evaluation; under OR and NOT a false
                // result is simply skipped.
                if (conjunction == DataFilter.CONJUNCTION_AND)
                {
                    return false;
                }
            }
        }

        // With no criteria at all, AND and NOT return true but OR returns false, because no
        // criteria was ever true.
        if (conjunction == DataFilter.CONJUNCTION_OR && !atLeastOneTrue)
        {
            return false;
        }

        return true;
    }

    public boolean getAutoParseNumbers()
    {
        return autoParseNumbers;
    }

    public void setAutoParseNumbers(boolean autoParseNumbers)
    {
        this.autoParseNumbers = autoParseNumbers;
    }

    private Object retrieveValue(FilterCriteria criteria, Object o) throws ActionFailedException
    {
        return valueProvider.retrieveValue(criteria, o);
    }

    public MatcherValueProvider getValueProvider()
    {
        return valueProvider;
    }

    public void setValueProvider(MatcherValueProvider valueProvider)
    {
        this.valueProvider = valueProvider;

        // Each child applies the same provider to its own children, so one call reaches every
        // matcher in the tree.
        for (DataFilterMatcher matcher : matcherMap.values())
        {
            matcher.setValueProvider(valueProvider);
        }
    }

    /*
     * Compares a value with the criteria value using the criteria operator.
     * Numbers, characters and dates are compared by value; anything else
     * is compared by its string form.
     */
    private static boolean evaluateValue(FilterCriteria criteria, Object value, boolean autoParseNumbers)
    {
        if (criteria instanceof CustomFilterCriteria)
        {
            return ((CustomFilterCriteria)criteria).matches(value);
        }

        Object criteriaValue = criteria.getValue();
        String criteriaString = criteriaValue.toString();
        int operator = criteria.getOperator();

        // A missing field value becomes "" for a String criteria value and 0 for a Number criteria
        // value, so for example a null value tested as CONTAINS_TEXT against "x" returns false
        // rather than throwing.
        if (value == null)
        {
            // Made this default to something reasonable.
            if (criteriaValue instanceof String)
            {
                value = "";
            }
            else if (criteriaValue instanceof Number)
            {
                value = new Integer(0);
            }
            else
            {
                throw new NullPointerException("Unable to compare null value.");
            }

        }
        String valueString = value.toString();

        // Lower-casing changes only the string forms, so it affects the text operators, IN and
        // NOT_IN, and the string fallback comparison, but not comparisons of numbers, characters
        // or dates.
        if (criteria.isIgnoreCase())
        {
            criteriaString = criteriaString.toLowerCase();
            valueString = valueString.toLowerCase();
        }

        // contains
        if (operator == FilterFieldConstants.OPERATOR_CONTAINS_TEXT)
        {
            return valueString.indexOf(criteriaString) > -1;
        }

        // does not contain
        if (operator == FilterFieldConstants.OPERATOR_DOES_NOT_CONTAIN_TEXT)
        {
            return valueString.indexOf(criteriaString) == -1;
        }

        // does not begin with
        if (operator == FilterFieldConstants.OPERATOR_DOES_NOT_START_WITH)
        {
            return !valueString.startsWith(criteriaString);
        }

        // begins with
        if (operator == FilterFieldConstants.OPERATOR_STARTS_WITH)
        {
            return valueString.startsWith(criteriaString);
        }

        // is one of / is not one of a comma separated list
        if (operator == FilterFieldConstants.OPERATOR_IN || operator == FilterFieldConstants.OPERATOR_NOT_IN)
        {
            // The list is split on commas and each piece is trimmed, but the value is not:
            // criteria "a, b,c" with value "b" matches the second piece, so IN returns true and
            // NOT_IN returns false.
            String[] pieces = criteriaString.split(",");

            for (String piece : pieces)
            {
                piece = piece.trim();
                if (piece.equals(valueString))
                {
                    if (operator == FilterFieldConstants.OPERATOR_IN)
                    {
                        return true;
                    }

                    return false;
                }
            }

            if (operator == FilterFieldConstants.OPERATOR_IN)
            {
                return false;
            }

            return true;
        }

        // When one side is a number, try to parse the other side as a number too,
        // so they are not compared as strings.
        if (autoParseNumbers && (value instanceof Number || criteriaValue instanceof Number))
        {
            // Example: value "12" against criteria Integer 9 parses to 12.0, and GREATER_THAN
            // gives true; without parsing, the strings "12" and "9" would compare as less than. If
            // parsing fails, the value stays a String and falls through to the string comparison
            // below.
            if (!(value instanceof Number))
            {
                try
                {
                    double d = Double.parseDouble(valueString.trim());
                    value = new Double(d);
                }
                catch (NumberFormatException nfe)
                {
                    // Ignore.
                }
            }
            if (!(criteriaValue instanceof Number))
            {
                try
                {
                    double d = Double.parseDouble(criteriaString.trim());
                    criteriaValue = new Double(d);
                }
                catch (NumberFormatException nfe)
                {
                    // Ignore.
                }
            }
        }

        int compare;

        if (value instanceof Number && criteriaValue instanceof Number)
        {
            Number n1 = (Number) value;
            Number n2 = (Number) criteriaValue;

            // Both sides are widened to double, so an Integer 5 and a Long 5 compare as equal.
            Double d1 = new Double(n1.doubleValue());
            Double d2 = new Double(n2.doubleValue());

            compare = d1.compareTo(d2);
        }
        else if (value instanceof Character && criteriaValue instanceof Character)
        {
            Character c1 = (Character) value;
            Character c2 = (Character) criteriaValue;

            compare = c1.compareTo(c2);
        }
        else if (value instanceof Date && criteriaValue instanceof Date)
        {
        	Date d1 = (Date) value;
        	Date d2 = (Date) criteriaValue;

        	compare = d1.compareTo(d2);
        }
        else
        {
        	// Mixed or other types are compared by their string form.
        	compare = valueString.compareTo(criteriaString);
        }

        if (operator == FilterFieldConstants.OPERATOR_EQUAL_GREATERTHAN)
        {
            return compare >= 0;
        }

        if (operator == FilterFieldConstants.OPERATOR_EQUAL_LESSTHAN)
        {
            return compare <= 0;
        }

        if (operator == FilterFieldConstants.OPERATOR_EQUALS)
        {
            return compare == 0;
        }

        if (operator == FilterFieldConstants.OPERATOR_GREATER_THAN)
        {
            return compare > 0;
        }

        if (operator == FilterFieldConstants.OPERATOR_LESS_THAN)
        {
            return compare < 0;
        }

        if (operator == FilterFieldConstants.OPERATOR_NOT_EQUAL)
        {
            return compare != 0;
        }

        // Reached by any operator outside the ones handled above, for example one stored through
        // FilterCriteria.setOperator, which does not check its argument.
        throw new IllegalArgumentException("Unknown operator: " + operator);
    }

    /**
     * s1 is the criteria value and s2 is the value being tested. Two Strings never trigger number
     * parsing, so evaluate("5", "10", GREATER_THAN) compares "10" with "5" as text and returns
     * false.
     */
    public static boolean evaluate(String s1, String s2, int operator)
    {
        // The field name is never read during evaluation; "temp" only satisfies the constructor's
        // non-blank check.
        FilterCriteria tempCriteria = new FilterCriteria("temp", s1, operator);

        return evaluateValue(tempCriteria, s2, true);
    }
}
