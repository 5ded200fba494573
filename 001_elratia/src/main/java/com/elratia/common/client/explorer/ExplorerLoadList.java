package com.elratia.common.client.explorer;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

/** Maps load IDs to the loaders that build explorer node lists. */

public class ExplorerLoadList {

    private static final ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(ExplorerLoadList.class);

    public static final int NONE = -1;

    private HashMap<Integer, ExplorerNodeLoader> loaderList = new HashMap<Integer, ExplorerNodeLoader>();

    /* *************** Setup ***************************************/

    /**
     * Adds a new loader to the list.  A negative loadID is rejected.
     *
     * @param loadID int
     * @param loader ExplorerNodeLoader
     */
    public void addLoader(int loadID, ExplorerNodeLoader loader) {
        ValidationHelper.checkForNull(rbh.getText("loader"), loader);
        // Negative ids are refused so NONE can never be registered and always means no loader.
        if (loadID < 0) // (-1 reserved for no loader)
        {
            throw new IllegalArgumentException(rbh.getText("invalid_load_id"));
        }

        loaderList.put(new Integer(loadID), loader);
    }

    /**
     * Obtains the loader associated with the loadID.  If no loader exists
     * a runtime exception is thrown.
     *
     * @param loadID int
     */
    public ExplorerNodeLoader getLoader(int loadID) {
        // NONE returns null quietly, while any other unknown id throws.
        if (loadID == NONE) {
            return null;
        }

        ExplorerNodeLoader enl = loaderList.get(new Integer(loadID));
        if (enl == null) {
            throw new RuntimeException(rbh.getText("loader_not_found"));
        }

        return enl;
    }

    /* ******************** Loading ************************/

    public ExplorerNodeHolder buildNodeList(DefaultMutableTreeNode parentNode) {
        ValidationHelper.checkForNull(rbh.getText("parent_tree_node"), parentNode);

        // The parent's user object must be an ExplorerNode, otherwise the cast throws.
        ExplorerNode exNode = (ExplorerNode) parentNode.getUserObject();
        int loadID = exNode.getLoadIndex();

        ExplorerNodeLoader loader = getLoader(loadID);
        if (loader == null) {
            return null;        // No loader for this node.
        }

        return loader.buildList(parentNode);
    }
}
