package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.SystemObject;

/**
 * Reply to a System Synchronization Command; its payload is the System Object as the receiver
 * stored it, or null when it could not be stored.
 */
public class SystemSynchronizationResponse extends CommandResponse {

	/**
	 * A null systemObject is passed through and tells the sender that storing failed.
	 */
	public SystemSynchronizationResponse(SystemObject systemObject) {
		setResponse(systemObject);
	}
}
