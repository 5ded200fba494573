/*
 * Unchecked exception carrying only a message, with no cause constructor.
 */
package com.elratia.common.tl.ex;

public class ObjectExpiredException extends RuntimeException
{
	public ObjectExpiredException(String message)
	{
		super(message);
	}
}
