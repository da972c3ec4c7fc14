/*
 * Checks KN0001's lookups of customer rates, customer and account attributes with their dated
 * history, and share attributes, against rows each test writes into the SBAV tables through
 * DbTest's connection. A test first fills the tables it needs with rates, customers or shares,
 * then builds a unit with initial and usually runs optimize, which fills the DataManager caches
 * "temptir" and "temp_tmst" and the temp_taccount copy that the lookups read. DataManager is
 * static and temp_taccount outlives a test, so clean resets both before every test to keep one
 * test's caches from answering the next. Dates before KNDATE are answered from jcvb history;
 * KNDATE itself is answered from the current rows.
 */
package com.fs.sba.lib;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.dev.smart.db.TRXContent;
import com.fs.dev.smart.lib.PostSystemValue;
import com.fs.sba.util.DataManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

/**
 * Every test inserts its own rows after deleting the old ones, so tests do not depend on each
 * other's data or on their run order.
 */
class KN0001Test extends DbTest {
    /**
     * Posting date of every unit; it agrees with the "15/03/2024" system date that unit passes to
     * global.
     */
    static final Date KNDATE = date("2024-03-15");

    @BeforeEach
    void clean() throws Exception {
        // Clearing the rate map lets optimizeShareLoadsTheShareMapAlone assert that "temptir"
        // stays null when only the share map is loaded.
        DataManager.put("temptir", null);
        DataManager.put("temp_tmst", null);
        // optimize creates temp_taccount once per connection
        sql("drop table if exists temp_taccount");
    }

    /** A unit set up for a run whose posting date is KNDATE. */
    static KN0001 unit() throws Exception {
        // KNDATE has to be set on the PostSystemValue before initial takes it in, because lookups
        // at KNDATE answer from current values and earlier dates from history.
        PostSystemValue ps = new PostSystemValue();
        ps.KNDATE = KNDATE;
        KN0001 unit = new KN0001(global("15/03/2024"));
        unit.initial(conn, ps);
        return unit;
    }

    static KN0001 optimized() throws Exception {
        KN0001 unit = unit();
        // The same connection is passed as both connections, and USER1 and B1 only fill the
        // arguments; each caller must have inserted its rows first.
        unit.optimize(conn, conn, null, "USER1", "B1");
        return unit;
    }

    static void rates() throws Exception {
        // Flag-2 default packages P0 (4.00, 2023) and P1 (5.25, 2024) sit under custacct '00' and
        // custcode '00000000'. P2 adds 0.50 for custacct 01 of C1 in March 2024 only. P3 is a
        // flag-3 rate for 01 of C1 with no default beside it.
        sql("delete from tirpackagetype", "delete from tir",
            "insert into tirpackagetype values ('P0','2',4.00,'2023-01-01','2023-12-31'), ('P1','2',5.25,'2024-01-01','2024-12-31'),"
                + " ('P2','2',0.50,'2024-01-01','2024-12-31'), ('P3','3',1.00,'2024-01-01','2024-12-31')",
            "insert into tir values ('P0','00','00000000','2023-01-01','2023-12-31'), ('P1','00','00000000','2024-01-01','2024-12-31'),"
                + " ('P2','01','C1','2024-03-01','2024-03-31'), ('P3','01','C1','2024-01-01','2024-12-31')");
    }

    static void customers() throws Exception {
        // Accounts 0101 (market A) and 0102 (market B) of C1; tus gives the team of each market
        // id. jcvb rows hold the old values of 0101: for a date D the answer is the old value of
        // the first posted change after D. For 2024-03-01 the unposted 03-05 row is skipped and
        // 03-10 gives B0, M0 and TX. tcct switches C1's commission type from 1 to 2 on 2024-03-01.
        sql("delete from taccount", "delete from tus", "delete from jcvb", "delete from tcct", "delete from tcc2",
            "insert into taccount (s_account, s_custcode, s_xchgmkt, s_custacct, s_branch, s_custtype, s_mktid, s_settleid, s_subledger, s_teamid)"
                + " values ('0101','C1','A','01','B1','I','M1','S1','L1','T1'), ('0102','C1','B','02','B2','I','M2','S2','L2','T2')",
            "insert into tus values ('M0','T0'), ('M1','T1'), ('M9','T9')",
            // changes: one before the dates asked, one not posted, then posted ones
            "insert into jcvb values ('0101','C1','A','2024-02-01','2024-02-01','BE','ME','SE','TE'), ('0101','C1','A','2024-03-05',null,'BU','MU','SU','TU'),"
                + " ('0101','C1','A','2024-03-10','2024-03-10','B0','M0','S0','TX'), ('0101','C1','A','2024-03-12','2024-03-12','B9','M9','S9',null),"
                + " ('0101','C1','A','2024-03-20','2024-03-20','BL','ML','SL','TL')",
            "insert into tcct values ('C1','2024-01-01','1'), ('C1','2024-03-01','2')");
    }

    /**
     * PTT and SCB differ in every column read, so a lookup that answered for the wrong share would
     * fail.
     */
    static void shares() throws Exception {
        sql("delete from tst", "delete from tmst", "delete from tmst2",
            "insert into tst (s_shareid, s_sharecode, s_sharetype, s_board) values ('1','PTT','S','M'), ('2','SCB','W','F')",
            "insert into tmst (s_shareid, s_par, s_xchgmkt, s_sdcflag, s_dutyflag, s_fundtaxexempt) values ('1',10.00,'A','Y','D','N'), ('2',1.00,'B','N','E','Y')",
            "insert into tmst2 (s_shareid, s_stc, s_boardlot) values ('1','C',100), ('2','K',50)");
    }

    @Test
    void optimizeLoadsRatesSharesAndAccountCopy() throws Exception {
        rates();
        shares();
        customers();
        optimized();
        // Key "2-00000000" gathers the two flag-2 default packages, P0 and P1.
        assertEquals(2, ((Map<String, List<?>>) DataManager.get("temptir")).get("2-00000000").size());
        assertTrue(((Map) DataManager.get("temp_tmst")).containsKey("PTT"));
        try (Statement statement = conn.createStatement();
             ResultSet rs = statement.executeQuery("select count(*) from temp_taccount")) {
            rs.next();
            assertEquals(2, rs.getInt(1));
        }
        // The test database is PostgreSQL; only that check is true.
        assertTrue(KN0001.isPROSTGRES(conn));
        assertFalse(KN0001.isORACLE(conn) || KN0001.isDB2(conn) || KN0001.isMYSQL(conn) || KN0001.isSQLSERVER(conn) || KN0001.isINFORMIX(conn));
    }

    @Test
    void optimizeShareLoadsTheShareMapAlone() throws Exception {
        shares();
        // optimizeShare runs without initial's rates or optimize, and it fills only the share map.
        unit().optimizeShare(conn, conn);
        assertEquals(2, ((Map) DataManager.get("temp_tmst")).size());
        assertNull(DataManager.get("temptir"));
    }

    @Test
    void rateIsDefaultPlusAdjustmentAndIsMemoised() throws Exception {
        rates();
        KN0001 unit = optimized();
        // Default 5.25 of P1 plus the 0.50 adjustment of P2 gives 5.75 on KNDATE.
        assertEquals(new BigDecimal("5.75"), unit.kd_cust_rate(conn, "01", "C1", KNDATE, 2));
        DataManager.put("temptir", null);
        // The map was just cleared, yet the same arguments still give 5.75, so the second answer
        // does not read "temptir"; cust_rate_times stays 0 meanwhile.
        assertEquals(new BigDecimal("5.75"), unit.kd_cust_rate(conn, "01", "C1", KNDATE, 2));
        assertEquals(0, unit.cust_rate_times);
        // another date is worked out again: no rate map now
        assertEquals(BigDecimal.ZERO, unit.kd_cust_rate(conn, "01", "C1", date("2024-03-16"), 2));
    }

    @Test
    void mapTablesAndDataFileGiveTheSameRates(@TempDir Path directory) throws Exception {
        rates();
        optimized();
        // Built with the no-argument constructor, this unit only writes the join of tirpackagetype
        // and tir; its column aliases are the names kd_cust_rate2 reads back.
        KN0001 writer = new KN0001();
        writer.setDirectory(directory + File.separator);
        try (Statement statement = conn.createStatement();
             ResultSet rs = statement.executeQuery("select a.s_inttype,a.s_intrate1,a.s_effdate as_effdate,a.s_enddate as_enddate,"
                 + "b.s_custacct,b.s_custcode,b.s_effdate bs_effdate,b.s_enddate bs_enddate from tirpackagetype a,tir b where a.s_packagetype = b.s_packagetype")) {
            writer.writeDataSet(rs, "temp_share_table.dat");
        }
        Object[][] cases = { // custacct, date, flag, rate
            { "01", "2024-03-31", 2, "5.75" }, // both bounds inclusive
            { "01", "2024-04-01", 2, "5.25" }, // adjustment no longer in force
            { "02", "2024-03-15", 2, "5.25" }, // adjustment of another custacct
            { "01", "2023-06-01", 2, "4.00" }, // an earlier default range
            { "01", "2024-03-15", 3, "1.00" } }; // other flag: adjustment only
        // Each case builds new units, so no answer kept from an earlier case can stand in for the
        // one being checked.
        for (Object[] c : cases) {
            Date day = date((String) c[1]);
            int flag = (Integer) c[2];
            KN0001 file = unit();
            file.setDirectory(directory + File.separator);
            String message = c[0] + " " + day + " " + flag;
            // Rates are compared as text, so the scale counts as well: "5.75" passes where "5.750"
            // would fail.
            assertEquals(c[3], unit().kd_cust_rate(conn, (String) c[0], "C1", day, flag).toString(), message);
            assertEquals(c[3], unit().kd_cust_rate1(conn, (String) c[0], "C1", day, flag).toString(), message);
            // kd_cust_rate2 reads temp_share_table.dat from the directory, while kd_cust_rate and
            // kd_cust_rate1 read the map that optimized filled.
            assertEquals(c[3], file.kd_cust_rate2(conn, (String) c[0], "C1", day, flag).toString(), message);
        }
    }

    @Test
    void customerAttributesNowAndBeforeThePostingDate() throws Exception {
        customers();
        KN0001 unit = optimized();
        Date before = date("2024-03-01");
        // At KNDATE the current taccount values answer, even though the 2024-03-20 change lies
        // after it.
        assertEquals("B1", unit.kn_cust_branch(conn, "C1", KNDATE));
        assertEquals("B0", unit.kn_cust_branch(conn, "C1", before));
        assertEquals("M1", unit.kn_cust_mktid(conn, "C1", KNDATE));
        assertEquals("M0", unit.kn_cust_mktid(conn, "C1", before));
        assertEquals("S1", unit.kn_cust_settleid(conn, "C1", KNDATE));
        assertEquals("S0", unit.kn_cust_settleid(conn, "C1", before));
        assertEquals("I", unit.kn_cust_custtype(conn, "C1"));
        assertEquals("L1", unit.kn_cust_sublg(conn, "C1"));
        assertEquals("2", unit.kn_cust_commissiontype(conn, "C1", KNDATE));
        // With no custacct, the market B row of C1 is 0102, whose market id is M2.
        assertEquals("M2", unit.getAccountData(conn, "C1", null, "B").getMktid());
        // A null date gives the current team of 0101.
        assertEquals("T1", unit.getTrxInfo(conn, "0101", "A", null).getString("trxteamid"));
        assertEquals("M1", unit.kn_acct_mktid(conn, "01", "C1", "A", KNDATE));
        assertEquals("0102", unit.kn_cust_account(conn, "0102", null, null));
        // An unknown customer gives "" for branch and customer type, but null for the team id.
        assertEquals("", unit.kn_cust_branch(conn, "C9", KNDATE));
        assertEquals("", unit.kn_cust_custtype(conn, "C9"));
        assertNull(unit.kn_cust_teamid(conn, "C9", KNDATE));
    }

    @Test
    void teamIdIsTheTeamOfTheMarketId() throws Exception {
        customers();
        KN0001 unit = optimized();
        // T1 is the team in taccount for 0101 and also the team tus gives for M1.
        assertEquals("T1", unit.kn_cust_teamid(conn, "C1", KNDATE));
        // The 2024-03-10 change holds the old team TX, which answers even though tus maps its old
        // market id M0 to T0.
        assertEquals("TX", unit.kn_cust_teamid(conn, "C1", date("2024-03-01")));
        // the change has no old team: the team of the old market id M9
        assertEquals("T9", unit.kn_cust_teamid(conn, "C1", date("2024-03-11")));
    }

    @Test
    void theSameCustomerAndEarlierDateGiveTheSameAnswerTwice() throws Exception {
        customers();
        KN0001 unit = optimized();
        Date before = date("2024-03-01");
        // Each pair asks the same question twice; the second answer must not drift from the first.
        assertEquals("B0 B0", unit.kn_cust_branch(conn, "C1", before) + " " + unit.kn_cust_branch(conn, "C1", before));
        assertEquals("M0 M0", unit.kn_cust_mktid(conn, "C1", before) + " " + unit.kn_cust_mktid(conn, "C1", before));
        assertEquals("S0 S0", unit.kn_cust_settleid(conn, "C1", before) + " " + unit.kn_cust_settleid(conn, "C1", before));
    }

    @Test
    void eachCustomerGetsItsOwnOldTeamId() throws Exception {
        customers();
        // C2's only change holds the old team T2, so C2 has a history of its own.
        sql("insert into taccount (s_account, s_custcode, s_xchgmkt, s_mktid) values ('0201','C2','A','M1')",
            "insert into jcvb values ('0201','C2','A','2024-03-08','2024-03-08','B2','M9','S2','T2')");
        KN0001 unit = optimized();
        Date before = date("2024-03-01");
        // Asking C1, then C2, then C1 again checks that the team kept for one customer is never
        // handed to the other.
        assertEquals("TX T2 TX", unit.kn_cust_teamid(conn, "C1", before) + " " + unit.kn_cust_teamid(conn, "C2", before)
            + " " + unit.kn_cust_teamid(conn, "C1", before));
    }

    @Test
    void earlierDateWithoutALaterChangeGivesTheCurrentAccountIds() throws Exception {
        customers();
        // Without FINDTCASMKTID set to 1 the account market id is not read; s_userbranch U2 is set
        // so the answer can show which branch column is used.
        sql("update taccount set s_userbranch = 'U2' where s_account = '0102'",
            "insert into tcc2 values ('FINDTCASMKTID','AOBYMKT','1','2024-01-01','2024-12-31')");
        KN0001 unit = optimized();
        TRXContent trx = unit.getTrxInfo(conn, "0102", "B", date("2024-03-01"));
        // 0102 has no jcvb rows, so a date before KNDATE gives the current values, with the branch
        // from s_userbranch (U2) rather than s_branch (B2).
        assertEquals("U2 M2 S2 T2", trx.getString("trxbranch") + " " + trx.getString("trxmktid") + " " + trx.getString("trxsettleid")
            + " " + trx.getString("trxteamid"));
        assertEquals("M2", unit.kn_acct_mktid(conn, "02", "C1", "B", date("2024-03-01")));
    }

    @Test
    void historyAndCommissionRules() throws Exception {
        customers();
        KN0001 unit = optimized();
        // For 2024-03-11 the next posted change is the one of 03-12, whose old branch is B9.
        assertEquals("B9", unit.kn_cust_branch(conn, "C1", date("2024-03-11")));
        // only changes strictly after the date count
        assertEquals("ML", unit.kn_cust_mktid(conn, "C1", date("2024-03-12")));
        // The raw column s_mktid also gives the historic M0 at 2024-03-01.
        assertEquals("M0", unit.getTrxInfo(conn, "0101", "A", date("2024-03-01")).getString("s_mktid"));
        // 2024-02-29 falls before the 2024-03-01 row, so the type-1 row of 2024-01-01 applies;
        // before any row the answer is null.
        assertEquals("1", unit.kn_cust_commissiontype(conn, "C1", date("2024-02-29")));
        assertNull(unit.kn_cust_commissiontype(conn, "C1", date("2023-12-31")));
        // An unknown customer still yields an account object, but with a null market id.
        assertNull(unit.getAccountData(conn, "C9", "", "").getMktid());
    }

    @Test
    void accountMarketIdOnlyWhenFindtcasmktidIsOneOnThePostingDate() throws Exception {
        customers();
        // FINDTCASMKTID is 1 for all of 2024, and the account 0103 added for custacct 03 has one
        // change with old market id MO.
        sql("insert into tcc2 values ('FINDTCASMKTID','AOBYMKT','1','2024-01-01','2024-12-31')",
            "insert into taccount (s_account, s_custcode, s_xchgmkt, s_custacct, s_mktid) values ('0103','C1','A','03','M3')",
            "insert into jcvb (s_account, s_custcode, s_xchgmkt, s_effdate, s_postdate, s_oldmktid) values ('0103','C1','A','2024-03-10','2024-03-10','MO')");
        KN0001 unit = optimized();
        // Custacct 02 on market B reads 0102's market id, M2.
        assertEquals("M2", unit.kn_acct_mktid(conn, "02", "C1", "B", KNDATE));
        // the account of the other market is read, not the one kept
        assertEquals("M1", unit.kn_acct_mktid(conn, "01", "C1", "A", KNDATE));
        // the customer account picks its own account of the market, and its own history before the posting date
        assertEquals("M3 M1 MO", unit.kn_acct_mktid(conn, "03", "C1", "A", KNDATE) + " " + unit.kn_acct_mktid(conn, "01", "C1", "A", KNDATE)
            + " " + unit.kn_acct_mktid(conn, "03", "C1", "A", date("2024-03-01")));
        // a setting that has ended by the posting date counts as "0"
        sql("update tcc2 set s_enddate = '2024-03-14'");
        // After the update the setting ended 2024-03-14, the day before KNDATE. A unit built
        // afresh then answers M1, the customer's market id at KNDATE, rather than 0102's M2.
        assertEquals("M1", unit().kn_acct_mktid(conn, "02", "C1", "B", KNDATE));
    }

    @Test
    void shareAttributesComeFromTheShareMap() throws Exception {
        shares();
        KN0001 unit = unit();
        // Only optimizeShare is run: the share lookups need the share map alone.
        unit.optimizeShare(conn, conn);
        assertEquals("S", unit.kn_share_sharetype(conn, "PTT"));
        assertEquals("C", unit.kn_share_stc(conn, "PTT"));
        assertEquals("D", unit.kn_share_dutyflag(conn, "PTT"));
        // Par keeps the column's scale, so 10.00 must compare equal to BigDecimal 10.00.
        assertEquals(new BigDecimal("10.00"), unit.kn_share_par(conn, "PTT"));
        assertEquals("M", unit.kn_share_board(conn, "PTT"));
        assertEquals("A", unit.kn_share_xchgmkt(conn, "PTT"));
        assertEquals("Y", unit.kn_share_sdcflag(conn, "PTT"));
        // 100 comes from tmst2's s_boardlot.
        assertEquals(100, unit.kn_share_boardlot(conn, "PTT"));
        assertEquals("N", unit.kn_share_fundtaxexempt(conn, "PTT"));
    }

    @Test
    void eachShareLookupSwitchesShareAndUnknownGivesEmptyOrZero() throws Exception {
        shares();
        // The unit is not optimized, so only the share map from optimizeShare backs these calls.
        KN0001 unit = unit();
        unit.optimizeShare(conn, conn);
        // every call asks another share than the one kept
        assertEquals("W", unit.kn_share_sharetype(conn, "SCB"));
        // An unknown share gives "" for text, BigDecimal.ZERO for par and 0 for board lot.
        assertEquals("", unit.kn_share_stc(conn, "XYZ"));
        assertEquals("E", unit.kn_share_dutyflag(conn, "SCB"));
        assertEquals(BigDecimal.ZERO, unit.kn_share_par(conn, "XYZ"));
        assertEquals("F", unit.kn_share_board(conn, "SCB"));
        assertEquals("", unit.kn_share_xchgmkt(conn, "XYZ"));
        assertEquals("N", unit.kn_share_sdcflag(conn, "SCB"));
        assertEquals(0, unit.kn_share_boardlot(conn, "XYZ"));
        assertEquals("Y", unit.kn_share_fundtaxexempt(conn, "SCB"));
        assertEquals("", unit.kn_share_sharetype(conn, "XYZ"));
        assertEquals("K", unit.kn_share_stc(conn, "SCB"));
        assertEquals("", unit.kn_share_dutyflag(conn, "XYZ"));
        assertEquals(new BigDecimal("1.00"), unit.kn_share_par(conn, "SCB"));
        assertEquals("", unit.kn_share_board(conn, "XYZ"));
        assertEquals("B", unit.kn_share_xchgmkt(conn, "SCB"));
        assertEquals("", unit.kn_share_sdcflag(conn, "XYZ"));
        assertEquals(50, unit.kn_share_boardlot(conn, "SCB"));
        assertEquals("", unit.kn_share_fundtaxexempt(conn, "XYZ"));
        // a null share code is no share
        assertEquals("", unit.kn_share_sdcflag(conn, null));
        assertEquals(0, unit.kn_share_boardlot(conn, null));
        assertEquals("", unit.kn_share_fundtaxexempt(conn, null));
        // A unit that never loaded the share map also gives "" for a null share code.
        assertEquals("", unit().kn_share_xchgmkt(conn, null));
    }
}
