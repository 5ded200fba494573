/*
 * Keeps an in-memory list of performance metric thresholds and serves it as a sorted DataSet. The
 * constructor copies the given array into the list. add rejects entries that are already present,
 * and remove drops an entry. getDataSet sorts a copy of the list with a comparator built from the
 * requested SortField and wraps that copy in an ArrayDataSet. The comparator orders entries by
 * metric text only when the field is SORT_METRIC.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetricList;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PerformanceMetricsThresholdDataSetProducer implements DataSetProducer<PerformanceMetricsThreshold> {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsThresholdDataSetProducer.class.getName());
	
	/**
	 * The only field code the comparator acts on. Any other code makes every pair compare as 0,
	 * and because Arrays.sort on objects is stable, the list keeps its insertion order.
	 */
	public static final int SORT_METRIC = 11111;
    private ArrayList<PerformanceMetricsThreshold> performanceMetricsThresholdList = new ArrayList<PerformanceMetricsThreshold>();
    
    // Creates New PerformanceMetricsThresholdDataSetProducer
    public PerformanceMetricsThresholdDataSetProducer(
            PerformanceMetricsThreshold[] performanceMetricsThresholds) {
        // A null array leaves the list empty. Null elements inside the array are added as they
        // are.
        if (performanceMetricsThresholds != null) {
            for (int i = 0; i < performanceMetricsThresholds.length; i++) {
                this.performanceMetricsThresholdList.add(performanceMetricsThresholds[i]);
            }
        }
    }

    @Override
    public DataSet<PerformanceMetricsThreshold> getDataSet(
            UserIdentity userIdentity, DataFilter filterIn, SortField sfIn) {
        // Sorting works on this copy, so the stored list stays in insertion order for index
        // lookups.
        PerformanceMetricsThreshold[] performanceMetricsThresholds = new PerformanceMetricsThreshold[performanceMetricsThresholdList
                .size()];
        performanceMetricsThresholdList.toArray(performanceMetricsThresholds);
        Arrays.sort(performanceMetricsThresholds,
        		new PerformanceMetricsThresholdComparator(sfIn));
        return new ArrayDataSet(performanceMetricsThresholds);
    }

    /**
     * Returns a new array each call, so resizing or reordering it does not touch the list, though
     * the elements are shared.
     */
    public PerformanceMetricsThreshold[] getPerformanceMetricsThresholdList() {
        PerformanceMetricsThreshold[] performanceMetricsThresholds = new PerformanceMetricsThreshold[performanceMetricsThresholdList
                .size()];
        performanceMetricsThresholdList.toArray(performanceMetricsThresholds);
        return performanceMetricsThresholds;
    }

    /**
     * The index counts in insertion order, not in any sorted order. An out-of-range index makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public PerformanceMetricsThreshold getPerformanceMetricsThreshold(int index) {
    	PerformanceMetricsThreshold performanceMetricsThreshold = performanceMetricsThresholdList
                .get(index);
        return performanceMetricsThreshold;
    }

    // inserts the threshold if not already present
    public void add(PerformanceMetricsThreshold performanceMetricsThreshold)
            throws ExistsAlreadyException {
        // contains relies on PerformanceMetricsThreshold.equals, so what counts as a duplicate is
        // decided by that method.
        if (performanceMetricsThresholdList.contains(performanceMetricsThreshold)) {
            throw new ExistsAlreadyException(rbh.getText("duplicate_entries_are_not_allowed"));
        }

        PerformanceMetricsThreshold[] currentList = new PerformanceMetricsThreshold[performanceMetricsThresholdList
                .size()];
        performanceMetricsThresholdList.toArray(currentList);
        performanceMetricsThresholdList.add(performanceMetricsThreshold);

    }

    // Removes the threshold if found
    public void remove(PerformanceMetricsThreshold performanceMetricsThreshold) {
        // Removes only the first equal entry. An absent entry is ignored without error.
        performanceMetricsThresholdList.remove(performanceMetricsThreshold);
    }
    
    private static class PerformanceMetricsThresholdComparator implements Comparator<PerformanceMetricsThreshold> {

        SortField sort = null;

        PerformanceMetricsThresholdComparator(SortField sf) {
            sort = sf;
        }

        // Compares thresholds by their metric text
        public int compare(PerformanceMetricsThreshold p1,
        		PerformanceMetricsThreshold p2) {
            if (sort.getField() == SORT_METRIC) {
                return sortByString(getMetricText(p1), getMetricText(p2));
            }
            return 0;
        }

        private String getMetricText(PerformanceMetricsThreshold p) {
            // A null threshold gets empty text, so with ascending order it sorts before any entry
            // with metric text.
            if (p == null) {
                return "";
            }
            int key = p.getMetricsKey();
            return PerformanceMetricList.getPerformanceMetricText(key);
        }
        
        // return compare ascending or descending
        private int sortByString(String s1, String s2) {
            String x1 = s1;
            String x2 = s2;
            if (x1 == null) {
                x1 = "";
            }
            if (x2 == null) {
                x2 = "";
            }
            // Descending order swaps the arguments instead of negating the result. For example,
            // "A" vs "B" gives a negative ascending result and a positive descending one. The
            // comparison is case-sensitive, so "Z" comes before "a".
            if (sort.isAscending()) {
                return x1.compareTo(x2);
            } else {
                return x2.compareTo(x1);
            }
        }
        
        // never equal to another comparator
        public boolean equals(Object o) {
            // This affects only equality checks between comparators, not how thresholds are
            // ordered.
            return false;
        }

    }

}
