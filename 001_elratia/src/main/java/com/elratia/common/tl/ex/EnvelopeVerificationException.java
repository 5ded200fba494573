/*
 * Undeliverable-envelope subtype with no state of its own; the two-argument constructor passes an
 * explicit null cause to the base.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.tl.Envelope;

public class EnvelopeVerificationException extends UndeliverableEnvelopeException
{

	public EnvelopeVerificationException(String message, Envelope envelope)
	{
		super(message, envelope, null);
	}

	public EnvelopeVerificationException(String message, Envelope envelope, Throwable t)
	{
		super(message, envelope, t);
	}
}
