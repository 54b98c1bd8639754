/*
 * An LRU map built on LinkedHashMap's access order; removeEldestEntry drops the head after any
 * insert that pushes size past max.
 */
package com.dalreren.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps at most max entries, dropping the least recently used. */
public class LimitedCache<K, V> extends LinkedHashMap<K, V> {
	private final int max;

	public LimitedCache(int max) {
		super(16, 0.75f, true);
		this.max = max;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > max;
	}
}
