package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.OS400DiskStatus;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Contract of the OS400DiskStatusDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400DiskStatusDM extends IAbstractManager {
	/**
	 * The identity passed is the user the status is read as.
	 */
	public OS400DiskStatus[] getDiskStatus(UserIdentity identity) throws ResourceUnavailableException;
}
