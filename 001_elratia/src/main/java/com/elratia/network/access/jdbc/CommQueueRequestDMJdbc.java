/*
 * Reads, deletes and saves comm queue request rows in the library's rbncq table. The two-argument
 * getList does the loading: given no connection it opens and closes its own, and given a caller's
 * connection it closes only its statement and result set. It loads rows in ascending cqdate order
 * through the inherited sqlHelper, stopping at blockSize. The no-argument getList instead hands a
 * scrollable result set to ResultSetDataSet together with the inner RecordObjectGenerator, which
 * maps a row by column position. Single-entry save and delete go straight to the base class, while
 * deleteByList runs one prepared delete per entry on a connection it opens itself.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.BusinessObjectGenerator;
import com.elratia.common.access.ResultSetDataSet;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.CommQueueRequest;
import com.elratia.network.core.dm.CommQueueRequestDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommQueueRequestDMJdbc extends AbstractHelpingDatabaseManager implements CommQueueRequestDM {

	private static Logger logger = LogManager.getLogger(CommQueueRequestDMJdbc.class);
	/**
	 * Integer formatter set up in the constructor to give exactly eight digits with no separators.
	 */
	private NumberFormat suffixFormat;

	/***********************************************************************
	 * @param url
	 * @param library
	 * @param helper
	 ***********************************************************************/
	public CommQueueRequestDMJdbc(String url, String library, SQLManagerHelper helper) {
		super(url, library, helper);
		this.suffixFormat = NumberFormat.getIntegerInstance();

		setName("NETWORK.CommQueueRequestDM");

		// With both limits at 8, every formatted value is exactly eight digits: 42 becomes
		// "00000042", and a nine-digit value such as 123456789 loses its leading digit and becomes
		// "23456789".
		suffixFormat.setMaximumIntegerDigits(8);
		suffixFormat.setMinimumIntegerDigits(8);
		// Grouping is turned off so no separator, as in "1,234", appears among the padded digits.
		suffixFormat.setGroupingUsed(false);
	}

	/***********************************************************************
	 * @param blockSize
	 * @return {@inheritDoc}
	 * @throws BadDataException
	 * @throws NoDataException
	 * @throws ResourceUnavailableException
	 ***********************************************************************/
	@Override
	public CommQueueRequest[] getList(int blockSize)
			throws BadDataException, NoDataException, ResourceUnavailableException {
		// A null connection tells the two-argument version to obtain its own connection and to
		// close it when done.
		return getList(null, blockSize);
	}

	/***********************************************************************
	 * @param conIn
	 * @param blockSize
	 * @return commQueueList
	 * @throws BadDataException
	 * @throws NoDataException
	 * @throws ResourceUnavailableException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public CommQueueRequest[] getList(Connection conIn, int blockSize)
			throws BadDataException, NoDataException, ResourceUnavailableException {

		Vector v = new Vector();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		int num = 0;
		// Every column is selected so that loadObject can map the row by its own rules; the rows
		// come in ascending cqdate order.
		String sql = "select * from " + library + ".rbncq order by cqdate";

		try {
			if (conIn == null)
				con = getConnectionOrFail();
			else
				con = conIn;
			stmt = con.prepareStatement(sql);

			rs = stmt.executeQuery();

			// The same hints map is passed to every loadObject call made for this query.
			HashMap hints = new HashMap();
			// rs.next() is tested before the count, so one row past the limit is advanced over but
			// not loaded. With blockSize 2 and five rows, two entries are returned. A blockSize of
			// 0 or less loads nothing and so ends in NoDataException.
			while (rs.next() && num < blockSize) {

				CommQueueRequest commQueue = new CommQueueRequest();

				try {
					// loadObject returns the object it filled, and that returned object is the one
					// kept.
					commQueue = (CommQueueRequest) sqlHelper.loadObject(commQueue, rs, hints);
					logger.debug("Comm Queue entry found for OID: " + commQueue.getObjectIDInt() + " - " +

							commQueue.getData());

					v.addElement(commQueue);

					num++;

				} catch (BadDataException ex) {

					// The exception carries the partly loaded object, which is read here only to
					// name its OID. One bad row aborts the whole call, and the entries already
					// collected are dropped rather than returned.
					CommQueueRequest tempCommQueue = (CommQueueRequest) ex.getLoadedObject();
					String errorTxt = "Comm Queue entry has invalid data. (oid=" + tempCommQueue.getObjectIDInt() + ")";
					logger.debug(errorTxt, ex);
					throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
				}

			}

			// An empty table, or a blockSize below 1, is reported as NoDataException, never as an
			// empty array.
			if (num < 1) {
				throw new NoDataException("No Comm Queue entries were found.");
			}

		} catch (SQLException ex) {

			// Only SQL failures are wrapped here; a BadDataException from a row passes through the
			// outer try unchanged.
			String errorTxt = "SQL error loading Comm Queue entry.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);

		} finally {

			// The caller owns a connection it passes in, so that connection must stay open; only a
			// self-obtained connection goes to closeEm.
			if (conIn == null)
				closeEm(con, stmt, rs);
			else {

				// stmt or rs can still be null here if prepareStatement or executeQuery failed on
				// a caller's connection, so each is closed only when it was opened.
				try {
					if (stmt != null)
						stmt.close();
				} catch (SQLException ex) {
				}
				try {
					if (rs != null)
						rs.close();
				} catch (SQLException ex) {
				}
			}

		}

		// The Vector is copied into a typed array whose size is exactly the number of entries
		// loaded.
		CommQueueRequest[] commQueueList = new CommQueueRequest[v.size()];
		v.toArray(commQueueList);

		return (commQueueList);

	}

	/***********************************************************************
	 * @return the data set of comm queue entries
	 * @throws ResourceUnavailableException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public DataSet getList() throws ResourceUnavailableException {

		// The column order here is the contract for RecordObjectGenerator, which reads positions 1
		// to 5 in exactly this order.
		String sql = "select CQOID, CQDATE, CQDATA, CQBDTA, CQCCSID from " + library + ".rbncq order by cqdate";
		logger.trace("Getting Communication Entries using SQL = " + sql);
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// The helper prepares a scrollable statement on a connection of its own, and that
			// connection is read back from the statement so it can be closed if something fails.
			ps = getPreparedStmtForScrollableList(sql);
			con = ps.getConnection();
			rs = ps.executeQuery();

			// On success nothing is closed here: the result set, statement and connection stay
			// open behind the returned DataSet.
			return (ResultSetDataSet.createDataSet(rs, new RecordObjectGenerator()));

		} catch (Exception ex) {

			// Any exception, including one from createDataSet, releases whatever was opened; con
			// and rs may still be null at this point.
			closeEm(con, ps, rs);

			throw new ResourceUnavailableException("SQL error loading Comm Queue entry.", ex);
		}
	}

	/***********************************************************************
	 * @param con
	 * @param commQueue
	 * @throws DataException
	 * @throws ResourceUnavailableException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public void delete(Connection con, CommQueueRequest commQueue)
			throws ResourceUnavailableException, DataException {
		super.delete(con, commQueue);
	}

	/***********************************************************************
	 * @param commQueue
	 * @throws DataException
	 * @throws ResourceUnavailableException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public void delete(CommQueueRequest commQueue) throws ResourceUnavailableException, DataException {
		super.delete(commQueue);
	}

	/***********************************************************************
	 * @param commQueueList
	 * @throws ResourceUnavailableException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public void deleteByList(CommQueueRequest[] commQueueList) throws ResourceUnavailableException {

		Connection con = null;
		PreparedStatement stmt = null;
		String sql;

		try {

			// One statement is prepared and reused, with one executeUpdate for each entry. An
			// empty array opens a connection and runs nothing. A key with no matching row is not
			// reported.
			con = getConnectionOrFail();

			sql = "delete from " + library + ".rbncq where cqoid=?";
			stmt = con.prepareStatement(sql);
			for (int i = 0; i < commQueueList.length; i = i + 1) {
				stmt.setInt(1, commQueueList[i].getObjectIDInt());
				stmt.executeUpdate();
			}

		} catch (SQLException ex) {

			String errorTxt = "SQL error deleting Comm Queue entry.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);

		} finally {

			// No result set is opened here, so only the connection and statement are closed.
			closeEm(con, stmt, null);
		}

		return;
	}

	/***********************************************************************
	 * @param con
	 * @param commQueue
	 * @return commQueue
	 * @throws DataException
	 * @throws ResourceUnavailableException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public CommQueueRequest save(Connection con, CommQueueRequest commQueue)
			throws ResourceUnavailableException, DataException {
		return ((CommQueueRequest) super.save(con, commQueue));
	}

	/***********************************************************************
	 * @param commQueue
	 * @return commQueue
	 * @throws DataException
	 * @throws ResourceUnavailableException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public CommQueueRequest save(CommQueueRequest commQueue) throws ResourceUnavailableException, DataException {
		return ((CommQueueRequest) super.save(commQueue));
	}

	/**
	 * Builds a CommQueueRequest from the current row by column position, for the DataSet returned
	 * by getList().
	 */
	class RecordObjectGenerator implements BusinessObjectGenerator {

		/***********************************************************************
		 * @param rs
		 * @return o
		 * @throws BadDataException
		 * @throws SQLException
		 * @throws ResourceUnavailableException
		 ***********************************************************************/
		@Override
		public Object generateObject(ResultSet rs)
				throws BadDataException, SQLException, ResourceUnavailableException {

			CommQueueRequest o = new CommQueueRequest();

			// Positions 1 to 5 are CQOID, CQDATE, CQDATA, CQBDTA and CQCCSID, as listed in the
			// select of getList().
			o.setObjectIDInt(rs.getInt(1));
			o.setNodeDateTime(rs.getTimestamp(2));
			o.setData(rs.getBytes(3));
			o.setBinaryData(rs.getBytes(4));
			o.setCCSID(rs.getInt(5));
			return o;
		}

		/***********************************************************************
		 * @param rs
		 * @throws UnsupportedOperationException always
		 ***********************************************************************/
		@Override
		public Object[] generateObjectArray(ResultSet rs) {
			// Only single-object generation is provided; any request for an object array throws.
			throw new UnsupportedOperationException();
		}

	}

}
