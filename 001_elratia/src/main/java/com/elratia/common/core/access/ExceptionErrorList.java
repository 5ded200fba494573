package com.elratia.common.core.access;

import com.elratia.common.core.busobj.CommonVersionedObject;

import java.util.ArrayList;

/**
 * This class implements ErrorList and wraps a series of Exception objects. It
 * is intended for use with the BadDataArrayException.
 * 
 */
public class ExceptionErrorList extends CommonVersionedObject implements ErrorList {

	private static final long serialVersionUID = -6327854781365593606L;

	/** errPosition Constant     */
	private static final int RESET_POSITION = -1;

	/** this is the current position in the list. */
	int position = RESET_POSITION;

	/** The wrapped exceptions. */
	ArrayList<Exception> exceptions = new ArrayList<Exception>(0);

	/**
	 * API to discover how many errors the list contains.
	 */
	@Override
	public int getErrorCount() {
		return exceptions.size();
	}

	/**
	 * Resets the position pointer so that the next call to nextError moves to
	 * the first error again.
	 */
	@Override
	public void resetErrorPosition() {
		position = RESET_POSITION;
	}

	/**
	 * Advances the position pointer in the errors list. Also returns whether or not
	 * the end of the list has been found. true = Never hit the end, can do the
	 * getErrorText or getErrorObject. false = hit the end, you cannot use
	 * getErrorText or getErrorObject without a resetErrorPosition.
	 */
	@Override
	public boolean nextError() {
		// Once the end is reached the position stays on the last entry, and further calls keep
		// returning false.
		if (position + 1 >= exceptions.size())
			return (false);
		position++;
		return (true);
	}

	/**
	 * The message of the Exception object is returned.
	 */
	@Override
	public String getErrorText() {
		Exception ex = (Exception) getErrorObject();
		return (ex.getMessage());
	}

	/**
	 * The Exception object is returned.
	 * 
	 * @return java.lang.Object
	 */
	@Override
	public Object getErrorObject() {

		if (exceptions.size() == 0)
			throw new RuntimeException("There are no errors to report!");
		// A position of -1 right after a reset is rejected here.
		if (position < 0)
			throw new RuntimeException("Error position is not set.  Use nextError() or resetErrorPosition().");
		return (exceptions.get(position));
	}

	@Override
	public String getOptionPaneMessage() {
		if (exceptions.size() == 0) {
			return "There are no errors.";
		}

		StringBuffer sb = new StringBuffer();
		Exception ex;

		for (int i = 0; i < exceptions.size(); i++) {
			ex = exceptions.get(i);
			// Messages are separated by newlines, with no trailing newline.
			if (i > 0) {
				sb.append("\n");
			}
			sb.append(ex.getMessage());
		}

		return sb.toString();
	}

	/**
	 * @return java.lang.Exception[]
	 */
	public Exception[] getExceptions() {
		Exception[] array = new Exception[exceptions.size()];
		exceptions.toArray(array);
		return array;
	}

	public void addException(Exception ex) {
		exceptions.add(ex);
	}

}
