package com.elratia.network.guias400.licensemanager;

/**
 * The Class LicenseInstallationException.
 */
public class LicenseInstallationException extends Exception
{

	/**
	 * Instantiates a new license installation exception.
	 */
	public LicenseInstallationException()
	{
		super();
	}

	/**
	 * Instantiates a new license installation exception.
	 *
	 * @param text the text
	 */
	public LicenseInstallationException(String text)
	{
		super(text);
	}

	/**
	 * Instantiates a new license installation exception.
	 *
	 * @param cause the cause
	 */
	public LicenseInstallationException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Instantiates a new license installation exception.
	 *
	 * @param text the text
	 * @param cause the cause
	 */
	public LicenseInstallationException(String text, Throwable cause)
	{
		super(text, cause);
	}
}
