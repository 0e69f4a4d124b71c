/*
 * Builds ten rows whose three date columns step by one minute, one day and one year, and graphs
 * each against value. It checks that X values are epoch seconds and that the axis ticks switch to
 * dates, labelled and spaced to suit the spread.
 */
package com.dalrivia.csvgrapher.graph;

import static com.dalrivia.csvgrapher.AppDriver.graph;
import static com.dalrivia.csvgrapher.AppDriver.open;
import static com.dalrivia.csvgrapher.AppDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dalrivia.csvgrapher.MainActivity;
import com.dalrivia.csvgrapher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateAxisTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dateColumnGivesEpochSecondsAndDateTicksByUnit() throws Exception {
        StringBuilder csv = new StringBuilder("minutes,days,years,value\n");
        for (int i = 0; i < 10; i++) {
            csv.append(String.format("2020-03-01 10:%02d:00,2020-03-%02d 10:00:00,%d-03-01 00:00:00,%d\n", i, i + 1, 2000 + i, i));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(activity, Uri.fromFile(write(folder, csv.toString())));
        LineGraphView view = (LineGraphView) activity.findViewById(R.id.graph);
        TicksGenerator ticks = view.mDataDrawer.mTickRenderer.mXTicks;

        graph(activity, 0, 3);
        XYData data = view.mDataDrawer.getData(0);
        assertTrue(data.isDateX());
        // 1583056800 seconds matches the first row's 2020-03-01 10:00:00 as UTC; nine one-minute
        // rows later, X is 540 seconds on.
        assertEquals(1583056800.0, data.getX(0), 0);
        assertEquals(1583056800.0 + 9 * 60, data.getX(9), 0);
        assertTrue(ticks.isDate);
        // The first tick may fall before the first point, so hour 09 is allowed.
        assertTrue(ticks.strTickValues[0], ticks.strTickValues[0].matches("2020-03-01 (09|10):\\d\\d"));

        graph(activity, 1);
        assertTrue(ticks.strTickValues[1], ticks.strTickValues[1].matches("2020-03-\\d\\d"));
        // Tick values are in milliseconds, so day ticks must be whole multiples of 86400000 and
        // less than a week apart.
        long step = ticks.tickValues[1] - ticks.tickValues[0];
        assertTrue(step % 86400000L == 0 && step < 7 * 86400000L);

        graph(activity, 2);
        assertTrue(ticks.strTickValues[1], ticks.strTickValues[1].matches("20\\d\\d-01-01"));
    }
}
