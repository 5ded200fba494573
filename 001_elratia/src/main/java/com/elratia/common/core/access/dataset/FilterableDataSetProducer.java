package com.elratia.common.core.access.dataset;

import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterField;

/**
 * A DataSetProducer that lists the filters it offers and the fields a user can filter on.
 */
public interface FilterableDataSetProducer<T> extends DataSetProducer<T> {

	public DataFilter[] getFilters();

	/**
	 * The filter used when the user has not picked one.
	 */
	public DataFilter getDefaultFilter();

	public FilterField[] getFilterFields();
}
