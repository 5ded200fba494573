/*
 * Stand-in for the joesnmp class of the same name (org.opennms.protocols.snmp), which no package
 * registry serves. Only the members the product calls (SNMPTrapAMImpl and
 * SNMPReceiveTrapMonitoringThread) are here; sending is handed on to snmp4j.
 */
package org.opennms.protocols.snmp;

import java.io.IOException;
import java.net.SocketException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A UDP session that sends version 1 traps, through snmp4j. The product opens it with no
 * handler, only to send.
 */
public class SnmpTrapSession {

    private final Snmp snmp;

    /**
     * @param handler not used: the product receives traps through snmp4j directly
     * @param port the local UDP port, 0 for any free port
     */
    public SnmpTrapSession(Object handler, int port) throws SocketException {
        // The handler is ignored, so traps arriving on this port reach no one, unlike joesnmp,
        // which passes each received trap to its handler.
        try {
            DefaultUdpTransportMapping transport = port > 0 ? new DefaultUdpTransportMapping(new UdpAddress(port))
                    : new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);
            transport.listen();
        } catch (SocketException ex) {
            throw ex;
        } catch (IOException ex) {
            SocketException se = new SocketException("Unable to open the SNMP trap session: " + ex.getMessage());
            se.initCause(ex);
            throw se;
        }
    }

    /**
     * Sends the trap as an SNMPv1 trap PDU with the peer's read community.
     */
    public void send(SnmpPeer peer, SnmpPduTrap trap) throws IOException {
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        pdu.setEnterprise(new OID(trap.getEnterprise()));
        if (trap.getAgentAddress() != null) {
            pdu.setAgentAddress(new IpAddress(trap.getAgentAddress().convertToIpAddress()));
        }
        pdu.setGenericTrap(trap.getGeneric());
        pdu.setSpecificTrap(trap.getSpecific());
        pdu.setTimestamp(trap.getTimeStamp());
        for (SnmpVarBind vb : trap.toVarBindArray()) {
            String value = vb.getValue() == null ? "" : vb.getValue().toString();
            pdu.add(new VariableBinding(new OID(vb.getName()), new OctetString(value)));
        }

        CommunityTarget<UdpAddress> target = new CommunityTarget<UdpAddress>(new UdpAddress(peer.getPeer(), peer.getPort()),
                new OctetString(peer.getParameters().getReadCommunity()));
        target.setVersion(SnmpConstants.version1);
        target.setTimeout(peer.getTimeout());
        target.setRetries(0);
        snmp.send(pdu, target);
    }

    public void close() {
        try {
            snmp.close();
        } catch (IOException ex) {
            // nothing to do: the socket is gone either way
        }
    }
}
