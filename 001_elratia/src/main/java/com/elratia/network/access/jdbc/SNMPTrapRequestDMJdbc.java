/*
 * Stores and fetches SNMPTrapRequest objects through the inherited database helper, in the same
 * way as the secure trap manager. get fills only the object ID on a prototype and raises
 * NoDataException when the base get returns null. getList passes an empty criteria map to the base
 * search and hands back its result unchanged. Both save methods end in the base save with a
 * connection, which is null when the caller supplies none.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.SNMPTrapRequest;
import com.elratia.network.core.dm.SNMPTrapRequestDM;

import java.sql.Connection;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SNMPTrapRequestDMJdbc extends AbstractHelpingDatabaseManager implements SNMPTrapRequestDM {

	private static Logger logger = LogManager.getLogger(SNMPTrapRequestDMJdbc.class);

	public SNMPTrapRequestDMJdbc(String url, String libraryName, SQLManagerHelper sqlHelper) {
		super(url, libraryName, sqlHelper);
		setName("NETWORK.SNMPTrapRequestDM");
	}

	public SNMPTrapRequest get(ObjectID oid) throws ResourceUnavailableException,
			DataException {
		SNMPTrapRequest snmpTrapRequest = new SNMPTrapRequest();
		snmpTrapRequest.setObjectIDInt(oid.getObjectID());
		// The prototype variable is overwritten with the base result, and the null check below
		// relies on that.
		snmpTrapRequest = (SNMPTrapRequest) super.get(snmpTrapRequest);
		if(snmpTrapRequest == null)
			throw new NoDataException("SNMPTrapRequest was not found for OID " + oid + ".");
	    return snmpTrapRequest;
	}


	public SNMPTrapRequest[] getList() throws ResourceUnavailableException,
			DataException {
		SNMPTrapRequest snmpTrapRequest = new SNMPTrapRequest();
		Properties props = new Properties();
		// No check for null or empty here, unlike get.
		SNMPTrapRequest[] snmpTrapRequestList = (SNMPTrapRequest[])super.search(snmpTrapRequest, props);
		return snmpTrapRequestList;
	}

	public SNMPTrapRequest save(SNMPTrapRequest snmpTrapRequest)
			throws ResourceUnavailableException, DataException {
		// Sends a null connection through the Connection overload.
		return save(null, snmpTrapRequest);
	}

	@Override
	public SNMPTrapRequest save(Connection con, SNMPTrapRequest snmpTrapRequest)
	throws ResourceUnavailableException, DataException {
		// The caller's connection goes to the base save unchanged.
		return (SNMPTrapRequest) super.save(con, snmpTrapRequest);
	}

	public void delete(SNMPTrapRequest snmpTrapRequest)
			throws ResourceUnavailableException, DataException {
		super.delete(snmpTrapRequest);
	}
}
