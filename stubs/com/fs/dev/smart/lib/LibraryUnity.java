// Stands in for the framework class com.fs.dev.smart.lib.LibraryUnity.
package com.fs.dev.smart.lib;

import com.fs.bean.misc.Trace;
import com.fs.bean.util.GlobalBean;
import com.fs.interfaces.RelatableInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of the libraries: holds the caller's global.
 */
public class LibraryUnity implements RelatableInterface {
    private GlobalBean global = null;

    public LibraryUnity() {
    }

    /**
     * Takes the parent's global.
     */
    public LibraryUnity(RelatableInterface parent) {
        setGlobalBean(parent.getGlobal());
    }

    public void setGlobalBean(GlobalBean global) {
        this.global = global;
    }

    public GlobalBean getGlobal() {
        return global;
    }

    /**
     * Closes the result set and its statement; null is ignored.
     */
    public void close(ResultSet rs) throws SQLException {
        if (rs == null) {
            return;
        }
        Statement statement = rs.getStatement();
        rs.close();
        if (statement != null) {
            statement.close();
        }
    }

    public void dumpLog(String text) {
        Trace.info(this, text);
    }

    public String fetchVersion() {
        return LibraryUnity.class + "=$Revision$\n";
    }
}
