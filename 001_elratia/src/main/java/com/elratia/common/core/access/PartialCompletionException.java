package com.elratia.common.core.access;

import java.io.Serializable;

/**
 * A PartialCompletionException is thrown when a write request is made and has
 * only been partially completed. The payload object is carried along with the
 * exception.
 *
 */
public class PartialCompletionException extends Exception implements Serializable
{

    private Object payload;

    public PartialCompletionException(String message, Throwable cause, Object payload)
    {
        // The cause is set separately, and a null cause also blocks a later initCause.
        super(message);

        initCause(cause);

        this.payload = payload;
    }

    public Object getPayload()
    {
        return this.payload;
    }
}
