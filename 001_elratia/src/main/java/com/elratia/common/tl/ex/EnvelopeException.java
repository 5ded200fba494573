/*
 * Base checked exception that carries the envelope in use when a failure occurred.
 * createLocalException makes a shallow clone that shares the envelope, takes its stack trace at
 * the call site, and points its cause back at the original. getCause reports that cause in place
 * of any cause given to the constructor.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.tl.Envelope;

import java.io.Serializable;

public class EnvelopeException extends Exception implements Serializable, Cloneable
{

	private static final long serialVersionUID = 1207635655807014407L;
	private Envelope envelope;
	/**
	 * This field is transient, so a deserialized copy loses it and getCause falls back to the
	 * constructor's cause.
	 */
	private transient Throwable overriddenCause;

	public EnvelopeException(String message, Envelope envelope)
	{
		super(message, null);
		this.envelope = envelope;
	}

	public EnvelopeException(String message, Envelope envelope, Throwable t)
	{
		super(message, t);
		this.envelope = envelope;
	}

	/**
	 * Returns the envelope associated with this exception
	 *
	 * @return {@link Envelope }
	 */
	public Envelope getEnvelope()
	{
		return this.envelope;
	}

	@Override
	public Throwable getCause()
	{
		if (this.overriddenCause != null)
		{
			return this.overriddenCause;
		}
		else
		{
			return super.getCause();
		}
	}

	public EnvelopeException createLocalException()
	{
		EnvelopeException copy;
		try
		{
			copy = (EnvelopeException) super.clone();
			copy.overriddenCause = this;
			copy.fillInStackTrace();
			return copy;
		}
		catch (CloneNotSupportedException ex)
		{
			// Cannot happen since this class implements Cloneable.
			return null;
		}
	}
}
