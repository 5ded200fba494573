/*
 * Stores and fetches SNMPSecureTrapRequest objects through the inherited database helper. get sets
 * only the object ID on a prototype and turns a null base result into NoDataException. getList
 * searches with empty criteria and returns the base result unchanged. The one-argument save passes
 * a null connection to the Connection overload, so both save paths end in the same base call.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.SNMPSecureTrapRequest;
import com.elratia.network.core.dm.SNMPSecureTrapRequestDM;

import java.sql.Connection;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SNMPSecureTrapRequestDMJdbc extends AbstractHelpingDatabaseManager implements SNMPSecureTrapRequestDM {

	private static Logger logger = LogManager.getLogger(SNMPSecureTrapRequestDMJdbc.class);

	public SNMPSecureTrapRequestDMJdbc(String url, String libraryName, SQLManagerHelper sqlHelper) {
		super(url, libraryName, sqlHelper);
		setName("NETWORK.SNMPSecureTrapRequestDM");
	}

	public SNMPSecureTrapRequest get(ObjectID oid) throws ResourceUnavailableException,
			DataException {
		SNMPSecureTrapRequest snmpSecureTrapRequest = new SNMPSecureTrapRequest();
		snmpSecureTrapRequest.setObjectIDInt(oid.getObjectID());
		// The base result replaces the prototype, so the null check below tests what the base get
		// returned.
		snmpSecureTrapRequest = (SNMPSecureTrapRequest) super.get(snmpSecureTrapRequest);
		if(snmpSecureTrapRequest == null)
			throw new NoDataException("SNMPSecureTrapRequest was not found for OID " + oid + ".");
	    return snmpSecureTrapRequest;
	}


	/**
	 * Unlike get, there is no NoDataException here: the base search result goes back to the caller
	 * as is.
	 */
	public SNMPSecureTrapRequest[] getList() throws ResourceUnavailableException,
			DataException {
		SNMPSecureTrapRequest snmpSecureTrapRequest = new SNMPSecureTrapRequest();
		Properties props = new Properties();
		SNMPSecureTrapRequest[] snmpSecureTrapRequestList = (SNMPSecureTrapRequest[])super.search(snmpSecureTrapRequest, props);
		return snmpSecureTrapRequestList;
	}

	public SNMPSecureTrapRequest save(SNMPSecureTrapRequest snmpSecureTrapRequest)
			throws ResourceUnavailableException, DataException {
		return save(null, snmpSecureTrapRequest);
	}

	/**
	 * Lets a caller run the save on a connection it already holds.
	 */
	@Override
	public SNMPSecureTrapRequest save(Connection con, SNMPSecureTrapRequest snmpSecureTrapRequest)
	throws ResourceUnavailableException, DataException {
		return (SNMPSecureTrapRequest) super.save(con, snmpSecureTrapRequest);
	}

	public void delete(SNMPSecureTrapRequest snmpSecureTrapRequest)
			throws ResourceUnavailableException, DataException {
		super.delete(snmpSecureTrapRequest);
	}
}
