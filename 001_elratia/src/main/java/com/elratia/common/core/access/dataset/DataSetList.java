package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;

/**
 * This class represents a caching DataSet with a cursor pointing to a row within
 * the data set.  The cursor movement methods in this class are absolute, previous, next, and
 * relative.
 */
public class DataSetList<T> extends CachingDataSet<T> {

	private int position = -1;
	
	/**
	 * Constructor.  The size() method of the DataSet will be called immediately.
	 * @param businessObjects The DataSet to wrap.  Must not be null.
	 * @throws DataSetException
	 */
	public DataSetList(DataSet<T> businessObjects) throws DataSetException {
		super(businessObjects);
	}

	/**
	 * Constructor.  The size() method of the DataSet will be called immediately.
	 * @param businessObjects The DataSet to wrap.  Must not be null.
	 * @param blockSize The number of rows to read for each DataSet access.
	 * @param maxEntries The maximum number of rows to keep in the cache.
	 * @throws DataSetException
	 */
	public DataSetList(DataSet<T> businessObjects, int blockSize, int maxEntries) throws DataSetException {
		super(businessObjects, blockSize, maxEntries);		
	}
	
	/**
	 * This method is used to set the position of the cursor or the index of the next
	 * object retrieved.
	 * 
	 * @param offset The target offset.
	 * @return true if the offset is valid and false otherwise.
	 * @throws DataSetException if an error occurs. 
	 */
	public boolean absolute(int offset) throws DataSetException {
		this.position = offset;
		// -1 counts as valid here, meaning before the first row; anything below -1 or at or past
		// size is invalid.
		return isPointerPositionValid();
	}
	
	/**
	 * Returns the object at the cursor's current position.
	 */
	public T get() throws DataSetException, BadDataException {
		if (this.position < 0) {
			throw new DataSetException("The position is in an invalid position (-1)");
		}
		return get(this.position);
	}
	
	private boolean isPointerPositionValid() throws DataSetException {
		// After close, size is -1, so every position except below -1 reads as out of range.
		if (this.position < -1 || this.position >= size()) {
			return false;
		}
		return true;
	}
	
	/**
	 * This method is used to move the cursor to the next position.
	 * @return true if there is another row in the data set and false otherwise.
	 * @throws DataSetException
	 */
	public boolean next() throws DataSetException {
		// The position moves even when the result is invalid, so a failed next must be undone with
		// previous.
		this.position++;
		return isPointerPositionValid();
	}

	/**
	 * This method is used to move the cursor to the previous row of the data set.
	 * @return true if the resulting position is valid and false otherwise.
	 * @throws DataSetException
	 */
	public boolean previous() throws DataSetException {
		this.position--;
		// Unlike absolute, stepping back to -1 reports false.
		if (position < 0){
			return false;
		} else {
			return isPointerPositionValid();
		}
	}
	
	/**
	 * This method is used to adjust the cursor's position by the provided offset.
	 * @param offset The adjustment applied to the cursor's offset.
	 * @return true if the resulting position is valid and false otherwise.
	 * @throws DataSetException
	 */
	public boolean relative(int offset) throws DataSetException {
		return absolute(this.position + offset);
	}
}
