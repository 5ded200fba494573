/*
 * Command that carries an array of data replication requests to the host, where
 * DataReplicationProcessor reads it. The setter stores the array reference as given.
 */
package com.elratia.network.module;

import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.tl.processor.Command;

public class DataReplicationCommand extends Command {
    private DataReplicationRequest[] replicationRequests;

    public DataReplicationCommand() {
    }

    public DataReplicationRequest[] getDataReplicationRequests() {
        return this.replicationRequests;
    }

    public void setDataReplicationRequests(DataReplicationRequest[] replicationRequests) {
        this.replicationRequests = replicationRequests;
    }
}
