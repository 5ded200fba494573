package com.elratia.common.server.busobj;

/** Contains attributes specific to a Linux server. */
public class LinuxServer extends Server {

	/**
	 * Kept fixed so serialized servers stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;
}
