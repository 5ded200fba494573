/*
 * Reads and writes the security setup record that decides whether security checking is active. The
 * no-argument get treats the setup as a single record and returns the last row found, throwing
 * NoDataException when there is none, and the OID get throws the same way when absent; save and
 * delete go straight to the inherited manager.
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

	public SecuritySetupDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
		super(databaseURL, libraryName, helper);
		setName("NETWORK.SecuritySetupDM");
	}

	public void delete(SecuritySetup securitySetup)
		throws ResourceUnavailableException, DataException {

		super.delete(securitySetup);
	}

	public SecuritySetup get() throws ResourceUnavailableException, DataException {

		// get the one and only record
		SecuritySetup securitySetup = new SecuritySetup();

		// An empty Properties object adds no property criteria to the search.
		Object[] array = super.search(securitySetup, new Properties());

		if (array.length > 0) {
		  // there should be only one
			return (SecuritySetup) array[array.length - 1];
		} else {
			throw new NoDataException("No Security Setup present");
		}
	}

	public SecuritySetup get(ObjectID oid)
			throws ResourceUnavailableException, DataException {

		SecuritySetup securitySetup = new SecuritySetup();
		securitySetup.setIdentifier(oid);

		securitySetup = (SecuritySetup)super.get(securitySetup);

		if (securitySetup == null) {
			throw new NoDataException("Security Setup was not found for OID " + oid.getObjectID() + ".");
		}

		return securitySetup;
	}

    public SecuritySetup save(SecuritySetup securitySetup) throws ResourceUnavailableException, DataException {
		return (SecuritySetup)super.save(securitySetup);
	}
}
