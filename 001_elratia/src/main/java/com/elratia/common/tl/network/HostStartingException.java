package com.elratia.common.tl.network;

import com.elratia.common.tl.ex.PeerConnectException;

/**
 * This exception is to be thrown if the host sends a
 * response back to a requester indicating that the client
 * shouldn't perform any further action because the host in
 * question is currently in the process of starting up.
 */
public class HostStartingException extends PeerConnectException {

	/**
	 * The message is passed unchanged to the superclass; the second form also keeps the underlying
	 * cause.
	 */
	public HostStartingException(String msg) {
		super(msg);
	}
	
	public HostStartingException(String msg, Throwable t) {
		super(msg, t);
	}
}
