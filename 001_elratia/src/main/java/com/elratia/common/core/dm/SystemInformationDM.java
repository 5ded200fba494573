package com.elratia.common.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Information about the system a peer runs on, registered as "COMMON.SystemInformationDM".
 */
public interface SystemInformationDM extends IAbstractManager {

	/**
	 * Returns the identifier of the machine that licences are bound to.
	 */
	public String getHardwareIdentifier() throws ResourceUnavailableException;

	/**
	 * Licences are bound to getHardwareIdentifier, not to this name.
	 */
	public String getSystemName() throws ResourceUnavailableException;
}
