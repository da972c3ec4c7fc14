/*
 * Runs StockLibrary.main on two market-1 shares and captures standard output, expecting each
 * share's name and average price and then total=150.75 (30.50 + 120.25) and mtotal=30.50, the
 * smaller price.
 */
package com.fs.sba.lib;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

class StockLibraryMainTest extends DbTest {
    @Test
    void mainListsSharesThenTheirSumAndMinimum() throws Exception {
        sql("delete from tst", "delete from tmst",
            "insert into tst (s_shareid, s_sharecode, s_shareename, s_avgprice) values ('1', 'PTT', 'PTT PCL', 30.50), ('2', 'SCB', 'SCB BANK', 120.25)",
            "insert into tmst (s_shareid, s_xchgmkt) values ('1', '1'), ('2', '1')");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The stream flushes automatically, and System.out is restored in finally even when main
        // throws.
        System.setOut(new PrintStream(out, true));
        try {
            StockLibrary.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String text = out.toString();
        assertTrue(text.contains("s_shareename=PTT PCL") && text.contains("s_avgprice=30.50"), text);
        assertTrue(text.contains("s_shareename=SCB BANK") && text.contains("s_avgprice=120.25"), text);
        assertTrue(text.contains("total=150.75") && text.contains("mtotal=30.50"), text);
    }
}
