package com.elratia.common.core.access;

import com.elratia.common.core.busobj.CommonVersionedObject;

import java.util.Hashtable;

/**
 * ErrorTable holds the ErrorList of each bad object, keyed by its index. Inside
 * of the constructor, the Hashtable is initialized. The indexOffset variable is
 * set to 0 unless the setIndexOffset is called. The variable is used in the
 * getErrorsForIndex method.
 * 
 */
public class ErrorTable extends CommonVersionedObject {
	private static final long serialVersionUID = -5869289700902357601L;

	protected Hashtable<Integer, ErrorList>	table;

	private int indexOffset;

	/**
	 * Inside of the constructor the Hashtable is initialized.
	 */
	public ErrorTable() {
		table = new Hashtable<Integer, ErrorList>();
	}

	/**
	 * @return int
	 */
	public int getBadObjectCount() {
		return table.size();
	}

	public ErrorList getErrorsForIndex(int idx) {
		// Lookups subtract indexOffset, but addException and addExceptions store the raw index.
		Integer index = new Integer(idx - indexOffset);
		return table.get(index);
	}

	public void addException(int idx, Exception ex) {
		Integer index = new Integer(idx);

		// The cast assumes that every stored list is an ExceptionErrorList. addExceptions copies
		// any other list type into a new ExceptionErrorList before storing it.
		ExceptionErrorList errList = (ExceptionErrorList) table.get(index);
		if (errList == null) {
			errList = new ExceptionErrorList();
			table.put(index, errList);
		}

		errList.addException(ex);
	}

	public void addExceptions(int idx, ErrorList aList) {
		Integer index = new Integer(idx);

		ExceptionErrorList errList = (ExceptionErrorList) table.get(index);
		if (errList == null) {
			if (aList instanceof ExceptionErrorList) {
				// The given list is stored itself, not copied, so later changes to it show up here.
				table.put(index, aList);
				return;
			}
			errList = new ExceptionErrorList();
			table.put(index, errList);
		}

		// The incoming cursor is not reset, so only errors after its current position are merged.
		while (aList.nextError()) {
			Object o = aList.getErrorObject();
			if (o instanceof Exception) {
				errList.addException((Exception) o);
			}
		}
	}

	/**
	 * @param offset
	 *            int
	 */
	public void setIndexOffset(int offset) {
		indexOffset = offset;
	}
}
