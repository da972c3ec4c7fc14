package com.fs.sba.struct;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A share margin rate row of tsm with its dates.
 */
public class TSM {
    public String s_type = null;
    public String s_sharecode = null;
    public java.sql.Date s_effdate = null;
    public java.sql.Date s_enddate = null;
    public BigDecimal s_margrate = null;

    public void fetchResult(ResultSet rs) throws SQLException {
        s_type = rs.getString("s_type");
        s_sharecode = rs.getString("s_sharecode");
        s_effdate = rs.getDate("s_effdate");
        s_enddate = rs.getDate("s_enddate");
        s_margrate = rs.getBigDecimal("s_margrate");
    }

    /**
     * The cache key type-sharecode, such as "MR-PTT".
     */
    public String getKeyable() {
        return s_type + "-" + s_sharecode;
    }
}
