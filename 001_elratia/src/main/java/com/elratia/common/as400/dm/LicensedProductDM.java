package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.LicensedProduct;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Contract of the LicensedProductDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface LicensedProductDM extends IAbstractManager {
	/**
	 * Takes no UserIdentity, unlike most managers in this package.
	 */
	public LicensedProduct[] getLicensedProducts() throws ResourceUnavailableException;
}
