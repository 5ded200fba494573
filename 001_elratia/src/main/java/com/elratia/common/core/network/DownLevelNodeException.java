/*
 * Resource-unavailable exception for a down-level node. The two-argument form attaches its cause
 * through initCause after a message-only super call.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.access.ResourceUnavailableException;

public class DownLevelNodeException extends ResourceUnavailableException {

	public DownLevelNodeException(String error) {
		super(error);
	}

	public DownLevelNodeException(String error, Throwable cause) {
		super(error);
		initCause(cause);
	}

}
