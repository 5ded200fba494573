/*
 * Declares one read of the system's installed products, which may throw
 * ResourceUnavailableException.
 */
package com.elratia.common.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;

/**
 * Lists the products installed on the system.
 */
public interface InstalledProductsDM extends IAbstractManager {

	public InstalledProduct[] getInstalledProducts() throws ResourceUnavailableException;
}
