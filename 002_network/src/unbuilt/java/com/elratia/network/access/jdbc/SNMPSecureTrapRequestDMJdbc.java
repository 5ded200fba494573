/*
 * Loads, lists, saves and deletes secure SNMP trap request rows by handing a template
 * SNMPSecureTrapRequest to the inherited database manager. get turns a null result into
 * NoDataException, while getList returns whatever search returns, with no empty check. Both save
 * overloads go through the inherited save that takes a Connection, so a caller can supply its own
 * connection.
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

    public SNMPSecureTrapRequestDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
        super(url, libraryName, helper);
        setName("NETWORK.SNMPSecureTrapRequestDM");
    }

    public SNMPSecureTrapRequest get(ObjectID oid) throws ResourceUnavailableException, DataException {

        // Only the object id is set on the template, and the inherited get uses it as the key. A
        // null return becomes NoDataException naming the requested id.
        SNMPSecureTrapRequest snmpSecureTrapRequest = new SNMPSecureTrapRequest();
        snmpSecureTrapRequest.setObjectIDInt(oid.getObjectID());

        snmpSecureTrapRequest = (SNMPSecureTrapRequest) super.get(snmpSecureTrapRequest);
        if (snmpSecureTrapRequest == null)
            throw new NoDataException("SNMPSecureTrapRequest was not found for OID " + oid + ".");

        return snmpSecureTrapRequest;
    }

    /**
     * Gets a list of all SNMPSecureTrapRequest objects in the database.
     */
    public SNMPSecureTrapRequest[] getList() throws ResourceUnavailableException, DataException {

        SNMPSecureTrapRequest snmpSecureTrapRequest = new SNMPSecureTrapRequest();
        // With no properties the search has no criteria, so every row is returned; unlike get,
        // finding no rows raises no exception here.
        Properties props = new Properties();

        SNMPSecureTrapRequest[] snmpSecureTrapRequestList = (SNMPSecureTrapRequest[]) super.search(snmpSecureTrapRequest,
                props);

        return snmpSecureTrapRequestList;
    }

    /**
     * Saves a SNMPSecureTrapRequest object to the database.
     */
    public SNMPSecureTrapRequest save(SNMPSecureTrapRequest snmpSecureTrapRequest) throws ResourceUnavailableException,
            DataException {
        // Passes null as the connection, so both save overloads end in the same inherited call.
        return this.save(null, snmpSecureTrapRequest);
    }

    /**
     * Saves a SNMPSecureTrapRequest object to the database given a database connection
     */
    public SNMPSecureTrapRequest save(Connection con, SNMPSecureTrapRequest snmpSecureTrapRequest)
            throws ResourceUnavailableException, DataException {
        return (SNMPSecureTrapRequest) super.save(con, snmpSecureTrapRequest);
    }

    /**
     * Deletes a SNMPSecureTrapRequest object from the database.
     */
    public void delete(SNMPSecureTrapRequest snmpSecureTrapRequest) throws ResourceUnavailableException, DataException {
        super.delete(snmpSecureTrapRequest);
    }
}
