/*
 * Stand-in for the joesnmp class of the same name (org.opennms.protocols.snmp), which no package
 * registry serves. Only the members the product calls (SNMPTrapAMImpl and
 * SNMPReceiveTrapMonitoringThread) are here; sending is handed on to snmp4j.
 */
package org.opennms.protocols.snmp;

import java.net.InetAddress;

/**
 * The address, port, timeout and parameters of the manager a trap is sent to.
 */
public class SnmpPeer {

    private final InetAddress peer;
    private final int port;
    private int timeout = 8000;
    private SnmpParameters parameters = new SnmpParameters();

    public SnmpPeer(InetAddress peer, int port) {
        this.peer = peer;
        this.port = port;
    }

    public InetAddress getPeer() {
        return peer;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public SnmpParameters getParameters() {
        return parameters;
    }

    public void setParameters(SnmpParameters parameters) {
        this.parameters = parameters;
    }
}
