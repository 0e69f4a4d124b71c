/*
 * Measures elapsed time in seconds from System.nanoTime, starting at construction and restarting
 * on start.
 */
package com.dalrivia.libs.base.time;

public class StopWatch {
	long mStart;
	public StopWatch() {
		start();
	}
	
	public long nanoTime() {
		return System.nanoTime();
	}
	
	public void start() {
		mStart = nanoTime();
	}
	
	public double seconds() {
		// For example, 1,500,000,000 ns elapsed gives 1.5.
		return (double)(nanoTime() - mStart) / 1000000000.0d;
	}
}
