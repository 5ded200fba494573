/*
 * Command response whose payload is the system description passed to its constructor.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

public class SystemInformationResponse extends CommandResponse {

	public SystemInformationResponse(Object system) {
		super();
		setResponse(system);
	}

}
