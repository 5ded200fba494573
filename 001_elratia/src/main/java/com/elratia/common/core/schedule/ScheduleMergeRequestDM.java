package com.elratia.common.core.schedule;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.DataReplicationRequest;

/**
 * Reads the schedule data waiting to be merged to the nodes, registered by the schedule product as
 * "SCHEDULE.MergeRequest".
 */
public interface ScheduleMergeRequestDM extends IAbstractManager {

	/**
	 * Returns the waiting merge requests; null or empty when there are none.
	 */
	public DataReplicationRequest[] getMergeRequests() throws DataException, ResourceUnavailableException;
}
