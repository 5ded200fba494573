package com.elratia.common.tl.console;

import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.tl.processor.Command;

/**
 * Carries the console data replication requests of a peer to the Host that merges them.
 */
public class ConsoleMergeCommand extends Command
{
	private static final long serialVersionUID = 6239478310928715001L;

	private DataReplicationRequest[] requests;

	public void setDataReplicationRequests(DataReplicationRequest[] requests)
	{
		// The array is stored as given, not copied, so later changes by the caller show through.
		this.requests = requests;
	}
}
