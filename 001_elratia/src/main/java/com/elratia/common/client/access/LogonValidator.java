package com.elratia.common.client.access;

import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Implementations report how many days remain before the password expires, and signal an expired
 * password by throwing.
 */
public interface LogonValidator {
	/**
	 * This method should validate a logon attempt and return the number of days
	 * left before the password will expire. Return 0 to indicate that the password
	 * won't expire soon. When the password is expired, throw an exception.
	 * 
	 * @param userInfo
	 * @return Number of days until password expires, 0 for none.
	 * @throws ResourceUnavailableException
	 */
	public int validateLogon(ConnectionInfo userInfo) throws ResourceUnavailableException;
}
