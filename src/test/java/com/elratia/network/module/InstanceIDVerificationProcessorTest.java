package com.elratia.network.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.module.GenericJarModule;
import com.elratia.common.tl.module.Module;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.access.NetworkJDBCDMLoader;
import com.elratia.network.access.jdbc.SystemObjectDMJdbc;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * A registration asks the Host whether one System Instance ID is in use, as RegistrationProcessor
 * sends it: a single object. An ID that a different stored system holds comes back as a clash.
 */
class InstanceIDVerificationProcessorTest {

    @Test
    void singleObjectWhoseIDAnotherSystemHoldsIsReportedAsClash() throws Exception {
        String url = System.getProperty("ELRATIA_PG_URL", System.getenv("ELRATIA_PG_URL"));
        if (url == null) {
            url = "jdbc:postgresql://127.0.0.1:5432/elratia_test";
        }
        url += (url.contains("?") ? "&" : "?") + "user=elratia&password=elratia&stringtype=unspecified";
        try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
            st.execute(new String(getClass().getResourceAsStream("/network-schema.sql").readAllBytes(), StandardCharsets.UTF_8));
        }

        HostConfig config = (HostConfig) XMLReflector.readObject(XMLUtil.loadXML("004_peer/src/main/resources/hostConfig.xml"));
        String suffix = config.getModuleDescriptorsForProduct("network")[0].getSuffix();
        SystemObjectDMJdbc systemObjectDM = new SystemObjectDMJdbc(url, "NETLIB",
                new SQLManagerHelper(NetworkJDBCDMLoader.XML_MAPPING_RESOURCENAME, true, getClass().getClassLoader()));
        systemObjectDM.setName(systemObjectDM.getName(), suffix);
        ManagerRegistry.registerManager(systemObjectDM);

        SystemObject stored = new SystemObject();
        stored.setSystemIID(4712);
        stored.setHardwareKey("SYSA-0A1B2C3D4E5F");
        stored.setName("SYSA");
        stored.setAliasName("SYSA");
        systemObjectDM.save(stored);

        Constructor<HostPeer> constructor = HostPeer.class.getDeclaredConstructor(PeerDescriptor.class, HostConfig.class);
        constructor.setAccessible(true);
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        HostPeer hostPeer = constructor.newInstance(new PeerDescriptor("127.0.0.1", port, 1, "Linux"), config);
        GenericJarModule module = new GenericJarModule(new File("target/modules/network-module.jar").getAbsolutePath()) {
            {
                desc = config.getModuleDescriptorsForProduct("network")[0];
                setHeavyweightPeer(hostPeer);
            }
        };
        Method addModule = HeavyweightPeer.class.getDeclaredMethod("addModule", Module.class);
        addModule.setAccessible(true);
        addModule.invoke(hostPeer, module);

        // Another system that drew the same ID
        SystemObject other = new SystemObject();
        other.setSystemIID(4712);
        other.setHardwareKey("SYSB-0A1B2C3D4E5F");
        other.setName("SYSB");
        other.setAliasName("SYSB");
        InstanceIDVerificationCommand command = new InstanceIDVerificationCommand();
        command.setVerifyObjects(new Object[] { other });
        command.setSource(hostPeer.getRemotePeerID());
        Envelope env = new Envelope();
        env.setPayload(command);
        env.setDestination(hostPeer.getRemotePeerID());
        Object[] clashes = (Object[]) ((CommandResponse) hostPeer.sendEnvelopeAndWait(env, 30000).getPayload()).getResponse();

        assertNotNull(clashes);
        assertEquals(1, clashes.length);
        assertEquals("SYSB", ((SystemObject) clashes[0]).getName());
    }
}
