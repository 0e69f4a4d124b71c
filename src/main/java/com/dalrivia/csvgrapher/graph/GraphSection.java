/*
 * Holds a rectangle of data coordinates as min and max bounds on each axis; it is copied by value
 * and moved or zoomed in place.
 */
package com.dalrivia.csvgrapher.graph;

public class GraphSection
{

	public double xMin;
	public double xMax;
	public double yMin;
	public double yMax;


	public void set(GraphSection r)
	{
		this.xMin = r.xMin;
		this.xMax = r.xMax;
		this.yMin = r.yMin;
		this.yMax = r.yMax;
	}


	/**
	 * Inclusive, and the bounds may come in either order; isWithin(5, 10, 0) is true.
	 */
	public static boolean isWithin(double value,double min,double max)
	{
		if(min>max)
		{
			double t=min;
			min=max;
			max=t;
		}
		return value>=min && value<=max;
	}

	public void translate(double x, double y)
	{
		this.xMin += x;
		this.yMin += y;
		this.xMax += x;
		this.yMax += y;
	}

	public void scale(double xScale, double yScale)
	{
		this.xMin *= xScale;
		this.xMax *= xScale;
		this.yMin *= yScale;
		this.yMax *= yScale;
	}

	/**
	 * Scales about the point (x, y). For example, xMin 2 scaled by 2 about x = 1 goes 2, then 1,
	 * then 2, then 3.
	 */
	public void scale(double xScale, double yScale, double x, double y)
	{
		this.translate(-x, -y);
		this.scale(xScale, yScale);
		this.translate(x, y);
	}

}
