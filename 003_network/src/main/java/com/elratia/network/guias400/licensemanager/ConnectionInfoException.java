package com.elratia.network.guias400.licensemanager;

/**
 * The Class ConnectionInfoException.
 */
public class ConnectionInfoException extends Exception
{
	/**
	 * Instantiates a new connection info exception.
	 */
	public ConnectionInfoException()
	{
		super();
	}

	/**
	 * Instantiates a new connection info exception.
	 *
	 * @param text the text
	 */
	public ConnectionInfoException(String text)
	{
		super(text);
	}

	/**
	 * Instantiates a new connection info exception.
	 *
	 * @param cause the cause
	 */
	public ConnectionInfoException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Instantiates a new connection info exception.
	 *
	 * @param text the text
	 * @param cause the cause
	 */
	public ConnectionInfoException(String text, Throwable cause)
	{
		super(text, cause);
	}
}
