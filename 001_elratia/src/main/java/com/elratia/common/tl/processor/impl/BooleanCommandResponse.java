/*
 * Command response whose payload is a boxed boolean.
 */
package com.elratia.common.tl.processor.impl;

import com.elratia.common.tl.processor.CommandResponse;

public class BooleanCommandResponse extends CommandResponse {

	public BooleanCommandResponse(boolean b) {
		setResponse(new Boolean(b));
	}

	public boolean booleanValue() {
		// Throws ClassCastException or NullPointerException if setResponse later stored a
		// non-Boolean or null.
		Boolean b = (Boolean)getResponse();
		return b.booleanValue();
	}

	public String toString() {
		return "Response = " + booleanValue();
	}
}
