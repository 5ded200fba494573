package com.elratia.common.client.explorer;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Bottom tree node whose children are backed by a DataSet of Proxy objects. */
public class DataSetBottomTreeNode extends BottomTreeNode implements DataSet {

    private static final ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(DataSetBottomTreeNode.class);
    private static final Logger logger = LogManager
            .getLogger(DataSetBottomTreeNode.class);

    private DataSet children = null;
    private ProxyNodeLoader pnl = null;

    public DataSetBottomTreeNode() {
        super();
    }

    /**
     * @param userObject  Object
     */
    public DataSetBottomTreeNode(Object userObject) {
        super(userObject);
    }

    /* ************* User Requested Methods ********************/
    public void loadDataSet(UserIdentity identity, DataFilter filter, SortField sort) {
        // A failed load is only logged at debug level, and the previous children stay in place.
        DataSet ds = null;
        try {
            ds = pnl.getDataSet(this, identity, filter, sort);
            children = ds;
        } catch (Exception ex) {
            logger.debug("Unable to obtain data set", ex);
        }

        // Marking the node unloaded makes the tree fetch the children again, even when the load
        // failed.
        setLoaded(false);
    }

    /* ************* ProxyNode to ExplorerNode ********************/
    public void setNodeLoader(ProxyNodeLoader pnl) {
        this.pnl = pnl;
    }

    /**
     * Unsupported.
     * 
     * @param newChild MutableTreeNode The child node to add.
     * @exception RuntimeException
     */
    @Override
    public void add(MutableTreeNode newChild) {
        throw new RuntimeException(rbh.getText("cannot_add"));
    }

    /**
     * Builds the child node at the supplied index from the Proxy in the DataSet.
     */
    @Override
    public TreeNode getChildAt(int index) {
        // A null child is returned when no data set or loader is present, or when building the
        // node fails, so callers must handle null.
        ExplorerTreeNode child = null;

        if (children != null && pnl != null)
        {
            try {
                // Obtain the Proxy object from the DataSet.
                Object[] temp = children.get(index, 1);
                Proxy x = (Proxy) temp[0];

                // Build explorer node from Proxy object.
                ExplorerNode exNode = pnl.buildExplorerNode(this, x);
                child = new ExplorerTreeNode(exNode);
            } catch (Exception ex) {
                logger.debug("Unable to get tree node", ex);
            }
        }

        return child;
    }

    /**
     * Builds the first child node from the Proxy in the DataSet.
     */
    @Override
    public TreeNode getFirstChild() {
        if (children != null && pnl != null)
        {
            try {
                // Obtain the Proxy object from the DataSet.
                Object[] temp = children.get(0, 1);
                Proxy x = (Proxy) temp[0];

                // Build explorer node from Proxy object.
                ExplorerNode exNode = pnl.buildExplorerNode(null, x);
                return new ExplorerTreeNode(exNode);
            } catch (Exception ex) {
                logger.debug("Unable to get first node", ex);
            }
        }

        return null;
    }

    @Override
    public int getInvisibleChildCount() {
        // A missing data set or a failing size call both count as zero children.
        int size = 0;

        if (children != null) {
            try {
                size = children.size();
            } catch (Exception ex) {
                logger.debug("unable to obtain size", ex);
            }
        }

        return size;
    }

    /* ************* DataSet Methods ********************/
    @Override
    public void close() throws DataSetException {
        // Clearing the reference after close makes a second close a no-op.
        if (children != null) {
            children.close();
            children = null;
        }
    }

    @Override
    public Object[] get(int offset, int length) throws DataSetException,
            BadDataArrayException {

        // Slots whose child could not be built stay null, so the result always has the requested
        // length; for example, offset 10 and length 5 walk children 10 to 14 into slots 0 to 4.
        Object[] retval = new Object[length];

        // Walk the children in the range and obtain their user objects.
        for (int i = offset; i < offset + length; i++) {
            ExplorerTreeNode node = (ExplorerTreeNode) getChildAt(i);

            if (node != null)
            {
                retval[i - offset] = node.getUserObject();
            }
        }

        return retval;
    }

    @Override
    public int size() throws DataSetException {
        return getInvisibleChildCount();
    }

    /* ************** Helpers ******************* */

    /**
     * Returns this node as a DataSet, or null if no DataSet has been loaded.
     *
     * @return DataSet
     */
    public DataSet getDataSet() {
        // Returns this node rather than the inner data set, so reads go through the node building
        // that get performs.
        if (children != null) {
            return this;
        }

        return null;
    }

    /* ************* Overridden Methods ********************/
    /**
     * Closes the backing DataSet and marks the node as not loaded, so that
     * the tree asks for the children again.
     */
    @Override
    public void removeAllChildren() {
        // The finally block drops the data set and resets the loaded flag even when close throws,
        // so the node can always be reloaded.
        try {
            if (children != null) {
                children.close();
            }
        } // End Try
        catch (Exception ex) {
            logger.debug("Unable to remove tree nodes", ex);
        } // End Catch
        finally {
            setLoaded(false);
            children = null;
        }
    }
}
