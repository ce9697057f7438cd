/*
 * Keeps records in memory as a JSON object that maps each type to a JSON array, and rewrites the
 * records file after every change. readPersisted moves everything into the package file and clears
 * the records. The same package comes back on every call until deletePackage removes it, so
 * records added in the meantime wait for the next package. The type switches from dispatchCallback
 * and the storage limit from AgentConfig decide what add accepts. Both file names include the app
 * key, so each app key gets its own pair of files.
 */
package com.qihoo.qpush.report.store;

import android.content.Context;

import app.json.JsonArray;
import app.json.JsonObject;

import com.qihoo.qpush.report.QHStatAgent;
import com.qihoo.qpush.report.control.EventCallback;
import com.qihoo.qpush.report.util.AgentConfig;
import com.qihoo.qpush.report.util.FileUtil;
import com.qihoo.qpush.report.util.ReportUtil;

import java.io.File;
import java.util.Iterator;

/**
 * ReportStore的实现：按类型（event、activity、exception、terminate、social、client）存成一个JSON文件。
 * readPersisted把已存的记录移进待上传包（也存成文件）并返回它；上传成功后deletePackage删除，
 * 失败时包留着，下次原样再传。
 */
public class FileReportStore implements ReportStore {
	/**
	 * records_<appKey> in the report data directory.
	 */
	private final File recordsFile;
	private final File packageFile;
	private JsonObject records;
	/**
	 * Starts at -1, which allows every type until dispatchCallback delivers the control file's
	 * flags.
	 */
	private EventCallback flags = new EventCallback(-1);

	public FileReportStore(Context context) {
		String dir = FileUtil.getDataDir(context);
		recordsFile = new File(dir + "records_" + ReportUtil.getAppKey(context));
		packageFile = new File(dir + "package_" + ReportUtil.getAppKey(context));
		// An unreadable or corrupt file gives an empty object, and its old content is lost from
		// memory.
		records = load(recordsFile);
	}

	private static JsonObject load(File file) {
		try {
			// Long.MAX_VALUE reads the whole file, since FileUtil caps the read at the file
			// length.
			String s = FileUtil.readFile(file.getPath(), Long.MAX_VALUE);
			return s == null || s.isEmpty() ? new JsonObject() : new JsonObject(s);
		} catch (Throwable e) {
			ReportUtil.log("QHStore", "load", e);
			return new JsonObject();
		}
	}

	private void save() {
		try {
			// The whole object is rewritten each time; a failed write is only logged, and the
			// in-memory copy stays as it is.
			FileUtil.writeFile(recordsFile.getPath(), records.toString());
		} catch (Throwable e) {
			ReportUtil.log("QHStore", "save", e);
		}
	}

	/** 控制文件关掉的类型不再存 */
	private boolean isTypeEnabled(String type) {
		// client, exception and any other unlisted type are always kept.
		switch (type) {
		case "activity":
			return flags.isEnabled(11);
		case "terminate":
			return flags.isEnabled(12);
		case "event":
			return flags.isEnabled(16);
		case "social":
			return flags.isEnabled(17);
		default:
			return true;
		}
	}

	private synchronized void add(Context context, String type, JsonObject object) {
		// Null objects, disabled types and writes while storage is full are all dropped without
		// notice.
		if (object == null || !isTypeEnabled(type) || isFull(context)) {
			return;
		}
		JsonArray list = records.optJSONArray(type);
		if (list == null) {
			list = new JsonArray();
			records.put(type, list);
		}
		list.put(object);
		save();
	}

	/**
	 * Sums the array lengths across all types; for example, 2 events and 1 activity give 3.
	 */
	private int count() {
		int n = 0;
		for (Iterator<String> it = records.keys(); it.hasNext();) {
			JsonArray a = records.optJSONArray(it.next());
			n += a == null ? 0 : a.length();
		}
		return n;
	}

	@Override
	public void saveEvent(Context context, String appKey, JsonObject object, long type, QHStatAgent.DataUploadLevel level) {
		// The type number goes into the caller's object itself, which is then stored under
		// "client".
		object.put("type", type);
		add(context, "client", object);
	}

	@Override
	public void saveTypedEvent(Context context, String appKey, String eventType, JsonObject object, QHStatAgent.DataUploadLevel level) {
		add(context, eventType, object);
	}

	@Override
	public void saveTypedEvent(Context context, String appKey, String eventType, String activityId, JsonObject object, QHStatAgent.DataUploadLevel level) {
		// Only activity records get the sid field.
		if (activityId != null && "activity".equals(eventType)) {
			object.put("sid", activityId);
		}
		add(context, eventType, object);
	}

	/** 文件超过控制文件的存储上限 */
	@Override
	public synchronized boolean isFull(Context context) {
		// Compares the records file size with max_storage, which defaults to 50 MB; the package
		// file is not counted.
		return recordsFile.length() >= AgentConfig.getMaxStorage(context);
	}

	@Override
	public synchronized byte[] readPersisted(Context context) {
		try {
			// A package that is still pending is returned unchanged, and a new one is built only
			// when none exists.
			if (!packageFile.exists()) {
				if (count() == 0) {
					return null;
				}
				// The package is written before the records are cleared, so if the write throws,
				// the records are kept and null is returned.
				FileUtil.writeFile(packageFile.getPath(), records.toString());
				records = new JsonObject();
				save();
			}
			// If the package file vanished, readFile returns null, and the resulting exception is
			// caught below and returns null.
			return FileUtil.readFile(packageFile.getPath(), Long.MAX_VALUE).getBytes("UTF-8");
		} catch (Throwable e) {
			ReportUtil.log("QHStore", "readPersisted", e);
			return null;
		}
	}

	@Override
	public synchronized boolean hasPending(Context context) {
		// True when a package is waiting or any record is stored.
		return packageFile.exists() || count() > 0;
	}

	@Override
	public synchronized void flush(Context context) {
		save();
	}

	@Override
	public synchronized void deletePackage(Context context) {
		packageFile.delete();
	}

	/** 控制文件关掉的类型：删掉已存的这类记录 */
	@Override
	public synchronized void storeString(Context context, String key, String type) {
		// Drops every stored record of the given type and rewrites the file.
		records.remove(type);
		save();
	}

	@Override
	public synchronized void dispatchCallback(Context context, String key, EventCallback eventCallback) {
		// New flags apply only to later add calls; records already stored stay.
		flags = eventCallback;
	}
}
