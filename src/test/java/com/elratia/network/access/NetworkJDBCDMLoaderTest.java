/*
 * Sets up PostgreSQL-backed network managers once for the class and tests them through
 * store-and-read-back cycles. loadManagers builds the JDBC URL, runs each statement of
 * network-schema.sql, then loads managers in two steps: the Unix loader first, then a proxy
 * CommonAM, then the JDBC loader. It caches the host and node managers for the tests.
 * unloadManagers removes what the loaders registered. PacketDistributionDMJdbcTest calls the same
 * two static methods, so changes to them affect both classes.
 */
package com.elratia.network.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.CommonAM;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The network JDBC managers, loaded as the network module loads them on a non-IBM i system
 * (NetworkUnixDMLoader, then NetworkJDBCDMLoader with dbmap.xml), store and read back hosts and
 * nodes in the PostgreSQL database that .ci/run starts.
 */
class NetworkJDBCDMLoaderTest {

    /**
     * Used both as the loaders' library arguments and as the suffix under which the managers are
     * looked up.
     */
    private static final String LIB = "NETLIB";

    private static HostDM hostDM;
    private static NodeDM nodeDM;

    @BeforeAll
    static void loadManagers() throws Exception {
        // A system property wins over the environment variable of the same name, and the local
        // default applies only when both are absent.
        String url = System.getProperty("ELRATIA_PG_URL", System.getenv("ELRATIA_PG_URL"));
        if (url == null) {
            url = "jdbc:postgresql://127.0.0.1:5432/elratia_test";
        }
        // The product's SQL was written for DB2 for i, which converts parameters given as text.
        url += (url.contains("?") ? "&" : "?") + "user=elratia&password=elratia&stringtype=unspecified";

        // The credentials are already in the URL, so getConnection takes no separate user or
        // password.
        try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement();
                InputStream in = NetworkJDBCDMLoaderTest.class.getResourceAsStream("/network-schema.sql")) {
            // The script is cut at every semicolon, so it must not contain a semicolon anywhere
            // except at the end of a statement.
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                // (?m) makes ^ and $ match at each line, so whole "--" comment lines are stripped
                // before the emptiness check. Chunks holding only comments or whitespace, such as
                // the text after the last semicolon, are skipped. A chunk with a statement still
                // runs with its comments in it.
                if (sql.replaceAll("(?m)^--.*$", "").trim().length() > 0) {
                    st.execute(sql);
                }
            }
        }

        new NetworkUnixDMLoader(LIB, LIB).loadAll();
        // The IBM i registers NETWORK.CommonAM (object checks on the IBM i); the JDBC loader only
        // hands it on, so an empty one stands in here.
        ManagerRegistry.registerManager((CommonAM) Proxy.newProxyInstance(CommonAM.class.getClassLoader(),
                new Class[] { CommonAM.class }, (proxy, method, args) -> {
                    // The proxy answers getName with the registry name and hashCode with 1, and
                    // every other method with null. A method with a primitive return type other
                    // than hashCode would therefore throw NullPointerException when called on it.
                    if (method.getName().equals("getName")) {
                        return "NETWORK.CommonAM." + LIB;
                    }
                    return method.getName().equals("hashCode") ? 1 : null;
                }));

        NetworkJDBCDMLoader loader = new NetworkJDBCDMLoader(url, LIB, LIB);
        loader.setEnvironment(1);
        // Runs after the proxy CommonAM is registered, since the JDBC loader hands that manager
        // on.
        loader.loadAll();

        // Fetched only after loadAll, because the helper looks the managers up in the registry by
        // suffix.
        hostDM = NetworkMRHelper.getHostDM(LIB);
        nodeDM = NetworkMRHelper.getNodeDM(LIB);
    }

    @AfterAll
    static void unloadManagers() {
        // what the loaders registered, so that other tests of this JVM meet an empty registry
        ManagerRegistry.removeAll("NETWORK.");
        // These managers do not have the NETWORK. prefix, so removeAll does not reach them and
        // each is removed by name.
        for (String name : new String[] { "COMMON.RelModDM", "COMMON.OS400ProfileDM", "COMMON.SystemInformationDM",
                "COMMON.OS400DataQueueDM", "COMMON.UserIdentityDM" }) {
            ManagerRegistry.removeManager(name);
        }
    }

    /**
     * Builds a fully populated Host from its product IID. For example, 1001 gives name HOSTSYS1001
     * and system IID 1501. Two calls with the same arguments give objects that are equal field by
     * field, which is how read-back rows are compared.
     */
    private static Host host(int piid, int type) {
        Host host = new Host();
        host.setName("HOSTSYS" + piid);
        host.setAliasName("Host " + piid);
        host.setDescription("Host on HOSTSYS");
        host.setType(type);
        host.setProductIIDInt(piid);
        host.setSystemIID(500 + piid);
        host.setPort(7474);
        host.setNotifyPort(4444);
        host.setState(Node.STATE_CONNECTED);
        host.setSNMPAgentAddress("127.0.0.1");
        host.setSNMPEventType(7);
        host.setDoSNMPv3(true);
        host.setProductMetricsCollectionTime("0300");
        host.setProductMetricsPurgeInterval(30);
        host.setPerformanceMetricsDetailsPurgeInterval(14);
        host.setPerformanceMetricsSummaryPurgeInterval(365);
        return host;
    }

    @Test
    void hostsAndNodesAreStoredAndReadBack() throws Exception {
        hostDM.save(host(1001, Host.TYPE_LOCAL));
        hostDM.save(host(1002, Host.TYPE_REMOTE_HOST));

        Node node = new Node();
        node.setName("NODESYS");
        node.setAliasName("Node 2001");
        node.setDescription("Node on NODESYS");
        node.setProductIIDInt(2001);
        node.setType(Node.TYPE_PRIMARY);
        // Ties the node to host 1001, so getListByHost for 1001 returns exactly this node.
        node.setPrimaryHostPIID(1001);
        node.setPort(7473);
        node.setNotifyPort(4443);
        node.setCollectPerformanceMetrics(true);
        nodeDM.save(node);

        Host back = hostDM.get(new ProductIID(1001));
        // Compared with a freshly built Host, so each field host() sets must survive the save and
        // load, as far as Host.equals compares them.
        assertEquals(host(1001, Host.TYPE_LOCAL), back);
        assertEquals("0300", back.getProductMetricsCollectionTime());
        assertEquals(365, back.getPerformanceMetricsSummaryPurgeInterval());

        // local hosts only, then local and remote; the node row is not a host
        assertEquals(1, hostDM.getList(false).length);
        assertEquals(2, hostDM.getList(true).length);

        Node nodeBack = nodeDM.get(new ProductIID(2001));
        assertEquals(node, nodeBack);
        assertEquals(1, nodeDM.getListByHost(new ProductIID(1001), false).length);

        // an update keeps one row
        back.setAliasName("Renamed host");
        hostDM.save(back);
        assertEquals("Renamed host", hostDM.get(new ProductIID(1001)).getAliasName());

        // Both hosts were saved as STATE_CONNECTED, so reading 0 back from the remote host shows
        // the update reached rows of either type.
        hostDM.setAllDisconnected();
        assertEquals(0, hostDM.get(new ProductIID(1002)).getState());

        // deleteAll removes host rows only. The node row must still read back unchanged, and a
        // deleted host is reported as NoDataException rather than null.
        hostDM.deleteAll();
        assertThrows(NoDataException.class, () -> hostDM.get(new ProductIID(1001)));
        assertEquals(node, nodeDM.get(new ProductIID(2001)));
    }

    @Test
    void profileIsLookedUpByItsSystemAndUserName() throws Exception {
        // Two profiles share system IID 700, so the lookup must use the user name as well. It must
        // return QSECOFR's password, not the first one saved.
        for (String user : new String[] { "RBTNETPT", "QSECOFR" }) {
            NetworkProfile profile = new NetworkProfile();
            profile.setSystemIID(700);
            profile.setUserName(user);
            profile.setEncryptedPassword("pw-" + user);
            NetworkMRHelper.getNetworkProfileDM(LIB).save(profile);
        }

        assertEquals("pw-QSECOFR", NetworkMRHelper.getNetworkProfileDM(LIB).get(new SystemIID(700), "QSECOFR").getEncryptedPassword());
    }
}
