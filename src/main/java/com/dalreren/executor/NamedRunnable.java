/*
 * Gives each task a priority and a creation sequence for PriorityBlockingQueue ordering; the name
 * is used only by toString.
 */
package com.dalreren.executor;

import java.util.concurrent.atomic.AtomicLong;

/** Ordered by priority, highest first; equal priorities keep their creation order. */
public abstract class NamedRunnable implements Runnable, Comparable<NamedRunnable> {
	private static final AtomicLong SEQUENCE = new AtomicLong();
	private final long seq = SEQUENCE.getAndIncrement();
	private final String name;
	private final int priority;

	public NamedRunnable(String name, int priority) {
		this.name = name;
		this.priority = priority;
	}

	@Override
	public int compareTo(NamedRunnable other) {
		// For example, with priorities 5 and 0, the 5 runs first; two tasks at 0 run by lower seq.
		return priority != other.priority ? Integer.compare(other.priority, priority) : Long.compare(seq, other.seq);
	}

	@Override
	public String toString() {
		return name;
	}
}
