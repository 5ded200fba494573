/*
 * Manages performance metrics threshold rows in the RBNPMT table, mostly through the inherited
 * base data manager. Lookups build an empty PerformanceMetricsThreshold and a Properties map whose
 * keys name getter methods, then pass both to the inherited search. Reads by object ID and saves
 * go through the base get and save, while the two bulk deletes run direct SQL. Most lookups have
 * an overload that takes a Connection, and the plain form passes null. The single-result lookups
 * return the first match, and getListBySystem, getThresholdsByMetricsKey and getByOrdinalKeys turn
 * an empty result into null.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotDeletedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;
import com.elratia.network.core.dm.PerformanceMetricsThresholdDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceMetricsThresholdDMJdbc extends AbstractHelpingDatabaseManager implements PerformanceMetricsThresholdDM {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsThresholdDMJdbc.class.getName());

    /**
     * Works out to 86,400,000 ms. The product is computed in int arithmetic, where it fits, and is
     * then widened to long.
     */
    final static long ONE_DAY_IN_MILLIS = (24 * 3600 * 1000);

    private SQLManagerHelper helper;

    private static Logger logger = LogManager.getLogger(PerformanceMetricsThresholdDMJdbc.class);

    /**
     * Set once in the constructor by joining the library name with the table name.
     */
    private String tableName;

    public PerformanceMetricsThresholdDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
        super(url, libraryName, helper);
        setName("NETWORK.PerformanceMetricsThresholdDM");
        this.helper = helper;
        tableName = libraryName + ".RBNPMT";
    }

    /**
     * Deletes a single Performance Metrics Threshold.
     *
     * @param performanceMetricsThreshold
     * @throws ResourceUnavailableException
     * @throws DataException
     * @throws NotDeletedException
     */
    @Override
    public void delete(PerformanceMetricsThreshold performanceMetricsThreshold) throws ResourceUnavailableException, DataException, NotDeletedException {
        // The single delete goes through the array form, so a failure is logged and then thrown
        // as a NotDeletedException. The count of deleted rows is discarded.
        delete(new PerformanceMetricsThreshold[]{performanceMetricsThreshold});
    }

    /**
     * Deletes an array of Performance Metrics Thresholds from the table.
     *
     * @param performanceMetricsThreshold
     * @return the number of records deleted
     * @throws ResourceUnavailableException
     * @throws DataException
     * @throws NotDeletedException
     */
    @Override
    public int delete(PerformanceMetricsThreshold[] performanceMetricsThreshold) throws ResourceUnavailableException, DataException, NotDeletedException {
        // deleted sums the row counts returned by the base delete, and failed counts the elements
        // whose delete threw.
        int deleted = 0;
        int failed = 0;
        ValidationHelper.checkForNull("PerformanceMetricsThreshold", performanceMetricsThreshold);
        // One connection is obtained before the loop and shared by every per-element delete. The
        // finally block closes it whether the method returns or throws.
        Connection con = getConnectionOrFail();
        try {
            PerformanceMetricsThreshold pm = null;
            for (int i = 0; i < performanceMetricsThreshold.length; i++) {
                try {
                    pm = performanceMetricsThreshold[i];
                    // Each element is deleted on its own, so a failure does not stop the rest.
                    // With five thresholds of which two fail, three are deleted, a
                    // NotDeletedException reports 2, and the count of three is never returned.
                    deleted += super.delete(con, pm);
                } catch (Exception ex) {
                    failed++;
                    logger.error("Could not delete the Performance Metrics Threshold " + "record  " + pm.getObjectIDInt(), ex);
                    // we will continue to try to delete any others in the list
                }
            }
            if (failed > 0) {
                throw new NotDeletedException("Could not delete " + failed + " Performance Metrics Threshold record(s).");
            }
            return deleted;
        } finally {
            // Only a connection is passed because the base delete handles its own statements.
            closeEm(con, null, null);
        }
    }

    /* (non-Javadoc)
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#deleteAll(int)
     */
    @Override
    public void deleteAll(int systemIIDint) throws DataException, ResourceUnavailableException {
        Connection con = null;
        PreparedStatement stmt = null;

        try {
            con = getConnectionOrFail();

            // The system ID is joined into the SQL as an int literal, so it is always plain
            // digits, and every threshold row for that system is removed. The row count is not
            // read.
            String sql = "delete from " + library + ".rbnpmt where pmtsiid = " + systemIIDint;

            stmt = con.prepareStatement(sql);
            stmt.executeUpdate();
        } catch (SQLException ex) {
            String errorTxt = "SQL error deleting all Performance Metrics Thresholds.";
            logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            closeEm(con, stmt, null);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#deleteByMetricsKey(int)
     */
    @Override
    public void deleteByMetricsKey(int metricsKey) throws DataException, ResourceUnavailableException {
        Connection con = null;
        PreparedStatement stmt = null;

        try {
            con = getConnectionOrFail();

            // Removes every threshold row carrying this metrics key, whatever system it belongs
            // to.
            String sql = "delete from " + library + ".rbnpmt where pmtkey = " + metricsKey;
            stmt = con.prepareStatement(sql);
            stmt.executeUpdate();
        } catch (SQLException ex) {
            String errorTxt = "SQL error deleting Performance Metrics Threshold by metrics key " + metricsKey;
            logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        } finally {
            closeEm(con, stmt, null);
        }
    }

    /* (non-Javadoc)
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#get(com.elratia.common.core.network.ObjectID)
     */
    @Override
    public PerformanceMetricsThreshold get(ObjectID oid) throws ResourceUnavailableException, DataException {
        // A null connection makes the two-argument get use the base lookup that handles its own
        // connection.
        return get(null, oid);
    }

    /* (non-Javadoc)
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#get(java.sql.Connection, com.elratia.common.core.network.ObjectID)
     */
    @Override
    public PerformanceMetricsThreshold get(Connection con, ObjectID oid) throws DataException, ResourceUnavailableException {
        // The probe object carries only the identifier, which is what the base get uses to find
        // the row.
        PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();
        pmt.setIdentifier(oid);
        // With no caller connection the base get handles its own; otherwise the lookup runs on the
        // caller's connection, which is left open.
        if (con == null) {
            pmt = (PerformanceMetricsThreshold) super.get(pmt);
        } else {
            pmt = (PerformanceMetricsThreshold) super.get(con, pmt);
        }
        // throws a NoDataException if none found
        if (pmt == null) {
            // A missing row becomes NoDataException, so callers of either get-by-oid never receive
            // null.
            throw new NoDataException("Product Metrics object not found for OID " + oid.getObjectID() + ".");
        }
        return pmt;

    }

    /* (non-Javadoc)
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#getList()
     */
    @Override
    public PerformanceMetricsThreshold[] getList() throws ResourceUnavailableException, DataException {
        PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();
        // An empty Properties map sets no criteria, so the search covers the whole table. The
        // result is returned as is, without the null mapping the other lists use.
        Properties props = new Properties();

        PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
        return performanceMetricsThresholdList;
    }

    /* (non-Javadoc)
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#getListBySystem(int)
     */
    @Override
    public PerformanceMetricsThreshold[] getListBySystem(int systemIIDint) throws ResourceUnavailableException, DataException {
        return getListBySystem(null, systemIIDint);
    }

    public PerformanceMetricsThreshold[] getListBySystem(Connection con, int systemIIDint) throws ResourceUnavailableException, DataException {
        PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();
        Properties props = new Properties();
        // Criteria are keyed by getter name as a string, with the value also given as a string.
        props.setProperty("getSystemIID", Integer.toString(systemIIDint));

        PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
        // A null or empty search result is returned as null, so callers must check for null rather
        // than for length zero.
        if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {
            return performanceMetricsThresholdList;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#getByMetricsKey(int)
     */
    @Override
    public PerformanceMetricsThreshold getByMetricsKey(int key) throws ResourceUnavailableException, DataException {
        return getByMetricsKey(null, key);
    }

    public PerformanceMetricsThreshold getByMetricsKey(Connection con, int key) throws ResourceUnavailableException, DataException {
        PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();
        Properties props = new Properties();
        // Several rows may share a metrics key. Only the first in the order search returns is
        // kept.
        props.setProperty("getMetricsKey", Integer.toString(key));

        PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
        if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {
            pmt = performanceMetricsThresholdList[0];
            return pmt;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#getThresholdsByMetricsKey(int)
     */
    @Override
    public PerformanceMetricsThreshold[] getThresholdsByMetricsKey(int key) throws ResourceUnavailableException, DataException {
        return getThresholdsByMetricsKey(null, key);
    }

    public PerformanceMetricsThreshold[] getThresholdsByMetricsKey(Connection con, int key) throws ResourceUnavailableException, DataException {
        PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();
        Properties props = new Properties();
        // Uses the same criterion as getByMetricsKey but returns every match instead of the first.
        props.setProperty("getMetricsKey", Integer.toString(key));

        PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
        if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {
            return performanceMetricsThresholdList;
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#getByOrdinalKey(int, java.lang.String)
     */
    @Override
    public PerformanceMetricsThreshold getByOrdinalKey(int metricsKey, String ordinalKey) throws ResourceUnavailableException, DataException {
        return getByOrdinalKey(null, metricsKey, ordinalKey);
    }

    public PerformanceMetricsThreshold getByOrdinalKey(Connection con, int metricsKey, String ordinalKey) throws ResourceUnavailableException, DataException {
        PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();
        Properties props = new Properties();
        props.setProperty("getMetricsKey", Integer.toString(metricsKey));
        // Properties rejects null values, so a null ordinalKey throws NullPointerException here
        // before any search.
        props.setProperty("getOrdinalKey", ordinalKey);

        PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
        if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {
            pmt = performanceMetricsThresholdList[0];
            logger.trace("HS: getByOrdinalKey returning data...");
            return pmt;
        }
        logger.trace("HS: getByOrdinalKey returning NULL...");
        return null;
    }

    /* (non-Javadoc)
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#getByOrdinalKeys(int, java.lang.String)
     */
    @Override
    public PerformanceMetricsThreshold[] getByOrdinalKeys(int metricsKey, String ordinalKey) throws ResourceUnavailableException, DataException {
        return getByOrdinalKeys(null, metricsKey, ordinalKey);
    }

    public PerformanceMetricsThreshold[] getByOrdinalKeys(Connection con, int metricsKey, String ordinalKey) throws ResourceUnavailableException, DataException {
        PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();
        Properties props = new Properties();
        props.setProperty("getMetricsKey", Integer.toString(metricsKey));
        // The criteria match getByOrdinalKey, but the full list is returned instead of the first
        // row.
        props.setProperty("getOrdinalKey", ordinalKey);

        PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
        if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {
            logger.trace("HS: getByOrdinalKeys returning data...");
            return performanceMetricsThresholdList;
        }
        logger.trace("HS: getByOrdinalKeys returning NULL");
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#get(int, int)
     */
    @Override
    public PerformanceMetricsThreshold get(int systemIIDint, int key) throws ResourceUnavailableException, DataException {
        return get(null, systemIIDint, key);
    }

    public PerformanceMetricsThreshold get(Connection con, int systemIIDint, int key) throws ResourceUnavailableException, DataException {

        PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();
        Properties props = new Properties();
        // The system and metrics key criteria are both set, so the search is narrowed by both
        // together.
        props.setProperty("getSystemIID", Integer.toString(systemIIDint));
        props.setProperty("getMetricsKey", Integer.toString(key));

        PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
        if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {
            // if it returns more than one - we will only return the first.
            pmt = performanceMetricsThresholdList[0];
            return pmt;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#save(com.elratia.network.core.busobj.PerformanceMetricsThreshold)
     */
    @Override
    public PerformanceMetricsThreshold save(PerformanceMetricsThreshold pmt) throws ResourceUnavailableException, DataException {
        return save(null, pmt);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elratia.network.core.dm.PerformanceMetricsThresholdDM#save(java.sql.Connection, com.elratia.network.core.busobj.PerformanceMetricsThreshold)
     */
    @Override
    public PerformanceMetricsThreshold save(Connection conIn, PerformanceMetricsThreshold pmt) throws ResourceUnavailableException, DataException {

        Connection con = null;
        try {
            // A caller's connection lets this save run inside the caller's work; otherwise a
            // connection is obtained just for this call.
            if (conIn == null) {
                con = getConnectionOrFail();
            } else {
                con = conIn;
            }

            if (con == null) {
                throw new java.lang.NullPointerException("Unable to get a connection.");
            }

            // The base save returns the stored object, which is cast back and handed to the
            // caller.
            PerformanceMetricsThreshold threshold = (PerformanceMetricsThreshold) super.save(con, pmt);
            return threshold;
        } finally {
            // Only a connection opened here is closed, and a connection passed in by the caller
            // stays open.
            if (conIn == null) {
                closeEm(con, null, null);
            }
        }
    }

    @Override
    public DataSet<PerformanceMetricsThreshold> getDataSet(UserIdentity identity, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {

        try {
            // Wraps every threshold from getList in an ArrayDataSet. Any failure, including
            // ResourceUnavailableException from the read, reaches the caller as DataSetException.
            return (DataSet) new ArrayDataSet(getList());
        } catch (Exception ex) {
            throw new DataSetException("Error retrieving Performance Metrics Threshold data set.", ex);
        }
    }
}
