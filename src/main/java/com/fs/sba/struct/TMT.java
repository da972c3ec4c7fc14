/*
 * Holds one row of tmt, which fetchResult reads by column label. getKeyable builds a text key from
 * four of its seven fields.
 */
package com.fs.sba.struct;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A matching row of tmt.
 */
public class TMT {
    public String s_tableclass = null;
    public String s_reftype = null;
    public String s_purpose = null;
    public String s_loctype = null;
    public String s_sharenetflag = null;
    public String s_inflag = null;
    public String s_match_set = null;

    public void fetchResult(ResultSet rs) throws SQLException {
        s_tableclass = rs.getString("s_tableclass");
        s_reftype = rs.getString("s_reftype");
        s_purpose = rs.getString("s_purpose");
        s_loctype = rs.getString("s_loctype");
        s_sharenetflag = rs.getString("s_sharenetflag");
        s_inflag = rs.getString("s_inflag");
        s_match_set = rs.getString("s_match_set");
    }

    /**
     * The cache key tableclass-reftype-purpose-loctype.
     */
    public String getKeyable() {
        // String concatenation writes a null field as "null", so tableclass T, reftype R, purpose
        // P and a null loctype give the key "T-R-P-null".
        return s_tableclass + "-" + s_reftype + "-" + s_purpose + "-" + s_loctype;
    }
}
