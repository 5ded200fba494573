/*
 * Stand-in for the joesnmp class of the same name (org.opennms.protocols.snmp), which no package
 * registry serves. Only the members the product calls (SNMPTrapAMImpl and
 * SNMPReceiveTrapMonitoringThread) are here; sending is handed on to snmp4j.
 */
package org.opennms.protocols.snmp;

/**
 * A variable binding: an object identifier in dotted form and an octet string value.
 */
public class SnmpVarBind {

    private String name;
    private SnmpOctetString value;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(SnmpOctetString value) {
        this.value = value;
    }

    public SnmpOctetString getValue() {
        return value;
    }
}
