/*
 * A started service that makes one upload on its own thread. It sends a type-4 record with the
 * client header through NetworkManager.send, stamps SurvivalSendDate and SurvivalSendTime only
 * when the send succeeds, and then stops itself.
 */
package com.qihoo.qpush.report.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.json.JsonObject;

import com.qihoo.qpush.report.util.ClientDataStore;
import com.qihoo.qpush.report.util.PrefUtil;
import com.qihoo.qpush.report.util.ReportUtil;

/**
 * 每天一次的存活上报：发送客户端数据，成功后记下日期和时间
 */
public class SurvivalService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Context app = getApplicationContext();
		// onStartCommand runs on the main thread, where network I/O is not allowed, so the send
		// happens on a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonObject data = new JsonObject();
				data.put("header", ClientDataStore.getData(app, ReportUtil.getSessionId(app), false));
				data.put("type", 4);
				if (NetworkManager.send(app, data)) {
					PrefUtil.markTime(app, PrefUtil.PrefKey.SurvivalSendDate.name());
					PrefUtil.markTime(app, PrefUtil.PrefKey.SurvivalSendTime.name());
				}
				// The service stops itself whether or not the send succeeded.
				stopSelf();
			}
		}).start();
		// If the process is killed, the system does not restart the service until it is started
		// again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
