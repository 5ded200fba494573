package com.elratia.common.core.util;

import com.elratia.common.core.filter.SortField;

import java.util.Comparator;

/**
 * Subclasses extract the string for a SortField's field, and this class orders those strings with
 * nulls first, optionally numerically, then by text.
 */
public abstract class GenericComparator implements Comparator {
	private SortField sort;
	private boolean caseSensitive;
	private boolean numericSort;

	public GenericComparator(SortField sf, boolean caseSensitive) {
		super();
		ValidationHelper.checkForNull("SortField", sf);
		this.sort = sf;
		this.caseSensitive = caseSensitive;
	}

	public SortField getSort() {
		return sort;
	}

	public boolean getCaseSensitive() {
		return caseSensitive;
	}

	public boolean getNumericSort() {
		return numericSort;
	}

	public void setNumericSort(boolean numericSort) {
		this.numericSort = numericSort;
	}

	public int compare(Object o1, Object o2) {
		int result = 0;
		String s1 = null;
		String s2 = null;

		if (o1 != null)
			s1 = getCompareValue(o1, sort.getField());
		if (o2 != null)
			s2 = getCompareValue(o2, sort.getField());

		result = compareValues(s1, s2, caseSensitive);

		// Reverse the order for a descending sort
		if (sort.getDirection() == SortField.SORT_DESCENDING)
			result = -1 * result;

		return result;
	}

	private int compareValues(String s1, String s2, boolean caseSensitiveCompare) {
		// Nulls sort before any value, and two nulls are equal.
		if (s1 == null) {
			if (s2 == null)
				return 0;

			return -1;
		} else {
			if (s2 == null)
				return 1;
		}

		if (numericSort) {
			// If the values are to be sorted numerically, try parsing the values as doubles.
			// If even one fails the parsing, we will fall through to the String sorting
			// below.
			try {
				double n1 = Double.parseDouble(s1);
				double n2 = Double.parseDouble(s2);

				// NaN is unequal to everything and not less than anything, so it compares as
				// greater.
				if (n1 == n2)
					return 0;
				else if (n1 < n2)
					return -1;
				else
					return 1;
			} catch (NumberFormatException fe) {
			}
		}

		if (caseSensitiveCompare) {
			return s1.compareTo(s2);
		}

		// Lowercasing uses the default locale.
		return s1.toLowerCase().compareTo(s2.toLowerCase());
	}

	abstract protected String getCompareValue(Object obj, int field);
}
