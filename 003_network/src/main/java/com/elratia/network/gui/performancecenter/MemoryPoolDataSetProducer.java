/*
 * Holds a list of memory pool metrics and hands it to the table layer as a sorted DataSet. The
 * constructor copies the incoming references into its own array. getDataSet sorts that array in
 * place, using a comparator built from the requested SortField, and then wraps it. get and
 * getMemoryPoolMetrics read the same array, so they reflect the order left by the latest
 * getDataSet call. The comparator selects one metric by the sort field code and compares it as an
 * int, a float or a string, treating missing values as 0 or as an empty string.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.busobj.MemoryPoolMetrics;

import java.util.Arrays;
import java.util.Comparator;

public class MemoryPoolDataSetProducer implements DataSetProducer<MemoryPoolMetrics>
{

    /**
     * Sort codes that the comparator matches against SortField.getField(); the values only need to
     * be distinct from each other.
     */
    public static final int SORT_ID = 11111;
    public static final int SORT_NAME = 22222;
    public static final int SORT_POOL_SIZE = 33333;
    public static final int SORT_MAX_ACTIVE = 44444;
    public static final int SORT_DB_FAULTS = 55555;
    public static final int SORT_DB_PAGES = 66666;
    public static final int SORT_NON_DB_FAULTS = 77777;
    public static final int SORT_NON_DB_PAGES = 88888;
    public static final int SORT_ACTIVE_TO_WAIT = 99999;
    public static final int SORT_WAIT_TO_INELIGIBLE = 10000;
    public static final int SORT_ACTIVE_TO_INELIGIBLE = 11000;
    public static final int SORT_SUBSYSTEM = 12000;

    
    /**
     * Never null: null or empty input leaves an empty array, so getDataSet and get need no null
     * check.
     */
    private MemoryPoolMetrics[] memoryPoolMetrics;

    public MemoryPoolDataSetProducer(MemoryPoolMetrics[] memoryPoolList)
    {
    	if ((memoryPoolList != null) && (memoryPoolList.length > 0))
    	{
    		// Copies the references into a new array, so sorting reorders this array and not the
    		// caller's; the metric objects themselves are shared.
    		memoryPoolMetrics = new MemoryPoolMetrics[memoryPoolList.length];
    		for (int i = 0; i < memoryPoolList.length; i++)
    		{
    			MemoryPoolMetrics memoryPoolMetric = memoryPoolList[i];
    			memoryPoolMetrics[i] = memoryPoolMetric;
       		}
    	}
    	else
    	{
    		memoryPoolMetrics = new MemoryPoolMetrics[0];
    	}
    }

    /**
     * The row index follows the current sort order; an index outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public MemoryPoolMetrics get(int row)
    {
        return memoryPoolMetrics[row];
    }

    
    /**
     * Only sort affects the result; rows come back unfiltered.
     */
    public DataSet<MemoryPoolMetrics> getDataSet(UserIdentity user, DataFilter filter, SortField sort)
    {
       	// Sorts the shared array in place, which changes what get and getMemoryPoolMetrics return.
       	// Arrays.sort on objects is stable, so rows that compare equal keep their previous
       	// relative order. That includes every row when the field code matches no branch.
       	Arrays.sort(memoryPoolMetrics, new MemoryPoolMetricsComparator(sort));
    	return (DataSet) new ArrayDataSet(memoryPoolMetrics);
    }
    
    
	/**
	 * Returns the internal array itself, so any change the caller makes reaches this producer.
	 */
	public MemoryPoolMetrics[] getMemoryPoolMetrics()
	{
		return memoryPoolMetrics;
	}
	
	/**
	 * sort must be non-null whenever the array has two or more entries, because each compare call
	 * reads its field code and direction.
	 */
	private static class MemoryPoolMetricsComparator implements Comparator<MemoryPoolMetrics>
	{   
		SortField sort;

		MemoryPoolMetricsComparator(SortField sort)
        {
        	this.sort = sort;
        }

		public int compare(MemoryPoolMetrics memoryPoolMetrics1, MemoryPoolMetrics memoryPoolMetrics2)
		{
			if (sort.getField() == SORT_ID)
			{
				// Pool IDs compare as plain ints.
				return sortByInt(memoryPoolMetrics1.getMemoryPoolID(), memoryPoolMetrics2.getMemoryPoolID());
			}
			else if (sort.getField() == SORT_NAME)
			{
				// A missing row or pool name sorts as an empty string, which comes first in
				// ascending order; a null alphanumeric value is turned into "" later, in
				// sortByString.
				String name1 = "";
				String name2 = "";
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getPoolName() != null)
				{
					name1 = memoryPoolMetrics1.getPoolName().getAlphanumericData();
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getPoolName() != null)
				{
					name2 = memoryPoolMetrics2.getPoolName().getAlphanumericData();
				}
				
				return sortByString(name1, name2);
			}
			else if (sort.getField() == SORT_POOL_SIZE)
			{
				// Every numeric branch follows this pattern: a missing row or metric counts as 0.
				// For example, a pool with no size sorts together with pools whose size is 0.
				float f1 = 0;
				float f2 = 0;
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getSize() != null)
				{
					f1 = memoryPoolMetrics1.getSize().getNumericData();
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getSize() != null)
				{
					f2 = memoryPoolMetrics2.getSize().getNumericData();
				}
				
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_MAX_ACTIVE)
			{
				float f1 = 0;
				float f2 = 0;
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getMaxActive() != null)
				{
					f1 = memoryPoolMetrics1.getMaxActive().getNumericData();
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getMaxActive() != null)
				{
					f2 = memoryPoolMetrics2.getMaxActive().getNumericData();
				}
				
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_DB_FAULTS)
			{
				float f1 = 0;
				float f2 = 0;
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getDBFaults() != null)
				{
					f1 = memoryPoolMetrics1.getDBFaults().getNumericData();
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getDBFaults() != null)
				{
					f2 = memoryPoolMetrics2.getDBFaults().getNumericData();
				}
				
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_DB_PAGES)
			{
				float f1 = 0;
				float f2 = 0;
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getDBPages() != null)
				{
					f1 = memoryPoolMetrics1.getDBPages().getNumericData();
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getDBPages() != null)
				{
					f2 = memoryPoolMetrics2.getDBPages().getNumericData();
				}
				
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_NON_DB_FAULTS)
			{
				float f1 = 0;
				float f2 = 0;
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getNonDBFaults() != null)
				{
					f1 = memoryPoolMetrics1.getNonDBFaults().getNumericData();
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getNonDBFaults() != null)
				{
					f2 = memoryPoolMetrics2.getNonDBFaults().getNumericData();
				}
				
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_NON_DB_PAGES)
			{
				float f1 = 0;
				float f2 = 0;
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getNonDBPages() != null)
				{
					f1 = memoryPoolMetrics1.getNonDBPages().getNumericData();
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getNonDBPages() != null)
				{
					f2 = memoryPoolMetrics2.getNonDBPages().getNumericData();
				}
				
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_ACTIVE_TO_WAIT)
			{
				float f1 = 0;
				float f2 = 0;
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getActiveToWait() != null)
				{
					f1 = memoryPoolMetrics1.getActiveToWait().getNumericData();
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getActiveToWait() != null)
				{
					f2 = memoryPoolMetrics2.getActiveToWait().getNumericData();
				}
				
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_WAIT_TO_INELIGIBLE)
			{
				float f1 = 0;
				float f2 = 0;
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getWaitToIneligible() != null)
				{
					f1 = memoryPoolMetrics1.getWaitToIneligible().getNumericData();
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getWaitToIneligible() != null)
				{
					f2 = memoryPoolMetrics2.getWaitToIneligible().getNumericData();
				}
				
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_ACTIVE_TO_INELIGIBLE)
			{
				float f1 = 0;
				float f2 = 0;
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getActiveToIneligible() != null)
				{
					f1 = memoryPoolMetrics1.getActiveToIneligible().getNumericData();
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getActiveToIneligible() != null)
				{
					f2 = memoryPoolMetrics2.getActiveToIneligible().getNumericData();
				}
				
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_SUBSYSTEM)
			{
				// The key joins library and subsystem, as in LIB/SBS compared as one string. If
				// either part is missing the key stays empty, and that row sorts first in
				// ascending order.
				String name1 = "";
				String name2 = "";
				
				if (memoryPoolMetrics1 != null && memoryPoolMetrics1.getSubsystem() != null)
				{
					if (memoryPoolMetrics1.getSubsystemLibrary() != null)
					{
						name1 = memoryPoolMetrics1.getSubsystemLibrary() + "/" + memoryPoolMetrics1.getSubsystem();
					}
				}
				if (memoryPoolMetrics2 != null && memoryPoolMetrics2.getSubsystem() != null)
				{
					if (memoryPoolMetrics2.getSubsystemLibrary() != null)
					{
						name2 = memoryPoolMetrics2.getSubsystemLibrary() + "/" + memoryPoolMetrics2.getSubsystem();
					}
				}
				
				return sortByString(name1, name2);
			}
			// Any other field code leaves the pair unordered.
			return 0;
		}
		
		@Override
		public boolean equals(Object obj)
        {
			return false;
        }
		
		private int sortByString(String string1, String string2)
        {
            // Descending order swaps the operands instead of negating the result. compareTo orders
            // by UTF-16 code units, so case matters: uppercase letters sort before lowercase.
            if(string1 == null)
            {
                string1 = "";
            }
            if(string2 == null)
            {
                string2 = "";
            }

            if(sort.isAscending())
            {
                return string1.compareTo(string2);
            }

            return string2.compareTo(string1);
        }

        private int sortByInt(int i1, int i2)
        {
            // For example, ascending with 3 and 7 gives a negative value; descending compares 7
            // with 3 and gives a positive one, putting 7 first.
            if(sort.isAscending())
            {
                return new Integer(i1).compareTo(new Integer(i2));
            }

            return new Integer(i2).compareTo(new Integer(i1));
        }

        private int sortByFloat(float f1, float f2)
        {
            // Float.compareTo gives a total order, with NaN above every number and -0.0 below 0.0,
            // so the sort stays consistent even for those values.
            if(sort.isAscending())
            {
                return new Float(f1).compareTo(new Float(f2));
            }

            return new Float(f2).compareTo(new Float(f1));
        }
	}
}
