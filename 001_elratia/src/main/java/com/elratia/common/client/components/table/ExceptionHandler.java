package com.elratia.common.client.components.table;

/**
 * Decides how a {@link SortableTable} reports an exception of a registered class that stopped a
 * reload.
 */
public interface ExceptionHandler
{
	/**
	 * @return the text added to the error message
	 */
	public String getMessage(Exception ex);

	/**
	 * @return true when the table's window closes after the error
	 */
	public boolean closeWindow(Exception ex);
}
