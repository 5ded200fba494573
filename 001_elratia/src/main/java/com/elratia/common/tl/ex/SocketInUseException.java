/*
 * Narrower socket startup failure that keeps the parent's port message but replaces its three
 * recovery hints with three of its own. Each getRecoveryOptions call builds a new array, and
 * setRecoveryOptions always throws.
 */
package com.elratia.common.tl.ex;

import com.elratia.common.core.access.RecoverableException;
import com.elratia.common.core.util.ResourceBundleHandler;

public class SocketInUseException extends SocketStartupException implements RecoverableException
{
	/**
	 * This field is separate from the parent's private bundle, so the keys are looked up in this
	 * class's own bundle.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SocketInUseException.class.getName());

	public SocketInUseException(int port)
	{
		// Delegates with a null cause.
		this(port, null);
	}

	public SocketInUseException(int port, Throwable throwable)
	{
		super(port, throwable);
	}

	@Override
	public String[] getRecoveryOptions()
	{
		String[] recoveryOptions = new String[3];
		recoveryOptions[0] = rbh.getMsg("end_process_using_port");
		recoveryOptions[1] = rbh.getMsg("verify_dup_instance");
		recoveryOptions[2] = rbh.getMsg("use_diff_port");

		return recoveryOptions;
	}

	@Override
	public void setRecoveryOptions(String[] options)
	{
		throw new UnsupportedOperationException("Recovery Options for this exception are hardcoded.");
	}
}
