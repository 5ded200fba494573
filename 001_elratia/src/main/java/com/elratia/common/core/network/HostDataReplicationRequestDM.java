package com.elratia.common.core.network;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Applies on the host the data replication requests that nodes send for a product.
 */
public interface HostDataReplicationRequestDM extends IAbstractManager {

	/**
	 * Applies the requests to the tables of the given library.
	 */
	public void replicateData(DataReplicationRequest[] requestList, String libraryName) throws ResourceUnavailableException;
}
