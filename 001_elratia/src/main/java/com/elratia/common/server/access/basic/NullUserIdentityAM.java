/*
 * Acts as a UserIdentityAM that ignores the system name and returns the whole identity container
 * it was given.
 */
package com.elratia.common.server.access.basic;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.UserIdentityAM;
import com.elratia.common.core.util.ValidationHelper;

public class NullUserIdentityAM extends AbstractManager implements UserIdentityAM
{
	public NullUserIdentityAM()
	{
		setName("COMMON.UserIdentityAM");
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.dm.UserIdentityAM#findIdentity(com.elratia.common.core.busobj.UserIdentity, java.lang.String)
	 */
	public UserIdentity findIdentity(UserIdentity allIdentities, String systemName)
	{
		ValidationHelper.checkForNull("User Identity", allIdentities);

		// Callers receive the same object for every system name once the null check has passed.
		return allIdentities;
	}
}
