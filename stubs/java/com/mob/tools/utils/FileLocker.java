/*
 * Stand-in for MobTools' FileLocker (com.mob.tools.utils.FileLocker), which can't be had here: a
 * cross-process lock on a file, held for the life of the process once taken.
 */
package com.mob.tools.utils;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileLocker {
	private String path;
	private FileChannel channel;
	private FileLock lock;

	public synchronized void setLockFile(String path) {
		this.path = path;
	}

	/**
	 * Takes the lock on the file. With block false it returns at once, true only if the lock was
	 * taken. Any failure, including a lock already held in this process, gives false.
	 */
	public synchronized boolean lock(boolean block) {
		if (lock != null && lock.isValid()) {
			return true;
		}
		try {
			if (channel == null) {
				channel = new RandomAccessFile(path, "rw").getChannel();
			}
			lock = block ? channel.lock() : channel.tryLock();
		} catch (Throwable t) {
			lock = null;
		}
		return lock != null;
	}
}
