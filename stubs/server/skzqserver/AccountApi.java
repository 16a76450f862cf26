package skzqserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): accounts (user/*,
 * except the channels and keywords, which are in NewsApi) and the statistics (statistic/*).
 * Users are the data set "users" (TUser properties, plus "password" = the MD5 text the app sends, and for
 * an account of QQ/WeChat/Weibo "thirdType" (1/2/3) and "thirdNumber"). The SMS codes "sent" are the data
 * set "smsCodes" ({tel, code, date}); the app checks a typed code itself against the one it is answered.
 */
public class AccountApi {

	private static final Random RANDOM = new Random();

	static void register(Map<String, Server.Call> routes) {
		routes.put("user/login", AccountApi::login);
		routes.put("user/thirdPartyLoginWithChannel", AccountApi::thirdPartyLogin);
		routes.put("user/getCode", AccountApi::getCode);
		routes.put("user/updatePassWordGetCode", AccountApi::updatePasswordGetCode);
		routes.put("user/registerWithChannel", AccountApi::registerUser);
		routes.put("user/updatePassword", AccountApi::updatePassword);
		routes.put("user/bindTel", AccountApi::bindTel);
		routes.put("user/checkName",
				req -> Server.code(nameTaken(req.get("NAME"), null) ? Server.NAME_TAKEN : Server.OK));
		routes.put("user/replenish", AccountApi::replenish);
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

	/**
	 * A new user with the name, added to "users". Its picture address is given at once (no picture there
	 * yet), as the avatar change sends only the address.
	 */
	public static JSONObject newUser(String name) {
		Store store = Server.store();
		JSONObject user = new JSONObject(true);
		user.put("userId", store.newId("U"));
		user.put("name", name);
		for (String key : new String[] { "tel", "password", "keyword", "navigation", "summary", "sex",
				"address" }) {
			user.put(key, "");
		}
		user.put("imgAddress", "avatar/" + user.getString("userId") + ".jpg");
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
		String picture = user.getString("imgAddress");
		boolean none = Server.store().picture(picture) == null && !Server.store().seeded(picture);
		answer.put("THIRDPARTY", none ? 0 : 1);
		return answer;
	}

	/** TEL: 0004 not a phone number, 0003 already an account's, else a new code (DATA) sent to it. */
	private static Object getCode(Req req) {
		String tel = req.get("TEL");
		if (!isTel(tel)) {
			return Server.code(Server.TEL_INVALID);
		}
		if (Server.store().find("users", "tel", tel) != null) {
			return Server.code(Server.TEL_TAKEN);
		}
		return Server.ok(sendCode(tel));
	}

	/** TEL: 0002 no account has it, else a new code (DATA) sent to it. */
	private static Object updatePasswordGetCode(Req req) {
		String tel = req.get("TEL");
		if (tel.isEmpty() || Server.store().find("users", "tel", tel) == null) {
			return Server.code(Server.NO_USER);
		}
		return Server.ok(sendCode(tel));
	}

	/**
	 * TEL + PASSWORD + NAME (+ location, CHANNEL): a new account (DATA = the user); 0004 not a phone number,
	 * 0003 phone already registered, 0010 name taken.
	 */
	private static Object registerUser(Req req) {
		String tel = req.get("TEL");
		if (!isTel(tel)) {
			return Server.code(Server.TEL_INVALID);
		}
		if (Server.store().find("users", "tel", tel) != null) {
			return Server.code(Server.TEL_TAKEN);
		}
		if (nameTaken(req.get("NAME"), null)) {
			return Server.code(Server.NAME_TAKEN);
		}
		JSONObject user = newUser(req.get("NAME"));
		user.put("tel", tel);
		user.put("password", req.get("PASSWORD"));
		user.put("channel", req.get("CHANNEL"));
		putLocation(user, req);
		return Server.ok(userView(user));
	}

	/** TEL + PASSWORD: the new password of the account with that phone (0002 none). */
	private static Object updatePassword(Req req) {
		JSONObject user = req.get("TEL").isEmpty() ? null : Server.store().find("users", "tel", req.get("TEL"));
		if (user == null) {
			return Server.code(Server.NO_USER);
		}
		user.put("password", req.get("PASSWORD"));
		return Server.ok();
	}

	/** USERID + TEL + PASSWORD: the phone and password of the account; 0004 not a phone, 0003 another's. */
	private static Object bindTel(Req req) {
		JSONObject user = Server.store().find("users", "userId", req.get("USERID"));
		if (user == null) {
			return Server.code(Server.NO_USER);
		}
		String tel = req.get("TEL");
		if (!isTel(tel)) {
			return Server.code(Server.TEL_INVALID);
		}
		JSONObject owner = Server.store().find("users", "tel", tel);
		if (owner != null && owner != user) {
			return Server.code(Server.TEL_TAKEN);
		}
		user.put("tel", tel);
		user.put("password", req.get("PASSWORD"));
		return Server.ok(userView(user));
	}

	/**
	 * USERID + NAME, SUMMARY, ADDRESS, SEX, BIRTHDAY ("yyyy-M-d"; empty = unchanged): the profile (0010 the
	 * name is another's). The other fields the screen sends are always empty and change nothing.
	 */
	private static Object replenish(Req req) throws ParseException {
		JSONObject user = Server.store().find("users", "userId", req.get("USERID"));
		if (user == null) {
			return Server.code(Server.NO_USER);
		}
		String name = req.get("NAME");
		if (nameTaken(name, user)) {
			return Server.code(Server.NAME_TAKEN);
		}
		user.put("name", name);
		user.put("summary", req.get("SUMMARY"));
		user.put("address", req.get("ADDRESS"));
		user.put("sex", req.get("SEX"));
		if (!req.get("BIRTHDAY").isEmpty()) {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
			day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			user.put("birthday", day.parse(req.get("BIRTHDAY")).getTime());
		}
		return Server.ok(userView(user));
	}

	/** Whether an account other than self has the name. */
	private static boolean nameTaken(String name, JSONObject self) {
		for (JSONObject owner : Server.store().where("users", "name", name)) {
			if (owner != self) {
				return true;
			}
		}
		return false;
	}

	private static boolean isTel(String tel) {
		return tel.matches("1\\d{10}");
	}

	/** A new six-digit code, kept in "smsCodes" as sent to the phone. */
	private static String sendCode(String tel) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject sms = new JSONObject(true);
		sms.put("tel", tel);
		sms.put("code", code);
		sms.put("date", Server.store().now());
		Server.store().add("smsCodes", sms);
		return code;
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
