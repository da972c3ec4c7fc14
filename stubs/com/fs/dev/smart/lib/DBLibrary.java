// Stands in for the framework class com.fs.dev.smart.lib.DBLibrary.
package com.fs.dev.smart.lib;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.GlobalBean;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Reads the system settings of table tcc2.
 */
public class DBLibrary extends LibraryUnity {
    public DBLibrary(GlobalBean global) {
        setGlobalBean(global);
    }

    public String getTCC2String(Connection conn, String code, String subcode) throws Exception {
        return getTCC2String(conn, code, subcode, null);
    }

    /**
     * With a date, the setting in force on it (both bounds inclusive); else the latest one. Null
     * when none.
     */
    public String getTCC2String(Connection conn, String code, String subcode, java.sql.Date date) throws Exception {
        KnSQL knsql = new KnSQL(this);
        knsql.append("select s_value from tcc2 where s_code = ?code and s_subcode = ?subcode ");
        if (date != null) {
            knsql.append("and s_effdate <= ?pdate and s_enddate >= ?pdate ");
            knsql.setParameter("pdate", date);
        }
        knsql.append("order by s_effdate desc");
        knsql.setParameter("code", code);
        knsql.setParameter("subcode", subcode);
        ResultSet rs = knsql.executeQuery(conn);
        try {
            return rs.next() ? rs.getString("s_value") : null;
        } finally {
            close(rs);
        }
    }
}
