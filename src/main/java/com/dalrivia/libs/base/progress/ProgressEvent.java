/*
 * Holds one progress snapshot: a source object, completed and total amounts, and their ratio,
 * which reset computes once. set copies another event's values, so a single instance can be
 * reused.
 */
package com.dalrivia.libs.base.progress;

public class ProgressEvent {
    private Object mWho;
    private double mCompleted;
    private double mTotal;
    private double mProgress;

    public ProgressEvent(Object who, double completed, double total) {
        reset(who, completed, total);
    }

    public void reset(Object who, double completed, double total) {
        mWho = who;
        mCompleted = completed;
        mTotal = total;
        // With a total of 0 this gives infinity, or NaN when completed is also 0.
        mProgress = completed / total;
    }

    public void set(ProgressEvent event) {
        reset(event.mWho, event.completed(), event.total());
    }

    public Object who() {
        return mWho;
    }

    public double progress() {
        return mProgress;
    }

    public double total() {
        return mTotal;
    }

    public double completed() {
        return mCompleted;
    }
}
