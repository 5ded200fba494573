package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * A ReloadableDataSet that also gives several counts of its rows.
 */
public interface ReloadableMultiCountDataSet<T> extends ReloadableDataSet<T> {

	/**
	 * Gives several counts in one call; the implementation defines each count's position.
	 */
	public int[] getCounts() throws DataSetException, ResourceUnavailableException;
}
