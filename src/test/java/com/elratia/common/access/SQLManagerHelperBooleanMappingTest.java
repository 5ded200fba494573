/*
 * Checks against a live PostgreSQL database how SQLManagerHelper stores a boolean field whose
 * mapping gives no booleanTrue or booleanFalse values. The XML mapping is parsed into a DOM
 * document and handed to the helper. The test then creates a char(1) table, inserts two Flagged
 * beans through insertObject and reads the column back in key order. The table is dropped first,
 * so one left behind by an earlier failed run does not get in the way.
 */
package com.elratia.common.access;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * A boolean mapping that leaves out booleanTrue/booleanFalse stores the default "T"/"F".
 */
class SQLManagerHelperBooleanMappingTest {

    /**
     * Bean bound to table sqlhelper_flag. The mapping names it through Flagged.class.getName(), so
     * the nested binary name, with '$' before Flagged, is what the association's class attribute
     * holds.
     */
    public static class Flagged {
        private int id;
        private boolean active;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    /**
     * fid is the int primary key; factive is typed boolean and carries no booleanTrue or
     * booleanFalse attribute, which is the case under test.
     */
    private static final String MAPPING = "<database-mappings><association class=\"" + Flagged.class.getName()
            + "\" table=\"sqlhelper_flag\"><mapping field=\"fid\" method=\"setId\" type=\"int\" pk=\"true\"/>"
            + "<mapping field=\"factive\" method=\"setActive\" type=\"boolean\"/></association></database-mappings>";

    @Test
    void booleansWithoutMappingValuesAreStoredAsTF() throws Exception {
        // The system property wins, then the environment variable. When both are unset,
        // getProperty returns null and the local default below is used.
        String url = System.getProperty("ELRATIA_PG_URL", System.getenv("ELRATIA_PG_URL"));
        if (url == null) {
            url = "jdbc:postgresql://127.0.0.1:5432/elratia_test";
        }
        SQLManagerHelper helper = new SQLManagerHelper(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(MAPPING.getBytes(StandardCharsets.UTF_8))));

        try (Connection con = DriverManager.getConnection(url, "elratia", "elratia"); Statement st = con.createStatement()) {
            st.execute("drop table if exists sqlhelper_flag");
            st.execute("create table sqlhelper_flag (fid integer primary key, factive char(1))");
            // Row 1 is active and row 2 is not, so reading in fid order should give "T" then "F".
            for (int i = 1; i <= 2; i++) {
                Flagged f = new Flagged();
                f.setId(i);
                f.setActive(i == 1);
                helper.insertObject(f, null, con, false);
            }
            try (ResultSet rs = st.executeQuery("select factive from sqlhelper_flag order by fid")) {
                StringBuilder stored = new StringBuilder();
                while (rs.next()) {
                    stored.append(rs.getString(1));
                }
                // The two one-character values are joined in fid order, so a correct run builds
                // exactly "TF".
                assertEquals("TF", stored.toString());
            }
            st.execute("drop table sqlhelper_flag");
        }
    }
}
