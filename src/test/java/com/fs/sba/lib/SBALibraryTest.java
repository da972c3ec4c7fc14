/*
 * Checks SBALibrary's data-set files. writeDataSet saves a ResultSet as one line per row in the
 * directory of the JPoster handed to obtain, or, without a poster, in the JPOST_DIRECTORY system
 * property. loadDataSet reads that file back as a typed ResultSet, optionally kept to rows whose
 * columns equal every entry of a map. Alias prefixes and the version text that chains each class
 * after its parents are checked as well.
 */
package com.fs.sba.lib;

import static org.junit.jupiter.api.Assertions.*;

import com.fs.dev.smart.lib.LibraryUnity;
import com.fs.dev.version.VersionAdapter;
import com.fs.sba.template.JPoster;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.*;
import java.util.regex.Pattern;

class SBALibraryTest extends DbTest {
    /**
     * A new directory for each test, so a file written in one test is never found by another.
     */
    @TempDir
    Path dir;

    SBALibrary library(String alias) {
        SBALibrary library = new SBALibrary();
        // obtain binds the library to a poster on the test directory; the alias decides the prefix
        // createAlias gives.
        library.obtain(new JPoster(dir.toString(), alias));
        return library;
    }

    static ResultSet query(String text) throws Exception {
        return conn.createStatement().executeQuery(text);
    }

    static List<String> codes(ResultSet rs) throws Exception {
        List<String> codes = new ArrayList<>();
        while (rs.next()) {
            codes.add(rs.getString("s_custcode"));
        }
        return codes;
    }

    @Test
    void writesDataSetAndLoadsItBackFiltered() throws Exception {
        // The third tcct column is s_commissiontype, which the filter below matches on.
        sql("delete from tcct", "insert into tcct values ('C1', '2014-01-01', 'A'), ('C2', '2014-02-01', 'B'), ('C3', '2014-03-01', 'A')");
        SBALibrary library = library("ABC");
        library.writeDataSet(query("select * from tcct order by s_custcode"), "x.dat");
        // Three rows give three lines, so the file carries no header line.
        assertEquals(3, Files.readAllLines(dir.resolve("x.dat")).size());
        assertEquals(List.of("C1", "C3"), codes(library.loadDataSet("x.dat", Map.of("s_commissiontype", "A"))));
    }

    @Test
    void roundTripKeepsValuesAndTypes() throws Exception {
        // The note mixes bars, colons, a backslash and line breaks, which a line-based file could
        // take for its own separators; it must come back unchanged.
        String note = "a|b:c\nd\r\\p";
        SBALibrary library = library(null);
        for (int write = 0; write < 2; write++) { // the second write replaces the first
            PreparedStatement statement = conn.prepareStatement("select 'C1' s_custcode, ?::varchar note, 1.50 amount, 7 count,"
                + " date '2014-03-01' effdate, null::varchar gone union all select 'C2', 'plain', 2.00, 8, date '2014-04-01', 'x'");
            statement.setString(1, note);
            library.writeDataSet(statement.executeQuery(), "y.dat");
        }
        ResultSet rs = library.loadDataSet("y.dat");
        assertTrue(rs.next());
        assertEquals(note, rs.getObject("note"));
        assertEquals(new BigDecimal("1.50"), rs.getObject("amount"));
        assertEquals(Integer.valueOf(7), rs.getObject("count"));
        assertEquals(date("2014-03-01"), rs.getObject("effdate"));
        assertNull(rs.getObject("gone"));
        // Entries are all required at once: count 7 and the date keep C1, while 1.50 with count 8
        // matches no row.
        assertEquals(List.of("C1"), codes(library.loadDataSet("y.dat", Map.of("count", 7, "effdate", date("2014-03-01")))));
        assertEquals(List.of(), codes(library.loadDataSet("y.dat", Map.of("amount", new BigDecimal("1.50"), "count", 8))));
        // A null value places no condition, and neither does an empty map: both rows come back.
        assertEquals(List.of("C1", "C2"), codes(library.loadDataSet("y.dat", Collections.singletonMap("note", null))));
        assertEquals(List.of("C1", "C2"), codes(library.loadDataSet("y.dat", Map.of())));
    }

    @Test
    void directoryFromPosterElsePropertyMissingFileEmpty() throws Exception {
        Path other = Files.createDirectory(dir.resolve("other"));
        System.setProperty("JPOST_DIRECTORY", other + File.separator);
        try {
            sql("delete from tcct", "insert into tcct values ('C1', '2014-01-01', 'A')");
            // No poster is given, so the file goes to the directory named by the property.
            new SBALibrary().writeDataSet(query("select * from tcct"), "p.dat");
            library(null).writeDataSet(query("select * from tcct"), "j.dat");
            assertTrue(Files.exists(other.resolve("p.dat")));
            assertTrue(Files.exists(dir.resolve("j.dat")));
            assertEquals(List.of("C1"), codes(new SBALibrary().loadDataSet("p.dat")));
            // Reading a file that lies only in the other directory gives an empty result rather
            // than an exception.
            assertFalse(library(null).loadDataSet("p.dat").next());
        } finally {
            // The property is cleared in finally, so later tests never find it set.
            System.clearProperty("JPOST_DIRECTORY");
        }
    }

    @Test
    void aliasIsLowercasedPrefixOrEmpty() {
        // The alias is lowercased and joined to the name with an underscore; a null or blank alias
        // gives "".
        assertEquals("abc_tmp", library("ABC").createAlias("tmp"));
        assertEquals("", library(null).createAlias("tmp"));
        assertEquals("", library(" ").createAlias("tmp"));
    }

    @Test
    void versionLinesChainTheParents() {
        String definition = new Version().fetchDefinition();
        String head = new VersionAdapter().fetchDefinition() + Version.class + "\n";
        // The definition must be VersionAdapter's text, then the class name, then exactly four
        // stamped lines, the last one fixed.
        assertTrue(definition.matches(Pattern.quote(head) + "(FS-\\d{8}-\\d{6} : .+\n){3}FS-20140319-122535 : .+\n"), definition);
        assertEquals(new VersionAdapter().fetchVersion() + Version.class + "=$Revision: FS-20140319-122535 $\n", new Version().fetchVersion());
        // Each class appends its own line after its parent's: LibraryUnity's text, then
        // SBALibrary's line, then CustomerLibrary's.
        assertEquals(new LibraryUnity().fetchVersion() + SBALibrary.class + "=$Revision$\n" + CustomerLibrary.class + "=$Revision$\n",
            new CustomerLibrary().fetchVersion());
    }
}
