/*
 * Checks that SecuredObjectDMJdbc still resolves a header inserted after it filled its header
 * cache. The test writes headers straight into the rbnsoh table over JDBC, calls createNew between
 * two inserts so that only the first header is in the cache, then saves a role's secured object
 * pointing at the later header. Reading that object back by role and by its own ID must both give
 * the later header's name.
 */
package com.elratia.network.access;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.network.core.busobj.SecuredObject;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SecuredObjectDM;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SecuredObjectDMJdbc caches the secured object headers; a header added after the cache was filled
 * is still found for the objects that refer to it.
 */
class SecuredObjectHeaderCacheTest {

    /**
     * Library name used for every data manager lookup in the test.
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

    @Test
    void objectsOfAHeaderAddedAfterTheCacheWasFilledAreRead() throws Exception {
        SecuredObjectDM objectDM = NetworkMRHelper.getSecuredObjectDM(LIB);
        // A system property wins over the environment variable of the same name; with neither set,
        // a local default database is used.
        String url = System.getProperty("ELRATIA_PG_URL", System.getenv("ELRATIA_PG_URL"));
        int headerOID;
        try (Connection con = DriverManager.getConnection(url != null ? url
                : "jdbc:postgresql://127.0.0.1:5432/elratia_test", "elratia", "elratia");
                Statement st = con.createStatement()) {
            st.execute("insert into netlib.rbnsoh (sohname, sohdescription, sohtype) values ('NETRPT', 'Reports', 2)");
            // the header cache is filled here, before the next header exists
            objectDM.createNew();
            // Inserted after createNew, so this header cannot be in the cache that call filled.
            st.execute("insert into netlib.rbnsoh (sohname, sohdescription, sohtype) values ('NETMAP', 'Map Center', 2)");
            // The OID is assigned by the database, so it is read back rather than assumed.
            try (ResultSet rs = st.executeQuery("select sohoid from netlib.rbnsoh where sohname = 'NETMAP'")) {
                rs.next();
                headerOID = rs.getInt(1);
            }
        }

        SecuredRole role = new SecuredRole();
        role.setName("MAPPERS");
        // Saving gives the role the object ID that getListByRole is queried with below.
        NetworkMRHelper.getSecuredRoleDM(LIB).save(role);
        SecuredObject object = new SecuredObject();
        // Only the header OID links this object to NETMAP; its name is expected to come from the
        // header on reading.
        object.setHeaderOID(headerOID);
        object.setRights(SecuredObject.RIGHTS_USE);
        objectDM.saveListByRole(role, new SecuredObject[] { object });

        // The name is checked on both read paths, by role and by object ID, since each must find
        // the header added after the cache was filled.
        assertEquals("NETMAP", objectDM.getListByRole(role.getObjectID())[0].getName());
        assertEquals("NETMAP", objectDM.get(object.getObjectID()).getName());
    }
}
