package com.elratia.common.core.network;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Converts dates to the date format of the system.
 */
public interface INetworkDateManager extends IAbstractManager {

	/**
	 * Converts a date in YMD format to the system date format.
	 */
	public String getDateSystemFormat(String dateYMDFormat) throws ResourceUnavailableException;
}
