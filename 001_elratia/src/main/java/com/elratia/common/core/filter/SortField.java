package com.elratia.common.core.filter;

import java.io.Serializable;

/**
 * Tells a data set producer by which field, and in which direction, to sort its rows.  A
 * secondary sort decides between rows that are equal on the field.
 */
public interface SortField extends Serializable {

	public static final int SORT_ASCENDING = 0;

	public static final int SORT_DESCENDING = 1;

	/**
	 * The field to sort by; its meaning is defined by the producer.
	 */
	public int getField();

	/**
	 * Either SORT_ASCENDING or SORT_DESCENDING.
	 */
	public int getDirection();

	public boolean isAscending();

	public boolean isDescending();

	/**
	 * Decides only between rows equal on getField; it can itself carry a further secondary sort.
	 */
	public SortField getSecondarySort();
}
