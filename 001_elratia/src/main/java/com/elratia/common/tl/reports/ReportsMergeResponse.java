/*
 * Carries an array of data replication requests as the payload of a command response.
 */
package com.elratia.common.tl.reports;

import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.tl.processor.CommandResponse;

public class ReportsMergeResponse extends CommandResponse {

    public ReportsMergeResponse(DataReplicationRequest[] requestList) {
        // The array is not checked here for null or emptiness.
        setResponse(requestList);
    }
}
