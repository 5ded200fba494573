package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * A DataSet that can read its rows again from its source.
 */
public interface ReloadableDataSet<T> extends DataSet<T> {

	/**
	 * Reads the rows again and returns the new size.
	 */
	public int reload() throws DataSetException, ResourceUnavailableException;
}
