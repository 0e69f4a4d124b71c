/*
 * Pairs a source and a target Range to map values one way, from the source to the target.
 */
package com.dalrivia.csvgrapher.graph;

public class RangeMap
{
    public RangeMap()
    {
        this(0,1,0,1);
    }

    public Range from,to;
    public RangeMap(double a,double b,double c,double d)
    {
        make(a,b,c,d);
    }

    /**
     * Fills res, or a new map if res is null, with the source and target swapped.
     */
    public RangeMap invert(RangeMap res)
    {
        if (res == null) res = new RangeMap();
        res.from.set(to.min, to.max);
        res.to.set(from.min, from.max);
        return res;
    }


    public double map(double x)
    {
        return from.mapTo(to, x);
    }

    /**
     * Subtracts map(0) to drop the offset. For 0..100 mapped to 5..15, a length of 50 becomes 5.
     */
    public double mapSize(double x)
    {
        double zero = map(0);
        return map(x) - zero;
    }

    public void make (double a,double b,double c,double d)
    {
        from = new Range(a,b);
        to = new Range(c,d);
    }
}
