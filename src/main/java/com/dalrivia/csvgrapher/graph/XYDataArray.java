/*
 * Fixed-capacity point store: allocate sets the capacity, add appends finite points, and sort
 * orders the filled part by x.
 */
package com.dalrivia.csvgrapher.graph;

import com.dalrivia.libs.base.math.Vectord2D;

import java.util.Arrays;
import java.util.Comparator;

public class XYDataArray implements XYData {
    int pos = 0;
    Vectord2D[] mVals;

    public void allocate(int N) {
        mVals = new Vectord2D[N];
    }

    public void add(double x, double y) {
        // Non-finite points are dropped, so count can end below the allocated size; adding past
        // capacity throws.
        if (Double.isInfinite(x) || Double.isInfinite(y) || Double.isNaN(x) || Double.isNaN(y)) {
            return;
        }

        mVals[pos] = new Vectord2D(x, y);
        pos++;
    }

    public void sort() {
        if (count() > 1) {
            // Sorting only 0..pos keeps unfilled null slots out of the comparator.
            Arrays.sort(mVals, 0, pos, new Comparator<Vectord2D>() {

                @Override
                public int compare(Vectord2D lhs, Vectord2D rhs) {


                    return Double.compare(lhs.x, rhs.x);
                }
            });

            // Check after sorting: the first x must not exceed the last x.
            if (mVals[0].x > mVals[count() - 1].x) {
                throw new RuntimeException("Wrong sorting?");
            }
        }
    }


    @Override
    public double getX(int i) {
        // Bounds are checked against count, not capacity, so unfilled slots stay unreachable.
        if (i >= count() || i < 0) {
            throw new IndexOutOfBoundsException("index " + i + " size = " + count());
        }
        return mVals[i].x;
    }

    @Override
    public double getY(int i) {
        if (i >= count() || i < 0) {
            throw new IndexOutOfBoundsException("index " + i + " size = " + count());
        }
        return mVals[i].y;
    }

    @Override
    public boolean isDateX() {
        return false;
    }

    @Override
    public int count() {
        return pos;
    }
}
