package com.elratia.common.core.network;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.busobj.UserIdentity;

import java.sql.Timestamp;

/**
 * Action manager for packets, registered as "NETWORK.PacketAM".
 */
public interface PacketAM extends IAbstractManager {

	/**
	 * Sets the thread that is woken up when packets are ready to be distributed.
	 */
	public void setThreadToNotify(IWakeup threadToNotify);

	public boolean isCanChangeInstallDateTime(Packet packet);

	public void changeInstallDateTime(Packet packet, Timestamp installDateTime, UserIdentity userID)
			throws PacketActionException, ActionFailedException;

	/**
	 * Throws PacketActionException when the packet can not be reversed; returns its distributions.
	 */
	public PacketDistribution[] validateForReverse(Packet packet) throws PacketActionException, ActionFailedException;

	public void reverse(Packet packet, UserIdentity userID) throws PacketActionException, ActionFailedException;

	/**
	 * Throws PacketActionException when the packet can not be sent again; returns its distributions.
	 */
	public PacketDistribution[] validateForResend(Packet packet) throws PacketActionException, ActionFailedException;

	public void resend(Packet packet, UserIdentity userID) throws PacketActionException, ActionFailedException;

	public void delete(Packet packet) throws PacketActionException, ActionFailedException;

	/**
	 * Removes the history of the packet's distributions.
	 */
	public void purgeHistory(Packet packet) throws PacketActionException, ActionFailedException;
}
