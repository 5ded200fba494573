/*
 * Stand-in for the joesnmp class of the same name (org.opennms.protocols.snmp), which no package
 * registry serves. Only the members the product calls (SNMPTrapAMImpl and
 * SNMPReceiveTrapMonitoringThread) are here; sending is handed on to snmp4j.
 */
package org.opennms.protocols.snmp;

import java.util.ArrayList;
import java.util.List;

/**
 * A version 2 notification (or other request) PDU: command, request id and variable bindings.
 */
public class SnmpPduPacket {

    private int command;
    private int requestId;
    private final List<SnmpVarBind> varBinds = new ArrayList<SnmpVarBind>();

    public int getCommand() {
        return command;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getLength() {
        return varBinds.size();
    }

    public SnmpVarBind getVarBindAt(int i) {
        return varBinds.get(i);
    }
}
