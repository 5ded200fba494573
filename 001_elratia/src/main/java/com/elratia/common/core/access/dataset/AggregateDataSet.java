package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ErrorList;
import com.elratia.common.core.access.ErrorTable;
import com.elratia.common.core.util.ValidationHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to aggregate data sets. This class does not support the
 * deletion or insertion of data sets into the aggregate, a replace function is
 * provided.
 * <p>As a general overview of this class's behavior:
 * <ol>
 * 	<li>Data Sets are added one at a time using the add function. These data sets
 *  are added to the end of the aggregate.</li>
 *  <li>A data set may be replaced using the replace function. If a data set replaces
 *  another, it takes the old data set's position in the aggregate.</li>
 *  <li>A data set cannot be deleted from an aggregate.</li>
 *  <li>A data set cannot be inserted into an aggregate.</li>
 * </ol>
 * @see DataSet
 */
public class AggregateDataSet<T> implements DataSet {
	
	private static final Logger logger = LogManager.getLogger(AggregateDataSet.class);

	
	/**
	 * This class is used internally to track data sets as they are added.
	 *
	 */
	class DataSetEntry {

		// The aggregate offset of this data set.
		int aggregateOffset;
		
		// Contains the actual data set that contains data.
		DataSet<T> ds;
		
		// The size of the data set entry.
		int size;
		
		/**
		 * This is the constructor used to create a data set entry.
		 * 
		 * @param aggregateOffset The aggregate offset for this data set or where the first row of this
		 * data set starts within the aggregate.
		 * @param ds The data set.
		 * @throws DataSetException If any errors occur.
		 */
		DataSetEntry(int aggregateOffset, DataSet<T> ds) throws DataSetException {
			this.aggregateOffset = aggregateOffset;
			this.ds = ds;
			this.size = ds.size();
		}
		
		/**
		 * This function adjusts the aggregate offset of the data set entry.
		 * 
		 * @param delta The delta.
		 */
		void adjust(int delta) {
			this.aggregateOffset += delta;
		}
		
		/**
		 * This function returns the start offset of this data set entry in the aggregate.
		 * 
		 * @return The aggregate start offset.
		 */
		int getStartOffset() {
			return this.aggregateOffset;
		}
		
		/**
		 * This function returns the size of this data set entry.
		 * 
		 * @return The size of this data set entry.
		 */
		int size() {
			return this.size;
		}

		/**
		 * This function returns the end offset of this data set entry in the
		 * aggregate.
		 * 
		 * @return The aggregate end offset.
		 */
		int getEndOffset() {
			return this.aggregateOffset + this.size;
		}
		
		/**
		 * This function returns the data set of this entry.
		 * 
		 * @return The data set.
		 */
		DataSet<T> getDataSet() {
			return this.ds;
		}
	}
	
	/**
	 * The aggregate size.
	 */
	private int aggregateSize;
	
	/**
	 * The entries that make up this aggregated data set.
	 */
	private ArrayList<DataSetEntry> entryList;
	
	/**
	 * The constructor used to create an aggregated data set.
	 */
	public AggregateDataSet() {
		this.entryList = new ArrayList<DataSetEntry>();
	}
	
	/**
	 * This function adds a data set to the aggregate.
	 * 
	 * @param ds The DataSet to add.
	 * @throws DataSetException If a DataSet error occurs.
	 */
	public void add(DataSet<T> ds) throws DataSetException {
		
		ValidationHelper.checkForNull("DataSet", ds);
		
		synchronized (this.entryList) {
			// The new entry starts where the aggregate currently ends; for example, after sets of
			// sizes 3 and 5 the next one starts at offset 8.
			DataSetEntry entry = new DataSetEntry(this.aggregateSize, ds);
			this.entryList.add(entry);
			// The size is read once when the entry is built, so later growth or shrinkage of the
			// wrapped data set is not reflected in the offsets.
			this.aggregateSize += entry.size();
		}
		
	}
	
	/**
	 * This function closes each data set managed by this class.
	 * 
	 * @see DataSet#close()
	 */
	public void close() {
		DataSet[] array = getDataSets();
		for (int i = 0; i < array.length; i++) {
			try{
				array[i].close();
			} catch (DataSetException ex){
				logger.debug("Unable to close a data set.", ex);
			}
		}
	}

	/**
	 * Linear search over entries; an entry of size zero can never match, because its start equals
	 * its end.
	 */
	private DataSetEntry findWhoContains(int index) {
		Iterator iterator = this.entryList.iterator();
		while (iterator.hasNext()) {
			DataSetEntry entry = (DataSetEntry) iterator.next();
			if (entry.getStartOffset() <= index && index < entry.getEndOffset()) {
				return entry;
			}
		}
		throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.aggregateSize);
	}

	public T[] get(int offset, int length) throws DataSetException, BadDataArrayException {
		
		// A zero-length request still needs a valid offset, so get(size, 0) is rejected.
		if (offset < 0 || offset >= this.aggregateSize) {
			throw new IndexOutOfBoundsException("Invalid offset: " + offset);
		} else if (offset + length > this.aggregateSize) {
			throw new IndexOutOfBoundsException("Offset: " + offset + " + Length: " + length + " > Size: " + this.aggregateSize);
		}
		
		T array[] = null;
		ErrorTable errors = null;
		
		synchronized (this.entryList){
		
			array = (T[])new Object[length];
			T objArray[];
			
			int currentIndex = offset;
			
			// Continue while the current index position is less than the target location.
			while (currentIndex < offset + length) {
				
				// Determine which data set contains the current index.
				DataSetEntry entry = findWhoContains(currentIndex);
	
				// Determine the data set offset for the current index.
				int dsStart = currentIndex - entry.getStartOffset();
				
				// Determine the length to read.
				int dsLength = (offset + length) - currentIndex;
				// Clamps the read to the rest of this entry; for example, entry 0..5 and a request
				// for rows 3..8 reads 3..5 here and the remainder from the next entry.
				if (dsLength > entry.size() - dsStart) {
					// Limit the length read to not read past the end of this data set.
					dsLength = entry.size() - dsStart;
				}
				
				// Get the data set from the entry.
				DataSet<T> ds = entry.getDataSet();
				
				objArray = null;
				try{
					// Get the data from the data set.
					objArray = ds.get(dsStart, dsLength);
				} catch (BadDataArrayException ex) {
					// The child's rows are kept and the read goes on. Its error indexes count from
					// the first row it returned, so they are moved to where those rows sit in the
					// returned array.
					objArray = (T[])ex.getArray();
					if (errors == null)
						errors = new ErrorTable();
					for (int i = 0; i < objArray.length; i++) {
						ErrorList errorList = ex.getErrors().getErrorsForIndex(i);
						if (errorList != null)
							errors.addExceptions(currentIndex - offset + i, errorList);
					}
				}
				// Advances by what was actually returned; a child that returns fewer rows than
				// asked is read again from the next index.
				System.arraycopy(objArray, 0, array, currentIndex - offset, objArray.length);
				currentIndex += objArray.length;
	
			}
			
		}
		
		if (errors != null)
			throw new BadDataArrayException("One or more of the objects contained bad data.", array, errors);
		return array;
	}

	/**
	 * This function returns the data sets that comprise this aggregate data set.
	 * 
	 * @return A DataSet array object representing the underlying data sets that
	 * make up this aggregate data set.
	 */
	public DataSet<T>[] getDataSets() {
		
		DataSet<T> array[] = null;
		
		synchronized (this.entryList){
		
			array = new DataSet[this.entryList.size()];
			Iterator iterator = this.entryList.iterator();
			int i = 0;
			 
			while (iterator.hasNext()) {
				DataSetEntry entry = (DataSetEntry) iterator.next();
				array[i] = entry.getDataSet();
				i++;
			}
			
		}
		
		return array;
	}
	
	/**
	 * This function replaces the data set at the specified offset with the
	 * specified data set.
	 * 
	 * @param offset The offset of the data set to replace. The offset is zero based.
	 * @param ds The data set to replace at the specified offset.
	 * @throws DataSetException If a DataSet error occurs.
	 */
	public void replace(int offset, DataSet<T> ds) throws DataSetException {
		
		ValidationHelper.checkForNull("DataSet", ds);
		
		synchronized (this.entryList){
			DataSetEntry oldEntry = entryList.get(offset);
			DataSet oldDS = oldEntry.getDataSet();
			
			try{
				// The old data set is closed before the new entry is built, and a close failure is
				// only logged so the replacement still happens.
				oldDS.close();
			} catch (DataSetException ex){
				logger.debug("Unable to close a data set.", ex);
			}
			
			DataSetEntry newEntry = new DataSetEntry(oldEntry.getStartOffset(), ds);
			
			// A replacement of different size moves every later entry; for example, replacing a
			// 4-row set with a 6-row set shifts the following starts by +2.
			int delta = newEntry.size() - oldEntry.size();
			entryList.set(offset, newEntry);
			for(int i = offset + 1; i < entryList.size(); i++) {
				DataSetEntry entry = entryList.get(i);
				entry.adjust(delta);
			}
			
			aggregateSize += delta;
		}
		
	}
	
	public int size() {
		return this.aggregateSize;
	}

}
