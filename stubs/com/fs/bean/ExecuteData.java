// Stands in for the framework class com.fs.bean.ExecuteData.
package com.fs.bean;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;
import com.fs.interfaces.RelatableInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An EntityData that runs its KnSQL: retrieve keeps the first row as its own values, collect
 * makes every row a child.
 */
public class ExecuteData extends EntityData {
    private RelatableInterface relatable = null;
    private KnSQL knsql = null;

    public void setRelatable(RelatableInterface relatable) {
        this.relatable = relatable;
    }

    public void init(GlobalBean global) {
        super.init(global);
        knsql = new KnSQL(relatable);
    }

    public KnSQL getKnSQL() {
        return knsql;
    }

    public void setKnSQL(KnSQL knsql) {
        this.knsql = knsql;
    }

    /**
     * Replaces the values with the first row's columns and returns the row count.
     */
    public int retrieve(Connection conn) throws Exception {
        clearValues();
        int rows = 0;
        ResultSet rs = knsql.executeQuery(conn);
        try {
            while (rs.next()) {
                if (rows++ == 0) {
                    fetchResult(rs);
                }
            }
        } finally {
            rs.getStatement().close();
        }
        return rows;
    }

    /**
     * Adds each row as a child ExecuteData and returns the row count.
     */
    public int collect(Connection conn) throws Exception {
        int rows = 0;
        ResultSet rs = knsql.executeQuery(conn);
        try {
            while (rs.next()) {
                ExecuteData row = new ExecuteData();
                row.init(getGlobalBean());
                row.fetchResult(rs);
                addChild(row);
                rows++;
            }
        } finally {
            rs.getStatement().close();
        }
        return rows;
    }

    /**
     * Runs what the global's fs action names: retrieve or collect.
     */
    public int execute(Connection conn) throws Exception {
        String action = getGlobalBean() == null ? null : getGlobalBean().getFsAction();
        if ("retrieve".equals(action)) {
            return retrieve(conn);
        }
        if ("collect".equals(action)) {
            return collect(conn);
        }
        throw new SQLException("Unknown action " + action);
    }
}
