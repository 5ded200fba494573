/*
 * Holds its own array of disk unit metrics and serves it as a data set sorted by whichever metric
 * the sort field names. The constructor copies the caller's element references into a new array,
 * using an empty array for null or empty input. getDataSet sorts that array in place and wraps it,
 * so get(row) and getDiskMetrics see the order of the most recent sort. A private comparator picks
 * the metric by field id: the disk number compares as an int, while every other metric compares as
 * the float from getNumericData, with a null metric or null value counted as 0.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.busobj.DiskUnitMetrics;

import java.util.Arrays;
import java.util.Comparator;

public class DiskUnitDataSetProducer implements DataSetProducer<DiskUnitMetrics>
{
	/**
	 * Field ids matched against SortField.getField(); each selects one metric in the comparator.
	 * All ten values differ, so the order of the comparator's branches does not change any result.
	 */
	public static final int SORT_ID = 11111;
	public static final int SORT_PERCENT_USED = 22222;
	public static final int SORT_PERCENT_BUSY  = 33333;
	public static final int SORT_RESPONSE_TIME = 44444;
	public static final int SORT_IO_REQUESTS = 55555;
	public static final int SORT_REQUEST_SIZE = 66666;
	public static final int SORT_READ_REQUESTS = 77777;
	public static final int SORT_WRITE_REQUESTS = 88888;
	public static final int SORT_READ_DATA = 99999;
	public static final int SORT_WRITE_DATA = 10000;

	private DiskUnitMetrics[] diskUnitMetrics;

	/**
	 * Null and empty input both give a zero-length array; the elements are the caller's own
	 * objects, not copies.
	 */
	public DiskUnitDataSetProducer(DiskUnitMetrics[] diskUnitList) {
		if (diskUnitList != null && diskUnitList.length > 0) {
			this.diskUnitMetrics = new DiskUnitMetrics[diskUnitList.length];
			for (int i = 0; i < diskUnitList.length; i++) {
				DiskUnitMetrics diskUnitMetric = diskUnitList[i];
				this.diskUnitMetrics[i] = diskUnitMetric;
			}
		}
		else {
			this.diskUnitMetrics = new DiskUnitMetrics[0];
		}
	}
	
	/**
	 * The row indexes the current sorted order, so it matches the data set last returned by
	 * getDataSet; an index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public DiskUnitMetrics get(int row)
	{
		return diskUnitMetrics[row];
	}	

	/* (non-Javadoc)
	 * @see com.elratia.common.core.access.dataset.DataSetProducer#getDataSet(com.elratia.common.core.busobj.UserIdentity, com.elratia.common.core.filter.DataFilter, com.elratia.common.core.filter.SortField)
	 */
	public DataSet<DiskUnitMetrics> getDataSet(UserIdentity identity, DataFilter filter, SortField sort) {
		// The identity and filter are not consulted, and sorting rearranges the stored array
		// itself, which get and getDiskMetrics then reflect.
		Arrays.sort(this.diskUnitMetrics, new DiskComparator(sort));
		return new ArrayDataSet<DiskUnitMetrics>(this.diskUnitMetrics);
	}
	
	public DiskUnitMetrics[] getDiskMetrics() 
	{ 
		// Hands out the stored array itself, in its latest sorted order.
		return this.diskUnitMetrics;
	}

	private static class DiskComparator implements Comparator<DiskUnitMetrics>
	{
		SortField sort;

		DiskComparator(SortField sort) {
			this.sort = sort;
		}

		public int compare(DiskUnitMetrics diskUnitMetrics1, DiskUnitMetrics diskUnitMetrics2)
		{
			// This branch reads each disk number directly, so both elements must be non-null when
			// sorting by id.
			if (sort.getField() == SORT_ID) {
				return sortByInt(diskUnitMetrics1.getDiskNumber(), diskUnitMetrics2.getDiskNumber());
			}
			else if (sort.getField() == SORT_PERCENT_USED) {
				// A missing element or value counts as 0, so it sorts with zeros; ascending
				// percentages of null, 12.5 and 3 come out in the order null, 3, 12.5.
				float f1 = 0;
				float f2 = 0;
				if (diskUnitMetrics1 != null && diskUnitMetrics1.getPercentUsed() != null) {
					f1 = diskUnitMetrics1.getPercentUsed().getNumericData();
				}
				if (diskUnitMetrics2 != null && diskUnitMetrics2.getPercentUsed() != null) {
					f2 = diskUnitMetrics2.getPercentUsed().getNumericData();
				}
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_PERCENT_BUSY) {
				float f1 = 0;
				float f2 = 0;
				if (diskUnitMetrics1 != null && diskUnitMetrics1.getPercentBusy() != null) {
					f1 = diskUnitMetrics1.getPercentBusy().getNumericData();
				}
				if (diskUnitMetrics2 != null && diskUnitMetrics2.getPercentBusy() != null) {
					f2 = diskUnitMetrics2.getPercentBusy().getNumericData();
				}
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_IO_REQUESTS) {
				float f1 = 0;
				float f2 = 0;
				if (diskUnitMetrics1 != null && diskUnitMetrics1.getIORequests() != null) {
					f1 = diskUnitMetrics1.getIORequests().getNumericData();
				}
				if (diskUnitMetrics2 != null && diskUnitMetrics2.getIORequests() != null) {
					f2 = diskUnitMetrics2.getIORequests().getNumericData();
				}
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_REQUEST_SIZE) {
				float f1 = 0;
				float f2 = 0;
				if (diskUnitMetrics1 != null && diskUnitMetrics1.getAvgRequestSize() != null) {
					f1 = diskUnitMetrics1.getAvgRequestSize().getNumericData();
				}
				if (diskUnitMetrics2 != null && diskUnitMetrics2.getAvgRequestSize() != null) {
					f2 = diskUnitMetrics2.getAvgRequestSize().getNumericData();
				}
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_READ_REQUESTS) {
				float f1 = 0;
				float f2 = 0;
				if (diskUnitMetrics1 != null && diskUnitMetrics1.getAvgReadReqPerSecond() != null) {
					f1 = diskUnitMetrics1.getAvgReadReqPerSecond().getNumericData();
				}
				if (diskUnitMetrics2 != null && diskUnitMetrics2.getAvgReadReqPerSecond() != null) {
					f2 = diskUnitMetrics2.getAvgReadReqPerSecond().getNumericData();
				}
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_WRITE_REQUESTS) {
				float f1 = 0;
				float f2 = 0;
				if (diskUnitMetrics1 != null && diskUnitMetrics1.getAvgWriteReqPerSecond() != null) {
					f1 = diskUnitMetrics1.getAvgWriteReqPerSecond().getNumericData();
				}
				if (diskUnitMetrics2 != null && diskUnitMetrics2.getAvgWriteReqPerSecond() != null) {
					f2 = diskUnitMetrics2.getAvgWriteReqPerSecond().getNumericData();
				}
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_READ_DATA) {
				float f1 = 0;
				float f2 = 0;
				if (diskUnitMetrics1 != null && diskUnitMetrics1.getAvgDataPerRead() != null) {
					f1 = diskUnitMetrics1.getAvgDataPerRead().getNumericData();
				}
				if (diskUnitMetrics2 != null && diskUnitMetrics2.getAvgDataPerRead() != null) {
					f2 = diskUnitMetrics2.getAvgDataPerRead().getNumericData();
				}
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_WRITE_DATA) {
				float f1 = 0;
				float f2 = 0;
				if (diskUnitMetrics1 != null && diskUnitMetrics1.getAvgDataPerWrite() != null) {
					f1 = diskUnitMetrics1.getAvgDataPerWrite().getNumericData();
				}
				if (diskUnitMetrics2 != null && diskUnitMetrics2.getAvgDataPerWrite() != null) {
					f2 = diskUnitMetrics2.getAvgDataPerWrite().getNumericData();
				}
				return sortByFloat(f1, f2);
			}
			else if (sort.getField() == SORT_RESPONSE_TIME) {
				float f1 = 0;
				float f2 = 0;
				if (diskUnitMetrics1 != null && diskUnitMetrics1.getAvgResponseTime() != null) {
					f1 = diskUnitMetrics1.getAvgResponseTime().getNumericData();
				}
				if (diskUnitMetrics2 != null && diskUnitMetrics2.getAvgResponseTime() != null) {
					f2 = diskUnitMetrics2.getAvgResponseTime().getNumericData();
				}
				return sortByFloat(f1, f2);
			}
			else {
				// For any other field id every pair compares equal, and because Arrays.sort on
				// objects is stable, the array keeps its current order.
				return 0;
			}
		}

		/**
		 * Null strings become empty strings, so they sort first when ascending and last when
		 * descending.
		 */
		private int sortByString(String s1, String s2)
		{
			if (s1 == null)
				s1 = "";
			if (s2 == null)
				s2 = "";
			if (sort.isAscending()) {
				return s1.compareTo(s2);
			}
			else {
				return s2.compareTo(s1);
			}
		}

		/**
		 * Integer.compareTo returns only the sign of the difference, so extreme disk numbers
		 * cannot overflow as subtraction would; descending just swaps the operands.
		 */
		private int sortByInt(int i1, int i2)
		{
			if (sort.isAscending()) {
				return new Integer(i1).compareTo(new Integer(i2));
			}
			else {
				return new Integer(i2).compareTo(new Integer(i1));
			}
		}

		/**
		 * Float.compareTo puts NaN above every number and -0.0 below 0.0, so NaN values sort last
		 * when ascending and first when descending.
		 */
		private int sortByFloat(float f1, float f2)
		{
			if (sort.isAscending()) {
				return new Float(f1).compareTo(new Float(f2));
			}
			else {
				return new Float(f2).compareTo(new Float(f1));
			}
		}
		
		public boolean equals(Object o) {
			return false;
		}
	}
}
