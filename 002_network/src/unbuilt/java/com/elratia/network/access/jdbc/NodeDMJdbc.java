/*
 * Reads and maintains Node records through the inherited search, save and delete methods, plus two
 * bulk operations run as direct SQL against the library-qualified RBNCS table. Node lists are
 * built by running one search per getType value 0, 2 and 3, which the logs call Primary, Alternate
 * and Remote. The results are merged in a Vector and ordered with Node.sort. getListBySystem and
 * getListByHost start from the full getList(true, true) result and filter it in memory, while
 * getListByHostVisibility runs its own three searches. The DataSet, filter and sort-field methods
 * expose the same records as filtered, sorted views.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.NodeDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeDMJdbc extends AbstractHelpingDatabaseManager implements NodeDM
{
    private static Logger logger = LogManager.getLogger(NodeDMJdbc.class);

    /**
     * Returned as-is by getSortFields, so every caller receives this same shared array instance.
     */
    private static final SortField[] SORT_FIELDS = { new GenericSortField(
            10101, 0),
            new GenericSortField(20202, 0) };

    public NodeDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper)
    {
        super(databaseURL, libraryName, helper);
        setName("NETWORK.NodeDM");
    }

    public Node get(ProductIID productIID) throws ResourceUnavailableException, DataException
    {
        Node node = new Node();
        Properties props = new Properties();

        // Searches by the node's product IID. When several nodes match, only the first element of
        // the result is returned. A null or empty result becomes a NoDataException.
        props.setProperty("getProductIIDInt", String.valueOf(productIID.getID()));
        Node[] nodeList = (Node[]) super.search(node, props);

        if ((nodeList == null) || (nodeList.length == 0))
        {
            throw new NoDataException("Node was not found for PIID " + productIID.getID() + ".");
        }
        else
        {
            return nodeList[0];
        }
    }

    public Node[] getList() throws DataException, ResourceUnavailableException
    {
        // With both flags false, only the getType 0 search runs.
        return getList(false, false);
    }

    public Node[] getListByHostVisibility(int hostVisibilityOID) throws DataException,
            ResourceUnavailableException
    {
        Vector nodeVector = new Vector();
        Node[] nodeList = null;
        Node node = new Node();
        Properties props = new Properties();

        // get the Primary nodes
        props.setProperty("getType", String.valueOf(0));
        // The same blank probe node is reused for every search, and only the Properties criteria
        // change. All three types are searched no matter what, and each result is filtered by host
        // visibility OID.
        nodeList = (Node[]) super.search(node, props);

        if ((nodeList != null) && (nodeList.length > 0))
        {
            if (logger.isTraceEnabled())
                logger.trace("Found " + nodeList.length + " Primary Nodes.");

            for (int i = 0; i < nodeList.length; i++)
            {
                if (nodeList[i].getHostVisibilityOID() == hostVisibilityOID)
                {
                    nodeVector.add(nodeList[i]);
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("Primary Node is " + nodeList[i].getAliasName());
                    }
                }
            }
        }
        else
        {
            if (logger.isTraceEnabled())
                logger.trace("No Primary Nodes found.");
        }

        // get the Alternate Nodes
        props = new Properties();
        // A fresh Properties is built so the earlier getType criterion does not carry over into
        // this search.
        props.setProperty("getType", String.valueOf(2));
        nodeList = (Node[]) super.search(node, props);

        if ((nodeList != null) && (nodeList.length > 0))
        {
            if (logger.isTraceEnabled())
                logger.trace("Found " + nodeList.length + " Alternate Nodes.");

            for (int i = 0; i < nodeList.length; i++)
            {
                if (nodeList[i].getHostVisibilityOID() == hostVisibilityOID)
                {
                    nodeVector.add(nodeList[i]);
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("Alternate Node is " + nodeList[i].getAliasName());
                    }
                }
            }

        }
        else
        {
            if (logger.isTraceEnabled())
                logger.trace("No Alternate Nodes found.");
        }

        // get the Remote Nodes
        props = new Properties();
        props.setProperty("getType", String.valueOf(3));
        nodeList = (Node[]) super.search(node, props);

        if ((nodeList != null) && (nodeList.length > 0))
        {
            // Remote search counts are logged at debug level, while the primary and alternate
            // counts above use trace.
            if (logger.isDebugEnabled())
                logger.debug("Found " + nodeList.length + " Remote Nodes.");

            for (int i = 0; i < nodeList.length; i++)
            {
                if (nodeList[i].getHostVisibilityOID() == hostVisibilityOID)
                {
                    nodeVector.add(nodeList[i]);
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("Remote Node is " + nodeList[i].getAliasName());
                    }
                }
            }
        }
        else
        {
            if (logger.isDebugEnabled())
                logger.debug("No Remote Nodes found.");
        }

        // Returns a sorted array of the matches, or null rather than an empty array when nothing
        // matched, so callers must check for null.
        if (nodeVector.size() > 0)
        {
            nodeList = new Node[nodeVector.size()];
            nodeVector.toArray(nodeList);
            com.elratia.network.core.busobj.Node.sort(nodeList, null);
        }
        else
        {
            logger.debug("No Nodes found for Host Visibility OID " + hostVisibilityOID);
            nodeList = null;
        }

        return nodeList;
    }

    public Node[] getList(boolean includeAlternate, boolean includeRemote) throws DataException,
            ResourceUnavailableException
    {
        Vector nodeVector = new Vector();
        Node[] nodeList = null;
        Node node = new Node();
        Properties props = new Properties();

        // get the Primary nodes
        props.setProperty("getType", String.valueOf(0));
        nodeList = (Node[]) super.search(node, props);

        if ((nodeList != null) && (nodeList.length > 0))
        {
            if (logger.isTraceEnabled())
            {
                logger.trace("Found " + nodeList.length + " Primary Nodes.");
            }

            for (int i = 0; i < nodeList.length; i++)
            {
                // Primary results are always added, whatever the flags say.
                nodeVector.add(nodeList[i]);
                if (logger.isTraceEnabled())
                {
                    logger.trace("Primary Node is " + nodeList[i].getAliasName());
                }
            }

        }
        else
        {
            if (logger.isTraceEnabled())
                logger.trace("No Primary Nodes found.");
        }

        // get the Alternate Nodes
        if (includeAlternate)
        {
            // Alternate (getType 2) and Remote (getType 3) searches run only when their flags are
            // set. For example, getList(true, false) runs two searches and merges the Primary and
            // Alternate results.
            props = new Properties();
            props.setProperty("getType", String.valueOf(2));
            nodeList = (Node[]) super.search(node, props);

            if ((nodeList != null) && (nodeList.length > 0))
            {
                if (logger.isTraceEnabled())
                {
                    logger.trace("Found " + nodeList.length + " Alternate Nodes.");
                }

                for (int i = 0; i < nodeList.length; i++)
                {
                    nodeVector.add(nodeList[i]);
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("Alternate Node is " + nodeList[i].getAliasName());
                    }
                }
            }
            else
            {
                if (logger.isTraceEnabled())
                {
                    logger.trace("No Alternate Nodes found.");
                }
            }
        }

        // get the Remote Nodes
        if (includeRemote)
        {
            props = new Properties();
            props.setProperty("getType", String.valueOf(3));
            nodeList = (Node[]) super.search(node, props);

            if ((nodeList != null) && (nodeList.length > 0))
            {
                if (logger.isDebugEnabled())
                    logger.debug("Found " + nodeList.length + " Remote Nodes.");

                for (int i = 0; i < nodeList.length; i++)
                {
                    nodeVector.add(nodeList[i]);
                    logger.debug("Remote Node is " + nodeList[i].getAliasName());
                }
            }
            else
            {
                if (logger.isDebugEnabled())
                    logger.debug("No Remote Nodes found.");
            }
        }

        // When nothing was collected, nodeList is not replaced and still holds the value returned
        // by the last search performed.
        if (nodeVector.size() > 0)
        {
            nodeList = new Node[nodeVector.size()];
            nodeVector.toArray(nodeList);
        }

        com.elratia.network.core.busobj.Node.sort(nodeList, null);

        return nodeList;
    }

    public Node[] getListBySystem(SystemIID systemIID) throws DataException,
            ResourceUnavailableException
    {
        Vector nodeVector = new Vector();
        Node[] nodeList = null;

        // Loads every node type, then keeps the nodes whose system IID equals systemIID.getID().
        // Both an empty load and an empty filter result return null.
        nodeList = getList(true, true);

        if ((nodeList != null) && (nodeList.length > 0))
        {
            for (int i = 0; i < nodeList.length; i++)
            {
                // System IDs are compared as int values, so the match is exact numeric equality.
                if (nodeList[i].getSystemIID() == systemIID.getID())
                {
                    logger.debug("Including Node " + nodeList[i].getAliasName());
                    nodeVector.add(nodeList[i]);
                }
            }
        }
        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("No Nodes found for SIID " + systemIID.getID());
            }
            return null;
        }

        if (nodeVector.size() > 0)
        {
            nodeList = new Node[nodeVector.size()];
            nodeVector.toArray(nodeList);
            com.elratia.network.core.busobj.Node.sort(nodeList, null);
        }

        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("No Nodes found for SIID " + systemIID.getID());
            }
            nodeList = null;
        }

        return nodeList;
    }

    public Node[] getListByHost(ProductIID hostProductIID, boolean includeAlternate)
            throws DataException, ResourceUnavailableException
    {
        Vector nodeVector = new Vector();
        Node[] nodeList = getList(true, true);

        if ((nodeList != null) && (nodeList.length > 0))
        {
            for (int i = 0; i < nodeList.length; i++)
            {
                // A node matches on its primary host PIID, or on its alternate host PIID only when
                // includeAlternate is true. For host PIID 7 with includeAlternate false, a node
                // with primary host 5 and alternate host 7 is excluded; with the flag true it is
                // included.
                if (nodeList[i].getPrimaryHostPIID() == hostProductIID.getID()
                        || (includeAlternate && nodeList[i].getAlternateHostPIID() == hostProductIID
                                .getID()))
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("Including Node " + nodeList[i].getAliasName());
                    }

                    nodeVector.add(nodeList[i]);
                }
            }
        }
        else
        {
            if (logger.isDebugEnabled())
                logger.debug("No Nodes found for Host PIID " + hostProductIID.getID());
        }

        if (nodeVector.size() > 0)
        {
            nodeList = new Node[nodeVector.size()];
            nodeVector.toArray(nodeList);
            com.elratia.network.core.busobj.Node.sort(nodeList, null);
        }
        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("No Nodes found for Host PIID " + hostProductIID.getID());
            }
            // Null rather than an empty array when no node matches.
            nodeList = null;
        }

        return nodeList;
    }

    public Node save(Node node) throws ResourceUnavailableException, DataException
    {
        return (Node) super.save(node);
    }

    public void delete(Node node) throws NoDataException, ResourceUnavailableException,
            DataException
    {
        super.delete(node);
    }

    public void deleteAll() throws NoDataException, ResourceUnavailableException, DataException
    {
        Connection con = null;
        PreparedStatement stmt = null;

        try
        {
            con = getConnectionOrFail();
            // Removes RBNCS rows whose csishost is 0, 2 or 3, the same three values that getList
            // searches by getType. Rows with any other csishost value are left in place.
            String sql = "delete from " + library
                    + ".RBNCS where csishost=? or csishost=? or csishost=?";
            stmt = con.prepareStatement(sql);
            stmt.setInt(1, 0);
            stmt.setInt(2, 2);
            stmt.setInt(3, 3);
            stmt.executeUpdate();
        }
        catch (SQLException ex)
        {
            String errorTxt = "SQL error deleting all Nodes.";
            logger.debug(errorTxt, ex);
            // Failures are logged at debug level and rethrown with their cause. closeEm in the
            // finally block releases the connection and statement either way.
            throw new ResourceUnavailableException(errorTxt, ex);
        }
        finally
        {
            closeEm(con, stmt, null);
        }

    }

    public void setAllDisconnected() throws ResourceUnavailableException, DataException
    {
        Connection con = null;
        PreparedStatement stmt = null;

        try
        {
            con = getConnectionOrFail();
            String sql = "update "
                    + library
                    + ".RBNCS  set csstate=? " + " where csishost=? or csishost=? or csishost=?";
            stmt = con.prepareStatement(sql);
            // Parameter 1 is the new csstate value, 0. Parameters 2 to 4 select csishost 0, 2 and
            // 3, the same rows deleteAll targets.
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setInt(3, 2);
            stmt.setInt(4, 3);
            stmt.executeUpdate();
        }
        catch (SQLException ex)
        {
            String errorTxt = "SQL error updating state of all Nodes.";
            logger.debug(errorTxt, ex);
            throw new ResourceUnavailableException(errorTxt, ex);
        }
        finally
        {
            closeEm(con, stmt, null);
        }
    }

    public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort)
            throws DataSetException, ResourceUnavailableException
    {
        DataSet dataSet = null;
        int size = 0;

        if (filter == null)
        {
            // A null filter falls back to filter type 0, so the DataSet holds only getType 0
            // nodes.
            filter = getFilter(0);
        }

        try
        {
            dataSet = super.getDataSet(new Node(), filter, sort);
            size = dataSet.size();
            return dataSet;
        }
        catch (Exception ex)
        {
            // Any exception from the base getDataSet, including DataSetException and runtime
            // exceptions, is rethrown as ResourceUnavailableException with the cause kept.
            throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
        }
    }

    public DataFilter[] getFilters()
    {
        // The array length sets how many filter types are offered, and its one slot holds
        // getFilter(0). Making it longer without adding a matching case in getFilter leaves the
        // new slots null.
        DataFilter[] dataFilters = new DataFilter[1];

        for (int x = 0; x < dataFilters.length; x++)
        {
            dataFilters[x] = getFilter(x);
        }

        return dataFilters;
    }

    /**
     * Creates the default DataFilter for the given filter type, or null for an unknown type.
     */
    public DataFilter getFilter(int filterType)
    {
        FilterCriteria[] criteria = null;
        DataFilter filter = null;

        // Case 0 builds a single criterion matching getType "0" and names the filter. Every other
        // filterType falls through and returns the initial null.
        switch (filterType)
        {
            case 0:
                FilterCriteria[] allCriteria = { new FilterCriteria("getType",
                        String.valueOf(0), 0) };

                filter = new DataFilter(0, allCriteria);
                filter.setDataFilterName("All Primary Nodes");
                break;
        }

        return filter;
    }

    public SortField[] getSortFields()
    {
        return SORT_FIELDS;
    }

}
