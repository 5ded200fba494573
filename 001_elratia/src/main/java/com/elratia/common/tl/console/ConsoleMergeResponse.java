/*
 * Carries an array of data replication requests as the payload of a command response, set once at
 * construction.
 */
package com.elratia.common.tl.console;

import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.tl.processor.CommandResponse;

public class ConsoleMergeResponse extends CommandResponse
{

	public ConsoleMergeResponse(DataReplicationRequest[] reqList)
	{
		setResponse(reqList);
	}
}
