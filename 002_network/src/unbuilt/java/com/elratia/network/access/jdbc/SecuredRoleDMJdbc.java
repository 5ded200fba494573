/*
 * Manages Secured Roles through the same inherited get, search, save, delete and getDataSet calls,
 * and adds guards. A role whose type is 0 can be neither deleted nor renamed. save rejects a name
 * already held by a role with a different OID. Both rename and isNameUnique rely on getByName
 * throwing NoDataException when no role has the name. A rename is therefore checked twice: once in
 * rename itself and again through isNameUnique inside save.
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

public class SecuredRoleDMJdbc
	extends AbstractHelpingDatabaseManager
	implements SecuredRoleDM {
	/**
	 * Supplies "already_exists" for rename and "another_already_exists" for save.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SecuredRoleDMJdbc.class
			.getName());
	private static Logger logger = LogManager.getLogger(SecuredRoleDMJdbc.class);


	public SecuredRoleDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		setName("NETWORK.SecuredRoleDM");
	}

	/**
	 * @see com.elratia.network.core.dm.SecuredRoleDM#delete(com.elratia.network.core.busobj.SecuredRole)
	 */
	public void delete(SecuredRole securedRole)
	throws ResourceUnavailableException, DataException, NotDeletedException {
		// type 0 marks the provided Secured Roles
		if (securedRole.getType() != 0) {
			// The type check reads the object the caller passed, not a reloaded copy, so a role is
			// protected only if that object carries type 0.
			super.delete(securedRole);
		} else {
			throw new NotDeletedException("Delete not allowed for Help/System's provided Secured Roles.");
		}
	}

	/**
	 * @see com.elratia.network.core.dm.SecuredRoleDM#get(com.elratia.common.core.network.ObjectID)
	 */
	public SecuredRole get(ObjectID roleOID)
		throws ResourceUnavailableException, DataException {
		SecuredRole securedRole = new SecuredRole();
		securedRole.setIdentifier(roleOID);
		// A null from the inherited get becomes NoDataException; rename relies on this lookup
		// returning a role.
		securedRole = (SecuredRole)super.get(securedRole);
		
		if (securedRole == null) {
			throw new NoDataException("Secured Role was not found for OID " + roleOID.getObjectID() + ".");
		}
		
		return securedRole;
	}

	/**
	 * @see com.elratia.network.core.dm.SecuredRoleDM#getByName(java.lang.String)
	 */
	public SecuredRole getByName(String securedRoleName)
		throws ResourceUnavailableException, DataException {
		SecuredRole securedRole = new SecuredRole();
		SecuredRole[] securedRoleList;
		Properties props = new Properties();

		securedRole.setName(securedRoleName);
		props.setProperty("getName", securedRoleName);
		// The probe role and the "getName" property both carry the name; with several matches only
		// the first is returned.
		securedRoleList = (SecuredRole[])super.search(securedRole, props);
		
		if (securedRoleList == null || securedRoleList.length==0) {
			throw new NoDataException("Secured Role was not found for Name " + securedRoleName + ".");
		}
						
		return securedRoleList[0];
	}
	
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort)
		throws DataSetException, ResourceUnavailableException {
		DataSet dataSet = null;

		int size = 0;

		try {
			// The empty role only names the type for the inherited getDataSet; userID is not used.
			dataSet = super.getDataSet(new SecuredRole(), filter, sort);
			size = dataSet.size();
			
			return dataSet;
		} catch (Exception ex) {
			// Every failure, DataSetException included, is rethrown as
			// ResourceUnavailableException.
			throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
		}
	}

	public SecuredRole[] getList() throws ResourceUnavailableException, DataException {
		SecuredRole securedRole = new SecuredRole();
		SecuredRole[] securedRoleList;
		Properties props = new Properties();

		// A blank probe with empty properties; the result goes back to the caller exactly as the
		// search returned it.
		securedRoleList = (SecuredRole[])super.search(securedRole, props);
		return securedRoleList;
	}

	/**
	 * @see com.elratia.network.core.dm.SecuredRoleDM#rename(com.elratia.network.core.busobj.SecuredRole, java.lang.String)
	 */
	public void rename(SecuredRole role, String newName)
		    throws ResourceUnavailableException, DataException, ExistsAlreadyException, NotSavedException {
						
		// Like delete, this checks the type of the passed role; type 0 ends at the
		// NotSavedException below.
		if (role.getType() != 0) {
			try {
				// A match means the name is taken; the ExistsAlreadyException passes through
				// because only NoDataException is caught.
				this.getByName(newName);
				
				// Secured Role Exists; There is a problem. 
				throw new ExistsAlreadyException(rbh.getMsg("already_exists", newName));
						
			} catch (NoDataException ex) {
				// data does not exist, we can save
				SecuredRole securedRole = get(new ObjectID(role.getObjectIDInt()));
				// The role is reloaded by OID before renaming; a missing OID throws
				// NoDataException out of the catch to the caller.
				securedRole.setName(newName);
				this.save(securedRole);		
			}		
		} else {
			throw new NotSavedException("Renanme not allowed for Help/System's provided Secured Roles.");
		}
	}
	
	public SecuredRole save(SecuredRole securedRole) throws ResourceUnavailableException, DataException {
		// no need to reload at this time
		if ( !isNameUnique(securedRole) ) {
			// Example: saving role OID 7 named "Admin" while role OID 3 holds "Admin" throws here.
			// Saving role 7 again under its own name passes because the OIDs match.
			throw new ExistsAlreadyException(rbh.getMsg("another_already_exists", securedRole.getName()));
		}
		// The argument itself is returned, not the result of the inherited save.
		super.save(securedRole);
		return securedRole;
	}
	
	/**
	 * Determines whether the name of the passed role is Unique
	 * 
	 * @param securedRole
	 * @return boolean
	 */
	private boolean isNameUnique(SecuredRole securedRole)
	throws ResourceUnavailableException, DataException {

		try {
			
			// getByName gives only the first match, so uniqueness is judged against that single
			// role.
			SecuredRole existingRole = this.getByName(securedRole.getName());

			// getByName throws rather than returning null, so the result rests on the OID
			// comparison alone.
			if (existingRole != null && existingRole.getObjectIDInt() != securedRole.getObjectIDInt())
				return false;
			else
				return true;

		} catch (NoDataException ex) {
			// if there is no data, then the name is unique
			return true;
		}

	}
}
