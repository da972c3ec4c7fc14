package com.fs.sba.struct;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A share's margin and trading row of tcmst, cached by share code and type.
 */
public class TCMST {
    public String s_sharecode = null;
    public String s_type = null;
    public BigDecimal s_margrate = null;
    public String s_canbuy = null;
    public String s_cansell = null;

    public void fetchResult(ResultSet rs) throws SQLException {
        s_sharecode = rs.getString("s_sharecode");
        s_type = rs.getString("s_type");
        s_margrate = rs.getBigDecimal("s_margrate");
        s_canbuy = rs.getString("s_canbuy");
        s_cansell = rs.getString("s_cansell");
    }
}
