// Stands in for the framework class com.fs.bean.util.GlobalConfig.
package com.fs.bean.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Names the database products and tells which one a connection reaches.
 */
public class GlobalConfig {
    public static final String DB2 = "DB2";
    public static final String INFORMIX = "INFORMIX";
    public static final String MYSQL = "MYSQL";
    public static final String ORACLE = "ORACLE";
    public static final String POSTGRES = "POSTGRES";
    public static final String SQLSERVER = "SQLSERVER";

    /**
     * One of the constants, from the product name of the connection's metadata; an unknown
     * product gives its own name.
     */
    public static String getDataSource(Connection conn) {
        String product;
        try {
            product = conn.getMetaData().getDatabaseProductName();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
        String name = product.toUpperCase().replace(" ", "");
        for (String known : new String[] { DB2, INFORMIX, MYSQL, ORACLE, POSTGRES }) {
            if (name.contains(known)) {
                return known;
            }
        }
        return name.contains("SQLSERVER") ? SQLSERVER : product;
    }
}
