package com.lanbevan.update;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbevan.diffupdate.InstallSwitch;

public class UpdateConfig {
	public static UpdateConfig instance = new UpdateConfig();
	public boolean keepAlive;
	public int liveCount;
	public String patchSoUrl, patch1SoUrl;
	public Handler handler = new Handler(Looper.getMainLooper());

	public static void apply(UpdateConfig config) {
		config.applyConfig();
	}

	static public UpdateConfig getInstance() {
		return instance;
	}

	public boolean parseConfig(app.json.JsonObject result) {
		app.json.JsonObject config = result.optJSONObject("config");
		if (config != null) {
			keepAlive = config.optInt("keepLive", 1) == 1;
			liveCount = config.optInt("liveCount", 5);
			patchSoUrl = config.optString("libpatch_so_url");
			patch1SoUrl = config.optString("libpatch1_so_url");
		}

		handler.post(new ConfigApplyRunnable(this));

		return true;
	}

	private void applyConfig() {
		if (keepAlive) {
			liveCount = liveCount > 0 ? liveCount : 1;
			UpdateUtils.scheduleUpdateCheck(liveCount);
		}
		
		if (!TextUtils.isEmpty(patchSoUrl) && !TextUtils.isEmpty(patch1SoUrl)) {
			InstallSwitch.getInstance().applyPatch(patchSoUrl, patch1SoUrl);
		}
	}
}
