/*
 * Stores and looks up secured users through the shared helping database manager. Each lookup
 * builds a probe SecuredUser, sets the field to match, and passes it with a Properties map naming
 * that field to the superclass search or get. Names are upper-cased both when saving and when
 * searching by name, so a lookup for "jsmith" finds a user saved as "JSmith". Batch save and batch
 * delete open one connection, run every element through it, and close it in a finally block.
 * Single-object calls pass a null connection instead.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.SecuredUser;
import com.elratia.network.core.dm.SecuredUserDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecuredUserDMJdbc extends AbstractHelpingDatabaseManager implements SecuredUserDM {
	private static Logger logger = LogManager.getLogger(SecuredUserDMJdbc.class);

	public SecuredUserDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		setName("NETWORK.SecuredUserDM");
	}

	@Override
	public void delete(SecuredUser securedUser) throws ResourceUnavailableException, DataException {
		super.delete(securedUser);
	}

	@Override
	public SecuredUser get(ObjectID oid) throws ResourceUnavailableException, DataException {
		// The superclass get receives a probe that carries only the requested OID.
		SecuredUser securedUser = new SecuredUser();
		securedUser.setIdentifier(oid);

		securedUser = (SecuredUser) super.get(securedUser);

		// A missing record is reported as NoDataException here, whereas getByName returns null for
		// the same case.
		if (securedUser == null) {
			throw new NoDataException("Secured User was not found for OID " + oid.getObjectID() + ".");
		}
		return securedUser;
	}

	@Override
	public SecuredUser getByName(String name) throws ResourceUnavailableException, DataException {
		// Passing a null connection leaves connection handling to the superclass search.
		return getByName(null, name);
	}

	private SecuredUser getByName(Connection con, String name) throws ResourceUnavailableException, DataException {
		// The name must be non-null. Upper-casing it matches how save stores names.
		name = name.toUpperCase();

		SecuredUser securedUser = new SecuredUser();
		securedUser.setName(name);

		Properties props = new Properties();
		props.setProperty("getName", name);

		final SecuredUser[] securedUserList = (SecuredUser[]) super.search(con, securedUser, props);

		// When several users share the name, only the first match is returned. When there is no
		// match, the result is null rather than an exception.
		if (securedUserList != null && securedUserList.length != 0) {
			return securedUserList[0];
		} else {
			return null;
		}
	}

	@Override
	public DataSet getDataSet(UserIdentity userID, final DataFilter filter, final SortField sort)
			throws DataSetException, ResourceUnavailableException {
		DataSet dataSet = null;
		int size = 0;
		try {
			// The probe is an empty SecuredUser, and filter and sort are passed through unchanged.
			// Any failure, checked or unchecked, is rewrapped as ResourceUnavailableException.
			dataSet = super.getDataSet(new SecuredUser(), filter, sort);
			size = dataSet.size();

		} catch (final Exception ex) {
			throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
		}
		return dataSet;

	}

	@Override
	public SecuredUser[] getList() throws ResourceUnavailableException, DataException {
		SecuredUser securedUser = new SecuredUser();
		Properties props = new Properties();
		SecuredUser[] securedUserList = null;

		// An empty Properties map names no field to match, so this search asks for every secured
		// user.
		securedUserList = (SecuredUser[]) (SecuredUser[]) super.search(securedUser, props);
		return securedUserList;
	}

	@Override
	public SecuredUser[] getListByRole(ObjectID roleOID) throws ResourceUnavailableException, DataException {
		SecuredUser securedUser = new SecuredUser();
		securedUser.setRoleOID(roleOID.getObjectID());

		Properties props = new Properties();
		// The role OID is sent as its decimal string, so OID 7 becomes "7".
		props.setProperty("getRoleOID", String.valueOf(roleOID.getObjectID()));

		SecuredUser[] securedUserList = null;

		securedUserList = (SecuredUser[]) (SecuredUser[]) super.search(securedUser, props);

		return securedUserList;
	}

	@Override
	public String[] getUserNamesByRole(ObjectID roleOID) throws ResourceUnavailableException, DataException {
		SecuredUser[] securedUserList = null;

		securedUserList = getListByRole(roleOID);
		// Names come back in the same order that getListByRole returns the users.
		final String[] userList = new String[securedUserList.length];
		for (int i = 0; i < securedUserList.length; i++) {
			userList[i] = securedUserList[i].getName();
		}

		return userList;
	}

	@Override
	public SecuredUser save(SecuredUser securedUser) throws ResourceUnavailableException, DataException {
		return save(null, securedUser);
	}

	private SecuredUser save(Connection con, SecuredUser securedUser)
			throws ResourceUnavailableException, DataException {
		// The name must be non-null. It is stored upper-case, which getByName relies on.
		securedUser.setName(securedUser.getName().toUpperCase());

		// An OID of 0 marks an object without an identifier. If a user with the same upper-cased
		// name exists, its OID is adopted so the save targets that record's identifier. The lookup
		// uses the same connection as the save.
		if (securedUser.getObjectIDInt() == 0) {
			SecuredUser existingUser = getByName(con, securedUser.getName());
			if (existingUser != null) {
				securedUser.setObjectIDInt(existingUser.getObjectIDInt());
			}
		}

		super.save(con, securedUser);
		return securedUser;
	}

	@Override
	public void deleteAll() throws ResourceUnavailableException, DataException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = this.getConnectionOrFail();

			// Removes every row in the rbnsu table of the configured library, since there is no
			// WHERE clause.
			final String sql = "delete from " + library + ".rbnsu";

			stmt = con.prepareStatement(sql);

			stmt.executeUpdate();

		} catch (final SQLException ex) {
			final String errorTxt = "SQL error deleting All Secured Users.";
			logger.debug(errorTxt, ex);
			// SQL failures are logged at debug level and surfaced as ResourceUnavailableException.
			// closeEm still runs in the finally block.
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			this.closeEm(con, stmt, null);
		}
	}

	@Override
	public SecuredUser[] save(SecuredUser[] array) throws ResourceUnavailableException, DataException {

		// Null or empty input is returned unchanged without opening a connection.
		if (array == null || array.length == 0) {
			return array;
		}

		Connection con = null;
		try {
			// One connection serves every element's name lookup and save. If an element fails, the
			// exception propagates after the earlier elements were processed, and the connection
			// is still closed.
			con = this.getConnectionOrFail();
			for (int i = 0; i < array.length; i++) {
				// Each slot is replaced with what save returns: the same instance, with its name
				// upper-cased and possibly its OID filled in.
				array[i] = save(con, array[i]);
			}
		} finally {
			this.closeEm(con, null, null);
		}
		return array;
	}

	@Override
	public void delete(SecuredUser[] array) throws ResourceUnavailableException, DataException {

		if (array == null || array.length == 0) {
			return;
		}

		Connection con = null;
		try {
			// As with batch save, all deletes share one connection, which is closed in the finally
			// block even when a delete throws.
			con = this.getConnectionOrFail();

			for (int i = 0; i < array.length; i++) {
				super.delete(con, array[i]);
			}
		} finally {
			this.closeEm(con, null, null);
		}
	}
}
