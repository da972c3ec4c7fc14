/*
 * Holds one share price row. fetchResult copies the share code and the close, bid and offer prices
 * by column label, and a price stays null when its column is SQL NULL.
 */
package com.fs.sba.struct;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A price row of tsp.
 */
public class TSP {
    public String s_sharecode = null;
    public BigDecimal s_closeprice = null;
    public BigDecimal s_bidprice = null;
    public BigDecimal s_offerprice = null;

    public void fetchResult(ResultSet rs) throws SQLException {
        s_sharecode = rs.getString("s_sharecode");
        s_closeprice = rs.getBigDecimal("s_closeprice");
        s_bidprice = rs.getBigDecimal("s_bidprice");
        s_offerprice = rs.getBigDecimal("s_offerprice");
    }
}
