/*
 * Checked exception that carries a message and, optionally, the exception that caused an
 * envelope-processing failure.
 */
package com.elratia.common.tl.module;

public class EnvelopeProcessingException extends Exception {

	public EnvelopeProcessingException(String message) {
		super(message);
	}

	public EnvelopeProcessingException(String message, Exception cause) {
		super(message, cause);
	}

}
