package com.elratia.common.client.util;

import com.elratia.common.core.busobj.UserIdentity;

/**
 * The identity of the user of this client: one UserIdentity that holds the identities the user
 * signed on with at each connected system.
 */
public class CurrentUser
{
	private static final CurrentUser instance = new CurrentUser();

	/**
	 * Starts as an empty identity, so it is never null unless setIdentity is passed null.
	 */
	private UserIdentity identity = new UserIdentity();

	private CurrentUser()
	{
	}

	public static CurrentUser getInstance()
	{
		return instance;
	}

	/**
	 * Synchronized so that a replaced identity is seen by every thread.
	 */
	public synchronized UserIdentity getIdentity()
	{
		return identity;
	}

	public synchronized void setIdentity(UserIdentity identity)
	{
		this.identity = identity;
	}
}
