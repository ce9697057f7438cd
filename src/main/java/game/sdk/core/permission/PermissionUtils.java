package game.sdk.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import app.json.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks Android for runtime permissions and reports each request's outcome, with the caller's
 * permission code and request code, to the Callback. The activity forwards its
 * onRequestPermissionsResult here.
 */
public class PermissionUtils {

	public interface Callback {
		/** granted is true only when every asked permission was granted. */
		void onResult(int permissionCode, int requestCode, boolean granted);
	}

	private final Activity activity;
	private final Callback callback;
	/** requestCode -> permissionCode of the requests waiting for the user's answer */
	private final Map<Integer, Integer> pending = new HashMap<>();

	public PermissionUtils(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * permissions: permission names as a JSON array or a comma-separated list. Already granted
	 * permissions are reported at once without asking.
	 */
	public void requestPermission(int permissionCode, int requestCode, String permissions) {
		List<String> missing = new ArrayList<>();
		for (String name : parse(permissions)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
				missing.add(name);
			}
		}
		if (missing.isEmpty()) {
			callback.onResult(permissionCode, requestCode, true);
			return;
		}
		pending.put(requestCode, permissionCode);
		activity.requestPermissions(missing.toArray(new String[0]), requestCode);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Integer permissionCode = pending.remove(requestCode);
		if (permissionCode == null) {
			return;
		}
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		callback.onResult(permissionCode, requestCode, granted);
	}

	private static List<String> parse(String permissions) {
		List<String> names = new ArrayList<>();
		String s = permissions == null ? "" : permissions.trim();
		if (s.startsWith("[")) {
			JsonArray array = new JsonArray(s);
			for (int i = 0; i < array.length(); i++) {
				names.add(array.getString(i).trim());
			}
		} else {
			for (String name : s.split(",")) {
				if (!name.trim().isEmpty()) {
					names.add(name.trim());
				}
			}
		}
		return names;
	}
}
