/*
 * A numeric interval from min to max, with linear mapping between intervals. min may exceed max,
 * which gives a reversed mapping.
 */
package com.dalrivia.csvgrapher.graph;

public class Range
{
    public double min,max;

    public Range()
    {
        this.min = 0.0;
        this.max = 1.0;
    }

    public Range(double min, double max)
    {
        this.min = min;
        this.max = max;
    }

    public void set(double min, double max)
    {
        this.min = min;
        this.max = max;
    }

    public boolean contains(double x)
    {
        return GraphSection.isWithin(x, min, max);
    }


    public double mapTo(Range to, double x)
    {
        return map(x, min, max, to.min, to.max);
    }


    public double mapFrom(Range from, double x)
    {
        return map(x, from.min, from.max, min, max);
    }

    /**
     * Linear interpolation. x = 5 in 0..10 maps to 150 in 100..200. When r1 equals r2, the
     * division is by zero.
     */
    static double map(double x, double r1, double r2, double t1, double t2)
    {
        final double length= t2-t1;
        return (length * ((x - r1)/(r2-r1)) + t1);
    }
}
