package com.elratia.common.core.alert;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.busobj.Proxy;

/**
 * Lists the recipients (devices and groups) of the alert product, registered as
 * "COMMON.RecipientDM".
 */
public interface RecipientDM extends IAbstractManager {

	/**
	 * Returns the two-way paging devices.
	 */
	public Proxy[] getPage2WayDevicesAsProxies();
}
