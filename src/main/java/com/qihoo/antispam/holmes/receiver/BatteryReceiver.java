/*
 * Copies the wanted extras of each broadcast it receives into a shared JSON object.
 */
package com.qihoo.antispam.holmes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.json.JsonObject;

import java.util.List;

/**
 * 电池广播：启用的字段名即广播的extra名（BatteryManager.EXTRA_LEVEL "level" 等），值写入out
 */
public class BatteryReceiver extends BroadcastReceiver {
	private final List<String> fields;
	private final JsonObject out;

	public BatteryReceiver(List<String> fields, JsonObject out) {
		this.fields = fields;
		this.out = out;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		// Locks on the shared output so these writes don't interleave with other code locking on
		// it; extras missing from a broadcast keep their earlier value.
		synchronized (out) {
			for (String f : fields) {
				if (extras.containsKey(f)) {
					out.put(f, extras.get(f));
				}
			}
		}
	}
}
