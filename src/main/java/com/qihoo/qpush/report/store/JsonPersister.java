/*
 * Key-value store backed by one JSON object held in memory and mirrored to a file in the app data
 * directory, named with the app key. The singleton's constructor loads the file, each put rewrites
 * the whole object through save, and reads use the cache. In debugMode, has reloads from disk
 * before every lookup and logError rethrows, so failures reach the caller.
 */
package com.qihoo.qpush.report.store;

import android.content.Context;

import app.json.JsonObject;
import com.qihoo.qpush.report.util.AgentConfig;
import com.qihoo.qpush.report.util.FileUtil;
import com.qihoo.qpush.report.util.ReportUtil;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * <p/>
 * 通过文件方式存储JSON对象
 */

public class JsonPersister {
	public static boolean debugMode = false;
	/**
	 * Created at class load, so its load runs then; if no path is known yet, nothing is read and
	 * the cache starts empty.
	 */
	public static JsonPersister INSTANCE = new JsonPersister();

	public File file;
	public JsonObject cache;
	public String cachedPath;

	public static JsonPersister getInstance() {
		return INSTANCE;
	}

	public JsonPersister() {
		load();
		if (cache == null) {
			cache = new JsonObject();
		}
	}

	/**
	 * Returns null when the path is unknown or opening fails; "rws" creates a missing file and
	 * writes content and metadata synchronously.
	 */
	private RandomAccessFile openFile() {
		String path = getFilePath();
		if (path == null) {
			return null;
		}
		try {
			if (file == null) {
				file = new File(path);
			}
			file.getParentFile().mkdirs();
			return new RandomAccessFile(file, "rws");
		} catch (Throwable throwable) {
			logError(throwable);
		}
		return null;
	}

	/**
	 * The path is cached only once both context and app key are non-null; until then every call
	 * retries and load and save silently do nothing.
	 */
	public String getFilePath() {
		if (cachedPath != null) {
			return cachedPath;
		}
		Context context = AgentConfig.getCachedContext();
		String channel = ReportUtil.getAppKey(context);
		if (context != null && channel != null) {
			cachedPath = FileUtil.getDataDir(context) + "QHA_JSON_PERSISTER_" + channel;
		}
		return cachedPath;
	}

	public void load() {
		read(debugMode);
	}

	public void save() {
		if (cache == null) return;
		RandomAccessFile raf = openFile();
		if (raf == null) {
			return;
		}
		try {
			// writeUTF writes a two-byte length then the text from offset zero, so stale trailing
			// bytes from a longer earlier record are ignored by readUTF; text whose encoding
			// exceeds 65535 bytes fails here and is only logged.
			raf.writeUTF(cache.toString());
		} catch (Throwable throwable) {
			logError(throwable);
		} finally {
			try {
				raf.close();
			} catch (Throwable throwable) {
			}
		}
	}

	/**
	 * An empty file makes readUTF fail and json stays null; forceNull then drops the cache,
	 * otherwise the old cache is kept, as it is on a parse error. The cache is never left null.
	 */
	public void read(boolean forceNull) {
		RandomAccessFile raf = openFile();
		if (raf == null) return;
		String json = null;
		try {
			json = raf.readUTF();
		} catch (Throwable throwable) {
			logError(throwable);
		} finally {
			try {
				raf.close();
			} catch (Throwable throwable) {
			}
		}

		if (json != null && json.length() > 0) {
			try {
				cache = new JsonObject(json);
			} catch (Throwable throwable) {
				logError(throwable);
			}
		} else if (forceNull) {
			cache = null;
		}
		if (cache == null) {
			cache = new JsonObject();
		}
	}

	/**
	 * Null for a missing key or a value that getLong cannot convert.
	 */
	public Long getLong(String key) {
		if (!has(key)) return null;
		try {
			return cache.getLong(key);
		} catch (Throwable throwable) {
			logError(throwable);
			return null;
		}
	}

	public String getString(String key) {
		if (!has(key)) {
			return null;
		}
		try {
			return cache.getString(key);
		} catch (Throwable throwable) {
			logError(throwable);
		}
		return null;
	}

	public boolean has(String key) {
		if (debugMode) {
			load();
		}
		return cache != null && cache.has(key);
	}

	public JsonPersister put(String key, String value) {
		return put(key, (Object) value);
	}

	public JsonPersister put(String key, long value) {
		return put(key, (Object) value);
	}

	/**
	 * Every put rewrites the whole file; errors are logged and chaining still gets this.
	 */
	public JsonPersister put(String key, Object value) {
		if (cache == null) {
			cache = new JsonObject();
		}
		try {
			cache.put(key, value);
			save();
		} catch (Throwable throwable) {
			logError(throwable);
		}
		return this;
	}

	/**
	 * In debugMode the rethrow also fires for the read error of an empty file, so load can throw
	 * then.
	 */
	public void logError(Throwable throwable) {
		ReportUtil.error("QHA_JSON_PERSISTER", throwable.toString());
		if (debugMode) {
			throw new RuntimeException(throwable);
		}
	}
}
