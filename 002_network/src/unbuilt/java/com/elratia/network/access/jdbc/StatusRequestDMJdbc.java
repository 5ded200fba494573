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

/**
 * Data access class for the StatusRequest object.
 */
public class StatusRequestDMJdbc extends AbstractHelpingDatabaseManager implements StatusRequestDM {

	// Static Member Variables

	/** Log4j logger */
	private static Logger logger = LogManager.getLogger(StatusRequestDMJdbc.class);

	/**
	 * The suffix format string used to convert long/int numbers into 8 digit strings.
	 */
	private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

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
	public StatusRequestDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		this.setName("NETWORK.StatusRequestDM");
		// The min and max are both 8 with grouping off, so 42 formats as "00000042", and values
		// longer than 8 digits keep only their low-order 8 digits.
		this.suffixFormat.setMaximumIntegerDigits(8);
		this.suffixFormat.setMinimumIntegerDigits(8);
		this.suffixFormat.setGroupingUsed(false);
	}

	// Public Instance Methods - Implementation for StatusRequestDM Interface

	/**
	 * Get a list of Status Requests for processing.
	 * 
	 * @param blockSize
	 *            Amount of data to retrieve.
	 * @return An array of Status Requests.
	 * @throws BadDataException
	 * @throws NoDataException
	 * @throws ResourceUnavailableException
	 */
	@Override
	public StatusRequest[] getList(int blockSize) throws BadDataException, NoDataException,
			ResourceUnavailableException {
		Vector v = new Vector();

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = 0;

		// Ordering by eqoid makes each block take the lowest OIDs first, so repeated calls after
		// deleting processed requests work through them in OID order.
		String sql = "select * from " + this.library + ".RBNEQ order by eqoid";

		try {
			con = getConnectionOrFail();
			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();

			HashMap hints = new HashMap();

			// blockSize is checked after rs.next(), so one extra row is advanced but not loaded. A
			// blockSize of 0 or less returns an empty array.
			while (rs.next() && (num < blockSize)) {
				StatusRequest request = new StatusRequest();
				try {
					request = (StatusRequest) this.sqlHelper.loadObject(request, rs, hints);
					StatusRequestDMJdbc.logger.debug("Status Request found for OID: " + request.getObjectIDInt() + " - "
							+ request.getText());

					v.addElement(request);
					num++;
				} catch (BadDataException ex) {
					// One invalid row aborts the whole block. Requests already loaded in this call
					// are discarded, and the exception is rethrown with a descriptive message.
					StatusRequest tempEvent = (StatusRequest) ex.getLoadedObject();
					String errorTxt = "Status Request from " + tempEvent.getProductName() + " has invalid data. (oid="
							+ tempEvent.getObjectIDInt() + ")";
					StatusRequestDMJdbc.logger.debug(errorTxt, ex);
					throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
				}
			}

		} catch (SQLException ex) {
			String errorTxt = "SQL error loading Status Request.";
			StatusRequestDMJdbc.logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, rs);
		}

		// Convert the Vector to an array of Status Requests.
		StatusRequest[] requestList = new StatusRequest[v.size()];
		// An empty result gives a zero-length array, never null.
		v.toArray(requestList);
		v.clear();

		return requestList;
	}

	/**
	 * 
	 * @param request
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	@Override
	public void delete(StatusRequest request) throws ResourceUnavailableException, DataException {
		super.delete(request);
	}

	/**
	 * Delete the given StatusRequest(s).
	 * 
	 * @param requestList
	 *            The StatusRequest(s) used to delete.
	 * @return The number of records deleted.
	 * 
	 * @throws ResourceUnavailableException
	 */
	@Override
	public int deleteByList(StatusRequest[] requestList) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;
		int numDeleted = 0;
		int deleted = 0;

		try {
			con = getConnectionOrFail();

			String sql = "delete from " + this.library + ".RBNEQ where eqoid=?";
			stmt = con.prepareStatement(sql);

			// Each request is deleted by its own statement with no transaction grouping here, so
			// an SQL error partway through leaves the earlier deletes applied.
			for (int i = 0; i < requestList.length; i++) {

				stmt.setInt(1, requestList[i].getObjectIDInt());

				deleted = stmt.executeUpdate();
				// Rows matching nobody are logged but not counted; more than one matching row adds
				// the full count, so the total can exceed the list length.
				if (deleted == 1) {
					numDeleted++;
				} else if (deleted == 0) {
					StatusRequestDMJdbc.logger.debug("No record deleted OID: " + requestList[i].getObjectIDInt());
				}
				else if (deleted > 1)
					numDeleted = numDeleted + deleted;
			}
		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting Data Replication Request.";
			StatusRequestDMJdbc.logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, null);
		}
		return numDeleted;
	}

	/**
	 * 
	 * @param messageRequest
	 * @return
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 */
	@Override
	public StatusRequest save(StatusRequest messageRequest) throws ResourceUnavailableException, DataException {
		return (StatusRequest) super.save(messageRequest);
	}

	/**
	 * Replace the old System IID with the new one in all Status Requests.
	 */
	@Override
	public void updateSystemIID(SystemIID oldSystemIID, SystemIID newSystemIID) throws ResourceUnavailableException {

		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = this.getConnectionOrFail();

			// Every request row that referenced the old system id is repointed to the new one. If
			// none match, nothing changes and no error is raised.
			String sql = "UPDATE " + this.library + ".RBNEQ SET eqsiid=? WHERE eqsiid=?";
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
			this.closeEm(con, stmt, null);
		}
	}

	/**
	 * Replace the old Product IID with the new one in all Status Requests.
	 */
	@Override
	public void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {

		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = this.getConnectionOrFail();

			// Same repointing as updateSystemIID, applied to the product IID column.
			String sql = "UPDATE " + this.library + ".RBNEQ SET eqpiid=? WHERE eqpiid=?";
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
			this.closeEm(con, stmt, null);
		}
	}

	/**
	 * Replace the old Node Product IID with the new one in all Status Requests.
	 */
	@Override
	public void updateNodeProductIID(ProductIID oldProductIID, ProductIID newProductIID)
			throws ResourceUnavailableException {

		Connection con = null;
		PreparedStatement stmt = null;
		try {
			con = this.getConnectionOrFail();

			// Targets the node product IID column, which is separate from eqpiid. Updating one
			// does not touch the other.
			String sql = "UPDATE " + this.library + ".RBNEQ SET eqnpiid=? WHERE eqnpiid=?";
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
			this.closeEm(con, stmt, null);
		}
	}
}
