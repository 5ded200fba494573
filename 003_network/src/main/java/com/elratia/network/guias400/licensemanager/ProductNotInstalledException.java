package com.elratia.network.guias400.licensemanager;

/**
 * The Class ProductNotInstalledException.
 */
public class ProductNotInstalledException extends Exception
{
	/**
	 * Instantiates a new product not installed exception.
	 */
	public ProductNotInstalledException()
	{
		super();
	}

	/**
	 * Instantiates a new product not installed exception.
	 *
	 * @param text the text
	 */
	public ProductNotInstalledException(String text)
	{
		super(text);
	}

	/**
	 * Instantiates a new product not installed exception.
	 *
	 * @param cause the cause
	 */
	public ProductNotInstalledException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Instantiates a new product not installed exception.
	 *
	 * @param text the text
	 * @param cause the cause
	 */
	public ProductNotInstalledException(String text, Throwable cause)
	{
		super(text, cause);
	}
}
