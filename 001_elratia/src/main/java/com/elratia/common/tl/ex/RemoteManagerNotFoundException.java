package com.elratia.common.tl.ex;

import com.elratia.common.core.access.ManagerNotFoundException;
import com.elratia.common.tl.PeerDescriptor;

import java.io.Serializable;

/**
 * This exception extends the ManagerNotFoundException, but in addition will contain a PeerDescriptor and a
 * reason-code.This allow a remote request to provide more information back to the calling peer
 */
public class RemoteManagerNotFoundException extends ManagerNotFoundException implements Serializable
{
	private static final long serialVersionUID = 368148106277615850L;

	/**
	 * Extended codes that select the message built by getMessage; any other value uses the default
	 * text.
	 */
	public static final int NO_EXTENDED_ERROR = 0;
	public static final int PEER_NOT_CONNECTED = 1;
	public static final int AMBIGOUS_MATCH = 2;
	public static final int NO_PROVIDER = 3;
	public static final int SPECIAL_MESSAGE = 4;

	/**
	 * Used only with SPECIAL_MESSAGE.
	 */
	private String message;

	private PeerDescriptor who;
	private int extendedErrorCode;

	public RemoteManagerNotFoundException(PeerDescriptor who, String managerName, int extendedErrorCode)
	{
		this(who, managerName, extendedErrorCode, null);
	}

	/**
	 * This constructor takes information about why the Remote Manager could not be found. This constructor of the
	 * exception is used when you wish to provide details about why the exception could not be found that does not fall
	 * into one of the standard <var>PEER_NOT_CONNECTED</var>, <var>AMBIGOUS_MATCH</var>,
	 * <var>NO_PROVIDER</var> message. Here, you can provide your own message as to why you were unable to locate the
	 * manager, which will be returned by the <code>getMessage()</code> method.
	 */
	public RemoteManagerNotFoundException(String managerName, String message, Throwable t)
	{
		// The message is set after delegation, so a message from the superclass does not cover it.
		this((PeerDescriptor) null, managerName, SPECIAL_MESSAGE, t);

		this.message = message;
	}

	public RemoteManagerNotFoundException(PeerDescriptor peerDesc, String managerName, int extendedErrorCode,
		Throwable throwable)
	{
		super(managerName, throwable);

		this.extendedErrorCode = extendedErrorCode;

		// A null descriptor becomes an empty one, so getPeerDescriptor never returns null.
		if (peerDesc != null)
			this.who = peerDesc;
		else this.who = new PeerDescriptor();
	}

	public PeerDescriptor getPeerDescriptor()
	{
		return this.who;
	}

	public int getExtendedErrorCode()
	{
		return this.extendedErrorCode;
	}

	/**
	 * The text is built from the code each time it is called, not from the message held by the
	 * superclass.
	 */
	@Override
	public String getMessage()
	{
		switch (this.extendedErrorCode)
		{
			case NO_EXTENDED_ERROR:
			{
				return "The Data Manager " + getManagerName() + " is not available on peer " + this.who;
			}
			case PEER_NOT_CONNECTED:
			{
				return "The peer " + this.who + " is not currently connected, and is unable to provide the data manager "
					+ getManagerName();
			}
			case AMBIGOUS_MATCH:
			{
				return "Two or more peers match the criteria for " + this.who
					+ ", a non-unique provider could not be found for the data manager " + getManagerName();
			}
			case NO_PROVIDER:
			{
				return "None of the connected servers is able to provide access to " + getManagerName();
			}
			case SPECIAL_MESSAGE:
			{
				return "Unable to access the Data Manager " + getManagerName() + "\n" + this.message;
			}
			default:
			{
				return "Unable to access the Data Manager " + getManagerName() + " on peer " + this.who;
			}
		}
	}
}
