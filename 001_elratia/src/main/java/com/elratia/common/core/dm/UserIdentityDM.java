package com.elratia.common.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Stores the user identities (with their profiles for other systems) by login user name,
 * registered as "COMMON.UserIdentityDM".
 */
public interface UserIdentityDM extends IAbstractManager {

	/**
	 * Keyed by login user name; save and delete act on the whole identity with its profiles for
	 * other systems.
	 */
	public UserIdentity getIdentity(String loginUsername) throws ResourceUnavailableException, DataException;

	public void save(UserIdentity identity) throws ResourceUnavailableException, DataException;

	public void delete(UserIdentity identity) throws ResourceUnavailableException, DataException;
}
