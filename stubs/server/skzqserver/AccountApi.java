package skzqserver;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): accounts (user/*,
 * except the channels and keywords, which are in NewsApi) and the statistics (statistic/*).
 * Users are the data set "users" (TUser properties, plus "password" = the MD5 text the app sends, and for
 * an account of QQ/WeChat/Weibo "thirdType" (1/2/3) and "thirdNumber").
 */
public class AccountApi {

	static void register(Map<String, Server.Call> routes) {
		routes.put("user/login", AccountApi::login);
		routes.put("user/thirdPartyLoginWithChannel", AccountApi::thirdPartyLogin);
		routes.put("user/getAppVersion", req -> Server.ok(Server.store().root().getString("appVersion")));
		routes.put("statistic/setNewUsersWithChannel",
				req -> record("newUsers", req, "DEVICETYPE", "NUMBER", "CHANNEL"));
		routes.put("statistic/setStartUpWithChannel",
				req -> record("startUps", req, "DEVICETYPE", "NUMBER", "USERID", "TYPE", "CHANNEL"));
		routes.put("statistic/setPageVisit", req -> record("pageVisits", req, "DEVICETYPE", "NUMBER", "PAGENAME"));
	}

	/** The user as the app reads it (TUser): without the server's own keys. */
	public static JSONObject userView(JSONObject user) {
		JSONObject view = new JSONObject(true);
		view.putAll(user);
		view.remove("password");
		view.remove("thirdType");
		view.remove("thirdNumber");
		return view;
	}

	/** A new user with the name, added to "users". */
	public static JSONObject newUser(String name) {
		Store store = Server.store();
		JSONObject user = new JSONObject(true);
		user.put("userId", store.newId("U"));
		user.put("name", name);
		for (String key : new String[] { "tel", "password", "imgAddress", "keyword", "navigation", "summary",
				"sex", "address" }) {
			user.put(key, "");
		}
		user.put("integral", 0);
		user.put("registerDate", store.now());
		return store.add("users", user);
	}

	/** TEL + PASSWORD: 0002 unknown phone, 1001 wrong password, else the user. */
	private static Object login(Req req) {
		JSONObject user = req.get("TEL").isEmpty() ? null : Server.store().find("users", "tel", req.get("TEL"));
		if (user == null) {
			return Server.code(Server.NO_USER);
		}
		if (!user.getString("password").equals(req.get("PASSWORD"))) {
			return Server.code(Server.WRONG_PASSWORD);
		}
		putLocation(user, req);
		return Server.ok(userView(user));
	}

	/**
	 * TYPE (1 QQ, 2 WeChat, 3 Weibo) + NUMBER: logs in the account, creating it with NAME on the first
	 * time. THIRDPARTY 0 tells the app that the account has no picture yet (it then uploads the one of the
	 * platform), 1 that it has.
	 */
	private static Object thirdPartyLogin(Req req) {
		String type = req.get("TYPE");
		String number = req.get("NUMBER");
		if (type.isEmpty() || number.isEmpty()) {
			return Server.code(Server.NO_USER);
		}
		JSONObject user = null;
		for (JSONObject u : Server.store().where("users", "thirdNumber", number)) {
			if (type.equals(u.getString("thirdType"))) {
				user = u;
			}
		}
		if (user == null) {
			user = newUser(req.get("NAME"));
			if (req.get("NAME").isEmpty()) {
				user.put("name", "球迷" + user.getString("userId"));
			}
			user.put("thirdType", type);
			user.put("thirdNumber", number);
			user.put("channel", req.get("CHANNEL"));
		}
		putLocation(user, req);
		JSONObject answer = Server.ok(userView(user));
		answer.put("THIRDPARTY", user.getString("imgAddress").isEmpty() ? 0 : 1);
		return answer;
	}

	/** Keeps the location the app sends with a log-in (when it has one). */
	private static void putLocation(JSONObject user, Req req) {
		for (String key : new String[] { "LATITUDE", "LONGITUDE", "PROVINCE", "CITY", "DISTRICT" }) {
			if (!req.get(key).isEmpty() && !req.get(key).equals("null")) {
				user.put(key.toLowerCase(), req.get(key));
			}
		}
	}

	/** Adds the parameters and the date to the statistics data set. */
	private static Object record(String name, Req req, String... params) {
		JSONObject item = new JSONObject(true);
		for (String param : params) {
			item.put(param, req.get(param));
		}
		item.put("date", Server.store().now());
		Server.store().add(name, item);
		return Server.ok();
	}
}
