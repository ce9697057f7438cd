/*
 * Guards a named .lock file so that one holder at a time, across threads and processes of the app,
 * enters the guarded section. Each path maps to one shared single-permit Semaphore that orders
 * threads in this process, while a FileChannel lock on the file orders processes. Callers pair
 * lock or tryLock with unlock; at performance level 4 only the semaphore is used and no file is
 * opened.
 */
package com.qihoo.qpush.report.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.qpush.report.QHConfig;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * 文件锁，用于同一应用进程之间的文件访问同步 
 */
public class FileLocker implements Closeable {
	public String path;

	public RandomAccessFile file = null;
	public FileChannel channel = null;
	public FileLock lock = null;

	/**
	 * Channel locks are held for the whole process, so they cannot order threads; this shared
	 * permit does that.
	 */
	public Semaphore semaphore;
	public static HashMap semaphores = new HashMap(); // 静态的信号量，保证对于同一个文件这里只有一份实例，两个不同的文件可以拿到两份实例

	public boolean enabled = true; // 性能级别为4时禁用文件锁功能

	public static String dirPath = "";
	
	public static synchronized FileLocker create(String path) {
		return new FileLocker(path);
	}

	public FileLocker(String path) {
		this.path = path;
		enabled = !QHConfig.isPerformanceLevel(4);

		openFile();
	}

	private void openFile() {
		// 初始化锁
		synchronized (FileLocker.class) {
			if (semaphores.containsKey(path)) {
				semaphore = (Semaphore) semaphores.get(path);
			} else {
				semaphore = new Semaphore(1);
				semaphores.put(path, semaphore);
			}
		}

		if (!enabled) {
			return;
		}

		// If anything here fails, channel stays null and the next lock or tryLock calls openFile
		// again.
		try {
			// 检验文件是否存在
			File file2 = new File(path);
			if (!file2.getParentFile().exists()){ // 父目录不存在则创建
				file2.getParentFile().mkdirs();
			}
			if (!file2.exists()) {
				try {
					file2.createNewFile();
				} catch (Throwable e) {
					ReportUtil.log("FL", "", e);
				}
			}

			file = new RandomAccessFile(path, "rw");
			channel = file.getChannel();
		} catch (Throwable e) {
			ReportUtil.log("FL", "", e);
		}
	}



	/**
	 * 尝试获取文件锁
	 * @return 是否获得文件锁
	 */
	public boolean tryLock() {
		try {
			// The permit is taken by a blocking acquire and only the file lock is tried; after a
			// false result the permit is still held, so the caller must still call unlock.
			semaphore.acquire();

			if (!enabled) {
				return true;
			}

			ReportUtil.log("FL", "tryLock");

			if (channel == null) {
				openFile();
			}

			try {
				if (channel != null) {
					lock = channel.tryLock();
				} else {
					return false;
				}
			} catch (Throwable e) {
				return false;
			}

			return (lock != null);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	public void lock() { // 锁定
		try {
			semaphore.acquire();

			if (!enabled) {
				return;
			}

			ReportUtil.log("FL", "lock");

			if (channel == null) {
				openFile();
			}

			lock = channel.lock();
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	public void unlock() {
		synchronized (semaphore) {
			// Releasing only when no permit is free keeps the count at one even if unlock runs
			// twice; the monitor makes check and release a single step.
			if (semaphore.availablePermits() == 0) {
				semaphore.release(); // 无论是否enabled，这里都释放信号量
			}
		}

		if (!enabled) {
			return;
		}

		if (lock != null) {
			ReportUtil.log("FL", "unlock");

			try {
				lock.release();
				lock = null;
			} catch (Throwable e) {
			}
		}
	}



	/**
	 * Leaves the semaphore alone, so a holder must call unlock first.
	 */
	public synchronized void close() {
		if (!enabled) {
			return;
		}

		if (channel != null) {
			ReportUtil.log("FL", "close");
			try {
				channel.close();
				channel = null;
			} catch (Throwable e) {
			}
		}

		if (file != null) {
			try {
				file.close();
				file = null;
			} catch (Throwable e) {
			}
		}
	}

	public void finalize() throws Throwable {
		super.finalize();
		close();
	}


	public static FileLocker openLocker(Context ctx, String fileName) {
		String path = getLockFilePath(ctx, fileName);
		return FileLocker.create(path);
	}

	public static String getLockFilePath(Context ctx, String fileName) {
		// Resolved once per process and cached: the external "dcsdk" files directory when storage
		// is mounted and it exists, otherwise "dcsdk" under internal files.
		if (TextUtils.isEmpty(dirPath)) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File filePath = ctx.getExternalFilesDir("dcsdk");

				if (filePath == null) {
					dirPath = ctx.getFilesDir().getPath() + File.separator + "dcsdk";
				} else {
					dirPath = filePath.getPath();
				}
			} else {
				dirPath = ctx.getFilesDir().getPath() + File.separator + "dcsdk";
			}

			FileUtil.makeDirs(dirPath);
		}

		// Example: fileName "report" gives dirPath + "/report.lock".
		return dirPath + File.separator + fileName + ".lock";
	}

	// 不经包装地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so a checked exception such as
		// InterruptedException passes without wrapping; the return type lets callers write throw.
		throw (T) thrown;
	}
}
