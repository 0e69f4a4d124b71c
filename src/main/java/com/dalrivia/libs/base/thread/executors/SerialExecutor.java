/*
 * Queues tasks submitted from any thread and hands them to a wrapped executor one at a time, in
 * FIFO order. At most one drain runnable is outstanding at once: each runs one queued task and
 * then, if more are waiting, posts the next drain. mActive, guarded by mLock together with the
 * queue, records whether a drain is pending, so execute starts a new drain only when none is.
 */
package com.dalrivia.libs.base.thread.executors;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
    private ArrayDeque<Runnable> mRunnables = new ArrayDeque<Runnable>();
    private boolean mActive = false;

    final Object mLock = new Object();

    private Executor mExecutor;

    public SerialExecutor(Executor exec) {
        mExecutor = exec;
    }

    @Override
    public void execute(Runnable run) {
        synchronized (mLock) {
            mRunnables.add(run);
            // If a drain is already pending, the new task only joins the queue; for example, three
            // quick calls post one drain, which then chains two more.
            if(!mActive) {
                mActive = true;
                postNext();
            }
        }
    }

    private void postNext() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next;
                synchronized (mLock) {
                    // The task is taken under the lock but run outside it, so other threads can
                    // enqueue while it runs.
                    next = mRunnables.poll();
                }
                if (next != null) {
                    try {
                        next.run();
                    } catch (Throwable e) {
                        // keep the queue going even if a task fails
                        synchronized (mLock) {
                            if (mRunnables.isEmpty()) {
                                mActive = false;
                            } else {
                                postNext();
                            }
                        }
                        throw e;
                    }
                }
                
                // This decision is made under the same lock as execute, so a task added meanwhile
                // is either seen here or starts its own drain.
                synchronized (mLock) {
                    if (mRunnables.isEmpty()) {
                        mActive = false;
                    } else {
                        postNext();
                    }
                }
            }
        });
    }

    /**
     * Counts tasks still waiting; a task that has been taken and is running is not included.
     */
    public int size() {
        synchronized (mLock) {
            return mRunnables.size();
        }
    }

}
