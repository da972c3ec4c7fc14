/*
 * Tests CustomerLibrary on DbTest's database. Search tests build an ExecuteData with
 * createSQLForSearch, collect it and compare the sorted customer codes, and lookup tests read
 * name, address and full content. Commission type and flag tests check which dated, own or ALL row
 * answers. clearCache removes the shared tcustconfig_all entry before each test, since the last
 * test shows that entry answering after the table changed.
 */
package com.fs.sba.lib;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.bean.CustomerLKBean;
import com.fs.bean.ExecuteData;
import com.fs.bean.util.GlobalBean;
import com.fs.dev.smart.db.CustomerFullContent;
import com.fs.sba.util.DataManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.*;
import java.util.function.BiConsumer;

class CustomerLibraryTest extends DbTest {
    /**
     * Static, so every test and every library instance share the system date 23/11/2011.
     */
    static final GlobalBean GLOBAL = global("23/11/2011");
    CustomerLibrary library = new CustomerLibrary(GLOBAL);

    @BeforeEach
    void clearCache() {
        DataManager.put("tcustconfig_all", null);
    }

    /** Each search field of C0..C3 holds its own token T as T, TX, XT and XTX. */
    static void putCustomers() throws Exception {
        sql("delete from tcust", "delete from tcustcode", "delete from tcustinfo", "delete from tcustinfo2",
            "insert into tcust (s_custcode, s_customer, s_lname, s_lsurname, s_ename, s_esurname) values ('C0', '44', 'LN', 'LS', 'EN', 'ES'),"
                + " ('C1', '44X', 'LNX', 'LSX', 'ENX', 'ESX'), ('C2', 'X44', 'XLN', 'XLS', 'XEN', 'XES'), ('C3', 'X44X', 'XLNX', 'XLSX', 'XENX', 'XESX')",
            "insert into tcustcode values ('C0', '31'), ('C1', '31X'), ('C2', 'X31'), ('C3', 'X31X')",
            "insert into tcustinfo (s_custcode) select s_custcode from tcust", "insert into tcustinfo2 select s_custcode from tcust");
    }

    List<String> search(String so, CustomerLKBean bean) throws Exception {
        ExecuteData search = library.createSQLForSearch(so, bean);
        search.collect(conn);
        // Codes are sorted so the asserts do not depend on the query's row order.
        return sorted(search, "v_custcode");
    }

    static List<String> sorted(ExecuteData data, String column) {
        List<String> values = new ArrayList<>();
        for (Enumeration<?> rows = data.childs(); rows.hasMoreElements();) {
            values.add(((ExecuteData) rows.nextElement()).getString(column));
        }
        Collections.sort(values);
        return values;
    }

    @Test
    void searchFindsCustomersByEnglishNamePrefix() throws Exception {
        putCustomers();
        CustomerLKBean bean = new CustomerLKBean();
        bean.setEname("EN");
        assertEquals(List.of("C0", "C1"), search("P", bean));
    }

    @Test
    void searchModesOnEachCriterionAndCombined() throws Exception {
        putCustomers();
        // From the token layout of putCustomers: H (exact) finds only C0, P (prefix) finds C0 and
        // C1, S (suffix) finds C0 and C2, and W (contains) finds all four.
        Map<String, List<String>> expected = Map.of("H", List.of("C0"), "P", List.of("C0", "C1"), "S", List.of("C0", "C2"),
            "W", List.of("C0", "C1", "C2", "C3"));
        List<BiConsumer<CustomerLKBean, String>> setters = List.of(CustomerLKBean::setCustomer, CustomerLKBean::setCardid,
            CustomerLKBean::setLname, CustomerLKBean::setLsurname, CustomerLKBean::setEname, CustomerLKBean::setEsurname);
        String[] tokens = {"44", "31", "LN", "LS", "EN", "ES"};
        for (int field = 0; field < tokens.length; field++) {
            for (String so : expected.keySet()) {
                CustomerLKBean bean = new CustomerLKBean();
                setters.get(field).accept(bean, tokens[field]);
                assertEquals(expected.get(so), search(so, bean), so + " " + tokens[field]);
            }
        }
        // Criteria combine with AND. X44 is inside C2 and C3, 31X is inside C1 and C3, and the
        // blank local name is ignored, which leaves C3.
        CustomerLKBean bean = new CustomerLKBean();
        bean.setCustomer("X44");
        bean.setCardid("31X");
        bean.setLname("  ");
        assertEquals(List.of("C3"), search("W", bean));
    }

    static void putLookupRows() throws Exception {
        // C1 has two address types, and C2 has an address but no tcust row.
        sql("delete from tcust", "delete from tcustaddr", "delete from tcustinfo", "delete from tcustinfo2",
            "insert into tcust (s_custcode, s_customer, s_efullname) values ('C1', '440012', 'SOMCHAI')",
            "insert into tcustaddr (s_custcode, s_addrtype, s_street) values ('C1', '1', 'Silom'), ('C1', '2', 'Sathorn'), ('C2', '1', 'Rama')",
            "insert into tcustinfo (s_custcode, s_clienttype, s_custodianflag, s_personcode) values ('C1', '2', 'Y', 'P1')",
            "insert into tcustinfo2 values ('C1')");
    }

    @Test
    void looksUpNameAddressesAndFullInfo() throws Exception {
        putLookupRows();
        assertEquals("SOMCHAI", library.getCustomerNameInfo(conn, "C1").getEfullname());
        // Both of C1's addresses come back and C2's is left out.
        assertEquals(List.of("Sathorn", "Silom"), sorted(library.getCustomerAddressInfo(conn, "C1"), "s_street"));
        assertEquals("Sathorn", library.getCustomerAddressInfo(conn, "C1", "2").getStreet());
        CustomerFullContent full = library.getCustomerFullInfo(conn, "C1");
        assertEquals("Y 2 P1", full.getCustodianflag() + " " + full.getClienttype() + " " + full.getPersoncode());
    }

    @Test
    void unknownCodeGivesEmptyContent() throws Exception {
        putLookupRows();
        // Unknown codes give empty content or an empty list, not null.
        assertNull(library.getCustomerNameInfo(conn, "C9").getCustomer());
        assertFalse(library.getCustomerAddressInfo(conn, "C9").childs().hasMoreElements());
        assertNull(library.getCustomerAddressInfo(conn, "C1", "9").getStreet());
        assertNull(library.getCustomerFullInfo(conn, "C9").getClienttype());
    }

    /** Stored oldest first, so only the ordering picks the latest. */
    static void putCommissionTypes() throws Exception {
        sql("delete from tcct", "insert into tcct values ('C1', '2014-01-01', 'A'), ('C1', '2014-05-01', 'C'), ('C1', '2014-03-01', 'B'),"
            + " ('C2', '2014-04-01', 'Z')");
    }

    @Test
    void commissionTypeInForceOnDate() throws Exception {
        putCommissionTypes();
        // On 2014-04-30, A and B are in force and B is the latest. C starts in May, and C2's Z is
        // ignored.
        assertEquals("B", library.getCommissiontype(conn, "C1", date("2014-04-30")));
    }

    @Test
    void commissionTypeCountsTheEffectiveDayElseEmpty() throws Exception {
        putCommissionTypes();
        // The effective day itself counts, so C answers on 2014-05-01.
        assertEquals("C", library.getCommissiontype(conn, "C1", date("2014-05-01")));
        // Before the first row, the result is the empty string rather than null.
        assertEquals("", library.getCommissiontype(conn, "C1", date("2013-12-31")));
    }

    static void putFlags() throws Exception {
        // C1 has its own EQ LENDACCNO and BLCHECK. ALL gives EQ BLCHECK N, BOND LENDACCNO B and a
        // null BOND BLCHECK, and only C2 has MARGIN.
        sql("delete from tcustconfig", "insert into tcustconfig values ('C1', 'EQ', 'LENDACCNO', '7'),"
            + " ('C2', 'EQ', 'MARGIN', '9'), ('C1', 'EQ', 'BLCHECK', 'Y'), ('ALL', 'EQ', 'BLCHECK', 'N'),"
            + " ('ALL', 'BOND', 'LENDACCNO', 'B'), ('ALL', 'BOND', 'BLCHECK', null)");
    }

    @Test
    void customerFlagsComeFromOwnAndAllRows() throws Exception {
        putFlags();
        CustomerLibrary customer = new CustomerLibrary(GLOBAL, "C1");
        assertEquals("7", customer.getCustomerFlagString(conn, "EQ", "LENDACCNO", null));
        // C1 has no BOND row, so the ALL row gives B.
        assertEquals("B", customer.getCustomerFlagString(conn, "BOND", "LENDACCNO", null));
        // EQ MARGIN has neither a C1 row nor an ALL row.
        assertNull(customer.getCustomerFlagString(conn, "EQ", "MARGIN", null));
        // The ALL row exists, but its value is null.
        assertNull(customer.getCustomerFlagString(conn, "BOND", "BLCHECK", null));
    }

    @Test
    void afterOptimizeSharedAllMapAnswersFirst() throws Exception {
        putFlags();
        library.optimize(conn, conn, null, null, null);
        sql("update tcustconfig set s_colval = 'Z' where s_custcode = 'ALL'"); // the shared map keeps what optimize read
        CustomerLibrary customer = new CustomerLibrary(GLOBAL, "C1");
        // The result is the cached ALL value N, not the table's Z and not C1's own Y, so the
        // cached ALL map is read before the customer's own rows.
        assertEquals("N", customer.getCustomerFlagString(conn, "EQ", "BLCHECK", null));
        // EQ LENDACCNO has no ALL row, so C1's own 7 answers.
        assertEquals("7", customer.getCustomerFlagString(conn, "EQ", "LENDACCNO", null));
    }
}
