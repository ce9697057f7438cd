package com.lanbevan.update;

import android.text.TextUtils;

import com.lanbevan.model.AppUpdateInfo;

import java.util.ArrayList;
import java.util.List;

public class UpdateTask {

	public int taskId;
	public String defaultLabel;
	public String pkgName;
	public List infos = new ArrayList();
	public UpdateCallback callback;
	public boolean enabled = true;

	public void addInfo(app.json.JsonObject object) {
		AppUpdateInfo info = new AppUpdateInfo();
		info.parseJson(object);

		if (TextUtils.isEmpty(info.apkId)) {
			info.apkId = defaultLabel;
		}

		infos.add(info);
	}
}
