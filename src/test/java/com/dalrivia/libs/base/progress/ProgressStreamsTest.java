/*
 * Reads 10000 bytes through both the library ProgressInputStream and the app's own one, and checks
 * the progress events published on their Guava EventBus. For the library stream it also checks a
 * plain listener. Reading alternates with idling the Robolectric main looper, and the recorded
 * events are checked afterwards.
 */
package com.dalrivia.libs.base.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.common.eventbus.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressStreamsTest {
    static final int SIZE = 10000;

    final List<Double> heard = new ArrayList<>();

    /**
     * Registered on the stream's event bus; each event has to report the full size as its total,
     * and its completed count is recorded.
     */
    @Subscribe
    public void onProgress(ProgressEvent event) {
        assertEquals(SIZE, event.total(), 0);
        heard.add(event.completed());
    }

    /** Reads the stream in ten parts, the main looper running a while after each. */
    void readAll(FilterInputStream in) throws IOException {
        // The single-byte read comes before the chunked loop, so both read methods are exercised.
        assertTrue(in.read() >= 0);
        byte[] buffer = new byte[SIZE / 10];
        while (in.read(buffer, 0, buffer.length) >= 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Requires at least five events, strictly increasing, with the last equal to SIZE, rather than
     * one event per read.
     */
    void assertHeard(List<Double> events) {
        assertTrue(events.toString(), events.size() >= 5);
        for (int i = 1; i < events.size(); i++) {
            assertTrue(events.toString(), events.get(i - 1) < events.get(i));
        }
        assertEquals(SIZE, events.get(events.size() - 1), 0);
    }

    @Test
    public void bothStreamsReportBytesReadUpToTheFullSize() throws IOException {
        ProgressInputStream library = new ProgressInputStream(new ByteArrayInputStream(new byte[SIZE]), SIZE);
        List<Double> listened = new ArrayList<>();
        library.addProgressListener(event -> listened.add(event.completed()));
        library.eventBus().register(this);
        readAll(library);
        assertHeard(listened);
        // The listener and the bus have to see the same sequence of completed counts.
        assertEquals(listened, heard);

        heard.clear();
        // The app's stream is checked through its event bus only.
        com.dalrivia.csvgrapher.streams.ProgressInputStream app =
                new com.dalrivia.csvgrapher.streams.ProgressInputStream(new ByteArrayInputStream(new byte[SIZE]), SIZE);
        app.eventBus().register(this);
        readAll(app);
        assertHeard(heard);
    }
}
