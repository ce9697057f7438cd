package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import app.json.JsonArray;
import app.json.JsonObject;

/**
 * Stand-in for the SDK's servers (config, accounts, heartbeat, push icons), which can't be had;
 * CarrierVerifyEndpoints adds the carrier's one-tap verification server to it.
 * One HTTP server on 127.0.0.1; every answer is computed from the request and the state kept here
 * (registered apps, users and their tokens, heartbeats received). The SDK's HTTP layer sends its
 * requests here when the system property sdk.server (or env SDK_SERVER) holds url().
 * Endpoints are registered by path in the constructor; other parts add theirs with endpoint().
 */
public class SdkServer {

	public static class Request {
		public String method;
		public String path;
		public String rawQuery;
		public String body;
		/** the first value of each request header, by name in any case */
		public Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public Map<String, String> params = new TreeMap<String, String>();
	}

	public static class Response {
		public int status = 200;
		public String type = "application/json; charset=utf-8";
		public byte[] body;

		public static Response json(JsonObject json) {
			Response r = new Response();
			r.body = json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
			return r;
		}
	}

	public interface Endpoint {
		Response handle(Request request) throws Exception;
	}

	public static class User {
		public String qid;
		public String name;
		public String token;
	}

	/** path (or path prefix ending in "/") → handler */
	public final Map<String, Endpoint> endpoints = new LinkedHashMap<String, Endpoint>();
	/** app_key → app secret */
	public final Map<String, String> apps = Collections.synchronizedMap(new HashMap<String, String>());
	/** access token → user */
	public final Map<String, User> users = Collections.synchronizedMap(new HashMap<String, User>());
	/** heartbeats received, in order (their parameters) */
	public final List<Map<String, String>> heartbeats = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** the SDK hosts this server answers for; the config it hands out maps them to its own address */
	public final List<String> hosts = new ArrayList<String>();

	private HttpServer server;
	private ExecutorService executor;
	private int nextQid = 1000;

	public SdkServer() {
		endpoint("/mobile/misc_config.json", this::miscConfig);
		endpoint("/api/account.json", this::account);
		endpoint("/mobile/heartbeat.json", this::heartbeat);
		endpoint("/icon/", this::icon);
		Collections.addAll(hosts, "pay.mobile-games.example", "openapi.example", "sdk.mobile.example",
				"msg.mobile-games.example");
	}

	public void endpoint(String path, Endpoint handler) {
		endpoints.put(path, handler);
	}

	public SdkServer start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		server.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points the SDK's HTTP layer at this server (the sdk.server setting). */
	public SdkServer useAsSdkServer() {
		System.setProperty("sdk.server", url());
		return this;
	}

	public void stop() {
		System.clearProperty("sdk.server");
		server.stop(0);
		executor.shutdown();
	}

	public void registerApp(String appKey, String secret) {
		apps.put(appKey, secret);
	}

	/** Creates a user and returns its new access token. */
	public synchronized User addUser(String name) {
		User u = new User();
		u.qid = String.valueOf(nextQid++);
		u.name = name;
		u.token = UUID.randomUUID().toString().replace("-", "");
		users.put(u.token, u);
		return u;
	}

	/** The SDK's signing rule: "name"+"value" of each parameter but sign, sorted, joined, + secret, MD5. */
	public static String sign(Map<String, String> params, String secret) throws Exception {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!"sign".equals(e.getKey())) {
				list.add(e.getKey() + e.getValue());
			}
		}
		Collections.sort(list);
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(s);
		}
		return md5(sb.append(secret).toString());
	}

	/** MD5 of the UTF-8 bytes, in lower-case hex. */
	static String md5(String s) {
		return md5(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** MD5 of the bytes, in lower-case hex. */
	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static JsonObject error(int code, String msg) {
		JsonObject j = new JsonObject();
		j.put("error_code", code);
		j.put("error_msg", msg);
		return j;
	}

	Response miscConfig(Request r) {
		if (!apps.containsKey(r.params.get("app_key"))) {
			return Response.json(error(1, "unknown app_key"));
		}
		String ip = server.getAddress().getAddress().getHostAddress();
		JsonObject dns = new JsonObject();
		for (String host : hosts) {
			JsonObject carriers = new JsonObject();
			for (String carrier : new String[] { "1", "2", "3", "4" }) {
				carriers.put(carrier, new JsonArray().put(ip));
			}
			dns.put(host, carriers);
		}
		JsonObject j = error(0, "");
		j.put("dns", dns);
		return Response.json(j);
	}

	Response account(Request r) {
		User u = users.get(r.params.get("access_token"));
		if (u == null) {
			return Response.json(error(4010201, "invalid access_token"));
		}
		JsonObject content = new JsonObject();
		String method = String.valueOf(r.params.get("method"));
		if (method.equals("CommonAccount.getUserInfo")) {
			content.put("qid", u.qid);
			content.put("name", u.name);
		} else if (method.equals("CommonAccount.getSecurityInfo")) {
			if (!u.qid.equals(r.params.get("qid"))) {
				return Response.json(error(2, "qid does not match the token"));
			}
			content.put("qid", u.qid);
			content.put("heartbeats", countHeartbeats(u.qid));
		} else {
			return Response.json(error(3, "unknown method " + method));
		}
		JsonObject j = error(0, "");
		j.put("content", content);
		return Response.json(j);
	}

	Response heartbeat(Request r) throws Exception {
		String secret = apps.get(r.params.get("app_key"));
		if (secret == null) {
			return Response.json(error(1, "unknown app_key"));
		}
		if (!sign(r.params, secret).equals(r.params.get("sign"))) {
			return Response.json(error(5, "bad sign"));
		}
		heartbeats.add(r.params);
		JsonObject j = error(0, "");
		j.put("count", countHeartbeats(r.params.get("qid")));
		return Response.json(j);
	}

	private int countHeartbeats(String qid) {
		int n = 0;
		synchronized (heartbeats) {
			for (Map<String, String> h : heartbeats) {
				n += String.valueOf(qid).equals(h.get("qid")) ? 1 : 0;
			}
		}
		return n;
	}

	/** A 16x16 PNG of one colour taken from the requested path. */
	Response icon(Request r) throws Exception {
		int rgb = r.path.hashCode() & 0xffffff;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < 16; y++) {
			pixels.write(0);
			for (int x = 0; x < 16; x++) {
				pixels.write(rgb >> 16);
				pixels.write(rgb >> 8);
				pixels.write(rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			pixels.writeTo(d);
		}
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		Response res = new Response();
		res.type = "image/png";
		res.body = out.toByteArray();
		return res;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private void serve(HttpExchange ex) {
		busy(1);
		try {
			Request r = new Request();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			r.rawQuery = ex.getRequestURI().getRawQuery();
			parse(r.rawQuery, r.params);
			try (InputStream in = ex.getRequestBody()) {
				r.body = new String(in.readAllBytes(), "UTF-8");
			}
			if (!r.body.startsWith("{")) {
				parse(r.body, r.params);
			}
			for (String name : ex.getRequestHeaders().keySet()) {
				r.headers.put(name, ex.getRequestHeaders().getFirst(name));
			}
			Endpoint e = endpoints.get(r.path);
			for (Map.Entry<String, Endpoint> p : endpoints.entrySet()) {
				if (e == null && p.getKey().endsWith("/") && r.path.startsWith(p.getKey())) {
					e = p.getValue();
				}
			}
			Response res;
			if (e == null) {
				res = new Response();
				res.status = 404;
				res.body = new byte[0];
			} else {
				res = e.handle(r);
			}
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(res.body);
			}
		} catch (Exception e) {
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
			busy(-1);
		}
	}

	private int inFlight;
	private long lastActive;

	private synchronized void busy(int change) {
		inFlight += change;
		lastActive = System.currentTimeMillis();
	}

	/** True when no request has been in flight for the given time. */
	public synchronized boolean quietFor(long millis) {
		return inFlight == 0 && System.currentTimeMillis() - lastActive >= millis;
	}

	private static void parse(String query, Map<String, String> into) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	/** Runs the stand-in alone: prints its address for -Dsdk.server=... */
	public static void main(String[] args) throws Exception {
		SdkServer s = new SdkServer().start();
		if (args.length == 2) {
			s.registerApp(args[0], args[1]);
		}
		System.out.println(s.url());
	}
}
