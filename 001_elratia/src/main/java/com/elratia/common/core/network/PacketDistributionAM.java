package com.elratia.common.core.network;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.busobj.UserIdentity;

import java.sql.Timestamp;

/**
 * Action manager for packet distributions, registered as "NETWORK.PacketDistributionAM".
 */
public interface PacketDistributionAM extends IAbstractManager {

	/**
	 * Sets the thread that is woken up when distributions are ready to be processed.
	 */
	public void setThreadToNotify(IWakeup threadToNotify);

	/**
	 * Installs the distribution through the packet installer of its product.
	 */
	public void install(PacketDistribution pd) throws ActionFailedException;

	public void reverse(PacketDistribution pd, UserIdentity userID) throws PacketActionException, ActionFailedException;

	/**
	 * Throws PacketActionException when the distribution can not be reversed.
	 */
	public void validateForReverse(PacketDistribution pd) throws PacketActionException, ActionFailedException;

	public void changeInstallDateTime(PacketDistribution pd, Timestamp installDateTime, UserIdentity userID)
			throws PacketActionException, ActionFailedException;

	public void resend(PacketDistribution pd, UserIdentity userID) throws PacketActionException, ActionFailedException;
}
