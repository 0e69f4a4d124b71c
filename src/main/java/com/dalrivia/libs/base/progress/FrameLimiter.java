package com.dalrivia.libs.base.progress;

import com.dalrivia.libs.base.thread.executors.HandlerExecutor;
import com.dalrivia.libs.base.time.StopWatch;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/** FrameLimiter helps you limit the number of frame calls per second.
 * A requested frequency f will call your run() method at most f times per second.
 */
public class FrameLimiter {

    /**
     * Waits out the delay on the main thread's handler; mExecutor then receives the task.
     */
    final static HandlerExecutor sDelayExecutor = HandlerExecutor.mainThread();

    FutureTask<Boolean> mRunTask;
    StopWatch mStopWatch = new StopWatch();
    Executor mExecutor = HandlerExecutor.mainThread();
    boolean mWillStart = false;
    private double mDt;

    Runnable mRunnable;

    public FrameLimiter(Runnable r, double frequency) {
        mRunnable = r;
        // The frequency is stored as a minimum gap in seconds, so 30.0 gives 1/30 ≈ 0.033 s
        // between runs.
        mDt = 1.0 / frequency;
    }

    public FrameLimiter(Runnable r) {
        this(r,30.0);
    }

    public void setFrequency(double frequency) {
        mDt = 1.0/frequency;
    }

    public void setMinDelay(double dt) {
        mDt = dt;
    }

    /**
     * Blocks until the task is done and swallows every failure; an interrupt is remembered and
     * re-raised after the wait.
     */
    public static void silentlyWaitTillDone(FutureTask<?> task) {
        boolean wasInterupted = false;
        while (!task.isDone()) {
            try {
                task.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                wasInterupted = true;
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (wasInterupted) {
            Thread.currentThread().interrupt();
        }
    }

    public void setExecutor(Executor exec) {
        mExecutor =exec;
    }

    public synchronized void postFake() {
        mStopWatch.start();
    }

    /**
     * Returns false and drops the request while an earlier run is still pending or running.
     * Otherwise it schedules one run, delayed by whatever is left of the gap since the last run
     * ended. With no runnable, it returns false until the gap has passed since the last accepted
     * post.
     */
    public synchronized boolean post() {
        if (mRunnable == null && mStopWatch.seconds() < mDt)
            return(false);
        if (mRunTask != null) {
            if (!mRunTask.isDone())
                return(false);
            mRunTask = null;
        }
        // Example: with mDt 0.033 and 0.010 s since the last run, the wait is 0.023 s; a negative
        // wait runs immediately.
        double wait = mDt - mStopWatch.seconds();
        forcePost(wait);
        return(true);
    }

    public synchronized void lastPost() {
        // Skipped while a run is already queued but not yet started, because that run will still
        // see the latest state.
        if (!mWillStart) forcePost(0);
    }

    public synchronized void forcePost(double wait) {

        // With no runnable, only the timing restarts, so the next post() measures from now.
        if (mRunnable == null) {
            mStopWatch.start();
            return;
        }

        mRunTask = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // mWillStart clears before the runnable starts, so lastPost() during the run
                // queues one more run to catch the final state.
                synchronized (FrameLimiter.this) {
                    mWillStart = false;
                }
                mRunnable.run();
                synchronized (FrameLimiter.this) {
                    // The gap is measured from the end of each run, not its start.
                    mStopWatch.start();
                }
                return true;
            }
        });
        mWillStart = true;
        if (wait > 0) {
            sDelayExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mExecutor.execute(mRunTask);
                }
            }, wait);
        } else {
            mExecutor.execute(mRunTask);
        }

    }

}
