/*
 * Reads, deletes and summarises product status counter rows in the table named by library plus
 * ".RBNPSC", using hand-built SQL. getList loads rows in object-ID order through the helper's row
 * loader, up to a block size. deleteByList removes rows one ID at a time with one reused prepared
 * statement. getProductMetrics sums three counters over a time window, then deletes every row
 * older than the window's end. Methods that fetch their own connection close it in finally; the
 * Connection overload closes only its own statements.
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

public class ProductStatusCounterDMJdbc extends AbstractHelpingDatabaseManager implements
		ProductStatusCounterDM {

	private static Logger logger =
			LogManager.getLogger(ProductStatusCounterDMJdbc.class);

	/**
	 * Formats integers as exactly eight digits, zero-padded and ungrouped. For example, 42 becomes
	 * "00000042".
	 */
	private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();
	private String tableName;

	public ProductStatusCounterDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		setName("NETWORK.ProductStatusCountertDM");

		suffixFormat.setMaximumIntegerDigits(8);
		suffixFormat.setMinimumIntegerDigits(8);
		suffixFormat.setGroupingUsed(false);

		// The table name is built from the library name, so "LIB" gives "LIB.RBNPSC". It is
		// spliced directly into every SQL string below.
		tableName = libraryName + ".RBNPSC";
	}

	/**
	 * Returns at most blockSize counters in pscoid order. A blockSize of 0 or less still runs the
	 * query and returns an empty array.
	 */
	public ProductStatusCounter[] getList(int blockSize) throws BadDataException, NoDataException,
			ResourceUnavailableException {
		Vector<ProductStatusCounter> v = new Vector<ProductStatusCounter>();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		int num = 0;
		String sql = "select * from " + tableName + " order by pscoid";

		try {
			con = getConnectionOrFail();
			stmt = con.prepareStatement(sql);

			rs = stmt.executeQuery();
			// One hints map is shared by every loadObject call in this read.
			HashMap<String, Object> hints = new HashMap<String, Object>();
			while(rs.next() && num < blockSize) {
				ProductStatusCounter psc = new ProductStatusCounter();

				try {
					psc = (ProductStatusCounter) sqlHelper.loadObject(psc, rs, hints);
					v.addElement(psc);
					// The number of records read will actually be one lower than the
					// number of times we observe the ResultSet for more data until the
					// first time the rs.next() above returns false.
					++num;
				}
				catch(BadDataException ex) {
					// The partly loaded object carried by the exception supplies the oid for the
					// message. The rethrow keeps that object and its error list, and the whole
					// call fails, discarding the rows already read.
					ProductStatusCounter temp =
							(ProductStatusCounter) ex.getLoadedObject();
					String errorTxt =
							"Product Status Counter has invalid data. (oid="
									+ temp.getObjectIDInt() + ")";
					logger.debug(errorTxt, ex);
					throw new BadDataException(errorTxt, ex.getLoadedObject(),
							ex.getErrorList());
				}
			}
		}
		catch(SQLException ex) {
			String errorTxt = "SQL error loading Product Status Counter.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally {
			// Runs on success and on every exception, so the connection, statement and result set
			// are always released.
			closeEm(con, stmt, rs);
		}
		ProductStatusCounter[] list = new ProductStatusCounter[v.size()];
		v.toArray(list);
		return list;
	}

	public void delete(ProductStatusCounter psc) throws ResourceUnavailableException,
			DataException {
		super.delete(psc);
	}

	/**
	 * Returns the total number of rows affected. For example, three IDs where one no longer exists
	 * give 2, plus a debug log line. An empty list runs no statements and returns 0. A
	 * SQLException stops the loop at that element.
	 */
	public int deleteByList(ProductStatusCounter[] list) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;
		int numDeleted = 0;
		try {
			con = getConnectionOrFail();
			String sql = "delete from " + tableName + " where pscoid=?";
			stmt = con.prepareStatement(sql);
			for(int i = 0; i < list.length; i++) {
				stmt.setInt(1, list[i].getObjectIDInt());
				int deleted = stmt.executeUpdate();
				if(deleted == 1) // NORMAL CASE
					numDeleted++;
				else if(deleted == 0) { // Bad...no record exists!
					// Shouldn't happen...
					logger.debug("No record deleted OID: " + list[i].getObjectIDInt());
				}
				else if(deleted > 1) { // Bad...multiple records deleted!?
					// Shouldn't happen...
					numDeleted += deleted;
				}
			}
		}
		catch(SQLException ex) {
			String errorTxt = "SQL error deleting Product Status Counter.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally {
			closeEm(con, stmt, null);
		}
		return numDeleted;
	}

	public ProductStatusCounter save(ProductStatusCounter psc) throws ResourceUnavailableException,
			DataException {
		return (ProductStatusCounter) super.save(psc);
	}

	/**
	 * getConnectionOrFail supplies the connection, and it is closed here after the overload
	 * returns or throws.
	 */
	public ProductMetrics[] getProductMetrics(Timestamp fromTime, Timestamp toTime) throws ResourceUnavailableException {
		Connection con = getConnectionOrFail();
		try {
			return getProductMetrics(con, fromTime, toTime);
		}
		finally {
			closeEm(con, null, null);
		}
	}

	/**
	 * A null connection is rejected before any SQL runs. The window is half-open, from fromTime
	 * inclusive to toTime exclusive, and both timestamps are inserted as quoted toString text.
	 */
	@Override
	public ProductMetrics[] getProductMetrics(Connection con,  Timestamp fromTime, Timestamp toTime) throws ResourceUnavailableException {

		if (con == null) {
			throw new NullPointerException("Connection required to get product metrics.");
		}

		ProductMetrics[] results = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select sum(PSCATTN), sum(PSCWARN), sum(PSCINFO) from " +
				tableName + " where PSCNDATE >= '" + fromTime + "' AND PSCNDATE < '" + toTime + "'";
		logger.debug(sql);
		try {
			ps = getDefaultPreparedStmt(sql, con);
			rs = ps.executeQuery();
			if(rs.next()) {
				// Positions 0, 1 and 2 hold keys 2001, 2002 and 2003 with the sums of PSCATTN,
				// PSCWARN and PSCINFO. An ungrouped aggregate returns one row even when nothing
				// matches, and getInt reads the resulting NULL sums as 0.
				results = new ProductMetrics[3];
				// Metric keys: attention, warning and informational counts.
				ProductMetrics pm = new ProductMetrics();
				pm.setMetricsKey(2001);
				pm.setMetricsData(rs.getInt(1));
				results[0] = pm;
				pm = new ProductMetrics();
				pm.setMetricsKey(2002);
				pm.setMetricsData(rs.getInt(2));
				results[1] = pm;
				pm = new ProductMetrics();
				pm.setMetricsKey(2003);
				pm.setMetricsData(rs.getInt(3));
				results[2] = pm;
			}
			else {
				// Shouldn't happen.
				logger.debug("No Network product metrics collected.");
			}
			// The cleanup removes every row before toTime, including rows older than fromTime that
			// were never summed. A failure here is only logged, so the metrics already read are
			// still returned.
			Statement stmt = con.createStatement();
			try {
				sql = "DELETE FROM " + tableName + " where PSCNDATE < '" +
						toTime + "'";
				stmt.executeUpdate(sql);
			}
			catch(SQLException ex) {
				// Just log this and keep the metrics we collected.
				String msg = "Error deleting Network status counts";
				logger.debug(msg, ex);
			}
			finally {
				closeEm(null, stmt, null);
			}
		}
		catch(SQLException ex) {
			// Shouldn't happen, but log the problem.
			String msg = "Error collecting Network product metrics.";
			logger.debug(msg, ex);
			throw new ResourceUnavailableException(msg, ex);
		}
		catch(Exception ex) {
			// Shouldn't happen, but log the problem.
			String msg = "Error collecting Network product metrics.";
			// Also catches runtime errors, so callers see only ResourceUnavailableException from
			// the query phase.
			logger.debug(msg, ex);
			throw new ResourceUnavailableException(msg, ex);
		}
		finally {
			// Closes only the statement and result set; the connection belongs to the caller.
			closeEm(null, ps, rs);
		}

		// Null only if the aggregate query returns no row.
		return results;
	}



}
