/*
 * Holds a named tree of filter conditions: a list of FilterCriteria joined by one conjunction
 * (AND, OR or NOT), plus nested DataFilters and an optional raw SQL string. Callers build it with
 * addCriteria and addFilter and read it back through the array getters or the index and size
 * methods. DataFilterMatcher evaluates such a tree against objects, and hasDynamicFilterCriteria
 * searches the whole tree. Equality is by identity, and names are compared separately through
 * equalsName and NAME_COMPARATOR.
 */
package com.elratia.common.core.filter;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLSerializable;

import java.util.ArrayList;
import java.util.Comparator;

public class DataFilter extends CommonVersionedObject implements XMLSerializable, Cloneable
{
    private static final long serialVersionUID = -1715088020971492231L;
    public static final Comparator<DataFilter> NAME_COMPARATOR = new DataFilterComparator();

    public static final int CONJUNCTION_AND = 0;
    public static final int CONJUNCTION_OR = 1;
    public static final int CONJUNCTION_NOT = 2;
    /**
     * Upper bound on the name length that setDataFilterName passes to
     * ValidationHelper.validateLength.
     */
    public static final int MAXIMUM_DATAFILTER_NAME = 50;

    /**
     * Defaults to AND; DataFilterMatcher treats this value as the rule for the criteria list only,
     * not for nested filters.
     */
    private int conjunction = CONJUNCTION_AND;
    private String dataFilterName = "";
    private String groupName = null;
    private String sql = null;
    private ArrayList<FilterCriteria> criteriaList;
    private ArrayList<DataFilter> filterList;

    public DataFilter()
    {
        // A filter built without a name is called "Unknown", so the name is never null.
        this("Unknown");
    }

    public DataFilter(String dataFilterName)
    {
        super();
        setDataFilterName(dataFilterName);
        this.criteriaList = new ArrayList<FilterCriteria>();
        this.filterList = new ArrayList<DataFilter>();
    }

    /**
     * Returns true as soon as any criteria at this level reports isDynamicFilter, or any nested
     * filter does so at any depth; an empty filter returns false.
     */
    public boolean hasDynamicFilterCriteria()
    {
        if(this.criteriaList.isEmpty() == false || this.filterList.isEmpty() == false)
        {
            // search the criteria
            for(int i = 0; i < criteriaList.size(); i++)
            {
                if(criteriaList.get(i).isDynamicFilter())
                {
                    return true;
                }
            }

            // search the filters
            for(int i = 0; i < filterList.size(); i++)
            {
                if(filterList.get(i).hasDynamicFilterCriteria())
                {
                    return true;
                }
            }
        }

        return false;
    }

    public DataFilter(int conjunction, FilterCriteria[] criteriaArray)
    {
        // Runs the named constructor first so both lists exist before addCriteria is called; a
        // null array leaves the criteria list empty.
        this();

        if (criteriaArray != null)
        {
            for (int i = 0; i < criteriaArray.length; i++)
            {
                addCriteria(criteriaArray[i]);
            }
        }

        this.conjunction = conjunction;
    }

    public Object clone()
    {
        // XMLReflector.copy builds the copy. Because equals is identity, the copy never equals the
        // original; use equalsName to compare by name.
        Object deepCopy = XMLReflector.copy(this);

        return deepCopy;
    }

    /**
     * Only the same instance is considered equal, to avoid reporting
     * a false positive.
     * 
     * @param obj Object to compare with.
     * @return True if obj is this instance.
     *
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        return false;
    }

    /**
     * Compares filters by their names.
     */
    public boolean equalsName(DataFilter f)
    {
        if (f == null)
        {
            return false;
        }
        // Null names on both sides count as equal here, since Equal.isEqual does the comparison.
        return Equal.isEqual(this.dataFilterName, f.dataFilterName);
    }

    public boolean isEmpty()
    {
        // Empty means no criteria, no nested filters and a null SQL string; an SQL string of ""
        // still counts as present, because only null is tested.
        return ((criteriaList.isEmpty()) & (filterList.isEmpty()) & ! hasSQLString());
    }

    public void addCriteria(FilterCriteria crit)
    {
        ValidationHelper.checkForNull("Filter Criteria", crit);
        criteriaList.add(crit);
    }

    public void addFilter(DataFilter filter)
    {
        ValidationHelper.checkForNull("Filter", filter);
        filterList.add(filter);
    }

    public String[] doNotInvoke()
    {
        return null;
    }

    public FilterCriteria[] getCriteria()
    {
        // Copies the list into a new array, so adding to or removing from the returned array does
        // not change this filter, though the criteria objects are shared.
        FilterCriteria[] array = new FilterCriteria[criteriaList.size()];
        criteriaList.toArray(array);
        return array;
    }

    public DataFilter[] getFilters()
    {
        DataFilter[] array = new DataFilter[filterList.size()];
        filterList.toArray(array);
        return array;
    }

    public FilterCriteria getCriteria(int index)
    {
        // Throws IndexOutOfBoundsException when index is outside 0 to criteriaSize() - 1.
        return criteriaList.get(index);
    }

    public DataFilter getFilter(int index)
    {
        return filterList.get(index);
    }

    public int criteriaSize()
    {
        return criteriaList.size();
    }

    public int filterSize()
    {
        return filterList.size();
    }

    public int getConjunction()
    {
        return conjunction;
    }

    public void setConjunction(int conjunction)
    {
        // Only the three CONJUNCTION constants are accepted; any other value throws and keeps the
        // previous conjunction.
        if (conjunction == CONJUNCTION_AND ||
                conjunction == CONJUNCTION_OR ||
                conjunction == CONJUNCTION_NOT   )
        {
            this.conjunction = conjunction;
        }
        else
        {
            throw new IllegalArgumentException("Value for conjunction invalid.");
        }
    }

    public void setDataFilterName(String dataFilterName)
    {
        ValidationHelper.checkForNull("Filter Name", dataFilterName);
        ValidationHelper.validateLength("dataFilterName", MAXIMUM_DATAFILTER_NAME, dataFilterName);
        this.dataFilterName = dataFilterName;
    }

    public String getDataFilterName()
    {
        return dataFilterName;
    }

    public String getGroup()
    {
        return groupName;
    }

    public void setGroup(String groupName)
    {
        // The group starts out null, but once set it cannot be cleared back to null through this
        // setter.
        ValidationHelper.checkForNull("Group Name", groupName);
        this.groupName = groupName;
    }

    public void setSQLString(String sql)
    {
        this.sql = sql;
    }

    public String getSQLString()
    {
        return sql;
    }

    public boolean hasSQLString()
    {
        return sql != null;
    }

    public String toString()
    {
        return dataFilterName;
    }

    static class DataFilterComparator implements Comparator<DataFilter>
    {
        public int compare(DataFilter df1, DataFilter df2)
        {
            // Both names are upper-cased first, so ordering ignores case: "alpha" and "Beta"
            // become "ALPHA" and "BETA", and "alpha" sorts first.
            String n1 = df1.getDataFilterName().toUpperCase();
            String n2 = df2.getDataFilterName().toUpperCase();
            if (n1 == n2)
            {
                return 0;
            }
            else if (n1 == null)
            {
                return -1;
            }
            else
            {
                return n1.compareTo(n2);
            }
        }
    }

}
