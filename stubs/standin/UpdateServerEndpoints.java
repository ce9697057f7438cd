/*
 * Stand-in for the app update server (https://update-server.example) and its CDN, the servers
 * com.lanbevan.update.UpdateWorker and the update downloads talk to, as endpoints of the server
 * stand-in SdkServer (127.0.0.1 only; the module is pointed at it by the same sdk.server setting).
 * It holds the releases added with addRelease (package, version, APK bytes, prompt type).
 *   GET /index/upgrade?package=&version=&md5=...  the newest release of the package when it is newer
 *       than version: its URL, size, MD5 and notes; when md5 is that of a release it holds, also a
 *       bsdiff patch (jbsdiff, bzip2 blocks) from that release, made for the request; when no
 *       release is newer: new_version false, updateType 0. Every answer carries config (keepLive,
 *       liveCount from the fields below; libpatch_so_url, libpatch1_so_url when setLibraries gave
 *       the two patch libraries, each named with its MD5).
 *   GET /cdn/...  the APKs and patches named in those answers (Range "bytes=N-" answered 206);
 *       files maps each path to its bytes, served holds the paths asked for, in order.
 */
package standin;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.json.JsonObject;

public class UpdateServerEndpoints {
	public static final String CDN = "https://update-cdn.example";

	public static class Release {
		public String pkg;
		public int versionCode;
		public String versionName;
		public byte[] apk;
		public int updateType;
		public String updateText;
		public String md5;
	}

	public final List<Release> releases = Collections.synchronizedList(new ArrayList<Release>());
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	public final List<String> served = Collections.synchronizedList(new ArrayList<String>());
	public int keepLive = 1;
	public int liveCount = 5;

	private String libPatchPath, libPatch1Path;

	/** The two patch libraries (old and new patch format) the answers' config offers. */
	public void setLibraries(byte[] libPatch, byte[] libPatch1) throws Exception {
		libPatchPath = "/cdn/lib/libpatch_" + SdkServer.md5(libPatch) + ".so";
		libPatch1Path = "/cdn/lib/libpatch1_" + SdkServer.md5(libPatch1) + ".so";
		files.put(libPatchPath, libPatch);
		files.put(libPatch1Path, libPatch1);
	}

	public UpdateServerEndpoints(SdkServer server) {
		server.endpoint("/index/upgrade", this::upgrade);
		server.endpoint("/cdn/", this::cdn);
	}

	public Release addRelease(String pkg, int versionCode, String versionName, byte[] apk, int updateType, String updateText) throws Exception {
		Release r = new Release();
		r.pkg = pkg;
		r.versionCode = versionCode;
		r.versionName = versionName;
		r.apk = apk;
		r.updateType = updateType;
		r.updateText = updateText;
		r.md5 = SdkServer.md5(apk);
		releases.add(r);
		files.put(apkPath(r), apk);
		return r;
	}

	public static String apkPath(Release r) {
		return "/cdn/" + r.pkg + "/" + r.versionCode + ".apk";
	}

	private SdkServer.Response upgrade(SdkServer.Request q) throws Exception {
		String pkg = String.valueOf(q.params.get("package"));
		int installed = Integer.parseInt(q.params.getOrDefault("version", "0"));
		Release newest = null;
		Release from = null;
		synchronized (releases) {
			for (Release r : releases) {
				if (r.pkg.equals(pkg) && r.versionCode > installed && (newest == null || r.versionCode > newest.versionCode)) {
					newest = r;
				}
				if (r.pkg.equals(pkg) && r.md5.equals(q.params.get("md5"))) {
					from = r;
				}
			}
		}
		JsonObject out = new JsonObject();
		JsonObject config = new JsonObject();
		config.put("keepLive", keepLive);
		config.put("liveCount", liveCount);
		if (libPatchPath != null) {
			config.put("libpatch_so_url", CDN + libPatchPath);
			config.put("libpatch1_so_url", CDN + libPatch1Path);
		}
		out.put("config", config);
		out.put("apkid", pkg);
		if (newest == null) {
			out.put("new_version", false);
			out.put("updateType", 0);
			return SdkServer.Response.json(out);
		}
		out.put("new_version", true);
		out.put("updateType", newest.updateType);
		out.put("name", pkg);
		out.put("id", newest.versionCode);
		out.put("version_code", newest.versionCode);
		out.put("version_name", newest.versionName);
		out.put("update_txt", newest.updateText);
		out.put("down_url", CDN + apkPath(newest));
		out.put("apk_md5", newest.md5);
		out.put("size", newest.apk.length);
		if (from != null && from.versionCode < newest.versionCode) {
			ByteArrayOutputStream patch = new ByteArrayOutputStream();
			Diff.diff(from.apk, newest.apk, patch);
			String path = "/cdn/" + pkg + "/" + from.md5 + "-" + newest.versionCode + ".patch";
			files.put(path, patch.toByteArray());
			out.put("diff_cdn_url", CDN + path);
			out.put("diff_md5", SdkServer.md5(patch.toByteArray()));
			out.put("save_size", patch.size());
		}
		return SdkServer.Response.json(out);
	}


	private SdkServer.Response cdn(SdkServer.Request q) {
		served.add(q.path);
		byte[] file = files.get(q.path);
		SdkServer.Response res = new SdkServer.Response();
		res.type = "application/octet-stream";
		if (file == null) {
			res.status = 404;
			res.body = new byte[0];
			return res;
		}
		String range = q.headers.get("Range");
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
		if (from > 0 && from < file.length) {
			res.status = 206;
			res.body = java.util.Arrays.copyOfRange(file, from, file.length);
		} else {
			res.body = file;
		}
		return res;
	}
}
