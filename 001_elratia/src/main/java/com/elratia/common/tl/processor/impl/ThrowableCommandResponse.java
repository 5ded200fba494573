/*
 * Command response carrying a Throwable, such as the one Processor.sendReplyException sends back.
 */
package com.elratia.common.tl.processor.impl;

import com.elratia.common.tl.processor.CommandResponse;

public class ThrowableCommandResponse extends CommandResponse {

	public ThrowableCommandResponse(Throwable t) {
		setResponse(t);
	}

	public Throwable getThrowable() {
		return (Throwable)getResponse();
	}

	public String toString() {
		Throwable t = getThrowable();
		// Fails with NullPointerException if the stored response is null.
		return "ThrowableCommandResponse: " + t.getClass().getName() + ": " + t.getMessage();
	}
}
