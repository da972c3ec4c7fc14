// Stands in for the framework class com.fs.bean.misc.KnSQL.
package com.fs.bean.misc;

import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL text with named parameters written as ?name. A name may stand several times; each place is
 * bound in order, and a null value binds SQL NULL.
 */
public class KnSQL {
    private static final Pattern PARAMETER = Pattern.compile("\\?([A-Za-z0-9_]+)");
    private RelatableInterface relatable = null;
    private StringBuilder text = new StringBuilder();
    private Map<String, Object> parameters = new HashMap<String, Object>();

    public KnSQL() {
    }

    public KnSQL(RelatableInterface relatable) {
        this.relatable = relatable;
    }

    public void append(String sql) {
        text.append(sql);
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public void clear() {
        text.setLength(0);
        parameters.clear();
    }

    private PreparedStatement prepare(Connection conn) throws SQLException {
        Matcher matcher = PARAMETER.matcher(text);
        PreparedStatement statement = conn.prepareStatement(matcher.replaceAll("?"));
        matcher.reset();
        for (int index = 1; matcher.find(); index++) {
            String name = matcher.group(1);
            if (!parameters.containsKey(name)) {
                statement.close();
                throw new SQLException("Parameter not set: " + name);
            }
            Object value = parameters.get(name);
            if (value == null) {
                statement.setNull(index, Types.NULL);
            } else if (value instanceof java.sql.Date) {
                statement.setDate(index, (java.sql.Date) value);
            } else if (value instanceof String) {
                statement.setString(index, (String) value);
            } else {
                statement.setObject(index, value);
            }
        }
        return statement;
    }

    public ResultSet executeQuery(Connection conn) throws SQLException {
        return prepare(conn).executeQuery();
    }

    public int executeUpdate(Connection conn) throws SQLException {
        try (PreparedStatement statement = prepare(conn)) {
            return statement.executeUpdate();
        }
    }
}
