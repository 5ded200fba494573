package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.SystemObject;

/**
 * Carries a system as the Host registered it, so the receiving peer stores the same System
 * Instance ID.
 */
public class SystemSynchronizationCommand extends Command {

	/**
	 * Read by SystemSynchronizationProcessor without a null check, so it must be set before the
	 * command is sent.
	 */
	private SystemObject systemObject;

	public SystemObject getSystemObject() {
		return systemObject;
	}

	public void setSystemObject(SystemObject systemObject) {
		this.systemObject = systemObject;
	}
}
