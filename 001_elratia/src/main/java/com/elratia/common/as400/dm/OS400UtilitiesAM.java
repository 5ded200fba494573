package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Contract of the OS400UtilitiesAM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400UtilitiesAM extends IAbstractManager {
	/**
	 * Answers with a plain boolean, so no exception explains why a check came back false.
	 */
	public boolean objectExists(UserIdentity identity, String object, String library, String type);
}
