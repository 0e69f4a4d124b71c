/*
 * Retries an interruptible call whenever it throws InterruptedException, then sets the thread's
 * interrupt flag again. The interruption is postponed, not lost.
 */
package com.dalrivia.libs.base.thread;

public class InterruptHelper {
    public interface InterruptCallable<T> {
        T call() throws InterruptedException;
    }

    public interface Func0<T> {
        T func();
    }

    /**
     * Loops until the call returns normally and never gives up on interrupts.
     */
    public static <T> T runUninterruptibly(InterruptCallable<T> r)
    {
        boolean wasInterrupted = false;
        T result = null;
        while (true) {
            try {
                result = r.call();
                break;
            } catch (InterruptedException ie) {
                wasInterrupted = true;
            }
        }
        if (wasInterrupted)
            Thread.currentThread().interrupt();

        return(result);
    }


    /**
     * On each interrupt the decider chooses whether to retry. When it returns false, the loop ends
     * and null is returned.
     */
    public static <T> T repeat(InterruptCallable<T> r, Func0<Boolean> decider) {
        boolean okToRun = true;
        boolean wasInterrupted = false;
        T result = null;
        while (okToRun) {
            try {
                result = r.call();
                break;
            } catch (InterruptedException ie) {
                okToRun = decider.func();
                wasInterrupted = true;
                // try again
            }
        }
        if (wasInterrupted)
            Thread.currentThread().interrupt();

        return(result);
    }



}
