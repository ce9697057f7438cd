/*
 * Stand-in for the SDK's support and floating-window servers, as endpoints of the server stand-in
 * SdkServer (127.0.0.1 only; the SDK reaches them through the sdk.server setting). It keeps, per
 * app key, the init config and the notices, per user the system messages and the ids marked read,
 * and the float menu gates, red tip, personal-centre modules and HTTPS certificates it hands out.
 *   /mobile/game_init.json           app_key + sign checked: the app's init config (content)
 *   /msg/get_latest.json             app_key + sign checked: the user's unread messages and flags
 *   /msg/mark.json                   app_key + sign checked: marks msg_ids read for user_id
 *   /mobile/get_app_notice.json      app_key + sign checked: the app's newest notice but ex_notice_id
 *   /mobile/forum.json, /feedback/faq.json   the app's forum / FAQ address
 *   /9/popup/onexit                  exit-dialog data: customer-service address for appid, exitList
 *   /popup/floatconf, /popup/sdkinfo float config (gates, icon) and red tip
 *   /popup/personal                  personal centre for the user of access_token (module list)
 *   /system/updatecertificate        the certificate set and its version
 *   /mobile/user_config_v3           refuses a request whose DES key (k) it cannot read
 * Unknown app keys answer error_code 1, bad signs error_code 5.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.json.JsonArray;
import app.json.JsonObject;

public class SupportEndpoints {
	public static class Message {
		public String id, userId, title, content;
	}

	private final SdkServer server;
	private int nextId = 1;
	/** app_key → init config */
	public final Map<String, JsonObject> initConfigs = new ConcurrentHashMap<>();
	/** app_key → notices, oldest first ({id,title,content}) */
	public final Map<String, List<JsonObject>> notices = new ConcurrentHashMap<>();
	public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
	/** user id → ids marked read */
	public final Map<String, Set<String>> read = new ConcurrentHashMap<>();
	/** user ids with news from customer service */
	public final Set<String> serviceNews = Collections.synchronizedSet(new HashSet<String>());
	/** float menu gates ({type,type_cn,target,icon_url}) */
	public final List<JsonObject> gates = Collections.synchronizedList(new ArrayList<JsonObject>());
	public volatile boolean showFloat = true;
	public volatile String redTip = "";
	/** personal-centre modules ({key,value,name,function_code}) */
	public final List<JsonObject> modules = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** certificate name → PEM, and the set's version */
	public final Map<String, String> certificates = new LinkedHashMap<>();
	public volatile String certVersion = "1";
	/** the exit dialog's items ({type,id,weight,notice}); null leaves the list out of the answer */
	public volatile JsonArray exitList = new JsonArray();

	public SupportEndpoints(SdkServer server) {
		this.server = server;
		server.endpoint("/mobile/game_init.json", this::gameInit);
		server.endpoint("/msg/get_latest.json", this::latest);
		server.endpoint("/msg/mark.json", this::mark);
		server.endpoint("/mobile/get_app_notice.json", this::notice);
		server.endpoint("/mobile/forum.json", this::forum);
		server.endpoint("/feedback/faq.json", this::faq);
		server.endpoint("/9/popup/onexit", this::onExit);
		server.endpoint("/popup/floatconf", this::floatConf);
		server.endpoint("/popup/sdkinfo", this::sdkInfo);
		server.endpoint("/popup/personal", this::personal);
		server.endpoint("/system/updatecertificate", this::certificate);
		server.endpoint("/mobile/user_config_v3", this::userConfig);
	}

	public synchronized Message addMessage(String userId, String title, String content) {
		Message m = new Message();
		m.id = String.valueOf(nextId++);
		m.userId = userId;
		m.title = title;
		m.content = content;
		messages.add(m);
		return m;
	}

	public synchronized String addNotice(String appKey, String title, String content) {
		JsonObject n = new JsonObject();
		String id = String.valueOf(nextId++);
		n.put("id", id);
		n.put("title", title);
		n.put("content", content);
		notices.computeIfAbsent(appKey, k -> Collections.synchronizedList(new ArrayList<JsonObject>())).add(n);
		return id;
	}

	public boolean isRead(String userId, String msgId) {
		Set<String> ids = read.get(userId);
		return ids != null && ids.contains(msgId);
	}

	/** null when the app is known and the sign right, else the error to answer */
	private SdkServer.Response check(SdkServer.Request r) throws Exception {
		String secret = server.apps.get(r.params.get("app_key"));
		if (secret == null) {
			return SdkServer.Response.json(SdkServer.error(1, "unknown app_key"));
		}
		if (!SdkServer.sign(r.params, secret).equals(r.params.get("sign"))) {
			return SdkServer.Response.json(SdkServer.error(5, "bad sign"));
		}
		return null;
	}

	private static SdkServer.Response ok(JsonObject content) {
		JsonObject j = SdkServer.error(0, "");
		content.put("error_code", 0);
		j.put("content", content);
		return SdkServer.Response.json(j);
	}

	SdkServer.Response gameInit(SdkServer.Request r) throws Exception {
		SdkServer.Response bad = check(r);
		if (bad != null) {
			return bad;
		}
		JsonObject config = initConfigs.get(r.params.get("app_key"));
		return ok(config == null ? new JsonObject() : new JsonObject(config.toString()));
	}

	SdkServer.Response latest(SdkServer.Request r) throws Exception {
		SdkServer.Response bad = check(r);
		if (bad != null) {
			return bad;
		}
		String user = r.params.get("user_id");
		JsonArray msgs = new JsonArray();
		synchronized (messages) {
			for (Message m : messages) {
				if (m.userId.equals(user) && !isRead(user, m.id)) {
					JsonObject o = new JsonObject();
					o.put("id", m.id);
					o.put("title", m.title);
					o.put("content", m.content);
					o.put("status", 1);
					msgs.put(o);
				}
			}
		}
		JsonObject cnts = new JsonObject();
		cnts.put("customer_service", serviceNews.contains(user) ? 1 : 0);
		JsonObject content = new JsonObject();
		content.put("msgs", msgs);
		content.put("new_cnts", cnts);
		return ok(content);
	}

	SdkServer.Response mark(SdkServer.Request r) throws Exception {
		SdkServer.Response bad = check(r);
		if (bad != null) {
			return bad;
		}
		Set<String> ids = read.computeIfAbsent(r.params.get("user_id"), k -> Collections.synchronizedSet(new HashSet<String>()));
		for (String id : r.params.get("msg_ids").split(",")) {
			if (!id.isEmpty()) {
				ids.add(id);
			}
		}
		return ok(new JsonObject());
	}

	SdkServer.Response notice(SdkServer.Request r) throws Exception {
		SdkServer.Response bad = check(r);
		if (bad != null) {
			return bad;
		}
		JsonObject content = new JsonObject();
		List<JsonObject> list = notices.get(r.params.get("app_key"));
		if (list != null) {
			synchronized (list) {
				for (int i = list.size() - 1; i >= 0; i--) {
					if (!list.get(i).optString("id").equals(r.params.get("ex_notice_id"))) {
						content.put("notice", list.get(i));
						break;
					}
				}
			}
		}
		return ok(content);
	}

	SdkServer.Response forum(SdkServer.Request r) {
		JsonObject content = new JsonObject();
		content.put("forum_url", server.url() + "/forum/" + r.params.get("app_key"));
		return ok(content);
	}

	SdkServer.Response faq(SdkServer.Request r) {
		JsonObject content = new JsonObject();
		content.put("faq_url", server.url() + "/faq");
		return ok(content);
	}

	SdkServer.Response onExit(SdkServer.Request r) {
		JsonObject data = new JsonObject();
		data.put("kefu", server.url() + "/kefu/" + r.params.get("appid"));
		if (exitList != null) {
			data.put("onexitList", exitList);
		}
		JsonObject j = new JsonObject();
		j.put("errno", 0);
		j.put("errmsg", "");
		j.put("time", System.currentTimeMillis() / 1000);
		j.put("data", data);
		return SdkServer.Response.json(j);
	}

	SdkServer.Response floatConf(SdkServer.Request r) {
		JsonObject icon = new JsonObject();
		icon.put("show_float", showFloat ? 1 : 0);
		icon.put("icon_url", server.url() + "/icon/float/" + r.params.get("appid"));
		JsonArray gate = new JsonArray();
		synchronized (gates) {
			for (JsonObject g : gates) {
				gate.put(g);
			}
		}
		JsonObject data = new JsonObject();
		data.put("redtip", redTip.isEmpty() ? 0 : 1);
		data.put("icon", icon);
		data.put("gate", gate);
		JsonObject j = new JsonObject();
		j.put("errno", 0);
		j.put("data", data);
		return SdkServer.Response.json(j);
	}

	SdkServer.Response sdkInfo(SdkServer.Request r) {
		JsonObject data = new JsonObject();
		data.put("red_tip", redTip);
		JsonObject j = new JsonObject();
		j.put("errno", 0);
		j.put("data", data);
		return SdkServer.Response.json(j);
	}

	SdkServer.Response personal(SdkServer.Request r) {
		SdkServer.User u = server.users.get(r.params.get("access_token"));
		if (u == null) {
			return SdkServer.Response.json(SdkServer.error(4010201, "invalid access_token"));
		}
		JsonObject user = new JsonObject();
		user.put("qid", u.qid);
		user.put("nick", u.name);
		JsonArray module = new JsonArray();
		synchronized (modules) {
			for (JsonObject m : modules) {
				module.put(m);
			}
		}
		JsonObject j = new JsonObject();
		j.put("user", user);
		j.put("module", module);
		return SdkServer.Response.json(j);
	}

	SdkServer.Response certificate(SdkServer.Request r) {
		JsonObject cert = new JsonObject();
		synchronized (certificates) {
			for (Map.Entry<String, String> e : certificates.entrySet()) {
				cert.put(e.getKey(), e.getValue());
			}
		}
		JsonObject result = new JsonObject();
		result.put("version", certVersion);
		result.put("certificate", cert);
		JsonObject data = new JsonObject();
		data.put("result", result);
		JsonObject j = new JsonObject();
		j.put("errno", 0);
		j.put("ip", "127.0.0.1");
		j.put("data", data);
		return SdkServer.Response.json(j);
	}

	SdkServer.Response userConfig(SdkServer.Request r) {
		String k = r.params.get("k");
		if (k == null || k.isEmpty()) {
			return SdkServer.Response.json(SdkServer.error(2, "cannot read the request key"));
		}
		return SdkServer.Response.json(SdkServer.error(3, "unknown request key"));
	}
}
