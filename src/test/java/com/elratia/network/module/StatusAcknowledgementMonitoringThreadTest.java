/*
 * Checks that the acknowledgement thread turns each queued request into the right Status action
 * and then deletes it. It also offers register and hostPeer, which
 * PacketDistributionMonitoringThreadTest imports. The request DM proxy serves a shared list:
 * getList returns a snapshot or throws NoDataException when the list is empty, and delete removes
 * one request and counts down a latch. The StatusDM proxy returns a Status with the asked object
 * ID, and the StatusAM proxy records each acknowledge or reply. The thread runs until three
 * deletes or 10 seconds, then the test compares the recorded actions in queue order.
 */
package com.elratia.network.module;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ManagerRegistryPlugin;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusAcknowledgementRequest;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.core.dm.StatusAcknowledgementRequestDM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The Host's acknowledgement thread turns each queued Status Acknowledgement Request into an
 * acknowledgement (reply blank or *ACK) or a reply of the Status, and removes the request.
 */
class StatusAcknowledgementMonitoringThreadTest {

    /**
     * Package-private, because the other monitoring test reuses it to build matching manager
     * names.
     */
    static final String SUFFIX = "ACKLIB";

    /**
     * Registers a proxy of the given interface under name plus "." plus SUFFIX and returns it.
     * getName and hashCode are answered here, hashCode with 1 so registry hashing gets a non-null
     * int. Every other call, equals included, goes to the given handler.
     */
    static Object register(Class<?> type, String name, InvocationHandler calls) {
        Object manager = Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
            if (method.getName().equals("getName")) {
                return name + "." + SUFFIX;
            }
            if (method.getName().equals("hashCode")) {
                return 1;
            }
            return calls.invoke(proxy, method, args);
        });
        // The interface must extend IAbstractManager, or this cast throws ClassCastException.
        ManagerRegistry.registerManager((com.elratia.common.core.access.IAbstractManager) manager);
        return manager;
    }

    private static StatusAcknowledgementRequest request(int statusOID, String reply) {
        StatusAcknowledgementRequest request = new StatusAcknowledgementRequest();
        request.setStatusOID(statusOID);
        request.setReply(reply);
        request.setAcknowledgedBy("SNMP2WAY");
        return request;
    }

    @Test
    void requestsAcknowledgeOrReplyTheirStatusAndAreRemoved() throws Exception {
        // Copied into an ArrayList because List.of is immutable and delete removes from it.
        List<StatusAcknowledgementRequest> queue = new ArrayList<>(List.of(request(7, "*ACK"), request(8, "G"), request(9, " ")));
        // Synchronized because the StatusAM proxy appends on the monitor thread.
        List<String> actions = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(3);

        register(StatusAcknowledgementRequestDM.class, "NETWORK.StatusAcknowledgementRequestDM", (p, m, a) -> {
            if (m.getName().equals("getList")) {
                // The monitor thread calls getList and delete while the test owns the list, so
                // both lock it. toArray hands out a copy, so deletes do not disturb a block in
                // progress.
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        throw new NoDataException("none");
                    }
                    return queue.toArray(new StatusAcknowledgementRequest[0]);
                }
            }
            if (m.getName().equals("delete")) {
                synchronized (queue) {
                    // remove matches by equals, so the thread must pass a request equal to the one
                    // it was given. Otherwise the final size check fails.
                    queue.remove(a[0]);
                }
                done.countDown();
            }
            return null;
        });
        register(StatusDM.class, "NETWORK.StatusDM", (p, m, a) -> {
            Status status = new Status();
            // Assumes every StatusDM call passes an ObjectID first, and echoes its ID so the
            // recorded actions show which Status was used.
            status.setObjectIDInt(((com.elratia.common.core.network.ObjectID) a[0]).getObjectID());
            return status;
        });
        register(StatusAM.class, "NETWORK.StatusAM", (p, m, a) -> {
            Status status = (Status) a[0];
            if (m.getName().equals("acknowledge")) {
                actions.add("ack " + status.getObjectIDInt() + " by " + a[1]);
            } else if (m.getName().equals("reply")) {
                // a[1] is the acknowledging name, and a[2] and a[3] are recorded as given; the
                // expected entry shows "G" followed by true.
                actions.add("reply " + status.getObjectIDInt() + " by " + a[1] + ": " + a[2] + " " + a[3]);
            }
            return null;
        });

        HostConfig config = new HostConfig();
        config.setLibrary(SUFFIX);
        config.setAcknowledgementSleepWait(1000);
        // A block of 10 holds all three requests, so one getList can return the whole queue.
        config.setAcknowledgementBlockSize(10);
        HostPeer hostPeer = hostPeer(config);
        hostPeer.getHostPermissions().addPermission("Network.STATUSES");

        StatusAcknowledgementMonitoringThread monitor = new StatusAcknowledgementMonitoringThread(hostPeer, SUFFIX);
        Thread thread = new Thread(monitor);
        thread.start();
        try {
            // The await result is ignored: on a timeout, the assertions below report what was
            // done.
            done.await(10, TimeUnit.SECONDS);
        } finally {
            monitor.shutdown();
            thread.join(5000);
        }

        // The blank reply is expected to be treated like *ACK, and only "G" becomes a reply. The
        // order follows the queue order: 7, 8, 9.
        assertEquals(List.of("ack 7 by SNMP2WAY", "reply 8 by SNMP2WAY: G true", "ack 9 by SNMP2WAY"), actions);
        assertEquals(0, queue.size());
    }

    /** A Host peer on a free local port, built as StartHost builds it, leaving the registry's plugin as it was. */
    static HostPeer hostPeer(HostConfig config) throws Exception {
        // Building a HostPeer sets the registry's plugin, so the current one is saved here and put
        // back after construction.
        ManagerRegistryPlugin plugin = ManagerRegistry.getPlugin();
        // The constructor is not public, so it is reached by reflection with access forced.
        Constructor<HostPeer> constructor = HostPeer.class.getDeclaredConstructor(PeerDescriptor.class, HostConfig.class);
        constructor.setAccessible(true);
        HostPeer hostPeer = constructor.newInstance(new PeerDescriptor("127.0.0.1", freeTcpPort(), PeerDescriptor.HOST, "Linux"), config);
        ManagerRegistry.setPlugin(plugin);
        return hostPeer;
    }

    private static int freeTcpPort() throws java.io.IOException {
        // Binds port 0 on loopback and closes the socket before returning. The port is known only
        // to have been free at that moment.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
