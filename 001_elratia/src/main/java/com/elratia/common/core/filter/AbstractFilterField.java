package com.elratia.common.core.filter;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Base class for filter fields. A filter field describes a field by its
 * field name, display name and UI type, and builds filter criteria for it.
 */
public abstract class AbstractFilterField extends CommonVersionedObject implements FilterField
{
    private static final long serialVersionUID = 6078500816837643907L;
    /**
     *  Comparator use to sort FilterFields by their display name.  <BR>
     */
    public static final Comparator<FilterField> DISPLAY_NAME_COMPARATOR = new FilterFieldComparator();
    protected String fieldName;
    protected String displayName;
    protected String[] operatorNames;
    protected int uiType;

    protected AbstractFilterField()
    {
    }

    // Set through #setFilterFieldEditDecorator; null means no validation or massaging.
    protected FilterFieldEditDecorator filterFieldEditDecorator = null;

    /**
     * Constructor to be used when descendant class provides custom builder.
     * @param fieldName Name of database field. May not be null or blank.
     * @param displayName Display Name of filter field. May not be null or blank.
     * @param uiType Type of UI for this field. Must be a valid value.
     */
    public AbstractFilterField(String displayName, String fieldName, int uiType)
    {
        // Field name is checked before display name, so when both are bad the field name error is
        // the one thrown.
        checkForNullAndBlank(fieldName, "Field Name");
        checkForNullAndBlank(displayName, "Display Name");

        // Valid UI types are 0 through 6; see isUITypeValid.
        if (!isUITypeValid(uiType))
        {
            throw new IllegalArgumentException("UIType is not valid.");
        }

        this.fieldName = fieldName;
        this.displayName = displayName;
        this.uiType = uiType;
    }

    /**
     * Null throws NullPointerException and whitespace-only throws IllegalArgumentException, so
     * callers can tell the two apart.
     */
    private void checkForNullAndBlank(String data, String name)
    throws IllegalArgumentException, NullPointerException
    {
        if (data == null)
        {
            throw new NullPointerException(name + " may not be null.");
        }
        if (data.trim().length() == 0)
        {
            throw new IllegalArgumentException(name + " may not be blank.");
        }
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this field. Null
     * until setOperatorArray is called.
     */
    public String[] getOperatorArray()
    {
        return operatorNames;
    }

    /**
     * Null is rejected, but an empty array is accepted.
     */
    protected void setOperatorArray(String[] operatorNames)
    {
        if (operatorNames == null)
        {
            throw new NullPointerException("Operator array may not be null.");
        }
        this.operatorNames = operatorNames;
    }

    /**
     * Both sides are trimmed, so " NAME " matches "NAME". A null argument throws
     * NullPointerException.
     */
    public boolean doesFieldNameMatch(String name)
    {
        return (name.trim().equals(this.fieldName.trim()));
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Return the display name of the field represented by this instance.
     */
    public String toString()
    {
        return getDisplayName();
    }

    public boolean equals(Object o)
    {
        // Only the display name is compared here, besides the superclass state; field name, UI
        // type and operators are ignored.
        if (o == null || !(o instanceof AbstractFilterField))
        {
            return false;
        }
        AbstractFilterField other = (AbstractFilterField) o;
        return super.equals(o) &&
                Equal.isEqual(this.displayName, other.displayName);
    }

    /**
     * Default implementation of case specifier. Implement a
     * different value in sub-classes of string type fields.
     */
    public int getStringCase()
    {
        return 0;
    }

    /**
     * A false result from valid() throws IllegalArgumentException, so no criteria are built from
     * an operator or value the decorator rejects.
     */
    public FilterCriteria getFilterCriteria(int operator, Serializable value)
    {
        if (!valid(operator, value))
        {
            throw new IllegalArgumentException("Operator or value is not valid.");
        }
        return new FilterCriteria(fieldName, value, operator);
    }

    public Serializable getValueFromCriteria(FilterCriteria criteria)
    {
        // This default implementation of this assumes no translation is needed.
        return criteria.getValue();
    }

    public int getUIType()
    {
        return uiType;
    }

    protected boolean isUITypeValid(int localUiType)
    {
        return  (
                localUiType == UI_TEXT ||
                localUiType == UI_NUMBER ||
                localUiType == UI_DATE ||
                localUiType == UI_TIME ||
                localUiType == UI_TIMESTAMP ||
                localUiType == UI_LIST ||
                localUiType == UI_BYTE_CONVERTER
                );
    }

    /**
     * Accepts operators 0 through 11. FilterCriteria's constructor relies on this check.
     */
    public static boolean isValidOperator(int operator)
    {
        return (
                operator == OPERATOR_EQUALS ||
                operator == OPERATOR_NOT_EQUAL ||
                operator == OPERATOR_EQUAL_GREATERTHAN ||
                operator == OPERATOR_EQUAL_LESSTHAN ||
                operator == OPERATOR_GREATER_THAN ||
                operator == OPERATOR_LESS_THAN ||
                operator == OPERATOR_STARTS_WITH ||
                operator == OPERATOR_CONTAINS_TEXT ||
                operator == OPERATOR_IN ||
                operator == OPERATOR_NOT_IN ||
                operator == OPERATOR_DOES_NOT_START_WITH ||
                operator == OPERATOR_DOES_NOT_CONTAIN_TEXT
               );
    }

    public void setFilterFieldEditDecorator(FilterFieldEditDecorator filterFieldEditDecorator)
    {
        this.filterFieldEditDecorator = filterFieldEditDecorator;
    }

    public FilterFieldEditDecorator getFilterFieldEditDecorator()
    {
        return filterFieldEditDecorator;
    }

    static class FilterFieldComparator implements Comparator<FilterField>
    {
        /**
         * Null display names sort after non-null ones. When only n2 is null, compareTo throws
         * NullPointerException.
         */
        public int compare(FilterField f1, FilterField f2)
        {
            String n1 = f1.getDisplayName();
            String n2 = f2.getDisplayName();
            if (n1 == null)
            {
                if (n2 == null)
                {
                    return 0;
                }
                else
                {
                    return 1;
                }
            }
            return n1.compareTo(n2);
        }
    }

    /**
     * With no decorator set, every operator and value counts as valid.
     */
    public boolean valid(int operator, Object value)
    {
        if(null == filterFieldEditDecorator)
        {
            return true;
        }
        else
        {
            return this.filterFieldEditDecorator.validateValue(this, operator, value);
        }
    }

    /**
     * With no decorator set, the value is returned unchanged.
     */
    public Object getMassagedValue(Object value)
    {
        if(null == filterFieldEditDecorator)
        {
            return value;
        }
        else
        {
            return this.filterFieldEditDecorator.massageValue(this, value);
        }
    }
}
