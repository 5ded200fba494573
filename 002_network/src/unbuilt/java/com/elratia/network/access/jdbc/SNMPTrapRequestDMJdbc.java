/*
 * Manages plain SNMP trap request rows the same way the secure trap request manager does, by
 * handing the inherited get or search a template object carrying the object id or an empty
 * Properties. A missing row on get raises NoDataException, while getList returns the search result
 * with no empty check. Saving goes through the inherited save that takes a connection, and delete
 * calls the inherited delete directly.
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

    public SNMPTrapRequestDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
        super(url, libraryName, helper);
        setName("NETWORK.SNMPTrapRequestDM");
    }

    public SNMPTrapRequest get(ObjectID oid) throws ResourceUnavailableException, DataException {

        SNMPTrapRequest snmpTrapRequest = new SNMPTrapRequest();
        // The template carries only the numeric object id, which the inherited get uses as the
        // key. A null result becomes NoDataException with the id in the message.
        snmpTrapRequest.setObjectIDInt(oid.getObjectID());

        snmpTrapRequest = (SNMPTrapRequest) super.get(snmpTrapRequest);
        if (snmpTrapRequest == null)
            throw new NoDataException("SNMPTrapRequest was not found for OID " + oid + ".");

        return snmpTrapRequest;
    }

    /**
     * Gets a list of all SNMPTrapRequest objects in the database.
     */
    public SNMPTrapRequest[] getList() throws ResourceUnavailableException, DataException {

        SNMPTrapRequest snmpTrapRequest = new SNMPTrapRequest();
        // An empty Properties sets no search criteria, so all rows come back.
        Properties props = new Properties();

        SNMPTrapRequest[] snmpTrapRequestList = (SNMPTrapRequest[]) super.search(snmpTrapRequest, props);

        return snmpTrapRequestList;
    }

    /**
     * Saves a SNMPTrapRequest object to the database.
     */
    public SNMPTrapRequest save(SNMPTrapRequest snmpTrapRequest) throws ResourceUnavailableException, DataException {
        // Null stands in for the connection here, so this overload and the one below reach the
        // same inherited save.
        return this.save(null, snmpTrapRequest);
    }

    /**
     * Saves a SNMPTrapRequest object to the database given a database connection
     */
    public SNMPTrapRequest save(Connection con, SNMPTrapRequest snmpTrapRequest) throws ResourceUnavailableException,
            DataException {
        return (SNMPTrapRequest) super.save(con, snmpTrapRequest);
    }

    /**
     * Deletes a SNMPTrapRequest object from the database.
     */
    public void delete(SNMPTrapRequest snmpTrapRequest) throws ResourceUnavailableException, DataException {
        super.delete(snmpTrapRequest);
    }
}
