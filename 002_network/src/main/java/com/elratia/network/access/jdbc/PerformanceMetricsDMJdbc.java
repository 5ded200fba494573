/*
 * Reads, writes and summarizes node performance metric rows held in one table. Each row is
 * identified by system IID, collection date-time, collection interval number, ordinal key and
 * metric key. Single-collection reads fetch every row of one system at one timestamp and route
 * each row into a PerformanceCollection by its metric key. The history methods build DataFilter
 * trees for the inherited getDataSet and group the returned rows into PerformanceMetricsCollection
 * arrays by node, by ordinal key or by metric key. Incoming node requests become
 * PerformanceMetrics and are inserted only when no row with the same identity exists. Methods that
 * take a Connection borrow it without closing it, while the others that run SQL directly open and
 * close their own connection per call.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NotSavedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceCollection;
import com.elratia.network.core.busobj.PerformanceCollectionProxy;
import com.elratia.network.core.busobj.PerformanceMetricList;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.busobj.PerformanceMetricsBenchmark;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.core.busobj.PerformanceMetricsRequest;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.PerformanceMetricsDM;
import com.elratia.network.core.util.DateUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Most SQL here goes through the table name fixed in the constructor; the purge methods and
 * getNodes instead build their table names from the inherited library field.
 */
public class PerformanceMetricsDMJdbc extends AbstractHelpingDatabaseManager implements PerformanceMetricsDM
{

	/**
	 * Used only by the purge methods: 24 × 60 × 60 × 1000 = 86,400,000. Because it is a long, an
	 * int day count multiplied by it is computed in long arithmetic and does not wrap for large
	 * intervals.
	 */
	static final long				ONE_DAY_IN_MILLIS		= 86400000L;
	/**
	 * Qualified table name, library name plus ".RBNPFRD", set once in the constructor and read by
	 * most queries in this class.
	 */
	private String					tableName;

	/**
	 * SQL failures are logged at debug level just before being wrapped, while the per-request
	 * tracing in loadPerformanceMetricsFromRequest uses trace level.
	 */
	private static Logger			logger		= LogManager
														.getLogger(PerformanceMetricsDMJdbc.class);

	/**
	 * The manager name uses the same dotted "NETWORK." form that getPerformanceCollectionProxies
	 * uses to look up the node manager. With libraryName "LIB" the table becomes "LIB.RBNPFRD".
	 */
	public PerformanceMetricsDMJdbc(String url, String libraryName, SQLManagerHelper helper)
	{
		super(url, libraryName, helper);
		setName("NETWORK.PerformanceMetricsDM");
		tableName = libraryName + ".RBNPFRD";
	}

	/**
	 * Passing a null connection makes the worker overload open its own connection and close it
	 * when done.
	 */
	private Timestamp getLastCollectionID(SystemIID systemIID) throws ResourceUnavailableException,
			DataException
	{
		return getLastCollectionID((Connection) null, systemIID);
	}

	/**
	 * Returns the newest collection date-time among the system's rows with a positive collection
	 * interval. When no such row exists it returns null, because MAX over zero rows still yields
	 * one row holding NULL. A supplied connection is only borrowed: the finally block closes the
	 * statement and result set but leaves the connection open for the caller.
	 */
	private Timestamp getLastCollectionID(Connection con, SystemIID systemIID)
			throws ResourceUnavailableException, DataException
	{
		Timestamp lastCollectionID = null;
		Connection aCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			// Retrieve a connection
			if (con != null)
			{
				aCon = con;
			}
			else
			{
				aCon = this.getConnectionOrFail();
			}

			// Get the max collection date time.
			String sql = "select max(pfrdcdate) as max_id from " + tableName + " where pfrdsiid="
					+ systemIID.getID() + " and pfrdcint>0";
			stmt = aCon.prepareStatement(sql);
			// An aggregate query always yields exactly one row, so the unchecked rs.next() below
			// always lands on it.
			rs = stmt.executeQuery();

			// Move the cursor to the first element
			rs.next();

			// Get the maxCollectionID
			lastCollectionID = rs.getTimestamp("max_id");
		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error retrieving the last collection.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			// Ownership rule shared by every method taking a Connection: close the connection only
			// when this method opened it itself.
			if (con == null)
			{
				closeEm(aCon, stmt, rs);
			}
			else
			{
				closeEm((Connection) null, stmt, rs);
			}
		}
		return lastCollectionID;

	}

	/**
	 * Overload that lets the worker method own the connection.
	 */
	private Timestamp getLastDiskCollectionID(SystemIID systemIID)
			throws ResourceUnavailableException, DataException
	{
		return getLastDiskCollectionID((Connection) null, systemIID);
	}

	/**
	 * Same as getLastCollectionID, but limited to rows with metric key 10002, the first key
	 * getCollection files per disk unit. The result is the newest collection that contained that
	 * key, which can be older than the newest collection overall.
	 */
	private Timestamp getLastDiskCollectionID(Connection con, SystemIID systemIID)
			throws ResourceUnavailableException, DataException
	{
		Timestamp lastCollectionID = null;
		Connection aCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			// Retrieve a connection
			if (con != null)
			{
				aCon = con;
			}
			else
			{
				aCon = this.getConnectionOrFail();
			}

			// Get the max collection date time of the disk metrics.
			String sql = "select max(pfrdcdate) as max_id from " + tableName + " where pfrdsiid="
					+ systemIID.getID() + " and pfrdcint>0 and pfrdkey="
					+ 10002;
			stmt = aCon.prepareStatement(sql);
			// As in the general version, MAX yields one row, and max_id is null when no
			// positive-interval row with key 10002 exists for the system.
			rs = stmt.executeQuery();

			// Move the cursor to the first element
			rs.next();

			// Get the maxCollectionID
			lastCollectionID = rs.getTimestamp("max_id");
		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error retrieving the last collection.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			if (con == null)
			{
				closeEm(aCon, stmt, rs);
			}
			else
			{
				closeEm((Connection) null, stmt, rs);
			}
		}

		return lastCollectionID;
	}

	/**
	 * Overload that leaves connection handling to the worker method.
	 */
	public PerformanceCollection getCollection(SystemIID nodeSIID, Timestamp collectionID)
			throws ResourceUnavailableException, DataException
	{
		return getCollection((Connection) null, nodeSIID, collectionID);
	}

	/**
	 * Builds a PerformanceCollection from every row of one system at one collection timestamp
	 * whose interval is above zero. Per-unit keys are added under the integer parsed from the
	 * ordinal column, and the other keys fill single fields. A key missing from the switch aborts
	 * the whole read with an unwrapped IllegalArgumentException, but the finally block still
	 * releases the resources.
	 */
	public PerformanceCollection getCollection(Connection con, SystemIID nodeSIID,
			Timestamp collectionID) throws DataException, ResourceUnavailableException
	{
		Connection aCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PerformanceMetrics metrics;
		int metricsKey;

		try
		{
			// Retrieve a connection
			if (con != null)
			{
				aCon = con;
			}
			else
			{
				aCon = this.getConnectionOrFail();
			}

			// Select all the records for the System IID, Collection ID and
			// Collection Interval must be greater than zero.
			String sql = "select * from " + tableName
					+ " where pfrdsiid=? and pfrdcdate=? and pfrdcint>0";
			stmt = aCon.prepareStatement(sql);
			stmt.setInt(1, nodeSIID.getID());
			stmt.setTimestamp(2, collectionID);
			rs = stmt.executeQuery();

			// Create a PerformanceCollection object
			PerformanceCollection collection = new PerformanceCollection();
			// The timestamp and system IID are set before any row is read. A query that matches
			// nothing therefore returns a non-null, otherwise empty collection rather than null.
			collection.setCollectionServicesDateTime(collectionID);
			collection.setNodeSystemIID(nodeSIID);

			// Both ids are reassigned by every per-unit case from the trimmed ordinal text. An
			// ordinal that is not a decimal integer raises NumberFormatException, which propagates
			// unwrapped.
			int diskUnitID;
			int memoryPoolID;

			// Each matching row is visited once and routed only by its metric key. The fresh
			// PerformanceMetrics made at the top of each pass is replaced by
			// createPerformanceMetrics in every case that stores something.
			while (rs.next())
			{
				// Create a metrics object
				metrics = new PerformanceMetrics();

				// get the metrics key
				metricsKey = rs.getInt("pfrdkey");

				// Depending on the metrics key, save the metrics.
				switch (metricsKey)
				{
					// Disk Metrics
					case 10002:
					{
						// Example: ordinal " 003" is trimmed and parsed to 3. The value 3 becomes
						// the map key, and "3" is written back as the metric's ordinal key, so
						// leading zeros and padding are dropped.
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						// The true flag makes createPerformanceMetrics read the character column
						// instead of the numeric one. Among the disk keys only 10002 and 10013 are
						// read this way.
						metrics = createPerformanceMetrics(rs, metricsKey, true);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					// Keys 10003 through 10012 and 10014 through 10016 repeat the per-disk-unit
					// pattern with numeric data and differ only in the key stored on the metric.
					case 10003:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10004:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10005:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10006:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10007:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10008:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10009:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10010:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10011:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10012:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10013:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						// Key 10013 is the other disk key taken from the character column.
						metrics = createPerformanceMetrics(rs, metricsKey, true);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10014:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10015:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					case 10016:
					{
						diskUnitID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(diskUnitID));
						collection.addDiskUnitMetrics(diskUnitID, metrics);
						break;
					}
					// *** System Metrics ***
					case 20001:
					{
						// From here the keys fill single fields of the collection and no ordinal
						// is parsed. Each setter is called once for every row carrying its key.
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setCPUPercentUsed(metrics);
						break;
					}
					case 20002:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setDBPercentUsed(metrics);
						break;
					}
					// Keys 10017 to 10019 also go to single fields, unlike the per-unit keys 10002
					// to 10016 above.
					case 10017:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setSystemASPCapacity(metrics);
						break;
					}
					case 10018:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setPercentSystemASPUsed(metrics);
						break;
					}
					case 10019:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setTotalDiskCapacity(metrics);
						break;
					}
					case 20003:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setElapsedTime(metrics);
						break;
					}
					case 20004:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setSeizeCount(metrics);
						break;
					}
					case 20005:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setSeizeWaitTime(metrics);
						break;
					}
					case 20006:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setSyncLock(metrics);
						break;
					}
					case 20007:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setAsyncLock(metrics);
						break;
					}
					case 20008:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setAvgSeizeWait(metrics);
						break;
					}
					case 20009:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setMaxSeizeWait(metrics);
						break;
					}
					case 20010:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setAvgInteractiveResponse(metrics);
						break;
					}
					case 20011:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setMaxInteractiveResponse(metrics);
						break;
					}
					case 20012:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setJobsInSystem(metrics);
						break;
					}
					case 20013:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setPctPermAddresses(metrics);
						break;
					}
					case 20014:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setPctTempAddresses(metrics);
						break;
					}
					case 20015:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setCurrentUnprotectedUsed(metrics);
						break;
					}
					case 20016:
					{
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						collection.setMaxUnprotectedUsed(metrics);
						break;
					}

					// *** Memory Pools Metrics ***
					case 30001:
					{
						// Memory-pool keys parse the ordinal exactly like the disk keys, with the
						// parsed number used as the pool id and normalized back into the ordinal
						// key.
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30002:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30003:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30004:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30005:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30006:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30007:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30008:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30009:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30010:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, false);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					// Matching key 30011 here keeps such rows from reaching the default case and
					// aborting the read, even though nothing is stored for them.
					case 30011:
					{
						// This case is left blank on purpose.
						// This metric is not used in the host.
						break;
					}
					case 30012:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						// Keys 30012 to 30015 are the memory-pool keys read from the character
						// column.
						metrics = createPerformanceMetrics(rs, metricsKey, true);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30013:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, true);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30014:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, true);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}
					case 30015:
					{
						memoryPoolID = Integer.parseInt(rs.getString("pfrdord").trim());
						metrics = createPerformanceMetrics(rs, metricsKey, true);
						metrics.setOrdinalKey(Integer.toString(memoryPoolID));
						collection.addMemoryPoolMetrics(memoryPoolID, metrics);
						break;
					}

					// Any key stored in the table for this system and timestamp must have a case
					// above, or every getCollection for that timestamp fails here.
					default:
					{
						throw new IllegalArgumentException("Performance Metric Key " + metricsKey
								+ " is not supported.");
					}
				}
			}
			return collection;
		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error retrieving the last collection.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			if (con == null)
			{
				closeEm(aCon, stmt, rs);
			}
			else
			{
				closeEm((Connection) null, stmt, rs);
			}
		}
	}

	/**
	 * Builds a metrics object from the result set and returns it.
	 * 
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private PerformanceMetrics createPerformanceMetrics(ResultSet rs, int metricsKey,
			boolean isCharValue) throws SQLException
	{
		// Reads only the row the caller's cursor is on and never advances it, so getCollection's
		// while loop keeps full control of row movement.
		PerformanceMetrics metrics = new PerformanceMetrics();

		// Always set the metric's key and name.
		metrics.setMetricsKey(metricsKey);
		metrics.setName(PerformanceMetricList.getPerformanceMetricText(metricsKey));

		// Make sure that you place the correct data in the object.
		if (isCharValue)
		{
			// Trim the data, they add spaces in the end
			metrics.setAlphanumericData(rs.getString("pfrddatac").trim());
		}
		else
		{
			// A SQL NULL in the numeric column reads as 0.0 through getFloat.
			metrics.setNumericData(rs.getFloat("pfrddata"));
		}

		// Set the rest of the fields
		metrics.setCollectionIntervalNumber(rs.getInt("pfrdcint"));
		// The timestamp comes from the row itself, which equals the collectionID that
		// getCollection filtered on.
		metrics.setCollectionServicesDateTime(rs.getTimestamp("pfrdcdate"));
		metrics.setStatusSeverity(rs.getString("pfrdstsflg"));

		// Return the metrics object.
		return metrics;
	}

	/**
	 * Runs two queries, each on its own connection. It finds the newest timestamp, then reloads
	 * every positive-interval row at it, and returns null rather than an empty collection when the
	 * node has no such rows.
	 */
	public PerformanceCollection getLastCollection(SystemIID nodeSIID)
			throws DataException, ResourceUnavailableException
	{
		// Retrieve the last collection ID.
		Timestamp lastCollectionID = getLastCollectionID(nodeSIID);

		// Return the collection
		if (lastCollectionID != null)
		{
			return getCollection(nodeSIID, lastCollectionID);
		}
		else
		{
			return null;
		}

	}

	/**
	 * Anchored on the newest collection containing key 10002. The returned collection still holds
	 * every positive-interval row stored at that timestamp, not only the disk rows.
	 */
	public PerformanceCollection getLastDiskCollection(SystemIID nodeSIID)
			throws DataException, ResourceUnavailableException
	{
		// Retrieve the last disk collection ID.
		Timestamp lastDiskCollectionID = getLastDiskCollectionID(nodeSIID);

		// Return the disk collection
		if (lastDiskCollectionID != null)
		{
			return getCollection(nodeSIID, lastDiskCollectionID);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Lists the node's distinct collection timestamps newest first as lightweight proxies, capped
	 * at threshold entries, where zero or below means a cap of 9999. It returns an empty array,
	 * never null, when the node has no positive-interval rows.
	 */
	public PerformanceCollectionProxy[] getPerformanceCollectionProxyList(SystemIID systemIID,
			int threshold) throws ResourceUnavailableException, DataException
	{
		Vector<PerformanceCollectionProxy> collectionVector = new Vector<PerformanceCollectionProxy>();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PerformanceCollectionProxy collectionProxy;
		Timestamp collectionID;
		int aThreshold = 9999;

		// Calculate the threshold, if it was sent in
		if (threshold > 0)
		{
			aThreshold = threshold;
		}

		try
		{
			// Retrieve a connection
			con = this.getConnectionOrFail();

			// Select all the records for the system IID.
			String sql = "select distinct(pfrdcdate) from " + tableName + " where pfrdsiid="
					+ systemIID.getID()
					+ " and pfrdcint > 0 group by pfrdcdate order by pfrdcdate desc";
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();

			// Limit the return to certain results.
			for (int count = 0; (rs.next()) && (count < aThreshold); count++)
			{
				// Create a collection proxy object
				collectionID = rs.getTimestamp("pfrdcdate");
				collectionProxy = new PerformanceCollectionProxy();
				collectionProxy.setCollectionDate(collectionID);
				collectionProxy.setNodeSystemIID(systemIID);
				collectionVector.add(collectionProxy);
			}

		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error retrieving collection list.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			// This method always opens its own connection, so the connection is closed along with
			// the statement and result set.
			closeEm(con, stmt, rs);

		}

		// There are NO collection proxies, return a zero array.
		if (collectionVector.isEmpty())
		{
			return new PerformanceCollectionProxy[0];
		}
		else
		{
			// Convert the Vector to an Array and return it.
			PerformanceCollectionProxy[] list = new PerformanceCollectionProxy[collectionVector
					.size()];
			// toArray fills the pre-sized array in vector order, which keeps the newest-first
			// ordering of the query.
			list = collectionVector.toArray(list);
			return list;
		}
	}

	/**
	 * Deletes rows whose collection interval is zero and whose host date-time is older than
	 * purgeInterval days before now, and returns the number deleted. Example: purgeInterval 7 puts
	 * the cutoff 7 × 86,400,000 = 604,800,000 ms before the current time. Zero cuts at the present
	 * moment, and a negative value moves the cutoff into the future.
	 */
	public int purgeSummaries(int purgeInterval) throws ResourceUnavailableException, DataException
	{
		int count;

		// Get the purge date/time based on the purge interval
		long purgeLong = System.currentTimeMillis() - (purgeInterval * ONE_DAY_IN_MILLIS);

		// Convert the purgeLong value to a Timestamp
		Timestamp purgeTimestamp = new Timestamp(purgeLong);

		// Variables used to get a db connection
		Connection con = null;
		PreparedStatement stmt = null;

		try
		{
			// Retrieve a connection
			con = this.getConnectionOrFail();

			// Delete summaries created before the purge date/time.
			String sql = "DELETE FROM " + library
					+ ".rbnpfrd WHERE PFRDHDATE < ? and PFRDCINT = 0";
			// The filter PFRDCINT = 0 is the only thing separating this purge from purgeDetails,
			// which removes the positive-interval rows read by the collection methods.
			stmt = con.prepareStatement(sql);
			// Sets the first element to the purge date/time
			stmt.setTimestamp(1, purgeTimestamp);
			// excutes the statement and return the number of deleted summaries
			count = stmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error purging performance metrics.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			closeEm(con, stmt, null);
		}
		// return the count
		return count;

	}

	/**
	 * Counterpart of purgeSummaries for rows with a positive collection interval, using the same
	 * cutoff arithmetic. purgeDetails(30) removes rows whose host date-time is more than
	 * 2,592,000,000 ms in the past.
	 */
	public int purgeDetails(int purgeInterval) throws ResourceUnavailableException, DataException
	{
		int count;

		// Get the purge date/time based on the purge interval
		long purgeLong = System.currentTimeMillis() - (purgeInterval * ONE_DAY_IN_MILLIS);

		// Convert the purgeLong value to a Timestamp
		Timestamp purgeTimestamp = new Timestamp(purgeLong);

		// Variables used to get a db connection
		Connection con = null;
		PreparedStatement stmt = null;

		try
		{
			// Retrieve a connection
			con = this.getConnectionOrFail();

			// Delete details created before the purge date/time.
			String sql = "DELETE FROM " + library
					+ ".rbnpfrd WHERE PFRDHDATE < ? and PFRDCINT > 0";
			stmt = con.prepareStatement(sql);
			// Sets the first element to the purge date/time
			stmt.setTimestamp(1, purgeTimestamp);
			// excutes the statement and return the number of deleted details
			count = stmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error purging performance metrics.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			closeEm(con, stmt, null);
		}
		// return the count
		return count;

	}

	/**
	 * This method receives an array of PerformanceMetricsRequest ojects and returns an array of
	 * PerformanceMetrics objects that were successfully processed by the host.
	 * 
	 * @param requestList
	 *                System requests for Performance Metrics
	 * @return array of PerformanceMetrics objects that were successfully processed by the host
	 * @throws ResourceUnavailableException
	 */
	public PerformanceMetrics[] savePerformanceMetricsFromRequests(
			PerformanceMetricsRequest[] requestList, ProductIID hostPrdIID)
			throws ResourceUnavailableException
	{
		// A null array counts as no requests. An empty array also ends with an empty result, but
		// only after a connection has been opened and the statements prepared.
		if (requestList == null)
		{
			return new PerformanceMetrics[0];
		}

		// A single host date-time is taken per call, after the connection is obtained, and handed
		// to every metric built in this batch. All rows inserted together therefore share one
		// PFRDHDATE value.
		Timestamp hostDateTime = new Timestamp(0);
		PerformanceMetrics pm;
		List<PerformanceMetrics> metrics = new ArrayList<PerformanceMetrics>();

		// Variables used to get a db connection
		Connection con = null;
		PreparedStatement isInDatabaseStmt = null;
		PreparedStatement insertStmt = null;

		try
		{
			// Retrieve a connection
			con = this.getConnectionOrFail();

			// set the host date time
			hostDateTime.setTime(System.currentTimeMillis());

			// check if they are in the database
			String isInDatabaseSQL = "SELECT COUNT(*) FROM " + tableName
					+ " WHERE pfrdsiid=? AND pfrdcdate=? AND pfrdcint=? AND pfrdord=? AND pfrdkey=?";
			// Both statements are prepared once and reused for every request, and isInDatabase and
			// insert bind fresh parameters before each execution.
			isInDatabaseStmt = getDefaultPreparedStmt(isInDatabaseSQL, con);

			// insert the details
			String insertSQL = "INSERT INTO " + tableName
					+ " (PFRDSIID, PFRDCINT, PFRDNDATE, PFRDHDATE, PFRDCDATE, "
					+ " PFRDCYMD, PFRDORD, PFRDKEY, PFRDDATA, PFRDDATAC, PFRDSTSFLG) "
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			insertStmt = getDefaultPreparedStmt(insertSQL, con);

			// Process each reqest
			for (int i = 0; i < requestList.length; i++)
			{
				// Create a performance metrics object out of the
				// request.
				pm = null;
				try
				{
					pm = loadPerformanceMetricsFromRequest(requestList[i], hostPrdIID, hostDateTime);
				}
				catch (Exception ex)
				{
					logger.debug("Unable to create Performance Metrics object.", ex);
				}

				if (pm != null)
				{
					// Save the performance metrics, only the specific
					// one is bad. Cannot not throw the
					// rollback.
					try
					{
						// When a row with the same identity already exists, save inserts nothing.
						// The request is still marked processed and its metric is still returned,
						// so resending a request is harmless.
						save(isInDatabaseStmt, insertStmt, pm);
						if (logger.isDebugEnabled())
						{
							logger.trace("Processed PerformanceMetricsRequest for OID: "
									+ requestList[i].getObjectIDInt());
						}
						// Set the request as successfully processed.
						requestList[i].setProcessedByHost(true);
						// Add the PerformanceMetrics object to the
						// list
						metrics.add(pm);

					}
					catch (Exception ex)
					{
						logger.debug("PerformanceMetricsRequest for OID: "
								+ requestList[i].getObjectIDInt() + " could not be processed.", ex);
						// Set the request as pending processing.
						requestList[i].setProcessedByHost(false);
					}
				}
				else
				{
					logger.debug("PerformanceMetricsRequest for OID: "
							+ requestList[i].getObjectIDInt() + " could not be processed.");
					// Set the request as pending processing.
					requestList[i].setProcessedByHost(false);
				}
			}
		}
		catch (Exception ex)
		{
			// Failures outside the per-request handling are logged but not rethrown, such as
			// obtaining the connection or preparing a statement. The caller then gets whatever was
			// saved before the failure, possibly an empty array, and requests not yet reached keep
			// their previous processed flag.
			logger.debug("Error processing the performance metrics.", ex);
		}
		finally
		{
			// Statements are closed before the connection that created them.
			closeEm((Connection) null, isInDatabaseStmt, null);
			closeEm((Connection) null, insertStmt, null);
			closeEm(con, null, null);
		}

		// Return the performance metrics
		if (metrics.size() > 0)
		{
			/*
			 * convert the metrics array list to an traditional array and return them
			 */
			logger.debug("Returning " + metrics.size() + " performance metrics...");
			// The result follows the order in which requests were saved successfully, not the full
			// request order.
			return metrics.toArray(new PerformanceMetrics[0]);
		}
		else
		{
			return new PerformanceMetrics[0];
		}
	}

	/**
	 * This method receives a PerformanceMetricsRequest object and returns a PerformanceMetrics
	 * object.
	 * 
	 * @param request
	 *                Data sent by the node
	 * @return PerformanceMetrics object
	 */
	private PerformanceMetrics loadPerformanceMetricsFromRequest(PerformanceMetricsRequest request,
			ProductIID hostProdIID, Timestamp hostDateTime)
	{
		// The guard keeps the string building for these trace lines from running unless trace
		// logging is on.
		if (logger.isTraceEnabled())
		{
			logger.trace("Loading Performance Metrics from Request.");
			logger.trace("System IID:  " + request.getNodeSystemIID());
			logger.trace("Node Request OID:  " + request.getRequestOID());
			logger.trace("Node Date/Time:  " + request.getNodeDateTime());
			logger.trace("Host Date/Time:  " + hostDateTime);
			logger.trace("Collection Date:  "
					+ DateUtil.getDateFromTimestamp(request.getNodeDateTime()));
			logger.trace("Collection Services Date/Time:  "
					+ request.getCollectionServicesDateTime());
			logger.trace("Collection Interval Number:  " + request.getCollectionIntervalNumber());
			logger.trace("Ordinal Key:  " + request.getOrdinalKey());
			logger.trace("Numeric Data:  " + request.getNumericData());
			logger.trace("Alphanumeric Data:  " + request.getAlphanumericData());
			logger.trace("Metrics Key:  " + request.getMetricsKey());
			logger.trace("Status Severity:  " + request.getStatusSeverity());
		}

		// Create the performance metrics object
		PerformanceMetrics pm = new PerformanceMetrics();

		// Load the performance metrics object
		pm.setSystemIID(request.getNodeSystemIID());
		pm.setNodeRequestOID(request.getRequestOID());
		pm.setNodeDateTime(request.getNodeDateTime());
		pm.setHostDateTime(hostDateTime);
		// The collection date is derived from the node date-time rather than from the
		// collection-services timestamp. insert later binds it as an int.
		pm.setCollectionDate(DateUtil.getDateFromTimestamp(request.getNodeDateTime()));
		pm.setCollectionServicesDateTime(request.getCollectionServicesDateTime());
		pm.setCollectionIntervalNumber(request.getCollectionIntervalNumber());
		pm.setOrdinalKey(request.getOrdinalKey());
		pm.setNumericData(request.getNumericData());
		pm.setAlphanumericData(request.getAlphanumericData());
		pm.setMetricsKey(request.getMetricsKey());
		pm.setStatusSeverity(request.getStatusSeverity());

		return pm;
	}

	/**
	 * This method is used to check for the existence of a performance metrics detail and insert it
	 * if it does not exist.
	 * 
	 * 
	 * @param isInDatabaseStmt
	 *                Used to check for the existence of the performance metrics
	 * @param insertStmt
	 *                Used to save the new performance metrics
	 * @param pm
	 *                Object used to insert.
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	private void save(PreparedStatement isInDatabaseStmt, PreparedStatement insertStmt,
			PerformanceMetrics pm) throws ResourceUnavailableException, DataException
	{
		// If object is in db then simply return.
		if (isInDatabase(isInDatabaseStmt, pm))
		{
			// An existing row is left as it is, and values from the newer request do not overwrite
			// it.
			return;
		}
		else
		// Otherwise insert it.
		{
			insert(insertStmt, pm);
		}

	}

	/**
	 * Inserts the performance metrics into the host.
	 * 
	 * @param stmt
	 * @param pm
	 */
	private void insert(PreparedStatement stmt, PerformanceMetrics pm) throws NotSavedException,
			ResourceUnavailableException
	{
		// Null arguments are rejected before any parameter is bound.
		ValidationHelper.checkForNull("PreparedStatement", stmt);
		ValidationHelper.checkForNull("PerformanceMetrics", pm);

		try
		{
			// This sets the values of the statement object
			stmt.setInt(1, pm.getSystemIID());
			stmt.setInt(2, pm.getCollectionIntervalNumber());
			stmt.setTimestamp(3, pm.getNodeDateTime());
			stmt.setTimestamp(4, pm.getHostDateTime());
			stmt.setTimestamp(5, pm.getCollectionServicesDateTime());
			stmt.setInt(6, pm.getCollectionDate());
			stmt.setString(7, pm.getOrdinalKey());
			stmt.setInt(8, pm.getMetricsKey());
			stmt.setFloat(9, pm.getNumericData());
			stmt.setString(10, pm.getAlphanumericData());
			stmt.setString(11, pm.getStatusSeverity());

			int insertCount = stmt.executeUpdate();
			// A zero update count is reported as NotSavedException, which is not a SQLException
			// and so passes the catch below unwrapped.
			if (insertCount < 1)
			{
				throw new NotSavedException("Performance Metrics not saved.");
			}
		}
		catch (SQLException ex)
		{
			throw new ResourceUnavailableException("SQL error while inserting Performance Metrics",
					ex);
		}
	}

	/**
	 * Checks if the performance metrics is in the database
	 * 
	 * @param stmt
	 * @param pm
	 * @throws ResourceUnavailableException
	 */
	private boolean isInDatabase(PreparedStatement stmt, PerformanceMetrics pm)
			throws ResourceUnavailableException
	{
		ValidationHelper.checkForNull("PreparedStatement", stmt);
		ValidationHelper.checkForNull("PerformanceMetrics", pm);

		ResultSet rs = null;
		int count = 0;

		try
		{
			// This sets the values of the statement object
			stmt.setInt(1, pm.getSystemIID());
			stmt.setTimestamp(2, pm.getCollectionServicesDateTime());
			stmt.setInt(3, pm.getCollectionIntervalNumber());
			stmt.setString(4, pm.getOrdinalKey());
			stmt.setInt(5, pm.getMetricsKey());
	
			// Run the query
			rs = stmt.executeQuery();
	
			// Looks at the data in the result set
			while (rs.next())
			{
				// COUNT(*) returns a single row, so the sum equals that count, and any positive
				// count means the row already exists.
				count += rs.getInt(1);
			}
		}
		catch (SQLException ex)
		{
			String sqlErrorTxt = "Error while executing the SQL statement in the isInDatabase method.";
			logger.debug(sqlErrorTxt, ex);
			throw new ResourceUnavailableException(sqlErrorTxt, ex);
		}
		finally
		{
			// Only the result set is closed here, because the statement belongs to the caller and
			// is reused for the next request.
			closeEm((Connection) null, null, rs);
		}
	
		return (count > 0);

	}

	/**
	 * Moves every row of the old system IID to the new one in one UPDATE and does not report how
	 * many rows changed. Any exception, SQL or otherwise, is wrapped in
	 * ResourceUnavailableException without being logged here.
	 */
	public void updateSystemIID(SystemIID oldIID, SystemIID newIID)
			throws ResourceUnavailableException
	{
		// Variables used to get a db connection
		Connection con = null;
		PreparedStatement stmt = null;

		try
		{
			// Retrieve a connection
			con = this.getConnectionOrFail();

			// Move the records of the old system IID to the new one.
			String sql = "UPDATE " + tableName + " SET pfrdsiid=? WHERE pfrdsiid=?";
			stmt = con.prepareStatement(sql);

			// Sets the new and the old system IID
			stmt.setInt(1, newIID.getID());
			stmt.setInt(2, oldIID.getID());

			// excutes the update
			stmt.executeUpdate();

		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error updating Performance Metrics by system IID.";
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		catch (Exception ex)
		{
			throw new ResourceUnavailableException("Error updating Performance Metrics by system IID.",
					ex);
		}
		finally
		{
			closeEm(con, stmt, null);
		}

	}

	/*
	 * **************************************************************************** Performance
	 * Monitor
	 * ****************************************************************************
	 */
	public PerformanceCollectionProxy[] getPerformanceCollectionProxies(ProductIID hostPIID)
			throws DataException, ResourceUnavailableException
	{
		Node[] nodes;
		SystemIID nodeSIID;
		PerformanceCollectionProxy[] performanceCollectionProxies;

		// The node manager is fetched from ManagerRegistry on every call and is not cached.
		NodeDM nodeDM = (NodeDM) ManagerRegistry.getManagerStartsWith("NETWORK.NodeDM");
		nodes = nodeDM.getListByHost(hostPIID, false);

		// A host with no nodes yields null here, not an empty array.
		if (nodes.length == 0)
		{
			return null;
		}

		performanceCollectionProxies = new PerformanceCollectionProxy[nodes.length];

		// Each node costs two connections: one for its newest timestamp and one inside
		// getCollectionProxy. A node without positive-interval rows has its null timestamp passed
		// on as it is.
		for (int i = 0; i < nodes.length; i++)
		{
			nodeSIID = new SystemIID(nodes[i].getSystemIID());
			performanceCollectionProxies[i] = getCollectionProxy(nodeSIID,
					getLastCollectionID(nodeSIID));
		}
		return performanceCollectionProxies;
	}

	/**
	 * Condenses one collection into five severity flags using three prepared statements. The first
	 * two parameters of each statement are bound once, and the third, the metric key, is rebound
	 * before each run. The first statement returns rows for a key, the second the smallest flag
	 * above '00' for a key, and the third the rows flagged exactly '00'. None of the queries
	 * filters on the collection interval, unlike getCollection.
	 */
	public PerformanceCollectionProxy getCollectionProxy(SystemIID nodeSIID, Timestamp collectionID)
			throws DataException, ResourceUnavailableException
	{
		Connection connection = null;
		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;
		PreparedStatement stmt3 = null;
		ResultSet rs = null;
		String sql, maxSeveritySQL, zeroSeveritySQL, statusFlag;
		PerformanceCollectionProxy collectionProxy;

		try
		{
			// Retrieve a connection
			connection = this.getConnectionOrFail();

			collectionProxy = new PerformanceCollectionProxy();

			// Set the collection date and the node's system IID
			collectionProxy.setCollectionDate(collectionID);
			collectionProxy.setNodeSystemIID(nodeSIID);

			/*
			 * 1st SQL statement to get the severity of a specific metric, 2nd SQL statement to get
			 * the highest severity per category, 3rd SQL Statement to get the status severity value
			 * where it is 00
			 */

			// Create SQL statement to get the specific severity flag per collection per system IID
			// per metrics key
			sql = "select * from " + tableName
					+ " where pfrdsiid=? and pfrdcdate=? and pfrdkey =?";
			stmt = connection.prepareStatement(sql);
			stmt.setInt(1, nodeSIID.getID());
			stmt.setTimestamp(2, collectionID);

			// Create statement to get the highest severity values.
			maxSeveritySQL = "select MIN(pfrdstsflg) as pfrdstsflg from " + tableName
					+ " where pfrdsiid=? and pfrdcdate=? and pfrdkey=? and pfrdstsflg>'00'";
			stmt2 = connection.prepareStatement(maxSeveritySQL);
			stmt2.setInt(1, nodeSIID.getID());
			stmt2.setTimestamp(2, collectionID);

			// Create statement to get the zero severity value.
			zeroSeveritySQL = "select pfrdstsflg from " + tableName
					+ " where pfrdsiid=? and pfrdcdate=? and pfrdkey=? and pfrdstsflg='00'";
			stmt3 = connection.prepareStatement(zeroSeveritySQL);
			stmt3.setInt(1, nodeSIID.getID());
			stmt3.setTimestamp(2, collectionID);

			/* Set the values */

			stmt.setInt(3, 20001);
			// With no row for key 20001 the CPU flag stays unset. With several rows, the first one
			// the database returns is used, since no ORDER BY is given.
			rs = stmt.executeQuery();
			if (rs.next())
			{
				collectionProxy.setCpuSeverity(rs.getString("pfrdstsflg"));
			}

			stmt.setInt(3, 10018);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				collectionProxy.setAspSeverity(rs.getString("pfrdstsflg"));
			}

			stmt2.setInt(3, 30004);
			// MIN over zero rows still yields one row holding NULL, so the else branch below
			// handles the case where no flag is above '00'. That branch sets "00" only if a row
			// flagged exactly '00' exists, and otherwise the flag stays unset.
			rs = stmt2.executeQuery();
			if (rs.next())
			{
				statusFlag = rs.getString("pfrdstsflg");
				if (statusFlag != null && statusFlag.trim().length() > 0)
				{
					collectionProxy.setDBFaultsSeverity(statusFlag);
				}
				else
				{
					// Get the zero
					stmt3.setInt(3, 30004);
					rs = stmt3.executeQuery();
					if (rs.next())
					{
						collectionProxy.setDBFaultsSeverity("00");
					}
				}
			}

			// Same two-step lookup as the previous block, applied to key 30006.
			stmt2.setInt(3, 30006);
			rs = stmt2.executeQuery();
			if (rs.next())
			{
				statusFlag = rs.getString("pfrdstsflg");
				if (statusFlag != null && statusFlag.trim().length() > 0)
				{
					collectionProxy.setNonDBFaultsSeverity(statusFlag);
				}
				else
				{
					// Get the zero
					stmt3.setInt(3, 30006);
					rs = stmt3.executeQuery();
					if (rs.next())
					{
						collectionProxy.setNonDBFaultsSeverity("00");
					}
				}
			}

			// Key 20010 reads the first matching row directly and maps a null or blank flag to
			// "00". With no row at all, the flag stays unset.
			stmt.setInt(3, 20010);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				statusFlag = rs.getString("pfrdstsflg");
				if (statusFlag != null && statusFlag.trim().length() > 0)
				{
					collectionProxy.setResponseTimeSeverity(statusFlag);
				}
				else
				{
					collectionProxy.setResponseTimeSeverity("00");
				}
			}
		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error retrieving the last collection.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			// All three statements are released before the connection, which is closed last.
			closeEm((Connection) null, stmt3, rs);
			closeEm((Connection) null, stmt2, rs);
			closeEm(connection, stmt, rs);
		}
		return collectionProxy;
	}

	/**
	 * Returns a data set of key 20001 rows for one system over the window chosen by dateRange. A
	 * dateRange other than 0 asks for key 120001 instead, as set by
	 * getPerformanceMetricsFilterCriterias. This method does not close the data set, unlike the
	 * helpers that iterate one themselves.
	 */
	public DataSet<PerformanceMetrics> getCpuHistory(int systemIID, int dateRange)
			throws ResourceUnavailableException, SQLException, DataSetException
	{
		FilterCriteria[] filterCriterias;

		filterCriterias = getPerformanceMetricsFilterCriterias(systemIID,
				20001, dateRange);

		return getDataSet(new PerformanceMetrics(), new DataFilter(0, filterCriterias), null);
	}

	/**
	 * Builds one collection per node of the group, in alias order, each holding that node's key
	 * 20001 rows in the window. getPerformanceMetricsMapByNode seeds an entry for every node, so
	 * the map is empty only when the group has no nodes. In that case the result is a one-element
	 * array whose slot is null, not an empty array.
	 */
	public PerformanceMetricsCollection[] getNodeGroupCpuHistory(int nodeGroupOID, int dateRange)
			throws ResourceUnavailableException, SQLException, DataSetException
	{
		PerformanceMetricsCollection[] performanceMetricsCollections;
		Node[] nodes;
		Map<String, Vector<PerformanceMetrics>> nodePerformanceMetricsMap;

		nodes = getNodes(nodeGroupOID);
		nodePerformanceMetricsMap = getPerformanceMetricsMapByNode(nodes, dateRange,
				20001);

		if (nodePerformanceMetricsMap.size() == 0)
		{
			return new PerformanceMetricsCollection[1];
		}

		// Save the results in the corresponding arrays
		performanceMetricsCollections = getPerformanceMetricsCollections(nodePerformanceMetricsMap,
				nodes);

		return performanceMetricsCollections;
	}

	/**
	 * Same as getCpuHistory for key 10018, or 110018 when dateRange is not 0. The returned data
	 * set is left open.
	 */
	public DataSet<PerformanceMetrics> getAspHistory(int systemIID, int dateRange)
			throws ResourceUnavailableException, SQLException, DataSetException
	{
		FilterCriteria[] filterCriterias;

		filterCriterias = getPerformanceMetricsFilterCriterias(systemIID,
				10018, dateRange);

		return getDataSet(new PerformanceMetrics(), new DataFilter(0, filterCriterias), null);
	}

	/**
	 * Group form of getAspHistory with the same result shape as getNodeGroupCpuHistory, including
	 * the single null slot when the group has no nodes.
	 */
	public PerformanceMetricsCollection[] getNodeGroupAspHistory(int nodeGroupOID, int dateRange)
			throws ResourceUnavailableException, SQLException, DataSetException
	{
		PerformanceMetricsCollection[] performanceMetricsCollections;
		Node[] nodes;
		Map<String, Vector<PerformanceMetrics>> nodePerformanceMetricsMap;

		nodes = getNodes(nodeGroupOID);
		nodePerformanceMetricsMap = getPerformanceMetricsMapByNode(nodes, dateRange,
				10018);

		if (nodePerformanceMetricsMap.size() == 0)
		{
			return new PerformanceMetricsCollection[1];
		}

		// Save the results in the corresponding arrays
		performanceMetricsCollections = getPerformanceMetricsCollections(nodePerformanceMetricsMap,
				nodes);

		return performanceMetricsCollections;
	}

	/**
	 * Collects one system's response-time rows in the window, grouped by metric key, and returns
	 * one collection for each key actually found.
	 */
	public PerformanceMetricsCollection[] getResponseTimeHistory(int systemIID, int dateRange)
			throws ResourceUnavailableException, SQLException, DataSetException
	{
		DataFilter responseTimeMetricsKeysFilter, responseTimeRangeFilter, responseTimeFilter;
		CachingDataSet<PerformanceMetrics> cds;
		DataSet ds;
		HashMap<String, Vector<PerformanceMetrics>> responseTimesMap;
		Vector<PerformanceMetrics> vector;
		Timestamp beginTimestamp, endTimestamp;
		long currentTimeMillis;

		// dateRange 0 matches keys 20010 and 20011, and any other dateRange matches 120010, 320010
		// and 220010.
		if (dateRange == 0)
		{
			responseTimeMetricsKeysFilter = new DataFilter(1, new FilterCriteria[] {
					new FilterCriteria("getMetricsKey",
							Integer.valueOf(20010),
							0),
					new FilterCriteria("getMetricsKey",
							Integer.valueOf(20011),
							0) });
		}
		else
		{
			responseTimeMetricsKeysFilter = new DataFilter(1, new FilterCriteria[] {
					new FilterCriteria("getMetricsKey",
							Integer.valueOf(120010),
							0),
					new FilterCriteria("getMetricsKey",
							Integer.valueOf(320010),
							0),
					new FilterCriteria("getMetricsKey",
							Integer.valueOf(220010),
							0) });
		}

		// One clock reading feeds both ends of the window. With dateRange 1, for example, the
		// begin lies exactly seven calendar days before the end.
		currentTimeMillis = System.currentTimeMillis();
		beginTimestamp = getBeginTimestamp(currentTimeMillis, dateRange);
		endTimestamp = new Timestamp(currentTimeMillis);

		responseTimeRangeFilter = new DataFilter(0, new FilterCriteria[] {
				new FilterCriteria("getSystemIID", Integer.valueOf(systemIID), 0),
				new FilterCriteria("getCollectionServicesDateTime", beginTimestamp,
						2),
				new FilterCriteria("getCollectionServicesDateTime", endTimestamp,
						3) });

		// The system-and-time filter and the key filter are built separately and both added to one
		// outer DataFilter.
		responseTimeFilter = new DataFilter();
		responseTimeFilter.addFilter(responseTimeRangeFilter);
		responseTimeFilter.addFilter(responseTimeMetricsKeysFilter);

		responseTimesMap = new HashMap<String, Vector<PerformanceMetrics>>();
		ds = null;
		// The data set is wrapped in a CachingDataSet for iteration and always closed in finally.
		// An exception from close is ignored so it cannot replace an earlier failure.
		try
		{
			ds = getDataSet(new PerformanceMetrics(), responseTimeFilter, null);

			cds = new CachingDataSet<PerformanceMetrics>(ds);

			for (PerformanceMetrics performanceMetrics : cds)
			{
				// Keys are held as text, so 120010 becomes "120010". Rows sharing a key are
				// appended to one vector in the order the data set yields them.
				vector = responseTimesMap.get(String.valueOf(performanceMetrics.getMetricsKey()));
				if (vector == null)
				{
					vector = new Vector<PerformanceMetrics>();
					vector.add(performanceMetrics);
					responseTimesMap.put(String.valueOf(performanceMetrics.getMetricsKey()), vector);
				}
				else
				{
					vector.add(performanceMetrics);
				}
			}
		}
		finally
		{
			if (ds != null)
			{
				try
				{
					ds.close();
				}
				catch (Exception ex)
				{
				}
			}
		}

		// No matching rows gives a one-element array with a null slot.
		if (responseTimesMap.size() == 0)
		{
			return new PerformanceMetricsCollection[1];
		}

		// Entries come out of the HashMap in no particular order, and each collection's key is the
		// metric key parsed back to an Integer.
		return getPerformanceMetricsCollections(responseTimesMap);
	}

	/**
	 * Group form for key 20010, or 120010 when dateRange is not 0. Unlike getResponseTimeHistory,
	 * only this single key is fetched for each node.
	 */
	public PerformanceMetricsCollection[] getNodeGroupResponseTimeHistory(int nodeGroupOID,
			int dateRange) throws ResourceUnavailableException, SQLException, DataSetException
	{
		PerformanceMetricsCollection[] performanceMetricsCollections;
		Node[] nodes;
		Map<String, Vector<PerformanceMetrics>> nodePerformanceMetricsMap;

		nodes = getNodes(nodeGroupOID);
		nodePerformanceMetricsMap = getPerformanceMetricsMapByNode(nodes, dateRange,
				20010);

		if (nodePerformanceMetricsMap.size() == 0)
		{
			return new PerformanceMetricsCollection[1];
		}

		// Save the results in the corresponding arrays
		performanceMetricsCollections = getPerformanceMetricsCollections(nodePerformanceMetricsMap,
				nodes);

		return performanceMetricsCollections;
	}

	/**
	 * Per-memory-pool history for key 30004, or 130004 when dateRange is not 0, with one
	 * collection per ordinal key.
	 */
	public PerformanceMetricsCollection[] getDBFaultsHistory(int systemIID, int dateRange)
			throws SQLException, DataSetException, ResourceUnavailableException
	{
		return getMemoryPoolMetricsCollection(systemIID, dateRange,
				30004);
	}

	/**
	 * Same as getDBFaultsHistory for key 30006, or 130006 when dateRange is not 0.
	 */
	public PerformanceMetricsCollection[] getNonDBFaultsHistory(int systemIID, int dateRange)
			throws SQLException, DataSetException, ResourceUnavailableException
	{
		return getMemoryPoolMetricsCollection(systemIID, dateRange,
				30006);
	}

	/**
	 * Groups one system's rows for a key by ordinal, in ascending text order of the ordinal, and
	 * turns each group into a collection. No rows gives a one-element array with a null slot.
	 */
	private PerformanceMetricsCollection[] getMemoryPoolMetricsCollection(int systemIID,
			int dateRange, int metricKey) throws SQLException, DataSetException
	{
		Map<String, Vector<PerformanceMetrics>> memoryPoolMap;

		// Get the list of memory pool metrics sorted by the ordinal key.
		memoryPoolMap = getPerformanceMetricsMapByOrdinalKey(systemIID, dateRange, metricKey);

		if (memoryPoolMap.size() == 0)
		{
			return new PerformanceMetricsCollection[1];
		}

		return getPerformanceMetricsCollections(memoryPoolMap);
	}

	/**
	 * Walks the map in its own iteration order, so a TreeMap gives ascending text order and a
	 * HashMap gives no defined order. Every key is parsed with Integer.valueOf, so a key that is
	 * not a decimal integer string throws NumberFormatException.
	 */
	private PerformanceMetricsCollection[] getPerformanceMetricsCollections(
			Map<String, Vector<PerformanceMetrics>> performanceMetricsMap)
	{
		int i = 0;
		PerformanceMetricsCollection[] performanceMetricsCollections;
		Set<Map.Entry<String, Vector<PerformanceMetrics>>> entrySet;
		Iterator<Map.Entry<String, Vector<PerformanceMetrics>>> iterator;
		Map.Entry<String, Vector<PerformanceMetrics>> entry;

		performanceMetricsCollections = new PerformanceMetricsCollection[performanceMetricsMap
				.size()];
		entrySet = performanceMetricsMap.entrySet();
		iterator = entrySet.iterator();
		while (iterator.hasNext())
		{
			entry = iterator.next();
			performanceMetricsCollections[i] = new PerformanceMetricsCollection();
			performanceMetricsCollections[i].setCollectionKey(Integer.valueOf(entry.getKey()));
			performanceMetricsCollections[i].setPerformanceMetricsList(entry.getValue().toArray(
					new PerformanceMetrics[entry.getValue().size()]));
			i++;
		}
		return performanceMetricsCollections;
	}

	/**
	 * Produces exactly one collection per node, at the node's index in the array, labelled with
	 * its system IID and alias. Each node's vector becomes its metrics list, and that list is
	 * zero-length when no rows were found for the node.
	 */
	private PerformanceMetricsCollection[] getPerformanceMetricsCollections(
			Map<String, Vector<PerformanceMetrics>> nodePerformanceMetricsMap, Node[] nodes)
	{
		PerformanceMetricsCollection[] performanceMetricsCollections;
		Vector<PerformanceMetrics> vector;

		performanceMetricsCollections = new PerformanceMetricsCollection[nodes.length];

		for (int i = 0; i < performanceMetricsCollections.length; i++)
		{
			performanceMetricsCollections[i] = new PerformanceMetricsCollection();
			performanceMetricsCollections[i].setCollectionKey(nodes[i].getSystemIID());
			performanceMetricsCollections[i].setCollectionKeyText(nodes[i].getAliasName());

			vector = nodePerformanceMetricsMap.get(String.valueOf(nodes[i].getSystemIID()));
			if (vector != null)
			{
				performanceMetricsCollections[i].setPerformanceMetricsList(vector
						.toArray(new PerformanceMetrics[vector.size()]));
			}
		}
		return performanceMetricsCollections;
	}

	/**
	 * Maps system IID text to that node's rows for one key within the window, with an entry,
	 * possibly empty, for every node. Rows whose IID is not among the nodes are dropped. With no
	 * nodes it returns an empty map without querying.
	 */
	private Map<String, Vector<PerformanceMetrics>> getPerformanceMetricsMapByNode(Node[] nodes,
			int dateRange, int metricKey) throws SQLException, DataSetException,
			ResourceUnavailableException
	{
		HashMap<String, Vector<PerformanceMetrics>> performanceMetricsMap;
		DataSet ds;
		CachingDataSet<PerformanceMetrics> cds;
		Vector<PerformanceMetrics> vector;
		DataFilter nodeGroupPerformanceMetricsFilter;

		performanceMetricsMap = new HashMap<String, Vector<PerformanceMetrics>>();
		if (nodes.length == 0)
		{
			return performanceMetricsMap;
		}

		for (int i = 0; i < nodes.length; i++)
		{
			// Seeding an entry for every node before the query is what lets the node-aligned
			// conversion find a vector for every node.
			performanceMetricsMap.put(String.valueOf(nodes[i].getSystemIID()),
					new Vector<PerformanceMetrics>());
		}

		// Get the filter to be used to bring the performance metrics per node in a node group
		nodeGroupPerformanceMetricsFilter = getNodeGroupPerformanceMetricsDataFilter(nodes,
				metricKey, dateRange);

		ds = null;
		try
		{
			// Get the dataset
			ds = getDataSet(new PerformanceMetrics(), nodeGroupPerformanceMetricsFilter, null);

			// Get a CachingDataSet
			cds = new CachingDataSet<PerformanceMetrics>(ds);

			// Sort the performance metrics by node
			for (PerformanceMetrics performanceMetrics : cds)
			{
				vector = performanceMetricsMap
						.get(String.valueOf(performanceMetrics.getSystemIID()));
				if (vector != null)
				{
					vector.add(performanceMetrics);
				}
			}
		}
		finally
		{
			if (ds != null)
			{
				try
				{
					ds.close();
				}
				catch (Exception ex)
				{

				}
			}
		}

		return performanceMetricsMap;

	}

	/**
	 * Loads the members of a node group by joining RBNDLD with RBNCS, ordered by alias name.
	 * Result columns 1 to 3 become system IID, product IID and alias. An empty group yields an
	 * empty array, and SQLException passes through unwrapped.
	 */
	private Node[] getNodes(int nodeGroupID) throws ResourceUnavailableException, SQLException
	{
		List<Node> nodes;
		Connection connection;
		Statement stmt;
		ResultSet rs;
		Node node;

		nodes = new ArrayList<Node>();
		connection = null;
		stmt = null;
		rs = null;
		try
		{
			connection = getConnectionOrFail();
			stmt = connection.createStatement();
			rs = stmt.executeQuery("select CSSIID, CSPIID, CSANAME from " + library + ".RBNDLD, "
					+ library + ".RBNCS where CSPIID = DLDSYSID and DLDDLHOID=" + nodeGroupID
					+ " order by CSANAME");
			while (rs.next())
			{
				node = new Node();
				node.setSystemIID(rs.getInt(1));
				node.setProductIIDInt(rs.getInt(2));
				node.setAliasName(rs.getString(3));
				nodes.add(node);
			}
		}
		finally
		{
			closeEm(connection, stmt, rs);
		}

		return nodes.toArray(new Node[nodes.size()]);
	}

	/**
	 * Builds the node-group filter from two inner filters added to one outer DataFilter. One inner
	 * filter holds the time window and metric key, and the other holds one system-IID criterion
	 * per node, so three nodes give three criteria.
	 */
	private DataFilter getNodeGroupPerformanceMetricsDataFilter(Node[] nodes, int metricKey,
			int dateRange) throws ResourceUnavailableException, SQLException
	{
		DataFilter nodesDataFilter, metricsDataFilter, nodeGroupPerformanceMetricsFilter;
		FilterCriteria[] metricsfilterCriterias;
		Timestamp beginTimestamp, endTimestamp;
		int fitlerCriteriaMetricKey;
		List<FilterCriteria> nodesFilterCriterias;
		long currentTimeMillis;

		// Create the DataFilter for the nodes
		nodesFilterCriterias = new ArrayList<FilterCriteria>();
		for (int i = 0; i < nodes.length; i++)
		{
			nodesFilterCriterias.add(new FilterCriteria("getSystemIID",
					Integer.valueOf(nodes[i].getSystemIID()), 0));
		}
		nodesDataFilter = new DataFilter(1,
				nodesFilterCriterias.toArray(new FilterCriteria[nodesFilterCriterias.size()]));

		currentTimeMillis = System.currentTimeMillis();
		beginTimestamp = getBeginTimestamp(currentTimeMillis, dateRange);
		endTimestamp = new Timestamp(currentTimeMillis);

		fitlerCriteriaMetricKey = metricKey;
		// dateRange 0 keeps the plain key, and any other value adds 100000, so 20012 becomes
		// 120012. getPerformanceMetricsFilterCriterias applies the same rule.
		if (dateRange != 0)
		{
			fitlerCriteriaMetricKey = (metricKey + 100000);
		}

		metricsfilterCriterias = new FilterCriteria[] {
				new FilterCriteria("getCollectionServicesDateTime", beginTimestamp,
						2),
				new FilterCriteria("getCollectionServicesDateTime", endTimestamp,
						3),
				new FilterCriteria("getMetricsKey", Integer.valueOf(fitlerCriteriaMetricKey),
						0) };
		metricsDataFilter = new DataFilter(0, metricsfilterCriterias);

		nodeGroupPerformanceMetricsFilter = new DataFilter();
		nodeGroupPerformanceMetricsFilter.addFilter(metricsDataFilter);
		nodeGroupPerformanceMetricsFilter.addFilter(nodesDataFilter);

		return nodeGroupPerformanceMetricsFilter;
	}

	/**
	 * Fetches one system's rows for a key in the window and groups them by ordinal key. The groups
	 * are then copied into a TreeMap so callers see them sorted by ordinal as text, where "10"
	 * sorts before "2".
	 */
	private Map<String, Vector<PerformanceMetrics>> getPerformanceMetricsMapByOrdinalKey(
			int systemIID, int dateRange, int metricKey) throws SQLException, DataSetException
	{
		FilterCriteria[] filterCriterias;
		DataSet ds;
		CachingDataSet<PerformanceMetrics> cds;
		Vector<PerformanceMetrics> vector;
		HashMap<String, Vector<PerformanceMetrics>> performanceMetricsMap;

		filterCriterias = getPerformanceMetricsFilterCriterias(systemIID, metricKey, dateRange);
		performanceMetricsMap = new HashMap<String, Vector<PerformanceMetrics>>();
		ds = null;
		try
		{
			ds = getDataSet(new PerformanceMetrics(), new DataFilter(0, filterCriterias), null);

			cds = new CachingDataSet<PerformanceMetrics>(ds);

			// Group the elements by ordinal key.
			for (PerformanceMetrics performanceMetrics : cds)
			{
				vector = performanceMetricsMap.get(performanceMetrics.getOrdinalKey());
				if (vector == null)
				{
					vector = new Vector<PerformanceMetrics>();
					vector.add(performanceMetrics);
					performanceMetricsMap.put(performanceMetrics.getOrdinalKey(), vector);
				}
				else
				{
					vector.add(performanceMetrics);
				}
			}
		}
		finally
		{
			if (ds != null)
			{
				try
				{
					ds.close();
				}
				catch (Exception ex)
				{
				}
			}
		}

		return new TreeMap<String, Vector<PerformanceMetrics>>(performanceMetricsMap);

	}

	/**
	 * Per-disk-unit history for key 10011, or 110011 when dateRange is not 0.
	 */
	public PerformanceMetricsCollection[] getDiskBusyHistory(int systemIID, int dateRange)
			throws SQLException, DataSetException, ResourceUnavailableException
	{
		return getDiskUnitMetricsCollection(systemIID, dateRange,
				10011);
	}

	/**
	 * Per-disk-unit history for key 10004, or 110004 when dateRange is not 0.
	 */
	public PerformanceMetricsCollection[] getDiskUsageHistory(int systemIID, int dateRange)
			throws SQLException, DataSetException, ResourceUnavailableException
	{
		return getDiskUnitMetricsCollection(systemIID, dateRange,
				10004);
	}

	/**
	 * Same grouping as getMemoryPoolMetricsCollection and differs only in the key its callers pass
	 * in.
	 */
	private PerformanceMetricsCollection[] getDiskUnitMetricsCollection(int systemIID, int dateRange,
			int metricKey) throws SQLException, DataSetException
	{
		Map<String, Vector<PerformanceMetrics>> diskUnitMap;

		// Get the list of disk units sorted by the ordinal key.
		diskUnitMap = getPerformanceMetricsMapByOrdinalKey(systemIID, dateRange, metricKey);

		if (diskUnitMap.size() == 0)
		{
			return new PerformanceMetricsCollection[1];
		}

		return getPerformanceMetricsCollections(diskUnitMap);
	}

	/**
	 * Data set of key 20012 rows for one system, or 120012 rows when dateRange is not 0, left open
	 * by this method.
	 */
	public DataSet<PerformanceMetrics> getJobsInSystemHistory(int systemIID, int dateRange)
			throws ResourceUnavailableException, SQLException, DataSetException
	{
		FilterCriteria[] filterCriterias;

		filterCriterias = getPerformanceMetricsFilterCriterias(systemIID,
				20012, dateRange);

		return getDataSet(new PerformanceMetrics(), new DataFilter(0, filterCriterias), null);
	}

	/**
	 * Group form for key 20012 with the same result shape as getNodeGroupCpuHistory.
	 */
	public PerformanceMetricsCollection[] getNodeGroupJobsInSystemHistory(int nodeGroupOID,
			int dateRange) throws ResourceUnavailableException, SQLException, DataSetException
	{
		PerformanceMetricsCollection[] performanceMetricsCollections;
		Node[] nodes;
		Map<String, Vector<PerformanceMetrics>> nodePerformanceMetricsMap;

		nodes = getNodes(nodeGroupOID);
		nodePerformanceMetricsMap = getPerformanceMetricsMapByNode(nodes, dateRange,
				20012);

		if (nodePerformanceMetricsMap.size() == 0)
		{
			return new PerformanceMetricsCollection[1];
		}

		// Save the results in the corresponding arrays
		performanceMetricsCollections = getPerformanceMetricsCollections(nodePerformanceMetricsMap,
				nodes);

		return performanceMetricsCollections;
	}

	/**
	 * Returns four criteria: system IID, window start, window end and metric key. With dateRange 2
	 * and key 10018, the criteria ask for key 110018 between 30 days ago and now.
	 */
	private FilterCriteria[] getPerformanceMetricsFilterCriterias(int systemIID, int metricKey,
			int dateRange)
	{
		FilterCriteria[] filterCriterias;
		Timestamp beginTimestamp, endTimestamp;
		int fitlerCriteriaMetricKey;
		long currentTimeMillis;

		currentTimeMillis = System.currentTimeMillis();
		beginTimestamp = getBeginTimestamp(currentTimeMillis, dateRange);
		endTimestamp = new Timestamp(currentTimeMillis);

		fitlerCriteriaMetricKey = metricKey;
		if (dateRange != 0)
		{
			fitlerCriteriaMetricKey = (metricKey + 100000);
		}

		filterCriterias = new FilterCriteria[] {
				new FilterCriteria("getSystemIID", Integer.valueOf(systemIID), 0),
				new FilterCriteria("getCollectionServicesDateTime", beginTimestamp,
						2),
				new FilterCriteria("getCollectionServicesDateTime", endTimestamp,
						3),
				new FilterCriteria("getMetricsKey", Integer.valueOf(fitlerCriteriaMetricKey),
						0) };
		return filterCriterias;
	}

	/**
	 * Maps dateRange to the number of calendar days to step back: 0 gives 1, 1 gives 7, 2 gives
	 * 30, 3 gives 365, and any other value falls back to 1. Stepping by calendar day keeps the
	 * wall-clock time, so across a daylight-saving change one day can last 23 or 25 hours.
	 */
	private Timestamp getBeginTimestamp(long currentTimeMillis, int dateRange)
	{
		Calendar dateRangeBegin;

		dateRangeBegin = new GregorianCalendar();
		dateRangeBegin.setTimeInMillis(currentTimeMillis);

		if (dateRange == 0)
		{
			dateRangeBegin.add(Calendar.DAY_OF_MONTH, -1);
		}
		else if (dateRange == 1)
		{
			dateRangeBegin.add(Calendar.DAY_OF_MONTH, -7);
		}
		else if (dateRange == 2)
		{
			dateRangeBegin.add(Calendar.DAY_OF_MONTH, -30);
		}
		else if (dateRange == 3)
		{
			dateRangeBegin.add(Calendar.DAY_OF_MONTH, -365);
		}
		else
		{
			dateRangeBegin.add(Calendar.DAY_OF_MONTH, -1);
		}

		return new Timestamp(dateRangeBegin.getTimeInMillis());
	}

	/**
	 * Returns the newest collection for each node of the group, in alias order, named after the
	 * node's alias. A node without positive-interval rows gets an empty PerformanceCollection, so
	 * no slot is null. Each node costs two connections through getLastCollection.
	 */
	public PerformanceCollection[] getNodeGroupLastCollections(int nodeGroupOID)
			throws DataException, ResourceUnavailableException, SQLException
	{
		Node[] nodes;
		PerformanceCollection[] performanceCollections;
		PerformanceCollection lastCollection;

		nodes = getNodes(nodeGroupOID);
		performanceCollections = new PerformanceCollection[nodes.length];

		for (int i = 0; i < performanceCollections.length; i++)
		{
			lastCollection = getLastCollection(new SystemIID(nodes[i].getSystemIID()));

			if (lastCollection == null)
			{
				lastCollection = new PerformanceCollection();
			}

			performanceCollections[i] = lastCollection;
			performanceCollections[i].setName(nodes[i].getAliasName());
		}

		return performanceCollections;
	}

	/**
	 * Passes the filter straight to the inherited getDataSet, substituting the default sort when
	 * none is given, and wraps SQLException in ResourceUnavailableException.
	 */
	public DataSet<PerformanceMetrics> getUnlimitedDataSet(UserIdentity identity, DataFilter df,
			SortField sort) throws DataSetException, ResourceUnavailableException
	{
		PerformanceMetrics pm = new PerformanceMetrics();

		try
		{
			if (sort == null)
			{
				return super.getDataSet(pm, df, getDefaultSort());
			}
			else
			{
				return super.getDataSet(pm, df, sort);
			}
		}
		catch (SQLException e)
		{
			throw new ResourceUnavailableException("Unable to retrieve a list of Performance Metrics.",
					e);
		}
	}

	/**
	 * Sorts descending on field id 77777 and breaks ties ascending on field id 22222.
	 */
	private SortField getDefaultSort()
	{
		GenericSortField defaultSort = new GenericSortField(77777,
				SortField.SORT_DESCENDING);

		defaultSort.setSecondarySort(new GenericSortField(22222,
				SortField.SORT_ASCENDING));

		return defaultSort;
	}

	/**
	 * Returns the average and maximum numeric value of one system's metric since the same date a
	 * year ago, optionally narrowed to one ordinal key. It first counts matching rows and returns
	 * -1 for both values when there are none. Key 20011 is looked up as 320010, and any other key
	 * gets 100000 added, so 10004 becomes 110004. An empty ordinalKey means no ordinal filter, and
	 * a null one cannot be handled because length() is called on it.
	 */
	public PerformanceMetricsBenchmark getCumulativeAverage(int systemIID, int metricsKey, String ordinalKey) throws ResourceUnavailableException
	{
		PerformanceMetricsBenchmark benchmark = new PerformanceMetricsBenchmark();

		// Variables used to get a db connection
		Connection connection = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PreparedStatement countStatement = null;
		ResultSet countResultSet = null;
		String sql;
		String countSql;
		Calendar cal;

		// create and set the calendar to a date 1 year ago 
		cal = Calendar.getInstance();
		// roll changes only the year field, moving the cutoff one year back from now while keeping
		// the other date fields where possible.
		cal.roll(Calendar.YEAR, -1);
		
		try
		{

			// Retrieve a connection
			connection = this.getConnectionOrFail();

			// Get the count to determine if any data has been collected.  
			countSql = "select count(*) as count_data from " + tableName + " where pfrdsiid=? and pfrdkey=? and pfrdcdate>?" ;
			// The count query and the aggregate query below share the same WHERE clause and the
			// same ordinal-key test, so a positive count means the aggregate covers real rows.
			if (ordinalKey.length() >0)
			{
				countSql = "select count(*) as count_data from " + tableName + " where pfrdsiid=? and pfrdkey=? and pfrdcdate>? and pfrdord=?";
			}
			countStatement = connection.prepareStatement(countSql);
			countStatement.setInt(1, systemIID);
			// This key rule must stay identical to the one used by the aggregate query so both
			// queries look at the same rows.
			if (metricsKey == 20011)
			{
				countStatement.setInt(2, 320010);
			}
			else
			{
				countStatement.setInt(2, metricsKey + 100000);
			}
			countStatement.setTimestamp(3, new Timestamp(cal.getTimeInMillis()));
			if (ordinalKey.length() >0)
			{
				countStatement.setString(4, ordinalKey);
			}
			countResultSet = countStatement.executeQuery();
			countResultSet.next();

			// If no data has been collected, return -1 values and exit.
			if (countResultSet.getInt("count_data") == 0)
			{
				// -1 tells callers that no data exists, as distinct from a real average of 0.
				benchmark.setCumulativeDailyAverage(-1.0F);
				benchmark.setCumulativeDailyMaximum(-1.0F);
				return benchmark;
			}

			// Create the average SQL statement to get the yearly average and maximum.
			sql = "select AVG(pfrddata) as avg_data, MAX(pfrddata) as max_data from " + tableName + " where pfrdsiid=? and pfrdkey=? and pfrdcdate>?" ;
			if (ordinalKey.length() >0)
			{
				sql = "select AVG(pfrddata) as avg_data, MAX(pfrddata) as max_data from " + tableName + " where pfrdsiid=? and pfrdkey=? and pfrdcdate>? and pfrdord=?";
			}
			stmt = connection.prepareStatement(sql);
			stmt.setInt(1, systemIID);
			// When getting a Maximum Interactive Response, use an Average Interactive Response metricsKey.
			if (metricsKey == 20011)
			{
				stmt.setInt(2, 320010);
			}
			else
			{
				stmt.setInt(2, metricsKey + 100000);
			}
			stmt.setTimestamp(3, new Timestamp(cal.getTimeInMillis()));
			if (ordinalKey.length() >0)
			{
				stmt.setString(4, ordinalKey);
			}
			// AVG and MAX return one row. Since the count was positive the values are present, and
			// getFloat would read a NULL as 0.0 anyway.
			rs = stmt.executeQuery();

			// Move the cursor to the first ele
			rs.next();

			// Set the average
			benchmark.setCumulativeDailyAverage(rs.getFloat("avg_data"));


			// Set the maximum
			benchmark.setCumulativeDailyMaximum(rs.getFloat("max_data"));
		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error retrieving cumulative average.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			closeEm(connection, countStatement, countResultSet);
			closeEm(connection, stmt, rs);
			
		}
		return benchmark;
	}
}
