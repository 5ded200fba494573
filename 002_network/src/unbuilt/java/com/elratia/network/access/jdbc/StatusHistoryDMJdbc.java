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

/**
 * Data access class for the StatusHistory object.
 */
public class StatusHistoryDMJdbc extends AbstractHelpingDatabaseManager implements StatusHistoryDM {

	// Static Member Variables

	/** Log4j logger */
	private static Logger logger = LogManager.getLogger(StatusHistoryDMJdbc.class);

	// Public Constructors

	/**
	 * Database Manager constructor.
	 * 
	 * @param url
	 *            The database URL.
	 * @param libraryName
	 *            The library name.
	 * @param helper
	 *            Helper for accessing SQL.
	 */
	public StatusHistoryDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		this.setName("NETWORK.StatusHistoryDM");
	}


	// Public Instance Methods - Implementation for StatusHistoryDM Interface

	/**
	 * 
	 * @param statusHistory
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 * @throws NotDeletedException
	 */
	@Override
	public void delete(StatusHistory statusHistory) throws ResourceUnavailableException, DataException,
			NotDeletedException {
		super.delete(statusHistory);
	}

	/**
	 * Delete the StatusHistory(es) using the Status ID{@link StatusDM}.
	 * 
	 * @param status
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 * @throws NotDeletedException
	 */
	@Override
	public void deleteByStatus(Status status) throws ResourceUnavailableException, DataException, NotDeletedException {
	}

	/**
	 * Delete the StatusHistory(es) using the Status ID{@link StatusDM}.
	 * 
	 * @param conIn
	 *            Connection to use, or null to open a new one.
	 * @param status
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 * @throws NotDeletedException
	 */
	@Override
	public void deleteByStatus(Connection conIn, Status status) throws ResourceUnavailableException, DataException,
			NotDeletedException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			// A caller-supplied connection is used as is and left open, so the caller keeps
			// ownership and can run this inside its own transaction.
			if (conIn == null)
				con = getConnectionOrFail();
			else
				con = conIn;

			// Deletes every history row whose status OID matches, so a Status with several history
			// rows loses all of them in one statement.
			String sql = "delete from " + this.library + ".rbneh where ehsoid=?";
			stmt = con.prepareStatement(sql);

			// Reads the OID from the Status, so a null status fails here with a
			// NullPointerException before any SQL runs.
			stmt.setInt(1, status.getObjectIDInt());

			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting Status History for Status " + status.getObjectIDInt();
			StatusHistoryDMJdbc.logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			// Only close the connection if it was opened here.
			if (conIn == null)
				closeEm(con, stmt, null);
			else
				closeEm(null, stmt, null);
		}
	}

	/**
	 * Return a single Status History record.
	 * 
	 * @param oid
	 *            The identifier.
	 * @return An instance of an Status History.
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	@Override
	public StatusHistory get(ObjectID oid) throws ResourceUnavailableException, DataException {
		StatusHistory statusHistory = new StatusHistory();
		statusHistory.setIdentifier(oid);

		statusHistory = (StatusHistory) super.get(statusHistory);

		// A record that cannot be found is reported as NoDataException, so callers never receive
		// null from this method.
		if (statusHistory == null) {
			throw new NoDataException("StatusHistory was not found for OID " + oid.getObjectID() + ".");
		}

		return statusHistory;
	}

	/**
	 * Return the history of a Status, including the created, received and (when acknowledged) acknowledged entries.
	 * 
	 * @param statusOID
	 * @return The sorted history, or null if the Status could not be loaded.
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	@Override
	public StatusHistory[] getListByStatus(ObjectID statusOID) throws ResourceUnavailableException, DataException {
		ArrayList historyList = new ArrayList();
		StatusDM statusDM = NetworkMRHelper.getStatusDM(this.getSuffix());
		try {
			// Any failure loading the Status, including a missing one, makes the whole method
			// return null rather than an empty array.
			Status status = (Status) statusDM.get(statusOID);

			// Create, Receive, and optional Acknowledge History.

			StatusHistory statusHistory = new StatusHistory();
			// The created and received entries are built from the Status row and never read from
			// the history table. Types 1, 2 and 3 mark them for the comparator.
			statusHistory.setEventDateTime(status.getNodeDateTime());
			statusHistory.setStatusOID(statusOID.getObjectID());
			statusHistory.setText(StatusHistory.TEXT_CREATED);
			statusHistory.setType(1);
			historyList.add(statusHistory);

			statusHistory = new StatusHistory();
			statusHistory.setEventDateTime(status.getHostDateTime());
			statusHistory.setStatusOID(statusOID.getObjectID());
			statusHistory.setText(StatusHistory.TEXT_RECEIVED);
			statusHistory.setType(2);
			historyList.add(statusHistory);

			// The acknowledged entry is added only when the Status is no longer waiting for
			// acknowledgement; its text is the acknowledged label followed by the acknowledger's
			// name.
			if (!status.getAcknowledgedWaiting()) {
				statusHistory = new StatusHistory();
				statusHistory.setEventDateTime(status.getAcknowledgedHostDateTime());
				statusHistory.setStatusOID(statusOID.getObjectID());
				statusHistory.setText(StatusHistory.TEXT_ACKNOWLEDGED + status.getAcknowledgedBy());
				statusHistory.setType(3);
				historyList.add(statusHistory);
			}
		} catch (Exception ex) {
			return null;
		}

		// Get all History minus above for this Status in Network Database.

		StatusHistory statusHistory = (StatusHistory) new StatusHistory();
		Properties props = new Properties();
		props.setProperty("getStatusOID", String.valueOf(statusOID.getObjectID()));
		// A search failure here propagates to the caller, unlike the Status load above, which is
		// swallowed.
		StatusHistory[] statusHistoryList = (StatusHistory[]) super.search(statusHistory, props);
		if (statusHistoryList != null && statusHistoryList.length > 0) {
			for (int i = 0; i < statusHistoryList.length; i++) {
				historyList.add(statusHistoryList[i]);
			}
		}

		// Sort the list based on Event DateTime.
		statusHistoryList = new StatusHistory[historyList.size()];
		historyList.toArray(statusHistoryList);
		// Sorting happens after stored rows are merged in, so stored history interleaves with the
		// built entries by event time.
		Arrays.sort(statusHistoryList, new StatusHistoryDateComparator());
		return statusHistoryList;
	}

	/**
	 * 
	 * @param statusHistory
	 * @return
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	@Override
	public StatusHistory save(StatusHistory statusHistory) throws ResourceUnavailableException, DataException {
		return save(null, statusHistory);
	}

	/**
	 * 
	 * @param con
	 * @param statusHistory
	 * @return
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	@Override
	public StatusHistory save(Connection con, StatusHistory statusHistory) throws ResourceUnavailableException,
			DataException {
		if (con == null) {
			return (StatusHistory) super.save(statusHistory);
		} else
			return (StatusHistory) super.save(con, statusHistory);
	}

	/**
	 * Type 1 (created) always sorts first. Everything else is ordered by event time ascending, and
	 * equal times compare as 0. A null event time on any other entry throws a
	 * NullPointerException.
	 */
	class StatusHistoryDateComparator implements Comparator {
		public StatusHistoryDateComparator() {
		};

		@Override
		public int compare(Object o1, Object o2) {
			StatusHistory statusHistory1 = (StatusHistory) o1;
			StatusHistory statusHistory2 = (StatusHistory) o2;

			// When Created - sort before Received.
			if (statusHistory1.getType() == 1
					|| statusHistory2.getType() == 1) {
				// When both entries are type 1 this returns -1 both ways, which breaks the
				// Comparator contract; there is only ever one built created entry, though stored
				// rows could also carry type 1.
				if (statusHistory1.getType() == 1)
					return -1;
				else
					return 1;
			}
			// Else order by date.
			long l1 = statusHistory1.getEventDateTime().getTime();
			long l2 = statusHistory2.getEventDateTime().getTime();
			if (l1 == l2)
				return 0;
			else if (l1 < l2)
				return -1;
			else
				return 1;
		}
	}
}
