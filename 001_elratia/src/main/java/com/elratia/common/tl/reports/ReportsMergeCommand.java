package com.elratia.common.tl.reports;

import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.tl.processor.Command;

/**
 * Carries the reports data replication requests of a peer to the Host that merges them.
 */
public class ReportsMergeCommand extends Command
{
	private static final long serialVersionUID = 6239478310928715003L;

	private DataReplicationRequest[] requests;

	public void setDataReplicationRequests(DataReplicationRequest[] requests)
	{
		// The array is stored as given, not copied, so later changes by the caller show through.
		this.requests = requests;
	}
}
