package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.SecuredObject;
import com.elratia.network.core.busobj.SecuredObjectHeader;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.dm.SecuredObjectDM;
import com.elratia.network.core.dm.SecuredObjectHeaderDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data manager for Secured Objects; each object's name, description and type are copied from its
 * Secured Object Header, which is looked up in a map cached on first use.
 */
public class SecuredObjectDMJdbc extends AbstractHelpingDatabaseManager implements SecuredObjectDM {

	private static Logger logger = LogManager.getLogger(SecuredObjectDMJdbc.class);

	private SecuredObjectHeaderDM sohDM;
	/**
	 * Header cache keyed by Integer header OID; null until first loaded and reloaded only when get
	 * finds no cached header, so headers renamed later are not seen by this instance.
	 */
	HashMap sohMap = null;

	public SecuredObjectDMJdbc(String url, String libraryName, SQLManagerHelper helper, SecuredObjectHeaderDM sohDM) {
		super(url, libraryName, helper);
		setName("NETWORK.SecuredObjectDM");
		// Fails at construction rather than on the first header lookup.
		ValidationHelper.checkForNull("SecuredObjectHeaderDM", sohDM);
		this.sohDM = sohDM;
	}

	/**
	 * Delete a Secured Object.
	 */
	public void delete(SecuredObject securedObject) throws ResourceUnavailableException, DataException {
		super.delete(securedObject);
	}

	/**
	 * Delete all Secured Objects for a Secured Role.
	 */
	public void deleteByRole(SecuredRole securedRole) throws ResourceUnavailableException, DataException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			// Removes every row whose sodroid matches the role's OID in one statement; deleting a
			// role with no objects is not an error.
			String sql = "delete from " + library + ".rbnsod where sodroid=?";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, securedRole.getObjectIDInt());
			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting all Secured Objects for Secured Role " + securedRole.getName();
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			// Runs on success and failure, so the connection and statement are released even when
			// the SQL error is rethrown.
			closeEm(con, stmt, null);
		}
	}

	/**
	 * Get a Secured Object.
	 */
	public SecuredObject get(ObjectID oid) throws ResourceUnavailableException, DataException {

		SecuredObject securedObject = new SecuredObject();
		securedObject.setIdentifier(oid);

		// The base get returns null when no row matches, which is turned into NoDataException
		// below.
		securedObject = (SecuredObject) super.get(securedObject);

		if (securedObject == null) {
			throw new NoDataException("Secured Object was not found for OID " + oid.getObjectID() + ".");
		} else {

			// If the Secured Object Header is not loaded, do it now.
			if (sohMap == null) {
				loadSecuredObjectHeaderMap();
			}

			SecuredObjectHeader soh = getHeader(securedObject.getHeaderOID());
			securedObject.setName(soh.getName());
			securedObject.setDescription(soh.getDescription());
			securedObject.setType(soh.getType());
		}

		return securedObject;
	}
	
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {

		try {
			// Ignores the user, filter and sort arguments and always returns every Secured Object;
			// any failure, including missing data, is reported as DataSetException.
			return new ArrayDataSet(getList());
		} 
		catch (Exception ex) {
			throw new DataSetException("Error retrieving Secured Object data set.", ex);
		}
	}

	/**
	 * Get all Secured Objects.
	 */
	 public SecuredObject[] getList() throws ResourceUnavailableException, DataException {

		SecuredObject securedObject = new SecuredObject();

		Properties props = new Properties();
		// An empty Properties object means no search conditions, so every row is returned.
		SecuredObject[] securedObjectList = (SecuredObject[]) super.search(securedObject, props);

		// If the Secured Object Header is not loaded, do it now.
		if (sohMap == null) {
			loadSecuredObjectHeaderMap();
		}

		// Unlike the filtered lookups, an empty result is returned as an empty array instead of
		// raising NoDataException.
		for (int i = 0; i < securedObjectList.length; i++) {
			SecuredObjectHeader soh = getHeader(securedObjectList[i].getHeaderOID());
			securedObjectList[i].setName(soh.getName());
			securedObjectList[i].setDescription(soh.getDescription());
			securedObjectList[i].setType(soh.getType());
		}

		return securedObjectList;
	}

	/**
	 * Get a list of Secured Objects of a specific Secured Object Header.
	 */
	public SecuredObject[] getListByHeader(ObjectID securedObjectHeaderOID) throws ResourceUnavailableException, DataException {

		SecuredObject securedObject = new SecuredObject();
		securedObject.setHeaderOID(securedObjectHeaderOID.getObjectID());

		Properties props = new Properties();
		// The property key names the getter whose value the search matches on; the template's
		// header OID must be set too.
		props.setProperty("getHeaderOID", String.valueOf(securedObjectHeaderOID.getObjectID()));

		SecuredObject[] securedObjectList = (SecuredObject[]) super.search(securedObject, props);

		// A header with no objects raises NoDataException rather than returning an empty array.
		if (securedObjectList == null || securedObjectList.length == 0) {
			throw new NoDataException("Secured Object was not found for Secured Object Header OID " + securedObjectHeaderOID.getObjectID() + ".");
		} else {

			// If the Secured Object Header is not loaded, do it now.
			if (sohMap == null) {
				loadSecuredObjectHeaderMap();
			}

			for (int i = 0; i < securedObjectList.length; i++) {
				SecuredObjectHeader soh = getHeader(securedObjectList[i].getHeaderOID());
				securedObjectList[i].setName(soh.getName());
				securedObjectList[i].setDescription(soh.getDescription());
				securedObjectList[i].setType(soh.getType());
			}
		}

		return securedObjectList;
	}

	/**
	 * Get all Secured Objects for a Secured Role.
	 */
	@Override
	public SecuredObject[] getListByRole(ObjectID roleOID) throws ResourceUnavailableException, DataException {

		SecuredObject securedObject = new SecuredObject();
		securedObject.setRoleOID(roleOID.getObjectID());

		Properties props = new Properties();
		props.setProperty("getRoleOID", String.valueOf(roleOID.getObjectID()));

		SecuredObject[] securedObjectList = (SecuredObject[]) super.search(securedObject, props);

		// A role with no objects raises NoDataException, so callers must treat that exception as
		// an empty result.
		if (securedObjectList == null || securedObjectList.length == 0) {
			throw new NoDataException("Secured Object was not found for Role OID " + roleOID.getObjectID() + ".");
		} else {

			// If the Secured Object Header is not loaded, do it now.
			if (sohMap == null) {
				loadSecuredObjectHeaderMap();
			}

			for (int i = 0; i < securedObjectList.length; i++) {
				SecuredObjectHeader soh = getHeader(securedObjectList[i].getHeaderOID());
				securedObjectList[i].setName(soh.getName());
				securedObjectList[i].setDescription(soh.getDescription());
				securedObjectList[i].setType(soh.getType());
			}
		}

		return securedObjectList;
	}

	/**
	 * Save a Secured Object.
	 */
	public SecuredObject save(SecuredObject securedObject) throws ResourceUnavailableException, DataException {

		super.save(securedObject);
		return securedObject;
	}

	/**
	 * Save a list of Secured Objects for a Secured Role.
	 */
	public SecuredObject[] saveListByRole(SecuredRole securedRole, SecuredObject[] securedObjectList) throws ResourceUnavailableException, DataException {

		// A null or empty list is a no-op and is returned unchanged.
		if (securedObjectList != null && securedObjectList.length > 0) {
			// Loop through each Secured Object and save it.
			for (int i = 0; i < securedObjectList.length; i++) {
				// Overwrites any role OID already on each object, so the list can be copied from
				// another role.
				securedObjectList[i].setRoleOID(securedRole.getObjectIDInt());
				save(securedObjectList[i]);
			}
		}

		return securedObjectList;
	}

	/**
	 * Copies the role's objects without their identifiers or role OID, so saving the copies
	 * inserts new rows for whichever role they are then assigned to.
	 */
	public SecuredObject[] createForRole(SecuredRole securedRole) throws ResourceUnavailableException, DataException {
		
		SecuredObject[] securedObjectList = null;
		// Throws NoDataException when the role has no objects, so the null return below is reached
		// only if the search yields null.
		SecuredObject[] sourceList = getListByRole(securedRole.getObjectID());
		
		if (sourceList != null && sourceList.length > 0) {
			securedObjectList = new SecuredObject[sourceList.length];
			for (int i = 0; i < sourceList.length; i++) {
				SecuredObject securedObject = new SecuredObject();
				securedObject.setDescription(sourceList[i].getDescription());
				securedObject.setHeaderOID(sourceList[i].getHeaderOID());
				securedObject.setName(sourceList[i].getName());
				securedObject.setRights(sourceList[i].getRights());
				securedObject.setType(sourceList[i].getType());
				securedObjectList[i] = securedObject;
			}
			return securedObjectList;
		}
		else {
			return null;
		}
	}
	
	
	public SecuredObject[] createNew() throws ResourceUnavailableException, DataException {
		
		// If the Secured Object Header is not loaded, do it now.
		if (sohMap == null) {
			loadSecuredObjectHeaderMap();
		}
		// One new object per cached header, so the array size equals the number of headers.
		SecuredObject[] securedObjectList = new SecuredObject[this.sohMap.size()];
		
		// HashMap iteration order is unspecified, so the order of the returned objects is not
		// stable.
		Iterator iterator = sohMap.values().iterator();
		int i = 0;
		
		while (iterator.hasNext()) {
			SecuredObjectHeader soh = (SecuredObjectHeader) iterator.next();
			SecuredObject securedObject = new SecuredObject();
			securedObject.setHeaderOID(soh.getObjectIDInt());
			securedObject.setDescription(soh.getDescription());
			securedObject.setName(soh.getName());
			// Every new object starts with rights value 1.
			securedObject.setRights(1);
			securedObject.setType(soh.getType());
			securedObjectList[i] = securedObject;
			i++;
		}

		return securedObjectList;
	}	

	/**
	 * A header missing from the cache may have been added since it was filled, so the cache is
	 * reloaded once before the lookup is repeated.
	 */
	private SecuredObjectHeader getHeader(int headerOID) throws ResourceUnavailableException {
		SecuredObjectHeader soh = (SecuredObjectHeader) sohMap.get(new Integer(headerOID));
		if (soh == null) {
			loadSecuredObjectHeaderMap();
			soh = (SecuredObjectHeader) sohMap.get(new Integer(headerOID));
		}
		return soh;
	}

	/**
	 * Load Secured Object Header map
	 * 
	 * @throws ResourceUnavailableException
	 */
	private void loadSecuredObjectHeaderMap() throws ResourceUnavailableException {

		// Assigned only after loading succeeds, so if loading fails the map is loaded again on the
		// next lookup.
		HashMap map = new HashMap();

		try {
			SecuredObjectHeader[] sohList = sohDM.getList();
			for (int i = 0; i < sohList.length; i++) {
				Integer key = new Integer(sohList[i].getObjectIDInt());
				map.put(key, sohList[i]);
			}
			sohMap = map;
		}
		catch (Exception ex) {
			throw new ResourceUnavailableException("Error loading Secured Object Headers.", ex);
		}
	}
}
