/*
 * Common envelope-exception parent of the refused, verification and forwarding failures; it adds
 * nothing beyond forwarding its constructor arguments.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.tl.Envelope;

public class UndeliverableEnvelopeException extends EnvelopeException
{
	public UndeliverableEnvelopeException(String message, Envelope envelope)
	{
		super(message, envelope);
	}

	public UndeliverableEnvelopeException(String message, Envelope envelope, Throwable t)
	{
		super(message, envelope, t);
	}
}
