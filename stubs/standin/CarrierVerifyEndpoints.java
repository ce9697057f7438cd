/*
 * Stand-in for the carrier's one-tap verification server (https://verify.example), the sign-in
 * service that com.unicom.sdklibrary.WuVerification talks to, as endpoints of the server stand-in
 * SdkServer (127.0.0.1 only; the library is pointed at it by the same sdk.server setting).
 * It knows the clients added with addClient (clientId, secret, package sign) and one subscriber:
 * the mobile number the carrier's network would see for the caller.
 *   GET  /api-config/app/v1/get-config    headers checked: result 0, 104 unknown client, 107 bad authorization
 *   POST /api-3w-net-id/app/begin         businessType 1: issues an access code (kept ACCESS_CODE_TTL ms)
 *                                         and the masked number; businessType 0: a verification token
 *   POST /api-3w-net-id/app/login         turns an issued access code into a token (the code is used up)
 *   POST /api-3w-net-id/app/check/accessCode  isValid and remainTime of an issued code
 *   POST /terminal/log/msg/trace          keeps the log body in traces
 * Query calls are checked against the client's secret (authorization and sign); a bad one answers
 * result 1, errorCode 1001; an unknown or expired access code answers result 1, errorCode 1004.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.json.JsonObject;

public class CarrierVerifyEndpoints {
	public static final long ACCESS_CODE_TTL = 10 * 60 * 1000;

	private final String mobile;
	private final Map<String, String[]> clients = new ConcurrentHashMap<>();
	private final Map<String, Long> accessCodes = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	public final List<String> traces = Collections.synchronizedList(new ArrayList<String>());

	public CarrierVerifyEndpoints(SdkServer server, String mobile) {
		this.mobile = mobile;
		for (String path : new String[] {"/terminal/log/msg/trace", "/api-config/app/v1/get-config", "/api-3w-net-id/app/begin",
				"/api-3w-net-id/app/login", "/api-3w-net-id/app/check/accessCode"}) {
			server.endpoint(path, this::handle);
		}
	}

	public void addClient(String clientId, String secret, String packageSign) {
		clients.put(clientId, new String[] {secret, packageSign});
	}

	/** The number a token was issued for (what the app's own server asks the carrier), or null. */
	public String mobileOf(String token) {
		return tokens.get(token);
	}

	private SdkServer.Response handle(SdkServer.Request r) {
		String path = r.path;
		JsonObject out = new JsonObject();
		if (path.equals("/terminal/log/msg/trace")) {
			traces.add(r.body);
			out.put("result", "0");
		} else if (path.equals("/api-config/app/v1/get-config")) {
			String id = r.headers.get("Client-Id");
			String[] client = id == null ? null : clients.get(id);
			if (client == null) {
				out.put("result", "104");
			} else if (!client[1].equals(r.headers.get("Package-Sign"))
					|| !("Digest " + authorization(client, id, r.headers.get("Req-Timestamp")))
							.equals(r.headers.get("Authorization"))) {
				out.put("result", "107");
			} else {
				out.put("result", "0").put("content", new JsonObject().put("clientId", id));
			}
		} else {
			Map<String, String> q = query(r.rawQuery);
			if (!signed(q)) {
				error(out, "1001");
			} else if (path.equals("/api-3w-net-id/app/begin") && "1".equals(q.get("businessType"))) {
				String code = SdkServer.md5(UUID.randomUUID().toString());
				accessCodes.put(code, System.currentTimeMillis() + ACCESS_CODE_TTL);
				out.put("result", "0").put("content", new JsonObject().put("accessCode", code).put("netType", "cellular")
						.put("maskMobile", mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4)));
			} else if (path.equals("/api-3w-net-id/app/begin")) {
				out.put("result", "0").put("content", new JsonObject().put("accessToken", token()).put("netType", "cellular"));
			} else {
				Long until = accessCodes.get(q.get("accessCode"));
				if (until == null || path.endsWith("login") && until < System.currentTimeMillis()) {
					error(out, "1004");
				} else if (path.endsWith("login")) {
					accessCodes.remove(q.get("accessCode"));
					out.put("result", "0").put("content", new JsonObject().put("accessToken", token()));
				} else {
					long left = Math.max(0, until - System.currentTimeMillis()) / 1000;
					out.put("result", "0").put("content", new JsonObject().put("isValid", left > 0 ? "1" : "0")
							.put("remainTime", String.valueOf(left)));
				}
			}
		}
		return SdkServer.Response.json(out);
	}

	private String token() {
		String token = SdkServer.md5(UUID.randomUUID() + mobile);
		tokens.put(token, mobile);
		return token;
	}

	private static void error(JsonObject out, String errorCode) {
		out.put("result", "1").put("errorCode", errorCode);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new TreeMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			// the client spells these two differently in the query than in what it signs
			key = key.equals("pachageSign") ? "packageSign" : key.equals("reqTimeStamp") ? "reqTimestamp" : key;
			q.put(key, eq < 0 ? "" : pair.substring(eq + 1));
		}
		return q;
	}

	/** authorization = md5($secret$clientId$timestamp$packageSign$secret$); sign = md5 of the sorted fields and the secret. */
	private boolean signed(Map<String, String> q) {
		String[] client = clients.get(String.valueOf(q.get("clientId")));
		if (client == null || !authorization(client, q.get("clientId"), q.get("reqTimestamp")).equals(q.get("authorization"))) {
			return false;
		}
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (!e.getKey().equals("sign")) {
				data.append(data.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return SdkServer.md5(data + "&clientSecret=" + client[0]).equals(q.get("sign"));
	}

	private static String authorization(String[] client, String clientId, String timestamp) {
		return SdkServer.md5("$" + client[0] + "$" + clientId + "$" + timestamp + "$" + client[1] + "$" + client[0] + "$");
	}
}
