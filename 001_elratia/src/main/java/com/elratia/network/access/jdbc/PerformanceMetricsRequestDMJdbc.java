/*
 * Reads, deletes and re-points performance metrics request rows in the library's RBNPFRQ table
 * over JDBC. getList loads rows in OID order through the shared SQL helper and stops at the block
 * size. deleteByList deletes by OID with one reused statement, and updateSystemIID moves every row
 * from one system IID to another, while delete and save pass straight to the base class. Each
 * hand-written method opens its own connection and closes it in a finally block, and SQL failures
 * surface as ResourceUnavailableException.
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

public class PerformanceMetricsRequestDMJdbc extends AbstractHelpingDatabaseManager implements PerformanceMetricsRequestDM {
	private static Logger logger = LogManager.getLogger(PerformanceMetricsRequestDMJdbc.class);
	private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

	public PerformanceMetricsRequestDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);

		setName("NETWORK.PerformanceMetricsRequestDM");

		// Fixed at exactly eight digits with no grouping, so 42 becomes 00000042, and 123456789
		// keeps only its low-order eight digits, 23456789.
		suffixFormat.setMaximumIntegerDigits(8);
		suffixFormat.setMinimumIntegerDigits(8);
		suffixFormat.setGroupingUsed(false);
	}

	@Override
	public PerformanceMetricsRequest[] getList(int blockSize) throws BadDataException, NoDataException, ResourceUnavailableException {
		Vector<PerformanceMetricsRequest> v = new Vector<PerformanceMetricsRequest>();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = 0;

		String sql = "select * from " + library + ".RBNPFRQ order by pfrqoid";
		try {
			con = getConnectionOrFail();

			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();
			PerformanceMetricsRequest request;

			HashMap<String, Object> hints = new HashMap<String, Object>();

			// rs.next() is evaluated before the count test, so the cursor advances once more than
			// needed. A block size of 0 or less returns an empty array, and with blockSize 2 and
			// five rows two requests come back.
			while (rs.next() && num < blockSize) {
				request = new PerformanceMetricsRequest();
				try {
					// The same empty hints map is passed for every row.
					request = (PerformanceMetricsRequest) sqlHelper.loadObject(request, rs, hints);
					v.addElement(request);
					num++;
				} catch (BadDataException ex) {
					PerformanceMetricsRequest tempRequest = (PerformanceMetricsRequest) ex.getLoadedObject();
					String errorTxt = "Performance Metrics Request has invalid data. (oid=" + tempRequest.getObjectIDInt() + ")";
					logger.debug(errorTxt, ex);
					// One bad row aborts the whole list. The rethrown exception adds the row's OID
					// to the message and keeps the loaded object and error list.
					throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
				}
			}
		} catch (SQLException ex) {
			String errorTxt = "SQL error loading Performance Metrics Request.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, rs);
		}

		PerformanceMetricsRequest[] requestList = new PerformanceMetricsRequest[v.size()];
		v.toArray(requestList);
		return requestList;
	}
	public void delete(PerformanceMetricsRequest request) throws ResourceUnavailableException, DataException {
		super.delete(request);
	}

	@Override
	public int deleteByList(PerformanceMetricsRequest[] requestList) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;
		int numDeleted = 0;

		try {
			con = getConnectionOrFail();

			String sql = "delete from " + library + ".RBNPFRQ where pfrqoid=?";
			stmt = con.prepareStatement(sql);

			// An empty array runs no statement and returns 0.
			for (int i = 0; i < requestList.length; i++) {
				stmt.setInt(1, requestList[i].getObjectIDInt());

				// Count the deleted rows; log when nothing was deleted.
				int deleted = stmt.executeUpdate();
				if (deleted == 1) {
					numDeleted++;
				} else if (deleted == 0) {
					logger.debug("No record deleted OID: " + requestList[i].getObjectIDInt());
				} else if (deleted > 1) {
					// More than one row per OID adds the full count, so the result is the total
					// number of rows removed, not the number of requests matched.
					numDeleted += deleted;
				}
			}
		} catch (SQLException ex) {
			// A failure partway through the loop throws, so the count of rows already removed is
			// not returned.
			String errorTxt = "SQL error deleting Performance Metrics Request.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, null);
		}
		return numDeleted;
	}

	public PerformanceMetricsRequest save(PerformanceMetricsRequest request) throws ResourceUnavailableException, DataException {
		return (PerformanceMetricsRequest) super.save(request);
	}

	@Override
	public void updateSystemIID(SystemIID oldSystemIID, SystemIID newSystemIID) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			String sql = "UPDATE " + library + ".RBNPFRQ SET pfrqsiid=? WHERE pfrqsiid=?";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, newSystemIID.getID());
			stmt.setInt(2, oldSystemIID.getID());

			// The update count is ignored, so a system IID with no rows is not an error.
			stmt.executeUpdate();

		} catch (SQLException ex) {
			String errorTxt = "SQL error updating Performance Metrics Requests by System IID.";
			throw new ResourceUnavailableException(errorTxt, ex);
		} catch (Exception ex) {
			// Any other exception, such as one caused by a null SystemIID argument, is also
			// reported as ResourceUnavailableException.
			throw new ResourceUnavailableException("Error updating Performance Metrics Requests by System IID.", ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}
}
