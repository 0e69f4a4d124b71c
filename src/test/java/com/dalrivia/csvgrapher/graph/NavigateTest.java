/*
 * Sends synthetic touch events to the graph laid out at start and checks the section held in
 * mStart after a drag, two pinches and flings. Expected values are worked out from the view's
 * size, using width − 1 and height − 1 as pixel spans. Screen y runs opposite to data Y. After
 * settling, the tick renderer and the first item's renderer must show the same section.
 */
package com.dalrivia.csvgrapher.graph;

import static com.dalrivia.csvgrapher.AppDriver.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.dalrivia.csvgrapher.MainActivity;
import com.dalrivia.csvgrapher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Gestures on the laid-out graph of the sine test data. */
@RunWith(RobolectricTestRunner.class)
public class NavigateTest {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    LineGraphView view = (LineGraphView) activity.findViewById(R.id.graph);
    /**
     * Each event's time is this base plus an offset, with the base as its down time, so gesture
     * timings are exact.
     */
    long start = SystemClock.uptimeMillis();

    /** Sends one event at start + time with one pointer per x, y pair. */
    void touch(long time, int action, float... xy) {
        // Pointer ids run from 0 to count − 1 in order, with unit pressure, size and precision.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + time, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    static double[] bounds(GraphSection s) {
        return new double[] {s.xMin, s.xMax, s.yMin, s.yMax};
    }

    GraphSection section() {
        GraphSection copy = new GraphSection();
        // A copy, since mStart itself changes with later gestures and earlier readings must keep
        // their values.
        copy.set(view.mTransformHelper.mStart);
        return copy;
    }

    /** The gesture's section ends up in the renderers. */
    void assertRendered() {
        settle();
        assertArrayEquals(bounds(view.mTransformHelper.mStart), bounds(view.mDataDrawer.mTickRenderer.mBounds), 0);
        assertArrayEquals(bounds(view.mTransformHelper.mStart), bounds(view.mDataDrawer.mItems.get(0).mRenderer.mSection), 0);
    }

    /** Spreads two fingers about (240, 200) from half-distances (a, b) to (c, d), then lifts them. */
    void spread(float a, float b, float c, float d) {
        touch(0, MotionEvent.ACTION_DOWN, 240 - a, 200 - b);
        touch(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240 - a, 200 - b, 240 + a, 200 + b);
        // The first move at 1.2 times the start sets the base distance for the scale, as the
        // expected factors show.
        touch(20, MotionEvent.ACTION_MOVE, 240 - 1.2f * a, 200 - 1.2f * b, 240 + 1.2f * a, 200 + 1.2f * b);
        touch(30, MotionEvent.ACTION_MOVE, 240 - c, 200 - d, 240 + c, 200 + d);
        // The fingers rest 470 ms before lifting, so release leaves the section where they
        // stopped, unlike the quick release in the fling test.
        touch(500, MotionEvent.ACTION_MOVE, 240 - c, 200 - d, 240 + c, 200 + d);
        touch(510, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240 - c, 200 - d, 240 + c, 200 + d);
        touch(520, MotionEvent.ACTION_UP, 240 - c, 200 - d);
    }

    /** Where a pixel position shows the data after a gesture scaling the section about (x, y). */
    static void assertScaled(GraphSection before, GraphSection after, double scaleX, double scaleY, double x, double y) {
        // Each edge keeps its distance from (x, y) times the factor; an edge at 0 with x = 5 and a
        // factor of 0.5 ends at 2.5.
        assertArrayEquals(new double[] {x + (before.xMin - x) * scaleX, x + (before.xMax - x) * scaleX,
                y + (before.yMin - y) * scaleY, y + (before.yMax - y) * scaleY}, bounds(after), 1e-9);
    }

    @Test
    public void dragMovesSectionByDraggedDistance() {
        GraphSection before = section();
        // Pixel 0 and pixel width − 1 show xMin and xMax, hence the span of width − 1.
        double perPixelX = (before.xMax - before.xMin) / (view.getWidth() - 1);
        double perPixelY = (before.yMax - before.yMin) / (view.getHeight() - 1);
        touch(0, MotionEvent.ACTION_DOWN, 200, 200);
        touch(20, MotionEvent.ACTION_MOVE, 230, 180);
        touch(40, MotionEvent.ACTION_MOVE, 260, 160);
        touch(400, MotionEvent.ACTION_MOVE, 260, 160);
        touch(400, MotionEvent.ACTION_UP, 260, 160);

        // The finger moved 60 px right and 40 px up. xMin falls by 60 px of data, and since screen
        // y points down, the Y range also falls by 40 px of data, so the graph follows the finger.
        assertArrayEquals(new double[] {before.xMin - 60 * perPixelX, before.xMax - 60 * perPixelX,
                before.yMin - 40 * perPixelY, before.yMax - 40 * perPixelY}, bounds(section()), 1e-9);
        assertRendered();
    }

    @Test
    public void pinchZoomsAboutCentreAndOneAxisWhenFingersLieAlongIt() {
        GraphSection before = section();
        double x = before.xMin + (before.xMax - before.xMin) * 240 / (view.getWidth() - 1);
        // Pixel row 0 shows yMax, so data Y falls as the pixel row number rises.
        double y = before.yMax - (before.yMax - before.yMin) * 200 / (view.getHeight() - 1);
        spread(100, 100, 180, 180);
        // The factor is 120/180, not 100/180: the distance at the first move is the base, and
        // spreading the fingers narrows the section about (240, 200) by that ratio.
        assertScaled(before, section(), 120.0 / 180, 120.0 / 180, x, y);
        assertRendered();

        before = section();
        x = before.xMin + (before.xMax - before.xMin) * 240 / (view.getWidth() - 1);
        spread(100, 0, 200, 0);
        // With both fingers on one horizontal line only X scales; Y keeps factor 1, which makes
        // the y passed in irrelevant.
        assertScaled(before, section(), 120.0 / 200, 1, x, 0);
        assertRendered();
    }

    @Test
    public void flingGlidesToTheBound() {
        GraphSection bounds = view.mTransformHelper.mGraphBounds;
        touch(0, MotionEvent.ACTION_DOWN, 400, 200);
        touch(10, MotionEvent.ACTION_MOVE, 380, 199);
        touch(20, MotionEvent.ACTION_MOVE, 340, 198);
        touch(30, MotionEvent.ACTION_MOVE, 300, 197);
        GraphSection dragged = section();
        // Moves of 20, 40 and 40 px to the left within 30 ms, released at once, start a fling
        // animation.
        touch(30, MotionEvent.ACTION_UP, 300, 197);
        assertNotNull(view.mTransformHelper.mCurAnimation);

        settle();
        GraphSection after = section();
        double width = dragged.xMax - dragged.xMin;
        double height = dragged.yMax - dragged.yMin;
        // The section glides until its centre reaches the bounds' xMax, keeping its size, while
        // its Y centre stays within the bounds.
        assertEquals(bounds.xMax - width / 2, after.xMin, 1e-9);
        assertEquals(width, after.xMax - after.xMin, 1e-9);
        assertEquals(height, after.yMax - after.yMin, 1e-9);
        assertTrue(after.yMin >= bounds.yMin - height / 2 && after.yMin <= bounds.yMax - height / 2);
        assertRendered();
    }

    /** Flings from a narrow middle section and returns how far its left edge glided. */
    double glide(float velocityX) {
        GraphSection bounds = view.mTransformHelper.mGraphBounds;
        double centre = (bounds.xMin + bounds.xMax) / 2, width = (bounds.xMax - bounds.xMin) / 20;
        // Starts from a middle section a twentieth of the bounds wide, so the glide stays clear of
        // the bound. mEnd matches mStart, and onFling is called directly with null events.
        view.mTransformHelper.mStart.set(bounds);
        view.mTransformHelper.mStart.xMin = centre - width / 2;
        view.mTransformHelper.mStart.xMax = centre + width / 2;
        view.mTransformHelper.mEnd.set(view.mTransformHelper.mStart);
        view.mTransformHelper.onFling(null, null, velocityX, 0);
        settle();
        return section().xMin - (centre - width / 2);
    }

    @Test
    public void flingGlidesTheStoppingDistanceEitherWay() {
        GraphSection bounds = view.mTransformHelper.mGraphBounds;
        double width = (bounds.xMax - bounds.xMin) / 20;
        double velocity = 1000 * width / (view.getWidth() - 1);
        // Velocity in data units per second is 1000 px/s times section width / (view width − 1).
        // With a deceleration of 2 × section width per second squared, the stopping distance is v²
        // / (2a).
        double stopping = velocity * velocity / (2 * (2 * width));
        // A negative velocity glides the section to higher X and a positive one to lower X, by the
        // same distance.
        assertEquals(stopping, glide(-1000), 1e-9);
        assertEquals(-stopping, glide(1000), 1e-9);
    }
}
