/*
 * Checks the tick helpers of TicksGeneratorBase and DateTicksGenerator against fixed inputs: the
 * static rounding and increment functions, numeric ticks for two ranges on one reused generator,
 * and the date labels chosen for spans from two seconds to twenty years. Each generator is set up
 * first (range, and isDate for dates), then generate() fills tickValues, strTickValues and
 * exponent, which the assertions read.
 */
package com.dalrivia.csvgrapher.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TicksTest {
    @Test
    public void incrementsAndRounding() {
        // findIncrement returns the next step of the 1, 2, 5 series at or above its argument: 0.5
        // gives 1, 7 gives 10, 23 gives 50 rather than 20, and 150 gives 200.
        assertEquals(1, TicksGeneratorBase.findIncrement(0.5));
        assertEquals(10, TicksGeneratorBase.findIncrement(7));
        assertEquals(50, TicksGeneratorBase.findIncrement(23));
        assertEquals(200, TicksGeneratorBase.findIncrement(150));
        assertEquals(500, TicksGeneratorBase.goodIncrement(3, 472));
        // roundDown goes to a multiple of the step toward minus infinity and roundUp toward plus
        // infinity, so -7 with step 5 gives -10 down and -5 up.
        assertEquals(-10, TicksGeneratorBase.roundDown(-7, 5));
        assertEquals(5, TicksGeneratorBase.roundDown(7, 5));
        assertEquals(10, TicksGeneratorBase.roundUp(7, 5));
        assertEquals(-5, TicksGeneratorBase.roundUp(-7, 5));
        // bestExponent gives a multiple of three from the magnitude: -4500 gives 3, 0.02 gives -3,
        // and zero yields 0.
        assertEquals(3, TicksGeneratorBase.bestExponent(-4500));
        assertEquals(-3, TicksGeneratorBase.bestExponent(0.02));
        assertEquals(0, TicksGeneratorBase.bestExponent(0));
    }

    @Test
    public void numericTicksCoverTheRangeInRoundSteps() {
        TicksGeneratorBase ticks = new TicksGeneratorBase(0, 1);
        ticks.generate();
        // For the range 0 to 1 the exponent is -3, so tick values are in thousandths and a step of
        // 100 means 0.1.
        assertEquals(-3, ticks.exponent);
        assertEquals(100, ticks.tickValues[1] - ticks.tickValues[0]);
        assertEquals("0", ticks.strTickValues[0]);

        // Calling setRange and generate() again on the same object replaces the earlier ticks; for
        // -1000 to 5000 the values are in thousands, starting -1, 0, 1.
        ticks.setRange(-1000, 5000);
        ticks.generate();
        assertEquals(3, ticks.exponent);
        assertArrayEquals(new long[] {-1, 0, 1}, java.util.Arrays.copyOf(ticks.tickValues, 3));
    }

    static String[] labels(double spanSeconds) {
        // The start, 1577934245 seconds, is the instant T of StrToTimeTest; isDate is set before
        // generate() so the labels come out as dates.
        DateTicksGenerator ticks = new DateTicksGenerator(1577934245.0, 1577934245.0 + spanSeconds);
        ticks.isDate = true;
        ticks.generate();
        return ticks.strTickValues;
    }

    static String[] first2(String[] labels) {
        return new String[] {labels[0], labels[1]};
    }

    @Test
    public void dateUnitFollowsTheSpan() {
        // The label unit and step grow with the span: 200 ms for 2 s, 10 s for 100 s, 10 min for
        // an hour, 8 h for two days, one day for ten days, one week for 40 days, three months for
        // a year and two years for twenty. Above seconds, the first tick is rounded down to the
        // unit, so it can fall before the start.
        assertArrayEquals(new String[] {"2020-01-02 03:04:05.000", "2020-01-02 03:04:05.200"}, first2(labels(2)));
        assertArrayEquals(new String[] {"2020-01-02 03:04:00", "2020-01-02 03:04:10"}, first2(labels(100)));
        assertArrayEquals(new String[] {"2020-01-02 03:00", "2020-01-02 03:10"}, first2(labels(3600)));
        assertArrayEquals(new String[] {"2020-01-02 00", "2020-01-02 08"}, first2(labels(2 * 86400)));
        assertArrayEquals(new String[] {"2020-01-02", "2020-01-03"}, first2(labels(10 * 86400)));
        assertArrayEquals(new String[] {"2019-12-30", "2020-01-06"}, first2(labels(40 * 86400)));
        assertArrayEquals(new String[] {"2020-01-01", "2020-04-01"}, first2(labels(365 * 86400)));
        assertArrayEquals(new String[] {"2020-01-01", "2022-01-01"}, first2(labels(20 * 365 * 86400)));
        // Millisecond parts are padded with zeros to three digits.
        assertEquals("007", DateTicksGenerator.leftPad0Millis(7));
    }
}
