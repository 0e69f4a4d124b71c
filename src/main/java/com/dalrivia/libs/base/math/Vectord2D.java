/*
 * Mutable two-dimensional double vector for geometry and touch input; most operations change the
 * receiver in place instead of returning a new vector. Static helpers convert between vector
 * arrays and flat x,y double arrays, and scale arrays in place.
 */
package com.dalrivia.libs.base.math;

import android.view.MotionEvent;

public class Vectord2D{
	public double x,y;
	
	public Vectord2D() {
		x = 0;
		y = 0;
	}
	
	public Vectord2D(Vectord2D a) {
		x = a.x;
		y = a.y;
	}
	
	public Vectord2D(double x, double y){
		this.x = x;
		this.y = y;
	}

	public Vectord2D(double[] xy){
		this(xy[0], xy[1]);
	}
	
	/**
	 * Exact comparison; this overloads Object.equals rather than overriding it, so hash-based
	 * collections still compare by identity.
	 */
	public boolean equals(Vectord2D vect){
		return vect.x == x && vect.y == y;
	}

	/**
	 * epsilon is compared with the squared distance, so a tolerance of 0.1 units needs an epsilon
	 * of 0.01.
	 */
	public boolean equals(Vectord2D vect, double epsilon){
		double dx = x - vect.x;
		double dy = y - vect.y;
		return dx*dx+dy*dy<=epsilon;
	}

	public void set(double x, double y){
		this.x = x;
		this.y = y;
	}
	public void set(Vectord2D a){
		set(a.x, a.y);
	}
	public void zero(){
		x = y = 0;
	}
	/**
	 * A zero vector gives 0/0, which leaves both components NaN.
	 */
	public void normalize(){
		double m = length();
		x /= m;
		y /= m;
	}
	
	/**
	 * Copies src[start..start+len-1] by value into dest[0..len-1]; dest must already hold non-null
	 * vectors, because set is called on them.
	 */
	public static void memcpy(Vectord2D[] dest, Vectord2D[] src, int start, int len){
		int end = start+len;
		for(int i=start;i<end;i++){
			dest[i-start].set(src[i]);
		}
	}
	
	public void diff(Vectord2D a, Vectord2D b){
		x = a.x-b.x;
		y = a.y-b.y;
	}
	public void sub(Vectord2D a){
		diff(this, a);
	}
	public double dis2(){
		return x*x+y*y;
	}
	
	/**
	 * Takes the first pointer's coordinates, widening the event's floats to double.
	 */
	public void event(MotionEvent e){
		x = e.getX();
		y = e.getY();
	}
	public double dis2(Vectord2D v){
		double dx = v.x - x;
		double dy = v.y - y;
		return dx*dx+dy*dy;
	}
	
	public double length(){
		return Math.sqrt(dis2());
	}
	
	/**
	 * Replaces this vector with the one pointing from this point to v; for this (1,2) and v (4,6),
	 * the result is (3,4).
	 */
	public void to(Vectord2D v){
		set(v.x-this.x, v.y-this.y);
	}
	public void move(Vectord2D v){
		add(v);
	}
	public void move(double a, double b){
		x += a;
		y += b;
	}
	/**
	 * Moves by v divided by scaleFactor.
	 */
	public void move(Vectord2D v, double scaleFactor){
		set(x+v.x/scaleFactor, y+v.y/scaleFactor);
	}

	public void add(Vectord2D v){
		set(v.x+this.x, v.y+this.y);
	}

	public void scale(double v){
		x*=v;
		y*=v;
	}
	public void scale(Vectord2D other){
		x*=other.x;
		y*=other.y;
	}
	public void divide(Vectord2D other){
		x/=other.x;
		y/=other.y;
	}
	public void divide(double v){
		x/=v;
		y/=v;
	}

 	public static void scale(Vectord2D[] vecs, double v){
		for(int a=0;a<vecs.length;a++){
			vecs[a].x *=v;
			vecs[a].y *=v;
		}
	}
	public double[] toArray(){
		double[] a = {x, y};
		return a;
	}
	public static double[] toArray(Vectord2D[] a){
		return toArray(a, 0, a.length-1);
	}
	/**
	 * end is inclusive: with start 1 and end 2 on three vectors, the result is {x1,y1,x2,y2}.
	 */
	public static double[] toArray(Vectord2D[] array, int start, int end){
		int count = (end-start)+1;
		double[] flist = new double[count*2];
		for(int i=start; i<=end;i++){
			flist[(i-start)*2+0] = array[i].x;
			flist[(i-start)*2+1] = array[i].y;
		}
		return flist;
	}
	/**
	 * Pairs consecutive values into vectors; with an odd-length array, the last iteration reads
	 * past the end and throws ArrayIndexOutOfBoundsException.
	 */
	public static Vectord2D[] toVector2Ds(double[] flist){
		Vectord2D[] array = new Vectord2D[flist.length/2];
		for(int x=0;x<flist.length;x+=2){
			Vectord2D temp = new Vectord2D();
			temp.x = flist[x];
			temp.y = flist[x+1];
			array[x/2] = temp;
		}
		return array;
	}
	
	public String toString(){
		return "Vector("+x+", "+y+")";
	}
	/**
	 * Returns a Vectord2D rather than Object and does not call super.clone; the copy constructor
	 * duplicates both fields.
	 */
	public Vectord2D clone(){
		return new Vectord2D(this);
	}
	/**
	 * Any run of characters other than digits, dots, minus signs and exponent marks becomes a
	 * separator, so "Vector(-1.5, 2.0E-5)" parses to -1.5, 2.0E-5.
	 */
	public void fromString(String str){
		String orig = str;
		str = str.replaceAll("[^0-9\\.\\-E]+", " ");
		str = str.replaceAll("  ", " ");
		String[] parts = str.trim().split(" ");
		// Rejects anything other than exactly two numbers, such as a third coordinate or none at
		// all.
		if(parts.length != 2){
			throw new RuntimeException("couldn't convert string to Vector2D '"+orig+"'");
		}
		x = Double.parseDouble(parts[0]);
		y = Double.parseDouble(parts[1]);
	}
}
