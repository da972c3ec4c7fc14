/*
 * Keeps one result row as an ordered name-to-value map. fetchResult fills the map from a
 * ResultSet, and toEncodeString writes each field with a type letter and escaped separators. parse
 * clears the map and rebuilds the values with the types those letters name, and a class not in
 * CLASSES comes back as String.
 */
package com.fs.sba.util;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a data set. A row is written as one text line of fields "name:type:value" joined by
 * "|", where the type letter keeps the Java type of the value across the round trip.
 */
public class DataContent {
    /**
     * Each letter's index in TYPES is its class's index in CLASSES, and index 0 has no class
     * because it marks a null value.
     */
    private static final String TYPES = "0SNILFBDT";
    private static final Class<?>[] CLASSES = { null, String.class, BigDecimal.class, Integer.class, Long.class,
            Double.class, Boolean.class, java.sql.Date.class, java.sql.Timestamp.class };
    /**
     * The fields by name, in column order; DataResultSet reads the names from here.
     */
    Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Object get(String name) {
        return values.get(name);
    }

    /**
     * Keeps every column of the current row under its label.
     */
    public void fetchResult(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            // Fields are keyed by column label, so a query alias becomes the field name, and a
            // repeated label keeps the later value at the earlier position.
            values.put(meta.getColumnLabel(i), rs.getObject(i));
        }
    }

    public String toEncodeString() {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, Object> field : values.entrySet()) {
            Object value = field.getValue();
            int type = 1;
            // The search starts after the null slot and stops at the first matching class. An
            // Integer stops at index 3 and is written as I, while an unlisted class runs past the
            // end and is written as S.
            while (value != null && type < CLASSES.length && !CLASSES[type].isInstance(value)) {
                type++;
            }
            line.append(line.length() > 0 ? "|" : "").append(encode(field.getKey())).append(':');
            line.append(value == null ? '0' : TYPES.charAt(type < CLASSES.length ? type : 1)).append(':');
            line.append(value == null ? "" : encode(value.toString()));
        }
        return line.toString();
    }

    public void parse(String line) {
        values.clear();
        for (String field : line.split("\\|")) {
            // With limit 3, "a:S:" still gives three parts with the last one empty, so an empty
            // value works; an empty line gives one part and fails at parts[2].
            String[] parts = field.split(":", 3);
            String text = decode(parts[2]);
            Object value;
            switch (parts[1].charAt(0)) {
                case 'N': value = new BigDecimal(text); break;
                case 'I': value = Integer.valueOf(text); break;
                case 'L': value = Long.valueOf(text); break;
                case 'F': value = Double.valueOf(text); break;
                case 'B': value = Boolean.valueOf(text); break;
                case 'D': value = java.sql.Date.valueOf(text); break;
                case 'T': value = java.sql.Timestamp.valueOf(text); break;
                case '0': value = null; break;
                default: value = text;
            }
            values.put(decode(parts[0]), value);
        }
    }

    private static String encode(String text) {
        // The backslash is doubled first, so the backslashes that the later replacements add are
        // not doubled again; "a|b:c" becomes a\pb\cc.
        return text.replace("\\", "\\\\").replace("|", "\\p").replace(":", "\\c").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String decode(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A trailing lone backslash is kept. Any escaped character other than p, c, n or r
            // stands for itself, which turns a doubled backslash back into one.
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                c = c == 'p' ? '|' : c == 'c' ? ':' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            result.append(c);
        }
        return result.toString();
    }
}
