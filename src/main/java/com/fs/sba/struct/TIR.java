/*
 * Holds one interest rate row. fetchResult reads each column of the ResultSet's current row by
 * label into the same-named field, so the query must alias the package dates as
 * as_effdate/as_enddate and the customer dates as bs_effdate/bs_enddate.
 */
package com.fs.sba.struct;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An interest rate row of tirpackagetype joined with tir; as_ dates are the package's, bs_ the customer's.
 */
public class TIR {
    public String s_inttype = null;
    public BigDecimal s_intrate1 = null;
    public java.sql.Date as_effdate = null;
    public java.sql.Date as_enddate = null;
    public String s_custacct = null;
    public String s_custcode = null;
    public java.sql.Date bs_effdate = null;
    public java.sql.Date bs_enddate = null;

    public void fetchResult(ResultSet rs) throws SQLException {
        s_inttype = rs.getString("s_inttype");
        s_intrate1 = rs.getBigDecimal("s_intrate1");
        // getDate gives null when a date column is SQL NULL, and the field keeps that null.
        as_effdate = rs.getDate("as_effdate");
        as_enddate = rs.getDate("as_enddate");
        s_custacct = rs.getString("s_custacct");
        s_custcode = rs.getString("s_custcode");
        bs_effdate = rs.getDate("bs_effdate");
        bs_enddate = rs.getDate("bs_enddate");
    }
}
