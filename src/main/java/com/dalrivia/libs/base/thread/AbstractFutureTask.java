/*
 * Runs a subclass's compute() as a RunnableFuture that moves from ready to running to done under
 * one reentrant lock. run() claims the task, calls compute() outside the lock, and stores the
 * result or any Throwable. finish() then runs onDone, marks the task done and wakes every waiter
 * in get or join. Cancellation is a flag read by get and isDone, and reset returns the task to
 * ready.
 */
package com.dalrivia.libs.base.thread;

import android.os.Process;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractFutureTask<T> implements RunnableFuture<T> {

    enum State {
        ready,
        running,
        done
    }

    T mResult;
    ReentrantLock mLock;
    Condition mCondition;
    State mState = State.ready;
    boolean mCanceled;
    Thread mThread;
    Throwable mCaught;
    int mThreadPriority = Process.THREAD_PRIORITY_BACKGROUND;
    boolean mSetPriority = false;

    public AbstractFutureTask() {
        mLock = new ReentrantLock();
        mCondition = mLock.newCondition();
    }


    @Override
    public T get() throws ExecutionException, InterruptedException {
        // Loops on the condition because finish is what signals it. A cancelled task throws
        // CancellationException, and a failure from compute or onDone comes back wrapped in
        // ExecutionException.
        lock();
        try {
            while (!isCancelled()) {
                if (   mState == State.done )
                {
                    if (mCaught != null)
                        throw new ExecutionException("task failed with exception", mCaught);
                    return(mResult);
                }
                mCondition.await();
            }
            throw new CancellationException("task canceled");
        }
        finally {
            unlock();
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is fixed before taking the lock, so time spent waiting for the lock counts
        // against the timeout. Each wakeup recomputes the remaining nanoseconds.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        lock();
        try {
            while (!isCancelled()) {
                if (   mState == State.done  )
                {
                    if (mCaught != null)
                        throw new ExecutionException("task failed with exception", mCaught);
                    return(mResult);
                }
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0)
                    throw new TimeoutException();
                mCondition.awaitNanos(remaining);
            }
            throw new CancellationException("task canceled");
        }
        finally {
            unlock();
        }
    }

    @Override
    public boolean isDone() {
        lock();
        try {
            return ( mState == State.done
                    || isCancelled());

        }
        finally {
            unlock();
        }
    }

    /**
     * Unlike get, join ignores cancellation and waits only for the done state. It returns neither
     * the result nor the failure.
     */
    public void join() throws InterruptedException {
        lock();
        try {
            while (   mState != State.done ) {
                mCondition.await();
            }
            // Checked only once the wait has ended, so an interrupt is thrown as itself; finish()
            // clears mThread before signalling.
            if (mThread != null)
                throw new RuntimeException("future is still running?");
        }
        finally {
            unlock();
        }
    }

    /**
     * Retries join after each interrupt and sets the interrupt flag again before returning, so
     * callers can still see the interruption.
     */
    public void joinUninterruptibly() {
        boolean wasInterupted = false;
        while (true) {
            try {
                join();
                break;
            }
            catch (InterruptedException e) {
                wasInterupted = true;
            }
        }

        if (wasInterupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean cancel(boolean mayInterupt) {
        lock();
        try {
            if (mCanceled)
                return(false);

            if (mState == State.done)
                return(false);

            mCanceled = true;
            if (   mayInterupt
                    && mThread != null) {
                mThread.interrupt();
            }
            return(true);
        }
        finally {
            unlock();
        }
    }


    @Override
    public boolean isCancelled() {
        lock();
        try {
            return(   mCanceled );
        }
        finally {
            unlock();
        }
    }

    /**
     * A second call stops at the done check. A Throwable from onDone replaces any failure stored
     * from compute.
     */
    private void finish() {
        lock();
        try {
            if (mState == State.done)
                return;
        }
        finally {
            unlock();
        }

        try {
            onDone();
        }
        catch (Throwable th) {
            mCaught = th;
        }
        lock();
        try {
            mState = State.done;
            mThread = null;
            mCondition.signalAll();
        }
        finally {
            unlock();
        }
    }

    public void lock() {
        mLock.lock();
    }

    public void unlock() {
        mLock.unlock();
    }

    @Override
    public void run() {
        lock();
        try {
            // A task cancelled before it starts skips compute and goes straight to finish, so
            // onDone still runs and waiters are released.
            if (isCancelled()) {
                finish();
                return;
            }

            // Running a task a second time without reset throws here, because the state is no
            // longer ready.
            if (mState != State.ready)
                throw new IllegalStateException("FutureTask is not ready: " + mState);
            mThread = Thread.currentThread();
            mState = State.running;
        }
        finally {
            unlock();
        }

        T value = null;
        // Every Throwable, errors included, is kept in mCaught instead of leaving run, and value
        // stays null.
        try {
            if (mSetPriority)
                Process.setThreadPriority(mThreadPriority);
            value = compute();
        }
        catch (Throwable th) {
            mCaught = th;
        }

        lock();
        try {
            mResult = value;
        }
        finally {
            unlock();
        }

        finish();
    }

    protected abstract T compute();

    public void onDone() {}

    /** reset and clear everything, as if its hasn't been run */
    public void reset() {
        lock();
        try {
            // The lock is reentrant and await releases every hold, so joining while holding it
            // still lets run finish before the fields are cleared.
            if (mState == State.running)
                joinUninterruptibly();
            mState = State.ready;
            mThread = null;
            mCanceled = false;
            mCaught = null;
            mResult = null;
        }
        finally {
            unlock();
        }
    }

    /** NOTE: This only works if you call it before the task runs.
     * @param priority - see android.os.Process.setThreadPriority */
    public void setThreadPriority(int priority) {
        // The value is only stored here and is applied at the start of run, so it has no effect on
        // a run already in progress.
        mThreadPriority = priority;
        mSetPriority = true;
    }
}
