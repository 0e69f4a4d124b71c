/*
 * Writes small files and checks which delimiter the analyser picks and which candidates it lists.
 * It also checks when detectIsAdmobData accepts a report header.
 */
package com.dalrivia.csvgrapher.csv;

import static com.dalrivia.csvgrapher.AppDriver.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CSVAnalyserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    CSVAnalyser analyse(String text) throws Exception {
        return new CSVAnalyser(write(folder, text).getPath());
    }

    @Test
    public void separatorIsTheSteadiestCandidate() throws Exception {
        // Comma and semicolon each occur once per line, a tie, which the comma wins while both
        // stay listed, comma first.
        CSVAnalyser tie = analyse("a;b,c\n1;2,3\n");
        assertEquals(',', tie.getDelimiter());
        assertArrayEquals(new char[] {',', ';'}, tie.getPosibleDelimiters());
        // Semicolons stay at one per line while commas go from 0 in the header to 1 in the rows,
        // so the semicolon is the steadier choice.
        assertEquals(';', analyse("a;b\n1;2,5\n3;4,5\n").getDelimiter());
        // The space occurs only in the header, so the tab, steady at one per line, wins.
        assertEquals("TAB", analyse("a\tb c\n1\t2\n3\t4\n").getDelimiterName());
        assertEquals("SPACE", analyse("a b c\r\n1 2 3\r\n").getDelimiterName());

        CSVAnalyser single = analyse("value\n1\n2\n");
        assertEquals(',', single.getDelimiter());
        assertEquals(0, single.getPosibleDelimiters().length);
    }

    @Test
    public void admobHeaderNeedsItsThreeLinesInOrder() throws Exception {
        assertTrue(analyse("Report type,x\nStart date,2020\nEND DATE,2021\na,b\n").detectIsAdmobData());
        // Upper-case END DATE is accepted, but the start and end lines must both be present and in
        // that order.
        assertFalse(analyse("Report type,x\nEnd date,2020\nStart date,2021\n").detectIsAdmobData());
        assertFalse(analyse("Report type,x\nStart date,2020\n").detectIsAdmobData());
    }
}
