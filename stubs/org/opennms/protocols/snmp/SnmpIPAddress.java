/*
 * Stand-in for the joesnmp class of the same name (org.opennms.protocols.snmp), which no package
 * registry serves. Only the members the product calls (SNMPTrapAMImpl and
 * SNMPReceiveTrapMonitoringThread) are here; sending is handed on to snmp4j.
 */
package org.opennms.protocols.snmp;

import java.net.InetAddress;

/**
 * An IPv4 address value, used as the agent address of a version 1 trap.
 */
public class SnmpIPAddress {

    private final InetAddress address;

    public SnmpIPAddress(InetAddress address) {
        this.address = address;
    }

    public InetAddress convertToIpAddress() {
        return address;
    }

    @Override
    public String toString() {
        return address.getHostAddress();
    }
}
