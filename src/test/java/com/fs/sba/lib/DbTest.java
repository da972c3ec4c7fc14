package com.fs.sba.lib;

import com.fs.bean.misc.DBConnection;
import com.fs.bean.util.GlobalBean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Statement;

/**
 * Base of the tests: one connection to the SBAV source per test class, and helpers to put rows.
 */
abstract class DbTest {
    static Connection conn;

    @BeforeAll
    static void openConnection() throws Exception {
        conn = DBConnection.getConnection("SBAV");
    }

    @AfterAll
    static void closeConnection() throws Exception {
        conn.close();
    }

    /** Runs each statement on the test connection. */
    static void sql(String... statements) throws Exception {
        try (Statement statement = conn.createStatement()) {
            for (String text : statements) {
                statement.executeUpdate(text);
            }
        }
    }

    /** A global whose system date is the given dd/MM/yyyy text. */
    static GlobalBean global(String systemdate) {
        GlobalBean global = new GlobalBean();
        global.setFsVar("fsSystemDate", systemdate);
        return global;
    }

    static Date date(String yyyymmdd) {
        return Date.valueOf(yyyymmdd);
    }
}
