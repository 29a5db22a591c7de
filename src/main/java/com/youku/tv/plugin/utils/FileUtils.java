/*
 * Reports whether a file can be opened read-write with synchronous writes and given an exclusive
 * lock. Any failure, such as a missing directory or no permission, yields false.
 */
package com.youku.tv.plugin.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class FileUtils {
	public static boolean isFileWritable(File file){
		RandomAccessFile randomAccessFile = null;
		FileLock lock = null;
		boolean writable = false;
		try {
			randomAccessFile = new RandomAccessFile(file, "rws");
			// lock() blocks until the lock is granted, so a file held by another process makes
			// this call wait instead of failing.
			lock = randomAccessFile.getChannel().lock();
			if (lock != null) {
				writable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				if (lock != null) {
					if(lock.channel() != null){
						lock.channel().close();
					}
					lock.release();
				}
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
			} catch (Exception e2) {
			}
		}
		return writable;
	}
}
