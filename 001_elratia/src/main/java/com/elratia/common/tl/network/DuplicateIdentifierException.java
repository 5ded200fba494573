package com.elratia.common.tl.network;

/**
 * Two connected Hosts answer to the same identifier.
 */
public class DuplicateIdentifierException extends Exception
{
	private static final long serialVersionUID = 5113968711839592871L;

	/**
	 * Checked, so code that connects Hosts must handle the clash explicitly.
	 */
	public DuplicateIdentifierException(String message)
	{
		super(message);
	}
}
