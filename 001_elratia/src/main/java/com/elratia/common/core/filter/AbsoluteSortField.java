/*
 * Describes one sort key by field name and direction (0 ascending, 1 descending), with an optional
 * secondary key that breaks ties, so keys chain into an ordered list. setDirection and the
 * two-argument constructor reject any other direction, and setSecondarySort links the chain.
 * equals and clone both walk the whole chain recursively, so the chain must end in a null
 * secondary sort.
 */
package com.elratia.common.core.filter;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.xml.XMLSerializable;

public class AbsoluteSortField extends CommonVersionedObject implements SortField,
                                                                XMLSerializable,
                                                                Cloneable
{
    private static final long serialVersionUID = -1117464512919122629L;
    private String fieldName;
    /**
     * Holds 0 or 1 once set through setDirection; the no-argument constructor leaves it at 0,
     * which reads as ascending.
     */
    private int direction;
    /**
     * Next key in the chain, used only when this key compares equal; null ends the chain.
     */
    private AbsoluteSortField secondarySort;

    /**
     * Leaves fieldName null and direction 0, so a field created this way sorts ascending until its
     * setters are called.
     */
    public AbsoluteSortField()
    {
        super();
    }

    public AbsoluteSortField(String fieldName, int direction)
    {
        setFieldName(fieldName);
        setDirection(direction);
    }

    /**
     * This sort field is identified by name, not by a field number, so this always returns -1.
     */
    public int getField()
    {
        return -1;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public int getDirection()
    {
        return direction;
    }

    public boolean isAscending()
    {
        return (direction == 0);
    }

    public boolean isDescending()
    {
        return (direction == 1);
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    /**
     * Any value other than 0 or 1, for example 2 or -1, throws and leaves the current direction
     * unchanged.
     */
    public void setDirection(int dir)
    {
        // 0 is ascending, 1 is descending
        if (dir != 0 && dir != 1)
        {
            throw new IllegalArgumentException("The sorting direction " + dir + " is not valid.");
        }
        else
        {
            this.direction = dir;
        }
    }
    
   public String[] doNotInvoke()
    {
        return null;
    }

    public AbsoluteSortField getSecondarySort()
    {
        return secondarySort;
    }

    public void setSecondarySort(AbsoluteSortField sort)
    {
        // Only a direct self-link is rejected; a longer loop such as a to b to a is not detected
        // here, and equals and clone would then recurse without end.
        if (sort == this)
        {
            throw new IllegalArgumentException("The sort field passed in is the same as 'this'.");
        }
        secondarySort = sort;
    }
    
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        // Exact class match, so an instance of a subclass never equals a plain AbsoluteSortField,
        // even with the same name and direction.
        if (!o.getClass().equals(this.getClass()))
        {
            return false;
        }
        AbsoluteSortField them = (AbsoluteSortField) o;
        // The secondary sorts are compared last, which recurses down both chains, so two keys are
        // equal only if their whole chains match.
        return super.equals(o) && 
            Equal.isEqual(this.fieldName, them.fieldName) && 
            Equal.isEqual(this.direction, them.direction) &&
            Equal.isEqual(this.secondarySort, them.secondarySort);
    }
    
    public Object clone()
    {
        AbsoluteSortField clone = null;

        try 
        {
            // Object.clone gives a shallow copy whose secondarySort still points at the original
            // chain; the steps below replace it.
            clone = (AbsoluteSortField) super.clone();
        } 
        catch (CloneNotSupportedException ex) 
        {
            // Should never happen.
            throw new RuntimeException("Unable to clone this instance.");
        }

        if (secondarySort == null) 
        {
            return clone;
        }

        if (!(secondarySort instanceof AbsoluteSortField))
        {
            throw new RuntimeException("Unable to clone this instance. Expect secondary sort field to be a AbsoluteSortField.");
        }

        // Cloning the secondary recursively gives the copy its own chain, so later changes to
        // either chain do not affect the other.
        AbsoluteSortField clonedSecondarySort = (AbsoluteSortField) secondarySort.clone();
        clone.setSecondarySort(clonedSecondarySort);

        return clone;
    }
}
