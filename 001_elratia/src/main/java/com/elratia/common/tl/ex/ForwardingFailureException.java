/*
 * Undeliverable-envelope subtype with no fields; without a cause argument it passes null as the
 * cause to the three-argument base constructor.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.tl.Envelope;

public class ForwardingFailureException extends UndeliverableEnvelopeException
{

	public ForwardingFailureException(String message, Envelope envelope)
	{
		super(message, envelope, null);
	}

	public ForwardingFailureException(String message, Envelope envelope, Throwable t)
	{
		super(message, envelope, t);
	}
}
