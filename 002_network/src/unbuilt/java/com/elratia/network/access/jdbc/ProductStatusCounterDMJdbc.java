/*
 * Reads, deletes and aggregates product status counter rows in the RBNPSC table of the configured
 * library, combining inherited save and delete with hand-written JDBC. getList returns at most
 * blockSize counters in pscoid order, and its array can be passed straight to deleteByList, which
 * removes them one row at a time. getProductMetrics sums the attention, warning and info counts
 * for a time window into three ProductMetrics entries. It then deletes every counter dated before
 * the window end, so a deleted row is never summed again. The one-argument metrics overload opens
 * and closes its own connection, while the two-argument overload uses the caller's connection and
 * leaves it open.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.network.core.busobj.ProductStatusCounter;
import com.elratia.network.core.dm.ProductStatusCounterDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductStatusCounterDMJdbc extends AbstractHelpingDatabaseManager implements ProductStatusCounterDM {
    private static Logger logger = LogManager.getLogger(ProductStatusCounterDMJdbc.class);

    /**
     * The constructor sets this up to print integers as exactly eight digits without grouping. For
     * example, 42 prints as 00000042, and because the maximum is also eight, 123456789 loses its
     * leading digit and prints as 23456789.
     */
    private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

    /**
     * Library-qualified table name, built once in the constructor and concatenated into every
     * hand-written statement.
     */
    private String tableName;

    /**
     * Constructor
     * 
     * @param url
     *            database URL
     * @param libraryName
     *            library name
     * @param helper
     *            instance of SQLManagerHelper
     */
    public ProductStatusCounterDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
        super(url, libraryName, helper);
        setName("NETWORK.ProductStatusCountertDM");

        // Eight-digit suffix format without grouping.
        suffixFormat.setMaximumIntegerDigits(8);
        suffixFormat.setMinimumIntegerDigits(8);
        suffixFormat.setGroupingUsed(false);
        tableName = libraryName + ".RBNPSC";
    }

    public ProductStatusCounter[] getList(int blockSize) throws BadDataException, NoDataException,
            ResourceUnavailableException {
        Vector<ProductStatusCounter> v = new Vector<ProductStatusCounter>();
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int num = 0;

        // Ordering by pscoid means each block holds the lowest-numbered counters still in the
        // table.
        String sql = "select * from " + this.tableName + " order by pscoid";
        try {
            con = getConnectionOrFail();
            stmt = con.prepareStatement(sql);

            rs = stmt.executeQuery();
            HashMap<String, Object> hints = new HashMap<String, Object>();
            // rs.next() runs before the count check, so once blockSize rows are loaded the cursor
            // moves one more row, which is discarded; a blockSize of zero or less yields an empty
            // array. Every loadObject call in this loop shares the same hints map.
            while (rs.next() && num < blockSize) {
                ProductStatusCounter psc = new ProductStatusCounter();

                try {
                    psc = (ProductStatusCounter) sqlHelper.loadObject(psc, rs, hints);
                    v.addElement(psc);
                    num++;
                } catch (BadDataException ex) {
                    ProductStatusCounter temp = (ProductStatusCounter) ex.getLoadedObject();
                    String errorTxt = "Product Status Counter has invalid data. (oid=" + temp.getObjectIDInt() + ")";
                    ProductStatusCounterDMJdbc.logger.debug(errorTxt, ex);
                    throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
                }

            }
        } catch (SQLException ex) {
            String errorTxt = "SQL error loading Product Status Counter.";
            ProductStatusCounterDMJdbc.logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            // Runs on success and on every exception, so the connection, statement and result set
            // are released before any exception leaves the method.
            closeEm(con, stmt, rs);
        }

        ProductStatusCounter[] list = new ProductStatusCounter[v.size()];
        v.toArray(list);

        return list;
    }

    public void delete(ProductStatusCounter psc) throws ResourceUnavailableException, DataException {
        super.delete(psc);
    }

    /**
     * Deletes an array of Product Status Counts
     * 
     * @param list
     *            array of ProductStatusCounter
     * @return number of rows deleted
     * @throws ResourceUnavailableException
     */
    public int deleteByList(ProductStatusCounter[] list) throws ResourceUnavailableException {
        Connection con = null;
        PreparedStatement stmt = null;
        int numDeleted = 0;
        try {
            con = getConnectionOrFail();
            String sql = "delete from " + this.tableName + " where pscoid=?";
            // A single prepared statement is reused, with pscoid rebound for each element. A null
            // list throws NullPointerException, and an empty list still opens a connection and
            // returns 0.
            stmt = con.prepareStatement(sql);
            for (int i = 0; i < list.length; i++) {
                stmt.setInt(1, list[i].getObjectIDInt());
                int deleted = stmt.executeUpdate();
                // A missing row adds nothing and is only logged, while an update that reports
                // several rows adds them all; for example, results of 1, 0 and 2 give 3. An
                // SQLException ends the loop, and the partial count is not returned.
                if (deleted == 1) {
                    numDeleted++;
                } else if (deleted == 0) {
                    ProductStatusCounterDMJdbc.logger.debug("No record deleted OID: " + list[i].getObjectIDInt());
                } else if (deleted > 1) {
                    numDeleted += deleted;
                }
            }
        } catch (SQLException ex) {
            String errorTxt = "SQL error deleting Product Status Counter.";
            ProductStatusCounterDMJdbc.logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            closeEm(con, stmt, null);
        }

        return numDeleted;
    }

    public ProductStatusCounter save(ProductStatusCounter psc) throws ResourceUnavailableException, DataException {
        return (ProductStatusCounter) super.save(psc);
    }

    public ProductMetrics[] getProductMetrics(Timestamp fromTime, Timestamp toTime) throws ResourceUnavailableException {
        // The connection is obtained outside the try, so a failure here propagates before there is
        // anything to close; once obtained, it is closed whatever the overload does.
        Connection con = getConnectionOrFail();
        try {
            return getProductMetrics(con, fromTime, toTime);
        } finally {
            closeEm(con, null, null);
        }
    }

    public ProductMetrics[] getProductMetrics(Connection con, Timestamp fromTime, Timestamp toTime)
            throws ResourceUnavailableException {
        // The caller owns con: it is used for both the query and the delete and is never closed
        // here.
        if (con == null) {
            throw new NullPointerException("Connection required to get product metrics.");
        }
        ProductMetrics[] results = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The window is half-open, including fromTime and excluding toTime, and each Timestamp is
        // inserted as its toString text. For a window from 10:00 to 11:00 with rows at 09:30,
        // 10:15 and 11:00, only the 10:15 row is summed.
        String sql = "select sum(PSCATTN), sum(PSCWARN), sum(PSCINFO) from " + this.tableName + " where "
                 + "PSCNDATE >= '" + fromTime + "' AND PSCNDATE < '" + toTime + "'";

        logger.debug(sql);
        try {
            ps = getDefaultPreparedStmt(sql, con);

            rs = ps.executeQuery();
            // An aggregate query without GROUP BY returns one row. Sums over no matching rows are
            // SQL NULL, which getInt reads as 0, so in that case the three entries hold zeros. If
            // no row comes back, the method returns null.
            if (rs.next()) {
                results = new ProductMetrics[3];

                ProductMetrics pm = new ProductMetrics();
                pm.setMetricsKey(2001); // Network attention status metric
                pm.setMetricsData(rs.getInt(1));
                results[0] = pm;

                pm = new ProductMetrics();
                pm.setMetricsKey(2002); // Network warning status metric
                pm.setMetricsData(rs.getInt(2));
                results[1] = pm;

                pm = new ProductMetrics();
                pm.setMetricsKey(2003); // Network info status metric
                pm.setMetricsData(rs.getInt(3));
                results[2] = pm;
            } else {
                logger.debug("No Network product metrics collected.");
            }

            // Delete the counts dated before toTime.
            Statement stmt = con.createStatement();
            try {
                sql = "DELETE FROM " + this.tableName + " where PSCNDATE < '" + toTime + "'";

                stmt.executeUpdate(sql);

            } catch (SQLException ex) {
                String msg = "Error deleting Network status counts";
                logger.debug(msg, ex);
                // Only logged; the collected metrics are still returned.
            } finally {
                closeEm(null, stmt, null);
            }

        } catch (SQLException ex) {
            String msg = "Error collecting Network product metrics.";
            logger.debug(msg, ex);
            throw new ResourceUnavailableException(msg, ex);

        } catch (Exception ex) {
            String msg = "Error collecting Network product metrics.";
            logger.debug(msg, ex);
            throw new ResourceUnavailableException(msg, ex);

        } finally {
            // Closes ps and rs on every path.
            closeEm(null, ps, rs);
        }

        return results;
    }

}
