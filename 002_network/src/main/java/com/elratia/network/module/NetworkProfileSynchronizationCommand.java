/*
 * Carries one Network Profile and a change type for the receiver to apply. The setter rejects
 * every value except the two constants, so a stored change type is only ever 0 (update) or 1
 * (delete).
 */
package com.elratia.network.module;

import com.elratia.network.core.busobj.NetworkProfile;

/**
 * Tells a receiver to save or delete one Network Profile so its profiles match the Host's.
 */
public class NetworkProfileSynchronizationCommand extends SynchronizationCommand
{
	public static final int CHANGE_TYPE_UPDATE = 0;
	public static final int CHANGE_TYPE_DELETE = 1;

	private NetworkProfile networkProfile;

	/**
	 * Starts at 0, the update constant, until setChangeType is called.
	 */
	private int changeType;

	public int getChangeType()
	{
		return changeType;
	}

	public NetworkProfile getNetworkProfile()
	{
		return networkProfile;
	}

	public void setChangeType(int changeType)
	{
		if (changeType != CHANGE_TYPE_UPDATE && changeType != CHANGE_TYPE_DELETE)
		{
			throw new IllegalArgumentException("Change Type " + changeType + " is not valid.");
		}
		this.changeType = changeType;
	}

	public void setNetworkProfile(NetworkProfile networkProfile)
	{
		this.networkProfile = networkProfile;
	}
}
