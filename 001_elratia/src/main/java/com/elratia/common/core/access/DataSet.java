package com.elratia.common.core.access;

/**
 * A list of rows that is read in blocks, for example from a database cursor.  It must be closed
 * when it is no longer used.
 */
public interface DataSet<T> {

	/**
	 * Releases the resources held by this data set.
	 */
	public void close() throws DataSetException;

	/**
	 * Returns the rows from offset on, at most length of them.
	 */
	public T[] get(int offset, int length) throws DataSetException, BadDataArrayException;

	/**
	 * Returns the number of rows.
	 */
	public int size() throws DataSetException;
}
