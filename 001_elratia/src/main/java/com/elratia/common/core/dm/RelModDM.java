package com.elratia.common.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.RelMod;

/**
 * Reads release/modification levels, registered as "COMMON.RelModDM" or
 * "NETWORK.RelModDM".
 */
public interface RelModDM extends IAbstractManager {

	/**
	 * Returns the interface version of the product libraries this manager reads.
	 */
	public RelMod retrieveInterfaceVersion() throws NoDataException, ResourceUnavailableException;

	/**
	 * Returns the version held in the given data area of the given library.
	 */
	public RelMod retrieveVersion(String libraryName, String dataAreaName) throws NoDataException, ResourceUnavailableException;
}
