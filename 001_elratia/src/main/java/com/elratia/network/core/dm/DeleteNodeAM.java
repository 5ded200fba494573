package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;

/**
 * Abstract manager that deletes node data associated with a given node alias name.
 * 
 *
 */
public interface DeleteNodeAM extends IAbstractManager
{
    public static final String MANAGER_NAME = "NETWORK.DeleteNodeAM";

    /**
     * Removes the data held for the node with this alias name.
     */
    public void deleteNode(String nodeAliasName) throws ActionFailedException;
}
