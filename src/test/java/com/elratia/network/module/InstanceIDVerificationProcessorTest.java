/*
 * Stores one system with ID 4712 in the test database, then sends a verification command for a
 * second system with that same ID to a Host peer that carries the network module. The response
 * array must hold exactly the second system. Setting up the database, building the peer and
 * sending the command all go through the helpers of SystemSynchronizationProcessorTest.
 */
package com.elratia.network.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.network.access.NetworkJDBCDMLoader;
import com.elratia.network.access.jdbc.SystemObjectDMJdbc;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import org.junit.jupiter.api.Test;

/**
 * A registration asks the Host whether one System Instance ID is in use, as RegistrationProcessor
 * sends it: a single object. An ID that a different stored system holds comes back as a clash.
 */
class InstanceIDVerificationProcessorTest {

    @Test
    void singleObjectWhoseIDAnotherSystemHoldsIsReportedAsClash() throws Exception {
        // The database comes from ELRATIA_PG_URL or the default local url, with the network schema
        // loaded, so a reachable PostgreSQL server is needed.
        String url = SystemSynchronizationProcessorTest.databaseWithSchema();

        HostConfig config = (HostConfig) XMLReflector.readObject(XMLUtil.loadXML("004_peer/src/main/resources/hostConfig.xml"));
        String suffix = config.getModuleDescriptorsForProduct("network")[0].getSuffix();
        SystemObjectDMJdbc systemObjectDM = new SystemObjectDMJdbc(url, "NETLIB",
                new SQLManagerHelper(NetworkJDBCDMLoader.XML_MAPPING_RESOURCENAME, true, getClass().getClassLoader()));
        // Renaming the manager with the network module's suffix gives it the registered name that
        // matches the module read from the example hostConfig.xml.
        systemObjectDM.setName(systemObjectDM.getName(), suffix);
        ManagerRegistry.registerManager(systemObjectDM);

        SystemObject stored = new SystemObject();
        stored.setSystemIID(4712);
        // The stored system and the queried one share ID 4712 but differ in hardware key and name,
        // which is what makes the ID count as held by another system.
        stored.setHardwareKey("SYSA-0A1B2C3D4E5F");
        stored.setName("SYSA");
        stored.setAliasName("SYSA");
        systemObjectDM.save(stored);

        HostPeer hostPeer = SystemSynchronizationProcessorTest.hostPeerWithNetworkModule(config);

        // Another system that drew the same ID
        SystemObject other = new SystemObject();
        other.setSystemIID(4712);
        other.setHardwareKey("SYSB-0A1B2C3D4E5F");
        other.setName("SYSB");
        other.setAliasName("SYSB");
        InstanceIDVerificationCommand command = new InstanceIDVerificationCommand();
        command.setVerifyObjects(new Object[] { other });
        Object[] clashes = (Object[]) SystemSynchronizationProcessorTest.send(hostPeer, command).getResponse();

        assertNotNull(clashes);
        assertEquals(1, clashes.length);
        // The clash returned is the queried object (SYSB), not the stored SYSA.
        assertEquals("SYSB", ((SystemObject) clashes[0]).getName());
    }
}
