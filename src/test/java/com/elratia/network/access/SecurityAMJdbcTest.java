package com.elratia.network.access;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.SecuredObject;
import com.elratia.network.core.busobj.SecuredRole;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SecuredObjectDM;
import com.elratia.network.gui.GuiSecurityHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client's NETGUI check on connecting (NETExplorerFrame.finishConnecting, GuiSecurityHelper)
 * reaches SecurityAMJdbc and the secured object managers over dbmap.xml, on the PostgreSQL schema.
 */
class SecurityAMJdbcTest {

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
    void netguiRightsAreReadThroughTheSecurityMappings() throws Exception {
        // the Host's database holds the secured object headers and the security setup (here: off)
        String url = System.getProperty("ELRATIA_PG_URL", System.getenv("ELRATIA_PG_URL"));
        try (Connection con = DriverManager.getConnection(url != null ? url
                : "jdbc:postgresql://127.0.0.1:5432/elratia_test", "elratia", "elratia");
                Statement st = con.createStatement()) {
            // NETGUI is the function object the client checks when it connects.
            st.execute("insert into netlib.rbnsoh (sohname, sohdescription, sohtype) values ('NETGUI', 'Network GUI', 2)");
            // 'F' turns security off for the whole Host.
            st.execute("insert into netlib.rbnss (ssusesecurity) values ('F')");
        }

        // with security off a function object gives "use" rights, which isUserChange accepts
        GuiSecurityHelper.getInstance().clearCache();
        // The cache is cleared first, so rights cached by an earlier test cannot be returned
        // instead of the rows just inserted.
        assertEquals(SecuredObject.RIGHTS_USE,
                GuiSecurityHelper.getInstance().getUserRights(new ProductIID(0), "QSECOFR", "NETGUI"));

        // a role's secured objects, as the Security Center's Secured Objects tab creates and reads them
        SecuredRole role = new SecuredRole();
        role.setName("OPERATORS");
        NetworkMRHelper.getSecuredRoleDM(LIB).save(role);
        SecuredObjectDM objectDM = NetworkMRHelper.getSecuredObjectDM(LIB);
        // The objects from createNew are saved unchanged, so the rights read back are the ones
        // createNew gave, exclude.
        objectDM.saveListByRole(role, objectDM.createNew());
        SecuredObject back = objectDM.getListByRole(role.getObjectID())[0];
        assertEquals("NETGUI", back.getName());
        assertEquals(SecuredObject.RIGHTS_EXCLUDE, back.getRights());
    }
}
