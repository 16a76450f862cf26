package skzqserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): the sign-in and its
 * draws (sign/*), prizes, exchanges and cards (prizeExchange/*, card/*), the wheel after a score guess
 * (drawPrize/*) and the user's points (user/getIntegral).
 * <p>
 * A sign-in activity is the data set "signs" (TSign properties; its find in "finds" gives the dates), its
 * wheel "prizes" (TPrize properties plus signId, "weight" and "stock"), the prizes won "userPrizes"
 * (TUserPrize properties plus signId, userId, prizeId) and the days signed "userSigns" ({userId, signId,
 * sign}: "1|0|1|", one day each from the find's first day to its last, China time). Signing in gives singleIntegral
 * points, plus the bonus of continuityIntegral ("days#points|...") whose days equal the new streak, and
 * then 3 new cards too. A draw costs deductIntegral and picks at random among the prizes with stock left,
 * by weight; a points prize (type 3, prizeName = the points) adds them, a card prize (type 2) gives 3 new
 * cards. New cards are not turned yet (state 0) and taken at random from the catalogue "cards" (TCard);
 * the user's are "userCards" (TUserCard properties plus userId).
 * The shop is "prizeExchanges" (TPrizeExchange properties plus findId and "stock"), its orders
 * "userPrizeExchanges" (TUserPrizeExchange properties plus userPrizeExchangeId and findId): a points
 * prize (type 0) costs its integral, a card prize (type 1) one turned card of each of its cardIds.
 * The wheel of a find of score guessing is "drawPrizes" ({drawPrizeId, findId, sort 1-8, prizeName,
 * imgAddress, type, weight, stock}; type 3: the points are the digits of prizeName), one draw per user and
 * NUMBER, kept in "userDrawPrizes".
 */
public class PrizeApi {

	private static final long DAY = 24 * 3600 * 1000L;
	private static final long CHINA = 8 * 3600 * 1000L;
	private static final Random RANDOM = new Random();

	static void register(Map<String, Server.Call> routes) {
		routes.put("user/getIntegral", PrizeApi::getIntegral);
		routes.put("sign/getSign", PrizeApi::getSign);
		routes.put("sign/getUserPrizes", req -> Server.ok(
				newestFirst(Server.store().where("userPrizes", "signId", req.get("SIGNID")), req)));
		routes.put("sign/luckDraw", PrizeApi::luckDraw);
		routes.put("sign/updateUserIntegral", PrizeApi::signIn);
		routes.put("sign/updateUserCardState", PrizeApi::turnCard);
		routes.put("sign/getUserPrizesById", PrizeApi::getUserPrizesById);
		routes.put("sign/updateUserPrize", PrizeApi::updateUserPrize);
		routes.put("prizeExchange/getPrizeExchanges", PrizeApi::getPrizeExchanges);
		routes.put("prizeExchange/getUserCards", PrizeApi::getUserCards);
		routes.put("prizeExchange/getUserPrizeExchanges", PrizeApi::getUserPrizeExchanges);
		routes.put("prizeExchange/setPrizeExchange", PrizeApi::setPrizeExchange);
		routes.put("prizeExchange/cardExchangeIntegral", PrizeApi::cardExchangeIntegral);
		routes.put("drawPrize/luckDraw", PrizeApi::drawPrize);
	}

	/** USERID: the user's points (DATA, as text), 0002 without a user. */
	private static Object getIntegral(Req req) {
		JSONObject user = Server.store().find("users", "userId", req.get("USERID"));
		return user == null ? Server.code(Server.NO_USER) : Server.ok(String.valueOf(user.getIntValue("integral")));
	}

	/**
	 * FINDID + USERID: DATA {sign, prizes (the wheel, in slot order), userSign (the user's days, one for each
	 * day of the activity, or none)}; 0002 when the find has no sign-in.
	 */
	private static Object getSign(Req req) {
		Store store = Server.store();
		JSONObject sign = store.find("signs", "findId", req.get("FINDID"));
		if (sign == null) {
			return Server.code(Server.NO_USER);
		}
		JSONObject data = new JSONObject(true);
		data.put("sign", sign);
		data.put("prizes", store.where("prizes", "signId", sign.getString("signId")));
		JSONObject record = userSign(req.get("USERID"), sign.getString("signId"));
		if (record != null) {
			JSONObject userSign = new JSONObject(true);
			userSign.put("sign", join(days(record, lastDay(sign))));
			data.put("userSign", userSign);
		}
		return Server.ok(data);
	}

	/**
	 * USERID, SIGNID (INTEGRAL, STARTDATE, ENDDATE: the stored cost and dates count): takes the cost and
	 * draws a prize. DATA {prize, userCard (3 new cards, for a card prize)}; 0021 not enough points, 0022
	 * not started, 0023 ended, 0027 no prize left, 0002 no user or sign.
	 */
	private static Object luckDraw(Req req) {
		Store store = Server.store();
		JSONObject user = store.find("users", "userId", req.get("USERID"));
		JSONObject sign = store.find("signs", "signId", req.get("SIGNID"));
		if (user == null || sign == null) {
			return Server.code(Server.NO_USER);
		}
		String period = period(sign.getString("findId"));
		if (period != null) {
			return Server.code(period);
		}
		int cost = sign.getIntValue("deductIntegral");
		if (user.getIntValue("integral") < cost) {
			return Server.code(Server.NO_INTEGRAL);
		}
		JSONObject prize = draw(store.where("prizes", "signId", sign.getString("signId")));
		if (prize == null) {
			return Server.code(Server.NO_STOCK);
		}
		user.put("integral", user.getIntValue("integral") - cost);
		JSONObject won = new JSONObject(true);
		won.put("userPrizeId", store.newId("UP"));
		won.put("signId", sign.getString("signId"));
		won.put("userId", user.getString("userId"));
		won.put("appName", user.getString("name"));
		for (String key : new String[] { "prizeId", "prizeName", "type", "imgAddress" }) {
			won.put(key, prize.get(key));
		}
		won.put("registerDate", store.now());
		for (String key : new String[] { "content", "tel", "userName", "province", "city", "district", "address" }) {
			won.put(key, "");
		}
		store.add("userPrizes", won);
		JSONObject data = new JSONObject(true);
		data.put("prize", prize);
		if (prize.getIntValue("type") == 3) {
			user.put("integral", user.getIntValue("integral") + Integer.parseInt(prize.getString("prizeName")));
		} else if (prize.getIntValue("type") == 2) {
			data.put("userCard", newCards(user.getString("userId")));
		}
		return Server.ok(data);
	}

	/**
	 * USERID, SIGNID (STARTDATE, ENDDATE: the stored dates count): signs the user in today. DATA {integral
	 * (the points gained), card (3 new cards on a bonus day, else none)}; 0022 not started, 0023 ended,
	 * 0028 already signed in today, 0002 no user or sign.
	 */
	private static Object signIn(Req req) {
		Store store = Server.store();
		JSONObject user = store.find("users", "userId", req.get("USERID"));
		JSONObject sign = store.find("signs", "signId", req.get("SIGNID"));
		if (user == null || sign == null) {
			return Server.code(Server.NO_USER);
		}
		String period = period(sign.getString("findId"));
		if (period != null) {
			return Server.code(period);
		}
		JSONObject record = userSign(user.getString("userId"), sign.getString("signId"));
		if (record == null) {
			record = new JSONObject(true);
			record.put("userId", user.getString("userId"));
			record.put("signId", sign.getString("signId"));
			record.put("sign", "");
			store.add("userSigns", record);
		}
		int today = today(sign);
		List<String> days = days(record, lastDay(sign));
		if ("1".equals(days.get(today))) {
			return Server.code(Server.SIGNED_TODAY);
		}
		days.set(today, "1");
		record.put("sign", join(days));
		int streak = 0;
		for (int i = today; i >= 0 && "1".equals(days.get(i)); i--) {
			streak++;
		}
		int integral = sign.getIntValue("singleIntegral");
		JSONArray cards = new JSONArray();
		for (String rule : sign.getString("continuityIntegral").split("\\|")) {
			String[] part = rule.split("#");
			if (part.length == 2 && Integer.parseInt(part[0].trim()) == streak) {
				integral += Integer.parseInt(part[1].trim());
				cards = newCards(user.getString("userId"));
			}
		}
		user.put("integral", user.getIntValue("integral") + integral);
		JSONObject data = new JSONObject(true);
		data.put("integral", String.valueOf(integral));
		data.put("card", cards);
		return Server.ok(data);
	}

	/** USERCARDID: the card is turned (state 1); 0002 when there is no such card. */
	private static Object turnCard(Req req) {
		JSONObject card = Server.store().find("userCards", "userCardId", req.get("USERCARDID"));
		if (card == null) {
			return Server.code(Server.NO_USER);
		}
		card.put("state", 1);
		return Server.ok();
	}

	/** USERID, SIGNID, PAGENO: the user's prizes won in the sign-in, newest first. */
	private static Object getUserPrizesById(Req req) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject won : Server.store().where("userPrizes", "userId", req.get("USERID"))) {
			if (won.getString("signId").equals(req.get("SIGNID"))) {
				mine.add(won);
			}
		}
		return Server.ok(newestFirst(mine, req));
	}

	/** USERPRIZEID, PROVINCE, CITY, DISTRICT, ADDRESS, CONTENT, USERNAME, TEL: the delivery details of a prize won. */
	private static Object updateUserPrize(Req req) {
		JSONObject won = Server.store().find("userPrizes", "userPrizeId", req.get("USERPRIZEID"));
		if (won == null) {
			return Server.code(Server.NO_USER);
		}
		putContact(won, req);
		return Server.ok();
	}

	/** TYPE (0 points, 1 cards), FINDID, PAGENO: the shop's prizes of that kind. */
	private static Object getPrizeExchanges(Req req) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject prize : Server.store().where("prizeExchanges", "findId", req.get("FINDID"))) {
			if (prize.getString("type").equals(req.get("TYPE"))) {
				found.add(prize);
			}
		}
		return Server.ok(Server.page(found, req.getInt("PAGENO", 1), 10));
	}

	/** USERID: DATA {card (the catalogue), userCard (the user's cards)}; 0002 without a user. */
	private static Object getUserCards(Req req) {
		Store store = Server.store();
		if (store.find("users", "userId", req.get("USERID")) == null) {
			return Server.code(Server.NO_USER);
		}
		JSONObject data = new JSONObject(true);
		data.put("card", store.list("cards"));
		data.put("userCard", store.where("userCards", "userId", req.get("USERID")));
		return Server.ok(data);
	}

	/** USERID, FINDID, PAGENO: the user's orders in the shop, newest first. */
	private static Object getUserPrizeExchanges(Req req) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject order : Server.store().where("userPrizeExchanges", "userId", req.get("USERID"))) {
			if (order.getString("findId").equals(req.get("FINDID"))) {
				mine.add(order);
			}
		}
		return Server.ok(newestFirst(mine, req));
	}

	/**
	 * USERID, PRIZEEXCHANGEID, USERNAME, TEL, PROVINCE, CITY, DISTRICT, ADDRESS, CONTENT (the prize's stored
	 * kind, cost and cards count, not TYPE, INTEGRAL, CARDIDS): pays for the prize and keeps the order.
	 * 0021 not enough points or cards, 0022 shop not open yet, 0023 shop closed, 0027 none left, 0002 no
	 * user or prize.
	 */
	private static Object setPrizeExchange(Req req) {
		Store store = Server.store();
		JSONObject user = store.find("users", "userId", req.get("USERID"));
		JSONObject prize = store.find("prizeExchanges", "prizeExchangeId", req.get("PRIZEEXCHANGEID"));
		if (user == null || prize == null) {
			return Server.code(Server.NO_USER);
		}
		String period = period(prize.getString("findId"));
		if (period != null) {
			return Server.code(period);
		}
		if (prize.containsKey("stock") && prize.getIntValue("stock") <= 0) {
			return Server.code(Server.NO_STOCK);
		}
		if (prize.getIntValue("type") == 0) {
			if (user.getIntValue("integral") < prize.getIntValue("integral")) {
				return Server.code(Server.NO_INTEGRAL);
			}
			user.put("integral", user.getIntValue("integral") - prize.getIntValue("integral"));
		} else if (!takeCards(user.getString("userId"), prize.getString("cardIds").split(","))) {
			return Server.code(Server.NO_INTEGRAL);
		}
		if (prize.containsKey("stock")) {
			prize.put("stock", prize.getIntValue("stock") - 1);
		}
		JSONObject order = order(user, prize.getString("findId"));
		for (String key : new String[] { "prizeExchangeId", "prizeName", "imgAddress", "type", "prizeType", "integral",
				"cardIds", "cardImgAddress" }) {
			order.put(key, prize.get(key));
		}
		putContact(order, req);
		return Server.ok();
	}

	/**
	 * CARDIDS (one card id, as many times as cards are traded), USERID, FINDID, PRIZENAME, INTEGRAL, TYPE,
	 * PRIZETYPE, CARDIMGADDRESS: trades turned cards of the user for INTEGRAL points and keeps the trade
	 * as an order. 0021 not enough cards, 0002 no user.
	 */
	private static Object cardExchangeIntegral(Req req) {
		JSONObject user = Server.store().find("users", "userId", req.get("USERID"));
		if (user == null || req.get("CARDIDS").isEmpty()) {
			return Server.code(Server.NO_USER);
		}
		if (!takeCards(user.getString("userId"), req.get("CARDIDS").split(","))) {
			return Server.code(Server.NO_INTEGRAL);
		}
		user.put("integral", user.getIntValue("integral") + req.getInt("INTEGRAL", 0));
		JSONObject order = order(user, req.get("FINDID"));
		order.put("prizeExchangeId", "");
		order.put("prizeName", req.get("PRIZENAME"));
		order.put("imgAddress", req.get("CARDIMGADDRESS"));
		order.put("type", req.getInt("TYPE", 1));
		order.put("prizeType", req.getInt("PRIZETYPE", 3));
		order.put("integral", req.getInt("INTEGRAL", 0));
		order.put("cardIds", req.get("CARDIDS"));
		order.put("cardImgAddress", req.get("CARDIMGADDRESS"));
		putContact(order, req);
		return Server.ok();
	}

	/**
	 * USERID, NUMBER (the score guess), FINDID (TYPE 0): one turn of the find's wheel per user and guess.
	 * DATA TDrawPrize {sort, prizeName, imgAddress, type}; 0036 already drawn, 0027 no prize left, 0002 no
	 * user or wheel.
	 */
	private static Object drawPrize(Req req) {
		Store store = Server.store();
		JSONObject user = store.find("users", "userId", req.get("USERID"));
		List<JSONObject> wheel = store.where("drawPrizes", "findId", req.get("FINDID"));
		if (user == null || wheel.isEmpty()) {
			return Server.code(Server.NO_USER);
		}
		for (JSONObject drawn : store.where("userDrawPrizes", "userId", user.getString("userId"))) {
			if (drawn.getString("number").equals(req.get("NUMBER"))) {
				return Server.code(Server.PRIZE_ERROR);
			}
		}
		JSONObject prize = draw(wheel);
		if (prize == null) {
			return Server.code(Server.NO_STOCK);
		}
		JSONObject drawn = new JSONObject(true);
		drawn.put("userId", user.getString("userId"));
		drawn.put("number", req.get("NUMBER"));
		for (String key : new String[] { "findId", "drawPrizeId", "sort", "prizeName", "type", "imgAddress" }) {
			drawn.put(key, prize.get(key));
		}
		drawn.put("registerDate", store.now());
		store.add("userDrawPrizes", drawn);
		String points = prize.getString("prizeName").replaceAll("\\D", "");
		if (prize.getIntValue("type") == 3 && !points.isEmpty()) {
			user.put("integral", user.getIntValue("integral") + Integer.parseInt(points));
		}
		JSONObject data = new JSONObject(true);
		for (String key : new String[] { "sort", "prizeName", "imgAddress", "type" }) {
			data.put(key, prize.get(key));
		}
		return Server.ok(data);
	}

	/** The user's days of the sign-in ("1" signed, "0" not), one from the find's first day up to the last at least. */
	private static List<String> days(JSONObject record, int last) {
		List<String> days = new ArrayList<String>();
		for (String day : record.getString("sign").split("\\|")) {
			if (!day.isEmpty()) {
				days.add(day);
			}
		}
		while (days.size() <= last) {
			days.add("0");
		}
		return days;
	}

	private static String join(List<String> days) {
		StringBuilder sb = new StringBuilder();
		for (String day : days) {
			sb.append(day).append('|');
		}
		return sb.toString();
	}

	private static JSONObject userSign(String userId, String signId) {
		for (JSONObject record : Server.store().where("userSigns", "userId", userId)) {
			if (record.getString("signId").equals(signId)) {
				return record;
			}
		}
		return null;
	}

	/** Today's day of the sign-in: 0 on its find's first day (China time). */
	private static int today(JSONObject sign) {
		return day(sign, Server.store().now());
	}

	/** The last day of the sign-in: its find's end (today when the find is unknown). */
	private static int lastDay(JSONObject sign) {
		JSONObject find = Server.store().find("finds", "findId", sign.getString("findId"));
		return find == null ? today(sign) : day(sign, find.getLongValue("endDate"));
	}

	/** The day of the sign-in at the time: 0 on its find's first day (sign's signDate when the find is unknown). */
	private static int day(JSONObject sign, long time) {
		JSONObject find = Server.store().find("finds", "findId", sign.getString("findId"));
		long start = find == null ? sign.getLongValue("signDate") : find.getLongValue("startDate");
		return (int) (Math.floorDiv(time + CHINA, DAY) - Math.floorDiv(start + CHINA, DAY));
	}

	/** 0022 before the find's start, 0023 after its end, null while it runs. */
	private static String period(String findId) {
		JSONObject find = Server.store().find("finds", "findId", findId);
		long now = Server.store().now();
		if (find != null && now < find.getLongValue("startDate")) {
			return Server.NOT_STARTED;
		}
		if (find != null && now > find.getLongValue("endDate")) {
			return Server.ENDED;
		}
		return null;
	}

	/** One of the items with stock left (no "stock": no limit), at random by "weight" (default 1); its stock is taken. */
	private static JSONObject draw(List<JSONObject> items) {
		List<JSONObject> left = new ArrayList<JSONObject>();
		int total = 0;
		for (JSONObject item : items) {
			if (!item.containsKey("stock") || item.getIntValue("stock") > 0) {
				left.add(item);
				total += weight(item);
			}
		}
		int r = left.isEmpty() ? 0 : RANDOM.nextInt(total);
		for (JSONObject item : left) {
			r -= weight(item);
			if (r < 0) {
				if (item.containsKey("stock")) {
					item.put("stock", item.getIntValue("stock") - 1);
				}
				return item;
			}
		}
		return null;
	}

	private static int weight(JSONObject item) {
		return item.containsKey("weight") ? Math.max(1, item.getIntValue("weight")) : 1;
	}

	/** Three new cards of the user, not turned yet, at random from the catalogue. */
	private static JSONArray newCards(String userId) {
		Store store = Server.store();
		JSONArray catalogue = store.list("cards");
		JSONArray given = new JSONArray();
		for (int i = 0; i < 3; i++) {
			JSONObject card = catalogue.getJSONObject(RANDOM.nextInt(catalogue.size()));
			JSONObject userCard = new JSONObject(true);
			userCard.put("userCardId", store.newId("UC"));
			userCard.put("userId", userId);
			for (String key : new String[] { "cardId", "cardGroupId", "groupName", "imgAddress" }) {
				userCard.put(key, card.get(key));
			}
			userCard.put("state", 0);
			given.add(store.add("userCards", userCard));
		}
		return given;
	}

	/** Takes one turned card of the user for each id (ids may repeat); takes none and answers false when one is missing. */
	private static boolean takeCards(String userId, String[] cardIds) {
		List<JSONObject> owned = new ArrayList<JSONObject>();
		for (JSONObject card : Server.store().where("userCards", "userId", userId)) {
			if (card.getIntValue("state") == 1) {
				owned.add(card);
			}
		}
		List<JSONObject> taken = new ArrayList<JSONObject>();
		for (String cardId : cardIds) {
			JSONObject found = null;
			for (JSONObject card : owned) {
				if (found == null && card.getString("cardId").equals(cardId.trim())) {
					found = card;
				}
			}
			if (found == null) {
				return false;
			}
			owned.remove(found);
			taken.add(found);
		}
		Server.store().list("userCards").removeAll(taken);
		return true;
	}

	/** A new order of the user in the shop of the find, made now. */
	private static JSONObject order(JSONObject user, String findId) {
		Store store = Server.store();
		JSONObject order = new JSONObject(true);
		order.put("userPrizeExchangeId", store.newId("UE"));
		order.put("findId", findId);
		order.put("userId", user.getString("userId"));
		order.put("registerDate", store.now());
		return store.add("userPrizeExchanges", order);
	}

	private static void putContact(JSONObject item, Req req) {
		for (String key : new String[] { "USERNAME", "TEL", "PROVINCE", "CITY", "DISTRICT", "ADDRESS", "CONTENT" }) {
			item.put(key.equals("USERNAME") ? "userName" : key.toLowerCase(), req.get(key));
		}
	}

	/** Page PAGENO (10 each) of the items, newest registerDate first. */
	private static List<JSONObject> newestFirst(List<JSONObject> items, Req req) {
		items.sort(Comparator.comparingLong((JSONObject item) -> item.getLongValue("registerDate")).reversed());
		return Server.page(items, req.getInt("PAGENO", 1), 10);
	}
}
