package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.SystemObject;

/**
 * Reply to a System Registration Command; its payload is the registered System Object, or null
 * when the system could not be registered.
 */
public class SystemRegistrationResponse extends CommandResponse {

	/**
	 * A null systemObject is passed through and signals that registration failed.
	 */
	public SystemRegistrationResponse(SystemObject systemObject) {
		setResponse(systemObject);
	}
}
