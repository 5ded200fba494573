package com.elratia.common.tl.ex;

/**
 * More than one peer matches a search that must name exactly one.
 */
public class NotUniqueException extends Exception
{
	private static final long serialVersionUID = 1880529094462406013L;

	/**
	 * Checked, so every search caller must handle the ambiguous case.
	 */
	public NotUniqueException(String message)
	{
		super(message);
	}
}
