/*
 * Checks that starting the main activity under Robolectric registers the application context and
 * gives a native CSV parser state. It also checks that the choose, separator and graph buttons,
 * the graph and the legend are all shown, with the graph button disabled at start.
 */
package com.dalrivia.csvgrapher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrivia.csvgrapher.csv.jni.CSVParser;
import com.dalrivia.libs.base.utils.AndroidContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsSelectorBesideGraph() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity.getApplicationContext(), AndroidContext.getContext());
        // The named file need not exist: only the constructor runs, and the native state it sets
        // up must come back non-zero.
        assertNotEquals(0, new CSVParser("unused.csv").getNativeState());
        assertTrue(activity.findViewById(R.id.chooseBtn).isShown());
        assertTrue(activity.findViewById(R.id.separatorBtn).isShown());
        assertTrue(activity.findViewById(R.id.updateBtn).isShown());
        assertFalse(activity.findViewById(R.id.updateBtn).isEnabled());
        assertTrue(activity.findViewById(R.id.graph).isShown());
        assertTrue(activity.findViewById(R.id.legend).isShown());
    }
}
