package com.elratia.common.core.access.dataset;

import com.elratia.common.core.filter.SortField;

/**
 * A DataSetProducer that lists the sort fields it accepts.
 */
public interface SortableDataSetProducer<T> extends DataSetProducer<T> {

	/**
	 * Callers pick a sort from this array; the producer defines what each field number means.
	 */
	public SortField[] getSortFields();
}
