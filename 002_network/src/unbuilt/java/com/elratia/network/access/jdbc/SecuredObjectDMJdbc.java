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
 * Data manager for Secured Objects; it resolves each object's name, description and type from its
 * Secured Object Header through a map that is loaded when first needed and reloaded when a header is missing.
 */
public class SecuredObjectDMJdbc
	extends AbstractHelpingDatabaseManager
	implements SecuredObjectDM {
	private static Logger logger = LogManager.getLogger(SecuredObjectDMJdbc.class);

	private SecuredObjectHeaderDM sohDM;
	
	/**
	 * Header OID as Integer mapped to its SecuredObjectHeader; stays null until first needed and
	 * is reloaded when a header OID is not found in it.
	 */
	volatile HashMap sohMap = null;
	
	public SecuredObjectDMJdbc(String url, String libraryName, SQLManagerHelper helper, SecuredObjectHeaderDM sohDM) {
		super(url, libraryName, helper);
		setName("NETWORK.SecuredObjectDM");
		
		// The header DM is required because every read fills its text fields from headers fetched
		// through it.
		ValidationHelper.checkForNull("SecuredObjectHeaderDM", sohDM);
		this.sohDM = sohDM;
	}

	/**
	 * @see com.elratia.network.core.dm.SecuredObjectDM#delete(com.elratia.network.core.busobj.SecuredObject)
	 */
	public void delete(SecuredObject securedObject) throws ResourceUnavailableException, DataException {
		super.delete(securedObject);
	}
	
	/**
	 * Deletes all Secured Objects for the specified Secured Role. 
	 * @param securedRole
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	public void deleteByRole(SecuredRole securedRole) 
		throws ResourceUnavailableException, DataException {
		Connection con = null;
		PreparedStatement stmt = null;
		String sql;
		
		try {
			con = this.getConnectionOrFail();
			// Removes rows by role OID directly in SQL, so any number of rows, including none, is
			// removed without error.
			sql = "delete from " + library + ".rbnsod where sodroid=?";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, securedRole.getObjectIDInt());
			
			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting all Secured Objects for Secured Role " + securedRole.getName();
			logger.debug(errorTxt, ex);

			// A SQL failure is logged at debug level and reported as ResourceUnavailableException
			// carrying the role name.
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			// Runs on success and on failure so the connection and statement are always released.
			this.closeEm(con, stmt, null);
		}	
	}

	public SecuredObject get(ObjectID oid) throws ResourceUnavailableException, DataException {
		SecuredObject securedObject = new SecuredObject();
		SecuredObjectHeader soh;
		
		securedObject.setIdentifier(oid);
		securedObject = (SecuredObject)super.get(securedObject);
		
		// The super lookup returns null on a miss, which is turned into NoDataException here.
		if (securedObject == null) {
			throw new NoDataException("Secured Object was not found for OID " + oid.getObjectID() + ".");
		}
		
		// Load the Secured Object Header HashMap (if necessary) and set the text name
		if (sohMap == null) {
			loadSecuredObjectHeaderMap();
		}

		// Keys are boxed ints, so the lookup must use an Integer built from the header OID to
		// match the keys stored by loadSecuredObjectHeaderMap.
		soh = findHeader(new Integer(securedObject.getHeaderOID()));
		securedObject.setName(soh.getName());
		securedObject.setDescription(soh.getDescription());
		securedObject.setType(soh.getType());
		
		return securedObject;
	}

	/**
	 * Filter, sort and user are not applied; the data set always holds the full list, and any
	 * failure is wrapped as DataSetException.
	 */
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort)
		throws DataSetException, ResourceUnavailableException {
		try
		{
			return new ArrayDataSet(getList());
		}
		catch (Exception ex)
		{
			throw new DataSetException("Error retrieving Secured Object data set.", ex);
		}
	}

	public SecuredObject[] getList() throws ResourceUnavailableException, DataException {
		SecuredObject securedObject = new SecuredObject();
		SecuredObject[] securedObjectList;
		SecuredObjectHeader soh;
		Properties props = new Properties();

		// Empty Properties means no search criteria, so every Secured Object is returned; unlike
		// the by-header and by-role lookups, no results is not an error here.
		securedObjectList = (SecuredObject[])super.search(securedObject, props);

		// Load the Secured Object Header HashMap (if necessary) and set the text name, description, 
		// and type for each Secure Object
		if (sohMap == null) {
			loadSecuredObjectHeaderMap();
		}
		
		for (int i=0; i<securedObjectList.length;i++) {
			soh = findHeader(new Integer(securedObjectList[i].getHeaderOID()));
			securedObjectList[i].setName(soh.getName());
			securedObjectList[i].setDescription(soh.getDescription());
			securedObjectList[i].setType(soh.getType());
		}
		return securedObjectList;
	}

	/**
	 * Get a list of all Secured Objects for the Secured Object Header
	 * @param securedObjectHeaderOID  Secured Object Header OID
	 * @return SecuredObject[]
	 */
	public com.elratia.network.core.busobj.SecuredObject[] getListByHeader(ObjectID securedObjectHeaderOID)
		    throws ResourceUnavailableException, DataException {
		SecuredObject securedObject = new SecuredObject();
		SecuredObject[] securedObjectList;
		SecuredObjectHeader soh;
		Properties props = new Properties();

		// The property name must match the getter name for the search to filter on header OID.
		securedObject.setHeaderOID(securedObjectHeaderOID.getObjectID());
		props.setProperty("getHeaderOID", String.valueOf(securedObjectHeaderOID.getObjectID()));
		securedObjectList = (SecuredObject[])super.search(securedObject, props);
		
		// An empty result is reported as NoDataException instead of returning an empty array.
		if (securedObjectList == null || securedObjectList.length==0) {
			throw new NoDataException("Secured Object was not found for Secured Object Header OID " + securedObjectHeaderOID.getObjectID() + ".");
		}		
		
		// Load the Secured Object Header HashMap (if necessary) and set the text name, description, 
		// and type for each Secure Object
		if (sohMap == null) {
			loadSecuredObjectHeaderMap();
		}
		
		for (int i=0; i<securedObjectList.length;i++) {
			soh = findHeader(new Integer(securedObjectList[i].getHeaderOID()));
			securedObjectList[i].setName(soh.getName());
			securedObjectList[i].setDescription(soh.getDescription());
			securedObjectList[i].setType(soh.getType());
		}
		
		return securedObjectList;
	}

	/**
	 * Get a list of all Secured Objects for the Secured Role
	 * @param roleOID Secured Role OID
	 * @return SecuredObject[]
	 */
	public com.elratia.network.core.busobj.SecuredObject[] getListByRole(ObjectID roleOID)
		    throws ResourceUnavailableException, DataException {
		SecuredObject securedObject = new SecuredObject();
		SecuredObject[] securedObjectList;
		SecuredObjectHeader soh;
		Properties props = new Properties();

		securedObject.setRoleOID(roleOID.getObjectID());
		// The property name must match the getter name for the search to filter on role OID.
		props.setProperty("getRoleOID", String.valueOf(roleOID.getObjectID()));
		securedObjectList = (SecuredObject[])super.search(securedObject, props);
		
		if (securedObjectList == null || securedObjectList.length==0) {
			throw new NoDataException("Secured Object was not found for Role OID " + roleOID.getObjectID() + ".");
		}		
		
		// Load the Secured Object Header HashMap (if necessary) and set the text name, description, 
		// and type for each Secure Object
		if (sohMap == null) {
			loadSecuredObjectHeaderMap();
		}
		
		for (int i=0; i<securedObjectList.length;i++) {
			soh = findHeader(new Integer(securedObjectList[i].getHeaderOID()));
			securedObjectList[i].setName(soh.getName());
			securedObjectList[i].setDescription(soh.getDescription());
			securedObjectList[i].setType(soh.getType());
		}
		
		return securedObjectList;
	}

	/**
	 * The object is returned as passed, not as read back from the database.
	 */
	public SecuredObject save(SecuredObject securedObject) throws ResourceUnavailableException, DataException {
		// -- no need to reload
		super.save(securedObject);
		return securedObject;
	}

	
	/**
	 * Stamps each object with the role's OID before saving; a null or empty list is returned
	 * unchanged without saving anything.
	 */
	public com.elratia.network.core.busobj.SecuredObject[] saveListByRole(
		    SecuredRole securedRole,
		    com.elratia.network.core.busobj.SecuredObject[] securedObjectList)
		    throws ResourceUnavailableException, DataException {
		// Set the Role OID and save each SecuredObject in the list
		if (securedObjectList != null && securedObjectList.length > 0) {
			for (int i=0;i<securedObjectList.length;i++) {
				securedObjectList[i].setRoleOID(securedRole.getObjectIDInt());
				this.save(securedObjectList[i]);				
			}
		}
		return securedObjectList;
	}
	
	/**
	 * Builds unsaved copies of a role's Secured Objects, with no OID and no role set, so they can
	 * be attached to another role. NoDataException from getListByRole propagates when the role has
	 * none.
	 */
	public com.elratia.network.core.busobj.SecuredObject[] createForRole(SecuredRole securedRole)
		    throws ResourceUnavailableException, DataException {
		SecuredObject[] securedObjectList = null;
		SecuredObject[] sourceList = getListByRole(securedRole.getObjectID());
		
		// Copy each Secured Object of the role into a new one
		if (sourceList != null && sourceList.length > 0) {
			securedObjectList = new SecuredObject[sourceList.length];
			for(int i=0;i<sourceList.length;i++) {
				SecuredObject securedObject = new SecuredObject();
				securedObject.setDescription(sourceList[i].getDescription());
				securedObject.setHeaderOID(sourceList[i].getHeaderOID());
				securedObject.setName(sourceList[i].getName());
				securedObject.setRights(sourceList[i].getRights());
				securedObject.setType(sourceList[i].getType());
				
				securedObjectList[i] = securedObject;
			}
		}
		
		return securedObjectList;
	}
	
	public SecuredObject[] createNew()
		    throws ResourceUnavailableException, DataException {
		// Get the Secured Object Header HashMap; then create a
		// new securedObject for each element in the HashMap with
		// reasonable defaults for Rights, etc.
		if (sohMap == null) {
			loadSecuredObjectHeaderMap();
		}
		
		// One default object per known header, in HashMap iteration order, which is not stable.
		SecuredObject[] securedObjectList = new SecuredObject[sohMap.size()];
		Iterator iterator = sohMap.values().iterator();
		int i=0;
		while(iterator.hasNext()) {
			SecuredObjectHeader soh = (SecuredObjectHeader)iterator.next();
			SecuredObject securedObject = new SecuredObject();
			securedObject.setHeaderOID(soh.getObjectIDInt());
			securedObject.setDescription(soh.getDescription());
			securedObject.setName(soh.getName());
			// Every new object starts with rights value 0x0001.
			securedObject.setRights(0x0001);
			securedObject.setType(soh.getType());
			securedObjectList[i] = securedObject;
			i++;
		}

		return securedObjectList;
		
	}
	
		
	/**
	 * Returns the header for the key, reloading the map once if the header is not in it.
	 */
	private SecuredObjectHeader findHeader(Integer key) throws ResourceUnavailableException {
		SecuredObjectHeader soh = (SecuredObjectHeader)sohMap.get(key);
		if (soh == null) {
			loadSecuredObjectHeaderMap();
			soh = (SecuredObjectHeader)sohMap.get(key);
		}
		return soh;
	}

	/**
	 * Create a HashMap of all of the Secured Object Headers. Set the sohMap instance variable.
	 */
	private void loadSecuredObjectHeaderMap() throws ResourceUnavailableException {

		// The map is filled locally and assigned only once complete, so a failed load leaves the
		// previous map in place and later calls retry.
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		try {
			SecuredObjectHeader[] sohList = sohDM.getList();
			for(int i=0;i < sohList.length;i++) {
				Integer key = new Integer(sohList[i].getObjectIDInt());
				map.put(key, sohList[i]);
			}
			sohMap = map;
		} catch (Exception ex) {
			// Any failure from the header DM, checked or not, is surfaced as
			// ResourceUnavailableException.
			throw new ResourceUnavailableException("Error loading Secured Object Headers.", ex);
		}
	}
}
