/*
 * Reply from the host that carries the request array back, so the node can check each request's
 * processed flag.
 */
package com.elratia.network.module;

import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.tl.processor.CommandResponse;

public class DataReplicationResponse extends CommandResponse {
    public DataReplicationResponse(DataReplicationRequest[] requestList) {
        this.setResponse(requestList);
    }
}
