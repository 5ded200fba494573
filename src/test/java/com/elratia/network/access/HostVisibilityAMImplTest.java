/*
 * Saves a remote Host, two Nodes and a SystemObject that share system IID 9009, then runs the Host
 * Visibility cleanup through a HostPeer and checks that the Host row was deleted while the system
 * row remained. The JDBC managers are loaded and unloaded through NetworkJDBCDMLoaderTest, so this
 * class shares its database setup. The HostPeer exists only for the cleanup call and is shut down
 * right after it.
 */
package com.elratia.network.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.module.dm.HostVisibilityAMImpl;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.lang.reflect.Constructor;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Host's cleanup of remote data whose Host Visibility is gone (HostVisibilityAMImpl), on the
 * JDBC managers and the PostgreSQL schema.
 */
class HostVisibilityAMImplTest {

    /**
     * Library name passed to every data manager lookup, so all rows go to the same schema.
     */
    private static final String LIB = "NETLIB";

    @BeforeAll
    static void loadManagers() throws Exception {
        NetworkJDBCDMLoaderTest.loadManagers();
    }

    @AfterAll
    static void unloadManagers() {
        NetworkJDBCDMLoaderTest.unloadManagers();
    }

    /**
     * Every node shares the system, name and ports and names product 9001, the remote Host saved
     * in the test, as its primary Host; only product IID, alias and type vary.
     */
    private static Node node(int piid, String alias, int type) {
        Node node = new Node();
        node.setName("SYS9");
        node.setAliasName(alias);
        node.setDescription("Node on SYS9");
        node.setProductIIDInt(piid);
        node.setSystemIID(9009);
        node.setType(type);
        node.setPrimaryHostPIID(9001);
        node.setPort(7473);
        node.setNotifyPort(4443);
        return node;
    }

    @Test
    void aSystemWithAnAlternateNodeKeepsItsDataWhenItsRemoteHostIsRemoved(@TempDir Path dir) throws Exception {
        // a remote Host whose visibility record no longer exists, on a system that also has a
        // primary Node and, listed after it, an alternate Node of this Host
        Host host = new Host();
        host.setName("SYS9");
        host.setAliasName("Remote host");
        host.setDescription("Host on SYS9");
        host.setType(Host.TYPE_REMOTE_HOST);
        // 9001 is the IID the nodes point to as their primary Host and the IID the final assertion
        // looks up.
        host.setProductIIDInt(9001);
        host.setSystemIID(9009);
        // A visibility OID set on the Host is what makes the cleanup treat it as remote data tied
        // to a visibility record.
        host.setHostVisibilityOID(77);
        host.setPort(7474);
        host.setNotifyPort(4444);
        NetworkMRHelper.getHostDM(LIB).save(host);
        NetworkMRHelper.getNodeDM(LIB).save(node(9002, "A primary", Node.TYPE_PRIMARY));
        NetworkMRHelper.getNodeDM(LIB).save(node(9003, "B alternate", Node.TYPE_ALTERNATE));
        SystemObject system = new SystemObject();
        system.setSystemIID(9009);
        system.setName("SYS9");
        system.setAliasName("System 9");
        NetworkMRHelper.getSystemObjectDM(LIB).save(system);

        HostConfig config = new HostConfig();
        // Keeps any queue files the HostPeer creates inside the test's temporary directory.
        config.setBacklogDirectory(dir.toString());
        // getDeclaredConstructor together with setAccessible reaches the constructor whether or
        // not it is public.
        Constructor<HostPeer> make = HostPeer.class.getDeclaredConstructor(PeerDescriptor.class, HostConfig.class);
        make.setAccessible(true);
        HostPeer hostPeer = make.newInstance(
                PeerDescriptor.createLocalPeerDescriptor(Peer.testOpenSocket(0), PeerDescriptor.HOST, "127.0.0.1"), config);
        try {
            new HostVisibilityAMImpl(hostPeer, LIB).cleanupHostVisibilityData();
        } finally {
            hostPeer.shutdown();
        }

        // the orphaned Host goes, the system object stays for the alternate Node
        assertThrows(NoDataException.class, () -> NetworkMRHelper.getHostDM(LIB).get(new ProductIID(9001)));
        // The system row survives because the alternate Node still belongs to system 9009.
        assertEquals("SYS9", NetworkMRHelper.getSystemObjectDM(LIB).get(new SystemIID(9009)).getName());
    }
}
