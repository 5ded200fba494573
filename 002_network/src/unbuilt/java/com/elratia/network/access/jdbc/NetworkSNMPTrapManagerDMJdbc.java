/*
 * Stores and retrieves NetworkSNMPTrapManager records over JDBC. It passes lookup, search, save
 * and delete to the inherited AbstractHelpingDatabaseManager, which the constructor sets up with a
 * URL, library name and SQLManagerHelper. Queries describe what to find in one of two ways: a
 * probe object with one field set, or a Properties map keyed by getter names. deleteByProduct is
 * the one operation that skips the helper and runs its own parameterised SQL.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.NetworkSNMPTrapManager;
import com.elratia.network.core.dm.NetworkSNMPTrapManagerDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkSNMPTrapManagerDMJdbc extends AbstractHelpingDatabaseManager implements
        NetworkSNMPTrapManagerDM
{
    private static Logger logger = LogManager.getLogger(NetworkSNMPTrapManagerDMJdbc.class);

    public NetworkSNMPTrapManagerDMJdbc(String url, String libraryName, SQLManagerHelper helper)
    {
        super(url, libraryName, helper);
        setName("NETWORK.NetworkSNMPTrapManagerDM");
    }

    public NetworkSNMPTrapManager get(ObjectID oid) throws ResourceUnavailableException,
            DataException
    {
        NetworkSNMPTrapManager snmpTrapManager = new NetworkSNMPTrapManager();
        // The probe carries only the product-defaults OID, so the base get finds the record by
        // that value. A null result becomes a NoDataException instead of being returned to the
        // caller.
        snmpTrapManager.setProductDefaultsOID(oid.getObjectID());

        snmpTrapManager = (NetworkSNMPTrapManager) super.get(snmpTrapManager);

        if (snmpTrapManager == null)
        {
            throw new NoDataException("SNMPTrapManager was not found for OID " + oid + ".");
        }

        return snmpTrapManager;
    }

    public NetworkSNMPTrapManager[] getList() throws ResourceUnavailableException, DataException
    {
        NetworkSNMPTrapManager snmpTrapManager = new NetworkSNMPTrapManager();
        // An empty Properties adds no criteria beyond the blank probe object.
        Properties props = new Properties();

        NetworkSNMPTrapManager[] snmpTrapManagerList = (NetworkSNMPTrapManager[]) super.search(
                snmpTrapManager, props);

        return snmpTrapManagerList;
    }

    public NetworkSNMPTrapManager[] getListByProduct(ObjectID productDefaultsOID)
            throws ResourceUnavailableException, DataException
    {
        NetworkSNMPTrapManager snmpTrapManager = new NetworkSNMPTrapManager();
        Properties props = new Properties();

        // Criteria are keyed by getter name and hold string values; an OID whose getObjectID() is
        // 42 is stored as "42".
        props.setProperty("getProductDefaultsOID", String.valueOf(productDefaultsOID.getObjectID()));
        NetworkSNMPTrapManager[] snmpTrapManagerList = (NetworkSNMPTrapManager[]) super.search(
                snmpTrapManager, props);

        return snmpTrapManagerList;
    }

    public NetworkSNMPTrapManager save(NetworkSNMPTrapManager snmpTrapManager)
            throws ResourceUnavailableException, DataException
    {
        return (NetworkSNMPTrapManager) super.save(snmpTrapManager);
    }

    public void delete(NetworkSNMPTrapManager snmpTrapManager) throws ResourceUnavailableException,
            DataException
    {
        super.delete(snmpTrapManager);
    }

    public void deleteByProduct(ObjectID productDefaultsOID) throws ResourceUnavailableException,
            DataException
    {
        Connection con = null;
        PreparedStatement stmt = null;

        try
        {
            con = getConnectionOrFail();

            // The table name is prefixed with the configured library, and the OID is bound as a
            // parameter. If no rows match, executeUpdate returns 0, which is ignored, so no
            // NoDataException is raised.
            String sql = "delete from " + library + ".rbntm" + " where tmpoid=?";
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, productDefaultsOID.getObjectID());
            stmt.executeUpdate();
        }
        catch (SQLException ex)
        {
            String errorTxt = "SQL error deleting all SNMP Trap Manager Entries by Product.";
            logger.debug(errorTxt, ex);
            // SQL failures are logged at debug level and rethrown as ResourceUnavailableException
            // with the original cause attached.
            throw new ResourceUnavailableException(errorTxt, ex);
        }
        finally
        {
            // Runs after success and failure alike, so the statement and connection are always
            // handed to closeEm.
            closeEm(con, stmt, null);
        }

    }

}
