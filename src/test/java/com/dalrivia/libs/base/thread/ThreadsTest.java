/*
 * Exercises the thread helpers under Robolectric, where the test thread is the main looper thread.
 * Covered are ExecutorHelper posting between main and background, SerialExecutor ordering,
 * AbstractFutureTask get, cancel, reset and joins, RunChain, ResourceLocks, FrameLimiter timing,
 * Cancel and InterruptHelper. Work posted to the main looper runs only when the test idles it, so
 * waits on the main side are idle calls with set durations, while background work is awaited with
 * latches and joins.
 */
package com.dalrivia.libs.base.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrivia.libs.base.misc.Cancel;
import com.dalrivia.libs.base.misc.Cancelable;
import com.dalrivia.libs.base.progress.FrameLimiter;
import com.dalrivia.libs.base.thread.chains.RunChain;
import com.dalrivia.libs.base.thread.executors.SerialExecutor;
import com.dalrivia.libs.base.thread.locks.ResourceLocks;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadsTest {
    /**
     * Synchronized because background threads and the main thread both append to it.
     */
    final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    /**
     * Captured on the thread that runs the tests, which isMainThread reports as main.
     */
    final Thread main = Thread.currentThread();

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the background thread ends. */
    static void idleUntilDone(Thread thread) throws InterruptedException {
        // A plain join could hang: the worker's syncMain waits for the main looper, which runs
        // only when idled here, so idling and short joins alternate.
        while (thread.isAlive()) {
            idle(10);
            thread.join(5);
        }
    }

    @Test
    public void executorHelperRunsOnMainAndBackground() throws Exception {
        assertTrue(ExecutorHelper.isMainThread());
        CountDownLatch background = new CountDownLatch(1);
        ExecutorHelper.postBackground(() -> {
            seen.add("background main=" + ExecutorHelper.isMainThread());
            background.countDown();
        });
        // postBackground runs its task off the main thread; the latch waits up to five seconds for
        // it.
        assertTrue(background.await(5, TimeUnit.SECONDS));

        Thread worker = new Thread(() -> {
            // postMain and syncMain keep their order on the main looper, and "after sync" comes
            // last, so syncMain returns only after its task has run.
            ExecutorHelper.postMain(() -> seen.add("posted on main=" + (Thread.currentThread() == main)));
            ExecutorHelper.syncMain(() -> seen.add("sync on main=" + (Thread.currentThread() == main)));
            seen.add("after sync");
        });
        worker.start();
        idleUntilDone(worker);

        // The delay is in seconds: with 0.5 the task has not run after 400 ms but has after 600
        // ms.
        ExecutorHelper.asyncMain(() -> seen.add("delayed"), 0.5);
        idle(400);
        assertFalse(seen.contains("delayed"));
        idle(200);
        // nowExecutor runs the task on the calling thread before execute returns, so "now" is
        // already in the list at the check.
        ExecutorHelper.nowExecutor().execute(() -> seen.add("now"));
        assertEquals(Arrays.asList("background main=false", "posted on main=true", "sync on main=true",
                "after sync", "delayed", "now"), seen);
    }

    @Test
    public void serialExecutorKeepsOrderAndGoesOnAfterAThrow() throws Exception {
        // Four pool threads could run tasks at the same time, yet the serial executor keeps the 0
        // to 19 order; task 5 throws, and the tasks after it still run.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        SerialExecutor serial = new SerialExecutor(pool);
        CountDownLatch done = new CountDownLatch(1);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 20; i++) {
            final int n = i;
            serial.execute(() -> {
                order.add(n);
                if (n == 5) {
                    throw new IllegalStateException("task 5 fails");
                }
            });
        }
        // Queued last, this task opens the latch only after all 20 earlier tasks.
        serial.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            expected.add(i);
        }
        assertEquals(expected, order);
        pool.shutdown();
    }

    /**
     * compute signals started, blocks on release when block is set, and returns "run N". N counts
     * every completed compute, including those after reset; an interrupt while blocked returns
     * "interrupted" without counting.
     */
    static class Task extends AbstractFutureTask<String> {
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch started = new CountDownLatch(1);
        final AtomicInteger runs = new AtomicInteger();
        boolean block;

        @Override
        protected String compute() {
            started.countDown();
            if (block) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    return "interrupted";
                }
            }
            return "run " + runs.incrementAndGet();
        }
    }

    @Test
    public void futureTaskGetCancelJoinAndReset() throws Exception {
        Task task = new Task();
        // Before run, a timed get fails with TimeoutException.
        assertThrows(TimeoutException.class, () -> task.get(10, TimeUnit.MILLISECONDS));
        task.run();
        assertEquals("run 1", task.get());
        // A done task cannot be cancelled; reset makes it runnable again, and the shared counter
        // gives "run 2".
        assertFalse(task.cancel(true));
        task.reset();
        assertFalse(task.isDone());
        task.run();
        assertEquals("run 2", task.get(1, TimeUnit.SECONDS));

        Task before = new Task();
        // Cancelled before running, the task counts as done after run() but compute is never
        // called, and get throws CancellationException.
        assertTrue(before.cancel(false));
        before.run();
        assertTrue(before.isDone());
        assertEquals(0, before.runs.get());
        assertThrows(CancellationException.class, before::get);

        Task during = new Task();
        during.block = true;
        Thread thread = new Thread(during);
        thread.start();
        assertTrue(during.started.await(5, TimeUnit.SECONDS));
        // Cancelling a running task with interrupt succeeds, and get fails at once. release is
        // never opened, so joinUninterruptibly can return only after compute ends through the
        // interrupt.
        assertTrue(during.cancel(true));
        assertThrows(CancellationException.class, during::get);
        during.joinUninterruptibly();
        assertTrue(during.isDone());

        Task slow = new Task();
        slow.block = true;
        new Thread(slow).start();
        assertTrue(slow.started.await(5, TimeUnit.SECONDS));
        // release opens after 300 ms on a separate scheduler. The current thread's interrupt flag
        // is set first, yet joinUninterruptibly still waits for the result and then sets the flag
        // again, which Thread.interrupted() checks and clears.
        Executors.newSingleThreadScheduledExecutor().schedule(slow.release::countDown, 300, TimeUnit.MILLISECONDS);
        Thread.currentThread().interrupt();
        slow.joinUninterruptibly();
        assertTrue(Thread.interrupted());
        assertEquals("run 1", slow.get());

        // An exception from compute reaches get wrapped in ExecutionException.
        AbstractFutureTask<String> failing = new AbstractFutureTask<String>() {
            @Override
            protected String compute() {
                throw new IllegalStateException("boom");
            }
        };
        failing.run();
        assertThrows(ExecutionException.class, failing::get);

        Task fresh = new Task();
        // reset on a task that never ran has to return; the daemon flag and the 5 s join keep a
        // hang from blocking the test run, and the task still runs normally afterwards.
        Thread resetter = new Thread(fresh::reset);
        resetter.setDaemon(true);
        resetter.start();
        resetter.join(5000);
        assertFalse(resetter.isAlive());
        fresh.run();
        assertEquals("run 1", fresh.get());
    }

    @Test
    public void runChainRunsStepsInOrderAcrossExecutors() {
        ExecutorService other = Executors.newSingleThreadExecutor();
        RunChain chain = new RunChain();
        // Steps run in the order added, the second on the other executor's thread; by the time
        // run() returns, all three have run and the chain is done.
        chain.add(() -> seen.add("first"));
        chain.add(() -> seen.add("second elsewhere=" + (Thread.currentThread() != main)), other);
        chain.add(() -> seen.add("third"));
        chain.run();
        assertTrue(chain.isDone());
        assertEquals(Arrays.asList("first", "second elsewhere=true", "third"), seen);
        other.shutdown();
    }

    @Test
    public void resourceLockExcludesOtherThreadsAndLetsHolderReenter() throws Exception {
        // The same thread can aquire the name twice, and another thread's forceAquireAndRun waits
        // until both holds are closed.
        ResourceLocks.add("ThreadsTest", 1);
        ResourceLocks.Resource outer = ResourceLocks.aquire("ThreadsTest");
        ResourceLocks.Resource inner = ResourceLocks.aquire("ThreadsTest");
        AtomicBoolean otherHeld = new AtomicBoolean();
        Thread other = new Thread(() -> ResourceLocks.forceAquireAndRun("ThreadsTest", () -> otherHeld.set(true)));
        other.start();
        inner.close();
        // After only one of the two closes the other thread still waits; it is given 200 ms to
        // show that.
        other.join(200);
        assertFalse(otherHeld.get());
        outer.close();
        other.join(5000);
        assertTrue(otherHeld.get());
        // Closing a hold a second time throws IllegalStateException.
        assertThrows(IllegalStateException.class, outer::close);
    }

    @Test
    public void frameLimiterRunsOncePerGapAndLastPostDelivers() throws InterruptedException {
        AtomicInteger runs = new AtomicInteger();
        FrameLimiter limiter = new FrameLimiter(runs::incrementAndGet, 1.0);
        // With 1.0 as the second argument, a second post while one is pending returns false, and
        // the pending run happens within 1100 ms.
        assertTrue(limiter.post());
        assertFalse(limiter.post());
        idle(1100);
        assertEquals(1, runs.get());

        // A post right after a run is held back: the task has not run after 500 ms, and has run by
        // 1100 ms.
        assertTrue(limiter.post());
        idle(500);
        assertEquals(1, runs.get());
        idle(600);
        assertEquals(2, runs.get());

        // lastPost delivers without waiting for the gap; idle(0) runs what is already due.
        limiter.lastPost();
        idle(0);
        assertEquals(3, runs.get());

        // With a null task, post serves only as a check of elapsed time against setMinDelay: 0
        // allows a post, 100 refuses the next one, and 0.01 allows one again after a 20 ms sleep.
        FrameLimiter clock = new FrameLimiter(null, 30.0);
        clock.setMinDelay(0);
        assertTrue(clock.post());
        clock.setMinDelay(100);
        assertFalse(clock.post());
        clock.setMinDelay(0.01);
        Thread.sleep(20);
        assertTrue(clock.post());
    }

    @Test
    public void cancelCancelsMembersOnceAndRefusesLaterAdds() {
        Cancel cancel = new Cancel();
        // The same member added twice is cancelled twice; cancel returns true only on its first
        // call, and afterwards add throws and throwIfCanceled throws CancellationException.
        Cancelable member = interrupt -> seen.add("cancel " + interrupt);
        cancel.add(member);
        cancel.add(member);
        assertTrue(cancel.cancel(true));
        assertFalse(cancel.cancel(true));
        assertEquals(Arrays.asList("cancel true", "cancel true"), seen);
        assertThrows(IllegalStateException.class, () -> cancel.add(member));
        assertThrows(CancellationException.class, cancel::throwIfCanceled);
    }

    @Test
    public void interruptHelperRetriesAndRestoresTheFlag() {
        AtomicInteger calls = new AtomicInteger();
        // runUninterruptibly calls the task again after each InterruptedException until it
        // returns, then sets the interrupt flag; Thread.interrupted() checks and clears it so
        // later code starts without the flag.
        String result = InterruptHelper.runUninterruptibly(() -> {
            if (calls.incrementAndGet() < 3) {
                throw new InterruptedException();
            }
            return "done";
        });
        assertEquals("done", result);
        assertEquals(3, calls.get());
        assertTrue(Thread.interrupted());

        // With a condition that returns false, repeat stops after the interrupt, returns null and
        // still sets the flag.
        assertNull(InterruptHelper.repeat(() -> {
            throw new InterruptedException();
        }, () -> false));
        assertTrue(Thread.interrupted());
    }
}
