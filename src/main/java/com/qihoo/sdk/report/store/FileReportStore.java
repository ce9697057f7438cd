package com.qihoo.sdk.report.store;

import android.content.Context;

import app.json.JsonArray;
import app.json.JsonObject;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.base.CommonUtils;
import com.qihoo.sdk.report.base.StorageUtils;
import com.qihoo.sdk.report.config.ControlFlag;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * ReportStore的实现：记录按类型（event、exception、terminate、client）存成一个JSON文件。
 * readPackage把已存的记录移进待发送包（也存成文件）并返回它，没有数据时返回空数组；
 * 发送成功后hasData删掉这个包（删掉时为true），失败时包留着，下次原样再发。
 */
public class FileReportStore implements ReportStore {
	private static final long MAX_BYTES = 10 * 1024 * 1024;
	private final File recordsFile;
	private final File packageFile;
	private JsonObject records;
	private ControlFlag flags = new ControlFlag(-1);

	public FileReportStore(Context context) {
		String dir = StorageUtils.getDataDir(context);
		recordsFile = new File(dir + "records_" + CommonUtils.getAppKey(context));
		packageFile = new File(dir + "package_" + CommonUtils.getAppKey(context));
		records = new JsonObject();
		try {
			if (recordsFile.exists()) {
				records = new JsonObject(read(recordsFile));
			}
		} catch (Throwable e) {
			CommonUtils.logError("QHStore", "load", e);
		}
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	private int count() {
		int n = 0;
		for (Iterator<String> it = records.keys(); it.hasNext();) {
			JsonArray a = records.optJSONArray(it.next());
			n += a == null ? 0 : a.length();
		}
		return n;
	}

	/** 控制开关关掉的类型不再存（12 结束，16 事件） */
	private synchronized void add(Context context, String type, JsonObject object) {
		if (object == null || !isWriteEnabled(context) || ("terminate".equals(type) && !flags.isEnabled(12))
				|| ("event".equals(type) && !flags.isEnabled(16))) {
			return;
		}
		JsonArray list = records.optJSONArray(type);
		if (list == null) {
			list = new JsonArray();
			records.put(type, list);
		}
		list.put(object);
		flush();
	}

	@Override
	public synchronized void deleteFile() {
		records = new JsonObject();
		recordsFile.delete();
		packageFile.delete();
	}

	@Override
	public synchronized void flush() {
		try {
			write(recordsFile, records.toString());
		} catch (Throwable e) {
			CommonUtils.logError("QHStore", "flush", e);
		}
	}

	@Override
	public synchronized boolean hasData() {
		return packageFile.delete();
	}

	@Override
	public boolean isWriteEnabled(Context context) {
		return recordsFile.length() < MAX_BYTES;
	}

	@Override
	public synchronized byte[] readPackage(Context context) {
		try {
			if (!packageFile.exists()) {
				if (count() == 0) {
					return new byte[0];
				}
				write(packageFile, records.toString());
				records = new JsonObject();
				flush();
			}
			return Files.readAllBytes(packageFile.toPath());
		} catch (Throwable e) {
			CommonUtils.logError("QHStore", "readPackage", e);
			return new byte[0];
		}
	}

	@Override
	public synchronized void saveControlFlag(Context context, String key, ControlFlag controlFlag) {
		flags = controlFlag;
	}

	@Override
	public void saveEvent(Context context, String appKey, String type, JsonObject object, QHStatAgent.DataUploadLevel level) {
		add(context, type, object);
	}

	@Override
	public void saveExceptionData(Context context, String appKey, String type, String id, JsonObject object, QHStatAgent.DataUploadLevel level) {
		add(context, type, object);
	}

	/** 控制开关关掉的类型：删掉已存的这类记录 */
	@Override
	public synchronized void saveText(Context context, String key, String type) {
		records.remove(type);
		flush();
	}

	@Override
	public void saveTimedData(Context context, String appKey, JsonObject object, long type, QHStatAgent.DataUploadLevel level) {
		object.put("type", type);
		add(context, "client", object);
	}
}
