/*
 * Keeps one process-wide manager that holds a weak reference to a context and a per-class cache of
 * ISingleton objects. createInstance must run before getInstance returns anything but null.
 * getSingleton then builds each requested class by reflection on first use, initializes it and
 * caches it. release clears the cache and drops the manager, so the next createInstance builds a
 * new one.
 */
package com.youku.tv.plugin.common.singleton;

import android.content.Context;

import com.youku.tv.plugin.common.reflect.ReflectCompat;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SingletonManager {

	protected final WeakReference<Context> weakContext;
	
	private static SingletonManager instance;
	
	public static SingletonManager getInstance() {
		return instance;
	}
	
	/**
	 * Double-checked creation: only the first call's context is kept, and later calls return that
	 * same manager.
	 */
	public static SingletonManager createInstance(Context context) {
		if (instance == null) {
			syncInit(context);
		}
		
		return instance;
	}
	
	private static synchronized void syncInit(Context context) {
		if (instance == null) {
			instance = new SingletonManager(context);
		}
	}
	
	private final Map<Class<?>, ISingleton> singletons;
	
	private SingletonManager(Context context) {
		weakContext = new WeakReference<Context>(context);
		singletons = new ConcurrentHashMap<Class<?>, ISingleton>();
	}
	
	@SuppressWarnings("unchecked")
	public final synchronized <T extends ISingleton> T getSingleton(final Class<T> clz) {
		ISingleton instance = null;
		
		// If creation or initialize throws, the error is printed and whatever instance exists
		// (null or partly initialized) is still cached, so later calls return it without retrying.
		if (singletons.containsKey(clz)) {
			instance = singletons.get(clz);
		} else {
			try {
				instance = ReflectCompat.on(clz).create().get();
				Context context = weakContext.get();
				if (context != null) {
					instance.initialize(context);
				} else {
					instance.initialize(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			singletons.put(clz, instance);
		}
		
		return (T) instance;
	}
	
	public final synchronized void clear() {
		if (singletons != null) {
			singletons.clear();
		}
	}
	
	public final void release() {
		clear();
		instance = null;		
	}
}
