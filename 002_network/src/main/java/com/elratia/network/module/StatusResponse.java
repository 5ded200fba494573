/*
 * Command response whose payload is the given array of StatusRequest objects, stored through
 * setResponse.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.StatusRequest;

public class StatusResponse extends CommandResponse {
	
	public StatusResponse(StatusRequest[] requestList) {
		super();
		setResponse(requestList);
	}
}
