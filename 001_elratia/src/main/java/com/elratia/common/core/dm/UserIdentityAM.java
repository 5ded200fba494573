package com.elratia.common.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Finds the identity to use on a given system, registered as "COMMON.UserIdentityAM".
 */
public interface UserIdentityAM extends IAbstractManager {

	/**
	 * Returns the identity to use for the named system, starting from the given identity.
	 */
	public UserIdentity findIdentity(UserIdentity identity, String systemName) throws ActionFailedException;
}
