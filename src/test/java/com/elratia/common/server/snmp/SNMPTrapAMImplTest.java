/*
 * Checks that SNMPTrapAMImpl delivers an SNMPv3 trap to a real snmp4j receiver. Both tests share
 * sendAndReceiveTrap, which builds a receiver on a loopback UDP port with one USM user that has no
 * authentication and no privacy. It then has the sender address a manager by host name at that
 * port and returns the first PDU the receiver queued, or null. Each call opens and closes its own
 * receiver, so the tests do not share sockets. One test checks the PDU type, context name and text
 * binding, the other the order of the first two bindings.
 */
package com.elratia.common.server.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.SNMPTrap;
import com.elratia.common.core.busobj.SNMPTrapManager;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.server.access.basic.BasicEncryptUtilAM;

import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * An SNMPv3 trap sent by SNMPTrapAMImpl reaches an SNMPv3 trap receiver (snmp4j) listening on
 * 127.0.0.1, for a manager given by host name.
 */
class SNMPTrapAMImplTest {

	/**
	 * The receiver's USM knows only this user name, so the manager's secure user name must be the
	 * same or the receiver drops the message.
	 */
	private static final String USER = "trapuser";
	/**
	 * The enterprise set on the trap, then 0, then the specific code 4 set on the trap. The sender
	 * gets it as the trap type, and the tests expect it back both as the context name and as the
	 * snmpTrapOID value.
	 */
	private static final String TRAP_TYPE = "1.3.6.1.4.1.6872.1.7.1.0.4";
	private static final String TEXT_OID = "1.3.6.1.4.1.6872.1.7.1.1";

	@Test
	void snmpV3TrapReachesTheManager() throws Exception {
		PDU pdu = sendAndReceiveTrap();

		assertNotNull(pdu, "no SNMPv3 trap received");
		assertEquals(PDU.TRAP, pdu.getType());
		// The cast holds because the receiver runs only MPv3, whose PDUs are ScopedPDU. The sender
		// is expected to put the trap type into the context name.
		assertEquals(TRAP_TYPE, ((ScopedPDU) pdu).getContextName().toString());
		assertEquals("Status 41", pdu.getVariable(new OID(TEXT_OID)).toString());
	}

	@Test
	void snmpV3TrapStartsWithUpTimeAndTrapOID() throws Exception {
		PDU pdu = sendAndReceiveTrap();

		assertNotNull(pdu, "no SNMPv3 trap received");
		// SNMPv2 and v3 notifications carry sysUpTime.0 first and snmpTrapOID.0 second, so the
		// order of the bindings is checked as well as their presence.
		assertEquals(SnmpConstants.sysUpTime, pdu.get(0).getOid());
		assertEquals(SnmpConstants.snmpTrapOID, pdu.get(1).getOid());
		// the trap type: enterprise 1.3.6.1.4.1.6872.1.7.1, specific code 4
		assertEquals(new OID(TRAP_TYPE), pdu.get(1).getVariable());
	}

	private static PDU sendAndReceiveTrap() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getListenAddress when
		// the manager is set up.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(
				new UdpAddress(InetAddress.getByName("127.0.0.1"), 0));
		USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(),
				new OctetString(MPv3.createLocalEngineID()), 0);
		// Null authentication and privacy protocols make a noAuthNoPriv user, which matches the
		// "*None" protocols set on the manager.
		usm.addUser(new OctetString(USER), new UsmUser(new OctetString(USER), null, null, null, null));
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		// Only MPv3 is registered, so SNMPv1 or v2c messages would not reach the responder and the
		// test would see no PDU.
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		Snmp receiver = new Snmp(dispatcher, transport);
		// processPdu runs on the transport's listener thread. The blocking queue hands each PDU to
		// the test thread, which polls it with a timeout.
		LinkedBlockingQueue<PDU> received = new LinkedBlockingQueue<>();
		receiver.addCommandResponder(new CommandResponder() {
			@Override
			public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
				received.add(event.getPDU());
			}
		});
		// listen must run before the first sendTrap, or traps sent earlier are lost.
		receiver.listen();

		// registered at the host start, before any trap is sent
		ManagerRegistry.registerManager(new BasicEncryptUtilAM(AESUtils.init("<ENCRYPTION_KEY>")));

		try {
			SNMPTrapManager manager = new SNMPTrapManager();
			// A host name rather than an address, so the sender must resolve it to reach the
			// receiver bound on 127.0.0.1.
			manager.setManagerAddress("localhost");
			manager.setCommunityName("public");
			manager.setPortNumber(transport.getListenAddress().getPort());
			manager.setUseSNMPV3(true);
			manager.setSecureUserName(USER);
			manager.setSecureAuthorizationProtocol("*None");
			manager.setSecurePrivacyProtocol("*None");

			SNMPTrap trap = new SNMPTrap();
			trap.setEnterprise("1.3.6.1.4.1.6872.1.7.1");
			trap.setSpecificCode(4);
			trap.addVariableBinding(TEXT_OID, "Status 41");

			SNMPTrapAMImpl sender = new SNMPTrapAMImpl("127.0.0.1");
			PDU pdu = null;
			// UDP: sent again until the receiver answers
			for (int attempt = 0; attempt < 10 && pdu == null; attempt++) {
				sender.sendTrap(trap, TRAP_TYPE, manager);
				pdu = received.poll(500, TimeUnit.MILLISECONDS);
			}
			return pdu;
		} finally {
			// Closing in finally frees the UDP port and the listener thread even when sending
			// throws. The manager registered above stays in the registry.
			receiver.close();
		}
	}
}
