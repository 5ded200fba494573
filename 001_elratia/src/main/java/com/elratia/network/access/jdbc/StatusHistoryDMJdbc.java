/*
 * Reads, saves and deletes status history records through the inherited database manager helpers,
 * and builds one combined, ordered timeline for a status. getListByStatus first loads the status
 * through the StatusDM for this manager's suffix. It turns the node time, the host time and, once
 * the status is no longer waiting, the acknowledgement time into in-memory Created, Received and
 * Acknowledged records. It then appends the stored rows found by a property search on the status
 * OID and sorts the whole array with the inner comparator. deleteByStatus and save take an
 * optional caller connection so the work can run on a connection the caller owns.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotDeletedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusHistory;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.StatusHistoryDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusHistoryDMJdbc extends AbstractHelpingDatabaseManager implements StatusHistoryDM {
	@SuppressWarnings("hiding")
	private static Logger logger = LogManager.getLogger(StatusHistoryDMJdbc.class);

	public StatusHistoryDMJdbc(String url, String libraryName, SQLManagerHelper sqlHelper) {
		super(url, libraryName, sqlHelper);
		setName("NETWORK.StatusHistoryDM");
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.StatusHistoryDM#delete(com.elratia.network.core.busobj.StatusHistory)
	 */
	public void delete(StatusHistory statusHistory) throws ResourceUnavailableException, DataException, NotDeletedException {
		super.delete(statusHistory);
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.StatusHistoryDM#deleteByStatus(com.elratia.network.core.busobj.Status)
	 */
	public void deleteByStatus(Status status) throws ResourceUnavailableException, DataException, NotDeletedException {
	}

	@Override
	public void deleteByStatus(Connection conIn, Status status) throws ResourceUnavailableException, DataException, NotDeletedException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			// With no connection passed, one is opened here and closed in the finally block; a
			// caller's connection is left open so the caller can keep using it, and only the
			// statement is closed.
			if (conIn == null) {
				con = getConnectionOrFail();
			} else {
				con = conIn;
			}
			// Removes every rbneh row whose ehsoid equals the status OID; a status with no history
			// rows deletes nothing and raises no error.
			String sql = "delete from " + library + ".rbneh where ehsoid=?";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, status.getObjectIDInt());

			stmt.executeUpdate();
		} catch (SQLException ex) {
			// SQL failures are logged at debug level and rethrown as ResourceUnavailableException
			// with the status OID in the message.
			String errorTxt = "SQL error deleting Status History for Status " + status.getObjectIDInt();
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			// Only close the connection if it was opened here.
			if (conIn == null) {
				closeEm(con, stmt, null);
			} else {
				closeEm(null, stmt, null);
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.StatusHistoryDM#get(com.elratia.common.core.network.ObjectID)
	 */
	public StatusHistory get(ObjectID oid) throws ResourceUnavailableException, DataException {
		StatusHistory statusHistory = new StatusHistory();
		statusHistory.setIdentifier(oid);

		// super.get looks the record up by the identifier set above; a null result is turned into
		// NoDataException, so this method never returns null.
		statusHistory = (StatusHistory)super.get(statusHistory);

		if (statusHistory == null) {
			throw new NoDataException("StatusHistory was not found for OID " + oid.getObjectID() + ".");
		}

		return statusHistory;
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.StatusHistoryDM#getListByStatus(com.elratia.common.core.network.ObjectID)
	 */
	public StatusHistory[] getListByStatus(ObjectID statusOID) throws ResourceUnavailableException, DataException {
		ArrayList historyList = new ArrayList();
		// The StatusDM is looked up with this manager's suffix, so the status is read from the
		// same data set as the history rows.
		StatusDM statusDM = NetworkMRHelper.getStatusDM(this.getSuffix());

		// Add the Created, Received, and (possibly) Acknowledged records that
		// don't come from the program history.
		try {
			Status status = statusDM.get(statusOID);
			StatusHistory statusHistory = new StatusHistory();
			statusHistory.setEventDateTime(status.getNodeDateTime());
			statusHistory.setStatusOID(statusOID.getObjectID());
			statusHistory.setText(StatusHistory.TEXT_CREATED);
			// These types mark the synthetic Created, Received and Acknowledged records. The
			// comparator relies on the created type to put Created first.
			statusHistory.setType(StatusHistory.TYPE_CREATED);
			historyList.add(statusHistory);

			statusHistory = new StatusHistory();
			statusHistory.setEventDateTime(status.getHostDateTime());
			statusHistory.setStatusOID(statusOID.getObjectID());
			statusHistory.setText(StatusHistory.TEXT_RECEIVED);
			statusHistory.setType(StatusHistory.TYPE_RECEIVED);
			historyList.add(statusHistory);

			// Only a status that is no longer waiting gets an Acknowledged record, whose text
			// appends the acknowledging user to the fixed prefix; a status still waiting yields
			// just Created and Received before the stored rows.
			if (!status.getAcknowledgedWaiting()) { // Already acknowledged.
				statusHistory = new StatusHistory();
				statusHistory.setEventDateTime(status.getAcknowledgedHostDateTime());
				statusHistory.setStatusOID(statusOID.getObjectID());
				statusHistory.setText(StatusHistory.TEXT_ACKNOWLEDGED + status.getAcknowledgedBy());
				statusHistory.setType(StatusHistory.TYPE_ACKNOWLEDGED);
				historyList.add(statusHistory);
			}
		} catch (Exception ex) {
			// Any exception while reading the status makes the whole method return null rather
			// than a partial list, and no stored rows are searched.
			return null;
		}

		// Get all program history records for the status and add them to the list.
		StatusHistory statusHistory = new StatusHistory();
		Properties props = new Properties();
		// The search property keyed getStatusOID carries the OID as a decimal string and selects
		// the stored rows for this status; a null or empty search result adds nothing.
		props.setProperty("getStatusOID", String.valueOf(statusOID.getObjectID()));
		StatusHistory[] statusHistoryList = (StatusHistory[])super.search(statusHistory, props);

		if (statusHistoryList != null && statusHistoryList.length > 0) {
			for (int i = 0; i < statusHistoryList.length; i++) {
				historyList.add(statusHistoryList[i]);
			}
		}

		// Copying into a typed array lets Arrays.sort order it and gives the caller a
		// StatusHistory[]; with no stored rows the array still holds the two or three synthetic
		// records.
		statusHistoryList = new StatusHistory[historyList.size()];
		historyList.toArray(statusHistoryList);

		// Sort the list by event date and time, with the created record first.
		Arrays.sort(statusHistoryList, new StatusHistoryDateComparator());
		// Example: Created at 10:05, Received at 10:00 and a stored row at 10:02 sort as Created,
		// Received, stored row, because Created goes first regardless of its time.
		return statusHistoryList;
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.StatusHistoryDM#save(com.elratia.network.core.busobj.StatusHistory)
	 */
	public StatusHistory save(StatusHistory statusHistory) throws ResourceUnavailableException, DataException {
		return save(null, statusHistory);
	}

	@Override
	public StatusHistory save(Connection con, StatusHistory statusHistory) throws ResourceUnavailableException, DataException {
		// A null connection uses the inherited save that manages its own connection; otherwise the
		// row is written on the caller's connection.
		if (con == null) {
			return (StatusHistory)super.save(statusHistory);
		} else {
			return (StatusHistory)super.save(con, statusHistory);
		}
	}

	/**
	 * Orders records by event time in milliseconds, ascending, except that a created-type record
	 * sorts before any other. Equal times return 0, and since Arrays.sort is stable for objects,
	 * ties keep their list order, so synthetic records stay ahead of stored rows with the same
	 * time. Every record that is not created-type must have an event date, because getTime is
	 * called on it.
	 */
	class StatusHistoryDateComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			StatusHistory statusHistory1 = (StatusHistory)o1;
			StatusHistory statusHistory2 = (StatusHistory)o2;
			// The created record always sorts first.
			if ((statusHistory1.getType() != StatusHistory.TYPE_CREATED) && (statusHistory2.getType() != StatusHistory.TYPE_CREATED)) {
				long l1 = statusHistory1.getEventDateTime().getTime();
				long l2 = statusHistory2.getEventDateTime().getTime();

				if (l1 == l2) {
					return 0;
				} else if (l1 < l2) {
					return -1;
				} else {
					return 1;
				}
			} else if (statusHistory1.getType() == StatusHistory.TYPE_CREATED) {
				return -1;
			} else {
				return 1;
			}
		}

	}
}
