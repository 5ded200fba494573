/*
 * Reads, deletes and re-points rows of the RBNPFRQ table in the configured library over JDBC,
 * turning each row into a PerformanceMetricsRequest through the inherited SQL helper. getList,
 * deleteByList and updateSystemIID each get their own connection from getConnectionOrFail and
 * release it with closeEm in a finally block, so no connection or statement is kept between calls.
 * Each of the three maps an SQLException to ResourceUnavailableException. Single-row delete and
 * save go straight to the base data manager.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.PerformanceMetricsRequest;
import com.elratia.network.core.dm.PerformanceMetricsRequestDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The JDBC implementation of the Performance Metrics Request data manager.
 */
public class PerformanceMetricsRequestDMJdbc extends AbstractHelpingDatabaseManager implements PerformanceMetricsRequestDM {

    private static Logger logger = LogManager.getLogger(PerformanceMetricsRequestDMJdbc.class);

    private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

    /**
     * Creates an instance of a PerformanceMetricsRequestDMJdbc.
     */
    public PerformanceMetricsRequestDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
        super(url, libraryName, helper);
        setName("NETWORK.PerformanceMetricsRequestDM");
        // Fixes the formatter at exactly eight digits with no separators: 42 renders as 00000042,
        // and because the maximum is also eight, 123456789 loses its high digit and renders as
        // 23456789.
        suffixFormat.setMaximumIntegerDigits(8);
        suffixFormat.setMinimumIntegerDigits(8);
        suffixFormat.setGroupingUsed(false);
    }

    /**
     * Get a list of rows from the table.
     *
     * @param blockSize The number of rows to return in the array
     * @return An array of PerformanceMetricsRequests populated from the rows in the table
     * @throws BadDataException
     * @throws NoDataException
     * @throws ResourceUnavailableException
     */
    @Override
    public PerformanceMetricsRequest[] getList(int blockSize) throws BadDataException, NoDataException, ResourceUnavailableException {
        Vector<PerformanceMetricsRequest> v = new Vector<PerformanceMetricsRequest>();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int num = 0;

        // The whole table is queried in oid order and the block limit is applied on the client.
        // With blockSize 3, the three rows with the lowest pfrqoid values come back.
        String sql = "select * from " + library + ".RBNPFRQ order by pfrqoid";

        try {
            con = getConnectionOrFail();
            stmt = con.prepareStatement(sql);
            rs = stmt.executeQuery();

            // One hints map is created per call and passed to every loadObject call in this read.
            HashMap<String, Object> hints = new HashMap<String, Object>();
            // rs.next() runs before the count test, so after blockSize rows the cursor moves one
            // row further but that row is not loaded. A blockSize of zero or less yields an empty
            // array.
            while (rs.next() && num < blockSize) {
                PerformanceMetricsRequest request = new PerformanceMetricsRequest();
                try {
                    request = (PerformanceMetricsRequest) sqlHelper.loadObject(request, rs, hints);
                    v.addElement(request);
                    num++;
                } catch (BadDataException ex) {
                    // The partly loaded object carried by the exception supplies the oid for the
                    // message. Rethrowing ends the whole read, so rows already collected in v are
                    // discarded.
                    PerformanceMetricsRequest tempRequest = (PerformanceMetricsRequest) ex.getLoadedObject();
                    String errorTxt = "Performance Metrics Request has invalid data." + " (oid=" + tempRequest.getObjectIDInt() + ")";

                    logger.debug(errorTxt, ex);
                    throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
                }
            }

        } catch (SQLException ex) {
            String errorTxt = "SQL error loading Performance Metrics Request.";
            logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            // Runs on the normal path and on both exception paths, and frees the connection,
            // statement and result set together.
            closeEm(con, stmt, rs);
        }

        // An empty table gives a zero-length array rather than null.
        PerformanceMetricsRequest[] requestList = new PerformanceMetricsRequest[v.size()];
        v.toArray(requestList);

        return requestList;
    }

    /**
     * Delete a row from the table.
     *
     * @param request The PerformanceMetricsRequest to delete
     * @throws ResourceUnavailableException
     * @throws DataException
     */
    @Override
    public void delete(PerformanceMetricsRequest request) throws ResourceUnavailableException, DataException {
        super.delete(request);
    }

    /**
     * Delete multiple rows from the table. Return the number of records deleted.
     *
     * @param requestList An array of PerformanceMetricsRequests to delete
     * @return The number of records deleted
     * @throws ResourceUnavailableException
     */
    @Override
    public int deleteByList(PerformanceMetricsRequest[] requestList) throws ResourceUnavailableException {
        Connection con = null;
        PreparedStatement stmt = null;

        int numDeleted = 0;

        try {
            con = getConnectionOrFail();

            // One prepared statement is reused for every element, and only the single oid
            // parameter is rebound on each pass.
            String sql = "delete from " + library + ".RBNPFRQ where pfrqoid=?";

            stmt = con.prepareStatement(sql);

            for (int i = 0; i < requestList.length; i++) {
                stmt.setInt(1, requestList[i].getObjectIDInt());

                int deleted = stmt.executeUpdate();

                // The count adds one for a single match, skips a zero match after logging it, and
                // adds the full count for multiple matches. Oids that match 1, 0 and 2 rows return
                // 3.
                if (deleted == 1) {
                    numDeleted++;
                } else if (deleted == 0) {
                    // No matching row was found
                    logger.debug("No record deleted OID: " + requestList[i].getObjectIDInt());
                } else if (deleted > 1) {
                    numDeleted += deleted;
                }
            }

        } catch (SQLException ex) {
            String errorTxt = "SQL error deleting Performance Metrics Request.";
            logger.debug(errorTxt, ex);
            // An SQL error ends the loop part way, and the running count is lost because the
            // exception replaces the return value.
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            closeEm(con, stmt, null);
        }

        return numDeleted;
    }

    @Override
    public PerformanceMetricsRequest save(PerformanceMetricsRequest request) throws ResourceUnavailableException, DataException {
        return (PerformanceMetricsRequest) super.save(request);
    }

    @Override
    public void updateSystemIID(SystemIID oldSystemIID, SystemIID newSystemIID) throws ResourceUnavailableException {
        Connection con = null;
        PreparedStatement stmt = null;

        try {
            con = getConnectionOrFail();

            // Moves every request row from the old system ID to the new one in one statement. The
            // update count is not read, so matching no rows passes silently.
            String sql = "UPDATE " + library + ".RBNPFRQ SET pfrqsiid=? WHERE pfrqsiid=?";
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, newSystemIID.getID());
            stmt.setInt(2, oldSystemIID.getID());

            stmt.executeUpdate();

        } catch (SQLException ex) {
            String errorTxt = "SQL error updating Performance Metrics Requests by System IID.";
            throw new ResourceUnavailableException(errorTxt, ex);
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Error updating Performance Metrics Requests by System IID.", ex);
        } finally {
            closeEm(con, stmt, null);
        }
    }
}
