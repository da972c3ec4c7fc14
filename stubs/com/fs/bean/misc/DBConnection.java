// Stands in for the framework class com.fs.bean.misc.DBConnection.
package com.fs.bean.misc;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens a connection for a named data source, whose url, user and password are read from
 * dbconnection.properties on the classpath.
 */
public class DBConnection {
    public static Connection getConnection(String name) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = DBConnection.class.getResourceAsStream("/dbconnection.properties")) {
            settings.load(in);
        }
        String url = settings.getProperty(name + ".url");
        if (url == null) {
            throw new SQLException("Unknown data source " + name);
        }
        return DriverManager.getConnection(url, settings.getProperty(name + ".user"), settings.getProperty(name + ".password"));
    }
}
