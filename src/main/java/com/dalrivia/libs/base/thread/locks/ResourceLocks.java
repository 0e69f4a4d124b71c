/*
 * Provides named counting locks built on semaphores, with per-thread reentrancy. A thread that
 * already holds a name gets a Resource that took no permit. Names must be registered with add
 * before aquire; DISK_IO and INTERNET_IO are registered with one permit each when the class loads.
 * Callers close the returned Resource to release. Only a Resource that actually took a permit
 * releases it and clears the thread's held flag.
 */
package com.dalrivia.libs.base.thread.locks;

import java.io.Closeable;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class ResourceLocks {
	
	/**
	 * Per-thread record of which names this thread currently holds, created lazily by
	 * aquiredLocksMap.
	 */
	static ThreadLocal<HashMap<String, Boolean>> mAquiredLocksLocal = new ThreadLocal<HashMap<String, Boolean>>();
	
	static HashMap<String, Boolean> aquiredLocksMap() {
		HashMap<String, Boolean> map = mAquiredLocksLocal.get();
		if (map == null) {
			map = new HashMap<String, Boolean>();
			mAquiredLocksLocal.set(map);
		}
		
		return map;
	}
	
	private static HashMap <String, Semaphore> mResources = new HashMap<String, Semaphore>();
	
	public static String DISK_IO = "ResourceLocks.DISK_IO";
	public static String INTERNET_IO = "ResourceLocks.INTERNET_IO";
	
	static {
		add(DISK_IO, 1);
		add(INTERNET_IO, 1);
	}
	
	public static void add(String name, int permits) {
		Semaphore sem = new Semaphore(permits);
		// Adding an existing name replaces its semaphore; Resources already handed out still
		// release to the old one they captured.
		mResources.put(name, sem);
	}
	
	private static boolean toBoolean(Boolean b) {
		return b == null ? false : b;
	}
	
	public static Resource aquire(String name) throws InterruptedException {
		Resource resource = null;
		
		HashMap<String, Boolean> aquired = aquiredLocksMap();
		// Reentrant case: the Resource has a null semaphore, so closing it only marks it closed
		// and leaves the outer hold in place.
		if (toBoolean(aquired.get(name))) {
			resource = new Resource(name, null);
		} else {
			boolean success = false;
			
			try {
				// An unregistered name yields null here, so acquire throws NullPointerException
				// and no flag is set.
				Semaphore sem = mResources.get(name);
				sem.acquire();
				resource = new Resource(name, sem);
				success = true;
			} finally {
				
				// If we successfully aquired we want to set aquired flag to true
				// if this fails then we want to leave the resource
				if (success) {
					aquired.put(name, true);
				}
			}
		}
		
		return resource;
	}
	
	

	public static Resource aquireUninterruptibly(String name) {
		boolean interupted = false;
		Resource resource;
		// Retries after each interrupt until a permit is taken, then sets the interrupt flag again
		// for the caller.
		while (true) {
			try {
				resource = aquire(name);
				break;
			} catch (InterruptedException e) {
				interupted = true;
			}
		}

		if (interupted) {
			Thread.currentThread().interrupt();
		}
		
		return resource;
	}
	
	public static class Resource implements Closeable {
		private String name;
		private Semaphore semaphore;
		private boolean closed = false;
		public Resource(String n, Semaphore sem) {
			name = n;
			semaphore = sem;
		}
		
		@Override
		public void close() {
			// A second close throws rather than releasing a permit twice.
			if (closed) {
				throw new IllegalStateException("already closed");
			}
			closed = true;
			
			// The flag is cleared before the permit is released, on the thread that calls close,
			// which must be the thread that acquired.
			if (semaphore != null) {
				HashMap<String, Boolean> aquired = aquiredLocksMap();
				aquired.put(name, false);
				semaphore.release();
				semaphore = null;
			}
		}
	}
	
	
	/**
	 * Runs the action while holding the named lock and releases it even if the action throws.
	 */
	public static void forceAquireAndRun(String name, Runnable run) {
		Resource resource = aquireUninterruptibly(name);
		try {
			run.run();
		} finally {
			resource.close();
		}
	}
}
