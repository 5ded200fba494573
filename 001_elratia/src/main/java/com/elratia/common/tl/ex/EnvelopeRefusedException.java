/*
 * Undeliverable-envelope subtype with no state; both constructors forward the message, envelope
 * and optional cause unchanged.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.tl.Envelope;

public class EnvelopeRefusedException extends UndeliverableEnvelopeException
{

	public EnvelopeRefusedException(String message, Envelope envelope)
	{
		super(message, envelope);
	}

	public EnvelopeRefusedException(String message, Envelope envelope, Throwable t)
	{
		super(message, envelope, t);
	}
}
