/*
 * Connect failure stating that one peer cannot resolve another's address. It keeps both address
 * strings and uses them in its message and in its recovery hints, which come from a bundle named
 * after this class. The hints cannot be replaced, because setRecoveryOptions always throws.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.core.access.RecoverableException;
import com.elratia.common.core.util.ResourceBundleHandler;

public class UnknownPeerException extends PeerConnectException implements RecoverableException
{

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UnknownPeerException.class.getName());

	private String localAddress;
	private String remoteAddress;

	public UnknownPeerException(String localAddress, String remoteAddress)
	{
		// With local "a" and remote "b", the message reads "The peer a is unable to resolve the
		// address for peer b".
		super("The peer " + localAddress + " is unable to resolve the address for peer " + remoteAddress);

		this.localAddress = localAddress;
		this.remoteAddress = remoteAddress;
	}

	/**
	 * Return the address of the peer that was unable to resolve the remote address.
	 */
	public String getLocalAddress()
	{
		return this.localAddress;
	}

	/**
	 * Return the address of the peer we were trying to connect to.
	 */
	public String getRemoteAddress()
	{
		return this.remoteAddress;
	}

	@Override
	public String[] getRecoveryOptions()
	{
		String[] recoveryOptions = new String[3];
		// The first two hints pass the addresses to getMsg as extra arguments; the third takes no
		// arguments.
		recoveryOptions[0] = rbh.getMsg("consult_network_admin", this.remoteAddress);
		recoveryOptions[1] = rbh.getMsg("config_hosts", this.localAddress, this.remoteAddress);
		recoveryOptions[2] = rbh.getMsg("use_numeric_address");

		return recoveryOptions;
	}

	@Override
	public void setRecoveryOptions(String[] options)
	{
		throw new UnsupportedOperationException("Recovery Options for this exception are hardcoded.");
	}

}
