/*
 * Declares storage of HostVisibility records: fetch by ObjectID or by an address and port pair,
 * list all, save, delete one, delete a list, and delete all.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.HostVisibility;

public interface HostVisibilityDM extends IAbstractManager
{
	public static final String MANAGER_NAME = "NETWORK.HostVisibilityDM";

	public HostVisibility get(ObjectID objectID) throws DataException,
			ResourceUnavailableException;

	public HostVisibility[] getList() throws DataException,
			ResourceUnavailableException;

	/**
	 * A lookup by a String address and an int port, the only key here other than ObjectID.
	 */
	public HostVisibility getByAddressPort(String address, int port)
			throws DataException, ResourceUnavailableException;

	public HostVisibility save(HostVisibility hostVisibility)
			throws ResourceUnavailableException, DataException;

	public void delete(HostVisibility hostVisibility)
			throws ResourceUnavailableException, DataException;

	/**
	 * List deletion returns an int result, whereas deleting a single entry returns void.
	 */
	public int deleteByList(HostVisibility[] hostVisibilities)
			throws ResourceUnavailableException, DataException;

	public void deleteAll() throws ResourceUnavailableException,
			DataException;
}
