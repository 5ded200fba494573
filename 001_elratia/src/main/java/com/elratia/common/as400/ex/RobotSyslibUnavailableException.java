package com.elratia.common.as400.ex;

import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * The product's system library (its release/modification data) cannot be reached on the IBM i.
 */
public class RobotSyslibUnavailableException extends ResourceUnavailableException {
	private static final long serialVersionUID = 1L;

	/**
	 * As a ResourceUnavailableException, it is also caught by handlers of that wider type.
	 */
	public RobotSyslibUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
