/*
 * Checks the graph's arithmetic without an activity: range maps and their inverse, scaling and
 * moving a section, the filtered and sorted point array with its binary search, and RGB/HSV
 * conversion with evenly spread hues.
 */
package com.dalrivia.csvgrapher.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GraphMathTest {
    @Test
    public void rangeMapsPositionsAndSizes() {
        RangeMap map = new RangeMap(0, 10, 100, 200);
        // 0..10 maps onto 100..200 at 10 per unit, so 5 gives 100 + 5 × 10 = 150 and a size of 2
        // gives 20.
        assertEquals(150, map.map(5), 0);
        assertEquals(20, map.mapSize(2), 0);
        RangeMap inverse = map.invert(null);
        assertEquals(5, inverse.map(150), 0);
        RangeMap flipped = new RangeMap(99, 0, 0, 1);
        // A falling source range gives a negative scale: 49.5 × (1 − 0) / (0 − 99) = −0.5.
        assertEquals(-0.5, flipped.mapSize(49.5), 1e-12);
        assertTrue(new Range(3, 1).contains(2));
        assertFalse(new Range(1, 3).contains(3.5));
    }

    @Test
    public void sectionScalesAboutAPointAndTranslates() {
        GraphSection section = new GraphSection();
        section.xMax = 10;
        section.yMax = 4;
        section.scale(2, 0.5, 5, 2);
        section.translate(1, -1);
        // From 0..10 by 0..4, scaling X by 2 about 5 gives −5..15 and scaling Y by 0.5 about 2
        // gives 1..3; the move then gives −4..16 and 0..2.
        assertArrayEquals(new double[] {-4, 16, 0, 2},
                new double[] {section.xMin, section.xMax, section.yMin, section.yMax}, 0);
        assertTrue(GraphSection.isWithin(1, 2, 1));
    }

    @Test
    public void sortedArraySearchAndBounds() {
        XYDataArray data = new XYDataArray();
        data.allocate(5);
        data.add(3, 30);
        data.add(Double.NaN, 1);
        data.add(1, Double.POSITIVE_INFINITY);
        data.add(1, 10);
        data.add(2, 20);
        // Sorting drops the point with a NaN X and the one with an infinite Y, leaving three of
        // five. Indexes past that count throw even though five were allocated.
        data.sort();
        assertEquals(3, data.count());
        assertArrayEquals(new double[] {1, 2, 3}, new double[] {data.getX(0), data.getX(1), data.getX(2)}, 0);
        assertEquals(30, data.getY(2), 0);
        assertThrows(IndexOutOfBoundsException.class, () -> data.getX(3));
        assertThrows(IndexOutOfBoundsException.class, () -> data.getY(-1));
        // Search gives the index of the last X not above the value: 2 and 2.4 give 1, and 9, past
        // the end, gives 2.
        assertEquals(1, DoubleBinarysearch.search(data, 2));
        assertEquals(1, DoubleBinarysearch.search(data, 2.4));
        assertEquals(2, DoubleBinarysearch.search(data, 9));
    }

    @Test
    public void colorsConvertAndSpreadHues() {
        Color green = Color.hsv2rgb(120, 1, 1);
        assertEquals(0xFF00FF00, green.toInt());
        Color quarter = new Color();
        quarter.set(0.25, 0, 1);
        assertEquals(0xFF8000FF, quarter.toInt());
        assertArrayEquals(new double[] {300, 1, 1}, Color.rgb2hsv(1, 0, 1), 1e-12);
        assertArrayEquals(new double[] {0, 0, 0.5}, Color.rgb2hsv(0.5, 0.5, 0.5), 0);

        ColorSequence sequence = new ColorSequence(4);
        // Four colours have hues 90° apart, each with saturation and value 0.8; the first two are
        // at 180° and 270°.
        assertArrayEquals(Color.rgb2hsv(sequence.color(0).red, sequence.color(0).green, sequence.color(0).blue),
                new double[] {180, 0.8, 0.8}, 1e-9);
        assertArrayEquals(Color.rgb2hsv(sequence.color(1).red, sequence.color(1).green, sequence.color(1).blue),
                new double[] {270, 0.8, 0.8}, 1e-9);
        // A whole turn is taken off in either direction while the sign is kept, so −370 gives −10,
        // not 350.
        assertEquals(-10, sequence.normalizeAngle360(-370), 0);
        assertEquals(90, sequence.normalizeAngle360(450), 0);
    }
}
