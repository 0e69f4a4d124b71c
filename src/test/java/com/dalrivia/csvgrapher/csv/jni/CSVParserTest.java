/*
 * Writes text to a temporary file, parses it with a chosen delimiter and checks row, column and
 * cell access. The cases cover quoting, mixed line endings, short rows, numeric conversion, bad
 * indexes and a missing file.
 */
package com.dalrivia.csvgrapher.csv.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CSVParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    CSVParser parse(String text, char delimiter) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        CSVParser parser = new CSVParser(file, delimiter);
        parser.parse();
        // Every parse must consume the whole file, checked by comparing the bytes read with the
        // file length.
        assertEquals(file.length(), parser.bytesRead());
        return parser;
    }

    @Test
    public void quotedFieldsLineEndsAndShortRows() throws Exception {
        CSVParser parser = parse("name,\"val, x\",note\r\n"
                + "a,1.5,\"say \"\"hi\"\"\"\r\n"
                + "\r\n"
                + "b,text,\"two\nlines\"\n"
                + "c, 3 \r", ',');

        // The blank CRLF line is skipped, leaving rows a, b and c after the header.
        assertEquals(3, parser.getNumCols());
        assertEquals(3, parser.getNumRows());
        assertEquals("val, x", parser.getColumnName(1));
        assertEquals("Row number", parser.getColumnName(-1));
        assertEquals(1.5, parser.getDouble(0, 1), 0);
        assertEquals("say \"hi\"", parser.getString(0, 2));
        // Non-numeric text reads as NaN rather than throwing.
        assertTrue(Double.isNaN(parser.getDouble(1, 1)));
        assertEquals("two\nlines", parser.getString(1, 2));
        // The last row ends in a lone CR and has two fields: " 3 " parses as 3.0 despite its
        // spaces, and the missing third field reads as "" and NaN.
        assertEquals(3.0, parser.getDouble(2, 1), 0);
        assertEquals("", parser.getString(2, 2));
        assertTrue(Double.isNaN(parser.getDouble(2, 2)));
        // Column -1 gives the row number counting from one, so row index 2 gives 3.0.
        assertEquals(3.0, parser.getDouble(2, -1), 0);
        // Column -1 is accepted but row -1 is not, and row 3 is one past the last row.
        assertThrows(IndexOutOfBoundsException.class, () -> parser.getDouble(3, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> parser.getString(-1, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> parser.getColumnName(3));
        parser.destroy();
    }

    @Test
    public void otherDelimiterAndMissingFile() throws Exception {
        CSVParser parser = parse("a;b\n1,5;2\n", ';');
        assertEquals("b", parser.getColumnName(1));
        // With ';' as the delimiter the comma is plain text, so "1,5" stays one field and is not a
        // number.
        assertEquals("1,5", parser.getString(0, 0));
        assertTrue(Double.isNaN(parser.getDouble(0, 0)));

        CSVParser missing = new CSVParser(new File(folder.getRoot(), "missing.csv"), ',');
        // The constructor accepts a missing file; only parse throws.
        assertThrows(FileNotFoundException.class, missing::parse);
    }
}
