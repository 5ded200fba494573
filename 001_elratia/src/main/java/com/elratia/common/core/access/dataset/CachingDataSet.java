package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ErrorList;
import com.elratia.common.core.access.ErrorTable;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a wrapper DataSet which implements a cache for the wrapped DataSet.
 * It doesn't provide the functionality of DataSetList, namely the concept of
 * a 'current position' or cursor that moves around through the results, UNLESS
 * the wrapped DataSet itself provides the functionality.
 */
public class CachingDataSet<T> implements DataSet<T>, Iterable<T> {
	
	private static final Logger logger = LogManager.getLogger(CachingDataSet.class);

	private DataSet<T> dataSet;
	/**
	 * Maps row index to the cached object; a null row is stored as NULL_PLACEHOLDER so that a
	 * missing key can mean a cache miss.
	 */
	private HashMap<Integer, Object> cacheMap;
	/**
	 * Keys are increasing insertion counters, so the first key is the oldest entry and is evicted
	 * first.
	 */
	private TreeMap<Long, Object> expirationTree;
	private long counter;
	private Object NULL_PLACEHOLDER = new Object();
	/** Element type of the arrays returned by the wrapped DataSet. */
	private Class<?> componentType = Object.class;
	private int blockSize;
	private int maxEntries;
	private int size = -1;
    private boolean isClosed = true;
    private Object lockObject;

	
	/**
	 * Constructor.  Uses default block size and maximum entries.
	 * @param dataSet The DataSet to wrap.  It must not be a null pointer.
	 */
	public CachingDataSet(DataSet dataSet) throws DataSetException {
		this(dataSet, 200, 2000);
	}

	/**
	 * Constructor.  The size() method of the DataSet will be called immediately.
	 * @param dataSet The DataSet to wrap.  It must not be null.
	 * @param blockSize The number of rows to read for each DataSet access.
	 * @param maxEntries The maximum number of rows to keep in the cache.
	 */
	public CachingDataSet(DataSet<T> dataSet, int blockSize, int maxEntries) throws DataSetException {
		if (dataSet == null) {
			throw new NullPointerException("The DataSet passed in is null.");
		}
		this.dataSet = dataSet;
		
		this.size = dataSet.size();
		logger.trace("CachingDataSet size is " + this.size);
		this.blockSize = blockSize;
		
		// make sure cache can hold at least 10 read's worth of data
		// it cannot hold less than blockSize either
		if (maxEntries > 0 && maxEntries < blockSize) {
			this.maxEntries = 10*blockSize;
		} else {
			this.maxEntries = maxEntries;
		}
		if (maxEntries > 0) {
			this.cacheMap = new HashMap<Integer, Object>((int)(maxEntries*1.25));
		} else {
			this.cacheMap = new HashMap<Integer, Object>(1000);
		}
		this.expirationTree = new TreeMap<Long, Object>();
		
		this.lockObject = new Object();
		
		this.isClosed = false;
	}

	protected void checkIfClosed() throws DataSetClosedException {
		if (this.isClosed) {
			throw new DataSetClosedException("The DataSet is closed.");
		}
	}
	
	/** Sets up private members to their correct values for the indicated cacheSize.  Does not close the underlying DataSet. */
	void initialize(int cacheSize) {
		this.size = cacheSize;
		this.cacheMap.clear();
		this.expirationTree.clear();
	}
	
	public void close() throws DataSetException {
		if (this.isClosed) {
			return;
		}
		
		this.isClosed = true;
		
		this.cacheMap.clear();
		this.expirationTree.clear();
		this.dataSet.close();
	}

	/**
	 * If the underlying dataset is an ArrayDataset then this method will just return
	 * what that dataset has for the given index.  Otherwise, this is just a convenience
	 * method with the same semantics as get(index, 1)[0].
	 * @throws BadDataException
	 */
	public T get(int index) throws DataSetException, BadDataException {
		if (isArrayDataSet()) {
			return ((ArrayDataSet<T>)this.dataSet).get(index);
		}
		
		// Cached rows can still be read after close; only a miss checks the closed state.
		if (!isInCache(index)) {
			checkIfClosed();
		}

		try {
			T[] array = get(index, 1);
			if (array == null || array.length == 0) {
				return null;
			}
			return array[0];
		} catch (BadDataArrayException ex) {
			Integer key = new Integer(index);
			synchronized (this.cacheMap) {
				// The failed row was cached as a BadDataException by the array read.
				throw (BadDataException) this.cacheMap.get(key);
			}
		}
	}

	public T[] get(int offset, int length) throws DataSetException,
		BadDataArrayException {

		if (isArrayDataSet()) {
			return this.dataSet.get(offset, length);
		}

		Object[] cacheData = new Object[length];
		int cacheMiss = 0;
		
		// read through the cache
		synchronized (this.cacheMap) {
			// Counts the leading hits; the first miss ends the scan.
			for (cacheMiss = 0; cacheMiss < length; cacheMiss++) {
				Object obj = this.cacheMap.get(new Integer(offset + cacheMiss));
				if (obj == null) {
					// entry is missing, go fetch it from real DataSet
					if (logger.isTraceEnabled()) {
						logger.trace("CachingDataSet miss, Requested offset = " + offset + "  length = " + length);
					}
					break;
				}
				cacheData[cacheMiss] = obj;
			}
		}

		// if all data was in cache, return it
		if (cacheMiss == length) {
			return (T[])translateData(cacheData, offset);
		}
		
		// there are one or more cache misses, see if we have any data
		checkIfClosed();

		T[] realData;
		int requestOffset = cacheMiss + offset; // offset to start reading from
		int requestLength = length - cacheMiss; // length to read from the wrapped DataSet
		
		// continuing cache retrieval. See if there are more cache hits at the end
		boolean somethingMoved;
		synchronized(this.cacheMap) { 
			// Trims cached rows from the end of the request so that only the middle gap is
			// fetched.
			while (cacheMiss < length) {
				Object obj = this.cacheMap.get(new Integer(requestOffset + requestLength -1));
				if (obj == null) {
					// cache miss
					break;
				}
				cacheData[requestOffset + requestLength - 1 - offset] = obj;
				requestLength--;
			}
		}

		// if the request is smaller than a block, read more data than asked for
		while (requestLength < blockSize) {
			somethingMoved = false;
			if (requestOffset > 0 &&
					this.cacheMap.get(new Integer(requestOffset-1)) == null) {
				requestOffset--;
				requestLength++;
				somethingMoved = true;
			}
			if (requestLength < blockSize &&
					requestLength + requestOffset < this.size &&
					this.cacheMap.get(new Integer(requestLength + requestOffset)) == null) {
				requestLength++;
				somethingMoved = true;
			}
			if (!somethingMoved) {
				break;
			}
		}

		if (logger.isTraceEnabled()) {
			logger.trace("\tCachingDataSet adjusted: offset = " + requestOffset + " \t length = " + requestLength);
		}
		
		try {
            // realData can be shorter than requested; any unfilled slots stay null and
            // translateData reports them.
            realData = this.dataSet.get(requestOffset, requestLength);
            if (realData != null) {
                this.componentType = realData.getClass().getComponentType();
            }
        } catch (BadDataArrayException ex) {
            // keep the bad data as exceptions so they can be reported from the cache
            realData = (T[])ex.getArray();
            for (int i = 0; i < realData.length; i++) {
                BadDataException bdex = ex.createBadDataException(i);
                if (bdex != null) {
                    realData[i] = (T)bdex;
                }
            }
        } catch (DataSetClosedException ex) {
        	// A closed wrapped set also marks this wrapper closed, so size returns -1 from then
        	// on.
        	this.isClosed = true;
        	throw ex;
        }
		
		// read returned, update cache
		synchronized(this.cacheMap) {
			for (int i = 0; i < realData.length; i++) {
				Object businessObj = realData[i];
				if (businessObj == null) {
					businessObj = NULL_PLACEHOLDER;
				}
				Integer key = new Integer(i + requestOffset);
				put(key, businessObj);

				// Only rows inside the caller's range are copied back; the extra block rows are
				// kept in the cache only.
				int arrayOffset = i + requestOffset - offset;
				if (arrayOffset > -1 && arrayOffset < cacheData.length) {
					cacheData[arrayOffset] = businessObj;
				}
			}
		}
		return (T[])translateData(cacheData, offset);
	}

	/**
	 * @param cacheContents objects from the cache
	 * @return array of objects translated for bad data
	 * @throws BadDataArrayException
	 */
	private Object[] translateData(Object[] cacheContents, int uselessOffset) throws BadDataArrayException {
		Object businessObject = null;
		Object[] returnArray = (Object[]) Array.newInstance(this.componentType, cacheContents.length);
		ErrorTable errorTable = null;

		for (int i = 0; i < returnArray.length; i++) {
			businessObject = cacheContents[i];

			if (businessObject == null) {
				// A null slot means a row was neither cached nor fetched.
				throw new NullPointerException("Cache inconsistency at row " + 
						(i + uselessOffset) + ": null value.");
			} else if (businessObject instanceof BadDataException) {
				BadDataException e = (BadDataException) businessObject;
				returnArray[i] = e.getLoadedObject();
				if (errorTable == null) {
					errorTable = new ErrorTable();
				}
				ErrorList errorList = e.getErrorList();
				errorTable.addExceptions(i, errorList);
			} else if (businessObject == NULL_PLACEHOLDER) {
				returnArray[i] = null;
			} else {
				returnArray[i] = businessObject;
			}
		}
		if (errorTable != null) {
			throw new BadDataArrayException("One or more objects contains bad data.", 
					returnArray, errorTable);
		} else {
			return returnArray;
		}
	}
	
	public int getBlockSize() {
		return blockSize;
	}

	public int getMaximumEntries() {
		return maxEntries;
	}

	public DataSet getWrappedDataSet() {
		return this.dataSet;
	}
	
	public boolean isInCache(int index) {
		if (isArrayDataSet()) {
			// If it is an array dataset then it will ALWAYS be in cache.
			return true;
		}
		
		return cacheMap.get(new Integer(index)) != null;		
	}
	
	private void purgeAnEntry() {
		synchronized(this.lockObject) {
			Object key = this.expirationTree.firstKey();
			Object value = this.expirationTree.remove(key);
			this.cacheMap.remove(value);
		}
	}
	
	private void put(Integer key, Object value) {
		synchronized(this.lockObject) {
			// Evicts at most one entry per insert, and only when the map already holds more than
			// the limit.
			if (this.maxEntries > 0 && this.cacheMap.size() > this.maxEntries) {
				purgeAnEntry();
			}

			this.cacheMap.put(key, value);
			this.counter++;
			// Writing the same row again adds a second expiry key, so evicting the older key
			// removes a row that was refreshed later.
			this.expirationTree.put(new Long(this.counter), key);
		}
	}
	
	public void setBlockSize(int howBig) {
		if (howBig < 1) {
			throw new IllegalArgumentException(
					"The block size " + howBig + " is not valid.");
		}
		blockSize = howBig;
	}
	
	public int size(){
		// Returns -1 after close rather than the last known size.
		if (this.isClosed) {
			return -1;
		}
	
		return this.size;
	}

	public boolean isClosed() {
		return this.isClosed;
	}
	
    private boolean isArrayDataSet() {
        if (this.dataSet == null) { return false; }
        return this.dataSet instanceof ArrayDataSet;
    }
    
	@Override
	public Iterator<T> iterator() {
		return new DataSetIterator();
	}

	class DataSetIterator implements Iterator<T> {
		private int index = -1;
		
		@Override
		public boolean hasNext() {
			if (CachingDataSet.this.isClosed()) {
				return false;
			}
			
			// The iterator stops as soon as the set closes, even in the middle of the data.
			return (this.index + 1) < CachingDataSet.this.size();
		}

		@Override
		public T next() {
			this.index++;
			
			try {
				return CachingDataSet.this.get(this.index);
			} catch (DataSetException ex) {
				throw new RuntimeException("Unable to retrieve next object.", ex);
			} catch (BadDataException ex) {
				throw new RuntimeException("Object contains bad data.", ex);
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Not allowed");
		}
	}
}
