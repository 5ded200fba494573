/*
 * Sorts HostRecord objects by host name, ignoring case by comparing upper-cased copies, with a
 * null name treated as an empty string. The ascending flag can be changed after construction, and
 * two comparators are equal when their flags match.
 */
package com.elratia.network.gui.statuscenter;

import java.util.Comparator;

public class HostRecordComparator implements Comparator {

	boolean sortOrder;

	public HostRecordComparator() {
		// The no-argument form sorts ascending.
		this(true);
	}

	/**
	 * @param ascending
	 */
	public HostRecordComparator(boolean ascending) {
		this.sortOrder = ascending;
	}

	/**
	 * @param ascending
	 */
	public void setSortOrder(boolean ascending) {
		this.sortOrder = ascending;
	}

	public boolean isAscending() {
		return this.sortOrder;
	}

	/**
	 * @param o1
	 * @param o2
	 * @return
	 */
	public int compare(Object o1, Object o2) {
		HostRecord p1 = (HostRecord) o1;
		HostRecord p2 = (HostRecord) o2;

		return sortByString(p1.getName(), p2.getName());
	}

	/**
	 * @param s1
	 * @param s2
	 * @return
	 */
	private int sortByString(String s1, String s2) {
		if (s1 == null)
			s1 = "";
		if (s2 == null)
			s2 = "";
		// For example, "abc" against "ABD" compares "ABC" with "ABD", giving a negative result
		// when ascending.
		String S1 = s1.toUpperCase();
		String S2 = s2.toUpperCase();

		if (isAscending()) {
			return (S1.compareTo(S2));
		}
		else {
			// Swapping the operands reverses the order without negating the result.
			return (S2.compareTo(S1));
		}
	}

	/**
	 * @param o
	 * @return
	 */
	public boolean equals(Object o) {
		if (!(o instanceof HostRecordComparator)) {
			return (false);
		}

		return (((HostRecordComparator) o).isAscending() == this.isAscending());
	}
}
