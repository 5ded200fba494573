package com.elratia.common.core.console;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.DataReplicationRequest;

/**
 * Reads the console data waiting to be merged to the nodes, registered by the console product as
 * "CONSOLE.MergeRequest".
 */
public interface ConsoleMergeRequestDM extends IAbstractManager {

	/**
	 * Returns the waiting merge requests; null or empty when there are none.
	 */
	public DataReplicationRequest[] getMergeRequests() throws DataException, ResourceUnavailableException;
}
