/*
 * Runs a queue of steps in the order they were added, all on the thread that calls run, and
 * records whether a run is in progress and whether the whole chain has completed. A step can be
 * added as is, or paired with an executor: the step is then handed to that executor and the
 * chain's thread blocks until it finishes, so executor steps keep the chain's order. The running
 * and complete flags are read and written under the chain's own monitor.
 */
package com.dalrivia.libs.base.thread.chains;

import com.dalrivia.libs.base.thread.AbstractFutureTask;

import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class RunChain implements Runnable {
    private LinkedList<Runnable> mRunnables = new LinkedList<Runnable>();
    private boolean mIsRunning = false;
    private boolean mIsComplete = false;

    public RunChain() {
    }

    public void add(Runnable run) {
        mRunnables.add(run);
    }

    public void add(final Runnable run, final Executor executor) {
        // Wrapping the step in a task gives the chain something it can wait on until the executor
        // has run the step.
        final AbstractFutureTask<Boolean> task = new AbstractFutureTask<Boolean>() {
            @Override
            protected Boolean compute() {
                run.run();
                return true;
            }
        };

        add(new Runnable() {
            @Override
            public void run() {
                boolean interupted = false;
                executor.execute(task);
                // Waiting goes on through interrupts, so the chain never moves to the next step
                // while this one is still running.
                while (true) {
                    try {
                        task.get();
                        break;
                    } catch (InterruptedException e) {
                        interupted = true;
                    } catch (ExecutionException e) {
                        // A failed step ends the whole run with an unchecked exception, and
                        // mIsComplete stays false.
                        throw new RuntimeException(e);
                    }
                }

                // restore the interrupt only after the task has finished
                if (interupted) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    @Override
    public void run() {
        synchronized (this) {
            mIsRunning = true;
        }

        try {
            // Steps run one after another on the thread calling run, in the order they were
            // added. Each is dropped once it has run, so a rerun after a failed step goes on from
            // that step.
            while (!mRunnables.isEmpty()) {
                mRunnables.getFirst().run();
                mRunnables.removeFirst();
            }

            mRunnables.clear();

            synchronized (this) {
                mIsComplete = true;
            }
        } finally {
            // This runs even when a step throws, so isRunning reports false again after a failed
            // run.
            synchronized (this) {
                mIsRunning = false;
            }
        }
    }

    public synchronized boolean isRunning() {
        return mIsRunning;
    }

    public synchronized boolean isDone() {
        return mIsComplete;
    }
}
