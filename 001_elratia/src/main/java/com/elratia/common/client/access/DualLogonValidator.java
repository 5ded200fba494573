/*
 * Validates a logon by handing it, on each call, to one of two validators chosen by the connection
 * option: direct connections go to the AS400 validator and every other option goes to the TL
 * validator.
 */
package com.elratia.common.client.access;

import com.elratia.common.core.access.ResourceUnavailableException;

public class DualLogonValidator implements LogonValidator {
	private AS400LogonValidator as400Validator = new AS400LogonValidator();
	private TLLogonValidator tlValidator = new TLLogonValidator();

	public DualLogonValidator() {
		super();
	}

	@Override
	public int validateLogon(ConnectionInfo userInfo) throws ResourceUnavailableException {
		if (userInfo.getConnectOption() == ConnectionInfo.DIRECT_CONNECT) {
			return as400Validator.validateLogon(userInfo);
		} else {
			return tlValidator.validateLogon(userInfo);
		}
	}
}
