package com.elratia.common.core.network;

import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * NetworkConsoleReplyManager interface. Sends replies to programs waiting for an
 * answer on a message queue.
 */

public interface INetworkConsoleReplyManager {

	/**
	 * Name used to look up the reply manager.
	 */
	public final static String NAME = "COMMON.NetworkConsoleReplyManager";

	/**
	 * A given interactive user session is identified by the NCE name for which
	 * this response will be intended.
	 * 
	 * @param NCEName
	 * @param reply
	 */
	public boolean sendReplyToConsole(String NCEName, String reply)
			throws ResourceUnavailableException;
	
	public boolean sendReplyToConsole(String NCEName, String replyMessage, int fromLibIsMessageQueue, int fOverRide, int fOverRideStatus, int codedFontWidth, int datatype, int reWidth, byte[] reDatatype) throws ResourceUnavailableException;


}
