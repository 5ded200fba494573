/*
 * Holds a system object and a peer ID in two plain fields with getters and setters. Each field
 * starts null and can be set on its own, with no checks.
 */
package com.elratia.network.module;

import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.SystemObject;

/**
 * SystemReRegistrationCommand carries a re-registered system, along with a host to ignore.
 */
public class SystemReRegistrationCommand extends Command {

	private SystemObject systemObject;
	private PeerID ignoreHost;

	public SystemObject getSystemObject() {
		return systemObject;
	}

	public PeerID getIgnoreHost() {
		return ignoreHost;
	}

	public void setSystemObject(SystemObject systemObject) {
		this.systemObject = systemObject;
	}

	public void setIgnoreHost(PeerID ignoreHost) {
		this.ignoreHost = ignoreHost;
	}
}
