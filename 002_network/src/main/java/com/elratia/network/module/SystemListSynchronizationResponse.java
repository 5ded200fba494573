/*
 * Stores the given array as the response payload, which is read back through getResponse.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

public class SystemListSynchronizationResponse extends CommandResponse {

	public SystemListSynchronizationResponse(Object[] systemList) {
		setResponse(systemList);
	}
}
