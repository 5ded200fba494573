/*
 * Tests the packet name filter of PacketDistributionDMJdbc against real rows. It reuses
 * NetworkJDBCDMLoaderTest's static setup and teardown for the managers and the schema. It then
 * inserts a system, a product with a packet prefix, two packet headers and one distribution for
 * each header directly with SQL. The expected packet name is the prefix RBT followed by the packet
 * number 42 padded to ten digits, so the filter must keep packet 42 and drop packet 41.
 */
package com.elratia.network.access;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterFieldConstants;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.network.core.dm.NetworkMRHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The distribution queue's data set, read through PacketDistributionDMJdbc on the PostgreSQL
 * schema with the filters that getFilterFields offers.
 */
class PacketDistributionDMJdbcTest {

    private static final String LIB = "NETLIB";

    @BeforeAll
    static void loadManagers() throws Exception {
        // The schema script runs again here, and these inserts go to the tables it creates.
        NetworkJDBCDMLoaderTest.loadManagers();
    }

    @AfterAll
    static void unloadManagers() {
        NetworkJDBCDMLoaderTest.unloadManagers();
    }

    @Test
    void packetNameFilterSelectsTheDistributionsOfThatPacket() throws Exception {
        // Unlike the shared setup, this URL carries no credentials or stringtype option. The user
        // and password are passed separately, and the statements below use only literals, with no
        // parameters.
        String url = System.getProperty("ELRATIA_PG_URL", System.getenv("ELRATIA_PG_URL"));
        try (Connection con = DriverManager.getConnection(url != null ? url
                : "jdbc:postgresql://127.0.0.1:5432/elratia_test", "elratia", "elratia");
                Statement st = con.createStatement()) {
            // the product's packet prefix, a column of the IBM i's product table that dbmap.xml does not map
            st.execute("alter table netlib.rbnprd add column prdprc varchar(3) default ''");
            // System IID 5 is the one the product row points to through prdsiid. It is how the
            // distribution's destination name resolves to NODESYS.
            st.execute("insert into netlib.rbncs (cssiid, csname, csishost) values (5, 'NODESYS', 0)");
            st.execute("insert into netlib.rbnprd (prdpiid, prddesc, prdsiid, prdprc) values (2001, 'Robot Schedule', 5, 'RBT')");
            st.execute("insert into netlib.rbnpkh (pkhoid, pkhdesc, pkhlegacy) values (41, 'Calendars', '0'), (42, 'Jobs', '0')");
            // Both distributions target product 2001 and differ only in their header, 41 or 42, so
            // only the packet name filter can tell them apart.
            st.execute("insert into netlib.rbnpkd (pkdpkhoid, pkdsiid, pkdprdpiid, pkdinsdt, pkdlegacy, pkdstatus, pkdisnow) values "
                    + "(41, -11, 2001, current_timestamp, '0', 2, '0'), (42, -11, 2001, current_timestamp, '0', 2, '0')");
        }

        DataFilter filter = new DataFilter(0, new FilterCriteria[] {
                new FilterCriteria("getPacketName", "RBT0000000042", FilterFieldConstants.OPERATOR_EQUALS) });
        DataSet<?> dataSet = NetworkMRHelper.getPacketDistributionDM(LIB).getDataSet(null, filter, null);
        try {
            assertEquals(1, dataSet.size());
            PacketDistribution pd = (PacketDistribution) dataSet.get(0, 1)[0];
            assertEquals("RBT0000000042", pd.getPacketName());
            assertEquals("NODESYS", pd.getDestinationName());
        } finally {
            // Closed in finally, so the data set is released even when an assertion fails.
            dataSet.close();
        }
    }
}
