package game.support.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A per-device UUID that stays the same across calls and restarts: made once (from ANDROID_ID,
 * or at random when there is none) and kept in the app's preferences.
 */
public class DeviceUuidProvider {

	private static final String PREFS = "device_uuid";
	private static final String KEY = "uuid";

	private final Context context;

	public DeviceUuidProvider(Context context) {
		this.context = context;
	}

	public UUID getDeviceUuid() {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String saved = prefs.getString(KEY, null);
		if (saved != null) {
			return UUID.fromString(saved);
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID uuid = TextUtils.isEmpty(androidId)
				? UUID.randomUUID()
				: UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
		prefs.edit().putString(KEY, uuid.toString()).apply();
		return uuid;
	}
}
