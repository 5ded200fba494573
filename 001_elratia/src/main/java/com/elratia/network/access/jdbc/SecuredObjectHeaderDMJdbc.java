/*
 * JDBC data manager for secured object headers that hands storage to the superclass's generic get,
 * search, save and delete, each driven by a probe header object. The OID and name lookups turn an
 * empty result into NoDataException, so callers get either a header or an exception and never
 * null. rename relies on that exception to learn that a new name is free. getList returns every
 * header and is what SecuredObjectDMJdbc loads into its header cache.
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

public class SecuredObjectHeaderDMJdbc extends AbstractHelpingDatabaseManager implements SecuredObjectHeaderDM {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SecuredObjectHeaderDMJdbc.class.getName());
	private static Logger logger = LogManager.getLogger(SecuredObjectHeaderDMJdbc.class);

	public SecuredObjectHeaderDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		setName("NETWORK.SecuredObjectHeaderDM");
	}

	/**
	 * Delete the Secured Object Header.
	 */
	public void delete(SecuredObjectHeader securedObjectHeader) throws ResourceUnavailableException, DataException, NotDeletedException {

		super.delete(securedObjectHeader);
	}

	/**
	 * Get a Secured Object Header.
	 */
	public SecuredObjectHeader get(ObjectID oid) throws ResourceUnavailableException, DataException {

		SecuredObjectHeader securedObjectHeader = new SecuredObjectHeader();
		securedObjectHeader.setIdentifier(oid);

		// The superclass looks the row up by the identifier set on the probe and answers null when
		// there is none, which is turned into NoDataException just below.
		securedObjectHeader = (SecuredObjectHeader) super.get(securedObjectHeader);

		if (securedObjectHeader == null) {
			throw new NoDataException("Secured Object Header was not found for OID " + oid.getObjectID() + ".");
		}

		return securedObjectHeader;
	}

	/**
	 * Get a Secured Object Header.
	 */
	@Override
	public SecuredObjectHeader getByName(String name) throws ResourceUnavailableException, DataException {

		SecuredObjectHeader securedObjectHeader = new SecuredObjectHeader();
		securedObjectHeader.setName(name);

		// The name is given twice, on the probe object and as a property keyed by its getter, the
		// same way the other searches in this package pass their criteria.
		Properties props = new Properties();
		props.setProperty("getName", name);

		SecuredObjectHeader[] securedObjectHeaderList = (SecuredObjectHeader[]) super.search(securedObjectHeader, props);

		// A null or empty result means no header has this name; if several share it, only the
		// first one the search returns is given back.
		if (securedObjectHeaderList == null || securedObjectHeaderList.length == 0) {
			throw new NoDataException("Secured Object Header was not found for Name " + name + ".");
		} else
			return securedObjectHeaderList[0];
	}

	/**
	 * Get a DataSet of Secured Object Headers.
	 */
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {

		DataSet dataSet = null;
		int size = 0;

		try {
			// The superclass builds the set from a blank header together with the filter and sort,
			// and userID is not consulted. Any failure, a DataSetException included, reaches the
			// caller as ResourceUnavailableException.
			dataSet = super.getDataSet(new SecuredObjectHeader(), filter, sort);
			size = dataSet.size();
			return dataSet;
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
		}
	}

	/**
	 * Get a list of Secured Object Headers.
	 */
	@Override
	public SecuredObjectHeader[] getList() throws ResourceUnavailableException, DataException {

		SecuredObjectHeader securedObjectHeader = new SecuredObjectHeader();

		// Empty properties give the search no criteria, so the result holds every stored header.
		Properties props = new Properties();

		SecuredObjectHeader[] securedObjectHeaderList = (SecuredObjectHeader[]) super.search(securedObjectHeader, props);

		return securedObjectHeaderList;
	}

	/**
	 * Rename a Secured Object Header.
	 */
	public void rename(SecuredObjectHeader securedObjectHeader, String newName) throws ResourceUnavailableException, DataException, ExistsAlreadyException, NotSavedException {

		try {
			// If the lookup succeeds, the name is taken; the ExistsAlreadyException thrown next is
			// not a NoDataException, so it leaves the method. Only a missing name leads into the
			// catch block.
			getByName(newName);
			throw new ExistsAlreadyException(rbh.getMsg("already_exists", newName));
		} catch (NoDataException ex) {
			// The header is reloaded by OID, so only its name changes and any other edits on the
			// passed object are not written.
			SecuredObjectHeader header = get(new ObjectID(securedObjectHeader.getObjectIDInt()));
			header.setName(newName);
			save(header);
		}
	}

	/**
	 * Save a Secured Object Header.
	 */
	public SecuredObjectHeader save(SecuredObjectHeader securedObjectHeader) throws ResourceUnavailableException, DataException {

		// The superclass's save result is returned rather than the argument.
		return (SecuredObjectHeader) super.save(securedObjectHeader);
	}
}
