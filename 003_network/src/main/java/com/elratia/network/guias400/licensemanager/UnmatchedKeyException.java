package com.elratia.network.guias400.licensemanager;

/**
 * The Class UnmatchedKeyException.
 */
public class UnmatchedKeyException extends Exception
{

	/**
	 * Instantiates a new unmatched key exception.
	 */
	public UnmatchedKeyException()
	{
		super();
	}

	/**
	 * Instantiates a new unmatched key exception.
	 *
	 * @param text the text
	 */
	public UnmatchedKeyException(String text)
	{
		super(text);
	}

	/**
	 * Instantiates a new unmatched key exception.
	 *
	 * @param cause the cause
	 */
	public UnmatchedKeyException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Instantiates a new unmatched key exception.
	 *
	 * @param text the text
	 * @param cause the cause
	 */
	public UnmatchedKeyException(String text, Throwable cause)
	{
		super(text, cause);
	}
}
