/*
 * Exposes one insert operation, defaultInsert, which takes a single DataReplicationRequest and
 * reports failure only through ResourceUnavailableException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.DataReplicationRequest;

/**
 * Performs inserts to data replication queue files.
 * 
 *
 */
public interface DataReplicationInsertHelperDM extends IAbstractManager
{
	/**
	 * Names this manager with the same NETWORK. prefix that the other managers use.
	 */
	public static final String MANAGER_NAME = "NETWORK.DataReplicationInsertHelperDM";

	public void defaultInsert(DataReplicationRequest drr) throws ResourceUnavailableException;
}
