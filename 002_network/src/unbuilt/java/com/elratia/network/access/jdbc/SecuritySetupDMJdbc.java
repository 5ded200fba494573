/*
 * Reads and writes the security setup record through the shared helping database manager. Delete
 * and save pass straight to the superclass. The two get methods decide what happens when the
 * search finds no record or several.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.SecuritySetup;
import com.elratia.network.core.dm.SecuritySetupDM;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecuritySetupDMJdbc extends AbstractHelpingDatabaseManager implements SecuritySetupDM {
	private static Logger logger = LogManager.getLogger(SecuritySetupDMJdbc.class);

	// Constructor
	public SecuritySetupDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
		super(databaseURL, libraryName, helper);
		setName("NETWORK.SecuritySetupDM");
	}

	@Override
	public void delete(SecuritySetup securitySetup) throws ResourceUnavailableException, DataException {
		super.delete(securitySetup);
	}

	@Override
	public SecuritySetup get() throws ResourceUnavailableException, DataException {
		SecuritySetup securitySetup = new SecuritySetup();

		// An empty Properties map names no field to match. When several setup rows come back, the
		// last one in search order is returned. When none come back, NoDataException is raised
		// instead of returning null.
		final Object[] array = search(securitySetup, new Properties());
		if (array.length > 0) {
			return (SecuritySetup) array[array.length - 1];
		} else {
			throw new NoDataException("No Security Setup present");
		}
	}

	@Override
	public SecuritySetup get(ObjectID oid) throws ResourceUnavailableException, DataException {
		SecuritySetup securitySetup = new SecuritySetup();
		securitySetup.setIdentifier(oid);

		securitySetup = (SecuritySetup) super.get(securitySetup);

		// A missing OID is reported as NoDataException carrying the requested OID number.
		if (securitySetup == null) {
			throw new NoDataException("Security Setup was not found for OID " + oid.getObjectID() + ".");
		}
		return securitySetup;
	}

	@Override
	public SecuritySetup save(SecuritySetup securitySetup) throws ResourceUnavailableException, DataException {
		return (SecuritySetup) super.save(securitySetup);
	}
}
