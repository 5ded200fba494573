package com.elratia.network.guias400.licensemanager;

/**
 * The Class SkippedDuplicateException.
 */
public class SkippedDuplicateException extends Exception
{
	/**
	 * Instantiates a new skipped duplicate exception.
	 */
	public SkippedDuplicateException()
	{
		super();
	}

	/**
	 * Instantiates a new skipped duplicate exception.
	 *
	 * @param text the text
	 */
	public SkippedDuplicateException(String text)
	{
		super(text);
	}

	/**
	 * Instantiates a new skipped duplicate exception.
	 *
	 * @param cause the cause
	 */
	public SkippedDuplicateException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Instantiates a new skipped duplicate exception.
	 *
	 * @param text the text
	 * @param cause the cause
	 */
	public SkippedDuplicateException(String text, Throwable cause)
	{
		super(text, cause);
	}
}
