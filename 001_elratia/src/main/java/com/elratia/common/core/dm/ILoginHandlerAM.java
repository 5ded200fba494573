package com.elratia.common.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Checks user names and passwords against the server a peer runs on.
 */
public interface ILoginHandlerAM extends IAbstractManager {

	/**
	 * A null from validateUser means valid; check isSystemAvailable first.
	 */
	public String getServerName();

	/**
	 * Returns whether the server can be reached to validate users.
	 */
	public boolean isSystemAvailable();

	/**
	 * Validates the user on the server; returns null when the user is valid, else a message telling
	 * why not.
	 */
	public String validateUser(String username, char[] password) throws ResourceUnavailableException;
}
