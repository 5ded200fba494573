package com.elratia.network.module;

import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.peer.NodeConfig;

/**
 * A command type for synchronizing Network Nodes...
 */

public class NodeConfigurationSynchronizationCommand extends SynchronizationCommand {
    /**
     * Fields left unset keep the int default 0, which is NODE_CONNECT_TYPE_PRIMARY. The values
     * match those in NodeConfigurationSynchronizationResponse and must stay equal.
     */
    public static final int NODE_CONNECT_TYPE_PRIMARY = 0;
    public static final int NODE_CONNECT_TYPE_ALTERNATE = 1;

    private NodeConfig nodeConfig;
    private int nodeConnectionType;
    private String nodeTemporaryLicense;
    private NetworkProfile nodeNetworkProfile;
    private String nodeExtendedHardwareKey;

    /**
     * Changing this value stops instances serialized under the current value from deserializing.
     */
    private static final long serialVersionUID = 3533607719079118646L;

    /**
     * Retrieve the NodeConfig object associated with this command.
     */
    public NodeConfig getNodeConfig() {
        return this.nodeConfig;
    }

    /**
     * Returns the Node's connection type to the Host.  This determines whether the Node is synchronizing
     * as a PRIMARY node or an ALTERNATE node.
     */
    public int getNodeConnectionType() {
        return this.nodeConnectionType;
    }

    /**
     * Returns the Node's NetworkProfile (which contains SystemIIDs for that Node's Hosts)
     */
    public NetworkProfile getNodeNetworkProfile() {
        return this.nodeNetworkProfile;
    }

    /**
     * Returns the Node's temporary license.
     */
    public String getNodeTemporaryLicense() {
        return this.nodeTemporaryLicense;
    }

    /**
     * Returns the extended Hardware key for this Node.
     */
    public String getNodeExtendedHardareKey() {
        // The getter's name is spelled differently from the setter's. Callers must use it exactly
        // as written.
        return this.nodeExtendedHardwareKey;
    }

    /**
     * Sets the configuration for this Node.
     */
    public void setNodeConfig(NodeConfig nodeConfig) {
        this.nodeConfig = nodeConfig;
    }

    /**
     * Sets the Node's connection type to the Host.
     */
    public void setNodeConnectionType(int nodeConnectionType) {
        this.nodeConnectionType = nodeConnectionType;
    }

    /**
     * Sets the Node's Network Profile (which contains SystemIIDs for that Node's Host(s))
     */
    public void setNodeNetworkProfile(NetworkProfile nodeNetworkProfile) {
        this.nodeNetworkProfile = nodeNetworkProfile;
    }

    /**
     * Sets the temporary license for this Node.
     */
    public void setNodeTemporaryLicense(String nodeTemporaryLicense) {
        this.nodeTemporaryLicense = nodeTemporaryLicense;
    }

    /**
     * Sets the extended Hardware key for this Node.
     */
    public void setNodeExtendedHardwareKey(String nodeExtendedHardwareKey) {
        this.nodeExtendedHardwareKey = nodeExtendedHardwareKey;
    }
}
