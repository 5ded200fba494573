/*
 * DataSet holding no rows: size reports zero, close does nothing, and reads return empty arrays.
 */
package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;

public class EmptyDataSet<T> implements DataSet<T> {
	public void close() throws DataSetException {}
	@SuppressWarnings("unchecked")
	public T[] get(int offset, int length) throws DataSetException,
			BadDataArrayException {
		// Offset and length are never checked, so any request yields an empty array.
		return (T[]) new Object[0];
	}
	public int size() throws DataSetException {
		return 0;
	}
}
