package com.elratia.common.core.access;

/**
 * A list of errors with a cursor: resetErrorPosition, then nextError and getErrorText or
 * getErrorObject for each error.
 */
public interface ErrorList {

	public int getErrorCount();

	public void resetErrorPosition();

	/**
	 * Moves to the next error; returns false when none are left.
	 */
	public boolean nextError();

	public String getErrorText();

	public Object getErrorObject();

	public String getOptionPaneMessage();
}
