/*
 * Stand-in for the stats and push servers (https://dc.mobile-games.example, https://push-api.example)
 * behind the two stats agents, the watchdog and the push IP list, as endpoints of the server
 * stand-in SdkServer (127.0.0.1 only; the code is pointed at it by the sdk.server setting).
 *   POST /upload             p=<product>&k=<app_key>&content=<JSON>: an unknown app_key answers
 *                            {"errno":1}; else the content is kept under its product and the answer
 *                            is {"errno":0,"count":<records in it>}
 *   GET  /control/<ch>.html  the control file set for channel ch with setControl (404 when none)
 *   GET  /list/get           product=<app_key>: the push servers added with addPushServer, one
 *                            "ip:port" a line (empty for an unknown product)
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.json.JsonArray;
import app.json.JsonObject;

public class StatsEndpoints {
	private final SdkServer server;
	private final Map<String, List<JsonObject>> uploads = new ConcurrentHashMap<>();
	private final Map<String, JsonObject> controls = new ConcurrentHashMap<>();
	private final List<String> pushServers = Collections.synchronizedList(new ArrayList<String>());
	/** the control-file requests received (path and query) */
	public final List<String> controlRequests = Collections.synchronizedList(new ArrayList<String>());

	public StatsEndpoints(SdkServer server) {
		this.server = server;
		server.endpoint("/upload", this::upload);
		server.endpoint("/control/", this::control);
		server.endpoint("/list/get", this::pushList);
		Collections.addAll(server.hosts, "dc.mobile-games.example", "push-api.example");
	}

	public void setControl(String channel, JsonObject control) {
		controls.put(channel, control);
	}

	public void addPushServer(String ipPort) {
		pushServers.add(ipPort);
	}

	/** What was uploaded for a product ("qpush", "asdk", "msdk"), in order. */
	public List<JsonObject> uploads(String product) {
		List<JsonObject> list = uploads.get(product);
		return list == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(list);
	}

	/** Every record uploaded for a product under the key (e.g. "event"), in order. */
	public List<JsonObject> records(String product, String key) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject upload : uploads(product)) {
			JsonArray a = upload.optJSONArray(key);
			for (int i = 0; a != null && i < a.length(); i++) {
				out.add(a.optJSONObject(i));
			}
		}
		return out;
	}

	private static int countRecords(JsonObject content) {
		int n = 0;
		for (Iterator<String> it = content.keys(); it.hasNext();) {
			JsonArray a = content.optJSONArray(it.next());
			n += a == null ? 0 : a.length();
		}
		return n;
	}

	private SdkServer.Response upload(SdkServer.Request r) {
		JsonObject out = new JsonObject();
		String key = r.params.get("k");
		String product = r.params.get("p");
		if (product == null || (key != null && !server.apps.containsKey(key))) {
			out.put("errno", 1);
			out.put("errmsg", "unknown app_key");
			return SdkServer.Response.json(out);
		}
		JsonObject content = new JsonObject(r.params.get("content"));
		uploads.computeIfAbsent(product, p -> Collections.synchronizedList(new ArrayList<JsonObject>())).add(content);
		out.put("errno", 0);
		out.put("count", countRecords(content));
		return SdkServer.Response.json(out);
	}

	private SdkServer.Response control(SdkServer.Request r) {
		controlRequests.add(r.path + "?" + r.rawQuery);
		String name = r.path.substring("/control/".length());
		JsonObject control = name.endsWith(".html") ? controls.get(name.substring(0, name.length() - 5)) : null;
		SdkServer.Response res = new SdkServer.Response();
		if (control == null) {
			res.status = 404;
			res.body = new byte[0];
			return res;
		}
		res.type = "text/html; charset=utf-8";
		res.body = control.toString().getBytes(StandardCharsets.UTF_8);
		return res;
	}

	private SdkServer.Response pushList(SdkServer.Request r) {
		SdkServer.Response res = new SdkServer.Response();
		res.type = "text/plain; charset=utf-8";
		StringBuilder sb = new StringBuilder();
		if (server.apps.containsKey(r.params.get("product"))) {
			synchronized (pushServers) {
				for (String s : pushServers) {
					sb.append(s).append('\n');
				}
			}
		}
		res.body = sb.toString().getBytes(StandardCharsets.UTF_8);
		return res;
	}
}
