/*
 * Stand-in for the joesnmp class of the same name (org.opennms.protocols.snmp), which no package
 * registry serves. Only the members the product calls (SNMPTrapAMImpl and
 * SNMPReceiveTrapMonitoringThread) are here; sending is handed on to snmp4j.
 */
package org.opennms.protocols.snmp;

/**
 * Session parameters of a peer; a version 1 trap carries the read community.
 */
public class SnmpParameters {

    private String readCommunity = "public";

    public String getReadCommunity() {
        return readCommunity;
    }

    public void setReadCommunity(String readCommunity) {
        this.readCommunity = readCommunity;
    }
}
