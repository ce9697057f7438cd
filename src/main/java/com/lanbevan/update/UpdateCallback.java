package com.lanbevan.update;

import com.lanbevan.model.AppUpdateInfo;

public interface UpdateCallback {

	int checkUpdate(UpdateTask task, Boolean[] flag);

	void onUpdateResult(boolean success, int succeed, UpdateTask task, AppUpdateInfo info);
}
