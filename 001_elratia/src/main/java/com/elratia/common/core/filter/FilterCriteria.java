/*
 * Describes one filter condition as a field name, an operator and a comparison value, plus flags
 * for ignoring case, for protection with its own text, and for marking the value as another field.
 * The three-argument constructor checks the field name and the operator, but the setters store
 * whatever they are given. Subclasses override getValue or isDynamicFilter to change what
 * DataFilterMatcher and DataFilter.hasDynamicFilterCriteria see.
 */
package com.elratia.common.core.filter;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLSerializable;

import java.io.Serializable;

public class FilterCriteria extends CommonVersionedObject implements XMLSerializable
{
    private static final long serialVersionUID = -1243960848780340440L;
    private String fieldName;
    private Serializable value;
    private boolean ignoreCase;
    private int operator;
    private boolean protectedCriteria = false;
    private String protectedText = null;
    private boolean isValueAField;

    /**
     * Leaves fieldName null and operator 0 with no checks, so every field must be set before the
     * criteria is used.
     */
    public FilterCriteria()
    {
        ignoreCase = false;
    }

    public FilterCriteria(String fieldName, Serializable value, int operator)
    {
        ignoreCase = false;
        ValidationHelper.checkForNullAndBlank(fieldName, "Field Name");
        // Only the operator codes listed in AbstractFilterField.isValidOperator are accepted here;
        // the value itself is not checked and may be null.
        if (!AbstractFilterField.isValidOperator(operator))
        {
            throw new IllegalArgumentException("Operator " + operator + " is not valid.");
        }

        this.fieldName = fieldName;
        this.value = value;
        this.operator = operator;
    }

    /**
     * Set the ignoreCase flag. This value influences the
     * behavior of compare methods when string operations are
     * being performed. It will instruct the comparing
     * software to lowercase both strings before performing
     * the compare.
     */
    public void setIgnoreCase(boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
    }

    public boolean isIgnoreCase()
    {
        return ignoreCase;
    }

    public boolean getIgnoreCase()
    {
        return this.isIgnoreCase();
    }

    /*
     *  Does nothing unless overridden by a class that extends FilterCriteria
     */
    public boolean isDynamicFilter()
    {
        // DataFilter.hasDynamicFilterCriteria calls this on every criteria in the tree, so a
        // subclass that returns true marks the whole containing filter as dynamic.
        return false;
    }

    public String[] doNotInvoke()
    {
        return null;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public Serializable getValue()
    {
        return value;
    }

    public int getOperator()
    {
        return operator;
    }

    public void setFieldName(String name)
    {
        this.fieldName = name;
    }

    public void setValue(Serializable o)
    {
        this.value = o;
    }

    public void setOperator(int op)
    {
        // Unlike the constructor, this does not check the operator, so an unknown code surfaces
        // only when DataFilterMatcher evaluates it.
        this.operator = op;
    }

    public boolean getProtectedCriteria()
    {
        return this.isProtectedCriteria();
    }

    public boolean isProtectedCriteria()
    {
        return this.protectedCriteria;
    }

    public void setProtectedCriteria(boolean protectedCriteria)
    {
        this.protectedCriteria = protectedCriteria;
    }

    public String getProtectedText()
    {
        return this.protectedText;
    }

    public void setProtectedText(String protectedText)
    {
        this.protectedText = protectedText;
    }

    public boolean isValueAField()
    {
        return this.isValueAField;
    }

    public boolean getIsValueAField()
    {
        return this.isValueAField;
    }

    public void setIsValueAField(boolean isValueAField)
    {
        this.isValueAField = isValueAField;
    }
}
