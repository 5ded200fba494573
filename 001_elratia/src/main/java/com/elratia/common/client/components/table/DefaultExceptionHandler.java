package com.elratia.common.client.components.table;

/**
 * Reports an exception by its own message and always asks for the window to close.
 */
public class DefaultExceptionHandler implements ExceptionHandler
{
	public DefaultExceptionHandler() {
	}

	public String getMessage(Exception ex)
	{
		return ex.getMessage();
	}

	public boolean closeWindow(Exception ex)
	{
		return true;
	}
}
