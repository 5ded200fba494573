/*
 * Subtype of EnvelopeException that adds nothing; its constructors pass the message, envelope and
 * optional cause straight to the base.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.tl.Envelope;

public class EnvelopeProcessingException extends EnvelopeException
{
	public EnvelopeProcessingException(String message, Envelope envelope)
	{
		super(message, envelope);
	}

	public EnvelopeProcessingException(String message, Envelope envelope, Throwable t)
	{
		super(message, envelope, t);
	}
}
