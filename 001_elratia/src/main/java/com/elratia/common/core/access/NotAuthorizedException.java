/*
 * Checked exception for a refused operation; the two-argument form builds the message first, then
 * attaches its cause through initCause.
 */
package com.elratia.common.core.access;

public class NotAuthorizedException extends Exception
{
    private static final long serialVersionUID = 4546899311304868920L;

    public NotAuthorizedException(String message)
    {
        super(message);
    }

    public NotAuthorizedException(String message, Throwable throwable)
    {
        super(message);
        initCause(throwable);
    }
}
