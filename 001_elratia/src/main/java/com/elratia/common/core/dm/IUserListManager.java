package com.elratia.common.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Lists the user names known on a server.
 */
public interface IUserListManager extends IAbstractManager {

	/**
	 * Returns the user names that match the criteria; null or empty criteria returns every user.
	 */
	public String[] getUsers(UserIdentity identity, String criteria) throws ResourceUnavailableException;
}
