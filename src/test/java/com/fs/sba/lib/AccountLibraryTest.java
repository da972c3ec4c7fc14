/*
 * Tests AccountLibrary on the database that DbTest supplies. setUp clears the DataManager keys the
 * library uses and reloads three customers with accounts 0011, 00112 and 10011, and tests add
 * further rows as they need them. Search tests build an ExecuteBean with createSQLForSearch,
 * collect it on the connection and compare the accounts found. Other tests read config, account,
 * payment, transfer and bank branch data, and some call optimize or optimizeTbankbranch, then
 * change the tables to show that later reads answer from the cache.
 */
package com.fs.sba.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.bean.AccountLKBean;
import com.fs.bean.EntityData;
import com.fs.bean.ExecuteBean;
import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.PermissionBean;
import com.fs.dev.smart.db.AccountContent;
import com.fs.dev.smart.db.TRXContent;
import com.fs.sba.util.DataManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BiConsumer;

/**
 * conn, sql, global and date are inherited from DbTest, and setUp builds a fresh library for each
 * test.
 */
class AccountLibraryTest extends DbTest {
    AccountLibrary library;

    /** Three accounts on market 1, system date 16/02/2012, branch 01. */
    @BeforeEach
    void setUp() throws Exception {
        // The DataManager map is static and outlives each test, so a table cached by optimize in
        // an earlier test would otherwise answer here; putting null removes the key.
        for (String key : new String[] {"temp_taccpayment", "temp_ttradeconfig", "temp_tbankbranch", "tcustconfig_all"}) {
            DataManager.put(key, null);
        }
        GlobalBean global = global("16/02/2012");
        // With canAlls false, searches return only accounts whose taccstatus branch is 01, as the
        // last assert of searchFiltersCashCreditPhoneAndBranch shows.
        global.setFsVar("fsBranch", "01");
        library = new AccountLibrary(global);
        // Each searchable value of 0011 equals a token, 00112's starts with it and 10011's ends
        // with it, as with cardids 3100500, 31005009 and 13100500. Account 10011 has status C and
        // the date 2012-02-16.
        sql("delete from tcust", "delete from tcustcode", "delete from tcustinfo", "delete from tcustinfo2",
            "delete from tcustaddr", "delete from tacc", "delete from taccstatus",
            // s_name stays empty: every search mode reads the local first name s_lname
            "insert into tcust (s_custcode, s_customer, s_custtype, s_lname, s_lsurname, s_ename, s_esurname, s_efullname) values"
                + " ('C1', '440012', 'I', 'SOM', 'DEE', 'ANN', 'SMITH', 'ANN SMITH'),"
                + " ('C2', '440013', 'J', 'SOMSAK', 'DEEJAI', 'ANNA', 'SMITHSON', 'ANNA SMITHSON'),"
                + " ('C3', '440014', 'I', 'KASOM', 'SUDEE', 'JOANN', 'GOLDSMITH', 'JOANN GOLDSMITH')",
            "insert into tcustcode values ('C1', '3100500'), ('C2', '31005009'), ('C3', '13100500')",
            "insert into tcustinfo (s_custcode, s_clienttype, s_custodianflag, s_personcode) values ('C1', 'L', 'N', 'P'), ('C2', 'L', 'Y', 'J'), ('C3', 'F', 'N', 'P')",
            "insert into tcustinfo2 values ('C1'), ('C2'), ('C3')",
            "insert into tcustaddr (s_custcode, s_addrtype, s_telno1, s_telno2) values ('C1', '1', '021234567', null),"
                + " ('C1', '2', null, '0891112222'), ('C2', '1', '022223333', null), ('C3', '1', '053089000', null)",
            "insert into tacc values ('0011', 'C1', '1', 'A', null), ('00112', 'C2', '2', 'A', null), ('10011', 'C3', '1', 'C', '2012-02-16')",
            "insert into taccstatus values ('0011', '1', '01', 'M1', 'S1', 'C', '1', '2', '3', '4', '5', '6', '7', '8'),"
                + " ('00112', '1', '02', 'M2', 'S2', 'M', '1', '2', '3', '4', '5', '6', '7', '8'),"
                + " ('10011', '1', '01', 'M1', 'S1', 'A', '1', '2', '3', '4', '5', '6', '7', '8')");
    }

    List<EntityData> search(String so, AccountLKBean criteria, boolean canAlls) throws Exception {
        PermissionBean permission = new PermissionBean();
        permission.setCanAlls(canAlls);
        ExecuteBean bean = library.createSQLForSearch(so, criteria, permission);
        // collect runs the built query on conn, and childs then enumerates one EntityData per row.
        bean.collect(conn);
        return Collections.list(bean.childs());
    }

    /** The accounts found, joined by commas. */
    String accounts(String so, BiConsumer<AccountLKBean, String> field, String value, boolean canAlls) throws Exception {
        AccountLKBean criteria = new AccountLKBean();
        field.accept(criteria, value);
        StringJoiner accounts = new StringJoiner(",");
        // Accounts are joined in the order the query returns them, so the expected strings also
        // check that order.
        search(so, criteria, canAlls).forEach(row -> accounts.add(row.getString("s_account")));
        return accounts.toString();
    }

    /** The value equals the field of 0011, starts that of 00112 and ends that of 10011. */
    void checkModes(BiConsumer<AccountLKBean, String> field, String value) throws Exception {
        // H needs equality, P a prefix, S a suffix and W any containment. For 0011, P finds 0011
        // and 00112, and S finds 0011 and 10011.
        assertEquals("0011", accounts("H", field, value, true), value);
        assertEquals("0011,00112", accounts("P", field, value, true), value);
        assertEquals("0011,10011", accounts("S", field, value, true), value);
        assertEquals("0011,00112,10011", accounts("W", field, value, true), value);
    }

    /** The eight trading flags in one text. */
    static String flags(EntityData data) {
        String text = "";
        // This order matches the eight flag columns of taccstatus, so the setUp values read
        // "12345678".
        for (String flag : "sharenetflag,acctnetflag,shortsell,sameday,yesterday,twodaybef,threedaybef,sharematchflag".split(",")) {
            text += data.getString("s_" + flag);
        }
        return text;
    }

    @Test
    void searchGivesOneJoinedRowPerAccountInOrder() throws Exception {
        AccountLKBean criteria = new AccountLKBean();
        criteria.setAccount("0011");
        // Prefix 0011 matches 00112 as well but not 10011, hence two rows.
        List<EntityData> rows = search("P", criteria, true);
        assertEquals(2, rows.size());
        // s_cardid comes from tcustcode, s_efullname from tcust and the flag C from taccstatus, so
        // one row joins those tables.
        assertEquals("0011 3100500 ANN SMITH C", rows.get(0).getString("s_account") + " " + rows.get(0).getString("s_cardid")
            + " " + rows.get(0).getString("s_efullname") + " " + rows.get(0).getString("s_cashcreditflag"));
        assertEquals("00112", rows.get(1).getString("s_account"));
    }

    @Test
    void searchModesMatchEachField() throws Exception {
        // setUp placed each token at the whole, start or end of the three accounts' values for
        // that field.
        checkModes(AccountLKBean::setAccount, "0011");
        checkModes(AccountLKBean::setCardid, "3100500");
        checkModes(AccountLKBean::setLname, "SOM");
        checkModes(AccountLKBean::setLsurname, "DEE");
        checkModes(AccountLKBean::setEname, "ANN");
        checkModes(AccountLKBean::setEsurname, "SMITH");
    }

    @Test
    void searchFiltersCashCreditPhoneAndBranch() throws Exception {
        // The list "C, M" matches 0011 (C) and 00112 (M) despite the space, while 10011 has A.
        assertEquals("0011,00112", accounts("H", AccountLKBean::setCashcreditflag, "C, M", true));
        // prefix of telno1 or telno2, not a match inside the number
        assertEquals("0011,00112", accounts("W", AccountLKBean::setTelno, "02", true));
        // Only C1 has 089 at the start of a number, in the telno2 of its second address; 10011's
        // 053089000 holds it in the middle.
        assertEquals("0011", accounts("W", AccountLKBean::setTelno, "089", true));
        // W with 1 matches all three accounts, and without canAlls 00112, on branch 02, is
        // dropped.
        assertEquals("0011,10011", accounts("W", AccountLKBean::setAccount, "1", false));
    }

    @Test
    void accountConfigByAccountMarketAndCategory() throws Exception {
        // For market 1, 0011 has package P1 up to 2012-02-16, P2 from 2012-02-17 and a FEE row.
        // Market 2 has X, ALL gives the default STD, and 00112 has only OTHER.
        sql("delete from taccconfig",
            "insert into taccconfig values ('0011', '1', 'TRADE', 'COMMISSIONPACKAGE', 'P1', '2012-01-01', '2012-02-16'),"
                + " ('0011', '1', 'TRADE', 'COMMISSIONPACKAGE', 'P2', '2012-02-17', '9999-12-31'),"
                + " ('0011', '1', 'FEE', 'VAT', '7', '2012-01-01', '9999-12-31'), ('0011', '2', 'TRADE', 'COMMISSIONPACKAGE', 'X', '2012-01-01', '9999-12-31'),"
                + " ('ALL', '1', 'TRADE', 'COMMISSIONPACKAGE', 'STD', '2012-01-01', '9999-12-31'), ('00112', '1', 'TRADE', 'OTHER', 'Q', '2012-01-01', '9999-12-31')");
        // Category TRADE with no date keeps P1 and P2 but not the FEE, market 2 or ALL rows.
        List<EntityData> rows = Collections.list(library.getAccConfigInfo(conn, "0011", "1", "TRADE", null).childs());
        assertEquals(2, rows.size());
        assertEquals("TRADE", rows.get(0).getString("s_category"));
        // Without a category, all three market-1 rows of 0011 come back.
        assertEquals(3, Collections.list(library.getAccConfigInfo(conn, "0011", "1", null).childs()).size());
        // On 2012-02-16 P2 has not started, which leaves P1 and VAT.
        assertEquals(2, Collections.list(library.getAccConfigInfo(conn, "0011", "1", date("2012-02-16")).childs()).size());

        // The end date counts as in force, so P1, which ends 2012-02-16, still answers that day.
        assertEquals("P1", library.getAccConfigString(conn, "0011", "1", "TRADE", "COMMISSIONPACKAGE", date("2012-02-16")));
        assertEquals("P2", library.getAccConfigString(conn, "0011", "1", "TRADE", "COMMISSIONPACKAGE", date("2012-02-17")));
        // 00112 has no COMMISSIONPACKAGE row, so the ALL row answers.
        assertEquals("STD", library.getAccConfigString(conn, "00112", "1", "TRADE", "COMMISSIONPACKAGE", date("2012-02-17")));
        // The ALL row starts 2012-01-01, so nothing is in force on 2011-12-31 and null is
        // returned.
        assertNull(library.getAccConfigString(conn, "00112", "1", "TRADE", "COMMISSIONPACKAGE", date("2011-12-31")));
    }

    @Test
    void accountDataJoinsCustomerStatusAndInfo() throws Exception {
        AccountContent account = library.getAccountData(conn, "0011", "1");
        assertEquals("0011 C1 440012 I 1 A ANN SMITH M1 1", account.getAccount() + " " + account.getCustcode() + " " + account.getCustomer()
            + " " + account.getCusttype() + " " + account.getCustacct() + " " + account.getAcctstatus() + " " + account.getEfullname()
            + " " + account.getMktid() + " " + account.getXchgmkt());
        assertEquals("12345678", flags(account));
        assertEquals("L", library.getAccountInfo(conn, "0011", "1").getString("s_clienttype"));
        // 0011 has no market 2 status row; the call gives an empty AccountContent, not null.
        assertNull(library.getAccountData(conn, "0011", "2").getAccount());
    }

    @Test
    void accountDataKeepsItsFlagsWithoutTradeConfig() throws Exception {
        // setUp cleared temp_ttradeconfig and no optimize runs here, so the taccstatus flags 1 to
        // 8 are kept.
        assertEquals("12345678", flags(library.getAccountData(conn, "0011", "1", null, true)));
    }

    @Test
    void tradeFlagsComeFromTheMostSpecificTradeConfig() throws Exception {
        // The ALL row gives a to h. The second row narrows three columns to values that C1 of 0011
        // has and C2 of 00112 lacks, and gives i to p.
        sql("delete from ttradeconfig",
            "insert into ttradeconfig values ('ALL', '1', 'ALL', 'ALL', 'ALL', 'ALL', 'ALL', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h'),"
                + " ('ALL', '1', 'I', 'N', '1', 'ALL', 'ALL', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p')");
        // optimize loads ttradeconfig into the cache before getAccountData reads the flags.
        library.optimize(conn, conn, new HashMap<>(), "tso", "01");
        assertEquals("ijklmnop", flags(library.getAccountData(conn, "0011", "1", null, true)));
        assertEquals("abcdefgh", flags(library.getAccountData(conn, "00112", "1", null, true)));

        // This row also names the account and two more of C1's values, so it outranks the i to p
        // row.
        sql("insert into ttradeconfig values ('0011', '1', 'I', 'N', '1', 'L', 'P', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x')");
        // Removing the cached entry lets the next optimize read the table with the new row.
        DataManager.put("temp_ttradeconfig", null);
        library.optimize(conn, conn, new HashMap<>(), "tso", "01");
        assertEquals("qrstuvwx", flags(library.getAccountData(conn, "0011", "1", null, true)));
    }

    @Test
    void accountStatusConfigFallsBackToDefault() throws Exception {
        sql("delete from taccstatusconfig",
            "insert into taccstatusconfig (s_account, s_product, s_xchgmkt, s_category, s_configname, s_colval) values"
                + " ('0011', 'EQ', '1', 'TRADE', 'CANBUY', 'Y'), ('0011', 'EQ', '1', 'TRADE', 'CANSELL', 'N'), ('0011', 'TFEX', '1', 'TRADE', 'CANBUY', 'T'),"
                + " ('DEFAULT', 'DEFAULT', '1', 'TRADE', 'CANBUY', 'D'), ('DEFAULT', 'DEFAULT', '1', 'TRADE', 'CANSELL', 'D')");
        // 0011 has its own EQ rows, so both values are its own.
        EntityData config = library.getAccStatusConfigData(conn, "0011", "EQ", "1", "TRADE", null, null);
        assertEquals("Y N", config.getString("CANBUY") + " " + config.getString("CANSELL"));
        config = library.getAccStatusConfigData(conn, "00112", "EQ", "1", "TRADE", null, null);
        // 00112 has no rows, so both values come from the DEFAULT account and product.
        assertEquals("D D", config.getString("CANBUY") + " " + config.getString("CANSELL"));
        // the account has a TFEX row, so DEFAULT is not read
        config = library.getAccStatusConfigData(conn, "0011", "TFEX", "1", "TRADE", null, null);
        // Only the own TFEX rows count, and they hold no CANSELL, so CANSELL is null.
        assertEquals("T null", config.getString("CANBUY") + " " + config.getString("CANSELL"));
    }

    @Test
    void receiveAndPaymentInstructionsInForce() throws Exception {
        // 0011 has a TRADE receive row and an INT payment row in force, and an OLD receive row
        // that ended 2012-01-31.
        sql("delete from taccpayment",
            "insert into taccpayment (s_account, s_rptype, s_transtype, s_bankaccno, s_clearbankcode, s_effdate, s_enddate) values"
                + " ('0011', 'R', 'TRADE', '111', '002', '2012-01-01', '9999-12-31'), ('0011', 'P', 'INT', '222', '004', '2012-01-01', '9999-12-31'),"
                + " ('0011', 'R', 'OLD', '333', '006', '2011-01-01', '2012-01-31')");
        // Without a date the system date 16/02/2012 applies, so OLD has ended.
        library.loadRecPayInfo(conn, "0011");
        assertEquals("111", library.getReceiveInfo("TRADE").getBankaccno());
        assertEquals("004", library.getPaymentInfo("INT").getClearbankcode());
        // A type that is not found gives content with null fields rather than null.
        assertNull(library.getReceiveInfo("OLD").getTranstype());
        // TRADE exists only as a receive row, so receive and payment lookups are kept apart.
        assertNull(library.getPaymentInfo("TRADE").getTranstype());

        AccountLibrary dated = new AccountLibrary(global("16/02/2012"));
        // On 2012-01-15 the OLD row, 2011-01-01 to 2012-01-31, is in force.
        dated.loadRecPayInfo(conn, "0011", date("2012-01-15"));
        assertEquals("333", dated.getReceiveInfo("OLD").getBankaccno());

        AccountLibrary cached = new AccountLibrary(global("16/02/2012"));
        // optimize caches taccpayment under temp_taccpayment, which setUp cleared, so the rows
        // deleted next are still answered from that cache.
        cached.optimize(conn, conn, new HashMap<>(), "tso", "01");
        sql("delete from taccpayment");
        cached.loadRecPayInfo(conn, "0011");
        assertEquals("111", cached.getReceiveInfo("TRADE").getBankaccno());
        assertEquals("222", cached.getPaymentInfo("INT").getBankaccno());
    }

    @Test
    void trxIdsOnTheSystemDateAndAfterTheDateAsked() throws Exception {
        sql("delete from tuser", "delete from jcvb",
            "insert into tuser values ('M1', '01', 'T1'), ('M2', '02', 'T2')",
            "insert into jcvb (s_account, s_xchgmkt, s_effdate, s_postdate, s_oldbranch, s_oldmktid, s_oldsettleid, s_oldteamid) values"
                + " ('0011', '1', '2012-01-15', '2012-01-15', 'B9', 'M9', 'S9', 'T9'), ('0011', '1', '2012-03-01', '2012-03-01', 'B7', 'M7', 'S7', 'T7'),"
                + " ('0011', '1', '2012-02-25', null, 'B8', 'M8', 'S8', 'T8'), ('00112', '1', '2012-02-25', '2012-02-25', 'BX', 'MX', 'SX', 'TX')");
        // Without a date the values come from taccstatus (mktid M1, settle id S1) and from tuser's
        // row for M1 (branch 01, team T1).
        TRXContent trx = library.getTrxInfo(conn, conn, "0011", "1");
        assertEquals("M1 01 T1 S1", trx.getString("trxmktid") + " " + trx.getString("trxbranch") + " " + trx.getString("trxteamid")
            + " " + trx.getString("trxsettleid"));
        // Each date gets the old values of the first posted 0011 transfer effective after it.
        // 2012-01-01 gives the 2012-01-15 row, 2012-02-20 skips the unposted 2012-02-25 row and
        // takes 2012-03-01, and 2012-03-15 finds none, so all four are null.
        for (String[] c : new String[][] {{"2012-01-01", "M9 B9 T9 S9"}, {"2012-02-20", "M7 B7 T7 S7"}, {"2012-03-15", "null null null null"}}) {
            trx = library.getTrxInfo(conn, conn, "0011", "1", date(c[0]));
            assertEquals(c[1], trx.getOldmktid() + " " + trx.getString("trxoldbranch") + " " + trx.getString("oldteamid")
                + " " + trx.getString("oldsettleid"), c[0]);
        }
    }

    @Test
    void closedAccountAccountRowBankBranchAndFrontType() throws Exception {
        // 10011 closed on 2012-02-16. A null date uses the system date, so it is closed, and on
        // 2012-02-15 it was still open.
        assertTrue(library.isAccountClosed(conn, "10011", null));
        assertFalse(library.isAccountClosed(conn, "10011", date("2012-02-15")));
        assertFalse(library.isAccountClosed(conn, "0011", null));
        // Looks up the account by custacct 2 and customer C2.
        assertEquals("00112", library.getTAccountInfo(conn, "2", "C2").getString("s_account"));

        sql("delete from tbankbranch", "insert into tbankbranch values ('002', 'BBL', 'SILOM')");
        assertEquals("SILOM", library.getTBankBranch(conn, "002").getString("s_branchname"));
        // Before caching, an unknown code gives an EntityData with null fields.
        assertNull(library.getTBankBranch(conn, "999").getString("s_branchname"));
        // This caches the table, so after the delete 002 still answers, while an unknown code now
        // gives null itself.
        library.optimizeTbankbranch(conn, conn);
        sql("delete from tbankbranch");
        assertEquals("SILOM", library.getTBankBranch(conn, "002").getString("s_branchname"));
        assertNull(library.getTBankBranch(conn, "999"));

        String types = "";
        for (String custacct : "1,2,3,4,6,I,F,5".split(",")) {
            types += library.getFront_Acctype(custacct);
        }
        assertEquals("CMASBIFO", types);
    }
}
