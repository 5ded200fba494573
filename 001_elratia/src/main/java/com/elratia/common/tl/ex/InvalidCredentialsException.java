package com.elratia.common.tl.ex;

/**
 * A peer refused the credentials presented with a connect request.
 */
public class InvalidCredentialsException extends PeerConnectException
{
	private static final long serialVersionUID = -2815004374617926734L;

	public InvalidCredentialsException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace survives.
	 */
	public InvalidCredentialsException(String message, Throwable throwable)
	{
		super(message, throwable);
	}
}
