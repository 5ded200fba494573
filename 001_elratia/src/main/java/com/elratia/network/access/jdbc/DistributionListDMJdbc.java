/*
 * Stores distribution lists, called node groups in its messages, in two tables. RBNDLH holds one
 * header row (DLHOID, DLHNAME, DLHDESC), and RBNDLD holds one row per member node ID, linked
 * through DLDDLHOID. Reads fetch the header first and then let fillDistributionList add the node
 * IDs. Writes go through save, which checks name uniqueness and then inserts or updates depending
 * on whether the header already exists; both paths write the node rows afresh. The protected
 * helpers work on a caller's connection and never close it, while the public methods open a
 * connection and close it in finally. Deleting removes node rows before the header.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotSavedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.TooManyUpdatedException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.DistributionListDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DistributionListDMJdbc extends AbstractDatabaseManager implements DistributionListDM {

	/**
	 * Supplies the localized messages for the "already_exists" and "another_already_exists" keys
	 * used in rename and save.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DistributionListDMJdbc.class.getName());

	private static final Logger logger = LogManager.getLogger(DistributionListDMJdbc.class);

	/**
	 * This class keeps its own helper and library name: the helper maps and inserts header rows,
	 * and library prefixes every table name.
	 */
	protected SQLManagerHelper sqlHelper;
	protected String library;

	/***********************************************************************
	 * @param databaseURL
	 * @param library
	 * @param helper
	 ***********************************************************************/
	public DistributionListDMJdbc(String databaseURL, String library, SQLManagerHelper helper) {
		super(databaseURL);
		this.library = library;
		this.sqlHelper = helper;
		setName("NETWORK.DistributionListDM");
	}

	/***********************************************************************
	 * @param distributionList
	 * @throws ResourceUnavailableException
	 * @throws NoDataException
	 * @throws TooManyUpdatedException
	 * @throws DataException
	 ***********************************************************************/
	@Override
	public void delete(DistributionList distributionList)
			throws ResourceUnavailableException, DataException {
		Connection con = null;
		Statement stmt = null;

		try {
			con = getConnectionOrFail();
			// Node rows go first and without any check, so they are removed even when the header
			// delete that follows finds no row.
			deleteNodes(con, distributionList.getObjectID());
			stmt = con.createStatement();
			int rowsUpdated = stmt.executeUpdate(
					"delete from " + library + ".RBNDLH where DLHOID=" + distributionList.getObjectIDInt());
			// Deleting by OID must remove exactly one header: none raises NoDataException and
			// several raise TooManyUpdatedException.
			if (rowsUpdated == 0) {
				throw new NoDataException("The requested row does not exist.");
			}
			if (rowsUpdated > 1) {
				throw new TooManyUpdatedException(rowsUpdated + " rows were deleted.");
			}
		} catch (SQLException ex) {
			// Only SQL failures are wrapped; the two count exceptions above pass through the catch
			// unchanged.
			throw new ResourceUnavailableException("Unable to delete a node group.", ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}

	/***********************************************************************
	 * @param con
	 * @param oid
	 * @throws SQLException
	 ***********************************************************************/
	protected void deleteNodes(Connection con, ObjectID oid) throws SQLException {
		// The statement is created outside the try, so if creation fails there is nothing to
		// close. The caller's connection is left open.
		Statement stmt = con.createStatement();

		try {
			stmt.executeUpdate("delete from " + library + ".RBNDLD where DLDDLHOID=" + oid.getObjectID());

		} finally {
			closeEm(null, stmt, null);
		}
	}

	/***********************************************************************
	 * @param con
	 * @param oid
	 * @return dl, or null if no header exists
	 * @throws SQLException
	 * @throws DataException
	 ***********************************************************************/
	protected DistributionList fetchDistributionListHeader(Connection con, ObjectID oid)
			throws SQLException, DataException {

		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(
					"select DLHOID, DLHNAME, DLHDESC from " + library + ".RBNDLH where DLHOID=" + oid.getObjectID());
			HashMap hints = new HashMap();

			// A missing header yields null rather than an exception, and only the first matching
			// row is read.
			if (!rs.next()) {
				return (null);
			}

			DistributionList dl = new DistributionList();
			try {
				// The return value of loadObject is not used, so dl itself is the object returned.
				sqlHelper.loadObject(dl, rs, hints);
			} catch (DataException ex) {
				logger.debug("Bad data found in a RBNDLH record.", ex);
				// Unlike getList, a bad header row is not skipped here; the error reaches the
				// caller after it is logged.
				throw ex;
			}
			return (dl);
		} finally {
			closeEm(null, stmt, rs);
		}
	}

	/***********************************************************************
	 * @param con
	 * @param name
	 * @return dl, or null if no header exists
	 * @throws SQLException
	 * @throws DataException
	 ***********************************************************************/
	protected DistributionList fetchDistributionListHeader(Connection con, String name)
			throws SQLException, DataException {

		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			String sql = "select DLHOID, DLHNAME, DLHDESC from " + library + ".RBNDLH where DLHNAME=?";
			stmt = con.prepareStatement(sql);
			// The name is bound as a parameter, so quotes in it cannot change the query text.
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			HashMap hints = new HashMap();

			if (!rs.next()) {
				return (null);
			}

			DistributionList dl = new DistributionList();
			try {
				sqlHelper.loadObject(dl, rs, hints);
			} catch (DataException ex) {
				logger.debug("Bad data found in a RBNDLH record.", ex);
				throw ex;
			}
			return (dl);
		} finally {
			closeEm(null, stmt, rs);
		}
	}

	/***********************************************************************
	 * @param con
	 * @param dl
	 * @throws SQLException
	 * @throws DataException
	 ***********************************************************************/
	protected void fillDistributionList(Connection con, DistributionList dl) throws SQLException, DataException {

		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con.createStatement();
			rs = stmt.executeQuery(
					"select DLDSYSID from " + library + ".RBNDLD " + "where DLDDLHOID=" + dl.getObjectIDInt());
			// Each RBNDLD row appends one node ID to dl. If there are no rows, the node list is
			// left as the DistributionList constructor made it.
			while (rs.next()) {
				dl.addNodeID(rs.getInt(1));
			}
		} finally {
			closeEm(null, stmt, rs);
		}
	}

	/***********************************************************************
	 * @param oid
	 * @return dl
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 ***********************************************************************/
	@Override
	public DistributionList get(ObjectID oid) throws ResourceUnavailableException, DataException {
		Connection con = null;

		try {
			con = getConnectionOrFail();
			// The header and its node IDs are read on the same connection; an unknown OID returns
			// null without a second query.
			DistributionList dl = fetchDistributionListHeader(con, oid);

			if (dl == null) {
				// Would be normal - probably just checking for the
				// nonexistence of a name
				return (null);
			}

			fillDistributionList(con, dl);

			return (dl);
		} catch (SQLException ex) {
			throw new ResourceUnavailableException("Unable to retrieve the node groups.", ex);
		} finally {
			// Only the connection is closed here, because the helpers close their own statements
			// and result sets.
			closeEm(con, null, null);
		}
	}

	/***********************************************************************
	 * @return array
	 * @throws ResourceUnavailableException
	 * @throws DataException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public DistributionList[] getList() throws ResourceUnavailableException, DataException {

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			con = getConnectionOrFail();
			stmt = con.createStatement();
			// No order is requested, so the lists come back in whatever order the database returns
			// them.
			rs = stmt.executeQuery("select DLHOID, DLHNAME, DLHDESC from " + library + ".RBNDLH");
			Vector v = new Vector();
			HashMap hints = new HashMap();

			while (rs.next()) {
				DistributionList dl = new DistributionList();
				try {
					sqlHelper.loadObject(dl, rs, hints);
					v.add(dl);
				} catch (DataException ex) {
					// A header with bad data is logged and skipped, so the array can hold fewer
					// lists than the table has rows.
					logger.debug("Bad data found in a RBNDLH record.", ex);
				}
			}

			// The header query is released before the per-list queries run on the same connection.
			rs.close();
			stmt.close();

			DistributionList[] array = new DistributionList[v.size()];

			v.toArray(array);

			// One node query runs per list, so N lists cost N + 1 queries in all.
			for (int i = 0; i < array.length; i++) {
				fillDistributionList(con, array[i]);
			}

			return (array);
		} catch (SQLException ex) {
			throw new ResourceUnavailableException("Unable to retrieve the distribution lists.", ex);
		} finally {
			closeEm(con, stmt, rs);
		}

	}

	/***********************************************************************
	 * @param name
	 * @return dl, or null if no list has this name
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 ***********************************************************************/
	@Override
	public DistributionList getByName(String name) throws ResourceUnavailableException, DataException {

		Connection con = null;

		try {
			con = getConnectionOrFail();
			DistributionList dl = fetchDistributionListHeader(con, name);

			if (dl == null) {
				// Would be normal - probably just checking for the
				// nonexistence of a name
				return (null);
			}

			// Same two-step read as get(ObjectID): the header is found by name, then its node IDs
			// are added.
			fillDistributionList(con, dl);

			return (dl);
		} catch (SQLException ex) {
			throw new ResourceUnavailableException("Unable to retrieve the node group.", ex);
		} finally {
			closeEm(con, null, null);
		}
	}

	/***********************************************************************
	 * @param con
	 * @param dl
	 * @throws SQLException
	 * @throws DataException
	 ***********************************************************************/
	protected void insert(Connection con, DistributionList dl) throws SQLException, DataException {

		// insertNodes links the node rows with dl's object ID as it stands after insertObject
		// returns.
		sqlHelper.insertObject(dl, library, con, false);
		insertNodes(con, dl);
	}

	/***********************************************************************
	 * @param con
	 * @param dl
	 * @throws SQLException
	 * @throws DataException
	 ***********************************************************************/
	protected void insertNodes(Connection con, DistributionList dl) throws SQLException, DataException {
		int[] array = dl.getNodeIDs();

		// With no node IDs, no statement is prepared and the header is left without node rows.
		if (array.length == 0) {
			return;
		}

		PreparedStatement ps = con.prepareStatement(
				"insert into " + library + ".RBNDLD (DLDDLHOID, DLDSYSID)  values (?, ?)");

		try {

			// The header OID is bound once and only the node ID changes in each pass. OID 7 with
			// nodes {3, 9} writes the rows (7, 3) and (7, 9).
			ps.setInt(1, dl.getObjectIDInt());

			for (int i = 0; i < array.length; i++) {
				ps.setInt(2, array[i]);

				int rowsUpdated = ps.executeUpdate();

				// Each insert must add exactly one row; any other count stops the loop with
				// NotSavedException, and the rows already written stay in the table.
				if (rowsUpdated != 1) {
					throw new NotSavedException("Unable to save Node ID " + array[i]);
				}
			}
		} finally {
			closeEm(null, ps, null);
		}

	}

	/***********************************************************************
	 * @param oid
	 * @param newName
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 * @throws ExistsAlreadyException
	 ***********************************************************************/
	@Override
	public void rename(ObjectID oid, String newName)
			throws ResourceUnavailableException, DataException, ExistsAlreadyException {

		try {
			// Any list already holding newName blocks the rename, including the list itself, so
			// renaming a list to its current name raises ExistsAlreadyException. A NoDataException
			// from the lookup is taken to mean the name is free.
			if (getByName(newName) != null) {
				throw new ExistsAlreadyException(rbh.getMsg("already_exists", newName));
			}
		} catch (NoDataException ex) {
			// Just means we can rename this one
		}

		DistributionList distributionList = get(oid);
		distributionList.setName(newName);
		// save checks uniqueness again and, since the header exists, takes the update path, which
		// also rewrites the node rows.
		save(distributionList);
	}

	/***********************************************************************
	 * @param dl
	 * @return dl
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 ***********************************************************************/
	@Override
	public DistributionList save(DistributionList dl) throws ResourceUnavailableException, DataException {

		Connection con = null;
		String what = "save";

		// The uniqueness check runs before this method's own connection is opened; getByName uses
		// a separate connection of its own.
		if (!isNameUnique(dl)) {
			throw new ExistsAlreadyException(rbh.getMsg("another_already_exists", dl.getName()));
		}

		try {
			con = getConnection();

			// Whether a header with dl's OID exists decides between insert and update, and what
			// records that choice for the error text. For example, an SQL failure during an update
			// gives "Unable to update a Node Group".
			DistributionList anotherDl = fetchDistributionListHeader(con, new ObjectID(dl.getObjectIDInt()));

			if (anotherDl == null) {
				what = "insert";
				insert(con, dl);
			} else {
				what = "update";
				update(con, dl);
			}

			return (dl);
		} catch (SQLException ex) {
			throw new ResourceUnavailableException("Unable to " + what + " a Node Group", ex);
		} catch (DataException ex) {
			// Any DataException from the helpers, such as NotSavedException, is rewrapped here.
			// The ExistsAlreadyException from the uniqueness check is thrown before the try and so
			// reaches the caller unwrapped.
			throw new ResourceUnavailableException("Error when trying to " + what + " a Node Group", ex);
		} finally {
			closeEm(con, null, null);
		}
	}

	/***********************************************************************
	 * @param dl
	 * @return boolean
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 ***********************************************************************/
	private boolean isNameUnique(DistributionList dl) throws ResourceUnavailableException, DataException {
		try {
			DistributionList existingDL = getByName(dl.getName());
			// A name counts as unique when no list holds it or when the list holding it is dl
			// itself. If dl has OID 5 and is named "East", an existing "East" with OID 5 gives
			// true and one with OID 8 gives false.
			if (existingDL == null || existingDL.getObjectIDInt() == dl.getObjectIDInt()) {
				return true;
			}
		} catch (NoDataException ex) {
			return true;
		}
		return false;
	}

	/***********************************************************************
	 * @param dl
	 * @return nodes
	 * @throws ResourceUnavailableException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public Node[] getNodes(DistributionList dl) throws ResourceUnavailableException {
		int[] nodeIDs = dl.getNodeIDs();
		Node[] nodes = new Node[nodeIDs.length];

		// Nodes are resolved through the NodeDM registered for this manager's suffix, and each
		// stored node ID is wrapped as a ProductIID.
		NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());

		for (int i = 0; i < nodeIDs.length; i++) {
			try {
				nodes[i] = nodeDM.get(new ProductIID(nodeIDs[i]));
			} catch (Exception ex) {
				throw new ResourceUnavailableException("Error retrieving Nodes for Node Group", ex);
			}
		}

		return (nodes);
	}

	/***********************************************************************
	 * @param userID
	 * @param filter
	 * @param sort
	 * @return (DataSet) new ArrayDataSet(this.getList())
	 * @throws DataSetException
	 * @throws ResourceUnavailableException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort)
			throws DataSetException, ResourceUnavailableException {

		try {
			// The full result of getList is wrapped in an ArrayDataSet, and any failure, including
			// an SQL error, becomes a DataSetException.
			return ((DataSet) new ArrayDataSet(this.getList()));
		} catch (Exception ex) {
			throw new DataSetException("Error retrieving Node Group data set.", ex);
		}

	}

	/***********************************************************************
	 * @param con
	 * @param dl
	 * @throws SQLException
	 * @throws DataException
	 ***********************************************************************/
	protected void update(Connection con, DistributionList dl) throws SQLException, DataException {

		// Only the name and description are rewritten. A count of zero is not treated as an error
		// here; only more than one row raises TooManyUpdatedException.
		PreparedStatement ps = con
				.prepareStatement("update " + library + ".RBNDLH set DLHNAME=?, DLHDESC=? where DLHOID=?");

		try {
			ps.setString(1, dl.getName());
			ps.setString(2, dl.getDescription());
			ps.setInt(3, dl.getObjectIDInt());

			int rowsUpdated = ps.executeUpdate();

			if (rowsUpdated > 1) {
				throw new TooManyUpdatedException(rowsUpdated + " rows were updated.");
			}
		} finally {
			closeEm(null, ps, null);
		}

		// The node rows are replaced as a whole, not merged. If {3, 9} is stored and dl now holds
		// {9, 12}, both old rows are deleted and then (oid, 9) and (oid, 12) are inserted.
		deleteNodes(con, dl.getObjectID());
		insertNodes(con, dl);
	}

}
