/*
 * Reads, saves and deletes LegacyPacketData rows in the rbnlpk table of the configured library.
 * getList runs its own query and turns each row into an object with sqlHelper.loadObject. delete
 * and save go to the inherited generic methods. deleteByList runs a single prepared delete once
 * for each object ID. An SQLException becomes ResourceUnavailableException, and the connection,
 * statement and result set are closed in a finally block by closeEm.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.LegacyPacketData;
import com.elratia.network.core.dm.LegacyPacketDataDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LegacyPacketDataDMJdbc extends AbstractHelpingDatabaseManager implements LegacyPacketDataDM {
    private static Logger logger = LogManager.getLogger(LegacyPacketDataDMJdbc.class);

    /**
     * The constructor sets this formatter to exactly eight digits with no grouping. So 42 formats
     * as "00000042", and 123456789 loses its highest digit and formats as "23456789".
     */
    private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

    // Constructor passes information up into the superclass
    public LegacyPacketDataDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
        super(url, libraryName, helper);
        setName("NETWORK.LegacyPacketDataDM");

        // Setup our formatter.
        suffixFormat.setMaximumIntegerDigits(8);
        suffixFormat.setMinimumIntegerDigits(8);
        suffixFormat.setGroupingUsed(false);
    }

    @Override
    public LegacyPacketData[] getList() throws BadDataException, NoDataException, ResourceUnavailableException {
        Vector<LegacyPacketData> v = new Vector<LegacyPacketData>();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        int num = 0;

        // library is inherited and used as the schema qualifier. Ordering by lpkoid returns the
        // entries in ascending object-ID order.
        String sql = "select * from " + library + ".rbnlpk order by lpkoid";

        try {
            con = getConnectionOrFail();
            stmt = con.prepareStatement(sql);
            rs = stmt.executeQuery();

            // One hints map is shared by every loadObject call in this query.
            HashMap hints = new HashMap();

            while (rs.next()) {
                // A new LegacyPacketData is created for each row, so objects already added to the
                // vector are not overwritten.
                LegacyPacketData legacyPacketData = new LegacyPacketData();
                try {
                    legacyPacketData = (LegacyPacketData) sqlHelper.loadObject(legacyPacketData, rs, hints);
                    logger.debug("Legacy Packet Data entry found for OID: " + legacyPacketData.getObjectIDInt() + " - "
                            + legacyPacketData.getData());
                    v.addElement(legacyPacketData);
                    num++;
                } catch (BadDataException ex) {
                    LegacyPacketData tempLegacyPacketData = (LegacyPacketData) ex.getLoadedObject();
                    String errorTxt = "Legacy Packet Data entry has invalid data. (oid=" + tempLegacyPacketData.getObjectIDInt() + ")";
                    logger.debug(errorTxt, ex);
                    throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
                }
            }
            // An empty table raises NoDataException instead of returning an empty array. The catch
            // below handles only SQLException, so this exception reaches the caller; the finally
            // block still closes the resources.
            if (num < 1) {
                throw new NoDataException("No Legacy Packet Data entries were found.");
            }
        } catch (SQLException ex) {
            String errorTxt = "SQL error loading Legacy Packet Data entry.";
            logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            // Runs on every path: after success, NoDataException, BadDataException or
            // SQLException.
            closeEm(con, stmt, rs);
        }

        // The vector is copied into an array of the same length, in the lpkoid order used by the
        // query.
        LegacyPacketData[] legacyPacketDataList = new LegacyPacketData[v.size()];
        v.toArray(legacyPacketDataList);

        return legacyPacketDataList;
    }

    @Override
    public void delete(LegacyPacketData legacyPacketData) throws ResourceUnavailableException, DataException {
        super.delete(legacyPacketData);
    }

    @Override
    public void deleteByList(LegacyPacketData[] legacyPacketDataList) throws ResourceUnavailableException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = getConnectionOrFail();

            // One prepared statement is reused, with a new OID bound before each executeUpdate.
            String sql = "delete from " + library + ".rbnlpk where lpkoid=?";
            stmt = con.prepareStatement(sql);
            // The rows are deleted in array order. An empty array runs no deletes, but a
            // connection is still taken. If an SQLException occurs part way, the loop stops, and
            // this method does not undo the deletes already run.
            for (int i = 0; i < legacyPacketDataList.length; i++) {
                // The update count is ignored, so an OID with no matching row is passed over
                // without any error.
                stmt.setInt(1, legacyPacketDataList[i].getObjectIDInt());
                stmt.executeUpdate();
            }

        } catch (SQLException ex) {
            String errorTxt = "SQL error deleting Legacy Packet Data entry.";
            logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            closeEm(con, stmt, null);
        }
    }

    @Override
    public LegacyPacketData save(LegacyPacketData legacyPacketData) throws ResourceUnavailableException, DataException {
        return (LegacyPacketData) super.save(legacyPacketData);
    }

}
