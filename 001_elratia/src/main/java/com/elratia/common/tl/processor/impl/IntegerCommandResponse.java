/*
 * Command response carrying a boxed int.
 */
package com.elratia.common.tl.processor.impl;

import com.elratia.common.tl.processor.CommandResponse;

public class IntegerCommandResponse extends CommandResponse {

	public IntegerCommandResponse(int i) {
		setResponse(new Integer(i));
	}

	public int intValue() {
		// Fails if setResponse replaced the Integer with another type or with null.
		Integer i = (Integer)getResponse();
		return i.intValue();
	}

	public String toString() {
		return "Response = " + intValue();
	}
}
