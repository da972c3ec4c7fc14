package com.fs.sba.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide cache that the optimize and cache methods fill and the lookups read. Putting
 * null forgets the key.
 */
public class DataManager {
    private static final Map<String, Object> G_data = new ConcurrentHashMap<String, Object>();

    public static Object get(String key) {
        return G_data.get(key);
    }

    public static void put(String key, Object value) {
        if (value == null) {
            G_data.remove(key);
        } else {
            G_data.put(key, value);
        }
    }
}
