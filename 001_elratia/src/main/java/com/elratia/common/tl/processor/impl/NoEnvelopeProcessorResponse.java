/*
 * Throwable response that carries a message as a RuntimeException; getMessage reads that
 * exception's message back.
 */
package com.elratia.common.tl.processor.impl;

public class NoEnvelopeProcessorResponse extends ThrowableCommandResponse {

	public NoEnvelopeProcessorResponse(String message) {
		super(new RuntimeException(message));
	}

	public String getMessage() {
		return getThrowable().getMessage();
	}

	public String toString() {
		return "NoEnvelopeProcessorResponse: " + getMessage();
	}
}
