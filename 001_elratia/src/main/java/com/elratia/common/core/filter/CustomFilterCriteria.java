package com.elratia.common.core.filter;

import java.io.Serializable;

/**
 * Defines a class that can be used by data filters to compare an object with some customized
 * criteria that must be implemented through a subclass. For instance, this class could be used
 * to compare an object to a modulus, regular expression, or some other criteria. The matches method
 * must be overridden by a subclass with an implementation that makes sense for the particular class
 * that is being compared.
 * 
 */
public abstract class CustomFilterCriteria extends FilterCriteria
{
    private static final long serialVersionUID = -5243960848780340871L;

    /**
     * No-argument form leaves field name, value and operator unset, with operator 0.
     */
    public CustomFilterCriteria()
    {
    }

    /**
     * Field name and operator are validated by FilterCriteria, so a blank name or an operator
     * outside 0..11 throws.
     */
    public CustomFilterCriteria(String fieldName, Serializable value, int operator)
    {
        super(fieldName, value, operator);
    }

    /**
     * Compares the passed object to something implemented by a subclass. Return true if the passed object matches
     * the provided criteria.
     * 
     * @param o Comparison object.
     * @return True if criteria matches and false if it does not.
     */
    public abstract boolean matches(Object o);
}
