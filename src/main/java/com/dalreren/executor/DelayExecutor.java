/*
 * execute queues each task and starts the single worker thread when none is running. The worker
 * takes tasks in NamedRunnable order and clears its own reference when it stops. The delays are
 * static, so they apply to every instance.
 */
package com.dalreren.executor;

import com.dalreren.util.DzLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One worker runs the queued tasks by priority. It waits lowDelay ms before each task so that
 * tasks submitted together are ordered, and ends after emptyDelay ms without work.
 */
public class DelayExecutor implements Executor {
	private static volatile long lowDelay = 0;
	private static volatile long emptyDelay = 60000;
	private final PriorityBlockingQueue<NamedRunnable> queue = new PriorityBlockingQueue<NamedRunnable>();
	private Thread worker;

	public static void setLowDelay(long ms) {
		lowDelay = ms;
	}

	public static void setEmptyDelay(long ms) {
		emptyDelay = ms;
	}

	/** A plain Runnable gets priority 0. */
	@Override
	public synchronized void execute(final Runnable r) {
		if (r == null) {
			throw new NullPointerException();
		}
		// Wraps a plain Runnable under its toString name.
		queue.add(r instanceof NamedRunnable ? (NamedRunnable) r : new NamedRunnable(String.valueOf(r), 0) {
			@Override
			public void run() {
				r.run();
			}
		});
		if (worker == null) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					work();
				}
			}, "DelayExecutor");
			worker.start();
		}
	}

	private void work() {
		try {
			while (true) {
				NamedRunnable task = queue.poll(emptyDelay, TimeUnit.MILLISECONDS);
				if (task == null) {
					// Checked under the same lock as execute, so a task added after the poll timed
					// out is either seen here or starts a new worker.
					synchronized (this) {
						if (queue.isEmpty()) {
							worker = null;
							return;
						}
					}
					continue;
				}
				if (lowDelay > 0) {
					// put it back so that a task of higher priority arriving meanwhile goes first
					queue.add(task);
					Thread.sleep(lowDelay);
					// Never null here, since the returned task is still in the queue; the head may
					// now be a higher-priority task.
					task = queue.poll();
				}
				try {
					task.run();
				} catch (RuntimeException e) {
					DzLogger.logException(e);
				}
			}
		} catch (InterruptedException e) {
			synchronized (this) {
				worker = null;
			}
		}
	}
}
