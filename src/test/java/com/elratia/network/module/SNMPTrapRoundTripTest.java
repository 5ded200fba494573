/*
 * Listens on a free loopback UDP port through a receiver thread and registers a proxy
 * StatusAcknowledgementRequestDM whose save puts each request into a queue. A Host peer is built
 * by reflection, and then a status trap of type 4 and a reply trap of type 5 are sent together
 * until the queue yields a request. The final checks require that only the reply trap's status was
 * acknowledged, and the finally block stops the receiver in every case.
 */
package com.elratia.network.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ManagerRegistryPlugin;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.server.access.basic.BasicEncryptUtilAM;
import com.elratia.common.server.snmp.SNMPTrapAMImpl;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.network.core.busobj.NetworkSNMPSecureTrapManager;
import com.elratia.network.core.busobj.NetworkSNMPTrap;
import com.elratia.network.core.busobj.StatusAcknowledgementRequest;
import com.elratia.network.core.dm.StatusAcknowledgementRequestDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * An SNMP v1 trap sent by SNMPTrapAMImpl (through the joesnmp replacement in stubs/) reaches the
 * Host's SNMPReceiveTrapMonitoringThread listening on 127.0.0.1, and a reply trap (specific code
 * 5 with a status OID and a reply) becomes a Status Acknowledgement Request.
 */
class SNMPTrapRoundTripTest {

    private static final String SUFFIX = "SNMPLIB";

    @Test
    void replyTrapIsReceivedAndAcknowledgesTheStatus() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // receiver can bind that port itself.
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        // the setting the receiving thread reads for its listen address
        System.setProperty("snmp4j.listenAddress", "udp:127.0.0.1/" + port);

        LinkedBlockingQueue<StatusAcknowledgementRequest> saved = new LinkedBlockingQueue<>();
        // The proxy stands in for the database manager, so the only effect of a received reply
        // trap is an entry in the saved queue.
        ManagerRegistry.registerManager((StatusAcknowledgementRequestDM) Proxy.newProxyInstance(
                StatusAcknowledgementRequestDM.class.getClassLoader(), new Class[] { StatusAcknowledgementRequestDM.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getName":
                        // The name carries SUFFIX, the same suffix the config library and the
                        // receiver thread use, so a lookup under that suffix finds this proxy.
                        return "NETWORK.StatusAcknowledgementRequestDM." + SUFFIX;
                    case "save":
                        saved.add((StatusAcknowledgementRequest) args[0]);
                        return args[0];
                    // Other methods return null, so the code under test may only reach getName,
                    // save, hashCode or methods that return an object or nothing.
                    case "hashCode":
                        return 1;
                    default:
                        return null;
                    }
                }));

        // registered at the host start, before the module threads
        ManagerRegistry.registerManager(new BasicEncryptUtilAM(AESUtils.init("<ENCRYPTION_KEY>")));

        HostConfig config = new HostConfig();
        // The library is set to the same SUFFIX given to the receiver thread and used in the
        // proxy's name.
        config.setLibrary(SUFFIX);
        config.setSNMPAgentAddress("127.0.0.1");
        config.setEscalationSleepWait(1000);

        // A Host peer as the host start builds it, without starting it (no sign-on, no licence).
        ManagerRegistryPlugin plugin = ManagerRegistry.getPlugin();
        Constructor<HostPeer> constructor = HostPeer.class.getDeclaredConstructor(PeerDescriptor.class, HostConfig.class);
        constructor.setAccessible(true);
        // A separate free TCP port keeps the peer's own port apart from the UDP trap port.
        HostPeer hostPeer = constructor.newInstance(new PeerDescriptor("127.0.0.1", freeTcpPort(), PeerDescriptor.HOST, "Linux"), config);
        ManagerRegistry.setPlugin(plugin);

        SNMPReceiveTrapMonitoringThread receiver = new SNMPReceiveTrapMonitoringThread(hostPeer, SUFFIX);
        receiver.start();
        try {
            NetworkSNMPSecureTrapManager manager = new NetworkSNMPSecureTrapManager();
            manager.setManagerAddress("127.0.0.1");
            manager.setCommunityName("public");
            manager.setPortNumber(port);
            // SNMP v1 with the community "public", to match the v1 trap this test sends.
            manager.setUseSNMPV3(false);

            SNMPTrapAMImpl sender = new SNMPTrapAMImpl("127.0.0.1");
            StatusAcknowledgementRequest ack = null;
            // UDP: the receiver may still be binding its socket, so the pair is sent again until it answers
            for (int attempt = 0; attempt < 20 && ack == null; attempt++) {
                // The type 4 trap carries status 41 and reply "X"; the type 5 reply trap carries
                // status 42 and reply "G".
                sender.sendTrap(trap(4, 41, "X"), "1.3.6.1.4.1.6872.1.7.1.0.4", manager);
                sender.sendTrap(trap(5, 42, "G"), "1.3.6.1.4.1.6872.1.7.1.0.6", manager);
                ack = saved.poll(500, TimeUnit.MILLISECONDS);
            }

            assertNotNull(ack, "no acknowledgement from the received reply trap");
            assertEquals(42, ack.getStatusOID());
            assertEquals("G", ack.getReply());
            // The acknowledgement is marked as coming from the two-way SNMP path.
            assertEquals("SNMP2WAY", ack.getAcknowledgedBy());
            // the status trap of type 4 is no reply and acknowledges nothing
            Thread.sleep(300);
            // Every request saved, including any that arrived during the pause, must be for status
            // 42, so none came from the type 4 trap for status 41.
            for (StatusAcknowledgementRequest other : saved) {
                assertEquals(42, other.getStatusOID());
            }
        } finally {
            // The thread is stopped and then joined for up to 5 seconds, so it does not outlive
            // the test.
            receiver.shutdown();
            receiver.join(5000);
        }
    }

    private static NetworkSNMPTrap trap(int type, int statusOID, String reply) {
        NetworkSNMPTrap trap = new NetworkSNMPTrap();
        trap.setType(type);
        trap.setProductName("NETWORK");
        trap.setSystemName("HOSTSYS");
        trap.setStatusOID(statusOID);
        trap.setReplyOptions(reply);
        trap.setText("Status " + statusOID);
        return trap;
    }

    /**
     * A loopback server socket on port 0 with a backlog of 1, closed before the port is returned
     * for the peer.
     */
    private static int freeTcpPort() throws java.io.IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
