/*
 * Recoverable connect exception offering three recovery hints, looked up by key in a resource
 * bundle named after this class. The hints cannot be replaced, because setRecoveryOptions always
 * throws.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.core.access.RecoverableException;
import com.elratia.common.core.util.ResourceBundleHandler;

public class PeerInitialConnectException extends PeerConnectException implements RecoverableException
{

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PeerInitialConnectException.class.getName());

	public PeerInitialConnectException(String message)
	{
		super(message);
	}

	public PeerInitialConnectException(String message, Throwable throwable)
	{
		super(message);
		initCause(throwable);
	}

	@Override
	public String[] getRecoveryOptions()
	{
		// A new array is built on each call, so a caller that edits the result does not change
		// what later calls return.
		String[] recoveryOptions = new String[3];
		recoveryOptions[0] = rbh.getMsg("verify_addr_port");
		recoveryOptions[1] = rbh.getMsg("verify_remote_peer_running");
		recoveryOptions[2] = rbh.getMsg("verify_firewall_blocking");

		return recoveryOptions;
	}

	@Override
	public void setRecoveryOptions(String[] options)
	{
		throw new UnsupportedOperationException("Recovery Options for this exception are hardcoded.");
	}

}
