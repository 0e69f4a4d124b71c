/*
 * A sample series of 500 points of y = sin(x), with x stepping by 0.04 from 0 to 19.96.
 * LineGraphView loads it first.
 */
package com.dalrivia.csvgrapher.graph;

public class SineTestData implements XYData
{



    static final int count = 500;
    @Override
    public double getX(int i)
    {
        return (double)i * 20 / count();
    }

    @Override
    public double getY(int i)
    {
        return Math.sin(getX(i));
    }

    @Override
    public boolean isDateX()
    {
        return false;
    }

    @Override
    public int count()
    {
        return count;
    }
}
