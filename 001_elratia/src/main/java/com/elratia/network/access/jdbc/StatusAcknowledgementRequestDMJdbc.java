/*
 * Reads, deletes and saves status acknowledgement requests held in the library's rbnaq table.
 * getList reads rows ordered by aqoid and builds objects through the inherited SQL helper,
 * stopping once blockSize requests are collected, so callers can work through the table a block at
 * a time. deleteByList removes requests one OID at a time with a single prepared statement and
 * reports how many rows went. Each JDBC method opens its own connection and releases it in a
 * finally block.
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

public class StatusAcknowledgementRequestDMJdbc extends AbstractHelpingDatabaseManager implements StatusAcknowledgementRequestDM {

	private static Logger logger = LogManager.getLogger(StatusAcknowledgementRequestDMJdbc.class);

	/**
	 * Fixed eight-digit integer format without grouping separators, set up in the constructor.
	 */
	private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

	public StatusAcknowledgementRequestDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
		super(databaseURL, libraryName, helper);
		setName("NETWORK.StatusAcknowledgementRequestDM");

		// Equal minimum and maximum widths give exactly eight digits: 42 formats as "00000042",
		// and a number with more digits keeps only its low-order eight.
		suffixFormat.setMaximumIntegerDigits(8);
		suffixFormat.setMinimumIntegerDigits(8);
		suffixFormat.setGroupingUsed(false);
	}

	public StatusAcknowledgementRequest[] getList(int blockSize)
			throws BadDataException, NoDataException,
			ResourceUnavailableException {

		Vector v = new Vector();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = 0;

		// Ordering by aqoid makes each block start from the lowest OIDs still in the table.
		String sql = "select * from " + library + ".rbnaq order by aqoid";

		try {

			con = getConnectionOrFail();
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();
			HashMap hints = new HashMap();

			// Reading stops once blockSize requests are loaded; for example with blockSize 3 and
			// five rows, the three lowest OIDs are returned, and a blockSize of zero or less gives
			// an empty array.
			while (rs.next() && num < blockSize) {
				StatusAcknowledgementRequest request = new StatusAcknowledgementRequest();
				try {
					// The same hints map is passed for every row of this result set.
					request = (StatusAcknowledgementRequest) sqlHelper.loadObject(request, rs, hints);
					if ( logger.isDebugEnabled()) {
	                    logger.debug("Status Acknowledgement Request found for OID: " + request.getObjectIDInt());
					}
					v.addElement(request);
					num++;
				} catch (BadDataException ex) {
					StatusRequest tempEvent = (StatusRequest) ex
							.getLoadedObject();
					String errorTxt = "Status Acknowledgement Request from "
							+ tempEvent.getProductName()
							+ " has invalid data. (oid="
							+ tempEvent.getObjectIDInt() + ")";
					logger.debug(errorTxt, ex);
					// A row with invalid data aborts the whole block: the error is rethrown with
					// the loaded object and its error list, and requests already read are not
					// returned.
					throw new BadDataException(errorTxt, ex.getLoadedObject(),
							ex.getErrorList());
				}
			}

		} catch (SQLException ex) {
			String errorTxt = "SQL error loading Status Acknowledgement Request.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, rs);
		}

		StatusAcknowledgementRequest[] requestList = new StatusAcknowledgementRequest[v.size()];
		v.toArray(requestList);

		return requestList;
	}

	public void delete(StatusAcknowledgementRequest request)
			throws ResourceUnavailableException, DataException {

		super.delete(request);
	}

	public int deleteByList(StatusAcknowledgementRequest[] requestList)
			throws ResourceUnavailableException {

		Connection con = null;
		PreparedStatement stmt = null;
		int numDeleted = 0;

		try {
			con = getConnectionOrFail();
			String sql = "delete from " + library + ".RBNAQ where aqoid=?";
			stmt = con.prepareStatement(sql);

			// The array must not be null; an empty array deletes nothing and returns 0.
			for (int i = 0; i < requestList.length; i++) {
				stmt.setInt(1, requestList[i].getObjectIDInt());
				// The count adds up the rows actually removed: for update counts 1, 0 and 2 the
				// result is 3, and OIDs already gone are only logged.
				int deleted = stmt.executeUpdate();
				if (deleted == 1) {
					numDeleted++;
				} else if (deleted == 0) {
					logger.debug("No record deleted OID: "
							+ requestList[i].getObjectIDInt());
				} else if (deleted > 1) {
					numDeleted = numDeleted + deleted;
				}
			}

		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting Status Acknowledgement Request.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, null);
		}

		return numDeleted;
	}

	public StatusAcknowledgementRequest save(StatusAcknowledgementRequest request)
			throws ResourceUnavailableException, DataException {
		return (StatusAcknowledgementRequest) super.save(request);
	}

}
