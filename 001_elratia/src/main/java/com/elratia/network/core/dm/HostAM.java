/*
 * Declares host-level actions: a license check that returns nothing, so any problem surfaces only
 * as an exception, and a save of a Host that returns the saved Host.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.Host;

public interface HostAM extends IAbstractManager
{
	public static final String MANAGER_NAME = "NETWORK.HostAM";

	public abstract void checkHostLicense() throws ResourceUnavailableException, ActionFailedException;

	public abstract Host saveAndNotify(Host host) throws ResourceUnavailableException, ActionFailedException;
}
