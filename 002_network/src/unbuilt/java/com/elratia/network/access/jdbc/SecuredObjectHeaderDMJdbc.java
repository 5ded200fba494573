/*
 * Reads, lists, saves, renames and deletes Secured Object Headers by passing each call to the
 * inherited database-manager methods get, search, save, delete and getDataSet. A null or empty
 * result becomes a NoDataException. Name lookups pass the name both on a probe header and as a
 * "getName" search property. rename first probes for the new name and saves only when that probe
 * throws NoDataException. getList is the source SecuredObjectDMJdbc uses to build its header map
 * keyed by OID.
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
import com.elratia.network.core.busobj.SecuredObjectHeader;
import com.elratia.network.core.dm.SecuredObjectHeaderDM;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecuredObjectHeaderDMJdbc
	extends AbstractHelpingDatabaseManager
	implements SecuredObjectHeaderDM {
	/**
	 * Message bundle keyed by this class name; rename takes its "already_exists" text from it.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SecuredObjectHeaderDMJdbc.class
			.getName());
	private static Logger logger = LogManager.getLogger(SecuredObjectHeaderDMJdbc.class);


	public SecuredObjectHeaderDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		setName("NETWORK.SecuredObjectHeaderDM");
	}

	/**
	 * @see com.elratia.network.core.dm.SecuredObjectHeaderDM#delete(com.elratia.network.core.busobj.SecuredObjectHeader)
	 */
	public void delete(SecuredObjectHeader securedObjectHeader) throws ResourceUnavailableException, DataException, NotDeletedException {
		super.delete(securedObjectHeader);
	}

	/**
	 * A null from the inherited get becomes NoDataException, so callers such as rename always
	 * receive a non-null header or an exception.
	 */
	public SecuredObjectHeader get(ObjectID oid) throws ResourceUnavailableException, DataException {
		SecuredObjectHeader securedObjectHeader = new SecuredObjectHeader();
		securedObjectHeader.setIdentifier(oid);
		securedObjectHeader = (SecuredObjectHeader)super.get(securedObjectHeader);
		
		if (securedObjectHeader == null) {
			throw new NoDataException("Secured Object Header was not found for OID " + oid.getObjectID() + ".");
		}
		
		return securedObjectHeader;
	}

	/**
	 * Get the Secured Object Header by its name
	 * 
	 * @param securedObjectHeaderName
	 * @return SecuredObjectHeader
	 */
	public com.elratia.network.core.busobj.SecuredObjectHeader getByName(
			String securedObjectHeaderName)
		throws ResourceUnavailableException, DataException {
		SecuredObjectHeader securedObjectHeader = new SecuredObjectHeader();
		SecuredObjectHeader[] securedObjectHeaderList;
		Properties props = new Properties();

		securedObjectHeader.setName(securedObjectHeaderName);
		props.setProperty("getName", securedObjectHeaderName);
		// The search gets the probe header and the "getName" property together, the same pattern
		// SecuredObjectDMJdbc uses with "getHeaderOID" and "getRoleOID".
		securedObjectHeaderList = (SecuredObjectHeader[])super.search(securedObjectHeader, props);
		
		if (securedObjectHeaderList == null || securedObjectHeaderList.length==0) {
			throw new NoDataException("Secured Object Header was not found for Name " + securedObjectHeaderName + ".");
		}
						
		// When several headers share a name, only the first one returned by the search is used.
		return securedObjectHeaderList[0];
	}
	
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort)
		throws DataSetException, ResourceUnavailableException {
		DataSet dataSet = null;

		int size = 0;

		try {
			// The empty header serves only as the type for the inherited getDataSet; userID is not
			// passed on.
			dataSet = super.getDataSet(new SecuredObjectHeader(), filter, sort);
			size = dataSet.size();
			
			return dataSet;
		} catch (Exception ex) {
			// Any exception from the inherited call, a DataSetException included, reaches the
			// caller as ResourceUnavailableException.
			throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
		}
	}

	public SecuredObjectHeader[] getList() throws ResourceUnavailableException, DataException {
		SecuredObjectHeader securedObjectHeader = new SecuredObjectHeader();
		SecuredObjectHeader[] securedObjectHeaderList;
		Properties props = new Properties();

		// The probe is blank and the properties empty;
		// SecuredObjectDMJdbc.loadSecuredObjectHeaderMap puts every returned header into its map
		// under its OID.
		securedObjectHeaderList = (SecuredObjectHeader[])super.search(securedObjectHeader, props);
		return securedObjectHeaderList;
	}

	/**
	 * @see com.elratia.network.core.dm.SecuredObjectHeaderDM#rename(com.elratia.network.core.busobj.SecuredObjectHeader, java.lang.String)
	 */
	public void rename(SecuredObjectHeader securedObjectHeader, String newName)
		    throws ResourceUnavailableException, DataException, ExistsAlreadyException, NotSavedException {
				
		try {
			// If this succeeds the name is taken, and the ExistsAlreadyException thrown next
			// leaves the method because the catch handles only NoDataException.
			this.getByName(newName);
			
			// Secured Object Header Exists; There is a problem. 
			throw new ExistsAlreadyException(rbh.getMsg("already_exists", newName));
					
		} catch (NoDataException ex) {
			// data does not exist, we can save
			SecuredObjectHeader securedObjectHeaderReload = this.get(new ObjectID(securedObjectHeader.getObjectIDInt()));
			// The header is reloaded by OID so that only the name changes on the stored copy; the
			// caller's object keeps its old name. If that OID is gone, get throws NoDataException
			// from inside the catch and it reaches the caller.
			securedObjectHeaderReload.setName(newName);
			this.save(securedObjectHeaderReload);		
		}		
	}
	
	/**
	 * Returns the object from the inherited save, while SecuredRoleDMJdbc.save returns its own
	 * argument.
	 */
	public SecuredObjectHeader save(SecuredObjectHeader securedObjectHeader) throws ResourceUnavailableException, DataException {
		//  No need to Reload the SOH at this point;
		// we haven't done anything to it that needs to be reloaded.
		return (SecuredObjectHeader)super.save(securedObjectHeader);
	}
}
