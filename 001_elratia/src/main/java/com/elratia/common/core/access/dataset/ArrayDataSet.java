package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ErrorList;
import com.elratia.common.core.access.ErrorTable;
import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.ValidationHelper;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Memory-backed data set over a plain array; rows holding a BadDataException stand for objects
 * that loaded with errors.
 */
public class ArrayDataSet<T> extends CommonVersionedObject implements DataSet {

	/** Version id for object serialization. */
	private static final long serialVersionUID = -6356987952240966799L;
	
	private T[] array;
	private Comparator comparator = null;

	/**
	 * Creates an empty data set.
	 */
	public ArrayDataSet() {}

	/**
	 * Create a data set using provided data.
	 * 
	 * @param array The array of data.
	 */
	public ArrayDataSet(T[] array) {
		this.array = array;
	}
	
	public void close(){
		// No action.
	}
	
	/**
	 * This function checks the size of the data set against a specified threshold. If the threshold
	 * is not smaller than the data set's size, a memory-based data set is created from the source. If the
	 * threshold is smaller than the data set's size, the same data set is returned as is.  If a memory-based data
	 * set is created, the old data set is closed.
	 * 
	 * @param source The source data set.
	 * @param threshold The maximum size of the passed in data set, larger than which a memory-based data 
	 * set will not be created.
	 * 
	 * @return A memory data set if the source data set is small enough.
	 * @throws DataSetException if an error occurs.
	 */
	public static DataSet checkThreshold(DataSet source, int threshold) throws DataSetException {
		if (source == null){
			throw new NullPointerException("The source passed in is null.");
		}
		
		// A source no larger than the threshold is copied into memory and then closed; larger
		// sources are returned unchanged and left open.
		if (source.size() > threshold){
			return source;
		} else {
			DataSet ds = createDataSet(source);
			source.close();
			return ds;
		}
	}
	
	/**
	 * This method is used to create an ArrayDataSet instance from another
	 * DataSet.
	 * 
	 * @param source The source data set.
	 * @return A memory-based DataSet instance.
	 * @throws DataSetException if an error occurs.
	 */
	public static DataSet createDataSet(DataSet source) throws DataSetException{
		
		if (source == null){
			throw new NullPointerException("The source passed in is null.");
		}
		
		// If the data set is empty return an empty version.
		if (source.size() == 0){
			// An empty source is not closed by this method.
			return new ArrayDataSet(new Object[0]);
		}
		
		Object[] array = null;
		try{
			array = source.get(0, source.size());
		} catch (BadDataArrayException ex){
			// Some of the data in this data set has bad data in it.  That's okay.
			Object[] boArray = ex.getArray();
			
			array = new Object[boArray.length];
			System.arraycopy(boArray, 0, array, 0, boArray.length);
			
			ErrorTable errorTable = ex.getErrors();
			// Error indexes are relative to row 0 here, since the whole source was read from
			// offset 0.
			for (int i = 0; i < array.length; i++){
				ErrorList errorList = errorTable.getErrorsForIndex(i);
				if (errorList != null){
					// Let's create a BadDataException and store it in place of this object in the array.
					// The exception will have the object that contained the bad data and the errors
					// it contained.  That BadDataException will replace the actual object in the
					// returned array.
					array[i] = new BadDataException("Error loading this object.", array[i], errorList);	
				}
			}
		}
		
		return new ArrayDataSet(array);
	}

	/**
	 * Retrieve specified number of objects from the array, starting at a 
	 * designated row.  If any objects contain bad data, this method will 
	 * continue on until all of the requests objects have been retrieved and 
	 * then it will throw a BadDataArrayException to notify the caller of the 
	 * bad data. 
	 *
	 * If the row number and the length together specify an area past the end
	 * of the array no results will be returned and an exception will be thrown.
	 * 
	 * @param row The row at which to start.
	 * @param length How many rows to retrieve
	 * @return The objects retrieved from the load
	 * @throws DataSetException If an error occurs.
	 * @throws BadDataArrayException If One or more objects in the array contain bad data. 
	 */
	public T[] get(int row, int length) throws DataSetException, BadDataArrayException {

		// Throws ArrayIndexOutOfBoundsException if row plus length passes the end of the array; no
		// range check is done first.
		T[] returnArray = (T[]) new Object[length];
		ErrorTable errorTable = new ErrorTable();

		for (int i = 0; i < length; i++) {
			T businessObject = array[i + row];
			if (businessObject instanceof BadDataException) {
				BadDataException e = (BadDataException) businessObject;
				returnArray[i] = (T) e.getLoadedObject();
				// Errors are recorded at the index in the returned array, not at the row in the
				// data set.
				errorTable.addException(i, e);
			} else {
				returnArray[i] = businessObject;
			}
		}

		if (errorTable.getBadObjectCount() > 0) {
			throw new BadDataArrayException("One or more of the objects contained bad data.", returnArray, errorTable);
		}

		return returnArray;
	}
	
	/**
	 * This function returns the row at the specified offset of the data set.  If the row
	 * contains bad data, a bad data exception is thrown.
	 * 
	 * @param index The offset of the row.
	 * @return The object at the offset.
	 * @throws DataSetException If a DataSet error occurs.
	 * @throws BadDataException If the object at the offset contains bad data.
	 */
	public T get(int index) throws DataSetException, BadDataException {
		try{
			T[] objArray = get(index, 1);
			if (objArray == null || objArray.length == 0){
				return null;
			} else {
				return objArray[0];
			}
		} catch (BadDataArrayException ex){
			throw ex.createBadDataException(0);
		}
	}
	
	public int size(){
		// A set made with the empty constructor has no array assigned and holds no rows.
		return this.array == null ? 0 : this.array.length;
	}
	
	/**
	 * This function provides an easy way to convert a dataset into an 
	 * array of data (business objects).
	 * 
	 * @param ds The data set to convert.
	 * @param closeIfSuccessful Whether to close the data set if the operation is successful.
	 * 
	 * @return The array of data from the data set.
	 * @throws DataSetException if an error occurs.
	 * @throws BadDataException if any data in the data set is bad.
	 */
	public static Object[] toArray(DataSet ds, boolean closeIfSuccessful) throws DataSetException, BadDataException{
		
		ValidationHelper.checkForNull("Data Set", ds);
		
		if (ds.size() == 0){
			
			if (closeIfSuccessful){
				try{
					ds.close();
				} catch (Exception ex){
					// Ignored, the op was successful.
				}
			}
			
			return new Object[0];
		}
		
		DataSetList dsl = new DataSetList(ds);
		
		// The array's component type is the closest class shared by all non-null objects.
		Object co = dsl.get(0);
		Class clazz = Object.class;
		if (co != null){
			clazz = co.getClass();
		}
		
		Object[] rows = new Object[ds.size()];
		for (int i = 0; i < rows.length; i++){
			rows[i] = dsl.get(i);
			if (rows[i] != null){
				while (!clazz.isInstance(rows[i])){
					clazz = clazz.getSuperclass();
				}
			}
		}
		
		Object[] array = (Object[]) Array.newInstance(clazz, rows.length);
		System.arraycopy(rows, 0, array, 0, rows.length);
		
		if (closeIfSuccessful){
			try{
				ds.close();
			} catch (Exception ex){
				// Ignored, the op was successful.
			}
		}
		
		return array;
	}
	
	/**
	 * This function is used to set the comparator used to sort the data set.
	 * 
	 * @param comparator The comparator used to compare objects during the sort process.
	 */
	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}
	
	/**
	 * This function sorts the data set and requires that the comparator be set.
	 */
	public void sort() {
		if (this.comparator == null) {
			throw new IllegalStateException("The comparator must be set to sort.");
		}
		// Sorting changes the row order in place for every reader of this data set. A set made
		// with the empty constructor holds no rows to sort.
		if (this.array != null) {
			Arrays.sort(this.array, this.comparator);
		}
	}
}
