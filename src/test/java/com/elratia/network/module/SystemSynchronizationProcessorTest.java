package com.elratia.network.module;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.module.GenericJarModule;
import com.elratia.common.tl.module.Module;
import com.elratia.common.tl.processor.Command;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.access.NetworkJDBCDMLoader;
import com.elratia.network.access.jdbc.HostVisibilityDMJdbc;
import com.elratia.network.access.jdbc.SystemObjectDMJdbc;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The System Instance ID that the Host registered reaches the peer's saved configuration. A peer
 * started from the example hostConfig.xml (SystemIID 0) dispatches the registration and then the
 * synchronization of a system, as SystemInformationProcessor sends them, to the processors of the
 * network module jar: the system keeps the ID it arrived with, and that ID is in the saved file.
 */
class SystemSynchronizationProcessorTest {

    @Test
    void registeredSystemIIDIsSavedInTheConfigFile(@TempDir Path dir) throws Exception {
        String url = databaseWithSchema();

        File configFile = dir.resolve("hostConfig.xml").toFile();
        // Works on a copy, so saving rewrites the temp file and not the example config.
        Files.copy(new File("004_peer/src/main/resources/hostConfig.xml").toPath(), configFile.toPath());
        HostConfig config = (HostConfig) XMLReflector.readObject(XMLUtil.loadXML(configFile.getPath()));
        String suffix = config.getModuleDescriptorsForProduct("network")[0].getSuffix();

        // One helper is shared by both managers.
        SQLManagerHelper helper = new SQLManagerHelper(NetworkJDBCDMLoader.XML_MAPPING_RESOURCENAME, true, getClass().getClassLoader());
        for (AbstractManager manager : new AbstractManager[] { new SystemObjectDMJdbc(url, "NETLIB", helper),
                new HostVisibilityDMJdbc(url, "NETLIB", helper) }) {
            // Renamed with the module's suffix so the module's lookups find these managers.
            manager.setName(manager.getName(), suffix);
            ManagerRegistry.registerManager(manager);
        }

        HostPeer hostPeer = hostPeerWithNetworkModule(config);
        // The file the synchronization saves the configuration to.
        hostPeer.setConfigPath(configFile.getPath());

        // A system that arrives with an ID of its own, as a peer reports it from its config
        SystemObject system = new SystemObject();
        // 4711 differs from the config's 0, so if the ID were lost the last assert would see 0.
        system.setSystemIID(4711);
        system.setHardwareKey("LOCALHOST-0A1B2C3D4E5F");
        system.setName("LOCALHOST");
        system.setAliasName("LOCALHOST");
        SystemRegistrationCommand registration = new SystemRegistrationCommand();
        registration.setSystemObject(system);
        SystemObject registered = (SystemObject) send(hostPeer, registration).getResponse();
        // The registration keeps the ID the system arrived with.
        assertEquals(4711, registered.getSystemIID());

        SystemSynchronizationCommand synchronization = new SystemSynchronizationCommand();
        synchronization.setSystemObject(registered);
        assertEquals(4711, ((SystemObject) send(hostPeer, synchronization).getResponse()).getSystemIID());
        // Reread from disk, which shows the ID reached the saved file.
        assertEquals(4711, ((HostConfig) XMLReflector.readObject(XMLUtil.loadXML(configFile.getPath()))).getSystemIID());
    }

    /** The JDBC url of the test database, user and password included, with the network schema loaded. */
    static String databaseWithSchema() throws Exception {
        // The system property is used first, then the environment variable, then a local default.
        String url = System.getProperty("ELRATIA_PG_URL", System.getenv("ELRATIA_PG_URL"));
        if (url == null) {
            url = "jdbc:postgresql://127.0.0.1:5432/elratia_test";
        }
        // Joins with "&" when the url already has a query. stringtype=unspecified lets the server
        // infer the type of string parameters.
        url += (url.contains("?") ? "&" : "?") + "user=elratia&password=elratia&stringtype=unspecified";
        try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
            // The script runs on every call, and two tests call it, so it has to succeed on a
            // database that already has the schema.
            st.execute(new String(SystemSynchronizationProcessorTest.class.getResourceAsStream("/network-schema.sql").readAllBytes(),
                    StandardCharsets.UTF_8));
        }
        return url;
    }

    /** A Host peer on a free port with the network module as the peer loads it from its jar, without starting its threads. */
    static HostPeer hostPeerWithNetworkModule(HostConfig config) throws Exception {
        Constructor<HostPeer> constructor = HostPeer.class.getDeclaredConstructor(PeerDescriptor.class, HostConfig.class);
        constructor.setAccessible(true);
        int port;
        // The port is probed and released; the peer binds it later.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        HostPeer hostPeer = constructor.newInstance(new PeerDescriptor("127.0.0.1", port, PeerDescriptor.HOST, "Linux"), config);
        // The module jar has to be built into target/modules before these tests run.
        GenericJarModule module = new GenericJarModule(new File("target/modules/network-module.jar").getAbsolutePath()) {
            {
                // Set in the initializer, so the module has its descriptor and peer before
                // addModule sees it.
                desc = config.getModuleDescriptorsForProduct("network")[0];
                setHeavyweightPeer(hostPeer);
            }
        };
        // addModule is declared on HeavyweightPeer and is reached through reflection.
        Method addModule = HeavyweightPeer.class.getDeclaredMethod("addModule", Module.class);
        addModule.setAccessible(true);
        addModule.invoke(hostPeer, module);
        return hostPeer;
    }

    static CommandResponse send(HostPeer hostPeer, Command command) throws Exception {
        // Source and destination are both the peer itself, so the command goes to the module's
        // processors without a remote peer.
        command.setSource(hostPeer.getRemotePeerID());
        Envelope env = new Envelope();
        env.setPayload(command);
        env.setDestination(hostPeer.getRemotePeerID());
        // Waits at most 30 seconds for the response.
        return (CommandResponse) hostPeer.sendEnvelopeAndWait(env, 30000).getPayload();
    }
}
