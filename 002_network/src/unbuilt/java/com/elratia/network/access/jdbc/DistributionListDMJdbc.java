/*
 * Stores distribution lists as a header row in RBNDLH (OID, name, description) plus one RBNDLD row
 * per member node ID, linked back to the header through DLDDLHOID. Reads fetch the header first
 * and then fill in its node IDs through fillDistributionList on the same connection. Writes go
 * through save, which checks that no other list uses the name and then inserts or updates
 * depending on whether a header with the same OID exists. Updates and deletes remove the detail
 * rows before rewriting or dropping the header, so the detail rows always match the list's node
 * IDs. The protected helpers work on a connection passed in by the caller and close only the
 * statements they create.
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
     * Supplies the localized messages for the name-clash errors raised by rename and save.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DistributionListDMJdbc.class.getName());

    private static final Logger logger = LogManager.getLogger(DistributionListDMJdbc.class);

    protected SQLManagerHelper sqlHelper;

    protected String library;

    public DistributionListDMJdbc(String databaseURL, String library, SQLManagerHelper helper) {
        super(databaseURL);
        this.library = library;
        this.sqlHelper = helper;

        setName("NETWORK.DistributionListDM");
    }

    /**
     * Member rows are removed before the header. The header delete must hit exactly one row: zero
     * rows gives NoDataException and more than one gives TooManyUpdatedException. SQL failures
     * from either step become ResourceUnavailableException.
     */
    public void delete(DistributionList distributionList) throws ResourceUnavailableException, DataException {
        Connection con = null;
        Statement stmt = null;

        try {
            con = getConnectionOrFail();

            deleteNodes(con, distributionList.getObjectID());

            stmt = con.createStatement();

            int rowsUpdated = stmt.executeUpdate("delete from " + this.library + ".RBNDLH where DLHOID=" + distributionList.getObjectIDInt());

            if (rowsUpdated == 0)
                throw new NoDataException("The requested row does not exist.");
            else if (rowsUpdated > 1) {
                throw new TooManyUpdatedException(rowsUpdated + " rows were deleted.");
            }
        } catch (SQLException ex) {
            throw new ResourceUnavailableException("Unable to delete a node group.", ex);
        } finally {
            closeEm(con, stmt, null);
        }
    }

    /**
     * Removes every member row of the given list; a list with no members simply deletes nothing.
     * The caller owns the connection, so only the statement is closed here.
     */
    protected void deleteNodes(Connection con, ObjectID oid) throws SQLException {
        Statement stmt = con.createStatement();

        try {
            stmt.executeUpdate("delete from " + this.library + ".RBNDLD where DLDDLHOID=" + oid.getObjectID());
        } finally {
            closeEm(null, stmt, null);
        }
    }

    /**
     * Returns the header for the OID without its member IDs, or null when no row matches; only the
     * first row is read. Load errors are logged and rethrown to the caller.
     */
    protected DistributionList fetchDistributionListHeader(Connection con, ObjectID oid) throws SQLException, DataException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery("select DLHOID, DLHNAME, DLHDESC from " + this.library + ".RBNDLH where DLHOID=" + oid.getObjectID());

            HashMap hints = new HashMap();

            if (rs.next()) {
                DistributionList dl = new DistributionList();

                try {
                    this.sqlHelper.loadObject(dl, rs, hints);
                    return dl;
                } catch (DataException ex) {
                    logger.debug("Bad data found in a RBNDLH record.", ex);

                    throw ex;
                }
            }

            return null;
        } finally {
            closeEm(null, stmt, rs);
        }
    }

    /**
     * Works like the OID lookup but finds the header by name, bound as a parameter; if several
     * headers share the name, only the first row returned is used.
     */
    protected DistributionList fetchDistributionListHeader(Connection con, String name) throws SQLException, DataException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            String sql = "select DLHOID, DLHNAME, DLHDESC from " + this.library + ".RBNDLH where DLHNAME=?";
            stmt = con.prepareStatement(sql);
            stmt.setString(1, name);
            rs = stmt.executeQuery();

            HashMap hints = new HashMap();

            if (rs.next()) {
                DistributionList dl = new DistributionList();

                try {
                    this.sqlHelper.loadObject(dl, rs, hints);
                    return dl;
                } catch (DataException ex) {
                    logger.debug("Bad data found in a RBNDLH record.", ex);

                    throw ex;
                }
            }

            return null;
        } finally {
            closeEm(null, stmt, rs);
        }
    }

    /**
     * Calls addNodeID on the given list for the DLDSYSID of every RBNDLD row linked to the list's
     * OID.
     */
    protected void fillDistributionList(Connection con, DistributionList dl) throws SQLException, DataException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery("select DLDSYSID from " + this.library + ".RBNDLD where DLDDLHOID=" + dl.getObjectIDInt());

            while (rs.next()) {
                dl.addNodeID(rs.getInt(1));
            }
        } finally {
            closeEm(null, stmt, rs);
        }
    }

    /**
     * Reads the header and then its members on one connection, and returns null, not an exception,
     * when the OID has no header.
     */
    public DistributionList get(ObjectID oid) throws ResourceUnavailableException, DataException {
        Connection con = null;
        try {
            con = getConnectionOrFail();

            DistributionList dl = fetchDistributionListHeader(con, oid);

            if (dl == null)
                return null;

            fillDistributionList(con, dl);

            return dl;
        } catch (SQLException ex) {
            throw new ResourceUnavailableException("Unable to retrieve the node groups.", ex);
        } finally {
            closeEm(con, null, null);
        }
    }

    /**
     * Header rows whose data fails to load are logged and skipped, so the result can hold fewer
     * lists than RBNDLH has rows.
     */
    public DistributionList[] getList() throws ResourceUnavailableException, DataException {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            con = getConnectionOrFail();

            stmt = con.createStatement();

            rs = stmt.executeQuery("select DLHOID, DLHNAME, DLHDESC from " + this.library + ".RBNDLH");

            Vector v = new Vector();

            HashMap hints = new HashMap();

            while (rs.next()) {
                DistributionList dl = new DistributionList();

                try {
                    this.sqlHelper.loadObject(dl, rs, hints);

                    v.add(dl);
                } catch (DataException ex) {
                    logger.debug("Bad data found in a RBNDLH record.", ex);
                }
            }

            // The header result set and statement are closed before the member queries run on the
            // same connection; the finally block closes them again along with the connection.
            rs.close();
            stmt.close();

            DistributionList[] array = new DistributionList[v.size()];
            v.toArray(array);

            for (int i = 0; i < array.length; i++) {
                fillDistributionList(con, array[i]);
            }

            return array;
        } catch (SQLException ex) {
            throw new ResourceUnavailableException("Unable to retrieve the distribution lists.", ex);
        } finally {
            closeEm(con, stmt, rs);
        }
    }

    /**
     * Works the same as get but finds the header by name, and returns null when no header has that
     * name.
     */
    public DistributionList getByName(String name) throws ResourceUnavailableException, DataException {
        Connection con = null;
        try {
            con = getConnectionOrFail();

            DistributionList dl = fetchDistributionListHeader(con, name);

            if (dl == null)
                return null;

            fillDistributionList(con, dl);

            return dl;
        } catch (SQLException ex) {
            throw new ResourceUnavailableException("Unable to retrieve the node group.", ex);
        } finally {
            closeEm(con, null, null);
        }
    }

    /**
     * The header is inserted through the helper before the member rows that carry its OID.
     */
    protected void insert(Connection con, DistributionList dl) throws SQLException, DataException {
        this.sqlHelper.insertObject(dl, this.library, con, false);

        insertNodes(con, dl);
    }

    /**
     * Binds the list's OID once and reuses the statement for each node ID, so node IDs {5, 9}
     * produce two inserts, (oid, 5) and (oid, 9). An empty array returns before any statement is
     * prepared, and an insert that touches anything other than one row stops the loop with
     * NotSavedException.
     */
    protected void insertNodes(Connection con, DistributionList dl) throws SQLException, DataException {
        int[] array = dl.getNodeIDs();

        if (array.length == 0) {
            return;
        }

        PreparedStatement ps = con.prepareStatement("insert into " + this.library + ".RBNDLD (DLDDLHOID, DLDSYSID)  values (?, ?)");

        try {
            ps.setInt(1, dl.getObjectIDInt());

            for (int i = 0; i < array.length; i++) {
                ps.setInt(2, array[i]);

                int rowsUpdated = ps.executeUpdate();

                if (rowsUpdated != 1) {
                    throw new NotSavedException("Unable to save Node ID " + array[i]);
                }

            }

        } finally {

            closeEm(null, ps, null);
        }
    }

    /**
     * Any list that already carries newName blocks the rename, including the list itself when the
     * name is unchanged, while a NoDataException from the lookup counts as the name being free.
     * The list is then re-read by OID and stored through save, which checks the name again.
     */
    public void rename(ObjectID oid, String newName) throws ResourceUnavailableException, DataException, ExistsAlreadyException {
        try {
            if (getByName(newName) != null) {
                throw new ExistsAlreadyException(
                        rbh.getMsg("already_exists", newName));
            }
        } catch (NoDataException ex) {
            // no list has the new name yet
        }

        DistributionList distributionList = get(oid);

        distributionList.setName(newName);

        save(distributionList);
    }

    /**
     * The name check runs before a connection is opened, so a clash comes out as
     * ExistsAlreadyException rather than being wrapped. If a header already exists for the list's
     * OID the list is updated, otherwise it is inserted, and what records the chosen step for the
     * error message, for example "Unable to update a Node Group".
     */
    public DistributionList save(DistributionList dl) throws ResourceUnavailableException, DataException {
        Connection con = null;

        String what = "save";

        if (!isNameUnique(dl)) {
            throw new ExistsAlreadyException(
                    rbh.getMsg("another_already_exists", dl.getName()));
        }
        try {
            con = getConnection();

            DistributionList anotherDl = fetchDistributionListHeader(con, new ObjectID(dl.getObjectIDInt()));

            if (anotherDl == null) {
                what = "insert";
                insert(con, dl);
            } else {
                what = "update";
                update(con, dl);
            }

            return dl;
        } catch (SQLException ex) {
            throw new ResourceUnavailableException("Unable to " + what + " a Node Group", ex);
        } catch (DataException ex) {
            // Data errors from insert or update are wrapped as well, so callers see
            // ResourceUnavailableException for both kinds of failure.
            throw new ResourceUnavailableException("Error when trying to " + what + " a Node Group", ex);
        } finally {

            closeEm(con, null, null);
        }
    }

    /**
     * A name counts as unique when no list has it, when the list holding it has the same OID as
     * dl, or when the lookup reports NoDataException.
     */
    private boolean isNameUnique(DistributionList dl) throws ResourceUnavailableException, DataException {
        try {
            DistributionList existingDL = getByName(dl.getName());

            if (((existingDL == null) || (existingDL.getObjectIDInt() == dl.getObjectIDInt())))
                return true;
        } catch (NoDataException ex) {
            return true;
        }

        return false;
    }

    /**
     * Resolves each node ID through the node manager for this manager's suffix, wrapping each ID
     * as a ProductIID and keeping the order of getNodeIDs. The manager is fetched once in the loop
     * initializer, and the first failed lookup aborts the call.
     */
    public Node[] getNodes(DistributionList dl) throws ResourceUnavailableException {
        NodeDM nodeDM;
        int[] nodeIDs = dl.getNodeIDs();
        Node[] nodes = new Node[nodeIDs.length];
        int i = 0;

        for (nodeDM = NetworkMRHelper.getNodeDM(getSuffix()); i < nodeIDs.length; i++) {
            try {
                nodes[i] = nodeDM.get(new ProductIID(nodeIDs[i]));
            } catch (Exception ex) {
                throw new ResourceUnavailableException("Error retrieving Nodes for Node Group", ex);
            }
        }

        return nodes;
    }

    /**
     * User, filter and sort are not applied. The full result of getList is wrapped in an
     * ArrayDataSet, and any failure becomes DataSetException.
     */
    public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException,
            ResourceUnavailableException {
        try {
            return new ArrayDataSet(getList());
        } catch (Exception ex) {
            throw new DataSetException("Error retrieving Node Group data set.", ex);
        }
    }

    /**
     * Rewrites the header's name and description, failing with TooManyUpdatedException if more
     * than one row matched the OID. It then replaces the member set by deleting all RBNDLD rows
     * for the list and inserting the current node IDs.
     */
    protected void update(Connection con, DistributionList dl) throws SQLException, DataException {

        PreparedStatement ps = con.prepareStatement("update " + this.library + ".RBNDLH set DLHNAME=?, DLHDESC=? where DLHOID=?");

        try {
            ps.setString(1, dl.getName());
            ps.setString(2, dl.getDescription());
            ps.setInt(3, dl.getObjectIDInt());

            int rowsUpdated = ps.executeUpdate();

            if (rowsUpdated > 1)
                throw new TooManyUpdatedException(rowsUpdated + " rows were updated.");
        } finally {
            closeEm(null, ps, null);
        }

        deleteNodes(con, dl.getObjectID());

        insertNodes(con, dl);
    }
}
