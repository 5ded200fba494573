package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.Node;

/**
 * A response type for synchronizing Network Nodes...
 */

public class NodeConfigurationSynchronizationResponse extends CommandResponse {

    /**
     * These are the same values as the command's constants. Keep them equal so a connection type
     * copied between the two keeps its meaning.
     */
    public static final int NODE_CONNECT_TYPE_PRIMARY = 0;
    public static final int NODE_CONNECT_TYPE_ALTERNATE = 1;

    private int nodeConnectionType;

    /**
     * The node is stored as the response object. The connection type stays 0, which is PRIMARY,
     * until it is set.
     */
    public NodeConfigurationSynchronizationResponse(Node nodeProperties) {
        super();

        this.setResponse(nodeProperties);
    }

    /**
     * Returns the Node's connection type to the Host.  This determines whether the Node is synchronizing
     * as a PRIMARY node or an ALTERNATE node.
     */
    public int getNodeConnectionType() {
        return this.nodeConnectionType;
    }

    /**
     * Sets the Node's connection type to the Host.
     */
    public void setNodeConnectionType(int nodeConnectionType) {
        this.nodeConnectionType = nodeConnectionType;
    }
}
