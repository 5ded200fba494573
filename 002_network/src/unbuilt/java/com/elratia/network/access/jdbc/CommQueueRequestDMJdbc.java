/*
 * Reads, deletes and saves communication queue requests held in the rbncq table of the configured
 * library. The array form of getList walks rows in cqdate order, loads each through the SQL helper
 * and stops once blockSize requests are collected, while the DataSet form of getList hands a
 * scrollable result to RecordObjectGenerator instead. The array read may borrow a caller's
 * connection or open its own, and it closes the connection only when it opened it; deleteByList
 * always opens and closes its own. Single-row save and delete, with or without a connection, pass
 * straight to the inherited manager.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.BusinessObjectGenerator;
import com.elratia.common.access.ResultSetDataSet;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.CommQueueRequest;
import com.elratia.network.core.dm.CommQueueRequestDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommQueueRequestDMJdbc extends AbstractHelpingDatabaseManager implements CommQueueRequestDM {

    private static Logger logger = LogManager.getLogger(CommQueueRequestDMJdbc.class);

    /**
     * Set up in the constructor to print exactly eight digits with no grouping separators; for
     * example, 42 is formatted as "00000042".
     */
    private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

    public CommQueueRequestDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
        super(url, libraryName, helper);
        setName("NETWORK.CommQueueRequestDM");

        suffixFormat.setMaximumIntegerDigits(8);
        suffixFormat.setMinimumIntegerDigits(8);
        suffixFormat.setGroupingUsed(false);
    }

    @Override
    public CommQueueRequest[] getList(int blockSize) throws BadDataException, NoDataException, ResourceUnavailableException {
        // Passes a null connection, so the two-argument form opens its own connection and closes
        // it when done.
        return getList(null, blockSize);
    }

    @Override
    public CommQueueRequest[] getList(Connection conIn, int blockSize) throws BadDataException, NoDataException,
            ResourceUnavailableException {
        Vector v = new Vector();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int num = 0;

        // Rows come back in ascending cqdate order, so a block holds the entries with the earliest
        // cqdate values.
        String sql = "select * from " + library + ".rbncq order by cqdate";

        try {
            if (conIn == null)
                con = getConnectionOrFail();
            else
                con = conIn;

            stmt = con.prepareStatement(sql);
            rs = stmt.executeQuery();

            HashMap hints = new HashMap();

            // The loop ends at the end of the result set or after blockSize entries; with
            // blockSize 10 and 25 rows, ten requests are returned. A blockSize of zero or less
            // collects nothing and leads to the NoDataException below.
            while (rs.next() && num < blockSize) {
                CommQueueRequest commQueue = new CommQueueRequest();

                try {
                    commQueue = (CommQueueRequest) this.sqlHelper.loadObject(commQueue, rs, hints);
                    logger.debug("Comm Queue entry found for OID: " + commQueue.getObjectIDInt() + " - " + commQueue.getData());

                    v.addElement(commQueue);
                    num++;
                } catch (BadDataException ex) {
                    // One bad row aborts the whole read. The exception is rebuilt with a message
                    // carrying the OID of the partly loaded object, and it keeps the loaded object
                    // and the error list.
                    CommQueueRequest tempCommQueue = (CommQueueRequest) ex.getLoadedObject();
                    String errorTxt = "Comm Queue entry has invalid data. (oid=" + tempCommQueue.getObjectIDInt() + ")";
                    logger.debug(errorTxt, ex);
                    throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
                }
            }

            // An empty table is reported as an exception rather than as an empty array.
            if (num < 1) {
                throw new NoDataException("No Comm Queue entries were found.");
            }
        } catch (SQLException ex) {
            String errorTxt = "SQL error loading Comm Queue entry.";
            logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            // A caller-supplied connection stays open, and only the statement and result set
            // opened here are closed, with any close failure ignored; otherwise closeEm releases
            // all three.
            if (conIn == null) {
                closeEm(con, stmt, rs);
            } else {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException ex) {
                    }
                }

                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException ex1) {
                    }
                }
            }
        }

        CommQueueRequest[] commQueueList = new CommQueueRequest[v.size()];
        v.toArray(commQueueList);
        return commQueueList;
    }

    /**
     * Returns a data set over a scrollable result, built row by row through RecordObjectGenerator,
     * which reads the columns by position in the order of this select list.
     */
    public DataSet getList() throws ResourceUnavailableException {

        String sql = "select CQOID, CQDATE, CQDATA, CQBDTA, CQCCSID from " + library + ".rbncq order by cqdate";

        logger.trace("Getting Communication Entries using SQL = " + sql);

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {

            ps = getPreparedStmtForScrollableList(sql);

            // The connection is taken from the statement so that it can be closed if execution
            // fails.
            con = ps.getConnection();

            rs = ps.executeQuery();

            // On success, the statement, result set and connection stay open behind the returned
            // data set; they are closed here only when an exception occurs.
            return ResultSetDataSet.createDataSet(rs, new RecordObjectGenerator());
        } catch (Exception ex) {

            closeEm(con, ps, rs);

            throw new ResourceUnavailableException("SQL error loading Comm Queue entry.", ex);
        }
    }

    @Override
    public void delete(Connection con, CommQueueRequest commQueue) throws ResourceUnavailableException, DataException {
        super.delete(con, commQueue);
    }

    @Override
    public void delete(CommQueueRequest commQueue) throws ResourceUnavailableException, DataException {
        super.delete(commQueue);
    }

    /**
     * Reuses one prepared delete for every request and binds each OID in turn. An empty array
     * issues no deletes, and the first SQL failure stops the loop and is rethrown as
     * ResourceUnavailableException.
     */
    @Override
    public void deleteByList(CommQueueRequest[] commQueueList) throws ResourceUnavailableException {

        Connection con = null;
        PreparedStatement stmt = null;
        String sql;

        try {
            con = getConnectionOrFail();

            sql = "delete from " + library + ".rbncq where cqoid=?";

            stmt = con.prepareStatement(sql);

            for (int i = 0; i < commQueueList.length; i++) {

                stmt.setInt(1, commQueueList[i].getObjectIDInt());
                stmt.executeUpdate();
            }
        } catch (SQLException ex) {
            String errorTxt = "SQL error deleting Comm Queue entry.";
            logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            closeEm(con, stmt, null);
        }
    }

    @Override
    public CommQueueRequest save(Connection con, CommQueueRequest commQueue) throws ResourceUnavailableException, DataException {
        return (CommQueueRequest) super.save(con, commQueue);
    }

    @Override
    public CommQueueRequest save(CommQueueRequest commQueue) throws ResourceUnavailableException, DataException {
        return (CommQueueRequest) super.save(commQueue);
    }

    /**
     * Builds a request from one row of the DataSet query by reading columns 1 to 5 by position, so
     * it depends on the select list in getList(). It only builds single objects, because
     * generateObjectArray throws UnsupportedOperationException.
     */
    class RecordObjectGenerator implements BusinessObjectGenerator {

        public Object generateObject(ResultSet rs) throws BadDataException, SQLException, ResourceUnavailableException {

            CommQueueRequest o = new CommQueueRequest();

            o.setObjectIDInt(rs.getInt(1));
            o.setNodeDateTime(rs.getTimestamp(2));
            o.setData(rs.getBytes(3));
            o.setBinaryData(rs.getBytes(4));
            o.setCCSID(rs.getInt(5));

            return o;
        }

        public Object[] generateObjectArray(ResultSet rs) {
            throw new UnsupportedOperationException();
        }

    }
}
