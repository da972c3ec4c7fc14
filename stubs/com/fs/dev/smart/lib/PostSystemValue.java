// Stands in for the framework class com.fs.dev.smart.lib.PostSystemValue.
package com.fs.dev.smart.lib;

import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.smart.utils.FsUtility;

import java.sql.Connection;

/**
 * The values of a posting run: the posting date and the cash account types.
 */
public class PostSystemValue {
    public java.sql.Date KNDATE = null;
    public String CASH_ACCTYPE = null;

    /**
     * Null without a connection; else KNDATE is the global's system date and CASH_ACCTYPE the
     * setting CASH_ACCTYPE/CENTER.
     */
    public static PostSystemValue getInstance(GlobalBean global, BeanUtility butil, DBLibrary dblib, Connection conn, Object source) {
        if (conn == null) {
            return null;
        }
        PostSystemValue ps = new PostSystemValue();
        try {
            ps.KNDATE = global == null ? null : FsUtility.strToDate(global.getFsSystemdate(), "dd/MM/yyyy");
            ps.CASH_ACCTYPE = (dblib == null ? new DBLibrary(global) : dblib).getTCC2String(conn, "CASH_ACCTYPE", "CENTER");
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        return ps;
    }
}
