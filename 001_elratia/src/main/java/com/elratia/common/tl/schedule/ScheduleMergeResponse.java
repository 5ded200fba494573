/*
 * Carries an array of data replication requests as the payload of a command response.
 */
package com.elratia.common.tl.schedule;

import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.tl.processor.CommandResponse;

public class ScheduleMergeResponse extends CommandResponse {

    public ScheduleMergeResponse(DataReplicationRequest[] requestList) {
        // The array is not checked here for null or emptiness.
        setResponse(requestList);
    }
}
