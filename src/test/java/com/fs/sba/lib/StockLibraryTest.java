/*
 * Checks StockLibrary's margin rates, close prices, tradability, matching tables and share
 * information. Most lookups read DataManager caches that optimize, or the narrower optimizeTSP and
 * optimizeTCMST, fill for the posting date. clearCaches empties those keys before each test, so a
 * test that runs no optimize exercises the path that reads tables directly, and the caches of one
 * test cannot answer in another. Rows are inserted per test through DbTest.sql.
 */
package com.fs.sba.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.smart.db.SharecodeContent;
import com.fs.dev.smart.db.TNVTFContent;
import com.fs.dev.smart.lib.PostSystemValue;
import com.fs.sba.template.JPoster;
import com.fs.sba.util.DataManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Date;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

class StockLibraryTest extends DbTest {
    /**
     * Posting date of the tests; it matches the "23/11/2011" system date of lib.
     */
    static final Date DAY = date("2011-11-23");
    /**
     * Effective and end dates for all of 2011, spliced into the inserts so those rows are in force
     * on DAY.
     */
    static final String YEAR = "'2011-01-01', '2011-12-31'";
    /**
     * JUnit builds a new test instance per test, so each test starts with a new library.
     */
    StockLibrary lib = new StockLibrary(global("23/11/2011"));

    @BeforeEach
    void clearCaches() {
        for (String key : new String[] {"temptcmr", "temptcmst", "temptmt", "temptsm", "temptsp", "table_share_info.dat"})
            DataManager.put(key, null);
    }

    void optimize() throws Exception {
        // The postdate entry chooses the day the caches are filled for; tradabilityRules shows
        // PS.KNDATE taking its place when it is absent.
        lib.optimize(conn, conn, Collections.singletonMap("postdate", DAY), "tso", "01");
    }

    /** PTT and SCB of market 1 on boards L and F, BOND of market 2 on board M. */
    static void shares() throws Exception {
        // PTT and SCB share market 1 but differ by board; BOND is the only share of market 2.
        sql("delete from tst", "delete from tmst", "delete from tmst2",
            "insert into tst (s_shareid, s_sharecode, s_board) values ('1', 'PTT', 'L'), ('2', 'SCB', 'F'), ('3', 'BOND', 'M')",
            "insert into tmst (s_shareid, s_xchgmkt) values ('1', '1'), ('2', '1'), ('3', '2')",
            "insert into tmst2 (s_shareid, s_boardlot) values ('1', 100), ('2', 100), ('3', 50)");
    }

    /** Margin flag 1, cash types C and CB; rates for PTT, the market defaults and customer M-C1. */
    static void marginRows() throws Exception {
        shares();
        // tsm holds a 2010 PTT rate of 90 that must be ignored, the 2011 PTT rate 50, and the
        // defaults 000SET (35) and 000BSDC (25). tcmr gives M of C1 the rates 30, 60, 70, 40, 45
        // and 120 for fn_rate 1 to 6.
        sql("delete from tcc2", "delete from tsm", "delete from tcmr", "delete from tcmst",
            "insert into tcc2 values ('MARGRATEFLAG', 'CENTER', '1', '2000-01-01', '9999-12-31'), ('CASH_ACCTYPE', 'CENTER', 'C,CB', '2000-01-01', '9999-12-31')",
            "insert into tsm values ('MR', 'PTT', '2010-01-01', '2010-12-31', 90), ('MR', 'PTT', " + YEAR + ", 50), ('MR', '000SET', " + YEAR + ", 35), ('MR', '000BSDC', " + YEAR + ", 25)",
            "insert into tcmr values ('M', 'C1', " + YEAR + ", 30, 60, 70, 40, 45, 120)",
            "insert into tcmst (s_sharecode, s_type, s_margrate, s_effdate, s_enddate) values ('PTT', 'MC', 50, " + YEAR + "), ('PTT', 'MS', 120, " + YEAR + "), ('000SET', 'MC', 35, " + YEAR + "), ('000BSDC', 'MC', 25, " + YEAR + ")");
    }

    String margin(String custacct, String sharecode, BigDecimal stdmrrate, String fn_rate) throws Exception {
        return "" + lib.findMarginRate(conn, custacct, "C1", sharecode, stdmrrate, DAY, fn_rate);
    }

    String cbMargin(String custacct, String sharecode, String fn_rate, String flag) throws Exception {
        // stdmrrate is always 10 here, so it shows up as the extra 10 in the sums below.
        return "" + lib.findCBMarginRate(conn, custacct, "C1", sharecode, BigDecimal.TEN, DAY, fn_rate, flag);
    }

    String customerRates() throws Exception {
        String rates = "";
        // Each fn_rate from 1 to 6 is appended with a trailing space, so the expected text ends in
        // a space.
        for (int fn_rate = 1; fn_rate <= 6; fn_rate++)
            rates += lib.getCustmarginRate(conn, "M", "C1", DAY, "" + fn_rate) + " ";
        return rates;
    }

    @Test
    void marginRateTakesTheLargerOfShareAndCustomerRate() throws Exception {
        marginRows();
        optimize();
        // The PTT share rate 50 beats the customer rate 30 of fn_rate 1.
        assertEquals("50", margin("M", "PTT", null, "1"));
    }

    @Test
    void marginRateRules() throws Exception {
        marginRows();
        optimize();
        // For fn_rate 2 the customer rate 60 beats the share rate 50.
        assertEquals("60", margin("M", "PTT", null, "2"));
        // a cash account type takes no share rate
        assertEquals("0", margin("C", "PTT", null, "1"));
        // without a share rate: stdmrrate, except for fn_rate 1, which takes the market default
        assertEquals("40", margin("N", "SCB", BigDecimal.valueOf(40), "2"));
        assertEquals("35", margin("N", "SCB", BigDecimal.valueOf(40), "1"));
        // BOND is on market 2, so its default is 000BSDC's 25.
        assertEquals("25", margin("N", "BOND", null, "1"));
        sql("update tcc2 set s_value = '2' where s_code = 'MARGRATEFLAG'");
        // A new library is built after the update, so the next results show flag 2: 50 + 30 = 80
        // for fn_rate 1, and 50 + 60 = 110, which comes back as 100, for fn_rate 2.
        lib = new StockLibrary(global("23/11/2011"));
        assertEquals("80", margin("M", "PTT", null, "1"));
        assertEquals("100", margin("M", "PTT", null, "2"));
        // no share rate and no market default: the customer rate alone
        sql("delete from tsm where s_sharecode = '000SET'");
        // temptsm is cleared and optimize is run again, so the deleted 000SET default is no longer
        // held in the cache.
        DataManager.put("temptsm", null);
        optimize();
        assertEquals("30", margin("M", "SCB", null, "1"));
    }

    @Test
    void cbMarginRateCombinesByItsFlag() throws Exception {
        marginRows();
        optimize();
        // share 50 against customer 30 + stdmrrate 10
        assertEquals("40", cbMargin("M", "PTT", "1", "0"));
        // With stdmrrate 10, flag 0 gives 30 + 10 = 40, flag 1 the larger 50, flag 2 the sum 90,
        // and flag 3 gives 50.
        assertEquals("50", cbMargin("M", "PTT", "1", "1"));
        assertEquals("90", cbMargin("M", "PTT", "1", "2"));
        assertEquals("50", cbMargin("M", "PTT", "1", "3"));
        // fn_rate 2 with flag 2 adds 50 + 60 + 10 = 120, which comes back as 100.
        assertEquals("100", cbMargin("M", "PTT", "2", "2"));
        // A cash account takes no share rate, leaving stdmrrate 10 alone.
        assertEquals("10", cbMargin("C", "PTT", "1", "1"));
        assertEquals("35", cbMargin("N", "SCB", "1", "3"));
        assertEquals("25", cbMargin("N", "BOND", "1", "3"));
    }

    @Test
    void customerAndShareRatesFromCacheOrFile(@TempDir Path directory) throws Exception {
        marginRows();
        optimize();
        // The sixth rate is stored as 120 but comes back as 100.
        assertEquals("30 60 70 40 45 100 ", customerRates());
        assertEquals("50", "" + lib.getShareCBMarginRate(conn, "PTT", DAY, "3"));
        assertEquals("100", "" + lib.getShareCBMarginRate(conn, "PTT", DAY, "4"));
        clearCaches();
        lib.obtain(new JPoster(directory.toString(), null));
        // With the caches empty, the customer rates are read from table_tcmr.dat in the poster's
        // directory.
        lib.writeDataSet(conn.createStatement().executeQuery("select * from tcmr"), "table_tcmr.dat");
        assertEquals("30 60 70 40 45 100 ", customerRates());
        // Customer N has no tcmr row, so the answer is null.
        assertNull(lib.getCustmarginRate(conn, "N", "C1", DAY, "1"));
        assertEquals("50", "" + lib.getShareCBMarginRate(conn, "PTT", DAY, "3"));
        assertEquals("100", "" + lib.getShareCBMarginRate(conn, "PTT", DAY, "4"));
    }

    static void prices() throws Exception {
        // Columns are share code, date, close, bid and offer; types 1, 2 and 3 of getClosePrice
        // pick them. The 11-22 row has bid 0 and offer null, and the 11-24 row lies after DAY.
        sql("delete from tsp", "insert into tsp values ('PTT', '2011-11-21', 10, 9, 11), ('PTT', '2011-11-22', 12, 0, null), "
            + "('PTT', '2011-11-23', 30, 29, 31), ('PTT', '2011-11-24', 99, 98, 100)");
    }

    @Test
    void closePriceFromTheCacheOfThePostingDate() throws Exception {
        prices();
        lib.optimizeTSP(conn, conn, DAY);
        assertEquals("30 29 31", lib.getClosePrice(conn, "PTT", DAY, 1) + " " + lib.getClosePrice(conn, "PTT", DAY, 2)
            + " " + lib.getClosePrice(conn, "PTT", DAY, 3));
        // getTspInfo returns the whole row of the day; the bid is 29.
        assertEquals("29", lib.getTspInfo(conn, "PTT", DAY).getString("s_bidprice"));
    }

    @Test
    void closePriceCacheFallsBackToTheLatestEarlierPrices() throws Exception {
        prices();
        // DAY's row is removed, so the cache must fall back to 11-22 (close 12) and not take the
        // later 11-24 row.
        sql("delete from tsp where s_closedate = '2011-11-23'");
        lib.optimizeTSP(conn, conn, DAY);
        // bid 0 and offer null give the close price
        assertEquals("12 12 12", lib.getClosePrice(conn, "PTT", DAY) + " " + lib.getClosePrice(conn, "PTT", DAY, 2)
            + " " + lib.getClosePrice(conn, "PTT", DAY, 3));
        // A share without any price gives 0.
        assertEquals("0", "" + lib.getClosePrice(conn, "SCB", DAY));
        clearCaches();
        // the table alone has no fallback
        assertEquals("0", "" + lib.getClosePrice(conn, "PTT", DAY));
        // Without the cache only an exact date is found: 11-21 gives 10.
        assertEquals("10", "" + lib.getClosePrice(conn, "PTT", date("2011-11-21")));
    }

    static void tradeRows() throws Exception {
        // Columns after the rate are the buy and sell flags: PTT MS allows buying only, on DAY
        // alone; PTT MC allows selling only, for the year. AOT MS allows both, and SCB's row ended
        // in 2010.
        sql("delete from tcmst", "insert into tcmst values ('PTT', 'MS', 50, '1', '0', '2011-11-23', '2011-11-23'), "
            + "('PTT', 'MC', 50, '0', '1', " + YEAR + "), ('AOT', 'MS', 50, '1', '1', " + YEAR + "), ('SCB', 'MC', 50, '1', '1', '2010-01-01', '2010-12-31')");
    }

    @Test
    void canTradeByShortSellType() throws Exception {
        tradeRows();
        lib.optimizeTCMST(conn, conn, DAY);
        // Short-sell type 1 reads the MS row: buy 1, sell 0.
        assertEquals(Map.of("canbuy", "1", "cansell", "0"), lib.findCanTrade(conn, "PTT", DAY, 1));
        assertTrue(lib.findShareCB_Marginable(conn, "AOT", DAY, "4"));
    }

    @Test
    void tradabilityRules() throws Exception {
        tradeRows();
        Map<String, String> none = Map.of("canbuy", "0", "cansell", "0");
        // Before any optimize, PTT gives no buying and no selling.
        assertEquals(none, lib.findCanTrade(conn, "PTT", DAY, 0));
        assertTrue(lib.findShareCB_Marginable(conn, "AOT", DAY, "4"));
        assertFalse(lib.findShareCB_Marginable(conn, "AOT", DAY, "1"));
        // SCB's only row lies outside DAY, so it is not marginable.
        assertFalse(lib.findShareCB_Marginable(conn, "SCB", DAY, "1"));
        // optimize takes PS.KNDATE without a postdate
        lib = new StockLibrary(global("23/11/2011"), PostSystemValue.getInstance(global("23/11/2011"), new BeanUtility(), null, conn, null));
        lib.optimize(conn, conn, Collections.emptyMap(), "tso", "01");
        // Type 0 reads the MC row (sell only), type 1 the MS row.
        assertEquals(Map.of("canbuy", "0", "cansell", "1"), lib.findCanTrade(conn, "PTT", DAY, 0));
        assertEquals(Map.of("canbuy", "1", "cansell", "0"), lib.findCanTrade(conn, "PTT", DAY, 1));
        assertEquals(none, lib.findCanTrade(conn, "SCB", DAY, 0));
        assertFalse(lib.findShareCB_Marginable(conn, "AOT", DAY, "1"));
    }

    static void matchRows() throws Exception {
        // Location type X has only the in-flag Y; location L with value 2 has only the in-flag N,
        // set M2. tcu gives the cut order 5, and tnst gives PTT a multiplier of 100 and SCB 0.
        sql("delete from tmt", "delete from tcu", "delete from tnst",
            "insert into tmt values ('T', 'R', 'P', 'X', '1', 'Y', 'M0'), ('T', 'R', 'P', 'L', '1', 'Y', 'M1'), ('T', 'R', 'P', 'L', '2', 'N', 'M2')",
            "insert into tcu values ('T', 'R', 'P', 5)",
            "insert into tnst values ('PTT', 100), ('SCB', 0)");
    }

    @Test
    void matchingTablesAnswer() throws Exception {
        matchRows();
        optimize();
        assertEquals("Y", lib.getInFlag(conn, "T", "R", "P", "X"));
        assertEquals("M2", lib.getMatchSet(conn, "T", "R", "P", "L", "2", "N"));
        // Cut order 5 comes from the single tcu row for T, R, P.
        assertEquals(5, lib.getCutOrder(conn, "T", "R", "P"));
        assertEquals("100", "" + lib.getMultiplier(conn, "PTT"));
    }

    @Test
    void matchingTablesMisses() throws Exception {
        matchRows();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // without the cache the rows are not read
            assertNull(lib.getInFlag(conn, "T", "R", "P", "X"));
            optimize();
            assertNull(lib.getInFlag(conn, "T", "R", "P", "Z"));
            assertEquals("", lib.getMatchSet(conn, "T", "R", "P", "L", "2", "Y"));
        } finally {
            System.setOut(stdout);
        }
        // Each miss printed a message naming the missing key and table.
        assertTrue(out.toString().contains("Location Type [X] in TMT") && out.toString().contains("Inflag [Y] in TMT"), out.toString());
        // A missing tcu row gives cut order 0.
        assertEquals(0, lib.getCutOrder(conn, "T", "R", "Q"));
        // A multiplier of 0 and a missing share both give 1000.
        assertEquals("1000 1000", lib.getMultiplier(conn, "SCB") + " " + lib.getMultiplier(conn, "AOT"));
    }

    @Test
    void shareInfoAndTrustee() throws Exception {
        shares();
        sql("delete from tnvtf", "insert into tnvtf values ('BOND', 'BONDL', '7'), ('PTT', 'PTTX', '9')");
        SharecodeContent share = lib.getSharecodeInfo(conn, "BOND");
        // The board lot 50 is read from tmst2 through the same lookup.
        assertEquals("M 2 50", share.getBoard() + " " + share.getXchgmkt() + " " + share.getString("s_boardlot"));
        TNVTFContent tnvtf = lib.getTnvtfInfo(conn, "BOND");
        assertEquals("BONDL 7", tnvtf.getString("s_localshare") + " " + tnvtf.getString("s_trusteeid"));
        // Looking up local share BONDL with trustee 7 leads back to BOND.
        assertEquals("BOND", lib.getTnvtfInfo_Trustee(conn, "BONDL", "7").getString("s_sharecode"));
    }

    @Test
    void shareInfoRules() throws Exception {
        shares();
        sql("delete from tnvtf", "insert into tnvtf values ('PTT', 'PTTX', '9')");
        KnSQL knsql = new KnSQL();
        // ?market is a named parameter, so the same KnSQL is run again after setParameter changes
        // it.
        knsql.append("select * from tst, tmst where tst.s_shareid = tmst.s_shareid and s_xchgmkt = ?market order by s_sharecode");
        knsql.setParameter("market", "1");
        Enumeration rows = lib.collectSharecode(conn, knsql).childs();
        assertEquals("PTT", ((SharecodeContent) rows.nextElement()).getString("s_sharecode"));
        assertEquals("SCB", ((SharecodeContent) rows.nextElement()).getString("s_sharecode"));
        assertFalse(rows.hasMoreElements());
        knsql.setParameter("market", "9");
        // A query that finds no rows gives null, not an empty list.
        assertNull(lib.collectSharecode(conn, knsql));
        // boards L and F are their own local share with trustee 0
        for (String sharecode : new String[] {"PTT", "SCB"}) {
            TNVTFContent tnvtf = lib.getTnvtfInfo(conn, sharecode);
            assertEquals(sharecode + " 0", tnvtf.getString("s_localshare") + " " + tnvtf.getString("s_trusteeid"));
        }
        // Passing board M makes PTT use its tnvtf row: PTTX with trustee 9.
        TNVTFContent tnvtf = lib.getTnvtfInfo(conn, "PTT", "M");
        assertEquals("PTTX 9", tnvtf.getString("s_localshare") + " " + tnvtf.getString("s_trusteeid"));
        // The wrong trustee still yields an object, but its share code is null.
        assertNull(lib.getTnvtfInfo_Trustee(conn, "PTTX", "8").getString("s_sharecode"));
    }
}
