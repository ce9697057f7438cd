package com.lanbevan.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanbevan.UpdateManager;
import com.lanbevan.download.DownloadListener;
import com.lanbevan.download.task.DownloadTask;
import com.lanbevan.model.AppUpdateInfo;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.report.ErrorReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateEngine implements DownloadListener {
	public String tag = "UpdateEngine";
	public static UpdateEngine instance = new UpdateEngine();
	public UpdateWorker updater = new UpdateWorker();
	public Handler handler = new Handler(Looper.getMainLooper());
	public UpdateThreadPool workExecutor = new UpdateThreadPool();
	public int taskSeq;
	public List tasks = new ArrayList();

	public static UpdateWorker getUpdater(UpdateEngine engine) {
		return engine.updater;
	}

	public static Handler getHandler(UpdateEngine engine) {
		return engine.handler;
	}

	public static void queryInfo(UpdateEngine engine, UpdateTask task, Boolean[] flag) {
		engine.handleQueryResult(task, flag);
	}

	public static boolean checkTask(UpdateEngine engine, UpdateTask task) {
		return engine.isValidTask(task);
	}

	public void init(Context applicationContext) {
	}

	private boolean isValidTask(UpdateTask task) {

		return task != null && task.callback != null;
	}

	private void handleQueryResult(UpdateTask task, Boolean[] flag) {

		DebugLog.log("UpdateEngine", task.defaultLabel + ": onQueryUpdateInfoSucess");

		if (2 == task.callback.checkUpdate(task, flag)) {
			if (flag[0]) {
				task.callback.onUpdateResult(false, 2, task, null);
			}
		} else {
			AppUpdateInfo info = (AppUpdateInfo) task.infos.get(0);
			updater.handleUpdate(info);
		}
	}

	private void submitTask(UpdateTask task) {

		DebugLog.assertTrue(task != null);

		if (task != null) {
			Boolean[] flag = new Boolean[1];
			flag[0] = false;
			QueryRunnable run = new QueryRunnable(this, task, flag);
			workExecutor.getExecutorService().submit(run);
		}
	}

	public UpdateEngine() {
	}

	static public UpdateEngine getInstance() {
		return instance;
	}

	public int addTask(String defaultLabel, UpdateCallback callback) {
		UpdateTask task = new UpdateTask();

		task.defaultLabel = defaultLabel;
		task.taskId = taskSeq++;
		task.callback = callback;

		tasks.add(task);
		return task.taskId;
	}

	public void removeTask(int taskId) {
		UpdateTask task = null;
		Iterator iterator;

		if (tasks != null && tasks.size() > 0) {
			iterator = tasks.iterator();
			UpdateTask t;
			while (iterator.hasNext()) {
				t = (UpdateTask) iterator.next();
				if (t.taskId == taskId) {
					task = t;
					break;
				}
			}
		}

		if (task != null) {
			task.callback = null;
			tasks.remove(task);
		}
	}

	public void startTask(Context context, int taskId) {
		UpdateTask task = null;
		Iterator iterator;
		if (tasks != null && tasks.size() > 0) {
			iterator = tasks.iterator();
			UpdateTask t;
			while (iterator.hasNext()) {
				t = (UpdateTask) iterator.next();
				if (t.taskId == taskId) {
					task = t;
					break;
				}
			}

			if (task != null) {
				submitTask(task);
			}
		}
	}

	public boolean startUpdate(AppUpdateInfo info) {
		return updater.handleUpdate(info);
	}

	@Override
	public void onProgress(DownloadTask task) {
	}

	@Override
	public void onFinish(DownloadTask task, boolean succeed) {

		DebugLog.log(tag, "onDownloadChange " + task.statusCode + " " + task.downloadedSize + " " + task.totalSize + " "
				+ task.url);

		if (task != null && task.statusCode == 200 && task.autoInstall && 1 == task.action) {// 如果有下载成功并且需要自动安装的就调用安装接口
			ErrorReporter.reportMessage("INSTALL: begin");
			UpdateManager.getInstance().install(AppContext.getContext(), task);
		}
	}
}
