// Stands in for the framework class com.fs.bean.EntityData.
package com.fs.bean;

import com.fs.bean.util.GlobalBean;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A row of named values, whose names compare without regard to case, plus child rows.
 */
public class EntityData {
    private GlobalBean global = null;
    private Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private Vector<EntityData> childs = new Vector<EntityData>();

    public void init(GlobalBean global) {
        this.global = global;
        values.clear();
        childs.clear();
    }

    protected GlobalBean getGlobalBean() {
        return global;
    }

    protected void addChild(EntityData child) {
        childs.add(child);
    }

    protected void clearValues() {
        values.clear();
    }

    public Enumeration childs() {
        return childs.elements();
    }

    /**
     * Keeps every column of the current row under its label.
     */
    public void fetchResult(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            values.put(meta.getColumnLabel(i), rs.getObject(i));
        }
    }

    /**
     * Copies the source's values, and its child rows too when withChilds is true.
     */
    public void retain(EntityData source, boolean withChilds) {
        values.putAll(source.values);
        if (withChilds) {
            childs.addAll(source.childs);
        }
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public void setString(String name, String value) {
        values.put(name, value);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = values.get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    public String toString() {
        return getClass().getSimpleName() + values;
    }
}
