/*
 * Caches values through soft references so the garbage collector may reclaim them under memory
 * pressure; the Hashtable synchronizes each call.
 */
package com.elderix.sdk.device;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftCache <K, V> {
	Hashtable<K, SoftReference<V>> store;

	public SoftCache () {
		store = new Hashtable<K, SoftReference<V>>();
	}

	public V put(K k, V v) {
		SoftReference<V> ref = this.store.put(k, new SoftReference<V>(v));
		return (ref == null) ? null : ref.get();
	}

	public V get(K k) {
		SoftReference<V> ref = this.store.get(k);
		if (ref == null) return null;
		V v = ref.get();
		// A cleared entry is removed and reported as a miss.
		if (v == null) {
			this.store.remove(k);
			return null;
		}
		return v;
	}
}
