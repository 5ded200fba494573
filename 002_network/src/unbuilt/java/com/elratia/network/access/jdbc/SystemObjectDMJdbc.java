/*
 * Reads, saves and deletes SystemObject records for the network library. Lookups and saves go
 * through the inherited get, search and save methods. Searches fill a Properties map whose keys
 * are getter names and whose values are the criteria. The one-argument get and save pass a null
 * connection to their two-argument forms. The delete methods instead open their own connection
 * with getConnectionOrFail, run SQL on the library's RBNSYS table and close what they opened in
 * finally, turning any SQLException into ResourceUnavailableException.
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

/**
 * Data access class for the SystemObject object.
 */
public class SystemObjectDMJdbc extends AbstractHelpingDatabaseManager implements SystemObjectDM {

	// Static Member Variables

	/** logger */
	private static Logger logger = LogManager.getLogger(SystemObjectDMJdbc.class);


	// Public Constructors

	/**
	 * Database Manager constructor.
	 * 
	 * @param databaseURL
	 *            The database URL.
	 * @param libraryName
	 *            The library name.
	 * @param helper
	 *            Helper for accessing SQL.
	 */
	public SystemObjectDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
		super(databaseURL, libraryName, helper);
		// The library passed to the superclass is what this.library later prefixes to RBNSYS in
		// the raw SQL below.
		this.setName("NETWORK.SystemObjectDM");
	}


	// Public Instance Methods - Implementation for SystemObjectDM Interface

	@Override
	public SystemObject get(SystemIID systemSIID) throws ResourceUnavailableException, DataException {
		// Routing through the two-argument form keeps the probe-and-check logic in one place.
		return get(null, systemSIID);
	}

	@Override
	public SystemObject get(Connection con, SystemIID systemSIID) throws ResourceUnavailableException, DataException {
		// A probe object carrying only the identifier is handed to the inherited get; a null
		// result becomes NoDataException, so callers never receive null from either get.
		SystemObject systemObject = new SystemObject();
		systemObject.setIdentifier(systemSIID);

		systemObject = (SystemObject) super.get(con, systemObject);

		if (systemObject == null) {
			throw new NoDataException("System Object was not found for SIID " + systemSIID + ".");
		}

		return systemObject;
	}

	/**
	 * Return the first System Object with the given hardware key.
	 */
	@Override
	public SystemObject getByHardwareKey(String hardwareKey) throws ResourceUnavailableException, DataException {
		SystemObject systemObject = new SystemObject();
		Properties props = new Properties();
		// The key names the getter to match and the value is the criterion; if several rows share
		// the hardware key only element 0 is returned, and a null or empty result raises
		// NoDataException.
		props.setProperty("getHardwareKey", hardwareKey);
		SystemObject[] systemObjectList = (SystemObject[]) super.search(systemObject, props);

		if ((systemObjectList == null) || (systemObjectList.length == 0)) {
			throw new NoDataException("System Object was not found for Hardware Key " + hardwareKey + ".");
		}

		return systemObjectList[0];
	}

	/**
	 * Return the first System Object with the given address.
	 */
	@Override
	public SystemObject getByAddress(String address) throws ResourceUnavailableException, DataException {
		SystemObject systemObject = new SystemObject();
		Properties props = new Properties();
		// Same pattern as getByHardwareKey but matching on getAddress; the address string is
		// passed to the search unchanged.
		props.setProperty("getAddress", address);
		SystemObject[] systemObjectList = (SystemObject[]) super.search(systemObject, props);

		if ((systemObjectList == null) || (systemObjectList.length == 0)) {
			throw new NoDataException("System Object was not found for IP Address " + address + ".");
		}

		return systemObjectList[0];
	}

	@Override
	@Deprecated
	public SystemObject[] getByName(String name) throws DataException, ResourceUnavailableException {
		SystemObject systemObject = new SystemObject();
		Properties props = new Properties();
		// Unlike the single-result lookups, the whole match array is returned, and it is never
		// null or empty here because those cases throw NoDataException.
		props.setProperty("getName", name);
		SystemObject[] systemObjectList = (SystemObject[]) super.search(systemObject, props);

		if ((systemObjectList == null) || (systemObjectList.length == 0)) {
			throw new NoDataException("System Object was not found for Name " + name + ".");
		}

		return systemObjectList;
	}

	@Override
	public SystemObject[] getByAliasName(String name) throws DataException, ResourceUnavailableException {
		SystemObject systemObject = new SystemObject();
		Properties props = new Properties();
		// Same contract as getByName, matching on getAliasName: every match is returned, and none
		// raises NoDataException.
		props.setProperty("getAliasName", name);
		SystemObject[] systemObjectList = (SystemObject[]) super.search(systemObject, props);

		if ((systemObjectList == null) || (systemObjectList.length == 0)) {
			throw new NoDataException("System Object was not found for Alias Name " + name + ".");
		}

		return systemObjectList;
	}

	@Override
	public SystemObject[] getList() throws DataException, ResourceUnavailableException {
		SystemObject systemObject = new SystemObject();
		// An empty Properties adds no criterion, so whatever the search yields comes back; unlike
		// the other lookups, a null or empty result is returned as is, with no NoDataException.
		Properties props = new Properties();

		SystemObject[] systemObjectList = (SystemObject[]) super.search(systemObject, props);
		return systemObjectList;
	}

	@Override
	public SystemObject save(Connection con, SystemObject systemObject) throws NotSavedException,
			TooManyUpdatedException, ExistsAlreadyException, ResourceUnavailableException, DataException {
		// The null check runs before delegation, so a null argument fails with a named
		// NullPointerException whether or not a connection was given.
		if (systemObject == null)
			throw new NullPointerException("System Object to save is null.");

		return (SystemObject) super.save(con, systemObject);
	}

	/**
	 * Save the System Object to the database.
	 * 
	 * @param systemObject
	 *            Object to store.
	 * @return System Object saved.
	 */
	@Override
	public SystemObject save(SystemObject systemObject) throws NotSavedException, TooManyUpdatedException,
			ExistsAlreadyException, ResourceUnavailableException, DataException {

		// Passing null here means the one-argument save gets the same null check as callers that
		// supply a connection.
		return this.save(null, systemObject);
	}

	/**
	 * 
	 * @param systemObject
	 * @throws NoDataException
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	@Override
	public void delete(SystemObject systemObject) throws NoDataException, ResourceUnavailableException, DataException {
		super.delete(systemObject);
	}

	/**
	 * Delete a system ID record.
	 * 
	 * @param systemIID
	 *            System ID to delete.
	 * @throws ResourceUnavailableException
	 *             Error deleting the System IDs.
	 */
	@Override
	public void deleteBySystemID(int systemIID) throws ResourceUnavailableException {

		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = this.getConnectionOrFail();

			String sql = "delete from " + this.library + ".RBNSYS where SYSSIID = ?";
			stmt = con.prepareStatement(sql);

			stmt.setInt(1, systemIID);

			// executeUpdate returns the row count; it is only logged, so an ID matching zero rows
			// is not an error.
			int deleted = stmt.executeUpdate();
			SystemObjectDMJdbc.logger.debug("Deleted " + deleted + " product instance ID records for PID "
					+ systemIID + ".");
		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting all System Objects for the ID " + systemIID + ".";
			SystemObjectDMJdbc.logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			// The connection is closed here because this method opened it; null is passed for the
			// result set since no query runs.
			this.closeEm(con, stmt, null);
		}
	}

	/**
	 * Delete all system ID records.
	 * 
	 * @throws ResourceUnavailableException
	 *             Error deleting the System IDs.
	 * @throws DataException
	 *             Other data related errors.
	 */
	@Override
	public void deleteAll() throws NoDataException, ResourceUnavailableException, DataException {

		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = this.getConnectionOrFail();

			// There is no WHERE clause, so every row of the library's RBNSYS table is removed; an
			// already empty table is not an error.
			String sql = "delete from " + this.library + ".RBNSYS ";
			stmt = con.prepareStatement(sql);
			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting all System Objects.";
			SystemObjectDMJdbc.logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			this.closeEm(con, stmt, null);
		}
	}
}
