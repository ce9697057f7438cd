/*
 * Stand-in for the login plugin's sign-in server (UrlConfig.BASE_URL, https://login.api.example)
 * and the login calls of the account API (/api/account.json), as endpoints of the server stand-in
 * SdkServer (127.0.0.1 only; reached through the sdk.server setting).
 * It keeps accounts (name, password, qid, the Q/T pair it issued), the invite codes it knows and
 * the qids they activated, and the SMS phone binds it received.
 * Requests to /user/* use the login plugin's protocol: appid, nonce, device parameters and rkey
 * in the query, rkey being the request's 8-character DES key encrypted with this server's RSA key
 * (ByteEncoder holds the public half); signid is "sign=..&name=value.." DES-encrypted with rkey,
 * sign the MD5 of every query and signid parameter written as name+value, sorted, joined. The
 * answer is DES-encrypted with rkey, Base64. An undecodable or badly signed request, or an
 * unknown appid, gets errno 1001 in clear.
 *   /user/login       login_type 2: account + password (1002 no such account, 1003 wrong password);
 *                     3/4: qt "Q=..; T=.." as issued (1004 not valid). Answers errno 0 and user
 *                     {qid, username, nickname, q, t, qoauth_token: {access_token, expires_in, server_code}}
 *   /user/reg         a new account with password (1005 the name is taken); answers as login
 *   /user/token       qt -> {access_token, expires_in, server_code} or {error_code 1004, error}
 *   /user/chkinvitecode  access_token of a signed-in user (1006 if not); without invitecode
 *                     data.result 1 if the user is activated; with one, a known unused code
 *                     activates the user (result 1), any other gives result 0
 *   /user/betainfo    data.info {dlglink, dlgtype}: the help link set with betaLink, or none
 *   /api/account.json method CommonAccount.getAccountInfo (account -> user {nickname, head_pic},
 *                     signed with a registered app's secret); CommonAccount.checkSmsOpRes (randCode: errno
 *                     1020302 until an SMS "BDSJ##randCode##..." was received, then 0); other
 *                     methods go to SdkServer's own handler.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.json.JsonObject;

public class LoginEndpoints {
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMbVLt02JIOMgSF6GWocMJlaOXSkIOdbLpBhYg4xAGiDv3AKX02UstGjsOYvNmr+HqleLr7xddniL9QCDLBx9dpPlLKItRBm8QLQ0Jf9yntpcXT2eQ7/q9XRIjV0nn06pS1CK8DOHi/AdICYqZhmQYXvMnt8IuOqBidrOjy0hOL7AgMBAAECgYEAmMpPJewqKPB6dng2OWUKL322sxxAsKhP4uECkbc0Ahxjqrw9ugcvVot8L5ZOMe+vLiVStKYmEtWOPVOJ3rjj249L1wh8XQ4UpVed+umGqpSBnhj+h4hS1VhxsMBzPF9H+jgc1AQg9Gay6YmOXQLrNn6o6kTY/HnopyZKNbpzg+kCQQD5xQ8tGwuu3SPUdgucr1go6r2K1t9IzDrCgxMHkPgWN+c7vCwLNz/oRGi2bTXms32weUx0UQ3df55308XHDGQ9AkEAy8rbrydfPslbny90XP2dBYdJryWPwknne6xmoL1nMvQA+m3KhxEVvLYG32US3KOX7NMDJxiNZzMRIKewMqH/lwJBALFQCOcPhSq9SNtidfnkrORXSPnQcrDec3R00sSTUNuNEjXg7y+DKHY+YkvnmdVOZRMr+W+1vu8Y0ynkCEq3bE0CQAR/4x/X57N0MLCwFIqlEt13YjoawzTP+utxIAb2h5vJZWgiGnGm/+rdvgMasTLr7cPN2Oj5Es4vg3ZMHYjQqNsCQFF4Xg49Mb3ftxsOSq8tXYAstTuKkb0o6e7JorsONx5vlRVDeeTlp1R9JmCQA8UVWSWgZomFs7wSuiXY7REpExs=";

	public static class Account {
		public String name;
		public String password;
		public String qid;
		public String q;
		public String t;
	}

	private final SdkServer server;
	private final SdkServer.Endpoint accountApi;
	/** name -> account */
	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	/** invite codes not used yet */
	public final Set<String> inviteCodes = ConcurrentHashMap.newKeySet();
	/** qids activated by an invite code */
	public final Set<String> activated = ConcurrentHashMap.newKeySet();
	/** randCodes of the bind SMS received */
	public final Set<String> smsBinds = ConcurrentHashMap.newKeySet();
	/** the help link betainfo hands out, or null */
	public volatile String betaLink;

	public LoginEndpoints(SdkServer server) {
		this.server = server;
		this.accountApi = server.endpoints.get("/api/account.json");
		server.hosts.add("login.api.example");
		for (String path : new String[] {"/user/login", "/user/reg", "/user/token", "/user/chkinvitecode", "/user/betainfo"}) {
			server.endpoint(path, this::handle);
		}
		server.endpoint("/api/account.json", this::account);
	}

	/** Registers an account the way /user/reg does. */
	public Account addAccount(String name, String password) {
		Account a = new Account();
		a.name = name;
		a.password = password;
		a.qid = String.valueOf(100000 + accounts.size());
		accounts.put(name, a);
		return a;
	}

	/** What the carrier's SMS gateway forwards: the text of an SMS sent to the bind number. */
	public void receiveSms(String text) {
		String[] parts = text.split("##");
		if (parts.length == 3 && parts[0].equals("BDSJ")) {
			smsBinds.add(parts[1]);
		}
	}

	private SdkServer.Response handle(SdkServer.Request r) throws Exception {
		String rkey;
		Map<String, String> p = new TreeMap<>();
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
			rkey = new String(rsa.doFinal(Base64.getMimeDecoder().decode(r.params.get("rkey"))), StandardCharsets.UTF_8);
			String signed = new String(des(Cipher.DECRYPT_MODE, rkey, Base64.getMimeDecoder().decode(r.params.get("signid"))),
					StandardCharsets.UTF_8);
			for (String pair : signed.split("&")) {
				int i = pair.indexOf('=');
				p.put(pair.substring(0, i), pair.substring(i + 1));
			}
		} catch (Exception e) {
			return SdkServer.Response.json(errno(1001, "bad request"));
		}
		List<String> signParts = new ArrayList<>();
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!e.getKey().equals("signid")) {
				signParts.add(e.getKey() + e.getValue());
			}
		}
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("sign")) {
				signParts.add(e.getKey() + e.getValue());
			}
		}
		Collections.sort(signParts);
		if (!SdkServer.md5(String.join("", signParts)).equals(p.get("sign")) || !server.apps.containsKey(r.params.get("appid"))) {
			return SdkServer.Response.json(errno(1001, "bad request"));
		}
		JsonObject out;
		switch (r.path) {
		case "/user/login": out = login(p); break;
		case "/user/reg": out = register(p); break;
		case "/user/token": out = token(p); break;
		case "/user/chkinvitecode": out = inviteCode(p); break;
		default: out = betaInfo(); break;
		}
		SdkServer.Response res = new SdkServer.Response();
		res.type = "text/plain; charset=utf-8";
		res.body = Base64.getEncoder().encode(des(Cipher.ENCRYPT_MODE, rkey, out.toString().getBytes(StandardCharsets.UTF_8)));
		return res;
	}

	private JsonObject login(Map<String, String> p) {
		Account a;
		if ("2".equals(p.get("login_type"))) {
			a = accounts.get(String.valueOf(p.get("account")));
			if (a == null) {
				return errno(1002, "账号不存在");
			}
			if (!a.password.equals(p.get("password"))) {
				return errno(1003, "密码错误");
			}
		} else {
			a = byQt(p.get("qt"));
			if (a == null) {
				return errno(1004, "登录已失效，请重新登录");
			}
		}
		return signedIn(a);
	}

	private JsonObject register(Map<String, String> p) {
		String name = p.get("account");
		if (name == null || name.isEmpty() || p.get("password") == null) {
			return errno(1001, "bad request");
		}
		if (accounts.containsKey(name)) {
			return errno(1005, "账号已存在");
		}
		return signedIn(addAccount(name, p.get("password")));
	}

	private JsonObject token(Map<String, String> p) {
		Account a = byQt(p.get("qt"));
		if (a == null) {
			JsonObject j = new JsonObject();
			j.put("error_code", "1004");
			j.put("error", "invalid qt");
			return j;
		}
		return issueToken(a);
	}

	private JsonObject inviteCode(Map<String, String> p) {
		SdkServer.User u = server.users.get(p.get("access_token"));
		if (u == null) {
			return errno(1006, "invalid access_token");
		}
		JsonObject data = new JsonObject();
		String code = p.get("invitecode");
		if (code != null && inviteCodes.remove(code)) {
			activated.add(u.qid);
		} else if (code != null) {
			data.put("errmsg", "激活码无效");
		}
		data.put("result", activated.contains(u.qid) ? 1 : 0);
		return errno(0, "").put("data", data);
	}

	private JsonObject betaInfo() {
		JsonObject info = new JsonObject();
		info.put("dlglink", betaLink == null ? "" : betaLink);
		info.put("dlgtype", betaLink == null ? "" : "link");
		return errno(0, "").put("data", new JsonObject().put("info", info));
	}

	private SdkServer.Response account(SdkServer.Request r) throws Exception {
		String method = String.valueOf(r.params.get("method"));
		if (method.equals("CommonAccount.checkSmsOpRes")) {
			boolean bound = smsBinds.contains(String.valueOf(r.params.get("randCode")));
			return SdkServer.Response.json(bound ? errno(0, "") : errno(1020302, "waiting for the SMS"));
		}
		if (method.equals("CommonAccount.getAccountInfo")) {
			Account a = accounts.get(String.valueOf(r.params.get("account")));
			boolean signed = false;
			for (String secret : new ArrayList<>(server.apps.values())) {
				signed |= SdkServer.sign(r.params, secret).equals(r.params.get("sign"));
			}
			if (!signed) {
				return SdkServer.Response.json(errno(1001, "bad sign"));
			}
			if (a == null) {
				return SdkServer.Response.json(errno(1002, "账号不存在"));
			}
			JsonObject user = new JsonObject().put("nickname", a.name).put("head_pic", server.url() + "/icon/" + a.qid + ".png");
			return SdkServer.Response.json(errno(0, "").put("user", user));
		}
		return accountApi.handle(r);
	}

	private Account byQt(String qt) {
		if (qt == null) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (a.q != null && qt.equals("Q=" + a.q + "; T=" + a.t)) {
				return a;
			}
		}
		return null;
	}

	private JsonObject signedIn(Account a) {
		if (a.q == null) {
			a.q = UUID.randomUUID().toString().replace("-", "");
			a.t = UUID.randomUUID().toString().replace("-", "");
		}
		JsonObject user = new JsonObject();
		user.put("qid", a.qid);
		user.put("username", a.name);
		user.put("nickname", a.name);
		user.put("q", a.q);
		user.put("t", a.t);
		user.put("qoauth_token", issueToken(a).toString());
		return errno(0, "").put("user", user);
	}

	/** A new access token for the account, known to SdkServer's account API too. */
	private JsonObject issueToken(Account a) {
		SdkServer.User u = new SdkServer.User();
		u.qid = a.qid;
		u.name = a.name;
		u.token = UUID.randomUUID().toString().replace("-", "");
		server.users.put(u.token, u);
		JsonObject j = new JsonObject();
		j.put("access_token", u.token);
		j.put("expires_in", "36000");
		j.put("server_code", SdkServer.md5(u.token + a.qid).substring(0, 16));
		return j;
	}

	private static JsonObject errno(int errno, String errmsg) {
		JsonObject j = new JsonObject();
		j.put("errno", errno);
		j.put("errmsg", errmsg);
		return j;
	}

	private static byte[] des(int mode, String key, byte[] data) throws Exception {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return c.doFinal(data);
	}
}
