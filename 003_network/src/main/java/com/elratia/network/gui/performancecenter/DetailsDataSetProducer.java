/*
 * Holds its own array of performance metrics and serves it as a data set sorted by the status or
 * name field of the sort field it is given. The constructor copies the caller's element references
 * into a new array, using an empty array for null or empty input. Each getDataSet call sorts that
 * array in place and wraps it, so getPerformanceMetrics returns the order left by the last sort. A
 * private comparator reads the field id and sort direction from the sort field on every
 * comparison.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.busobj.PerformanceMetrics;

import java.util.Arrays;
import java.util.Comparator;

public class DetailsDataSetProducer implements DataSetProducer<PerformanceMetrics>
{
	/**
	 * Field ids that the comparator matches against SortField.getField(); DetailsTableModel builds
	 * its status and name sort fields from these two values.
	 */
	public static final int SORT_STATUS = 11111;
	public static final int SORT_NAME = 22222;

	private PerformanceMetrics[] performanceMetrics;

	/**
	 * Null and empty input both give a zero-length array, so later sorts and getters never see a
	 * null array; the elements are the caller's own objects, not copies.
	 */
	public DetailsDataSetProducer(PerformanceMetrics[] detailsList) {
		if (detailsList != null && detailsList.length > 0) {
			performanceMetrics = new PerformanceMetrics[detailsList.length];
			for (int i = 0; i < detailsList.length; i++) {
				PerformanceMetrics detailsMetric = detailsList[i];
				performanceMetrics[i] = detailsMetric;
			}
		}
		else {
			performanceMetrics = new PerformanceMetrics[0];
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.access.dataset.DataSetProducer#getDataSet(com.elratia.common.core.busobj.UserIdentity, com.elratia.common.core.filter.DataFilter, com.elratia.common.core.filter.SortField)
	 */
	public DataSet<PerformanceMetrics> getDataSet(UserIdentity identity, DataFilter filter, SortField sort) {
		// The identity and filter are not consulted, and sorting rearranges the stored array
		// itself rather than a copy.
		Arrays.sort(this.performanceMetrics, new PerformanceMetricsComparator(sort));
		return new ArrayDataSet<PerformanceMetrics>(performanceMetrics);
	}
	
	public PerformanceMetrics[] getPerformanceMetrics() 
	{ 
		// Hands out the stored array, in whatever order the most recent getDataSet call left it.
		return performanceMetrics;
	}

	private static class PerformanceMetricsComparator implements Comparator<PerformanceMetrics>
	{
		SortField sort;

		PerformanceMetricsComparator(SortField sort) {
			this.sort = sort;
		}

		public int compare(PerformanceMetrics performanceMetrics1, PerformanceMetrics performanceMetrics2)
		{
			// A null element counts as an empty string, and severities compare as text, so
			// ascending puts "10" before "20".
			if (sort.getField() == SORT_STATUS) {
				String status1 = "";
				String status2 = "";
				if (performanceMetrics1 != null) {
					status1 = performanceMetrics1.getStatusSeverity();
				}
				if (performanceMetrics2 != null) {
					status2 = performanceMetrics2.getStatusSeverity();
				}
				return sortByString(status1, status2);
			}
			else if (sort.getField() == SORT_NAME) {
				String name1 = "";
				String name2 = "";
				if (performanceMetrics1 != null) {
					// Builds the same label that DetailsTableModel shows in its metric column, so
					// name order matches what the user sees; description "Unit", key " 3 " and
					// name "Busy" give "Unit 3 - Busy".
					if (performanceMetrics1.getOrdinalKey() != null && performanceMetrics1.getOrdinalKey().trim().length() > 0) {
						name1 = performanceMetrics1.getOrdinalKeyDescription().trim() + " " + performanceMetrics1.getOrdinalKey().trim() + " - " + performanceMetrics1.getName();
					}
					else {
						name1 = performanceMetrics1.getName();
					}
				}
				if (performanceMetrics2 != null) {
					if (performanceMetrics2.getOrdinalKey() != null && performanceMetrics2.getOrdinalKey().trim().length() > 0) {
						name2 = performanceMetrics2.getOrdinalKeyDescription().trim() + " " + performanceMetrics2.getOrdinalKey().trim() + " - " + performanceMetrics2.getName();
					}
					else {
						name2 = performanceMetrics2.getName();
					}
				}
				return sortByString(name1, name2);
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
		 * Ascending puts false before true and descending puts true first; equal values return 0.
		 */
		private int sortByBoolean(boolean s1, boolean s2)
		{
			if (s1 == s2)
				return 0;
			if (sort.isAscending()) {
				if (s1)
					return 1;
				return -1;
			}
			else {
				if (s1)
					return -1;
				return 1;
			}
		}

		public boolean equals(Object o)
		{
			return false;
		}
	}
}
