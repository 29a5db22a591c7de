/*
 * Holds one process-wide pair of byte arrays, data and extra, that any caller can read or replace.
 * The lock only serializes creation of the instance; reads and writes of the arrays are not
 * guarded by it.
 */
package com.hpplay.happyplay;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SharedBuffers {
	
	public byte[] data = null;
	
	public byte[] extra = null;
	
	private static SharedBuffers instance = null;
	
	private final static Lock lock = new ReentrantLock();
	
	public static SharedBuffers getInstance() {
		lock.lock();
		if (instance == null)
			instance = new SharedBuffers();
		lock.unlock();
		return instance;
	}
}
