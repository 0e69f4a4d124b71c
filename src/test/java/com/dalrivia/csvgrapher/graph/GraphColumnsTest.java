/*
 * Opens a four-column file whose rows are out of X order, whose y2 holds one non-number and whose
 * note column is all text. It then checks the sorted points, the display range, the legend colours
 * and the ad banner, row numbers as X, and error dialogs that leave the earlier graph shown.
 */
package com.dalrivia.csvgrapher.graph;

import static com.dalrivia.csvgrapher.AppDriver.choice;
import static com.dalrivia.csvgrapher.AppDriver.graph;
import static com.dalrivia.csvgrapher.AppDriver.names;
import static com.dalrivia.csvgrapher.AppDriver.open;
import static com.dalrivia.csvgrapher.AppDriver.waitDone;
import static com.dalrivia.csvgrapher.AppDriver.write;
import static com.dalrivia.csvgrapher.AppDriver.xList;
import static com.dalrivia.csvgrapher.AppDriver.yList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;

import com.dalrivia.csvgrapher.MainActivity;
import com.dalrivia.csvgrapher.R;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GraphColumnsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh activity and a freshly
     * opened file.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    LineGraphView view;

    @Before
    public void openFile() throws Exception {
        open(activity, Uri.fromFile(write(folder, "x,y1,y2,note\n3,30,300,c\n1,10,abc,a\n2,20,200,b\n4,40,400,d\n")));
        view = (LineGraphView) activity.findViewById(R.id.graph);
    }

    static void assertPoints(XYData data, double... xy) {
        // Flattens the points to x0, y0, x1, y1 and so on, then compares them exactly.
        double[] points = new double[data.count() * 2];
        for (int i = 0; i < data.count(); i++) {
            points[2 * i] = data.getX(i);
            points[2 * i + 1] = data.getY(i);
        }
        assertArrayEquals(xy, points, 0);
    }

    @Test
    public void graphsEachYAgainstXSortedWithLegendAndBanner() {
        assertFalse(activity.findViewById(R.id.updateBtn).isEnabled());
        choice(xList(activity), 0).performClick();
        // The graph button stays off with only X checked and turns on once a Y is checked too.
        assertFalse(activity.findViewById(R.id.updateBtn).isEnabled());
        choice(yList(activity), 1).performClick();
        assertTrue(activity.findViewById(R.id.updateBtn).isEnabled());
        // X 0 is clicked again and stays selected, and y1 stays checked from before, so y1 and y2
        // are both graphed.
        graph(activity, 0, 2);

        assertEquals(2, view.mDataDrawer.mItems.size());
        // Rows come in file order 3, 1, 2, 4, but the points are sorted by X.
        assertPoints(view.mDataDrawer.getData(0), 1, 10, 2, 20, 3, 30, 4, 40);
        // The row whose y2 is "abc" is left out, so y2 has three points.
        assertPoints(view.mDataDrawer.getData(1), 2, 200, 3, 300, 4, 400);
        // The display spans both series exactly: X from 1 to 4, and Y from y1's 10 to y2's 400.
        assertArrayEquals(new double[] {1, 4, 10, 400},
                new double[] {view.mCurDisplay.xMin, view.mCurDisplay.xMax, view.mCurDisplay.yMin, view.mCurDisplay.yMax}, 0);

        ViewGroup legend = (ViewGroup) activity.findViewById(R.id.legend);
        assertEquals(Arrays.asList("y1", "y2"), names(legend));
        for (int i = 0; i < 2; i++) {
            ColorDrawable line = (ColorDrawable) legend.getChildAt(i).findViewById(R.id.line).getBackground();
            assertEquals(view.getLineColor(i), line.getColor());
        }
        assertTrue(view.getLineColor(0) != view.getLineColor(1));
        assertTrue(((ViewGroup) activity.findViewById(R.id.adViewContainer)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void rowNumberAsXCountsFromOne() {
        graph(activity, -1, 1);
        // Row numbers follow file order, so the first row, x = 3, gives the point (1, 30); the x
        // column plays no part.
        assertPoints(view.mDataDrawer.getData(0), 1, 30, 2, 10, 3, 20, 4, 40);
    }

    @Test
    public void errorsShowDialogAndKeepGraph() {
        choice(xList(activity), 0).performClick();
        choice(yList(activity), 1).performClick();
        // The second click unchecks y1, leaving no Y column, so the graph request ends in this
        // dialog.
        choice(yList(activity), 1).performClick();
        activity.findViewById(R.id.updateBtn).performClick();
        waitDone(activity);
        assertEquals("Select an y column", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        graph(activity, 0, 3);
        // The note column holds no numbers, so no valid rows remain; the sine test data shown
        // since start stays, and the legend stays empty.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Not enough valid rows"));
        assertTrue(view.mDataDrawer.getData(0) instanceof SineTestData);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.legend)).getChildCount());
    }
}
