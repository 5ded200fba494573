/*
 * Stand-in for the joesnmp class of the same name (org.opennms.protocols.snmp), which no package
 * registry serves. Only the members the product calls (SNMPTrapAMImpl and
 * SNMPReceiveTrapMonitoringThread) are here; sending is handed on to snmp4j.
 */
package org.opennms.protocols.snmp;

import java.nio.charset.StandardCharsets;

/**
 * An octet string value; the product sets and reads it as text.
 */
public class SnmpOctetString {

    private byte[] data = new byte[0];

    public void setString(String value) {
        this.data = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
