/*
 * Reply to a system re-registration command: it carries the system as received, with its old ID,
 * and the system stored under its new ID. The second is null when re-registration failed or the
 * system was unknown.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.SystemObject;

public class SystemReRegistrationResponse extends CommandResponse {


	private SystemObject originalSystemObject;


	private SystemObject registeredSystemObject;


	public SystemObject getOriginalSystemObject() {
		return originalSystemObject;
	}


	public SystemObject getRegisteredSystemObject() {
		return registeredSystemObject;
	}


	public void setOriginalSystemObject( SystemObject originalSystemObject ) {
		this.originalSystemObject = originalSystemObject;
	}


	public void setRegisteredSystemObject( SystemObject registeredSystemObject ) {
		this.registeredSystemObject = registeredSystemObject;
	}

}
