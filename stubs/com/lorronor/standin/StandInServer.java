/*
 * Stand-in for the SDK's account and payment server, a sign-in and billing service that can't be
 * had here and is not rebuilt. A small in-memory HTTP server on 127.0.0.1:18080 (the address that
 * res/values names): it checks each request's sign, keeps accounts, tokens, codes, balances and
 * reports in memory, and prints every request and every code it makes up in its log.
 */
package com.lorronor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	/** The app id and secret that the example game passes to init. */
	public static final String APP_ID = "10001";
	public static final String APP_SECRET = "lorronor-demo-secret";

	static StandInServer running;

	static class Account {
		String passport, pwd, mode;
		boolean verified;
		int point = 0, level = 1, balance = 0;
	}

	final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, String> visitors = new HashMap<String, String>();
	final Map<String, String> codes = new HashMap<String, String>();
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	final Random random = new Random();
	int visitorCount = 0;

	/** Starts the server once for this JVM and returns it. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			StandInServer server = new StandInServer();
			HttpServer http;
			try {
				http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (BindException e) {
				throw new IOException("port " + PORT + " is taken: is another stand-in running?", e);
			}
			http.createContext("/", server::handle);
			http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			http.start();
			running = server;
			server.log("listening on " + BASE);
		}
		return running;
	}

	void log(String line) {
		System.out.println("[stand-in] " + line);
	}

	/** The last code sent to a phone number or e-mail address. */
	public synchronized String codeFor(String target) {
		return codes.get(target);
	}

	/** Tests only: registers an account and returns a token for it. */
	public synchronized String addAccount(String passport, String pwd, String mode) {
		return issueToken(newAccount(passport, pwd, mode)).optString("token");
	}

	/** Tests only: sets an account's L-coin balance. */
	public synchronized void setBalance(String passport, int balance) {
		accounts.get(passport).balance = balance;
	}

	/** Tests only: while set, each request's connection is closed unanswered, as when the network fails. */
	public volatile boolean down;

	void handle(HttpExchange exchange) throws IOException {
		if (down) {
			exchange.close();
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = parse(query == null ? body : query + "&" + body);
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		String answer;
		synchronized (this) {
			log(path + " " + params);
			if (path.equals("/forum")) {
				type = "text/html; charset=utf-8";
				answer = "<html><body><h1>Lorronor 论坛</h1></body></html>";
			} else if (path.equals("/sdk/webpay")) {
				type = "text/html; charset=utf-8";
				answer = webPay(params);
			} else if (path.startsWith("/sdk/realname")) {
				type = "text/html; charset=utf-8";
				answer = realName(path, params);
			} else if (path.equals("/sdk/notify")) {
				answer = new JSONObject(map("RetMsg", "订单" + params.get("orderid")
						+ ("0000".equals(params.get("respCode")) ? "支付成功" : "未支付"))).toString();
			} else {
				answer = api(params).toString();
			}
			log("-> " + answer);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static Map<String, String> parse(String form) throws UnsupportedEncodingException {
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The values of all parameters but sign and appsecret, in name order, then the app secret. */
	static boolean signOk(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			if (!e.getKey().equals("sign") && !e.getKey().equals("appsecret"))
				sb.append(e.getValue());
		return APP_ID.equals(params.get("appid")) && md5(sb.append(APP_SECRET).toString()).equals(params.get("sign"));
	}

	static JSONObject fail(String message) {
		return new JSONObject(map("state", 1, "message", message));
	}

	static JSONObject ok(String message, Object data) {
		JSONObject answer = new JSONObject(map("state", 0, "message", message));
		try {
			answer.put("data", data == null ? "" : data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	JSONObject api(Map<String, String> p) {
		if (!signOk(p))
			return fail("签名错误");
		String fun = String.valueOf(p.get("fun"));
		switch (fun) {
		case "login": {
			Account account = accounts.get(p.get("passport"));
			if (account == null || !account.pwd.equals(p.get("pwd")))
				return fail("账号或密码错误");
			return ok("登录成功", issueToken(account));
		}
		case "quickLogin": {
			String passport = visitors.get(p.get("passport"));
			if (passport == null) {
				Account account = newAccount("yk" + (100001 + visitorCount++), "", "3");
				visitors.put(p.get("passport"), account.passport);
				passport = account.passport;
			}
			return ok("游客登录成功", issueToken(accounts.get(passport)));
		}
		case "register": {
			String passport = p.get("passport");
			if (accounts.containsKey(passport))
				return fail("该账号已被注册");
			if ("2".equals(p.get("mode")) && !takeCode(passport, p.get("code")))
				return fail("验证码错误");
			return ok("注册成功", issueToken(newAccount(passport, p.get("pwd"), p.get("mode"))));
		}
		case "phoneCode":
		case "voiceCode":
			return sendCode(p.get("mobile"), fun.equals("voiceCode") ? "语音验证码" : "短信验证码");
		case "emailCode":
			return sendCode(p.get("email"), "邮件验证码");
		case "getUserInfo": {
			Account account = byToken(p.get("token"));
			if (account == null)
				return fail("登录已失效，请重新登录");
			JSONObject answer = ok("获取成功", new JSONObject(map("mode", account.mode, "passport", account.passport,
					"point", String.valueOf(account.point), "level", String.valueOf(account.level))));
			try {
				answer.put("remark", account.verified ? "1" : "0");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return answer;
		}
		case "bindUser": {
			Account account = byToken(p.get("token"));
			String passport = p.get("passport");
			if (account == null || !account.mode.equals("3"))
				return fail("只有游客账号可以绑定");
			if (accounts.containsKey(passport))
				return fail("该账号已被注册");
			if ("2".equals(p.get("mode")) && !takeCode(passport, p.get("code")))
				return fail("验证码错误");
			accounts.remove(account.passport);
			tokens.values().remove(account.passport);
			visitors.values().remove(account.passport);
			account.passport = passport;
			account.pwd = p.get("pwd");
			account.mode = p.get("mode");
			accounts.put(passport, account);
			return ok("绑定成功", issueToken(account));
		}
		case "resetPwd": {
			Account account = accounts.get(p.get("bind"));
			if (account == null)
				return fail("账号不存在");
			if (!takeCode(account.passport, p.get("code")))
				return fail("验证码错误");
			account.pwd = p.get("pwd");
			return ok("密码重置成功", null);
		}
		case "postData":
		case "postRoleCreate":
		case "postRoleLogon":
		case "postPay":
			reports.add(p);
			return ok("上报成功", null);
		case "getOrder":
			return order(p);
		default:
			return fail("未知接口" + fun);
		}
	}

	Account newAccount(String passport, String pwd, String mode) {
		Account account = new Account();
		account.passport = passport;
		account.pwd = pwd;
		account.mode = mode;
		accounts.put(passport, account);
		return account;
	}

	JSONObject issueToken(Account account) {
		String token = md5(account.passport + random.nextLong());
		tokens.put(token, account.passport);
		long expire = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
		return new JSONObject(map("token", token, "expire", String.valueOf(expire)));
	}

	Account byToken(String token) {
		String passport = tokens.get(token);
		return passport == null ? null : accounts.get(passport);
	}

	JSONObject sendCode(String target, String kind) {
		if (target == null || target.isEmpty())
			return fail("请填写手机号或邮箱");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(target, code);
		log(kind + " " + code + " -> " + target);
		return ok("验证码已发送", null);
	}

	boolean takeCode(String target, String code) {
		if (code == null || code.isEmpty() || !code.equals(codes.get(target)))
			return false;
		codes.remove(target);
		return true;
	}

	JSONObject order(Map<String, String> p) {
		String orderid = p.get("orderid");
		switch (String.valueOf(p.get("payway"))) {
		case "2":
			return ok("下单成功", new JSONObject(map("NotifyURL", BASE + "/sdk/notify", "orderid", orderid,
					"amount", p.get("amount"), "totalfee", p.get("totalfee"), "productdesc", p.get("productdesc"))));
		case "3":
		case "7":
			return ok("下单成功", "orderid=" + orderid + "&totalfee=" + p.get("totalfee") + "&subject=" + p.get("productdesc"));
		case "12": {
			Account account = accounts.get(p.get("account"));
			int fee = (int) Math.ceil(Double.parseDouble(p.get("totalfee")));
			if (account == null || account.balance < fee)
				return fail("乐币余额不足");
			account.balance -= fee;
			return ok("乐币支付成功", orderid);
		}
		default:
			return fail("不支持的支付方式");
		}
	}

	String webPay(Map<String, String> p) {
		if (!signOk(p))
			return "<html><body><p>签名错误</p></body></html>";
		return "<html><body><h1>订单 " + p.get("orderid") + "</h1><p>" + p.get("productdesc") + " ¥" + p.get("totalfee")
				+ "</p><p>状态：未支付</p><button onclick=\"android.ClosePayDialog()\">关闭</button></body></html>";
	}

	String realName(String path, Map<String, String> p) {
		if (path.equals("/sdk/realname/submit")) {
			Account account = byToken(p.get("token"));
			if (account == null || p.get("name") == null || p.get("name").isEmpty() || p.get("idcard") == null
					|| p.get("idcard").isEmpty())
				return "<html><body><p>实名认证失败</p></body></html>";
			account.verified = true;
			return "<html><body><p>实名认证成功</p><script>Android.callbackAndroid(\"1\");</script></body></html>";
		}
		if (!signOk(p))
			return "<html><body><p>签名错误</p></body></html>";
		return "<html><body><form method=\"post\" action=\"/sdk/realname/submit\">"
				+ "<input type=\"hidden\" name=\"token\" value=\"" + p.get("token") + "\">"
				+ "姓名<input name=\"name\">身份证号<input name=\"idcard\"><button>提交</button></form></body></html>";
	}
}
