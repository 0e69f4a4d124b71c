/*
 * Opens CSV data through MainActivity from a plain file, a UTF-16 file with a byte order mark, an
 * HTTP URL and a content URI. After each load it checks the separator button, both column lists
 * and that no error dialog appeared. A missing file has to show an error dialog and leave the
 * previous file and columns in place. CsvProvider serves a prepared file for the content URI case,
 * and the AppDriver helpers do the opening and list reading.
 */
package com.dalrivia.csvgrapher.panes;

import static com.dalrivia.csvgrapher.AppDriver.names;
import static com.dalrivia.csvgrapher.AppDriver.open;
import static com.dalrivia.csvgrapher.AppDriver.write;
import static com.dalrivia.csvgrapher.AppDriver.xList;
import static com.dalrivia.csvgrapher.AppDriver.yList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Button;
import android.widget.TextView;

import com.dalrivia.csvgrapher.MainActivity;
import com.dalrivia.csvgrapher.R;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OpenCsvTest {
    /**
     * The quoted header "temp, C" holds a comma, so a correct parse keeps it as one column; NAMES
     * puts the "Row number" column in front of the three headers.
     */
    static final String CSV = "time,\"temp, C\",hum\n1,20.5,30\n2,21,31\n3,19.5,29\n";
    static final List<String> NAMES = Arrays.asList("Row number", "time", "temp, C", "hum");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Passes only when the separator button shows the given separator, both axis lists equal
     * NAMES, and no alert dialog has been shown.
     */
    void assertLoaded(String separator) {
        assertEquals(separator, ((Button) activity.findViewById(R.id.separatorBtn)).getText().toString());
        assertEquals(NAMES, names(xList(activity)));
        assertEquals(NAMES, names(yList(activity)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    String fileText() {
        return ((TextView) activity.findViewById(R.id.currentFileText)).getText().toString();
    }

    @Test
    public void opensCommaFileThenShowsErrorForMissingOne() throws Exception {
        File file = write(folder, CSV);
        open(activity, Uri.fromFile(file));
        assertEquals(file.getAbsolutePath(), fileText());
        assertLoaded(",");

        // A failing open shows the error message but keeps the previous file path and column list.
        open(activity, Uri.fromFile(new File(folder.getRoot(), "missing.csv")));
        assertEquals("There was an error reading the file", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(file.getAbsolutePath(), fileText());
        assertEquals(NAMES, names(xList(activity)));
    }

    @Test
    public void convertsUtf16WithBomToUtf8Copy() throws Exception {
        File file = folder.newFile();
        // UTF-16LE bytes begin with the byte order mark; the app is expected to write a UTF-8 copy
        // ending in tmp.csv, without the mark, whose text equals CSV exactly.
        Files.write(file.toPath(), ("\uFEFF" + CSV).getBytes(StandardCharsets.UTF_16LE));
        open(activity, Uri.fromFile(file));
        assertTrue(fileText().endsWith("tmp.csv"));
        assertEquals(CSV, new String(Files.readAllBytes(new File(fileText()).toPath()), StandardCharsets.UTF_8));
        assertLoaded(",");
    }

    @Test
    public void readsHttpUri() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(CSV));
        // Port 0 lets the server pick a free port on the loopback address; shutdown in finally
        // stops it even when an assertion fails.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            open(activity, Uri.parse(server.url("/data.csv").toString()));
            // Downloaded data is also stored as a tmp.csv copy before parsing.
            assertTrue(fileText().endsWith("tmp.csv"));
            assertLoaded(",");
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void readsContentUri() throws Exception {
        // Replacing every comma also turns the quoted header into "temp; C", so the second replace
        // puts its comma back; the separator should then be detected as a semicolon.
        CsvProvider.file = write(folder, CSV.replace(',', ';').replace("temp; C", "temp, C"));
        // Registers CsvProvider under the authority used by the URI on the next line.
        Robolectric.setupContentProvider(CsvProvider.class, "com.dalrivia.csvgrapher.test");
        open(activity, Uri.parse("content://com.dalrivia.csvgrapher.test/data.csv"));
        assertLoaded(";");
    }

    /**
     * Minimal provider whose openFile returns the file in the static field, opened read-only, for
     * any URI. The file is passed in a static field because Robolectric, not the test, creates the
     * provider instance. The other operations return null or 0.
     */
    public static class CsvProvider extends ContentProvider {
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Reports text/csv for any URI.
            return "text/csv";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
