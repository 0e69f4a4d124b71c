/*
 * Checks how StrToTime parses dates with different separators, T separators, zones and
 * milliseconds, all read as GMT. It also checks the move-to-front ordering of converters in the
 * static list mStrToDateFuncs.
 */
package com.dalrivia.csvgrapher.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StrToTimeTest {
    static final long T = 1577934245000L; // 2020-01-02 03:04:05 GMT

    static long time(String text) {
        return StrToTime.strToDate(text).getTime();
    }

    @Test
    public void convertersReadEachShapeInGmt() {
        assertEquals(T, time("2020-01-02 03:04:05"));
        // A date-only value gives midnight: T minus 3 h 4 min 5 s, which is 11045000 ms. Missing
        // seconds give T - 5000, "+0100" gives one hour earlier, and ".250" adds 250 ms.
        assertEquals(T - 11045000L, time("2020/01/02"));
        assertEquals(T - 5000L, time("2020.01.02 03.04"));
        assertEquals(T, time("2020_01_02T03_04_05"));
        assertEquals(T, time("2020-01-02T03:04:05Z"));
        assertEquals(T - 3600000L, time("2020-01-02T03:04:05 +0100"));
        assertEquals(T + 250L, time("2020-01-02T03:04:05.250Z"));
        assertNull(StrToTime.strToDate("hello"));
        // formatDate takes seconds, hence T / 1000.0, and returns only the date part.
        assertEquals("2020-01-02", StrToTime.formatDate(T / 1000.0));
    }

    @Test
    public void successfulConverterMovesToTheFront() {
        // mStrToDateFuncs is static and reordered by each call, so the test first parses a slash
        // date to put a known converter at the front. The ISO parse after it moves a different
        // converter to the front and pushes the first one to second place.
        StrToTime.strToDate("2020/01/02");
        StrToTime.StrToDateFunc first = StrToTime.mStrToDateFuncs.getFirst();
        assertNotNull(first.strToDate("2021/05/06"));

        StrToTime.strToDate("2020-01-02T03:04:05Z");
        StrToTime.StrToDateFunc now = StrToTime.mStrToDateFuncs.getFirst();
        assertNotNull(now.strToDate("2020-01-02T03:04:05Z"));
        assertNull(now.strToDate("2021/05/06"));
        assertEquals(first, StrToTime.mStrToDateFuncs.get(1));

        // A date-only value read by the last formats must not cut the time off later full values.
        assertEquals(T - 11045000L, time("2020-1-2"));
        assertEquals(T, time("2020-01-02 03:04:05"));
        assertEquals(T, time("2020-01-02T03:04:05"));
    }
}
