/*
 * JDBC data manager for secured roles, built on the same superclass probe pattern as the header
 * manager, with two extra rules. Roles of type TYPE_HS_PROVIDED are refused for both delete and
 * rename before any database call is made. save looks the role's name up through getByName and
 * rejects it when a different role already holds it. rename first checks the new name is free,
 * then reloads the role and saves it, so the name is checked again inside save.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotDeletedException;
import com.elratia.common.core.access.NotSavedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.dm.SecuredRoleDM;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecuredRoleDMJdbc extends AbstractHelpingDatabaseManager implements SecuredRoleDM {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SecuredRoleDMJdbc.class.getName());
	private static Logger logger = LogManager.getLogger(SecuredRoleDMJdbc.class);

	public SecuredRoleDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		setName("NETWORK.SecuredRoleDM");
	}

	/**
	 * Delete a Secured Role.
	 */
	public void delete(SecuredRole securedRole) throws ResourceUnavailableException, DataException, NotDeletedException {

		// The vendor-provided roles may not be deleted.
		if (securedRole.getType() != SecuredRole.TYPE_HS_PROVIDED) {
			// Only roles whose type is not TYPE_HS_PROVIDED reach the database; the others get
			// NotDeletedException.
			super.delete(securedRole);
		}
		else {
			String errorMessage = "Delete not allowed for Examplesoft's provided Secured Roles.";
			throw new NotDeletedException(errorMessage);
		}
	}

	/**
	 * Get a Secured Role.
	 */
	@Override
	public SecuredRole get(ObjectID roleOID) throws ResourceUnavailableException, DataException {

		SecuredRole securedRole = new SecuredRole();
		securedRole.setIdentifier(roleOID);

		// A null answer from the superclass means no role has this OID, and it becomes
		// NoDataException.
		securedRole = (SecuredRole) super.get(securedRole);

		if (securedRole == null) {
			throw new NoDataException("Secured Role was not found for OID " + roleOID.getObjectID() + ".");
		}

		return securedRole;
	}
	
	/**
	 * Get a Secured Role.
	 */
	public SecuredRole getByName(String name) throws ResourceUnavailableException, DataException {

		SecuredRole securedRole = new SecuredRole();
		securedRole.setName(name);

		Properties props = new Properties();
		props.setProperty("getName", name);


		SecuredRole[] securedRoleList = (SecuredRole[]) super.search(securedRole, props);

		// isNameUnique treats this exception as proof that the name is free, so this path must
		// keep throwing rather than return null.
		if (securedRoleList == null || securedRoleList.length == 0) {
			throw new NoDataException("Secured Role was not found for Name " + name + ".");
		} else
			return securedRoleList[0];
	}

	/**
	 * Get a DataSet of Secured Roles.
	 */
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {

		DataSet dataSet = null;
		int size = 0;

		try {
			// userID plays no part; any failure, a DataSetException included, is rethrown as
			// ResourceUnavailableException.
			dataSet = super.getDataSet(new SecuredRole(), filter, sort);
			size = dataSet.size();
			return dataSet;
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
		}
	}

	/**
	 * Get a list of Secured Roles.
	 */
	public SecuredRole[] getList() throws ResourceUnavailableException, DataException {

		SecuredRole securedRole = new SecuredRole();

		// No criteria, so every stored role is returned.
		Properties props = new Properties();

		SecuredRole[] securedRoleList = (SecuredRole[]) super.search(securedRole, props);

		return securedRoleList;
	}

	/**
	 * Rename a Secured Role.
	 */
	public void rename(SecuredRole role, String newName) throws ResourceUnavailableException, DataException, ExistsAlreadyException, NotSavedException {

		// The vendor-provided roles may not be renamed.
		if (role.getType() != SecuredRole.TYPE_HS_PROVIDED) {
			try {
				// A successful lookup means the name is taken; the ExistsAlreadyException escapes,
				// since the catch below handles only NoDataException.
				getByName(newName);
				throw new ExistsAlreadyException(rbh.getMsg("already_exists", newName));
			} catch (NoDataException ex) {
				// The role is reloaded by OID so that only the name changes, and save then runs
				// the uniqueness check once more.
				SecuredRole securedRole = get(new ObjectID(role.getObjectIDInt()));
				securedRole.setName(newName);
				save(securedRole);
			}
		}
		else {
			// TYPE_HS_PROVIDED roles end here with NotSavedException, without touching the
			// database.
			String errorMessage = "Renanme not allowed for Examplesoft's provided Secured Roles.";
			throw new NotSavedException(errorMessage);
		}
	}

	/**
	 * Save a Secured Role.
	 */
	public SecuredRole save(SecuredRole securedRole) throws ResourceUnavailableException, DataException {

		// For example, saving role OID 7 named "Admin" while role OID 3 already has that name
		// fails, since 3 differs from 7. Saving role 3 again under its own name passes, because
		// the OIDs match.
		if (!isNameUnique(securedRole)) {
			throw new ExistsAlreadyException(rbh.getMsg("another_already_exists", securedRole.getName()));
		} else {
			super.save(securedRole);
			return securedRole;
		}
	}
	
	/**
	 * Check if Secured Role Name is unique.
	 * 
	 * Returns true if Secured Role Name is unique.
	 */
	private boolean isNameUnique(SecuredRole securedRole) throws ResourceUnavailableException, DataException {

		try {
			// Only the first role returned for the name is compared, so when several roles share a
			// name the result depends on which one comes first.
			SecuredRole existingRole = getByName(securedRole.getName());
			
			// If the Secured Role already exists and it's not the same Secured Role we're dealing with, return false.
			if (existingRole != null && existingRole.getObjectIDInt() != securedRole.getObjectIDInt()) {
				return false;
			} else {
				return true;
			}
		} catch (NoDataException ex) {
			// No role has this name, so any role may take it.
			return true;
		}
	}
}
