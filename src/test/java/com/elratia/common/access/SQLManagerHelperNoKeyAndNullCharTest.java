/*
 * Checks two things in SQLManagerHelper against PostgreSQL. First, loadArray turns a char column
 * holding SQL NULL into a blank char. Second, updateObject throws SQLException for a bean whose
 * mapping marks no primary key, and every stored row stays as it was. Rows are inserted directly
 * with SQL and loaded back into Tagged beans, one per row.
 */
package com.elratia.common.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/**
 * A mapping without a primary key is never updated (no update without WHERE), and a char column
 * holding SQL NULL loads as a blank.
 */
class SQLManagerHelperNoKeyAndNullCharTest {

    public static class Tagged {
        private int id;
        private char code;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public char getCode() {
            return code;
        }

        public void setCode(char code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * No mapping carries pk="true", so the helper has no key column it could put in an update's
     * WHERE clause.
     */
    private static final String MAPPING = "<database-mappings><association class=\"" + Tagged.class.getName()
            + "\" table=\"sqlhelper_tag\"><mapping field=\"tid\" method=\"setId\" type=\"int\"/>"
            + "<mapping field=\"tcode\" method=\"setCode\" type=\"char\"/>"
            + "<mapping field=\"tname\" method=\"setName\" type=\"String\"/></association></database-mappings>";

    @Test
    void noKeyUpdateIsRefusedAndNullCharLoadsAsBlank() throws Exception {
        String url = System.getProperty("ELRATIA_PG_URL", System.getenv("ELRATIA_PG_URL"));
        if (url == null) {
            url = "jdbc:postgresql://127.0.0.1:5432/elratia_test";
        }
        SQLManagerHelper helper = new SQLManagerHelper(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(MAPPING.getBytes(StandardCharsets.UTF_8))));

        try (Connection con = DriverManager.getConnection(url, "elratia", "elratia"); Statement st = con.createStatement()) {
            st.execute("drop table if exists sqlhelper_tag");
            // The table has no primary key either, and tcode may be NULL.
            st.execute("create table sqlhelper_tag (tid integer, tcode char(1), tname varchar(10))");
            // Row 2 stores NULL in tcode, which is the value the blank check reads.
            st.execute("insert into sqlhelper_tag values (1, 'A', 'one'), (2, null, 'two')");

            // Ordering by tid puts tid 1 at index 0 and tid 2 at index 1, which the assertions
            // below rely on.
            Object[] rows = helper.loadArray(new Tagged(), "select tid, tcode, tname from sqlhelper_tag order by tid",
                    con, false);
            assertEquals(2, rows.length);
            assertEquals('A', ((Tagged) rows[0]).getCode());
            assertEquals(' ', ((Tagged) rows[1]).getCode());

            Tagged changed = (Tagged) rows[0];
            changed.setName("changed");
            // The refused update must leave the table untouched. Reading the names back must give
            // "one;two;" and not "changed;two;", whichever row an unrestricted update would have
            // hit.
            assertThrows(SQLException.class, () -> helper.updateObject(con, changed, null));
            try (ResultSet rs = st.executeQuery("select tname from sqlhelper_tag order by tid")) {
                StringBuilder names = new StringBuilder();
                while (rs.next()) {
                    names.append(rs.getString(1)).append(';');
                }
                assertEquals("one;two;", names.toString());
            }
            st.execute("drop table sqlhelper_tag");
        }
    }
}
