package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;

/**
 * Produces a DataSet of the rows that pass a filter, in the order of a sort field.
 */
public interface DataSetProducer<T> {

	/**
	 * The caller owns the returned DataSet and must close it; the filter chooses the rows and sort
	 * sets their order.
	 */
	public DataSet<T> getDataSet(UserIdentity identity, DataFilter filter, SortField sort)
			throws DataSetException, ResourceUnavailableException;
}
