package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.SystemObject;

import java.sql.Connection;

/**
 * Data manager for SystemObject records, registered under MANAGER_NAME. The overloads that take a
 * Connection run on the caller's connection, so they can join work the caller already has open on
 * it.
 */
public interface SystemObjectDM extends IAbstractManager
{
	/**
	 * Name this manager is looked up by. Changing it breaks every caller that resolves the manager
	 * by this string.
	 */
	public static final String MANAGER_NAME = "NETWORK.SystemObjectDM";

	/**
	 * Returns the supplied system.
	 *
	 * @param iid
	 * @return
	 */
	public SystemObject get(SystemIID iid) throws ResourceUnavailableException, DataException;

	/**
	 * Returns the supplied system object using the supplied Connection.
	 *
	 * @param conn The supplied connection.
	 * @param iid The desired system id.
	 * @return
	 * @throws ResourceUnavailableException
	 */
	public SystemObject get(Connection conn, SystemIID iid) throws ResourceUnavailableException, DataException;

	/**
	 * Returns the system objects by given network name.
	 *
	 * @param networkName
	 * @return
	 */
	public SystemObject[] getByName(String networkName) throws ResourceUnavailableException, DataException;

	/**
	 * Returns the system objects by given alias name.
	 *
	 * @param aliasName
	 * @return
	 */
	public SystemObject[] getByAliasName(String aliasName) throws ResourceUnavailableException, DataException;

	/**
	 * Returns the system object by given hardware key.
	 *
	 * @param hardwareKey
	 * @return
	 */
	public SystemObject getByHardwareKey(String hardwareKey) throws ResourceUnavailableException, DataException;

	/**
	 * Returns the system object by given host or IP address.
	 *
	 * @param address Hostname or IP address.
	 * @return The matching <code>SystemObject</code>.
	 */
	public SystemObject getByAddress(String address) throws ResourceUnavailableException, DataException;

	/**
	 * Returns a list of all <code>SystemObject</code>s.
	 *
	 * @return
	 */
	public SystemObject[] getList() throws ResourceUnavailableException, DataException;

	/**
	 * Returns a SystemObject rather than void, so callers should use the returned instance after
	 * saving.
	 */
	public SystemObject save(SystemObject si) throws ResourceUnavailableException, DataException;

	/**
	 * Same as save(SystemObject) but uses the supplied Connection.
	 */
	public SystemObject save(Connection conn, SystemObject si) throws ResourceUnavailableException, DataException;

	/**
	 * Unlike deleteBySystemID, this can also throw DataException.
	 */
	public void delete(SystemObject sObj) throws ResourceUnavailableException, DataException;

	/**
     * Delete a system object by its corresponding key.
     *
     * @param systemID
     * @throws ResourceUnavailableException
     */
	public void deleteBySystemID(int systemID) throws ResourceUnavailableException;

	/**
	 * Deletes all system objects.
	 */
	public void deleteAll() throws ResourceUnavailableException, DataException;
}
