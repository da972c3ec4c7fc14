/*
 * Holds one customer margin adjustment row. fetchResult copies each column of the ResultSet's
 * current row into the public field with the same name, so the query must select all eight columns
 * under these labels or the getter throws SQLException.
 */
package com.fs.sba.struct;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A customer margin rate row of tcmr, cached by account type and customer code.
 */
public class TCMR {
    public String s_custacct = null;
    public String s_custcode = null;
    /**
     * getBigDecimal leaves a rate null when its column is SQL NULL, so a reader must check for
     * null before using it in arithmetic.
     */
    public BigDecimal s_adjustinitialrate = null;
    public BigDecimal s_adjustcallrate = null;
    public BigDecimal s_adjforcesellrate = null;
    public BigDecimal s_sadjustinitialrate = null;
    public BigDecimal s_sadjustcallrate = null;
    public BigDecimal s_sadjforcesellrate = null;

    public void fetchResult(ResultSet rs) throws SQLException {
        s_custacct = rs.getString("s_custacct");
        s_custcode = rs.getString("s_custcode");
        s_adjustinitialrate = rs.getBigDecimal("s_adjustinitialrate");
        s_adjustcallrate = rs.getBigDecimal("s_adjustcallrate");
        s_adjforcesellrate = rs.getBigDecimal("s_adjforcesellrate");
        s_sadjustinitialrate = rs.getBigDecimal("s_sadjustinitialrate");
        s_sadjustcallrate = rs.getBigDecimal("s_sadjustcallrate");
        s_sadjforcesellrate = rs.getBigDecimal("s_sadjforcesellrate");
    }
}
