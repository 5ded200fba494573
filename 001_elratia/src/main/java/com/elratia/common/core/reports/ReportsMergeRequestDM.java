package com.elratia.common.core.reports;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.DataReplicationRequest;

/**
 * Reads the reports data waiting to be merged to the nodes, registered by the reports product as
 * "REPORTS.MergeRequest".
 */
public interface ReportsMergeRequestDM extends IAbstractManager {

	/**
	 * Returns the waiting merge requests; null or empty when there are none.
	 */
	public DataReplicationRequest[] getMergeRequests() throws DataException, ResourceUnavailableException;
}
