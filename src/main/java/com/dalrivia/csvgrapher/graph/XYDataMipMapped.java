/*
 * Serves points straight from the mLevel list and takes the x date flag from mSource; both must be
 * set before any getter is called, or it throws.
 */
package com.dalrivia.csvgrapher.graph;

import com.dalrivia.libs.base.math.Vectord2D;

import java.util.ArrayList;

public class XYDataMipMapped implements XYData {
    ArrayList<Vectord2D> mLevel;
    XYData mSource;

    public void build() {

    }


    @Override
    public double getX(int n) {
        return mLevel.get(n).x;
    }

    @Override
    public double getY(int n) {
        return mLevel.get(n).y;
    }

    @Override
    public boolean isDateX() {
        return mSource.isDateX();
    }

    @Override
    public int count() {
        return mLevel.size();
    }
}
