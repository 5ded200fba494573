/*
 * Ends, holds or releases a running job on behalf of a user; every action may throw
 * ResourceUnavailableException.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.as400.busobj.OS400ActiveJobProxy;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Actions on IBM i jobs. Registered as "COMMON.OS400JobAM".
 */
public interface OS400JobAM extends IAbstractManager {
	/**
	 * The int endOption is handed to the end request unchanged.
	 */
	public void end(UserIdentity identity, OS400ActiveJobProxy job, int endOption) throws ResourceUnavailableException;

	/**
	 * The holdSpooledFiles flag decides whether the job's spooled files are held along with the
	 * job.
	 */
	public void hold(UserIdentity identity, OS400ActiveJobProxy job, boolean holdSpooledFiles)
			throws ResourceUnavailableException;

	public void release(UserIdentity identity, OS400ActiveJobProxy job) throws ResourceUnavailableException;
}
