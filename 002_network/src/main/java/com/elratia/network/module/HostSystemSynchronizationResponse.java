package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.SystemObject;

/**
 * The response to a HostSystemSynchronizationCommand, carrying the System
 * Object of the Host.
 */
public class HostSystemSynchronizationResponse extends CommandResponse {

	private SystemObject hostSystemObject;
	
    public HostSystemSynchronizationResponse() {
    }

	/**
	 * @return the hostSystemObject
	 */
	public SystemObject getHostSystemObject() {
		// Null when the Host could not read its own System Object; the receiver then only logs a
		// warning.
		return hostSystemObject;
	}

	/**
	 * @param hostSystemObject the hostSystemObject to set
	 */
	public void setHostSystemObject(SystemObject hostSystemObject) {
		this.hostSystemObject = hostSystemObject;
	}

}
