package com.fs.sba.util;

import org.h2.tools.SimpleResultSet;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of DataContent rows read as a java.sql.ResultSet; its columns are every name that the
 * rows hold, and a row without a name reads null there.
 */
public class DataResultSet extends SimpleResultSet {
    public DataResultSet(List<DataContent> rows) {
        List<String> names = new ArrayList<String>();
        for (DataContent row : rows) {
            for (String name : row.values.keySet()) {
                if (!names.contains(name)) {
                    names.add(name);
                    addColumn(name, Types.JAVA_OBJECT, 0, 0);
                }
            }
        }
        for (DataContent row : rows) {
            Object[] values = new Object[names.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(names.get(i));
            }
            addRow(values);
        }
    }
}
