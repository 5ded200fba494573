package com.elratia.common.core.dm;

import com.elratia.common.core.access.IAbstractManager;

/**
 * Tells which of the supported products are installed, by application index. Registered as
 * "COMMON.ProductSupportDM".
 */
public interface ProductSupportDM extends IAbstractManager {

	/**
	 * appIndex selects a supported product.
	 */
	public boolean isInstalled(int appIndex);
}
