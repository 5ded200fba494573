/*
 * Startup exception for a listen socket that could not be opened, with a message built from the
 * port. It gives three fixed recovery hints from a bundle named after this class, and
 * setRecoveryOptions always throws.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.core.access.RecoverableException;
import com.elratia.common.core.util.ResourceBundleHandler;

public class SocketStartupException extends PeerStartupException implements RecoverableException
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SocketStartupException.class.getName());

	public SocketStartupException(int port)
	{
		this(port, null);
	}

	public SocketStartupException(int port, Throwable throwable)
	{
		// For port 8080 the message reads "Unable to create a listen-socket on port 8080".
		super("Unable to create a listen-socket on port " + port, throwable);
	}

	@Override
	public String[] getRecoveryOptions()
	{

		String[] recoveryOptions = new String[3];
		recoveryOptions[0] = rbh.getMsg("verify_port_not_used");
		recoveryOptions[1] = rbh.getMsg("verify_user_auth");
		recoveryOptions[2] = rbh.getMsg("verify_firewall");

		return recoveryOptions;
	}

	@Override
	public void setRecoveryOptions(String[] options)
	{
		throw new UnsupportedOperationException("Recovery Options for this exception are hardcoded.");
	}
}
