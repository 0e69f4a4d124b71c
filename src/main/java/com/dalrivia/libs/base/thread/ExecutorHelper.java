package com.dalrivia.libs.base.thread;

import android.os.AsyncTask;
import android.os.Looper;

import com.dalrivia.libs.base.thread.executors.HandlerExecutor;
import com.dalrivia.libs.base.thread.executors.SyncExecutor;

import java.util.concurrent.Executor;

public class ExecutorHelper {
    public static Executor mainThreadExecutor() {
        return (HandlerExecutor.mainThread());
    }

    public static Executor backgroundSerialExecutor() {
        return(AsyncTask.SERIAL_EXECUTOR);
    }

    public static Executor backgroundExecutor() {
        return(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Will run the runnable on the main thread. If called from the main thread, this will just call run.
     *  Otherwise, this will post it to the main thread and BLOCK until the run is done.
     * @param run
     */
    public static void syncMain(Runnable run) {
        // Blocks the caller until the runnable completes on the main thread.
        SyncExecutor.mainThread().execute(run);
    }

    /** Will post the runnable to the main thread and return. */
    public static void asyncMain(Runnable run) {
        mainThreadExecutor().execute(run);
    }

    /** Will post the runnable to the main thread after secondsDelay. */
    public static void asyncMain(Runnable run, double secondsDelay) {
        HandlerExecutor.mainThread().execute(run, secondsDelay);
    }

    public static void postMain(Runnable run) {
        mainThreadExecutor().execute(run);
    }

    public static void postBackground(Runnable run) {
        backgroundExecutor().execute(run);
    }

    public static void async(Runnable run) {
        backgroundExecutor().execute(run);
    }

    public static boolean isMainThread() {
        // Compares against the thread of the main Looper.
        return( Looper.getMainLooper().getThread().equals(Thread.currentThread()) );
    }

    public static Executor nowExecutor() {
        return(NowExecutor.instance());
    }

    /**
     * Runs the command on the calling thread before execute() returns.
     */
    public static class NowExecutor implements  Executor {
        static NowExecutor mInstance;

        public static NowExecutor instance() {
            // Lazy initialisation without synchronization; concurrent first calls may create extra
            // instances, which is harmless because the class has no state.
            if (mInstance == null)
                mInstance = new NowExecutor();
            return(mInstance);
        }
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }
}
