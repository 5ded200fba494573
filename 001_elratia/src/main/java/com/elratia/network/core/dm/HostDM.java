/*
 * Declares storage of Host records: fetch by ProductIID, list with or without the local host, list
 * by host visibility status, save, delete one or all, and mark every host as disconnected.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.Host;

public interface HostDM extends IAbstractManager
{
	public static final String MANAGER_NAME = "NETWORK.HostDM";

	public Host get(ProductIID productIID) throws DataException,
			ResourceUnavailableException;

	public Host[] getList(boolean includeLocal) throws DataException,
			ResourceUnavailableException;

	/**
	 * The visibility status filter is a plain int, and this interface declares no constants for
	 * its values.
	 */
	public Host[] getListByHostVisibility(int status) throws DataException,
			ResourceUnavailableException;

	public Host save(Host host) throws ResourceUnavailableException,
			DataException;

	public void delete(Host host) throws ResourceUnavailableException,
			DataException;

	public void deleteAll() throws ResourceUnavailableException, DataException;

	public void setAllDisconnected() throws ResourceUnavailableException,
			DataException;
}
