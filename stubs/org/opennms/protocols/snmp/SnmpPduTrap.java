/*
 * Stand-in for the joesnmp class of the same name (org.opennms.protocols.snmp), which no package
 * registry serves. Only the members the product calls (SNMPTrapAMImpl and
 * SNMPReceiveTrapMonitoringThread) are here; sending is handed on to snmp4j.
 */
package org.opennms.protocols.snmp;

import java.util.ArrayList;
import java.util.List;

/**
 * A version 1 trap PDU: enterprise, agent address, generic and specific trap codes, time stamp
 * (hundredths of a second) and variable bindings.
 */
public class SnmpPduTrap {

    public static final int GENERIC_ENTERPRISE_SPECIFIC = 6;

    private String enterprise = "";
    private SnmpIPAddress agentAddress;
    private int generic;
    private int specific;
    private long timeStamp;
    private final List<SnmpVarBind> varBinds = new ArrayList<SnmpVarBind>();

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public SnmpIPAddress getAgentAddress() {
        return agentAddress;
    }

    public void setAgentAddress(SnmpIPAddress agentAddress) {
        this.agentAddress = agentAddress;
    }

    public int getGeneric() {
        return generic;
    }

    public void setGeneric(int generic) {
        this.generic = generic;
    }

    public int getSpecific() {
        return specific;
    }

    public void setSpecific(int specific) {
        this.specific = specific;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void addVarBind(SnmpVarBind vb) {
        varBinds.add(vb);
    }

    public int getLength() {
        return varBinds.size();
    }

    public SnmpVarBind getVarBindAt(int i) {
        return varBinds.get(i);
    }

    public SnmpVarBind[] toVarBindArray() {
        return varBinds.toArray(new SnmpVarBind[0]);
    }
}
