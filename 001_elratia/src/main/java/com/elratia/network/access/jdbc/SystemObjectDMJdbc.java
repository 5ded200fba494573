/*
 * Loads, searches, saves and deletes system object rows in the RBNSYS table. Lookups by SIID,
 * hardware key or address and the name searches go through the inherited get and search helpers,
 * with search criteria passed as a Properties map keyed by getter-style names. These lookups turn
 * an empty result into NoDataException, while getList returns the search result unchanged. The
 * connection overloads of get and save let a caller run the work on its own connection, and the
 * forms without one pass null. The two delete methods issue SQL directly on a connection they open
 * and close themselves.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotSavedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.TooManyUpdatedException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.SystemObjectDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemObjectDMJdbc extends AbstractHelpingDatabaseManager implements SystemObjectDM {
	@SuppressWarnings("hiding")
	private static Logger logger = LogManager.getLogger(SystemObjectDMJdbc.class);

	public SystemObjectDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
		super(databaseURL, libraryName, helper);
		setName("NETWORK.SystemObjectDM");
	}

	/**
	 * Gets a SystemObject from the database.
	 * 
	 * @param systemSIID
	 *            SIID for which to fetch.
	 * @return The SystemObject for the SIID.
	 */
	@Override
	public SystemObject get(SystemIID systemSIID) throws ResourceUnavailableException, DataException {
		// Delegates with a null connection to the overload below, which does the lookup and the
		// not-found check.
		return get(null, systemSIID);
	}

	@Override
	public SystemObject get(Connection con, SystemIID systemSIID) throws ResourceUnavailableException, DataException {
		SystemObject systemObject = new SystemObject();
		systemObject.setIdentifier(systemSIID);

		// The identifier set on the empty object is what super.get looks up by; a null result
		// becomes NoDataException naming the SIID, so callers never receive null.
		systemObject = (SystemObject) super.get(con, systemObject);

		if (systemObject == null) {
			throw new NoDataException("System Object was not found for SIID " + systemSIID + ".");
		}

		return systemObject;
	}

	/**
	 * Gets a SystemObject from the database.
	 * 
	 * @param hardwareKey
	 *            Hardware key for which to fetch.
	 * @return The first SystemObject found for the hardware key.
	 */
	public SystemObject getByHardwareKey(String hardwareKey) throws ResourceUnavailableException, DataException {
		SystemObject systemObject = new SystemObject();

		Properties props = new Properties();
		props.setProperty("getHardwareKey", hardwareKey);

		// When several systems share a hardware key, only the first element of the search result
		// is returned, in whatever order search produced.
		SystemObject[] systemObjectList = (SystemObject[]) super.search(systemObject, props);

		if (systemObjectList == null || systemObjectList.length == 0) {
			throw new NoDataException("System Object was not found for Hardware Key " + hardwareKey + ".");
		}

		return systemObjectList[0];
	}

	/**
	 * Method to get a system object from the Repository by IP Address.
	 */
	public SystemObject getByAddress(String address) throws ResourceUnavailableException, DataException {
		SystemObject systemObject = new SystemObject();

		Properties props = new Properties();
		props.setProperty("getAddress", address);

		// As with the hardware key, only the first match for the address is returned and an empty
		// result raises NoDataException.
		SystemObject[] systemObjectList = (SystemObject[]) super.search(systemObject, props);

		if (systemObjectList == null || systemObjectList.length == 0) {
			throw new NoDataException("System Object was not found for IP Address " + address + ".");
		}
		return systemObjectList[0];
	}

	/**
	 * Used to fetch the system objects for a given host name.
	 */
	@Deprecated
	public SystemObject[] getByName(String name) throws DataException, ResourceUnavailableException {
		SystemObject systemObject = new SystemObject();

		Properties props = new Properties();
		props.setProperty("getName", name);

		// Returns every match, never null or an empty array, because no match raises
		// NoDataException.
		SystemObject[] systemObjectList = (SystemObject[]) super.search(systemObject, props);

		if (systemObjectList == null || systemObjectList.length == 0) {
			throw new NoDataException("System Object was not found for Name " + name + ".");
		}
		return systemObjectList;
	}

	/**
	 * Used to fetch the system objects for a given host name alias.
	 */
	public SystemObject[] getByAliasName(String name) throws DataException, ResourceUnavailableException {
		SystemObject systemObject = new SystemObject();

		Properties props = new Properties();
		props.setProperty("getAliasName", name);

		// Same contract as getByName, but the search is keyed on the alias name.
		SystemObject[] systemObjectList = (SystemObject[]) super.search(systemObject, props);

		if (systemObjectList == null || systemObjectList.length == 0) {
			throw new NoDataException("System Object was not found for Alias Name " + name + ".");
		}
		return systemObjectList;
	}

	public SystemObject[] getList() throws DataException, ResourceUnavailableException {
		SystemObject systemObject = new SystemObject();

		Properties props = new Properties();
		// With no properties set the search carries no criteria; unlike the lookups above, an
		// empty or null result is returned to the caller unchanged.
		SystemObject[] systemObjectList = (SystemObject[]) super.search(systemObject, props);

		return systemObjectList;
	}

	/**
	 * Save a SystemObject to the Database.
	 * 
	 * @param systemObject
	 *            SystemObject to save to the database.
	 * @return Saved SystemObject.
	 */
	public SystemObject save(Connection con, SystemObject systemObject) throws NotSavedException, TooManyUpdatedException, ExistsAlreadyException, ResourceUnavailableException, DataException {
		// A null object fails with NullPointerException before any database work, and the
		// no-connection save reaches this check too.
		if (systemObject == null) {
			throw new NullPointerException("System Object to save is null.");
		}

		return (SystemObject) super.save(con, systemObject);
	}

	public SystemObject save(SystemObject systemObject) throws NotSavedException, TooManyUpdatedException, ExistsAlreadyException, ResourceUnavailableException, DataException {
		return save(null, systemObject);
	}

	public void delete(SystemObject systemObject) throws NoDataException, ResourceUnavailableException, DataException {
		super.delete(systemObject);
	}

	public void deleteBySystemID(int systemIID) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			// This is for deleting SIIDs from the RBNSYS table.
			String sql = "delete from " + library + ".RBNSYS where SYSSIID = ?";
			stmt = con.prepareStatement(sql);
			// The int is bound straight to SYSSIID; the update count is only logged, so deleting
			// an ID with no rows succeeds silently.
			stmt.setInt(1, systemIID);

			int deleted = stmt.executeUpdate();
			logger.debug("Deleted " + deleted + " product instance ID records for PID " + systemIID + ".");
		} catch (SQLException ex) {
			// SQL failures are logged at debug level and rethrown as ResourceUnavailableException
			// naming the ID.
			String errorTxt = "SQL error deleting all System Objects for the ID " + systemIID + ".";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}

	public void deleteAll() throws NoDataException, ResourceUnavailableException, DataException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();

			// With no where clause every RBNSYS row is removed; an already empty table deletes
			// nothing and raises no error.
			String sql = "delete from " + library + ".RBNSYS ";
			stmt = con.prepareStatement(sql);

			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting all System Objects.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}
}
