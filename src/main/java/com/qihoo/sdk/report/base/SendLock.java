package com.qihoo.sdk.report.base;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * 发送锁：进程内每个名字一个信号量，跨进程用文件锁（<filesDir>/dcsdk/<name>.lock）
 */
public class SendLock implements Closeable {
	private static final HashMap<String, Semaphore> semaphores = new HashMap<>();
	private final String path;
	private final Semaphore semaphore;
	private RandomAccessFile file;
	private FileChannel channel;
	private FileLock lock;
	private boolean held;

	private SendLock(String path) {
		this.path = path;
		synchronized (semaphores) {
			Semaphore s = semaphores.get(path);
			if (s == null) {
				s = new Semaphore(1);
				semaphores.put(path, s);
			}
			semaphore = s;
		}
	}

	public static SendLock acquire(Context context, String name) {
		File dir = new File(context.getFilesDir(), "dcsdk");
		dir.mkdirs();
		return new SendLock(new File(dir, name + ".lock").getPath());
	}

	/** 不等待地取锁 */
	public synchronized boolean tryLock() {
		if (held || !semaphore.tryAcquire()) {
			return held;
		}
		try {
			file = new RandomAccessFile(path, "rw");
			channel = file.getChannel();
			lock = channel.tryLock();
			if (lock != null) {
				held = true;
				return true;
			}
		} catch (Throwable e) {
			CommonUtils.logError("SendLock", "tryLock", e);
		}
		closeFile();
		semaphore.release();
		return false;
	}

	public synchronized void release() {
		if (!held) {
			return;
		}
		try {
			lock.release();
		} catch (Throwable e) {
			CommonUtils.logError("SendLock", "release", e);
		}
		held = false;
		semaphore.release();
	}

	private void closeFile() {
		CommonUtils.closeQuietly(channel);
		CommonUtils.closeQuietly(file);
		channel = null;
		file = null;
	}

	@Override
	public synchronized void close() {
		release();
		closeFile();
	}
}
