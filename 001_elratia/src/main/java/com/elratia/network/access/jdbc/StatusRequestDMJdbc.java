/*
 * Reads, deletes, saves and rewrites rows of the RBNEQ status request table. getList reads the
 * table in eqoid order and maps each row into a StatusRequest with the SQL helper, stopping after
 * blockSize objects. deleteByList removes a batch by OID with one prepared statement reused for
 * each entry. The three update methods move every request from an old system, product or node
 * product ID to a new one in a single UPDATE. Each method opens its own connection and releases
 * the connection, statement and result set in finally.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.dm.StatusRequestDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusRequestDMJdbc extends AbstractHelpingDatabaseManager implements StatusRequestDM {
	@SuppressWarnings("hiding")
	private static Logger logger = LogManager.getLogger(StatusRequestDMJdbc.class);
	private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

	public StatusRequestDMJdbc(String url, String libraryName, SQLManagerHelper sqlHelper) {
		super(url, libraryName, sqlHelper);
		setName("NETWORK.StatusRequestDM");
		// Formats integers as exactly eight digits with no grouping, so 42 becomes 00000042 and
		// 123456789 keeps only its low eight digits, 23456789.
		suffixFormat.setMaximumIntegerDigits(8);
		suffixFormat.setMinimumIntegerDigits(8);
		suffixFormat.setGroupingUsed(false);
	}

	public StatusRequest[] getList(int blockSize) throws BadDataException, NoDataException, ResourceUnavailableException {
		Vector v = new Vector();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = 0;
		// Ordering by eqoid makes the block deterministic: the same rows present give the same
		// lowest-OID block on every call.
		String sql = "select * from " + library + ".RBNEQ order by eqoid";

		try {
			con = getConnectionOrFail();
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();

			// The same hints map is passed to every loadObject call for this result set.
			HashMap hints = new HashMap();

			// rs.next() runs before the count check, so once the block is full one extra row is
			// advanced past but not loaded; a blockSize of zero or less returns an empty array.
			while ((rs.next()) && (num < blockSize)) {
				StatusRequest request = new StatusRequest();
				try {
					request = (StatusRequest)sqlHelper.loadObject(request, rs, hints);
					logger.debug("Status Request found for OID: " + request.getObjectIDInt() + " - " + request.getText());
					v.addElement(request);
					num++;
				} catch (BadDataException ex) {
					// A row that fails validation stops the whole read and discards the requests
					// already collected; the partly loaded object from the exception supplies the
					// product name and OID for the message, and the new exception keeps its loaded
					// object and error list.
					StatusRequest tempEvent = (StatusRequest)ex.getLoadedObject();
					String errorTxt = "Status Request from " + tempEvent.getProductName() + " has invalid data. (oid=" + tempEvent.getObjectIDInt() + ")";
					logger.debug(errorTxt, ex);
					throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
				}
			}
		} catch (SQLException ex) {
			String errorTxt = "SQL error loading Status Request.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, rs);
		}

		// An empty table or block gives a zero-length array, never null.
		StatusRequest[] requestList = new StatusRequest[v.size()];
		v.toArray(requestList);
		v.clear();

		return requestList;
	}

	public void delete(StatusRequest request) throws ResourceUnavailableException, DataException {
		super.delete(request);
	}

	public int deleteByList(StatusRequest[] requestList) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;
		int numDeleted = 0;

		try {
			con = getConnectionOrFail();
			String sql = "delete from " + library + ".RBNEQ where eqoid=?";
			stmt = con.prepareStatement(sql);

			for (int i = 0; i < requestList.length; i++) {
				// Each request is deleted by its OID and the count rises only for rows actually
				// removed; for example, three requests where one was already gone return 2.
				stmt.setInt(1, requestList[i].getObjectIDInt());

				int deleted = stmt.executeUpdate();

				if (deleted == 1) {
					// This is what we want.
					numDeleted++;
				} else if (deleted == 0) {
					logger.debug("No record deleted OID: " + requestList[i].getObjectIDInt());
				} else if (deleted > 1) {
					// More than one matching row adds the full update count, so the result counts
					// rows, not requests.
					numDeleted += deleted;
				}
			}
		} catch (SQLException ex) {
			// An SQL error aborts the rest of the batch and replaces the count with the exception,
			// so earlier deletions are not reported to the caller.
			String errorTxt = "SQL error deleting Data Replication Request.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, null);
		}

		return numDeleted;
	}

	public StatusRequest save(StatusRequest request) throws ResourceUnavailableException, DataException {
		return (StatusRequest)super.save(request);
	}

	public void updateSystemIID(SystemIID oldSystemIID, SystemIID newSystemIID) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			// Every request carrying the old system ID gets the new one; zero matching rows is not
			// an error and nothing is returned.
			String sql = "UPDATE " + library + ".RBNEQ SET eqsiid=? WHERE eqsiid=?";
			stmt = con.prepareStatement(sql);

			stmt.setInt(1, newSystemIID.getID());
			stmt.setInt(2, oldSystemIID.getID());

			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error updating Status Requests by System IID.";
			throw new ResourceUnavailableException(errorTxt, ex);
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Error updating Status Requests by System IID.", ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}

	public void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			// Same pattern as updateSystemIID, applied to the eqpiid column.
			String sql = "UPDATE " + library + ".RBNEQ SET eqpiid=? WHERE eqpiid=?";
			stmt = con.prepareStatement(sql);

			stmt.setInt(1, newProductIID.getID());
			stmt.setInt(2, oldProductIID.getID());

			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error updating Status Requests by Product IID.";
			throw new ResourceUnavailableException(errorTxt, ex);
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Error updating Status Requests by Product IID.", ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}

	public void updateNodeProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			// Same pattern again, applied to the node product column eqnpiid, which is kept
			// separate from eqpiid.
			String sql = "UPDATE " + library + ".RBNEQ SET eqnpiid=? WHERE eqnpiid=?";
			stmt = con.prepareStatement(sql);

			stmt.setInt(1, newProductIID.getID());
			stmt.setInt(2, oldProductIID.getID());

			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error updating Status Requests by Node Product IID.";
			throw new ResourceUnavailableException(errorTxt, ex);
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Error updating Status Requests by Node Product IID.", ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}
}
