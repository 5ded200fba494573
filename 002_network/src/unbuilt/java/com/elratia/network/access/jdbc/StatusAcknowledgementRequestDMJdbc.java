/*
 * Reads, deletes and saves status acknowledgement requests kept in the rbnaq table of the
 * configured library. getList reads the table in OID order up to a count given by the caller and
 * maps each row with the SQL helper. deleteByList removes a batch by OID with one prepared
 * statement and counts the rows removed. Single delete and save pass to the superclass. The JDBC
 * methods close their connection, statement and result set in a finally block.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.StatusAcknowledgementRequest;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.dm.StatusAcknowledgementRequestDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusAcknowledgementRequestDMJdbc extends AbstractHelpingDatabaseManager
		implements StatusAcknowledgementRequestDM {
	private static Logger logger = LogManager.getLogger(StatusAcknowledgementRequestDMJdbc.class);

	/**
	 * The constructor sets this to exactly eight digits with no grouping separators, so 42 formats
	 * as "00000042". Because the maximum is also eight, larger values keep only their last eight
	 * digits: 123456789 gives "23456789".
	 */
	private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

	// Constructor
	public StatusAcknowledgementRequestDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		setName("NETWORK.StatusAcknowledgementRequestDM");

		suffixFormat.setMaximumIntegerDigits(8);
		suffixFormat.setMinimumIntegerDigits(8);
		suffixFormat.setGroupingUsed(false);
	}

	/**
	 * Return a list of at most blockSize Acknowledgement Requests, ordered by OID.
	 */
	@Override
	public StatusAcknowledgementRequest[] getList(int blockSize)
			throws BadDataException, NoDataException, ResourceUnavailableException {
		Vector v = new Vector();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = 0;
		// Rows come back ordered by aqoid, so each call returns the lowest OIDs first.
		String sql = "select * from " + this.library + ".rbnaq order by aqoid";

		try {
			con = this.getConnectionOrFail();
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();

			// One hints map is shared across all rows loaded in this call.
			HashMap hints = new HashMap();
			// rs.next() is evaluated before the count check, so the cursor moves one row past the
			// last row kept. A blockSize of 0 or less returns an empty array.
			while (rs.next() && num < blockSize) {
				StatusAcknowledgementRequest request = new StatusAcknowledgementRequest();
				try {
					request = (StatusAcknowledgementRequest) sqlHelper.loadObject(request, rs, hints);
					if (logger.isDebugEnabled()) {
						logger.debug("Status Acknowledgement Request found for OID: " + request.getObjectIDInt());
					}
					v.addElement(request);
					num++;
				} catch (BadDataException ex) {
					// A row that fails to load aborts the whole call. The error text is built from
					// the object the helper had loaded, and that object and the error list are
					// passed on in the new exception.
					StatusRequest tempEvent = (StatusRequest) ex.getLoadedObject();
					String errorTxt = "Status Acknowledgement Request from " + tempEvent.getProductName()
							+ " has invalid data. (oid=" + tempEvent.getObjectIDInt() + ")";
					logger.debug(errorTxt, ex);

					throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
				}
			}
		} catch (final SQLException ex) {
			final String errorTxt = "SQL error loading Status Acknowledgement Request.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			this.closeEm(con, stmt, rs);
		}

		// Copies the collected requests into a typed array, which is empty rather than null when
		// no rows were kept.
		StatusAcknowledgementRequest[] requestList = new StatusAcknowledgementRequest[v.size()];
		v.toArray(requestList);
		return requestList;
	}

	@Override
	public void delete(StatusAcknowledgementRequest request) throws ResourceUnavailableException, DataException {
		super.delete(request);
	}

	/**
	 * Delete a list of Acknowledgement Requests and return the number of Acknowledgement Requests deleted.
	 */
	@Override
	public int deleteByList(StatusAcknowledgementRequest[] requestList) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;
		int deleted;
		int numDeleted = 0;

		try {
			con = this.getConnectionOrFail();

			String sql = "delete from " + this.library + ".RBNAQ where aqoid=?";

			stmt = con.prepareStatement(sql);

			// requestList must be non-null. The same prepared statement is rebound to each
			// request's OID in turn.
			for (int i = 0; i < requestList.length; i++) {

				stmt.setInt(1, requestList[i].getObjectIDInt());

				deleted = stmt.executeUpdate();

				// A result of 1 adds one, 0 only logs, and more than one adds all of those rows.
				// So three requests with results 1, 0 and 2 give a count of 3.
				if (deleted == 1) {
					numDeleted++;
				} else if (deleted == 0) {
					logger.debug("No record deleted OID: " + requestList[i].getObjectIDInt());
				} else if (deleted > 1) {
					numDeleted += deleted;
				}
			}
		} catch (final SQLException ex) {
			final String errorTxt = "SQL error deleting Status Acknowledgement Request.";
			logger.debug(errorTxt, ex);
			// An SQL error stops the batch and is rethrown. The count of deletions already
			// executed is then not returned.
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			this.closeEm(con, stmt, null);
		}

		return numDeleted;
	}

	@Override
	public StatusAcknowledgementRequest save(StatusAcknowledgementRequest request)
			throws ResourceUnavailableException, DataException {
		return (StatusAcknowledgementRequest) super.save(request);
	}
}
