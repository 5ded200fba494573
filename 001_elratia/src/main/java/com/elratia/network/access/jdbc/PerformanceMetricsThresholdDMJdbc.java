/*
 * Reads, saves and deletes performance metrics threshold records in the library's RBNPMT table,
 * mostly by handing the base class a template PerformanceMetricsThreshold plus a Properties set of
 * search criteria. Most operations come in pairs: the overload without a connection passes a null
 * Connection to the one that takes it. Finders that return a single record take the first match,
 * and the criteria finders return null instead of an empty array when nothing matches, while get
 * by OID throws NoDataException. The array delete shares one connection and reports failures only
 * after trying every record, while deleteAll and deleteByMetricsKey run their own delete SQL.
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
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, which fits in an int before widening to long.
	 */
	static final long ONE_DAY_IN_MILLIS = (24 * 60 * 60 * 1000);

	/**
	 * Holds the same helper handed to the base constructor.
	 */
	private SQLManagerHelper helper;
	private static Logger logger = LogManager.getLogger(PerformanceMetricsThresholdDMJdbc.class);
	private String tableName;

	/**
	 * Performance Metrics Threshold Data Manager Constructor.
	 * 
	 * @param url
	 *            The connection URL for the JDBC connection.
	 * @param libraryName
	 *            The database library where the data resides.
	 * @param helper
	 *            The SQL manager helper.
	 */
	public PerformanceMetricsThresholdDMJdbc(String url, String libraryName, SQLManagerHelper helper) {

		super(url, libraryName, helper);
		setName("NETWORK.PerformanceMetricsThresholdDM");

		this.helper = helper;
		// A library named LIB gives LIB.RBNPMT.
		tableName = libraryName + ".RBNPMT";
	}

	/**
	 * Delete one PerformanceMetricsThreshold
	 * 
	 * @param performanceMetricsThreshold
	 *            The PerformanceMetricsThreshold to delete.
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 * @throws NotDeletedException
	 */
	public void delete(PerformanceMetricsThreshold performanceMetricsThreshold) throws ResourceUnavailableException, DataException, NotDeletedException {
		// Wraps the single record so both paths share one connection and the same failure
		// handling.
		this.delete(new PerformanceMetricsThreshold[] { performanceMetricsThreshold });
	}

	/**
	 * Delete one or more PerformanceMetricsThreshold. Records that fail to
	 * delete are logged and skipped, and a NotDeletedException follows the batch.
	 * 
	 * @param performanceMetricsThreshold
	 *            The PerformanceMetricsThreshold to delete.
	 * @return the number of records deleted
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 * @throws NotDeletedException
	 */
	public int delete(PerformanceMetricsThreshold[] performanceMetricsThreshold) throws ResourceUnavailableException, DataException, NotDeletedException {
		int deleted = 0;
		int failed = 0;
		// A null array is rejected before a connection is taken.
		ValidationHelper.checkForNull("PerformanceMetricsThreshold", performanceMetricsThreshold);
		// Taken outside the try, so if this fails there is nothing for the finally block to close.
		Connection con = getConnectionOrFail();
		try {
			PerformanceMetricsThreshold pm = null;
			for (int i = 0; i < performanceMetricsThreshold.length; i++) {
				try {
					pm = performanceMetricsThreshold[i];
					// Adds whatever row count the base delete reports for this record, using the
					// shared connection.
					deleted += super.delete(con, pm);
				} catch (Exception ex) {
					// A failing record is counted and logged, and the loop moves on, so later
					// records are still tried.
					failed++;
					logger.error("Could not delete the Performance Metrics Threshold record  " + pm.getObjectIDInt(), ex);
				}
			}
			// Any failure replaces the result with NotDeletedException, and the deleted count is
			// not returned. With three records where the second fails, the first and third are
			// deleted and the message reads "Could not delete 1".
			if (failed > 0) {
				throw new NotDeletedException("Could not delete " + failed + " Performance Metrics Threshold record(s).");
			}
		} finally {
			// Closes the shared connection whether the loop finished or NotDeletedException was
			// thrown.
			closeEm(con, null, null);
		}
		return deleted;
	}

	public void deleteAll(int systemIIDint) throws DataException, ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			// The system IID is written into the SQL text rather than bound as a parameter. Every
			// threshold row for that system is removed, and the row count is not returned.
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

	public void deleteByMetricsKey(int metricsKey) throws DataException, ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			// Same pattern as deleteAll, removing every row with this metrics key whatever its
			// system.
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

	/**
	 * Get a single PerformanceMetricsThreshold from the data base using just the oid.
	 * 
	 * @param oid
	 *            The object oid
	 * @return The PerformanceMetricsThreshold if it is found.
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	public PerformanceMetricsThreshold get(ObjectID oid) throws ResourceUnavailableException, DataException {
		// A null connection sends the lookup through the base get that takes no connection.
		return get((Connection) null, oid);
	}

	public PerformanceMetricsThreshold get(Connection con, ObjectID oid) throws DataException, ResourceUnavailableException {
		PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();
		// The fresh threshold carries only the OID and serves as the lookup key.
		pmt.setIdentifier(oid);

		if (con == null) {
			pmt = (PerformanceMetricsThreshold) super.get(pmt);
		} else {
			pmt = (PerformanceMetricsThreshold) super.get(con, pmt);
		}

		// A missing record is reported by throwing NoDataException rather than by returning null.
		if (pmt == null) {
			throw new NoDataException("Product Metrics object not found for OID " + oid.getObjectID() + ".");
		}

		return pmt;
	}

	public PerformanceMetricsThreshold[] getList() throws ResourceUnavailableException, DataException {
		PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();

		// With no criteria set, search is asked for every threshold row. The result is passed back
		// as the base returns it, without the empty-to-null conversion the criteria finders apply.
		Properties props = new Properties();

		PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
		return performanceMetricsThresholdList;
	}

	public PerformanceMetricsThreshold[] getListBySystem(int systemIIDint) throws ResourceUnavailableException, DataException {
		return getListBySystem((Connection) null, systemIIDint);
	}

	public PerformanceMetricsThreshold[] getListBySystem(Connection con, int systemIIDint) throws ResourceUnavailableException, DataException {

		PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();

		Properties props = new Properties();
		// Criteria go in as Properties keyed by getter-style names, with the int passed as its
		// decimal text.
		props.setProperty("getSystemIID", Integer.toString(systemIIDint));

		PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
		if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {
			return performanceMetricsThresholdList;
		}

		return null;
	}

	// Metrics Key
	public PerformanceMetricsThreshold getByMetricsKey(int key) throws ResourceUnavailableException, DataException {
		return getByMetricsKey((Connection) null, key);
	}

	public PerformanceMetricsThreshold getByMetricsKey(Connection con, int key) throws ResourceUnavailableException, DataException {
		PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();

		Properties props = new Properties();
		props.setProperty("getMetricsKey", Integer.toString(key));

		PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
		if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {
			// Only the first match is returned when a key has several thresholds;
			// getThresholdsByMetricsKey returns them all.
			pmt = performanceMetricsThresholdList[0];

			return pmt;
		}

		return null;
	}

	// Metrics Key
	public PerformanceMetricsThreshold[] getThresholdsByMetricsKey(int key) throws ResourceUnavailableException, DataException {
		return getThresholdsByMetricsKey((Connection) null, key);
	}

	public PerformanceMetricsThreshold[] getThresholdsByMetricsKey(Connection con, int key) throws ResourceUnavailableException, DataException {
		PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();

		Properties props = new Properties();
		props.setProperty("getMetricsKey", Integer.toString(key));

		PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
		if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {
			// Returns every threshold for the key, so callers that expect one record should use
			// getByMetricsKey.
			return performanceMetricsThresholdList;
		}

		return null;
	}

	// Ordinal Key
	public PerformanceMetricsThreshold getByOrdinalKey(int metricsKey, String ordinalKey) throws ResourceUnavailableException, DataException {
		return getByOrdinalKey((Connection) null, metricsKey, ordinalKey);
	}

	public PerformanceMetricsThreshold getByOrdinalKey(Connection con, int metricsKey, String ordinalKey) throws ResourceUnavailableException, DataException {
		PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();

		Properties props = new Properties();
		props.setProperty("getMetricsKey", Integer.toString(metricsKey));
		// A null ordinalKey makes Properties.setProperty throw NullPointerException, because
		// Properties refuses null values.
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

	// Ordinal Key
	public PerformanceMetricsThreshold[] getByOrdinalKeys(int metricsKey, String ordinalKey) throws ResourceUnavailableException, DataException {
		return getByOrdinalKeys((Connection) null, metricsKey, ordinalKey);
	}

	public PerformanceMetricsThreshold[] getByOrdinalKeys(Connection con, int metricsKey, String ordinalKey) throws ResourceUnavailableException, DataException {
		PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();

		Properties props = new Properties();
		props.setProperty("getMetricsKey", Integer.toString(metricsKey));
		// Uses the same criteria as getByOrdinalKey but returns every match.
		props.setProperty("getOrdinalKey", ordinalKey);

		PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
		if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {

			logger.trace("HS: getByOrdinalKeys returning data...");
			return performanceMetricsThresholdList;
		}

		logger.trace("HS: getByOrdinalKeys returning NULL");
		return null;
	}

	public PerformanceMetricsThreshold get(int systemIIDint, int key) throws ResourceUnavailableException, DataException {
		return get((Connection) null, systemIIDint, key);
	}

	public PerformanceMetricsThreshold get(Connection con, int systemIIDint, int key) throws ResourceUnavailableException, DataException {
		PerformanceMetricsThreshold pmt = new PerformanceMetricsThreshold();

		Properties props = new Properties();
		props.setProperty("getSystemIID", Integer.toString(systemIIDint));
		// Both criteria are set, so a match must share the system IID and the metrics key, and the
		// first one found is returned.
		props.setProperty("getMetricsKey", Integer.toString(key));

		PerformanceMetricsThreshold[] performanceMetricsThresholdList = (PerformanceMetricsThreshold[]) super.search(pmt, props);
		if (performanceMetricsThresholdList != null && performanceMetricsThresholdList.length > 0) {
			pmt = performanceMetricsThresholdList[0];

			return pmt;
		}

		return null;
	}

	public PerformanceMetricsThreshold save(PerformanceMetricsThreshold pmt) throws ResourceUnavailableException, DataException {
		// Passing null makes the two-argument save acquire and release its own connection.
		return save((Connection) null, pmt);
	}

	public PerformanceMetricsThreshold save(Connection conIn, PerformanceMetricsThreshold pmt) throws ResourceUnavailableException, DataException {
		Connection con = null;

		try {
			// A caller's connection is used as given and is not closed here; only a connection
			// taken inside this method is closed in the finally block.
			if (conIn == null) {
				con = getConnectionOrFail();
			} else {
				con = conIn;
			}

			// Guards against a null connection before the base save runs.
			if (con == null) {
				throw new NullPointerException("Unable to get a connection.");
			}
			PerformanceMetricsThreshold threshold = (PerformanceMetricsThreshold) super.save(con, pmt);
			return threshold;
		} finally {
			// Repeats the ownership test from above, so the connection supplied by the caller is
			// not closed here.
			if (conIn == null) {
				closeEm(con, null, null);
			}
		}
	}

	@Override
	public DataSet<PerformanceMetricsThreshold> getDataSet(UserIdentity identity, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {
		try {
			// Builds the set from the full getList result. Any failure, from the query or from the
			// ArrayDataSet constructor, is rewrapped as DataSetException.
			return new ArrayDataSet<PerformanceMetricsThreshold>(getList());
		} catch (Exception ex) {
			throw new DataSetException("Error retrieving Performance Metrics Threshold data set.", ex);
		}
	}
}
