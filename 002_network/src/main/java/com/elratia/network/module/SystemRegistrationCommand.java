/*
 * Registration command whose only payload is one SystemObject; the getter returns whatever was
 * last set, or null before any set.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.SystemObject;

public class SystemRegistrationCommand extends Command {

	private SystemObject systemObject;

	public SystemObject getSystemObject() {
		return systemObject;
	}

	public void setSystemObject(SystemObject systemObject) {
		this.systemObject = systemObject;
	}

}
