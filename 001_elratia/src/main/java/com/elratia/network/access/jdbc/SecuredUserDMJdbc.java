/*
 * Stores and looks up secured users, the rows that tie a user or group profile name to a secured
 * role, by delegating most work to the inherited database manager. Names are forced to upper case
 * both when saving and when searching, so lookups by name ignore the caller's casing.
 * Single-object methods pass a null connection to the inherited helpers, while the array save and
 * array delete open one connection, run every element through it and close it at the end. A save
 * with no OID first looks the name up and adopts the stored user's OID when one exists.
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

	public SecuredUserDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
		super(databaseURL, libraryName, helper);
		// The name set here is the key under which this manager is identified, in the same
		// "NETWORK." form used by the other managers in this package.
		setName("NETWORK.SecuredUserDM");
	}

	public void delete(SecuredUser securedUser)
			throws ResourceUnavailableException, DataException {
		super.delete(securedUser);
	}

	public SecuredUser get(ObjectID oid)
			throws ResourceUnavailableException, DataException {

		SecuredUser securedUser = new SecuredUser();
		securedUser.setIdentifier(oid);

		// The inherited get loads by the identifier set on the sample object and returns null when
		// nothing matches, which is turned into NoDataException below.
		securedUser = (SecuredUser)super.get(securedUser);

		if (securedUser == null) {
			throw new NoDataException("Secured User was not found for OID " + oid.getObjectID() + ".");
		}

		return securedUser;
	}

	public SecuredUser getByName(String userName)
		throws ResourceUnavailableException, DataException {

		return getByName(null, userName);

	}

	private SecuredUser getByName(Connection con, String userName)
		throws ResourceUnavailableException, DataException {

		// Uppercasing here matches the form save writes, so "bob" and "Bob" both search for "BOB";
		// a null name throws NullPointerException.
		userName = userName.toUpperCase();
		SecuredUser securedUser = new SecuredUser();
		securedUser.setName(userName);
		Properties props = new Properties();
		props.setProperty("getName", userName);

		// The sample object and the getName property both carry the uppercased name; when several
		// rows match, only the first is returned, and no match gives null rather than an
		// exception.
		SecuredUser[] securedUserList = (SecuredUser[])super.search(con, securedUser, props);

		if (securedUserList == null || securedUserList.length == 0) {
			return null;
		}

		return securedUserList[0];

	}

	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {

		DataSet dataSet = null;
		int size = 0;
		try {
			// Any failure, including a DataSetException from the inherited call, is rethrown as
			// ResourceUnavailableException with the original as its cause.
			dataSet = super.getDataSet(new SecuredUser(), filter, sort);
			size = dataSet.size();
		}
		catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
		}

		return dataSet;

	}

	public SecuredUser[] getList() throws ResourceUnavailableException, DataException {

		SecuredUser securedUser = new SecuredUser();

		Properties props = new Properties();

		Object[] securedUserList = super.search(securedUser, props);

		return (SecuredUser[])securedUserList;

	}

	public SecuredUser[] getListByRole(ObjectID roleOID) throws ResourceUnavailableException, DataException {
		SecuredUser securedUser = new SecuredUser();
		securedUser.setRoleOID(roleOID.getObjectID());

		Properties props = new Properties();
		// The role OID is given both on the sample object and as the getRoleOID property, so the
		// search returns only users of that role.
		props.setProperty("getRoleOID", String.valueOf(roleOID.getObjectID()));

		Object[] securedUserList = super.search(securedUser, props);

		return (SecuredUser[])securedUserList;
	}

	// retrieve list from a role oid
	public String[] getUserNamesByRole(ObjectID roleOID) throws ResourceUnavailableException, DataException {

		SecuredUser[] securedUserList = null;

		securedUserList = getListByRole(roleOID);

		// Names come out in the same order as getListByRole returns the users, one entry per user.
		String[] userList = new String[securedUserList.length];

		for (int i=0;i<securedUserList.length;++i) {
			userList[i] = securedUserList[i].getName();
		}

		return userList;
	}


    public SecuredUser save(SecuredUser securedUser) throws ResourceUnavailableException, DataException {

		return save(null, securedUser);
	}

    private SecuredUser save(Connection con, SecuredUser securedUser) throws ResourceUnavailableException, DataException {
		// ensure that the secured user name is always in upper case
        // but check first to see if there is a user with that name we want
        // versus, do an insert only
        securedUser.setName(securedUser.getName().toUpperCase());

        // A zero OID marks a user not yet stored; when a stored user already has this name, its
        // OID is copied in, so the record is saved under that existing identifier.
        if (securedUser.getObjectIDInt() == 0) {

        	SecuredUser existingUser = getByName(con, securedUser.getName());
        	if (existingUser != null) {
        		securedUser.setObjectIDInt(existingUser.getObjectIDInt());
        	}

        }
		super.save(con, securedUser);

		return securedUser;
	}

    public void deleteAll()
	    throws ResourceUnavailableException, DataException {

		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			// Removes every row in the library's rbnsu table, whatever the role; nothing is
			// filtered.
			String sql = "delete from " + library + ".rbnsu";
			stmt = con.prepareStatement(sql);

			stmt.executeUpdate();

    	} catch (SQLException ex) {
    	    String errorTxt = "SQL error deleting All Secured Users.";
		    logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
    	} finally {
    	    closeEm(con, stmt, null);
    	}
	}

    public SecuredUser[] save(SecuredUser[] array) throws ResourceUnavailableException, DataException {

    	if (array == null || array.length == 0) {
			return array;
		}

		Connection con = null;
		try {
			con = getConnectionOrFail();

			for (int i = 0; i < array.length; i++) {
				// Each entry is replaced by the saved object, so the caller's array is updated in
				// place and also returned; if one save fails, earlier entries are already saved
				// and the finally still closes the shared connection.
				array[i] = save(con, array[i]);
			}

		} finally {
		    closeEm(con, null, null);
		}

		return array;
	}


    public void delete(SecuredUser[] array) throws ResourceUnavailableException, DataException {

    	if (array == null || array.length == 0) {
			return;
		}

		Connection con = null;
		try {
			con = getConnectionOrFail();

			for (int i = 0; i < array.length; i++) {
				// Shares one connection across all deletes; a failure part way leaves earlier
				// deletes done and the connection is closed in the finally.
				super.delete(con, array[i]);
			}


		} finally {
		    closeEm(con, null, null);
		}

	}

}
