/*
 * Turns an asynchronous Executor into a blocking one. execute wraps the command in a FutureTask,
 * submits it and waits until it finishes. It keeps waiting through interrupts and sets the
 * interrupt flag again once the task is done. A failure inside the command reaches the caller as a
 * RuntimeException wrapping the ExecutionException.
 */
package com.dalrivia.libs.base.thread.executors;

import com.dalrivia.libs.base.thread.ExecutorHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public class SyncExecutor implements Executor {

	public SyncExecutor(Executor exec) {
		mExecutor = exec;
	}

	Executor mExecutor;

	@Override
	public void execute(final Runnable command) {
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call()	throws Exception {
				command.run();
				return true;
			}
		});

		mExecutor.execute(task);

		boolean isDone = false;
		boolean interrupted = false;
		// Looping on InterruptedException means execute returns only after the command has
		// finished.
		while (!isDone) {
			try {
				task.get();
				isDone = true;
			} catch (InterruptedException e) {
				interrupted = true;
			} catch (ExecutionException e) {
				throw new RuntimeException(e);
			}
		}

		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	static SyncExecutor mMainThread;

	public static SyncExecutor mainThread() {
		if (mMainThread == null) {
			mMainThread = new SyncExecutor(HandlerExecutor.mainThread()) {
				@Override
				public void execute(Runnable command) {
					// When ExecutorHelper.isMainThread() is true, the command runs inline instead
					// of being posted to the main handler and waited for on that same thread.
					if (ExecutorHelper.isMainThread()) {
						command.run();
					} else {
						super.execute(command);
					}
				}	
			};
		}
		return mMainThread;
	}
}
