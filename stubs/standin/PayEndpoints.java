/*
 * Stand-in for the SDK's pay servers (pay.example, paycenter.example, paygate.games-portal.example,
 * games-portal.example, api.example, social.hub-service.example, vouchers.hub-service.example), as
 * endpoints of the server stand-in SdkServer (127.0.0.1 only, reached through the sdk.server
 * setting). It keeps the orders it created, each user's coin balance (fen) and the coupon codes it
 * can exchange, and computes every answer from the request and that state. Every request names a registered app_key; user requests carry an access_token that
 * SdkServer issued, and signed ones a sign made with the app's secret.
 *   GET  /internal/pay_user_balance_v2.json   the user's coin balance (yuan)
 *   GET  /page/mobile_config_v3.json          the app's pay types (error_code 0, last_modified, records)
 *   GET  /9/ucenter/bulletin                  the checkout bulletin (health_sign checked)
 *   *    /internal/mobile_pay.json
 *                                             creates and remembers an order: WeChat and Alipay get pay
 *                                             data for their channel (withholding: a sign page), coin pay is paid from the balance
 *                                             when it covers the amount, other banks are left unpaid
 *   POST /internal/mobile_pay_status.json, /simple/mobile_pay_status.json
 *                                             an order's status: 0 paid, 11 waiting, 22 not paid (is_last=1)
 *   GET  /9/coupon/exchange                   exchanges a coupon code once (errno 0, data)
 *   GET  /page/mobile_pay_guide.json          the explanation of a pay type
 *   POST the k/d endpoints (bank cards, limits, passwords, coupons, sign status, unsign, activity
 *        config, history): the request key k is wrapped with the SDK's RSA key; this server holds no
 *        private key, so it can't read d and answers error_code 4000300.
 * Nothing is paid unless the test's own call says so (markPaid) or the test gave the user coins
 * (setCoinBalance).
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import app.json.JsonArray;
import app.json.JsonObject;

public class PayEndpoints {
	public static final int UNREADABLE_KEY = 4000300;
	public static final List<String> DEFAULT_PAY_TYPES = Arrays.asList("MOBILE_WEIXIN", "zfb", "ZFB_DAIKOU",
			"BANK_QUICKPAY", "MOBILE_CARD", "360bi");

	static final List<String> WRAPPED_BANKS = Arrays.asList("MOBILE_WEIXIN", "zfb", "ZFB_DAIKOU", "MOBILE_QCOIN", "360bi");

	public static class Order {
		public String id;
		public String qid;
		public String appKey;
		public String bankCode;
		public long amount;
		public String appOrderId;
		public String productName;
		public volatile boolean paid;
	}

	private final SdkServer server;
	/** order id → order, in the order they were created */
	public final Map<String, Order> orders = new ConcurrentHashMap<>();
	public final List<Order> orderList = new ArrayList<>();
	/** qid → coin balance in fen */
	public final Map<String, Long> coinBalances = new ConcurrentHashMap<>();
	/** coupon code → balance in fen, until exchanged */
	public final Map<String, Long> couponCodes = new ConcurrentHashMap<>();
	private final long lastModified = System.currentTimeMillis() / 1000;
	private int nextOrder = 1;

	public PayEndpoints(SdkServer server) {
		this.server = server;
		server.endpoint("/internal/pay_user_balance_v2.json", this::balance);
		server.endpoint("/page/mobile_config_v3.json", this::payTypes);
		server.endpoint("/9/ucenter/bulletin", this::bulletin);
		server.endpoint("/internal/mobile_pay.json", this::createOrder);
		server.endpoint("/internal/mobile_pay_status.json", this::status);
		server.endpoint("/simple/mobile_pay_status.json", this::status);
		server.endpoint("/9/coupon/exchange", this::exchange);
		server.endpoint("/page/mobile_pay_guide.json", this::guide);
		for (String path : new String[] { "/bankpay/get_bind_cards.json", "/bankpay/getverify.json",
				"/bankpay/query_card_no.json", "/bankpay/confirmpay.json", "/bankpay/unbind_card.json",
				"/bankpay/query_limit.json", "/bankpay/set_limit.json", "/bankpay/set_limit_v2.json",
				"/mobile/query_mobilepwd.json", "/coupon/query.json", "/coupon/query_total.json",
				"/zfbpay/query_sign_status.json", "/zfbpay/unsign.json", "/act/get_config.json",
				"/page/history_list_v2" }) {
			server.endpoint(path, this::encrypted);
		}
	}

	/** The test's own call: the order is paid. */
	public void markPaid(String orderId) {
		orders.get(orderId).paid = true;
	}

	public void setCoinBalance(String qid, long fen) {
		coinBalances.put(qid, fen);
	}

	/** The last order created, or null. */
	public synchronized Order lastOrder() {
		return orderList.isEmpty() ? null : orderList.get(orderList.size() - 1);
	}

	/** An error answer; the pay code reads the text as "error", the common layer as "error_msg" */
	static JsonObject err(int code, String msg) {
		JsonObject j = SdkServer.error(code, msg);
		j.put("error", msg);
		return j;
	}

	private static SdkServer.Response json(JsonObject j) {
		return SdkServer.Response.json(j);
	}

	/** An answer the SDK reads through CancelableCallback: error_code 0 and the content. */
	private static SdkServer.Response content(JsonObject content) {
		JsonObject j = err(0, "");
		j.put("content", content);
		return json(j);
	}

	private SdkServer.User user(SdkServer.Request r) {
		return server.users.get(r.params.get("access_token"));
	}

	/** null when app_key is registered and sign matches the other parameters (those named in skip left out) */
	private JsonObject checkSign(SdkServer.Request r, String... skip) throws Exception {
		String secret = server.apps.get(r.params.get("app_key"));
		if (secret == null) {
			return err(1, "unknown app_key");
		}
		Map<String, String> signed = new TreeMap<>(r.params);
		for (String s : skip) {
			signed.remove(s);
		}
		if (!SdkServer.sign(signed, secret).equals(r.params.get("sign"))) {
			return err(5, "bad sign");
		}
		return null;
	}

	SdkServer.Response balance(SdkServer.Request r) throws Exception {
		JsonObject bad = checkSign(r);
		if (bad != null) {
			return json(bad);
		}
		SdkServer.User u = user(r);
		if (u == null || !u.qid.equals(r.params.get("user_id"))) {
			return json(err(4010201, "invalid access_token"));
		}
		JsonObject j = err(0, "");
		j.put("balance", coinBalances.getOrDefault(u.qid, 0L) / 100);
		j.put("timestamp", System.currentTimeMillis() / 1000);
		return json(j);
	}

	SdkServer.Response payTypes(SdkServer.Request r) throws Exception {
		JsonObject bad = checkSign(r);
		if (bad != null) {
			return json(bad);
		}
		JsonObject c = err(0, "");
		c.put("last_modified", lastModified);
		JsonArray records = new JsonArray();
		for (String code : DEFAULT_PAY_TYPES) {
			JsonObject t = new JsonObject();
			t.put("bank_code", code);
			t.put("name", code);
			t.put("money_type", code.equals("360bi") ? 1 : 0);
			t.put("min_money", 100);
			t.put("max_money", code.equals("ZFB_DAIKOU") ? 6000 : 500000);
			t.put("rate", "1");
			t.put("tpl", "360bi");
			t.put("action_text", "去付款");
			t.put("default_money", 5000);
			records.put(t);
		}
		c.put("records", records);
		return content(c);
	}

	SdkServer.Response bulletin(SdkServer.Request r) throws Exception {
		String secret = server.apps.get(r.params.get("appkey"));
		SdkServer.User u = user(r);
		if (secret == null || u == null) {
			return json(err(1, "unknown app or user"));
		}
		Map<String, String> signed = new TreeMap<>();
		signed.put("app_key", r.params.get("appkey"));
		signed.put("access_token", u.token);
		signed.put("user_id", u.qid);
		if (!SdkServer.sign(signed, secret).equals(r.params.get("health_sign"))) {
			return json(err(5, "bad health_sign"));
		}
		JsonObject data = new JsonObject();
		data.put("msg", "欢迎 " + u.name);
		data.put("url", "");
		JsonObject c = new JsonObject();
		c.put("data", data);
		JsonObject j = err(0, "");
		j.put("content", c);
		return json(j);
	}

	SdkServer.Response createOrder(SdkServer.Request r) throws Exception {
		String bank = String.valueOf(r.params.get("bank_code"));
		// the app-side channels read the answer's content; the card orders read it whole
		boolean wrapped = WRAPPED_BANKS.contains(bank);
		JsonObject bad = checkSign(r, "m2", "qdas_m2", "oaid");
		if (bad != null) {
			return reply(wrapped, bad);
		}
		SdkServer.User u = user(r);
		if (u == null) {
			return reply(wrapped, err(4010201, "invalid access_token"));
		}
		if (r.params.get("user_id") != null && !u.qid.equals(r.params.get("user_id"))) {
			return reply(wrapped, err(4010202, "user_id does not match the token"));
		}
		long amount;
		try {
			amount = Long.parseLong(r.params.get("amount"));
		} catch (Exception e) {
			return reply(wrapped, err(400, "bad amount"));
		}
		if (amount <= 0) {
			return reply(wrapped, err(400, "bad amount"));
		}
		Order o = new Order();
		synchronized (this) {
			o.id = String.valueOf(20000 + nextOrder++);
			o.qid = u.qid;
			o.appKey = r.params.get("app_key");
			o.bankCode = bank;
			o.amount = amount;
			o.appOrderId = r.params.get("app_order_id");
			o.productName = r.params.get("product_name");
			orders.put(o.id, o);
			orderList.add(o);
		}
		JsonObject c = err(0, "");
		c.put("order_id", o.id);
		if (bank.equals("MOBILE_WEIXIN")) {
			JsonObject pay = new JsonObject();
			pay.put("channel_type", "HEEPAY_WEIXIN");
			pay.put("bank_trade_code", SdkServer.md5(o.id + o.appKey));
			pay.put("inner_trade_code", o.id);
			c.put("code", "S");
			c.put("paydata", pay.toString());
		} else if (bank.equals("zfb")) {
			c.put("code", "success");
			c.put("paydata", "out_trade_no=\"" + o.id + "\"&total_fee=\"" + (amount / 100.0) + "\"&subject=\""
					+ o.productName + "\"");
		} else if (bank.equals("ZFB_DAIKOU")) {
			JsonObject pay = new JsonObject();
			pay.put("sign_url", server.url() + "/zfbpay/sign?order_id=" + o.id);
			c.put("paydata", pay.toString());
		} else if (bank.equals("MOBILE_QCOIN") || bank.equals("360bi")) {
			synchronized (coinBalances) {
				long balance = coinBalances.getOrDefault(u.qid, 0L);
				if (balance < amount) {
					orders.remove(o.id);
					return reply(wrapped, err(4009909, "余额不足"));
				}
				coinBalances.put(u.qid, balance - amount);
				o.paid = true;
			}
			c.put("code", "success");
			c.put("paydata", "qcoin:" + o.id);
		}
		return reply(wrapped, c);
	}

	private static SdkServer.Response reply(boolean wrapped, JsonObject j) {
		return wrapped ? content(j) : json(j);
	}

	SdkServer.Response status(SdkServer.Request r) throws Exception {
		JsonObject bad = checkSign(r);
		if (bad != null) {
			return json(bad);
		}
		Order o = orders.get(String.valueOf(r.params.get("order_id")));
		if (o == null || !o.qid.equals(r.params.get("user_id"))) {
			return json(err(404, "no such order"));
		}
		JsonObject j = err(0, "");
		int code = o.paid ? 0 : "1".equals(r.params.get("is_last")) ? 22 : 11;
		j.put("status_code", code);
		j.put("status_text", code == 0 ? "支付成功" : code == 11 ? "等待支付" : "未支付");
		j.put("amount", o.amount);
		return json(j);
	}

	SdkServer.Response exchange(SdkServer.Request r) throws Exception {
		JsonObject bad = checkSign(r);
		SdkServer.User u = user(r);
		JsonObject j = new JsonObject();
		j.put("time", System.currentTimeMillis() / 1000);
		Long balance = couponCodes.remove(String.valueOf(r.params.get("code")));
		if (bad != null || u == null || balance == null) {
			j.put("errno", bad != null ? 5 : u == null ? 4010201 : 1);
			j.put("errmsg", bad != null ? "bad sign" : u == null ? "invalid access_token" : "兑换码无效");
			return json(j);
		}
		JsonObject data = new JsonObject();
		data.put("balance", String.valueOf(balance));
		data.put("coupon_limit", "0");
		data.put("coupon_status", "1");
		data.put("valid_apps", new JsonArray().put(r.params.get("app_key")));
		j.put("errno", 0);
		j.put("errmsg", "");
		j.put("data", data);
		return json(j);
	}

	SdkServer.Response guide(SdkServer.Request r) {
		JsonObject c = new JsonObject();
		c.put("guide", "使用" + r.params.get("bank_code") + "付款");
		return content(c);
	}

	SdkServer.Response encrypted(SdkServer.Request r) {
		return json(err(UNREADABLE_KEY, r.params.get("k") == null || r.params.get("k").isEmpty()
				? "request key missing" : "request key unreadable"));
	}
}
