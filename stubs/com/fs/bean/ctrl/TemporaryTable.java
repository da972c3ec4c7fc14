// Stands in for the framework class com.fs.bean.ctrl.TemporaryTable.
package com.fs.bean.ctrl;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A temporary table of the connection's session, described column by column or read from an
 * existing table.
 */
public class TemporaryTable {
    private String tablename;
    private List<String> columns = new ArrayList<String>();

    public TemporaryTable(String tablename) {
        this.tablename = tablename;
    }

    public void addSchema(String name, int type) {
        addSchema(name, type, 0, 0);
    }

    public void addSchema(String name, int type, int size) {
        addSchema(name, type, size, 0);
    }

    /**
     * A size of zero, or one beyond what the type takes, leaves the type without a length.
     */
    public void addSchema(String name, int type, int size, int scale) {
        String sqltype;
        if (type == Types.VARCHAR || type == Types.CHAR) {
            sqltype = size > 0 && size <= 10485760 ? "varchar(" + size + ")" : "varchar";
        } else if (type == Types.DECIMAL || type == Types.NUMERIC) {
            sqltype = size > 0 && size <= 1000 ? "numeric(" + size + "," + scale + ")" : "numeric";
        } else {
            sqltype = JDBCType.valueOf(type).getName();
        }
        columns.add(name + " " + sqltype);
    }

    /**
     * Takes the columns of an existing table, in its order.
     */
    public void read(Connection conn, String table) throws Exception {
        try (Statement statement = conn.createStatement();
             ResultSet rs = statement.executeQuery("select * from " + table + " where 1 = 0")) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                addSchema(meta.getColumnName(i), meta.getColumnType(i), meta.getPrecision(i), meta.getScale(i));
            }
        }
    }

    /**
     * Creates the table on the connection and returns its name.
     */
    public String create(Connection conn) throws Exception {
        try (Statement statement = conn.createStatement()) {
            statement.executeUpdate("create temporary table " + tablename + " (" + String.join(",", columns) + ")");
        }
        return tablename;
    }
}
