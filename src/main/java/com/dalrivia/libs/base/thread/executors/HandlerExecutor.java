/*
 * Adapts an Android Handler to Executor. Plain execute calls go through a SerialExecutor that
 * posts to the handler, so they run one at a time, in submission order, on the handler's thread.
 * The timed variants post straight to the handler and bypass that queue. A shared instance for the
 * main looper is created on first use.
 */
package com.dalrivia.libs.base.thread.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {
    private Handler mHandler;
    /**
     * The inner executor reads mHandler only when a task is posted, so it sees the handler that
     * the constructor assigns after this initializer.
     */
    private SerialExecutor mExecutor = new SerialExecutor(new Executor() {
        @Override
        public void execute(Runnable run) {
            mHandler.post(run);
        }
    });

    public HandlerExecutor(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void execute(Runnable run) {
        mExecutor.execute(run);
    }

    public void executeAtTime(Runnable run, long uptimeMillis) {
        mHandler.postAtTime(run, uptimeMillis);
    }

    public void execute(Runnable run, double secondsDelay) {
        // Seconds are rounded to whole milliseconds, e.g. 0.0015 s becomes Math.round(1.5) = 2 ms.
        mHandler.postDelayed(run, Math.round(secondsDelay * 1000.0));
    }    

    private static HandlerExecutor mMainThread;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized HandlerExecutor mainThread() {
        if (mMainThread == null) {
            mMainThread = new HandlerExecutor(new Handler(Looper.getMainLooper()));
        }
        return mMainThread;
    }
}
