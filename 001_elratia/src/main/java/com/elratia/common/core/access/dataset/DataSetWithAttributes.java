package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;

/**
 * A DataSet that carries named attributes, such as the size before truncation.
 */
public interface DataSetWithAttributes<T> extends DataSet<T> {

	/**
	 * Looks up an attribute by key, such as the size before truncation.
	 */
	public Object getAttribute(String key) throws DataSetException;

	public void setAttribute(String key, Object value) throws DataSetException;
}
