package skzqserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): the Discover list
 * (find/getFinds), the quizzes (guessing/*), score guessing (singleGuessing/*; its prize wheel,
 * drawPrize/luckDraw, is in PrizeApi) and the web game's page with its shares (game/game.html,
 * guessingGame/shareSuccess). Data sets: "finds" (TFind), "guessings" (TGuessing plus findId and "money",
 * the prize money) and their answers "userGuessings" (TUserGuessing plus guessingId, userId,
 * registerDate), "singleGuessings" (TSingleGuessing) and their answers "userSingleGuessings",
 * "guessingGames" ({guessingGameId, findId}) and their shares "guessingGameShares" ({guessingGameId,
 * userId, shareDate}). An activity runs from its find's startDate to its endDate. A quiz's winners are the
 * answers equal to its "answer" (empty until it is announced); they share its money.
 */
public class GuessApi {

	static void register(Map<String, Server.Call> routes) {
		routes.put("find/getFinds", req -> Server.ok(Server.page(Server.store().list("finds"), req.getInt("PAGENO", 1), 10)));
		routes.put("guessing/getGuessing", GuessApi::getGuessing);
		routes.put("guessing/getSuccessUserGuessings", GuessApi::getSuccessUserGuessings);
		routes.put("guessing/setUserGuessing", GuessApi::setUserGuessing);
		routes.put("guessing/getUserGuessings", GuessApi::getUserGuessings);
		routes.put("guessing/updateUserGuessing", GuessApi::updateUserGuessing);
		routes.put("singleGuessing/getSingleGuessing", GuessApi::getSingleGuessing);
		routes.put("singleGuessing/getUserSingleGuessings", GuessApi::getUserSingleGuessings);
		routes.put("singleGuessing/setUserSingleGuessing", GuessApi::setUserSingleGuessing);
		routes.put("game/game.html", GuessApi::gamePage);
		routes.put("guessingGame/shareSuccess", GuessApi::shareSuccess);
	}

	/** null while the find runs, else NOT_STARTED or ENDED (the activity of the find id). */
	private static String outOfTime(String findId) {
		JSONObject find = Server.store().find("finds", "findId", findId);
		long now = Server.store().now();
		if (find == null || now < find.getLongValue("startDate")) {
			return Server.NOT_STARTED;
		}
		return now > find.getLongValue("endDate") ? Server.ENDED : null;
	}

	/**
	 * The winning answers of the quiz (none before its answer is announced). Once it is, an answer still
	 * at state 0 (no result yet) gets its result: 1 (won, details not yet filled in) or 2 (lost).
	 */
	private static List<JSONObject> winners(JSONObject guessing) {
		String answer = guessing.getString("answer");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject ug : Server.store().where("userGuessings", "guessingId", guessing.getString("guessingId"))) {
			boolean won = !answer.isEmpty() && answer.equals(ug.getString("answer"));
			if (!answer.isEmpty() && ug.getIntValue("state") == 0) {
				ug.put("state", won ? 1 : 2);
			}
			if (won) {
				found.add(ug);
			}
		}
		return found;
	}

	/** The quiz as the app reads it (TGuessing): prizeNum = its winners. */
	private static JSONObject guessingView(JSONObject guessing) {
		JSONObject view = (JSONObject) guessing.clone();
		view.put("prizeNum", winners(guessing).size());
		return view;
	}

	/** An answer as the app reads it (TUserGuessing): a winner's prizeMoney is the quiz's money shared. */
	private static JSONObject answerView(JSONObject guessing, JSONObject ug) {
		JSONObject view = (JSONObject) ug.clone();
		List<JSONObject> winners = winners(guessing);
		if (winners.contains(ug)) {
			view.put("prizeMoney", Double.parseDouble(guessing.getString("money")) / winners.size());
		}
		return view;
	}

	/** FINDID + USERID (or ""): DATA {guessing, tUserGuessing (absent when not answered), money}. */
	private static Object getGuessing(Req req) {
		Store store = Server.store();
		JSONObject guessing = store.find("guessings", "findId", req.get("FINDID"));
		if (guessing == null) {
			return Server.code(Server.NO_USER);
		}
		JSONObject data = new JSONObject(true);
		data.put("guessing", guessingView(guessing));
		for (JSONObject ug : store.where("userGuessings", "guessingId", guessing.getString("guessingId"))) {
			if (!req.get("USERID").isEmpty() && req.get("USERID").equals(ug.getString("userId"))) {
				data.put("tUserGuessing", answerView(guessing, ug));
			}
		}
		data.put("money", guessing.getString("money"));
		return Server.ok(data);
	}

	/** GUESSINGID + PAGENO: the winners (TUserGuessing), 10 to a page. */
	private static Object getSuccessUserGuessings(Req req) {
		JSONObject guessing = Server.store().find("guessings", "guessingId", req.get("GUESSINGID"));
		if (guessing == null) {
			return Server.code(Server.NO_USER);
		}
		JSONArray page = new JSONArray();
		for (JSONObject ug : Server.page(winners(guessing), req.getInt("PAGENO", 1), 10)) {
			page.add(answerView(guessing, ug));
		}
		return Server.ok(page);
	}

	/**
	 * GUESSINGID, USERID, APPNAME, PRIZETYPE, ANSWER ("a|b#c"; STARTDATE, ENDDATE: the find's, which the
	 * server keeps itself): keeps the user's answer (state 0, not yet known). 0022 before the quiz's start,
	 * 0023 after its end; 0002 for an unknown user or quiz, an empty answer or a second answer.
	 */
	private static Object setUserGuessing(Req req) {
		Store store = Server.store();
		JSONObject guessing = store.find("guessings", "guessingId", req.get("GUESSINGID"));
		JSONObject user = store.find("users", "userId", req.get("USERID"));
		if (guessing == null || user == null || req.get("ANSWER").isEmpty()) {
			return Server.code(Server.NO_USER);
		}
		String time = outOfTime(guessing.getString("findId"));
		if (time != null) {
			return Server.code(time);
		}
		for (JSONObject ug : store.where("userGuessings", "guessingId", guessing.getString("guessingId"))) {
			if (ug.getString("userId").equals(user.getString("userId"))) {
				return Server.code(Server.NO_USER);
			}
		}
		JSONObject ug = new JSONObject(true);
		ug.put("userGuessingId", store.newId("UG"));
		ug.put("guessingId", guessing.getString("guessingId"));
		ug.put("userId", user.getString("userId"));
		ug.put("appName", req.get("APPNAME"));
		ug.put("imgAddress", user.getString("imgAddress"));
		ug.put("answer", req.get("ANSWER"));
		ug.put("state", 0);
		ug.put("prizeMoney", 0);
		ug.put("prizeType", req.getInt("PRIZETYPE", 0));
		ug.put("tel", "");
		ug.put("userName", "");
		ug.put("aliPly", "");
		ug.put("registerDate", store.now());
		store.add("userGuessings", ug);
		return Server.ok();
	}

	/** GUESSINGID + PAGENO: DATA {usersNum, userGuessings (35 to a page, newest first)}. */
	private static Object getUserGuessings(Req req) {
		JSONObject guessing = Server.store().find("guessings", "guessingId", req.get("GUESSINGID"));
		if (guessing == null) {
			return Server.code(Server.NO_USER);
		}
		List<JSONObject> all = Server.store().where("userGuessings", "guessingId", req.get("GUESSINGID"));
		Collections.reverse(all);
		JSONObject data = new JSONObject(true);
		data.put("usersNum", String.valueOf(all.size()));
		data.put("userGuessings", Server.page(all, req.getInt("PAGENO", 1), 35));
		return Server.ok(data);
	}

	/**
	 * USERGUESSINGID, USERNAME, TEL, ALIPLY (ADDRESS ""): the winner's details for the prize money, once
	 * (state 1 → 3). 0002 for another entry or a missing detail.
	 */
	private static Object updateUserGuessing(Req req) {
		JSONObject ug = Server.store().find("userGuessings", "userGuessingId", req.get("USERGUESSINGID"));
		if (ug == null || ug.getIntValue("state") != 1 || req.get("USERNAME").isEmpty() || req.get("TEL").isEmpty()
				|| req.get("ALIPLY").isEmpty()) {
			return Server.code(Server.NO_USER);
		}
		ug.put("userName", req.get("USERNAME"));
		ug.put("tel", req.get("TEL"));
		ug.put("aliPly", req.get("ALIPLY"));
		ug.put("state", 3);
		return Server.ok();
	}

	/** FINDID + USERID (or ""): DATA {singleGuessing, userSingleGuessing (absent when not guessed)}. */
	private static Object getSingleGuessing(Req req) {
		Store store = Server.store();
		JSONObject sg = store.find("singleGuessings", "findId", req.get("FINDID"));
		if (sg == null) {
			return Server.code(Server.NO_USER);
		}
		JSONObject data = new JSONObject(true);
		data.put("singleGuessing", sg);
		for (JSONObject usg : store.where("userSingleGuessings", "singleGuessingId", sg.getString("singleGuessingId"))) {
			if (!req.get("USERID").isEmpty() && req.get("USERID").equals(usg.getString("userId"))) {
				data.put("userSingleGuessing", usg);
			}
		}
		return Server.ok(data);
	}

	/** SINGLEGUESSINGID + PAGENO: DATA {usersNum, userSingleGuessings (10 to a page, newest first)}. */
	private static Object getUserSingleGuessings(Req req) {
		List<JSONObject> all = Server.store().where("userSingleGuessings", "singleGuessingId", req.get("SINGLEGUESSINGID"));
		Collections.reverse(all);
		JSONObject data = new JSONObject(true);
		data.put("usersNum", String.valueOf(all.size()));
		data.put("userSingleGuessings", Server.page(all, req.getInt("PAGENO", 1), 10));
		return Server.ok(data);
	}

	/**
	 * SINGLEGUESSINGID, USERID, ANSWER ("A2:1B"), APPNAME (FINDID): keeps the user's one guess (state 0).
	 * 0036 when the wheel of the find has no prize left; 0022/0023 outside the find's time; 0002 for an
	 * unknown user or guess, or a second guess.
	 */
	private static Object setUserSingleGuessing(Req req) {
		Store store = Server.store();
		JSONObject sg = store.find("singleGuessings", "singleGuessingId", req.get("SINGLEGUESSINGID"));
		JSONObject user = store.find("users", "userId", req.get("USERID"));
		if (sg == null || user == null || req.get("ANSWER").isEmpty()) {
			return Server.code(Server.NO_USER);
		}
		String time = outOfTime(sg.getString("findId"));
		if (time != null) {
			return Server.code(time);
		}
		for (JSONObject usg : store.where("userSingleGuessings", "singleGuessingId", sg.getString("singleGuessingId"))) {
			if (usg.getString("userId").equals(user.getString("userId"))) {
				return Server.code(Server.NO_USER);
			}
		}
		boolean prizes = false;
		for (JSONObject prize : store.where("drawPrizes", "findId", sg.getString("findId"))) {
			prizes |= prize.getIntValue("stock") > 0;
		}
		if (!prizes) {
			return Server.code(Server.PRIZE_ERROR);
		}
		JSONObject usg = new JSONObject(true);
		usg.put("userSingleGuessingId", store.newId("USG"));
		usg.put("userId", user.getString("userId"));
		usg.put("singleGuessingId", sg.getString("singleGuessingId"));
		usg.put("answer", req.get("ANSWER"));
		usg.put("state", 0);
		usg.put("registerDate", store.now());
		usg.put("appName", req.get("APPNAME"));
		store.add("userSingleGuessings", usg);
		return Server.ok();
	}

	/**
	 * FINDID + USERID: the page of the web game. The game is its host's own content and is not rebuilt; this
	 * plain stand-in tells the app it is loaded (JSInterface.pageLoadOver), hands its state to the app's
	 * share bridge from one button each (shareGr, askFriend, shareReward) and defines the toAward() that
	 * the app calls after a share (it does nothing). The state has the keys the app reads: USERNAME, AVATOR
	 * (the avatar's full address), INTEGRAL and USERID from the user, GUESSINGGAMEID from the game and the
	 * game's own figures (RESIDUEDEGREE, PERSONAL, CUMULATIVE, ANSWERNUM, HIGHESTSCORE, AGGREGATESCORE) 0.
	 * null (404) for an unknown game or user.
	 */
	private static Object gamePage(Req req) {
		Store store = Server.store();
		JSONObject game = store.find("guessingGames", "findId", req.get("FINDID"));
		JSONObject user = store.find("users", "userId", req.get("USERID"));
		if (game == null || user == null) {
			return null;
		}
		JSONObject state = new JSONObject(true);
		state.put("USERNAME", user.getString("name"));
		state.put("AVATOR", "http://" + req.host + "/SKZQ/getImage?IMGADDRESS=" + user.getString("imgAddress"));
		for (String key : new String[] { "RESIDUEDEGREE", "PERSONAL", "CUMULATIVE", "ANSWERNUM", "HIGHESTSCORE", "AGGREGATESCORE" }) {
			state.put(key, "0");
		}
		state.put("INTEGRAL", String.valueOf(user.getIntValue("integral")));
		state.put("GUESSINGGAMEID", game.getString("guessingGameId"));
		state.put("USERID", user.getString("userId"));
		return "<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>"
				+ "<button onclick='share(\"shareGr\")'>晒成绩</button><button onclick='share(\"askFriend\")'>求助好友</button>"
				+ "<button onclick='share(\"shareReward\")'>分享领奖</button><script>\n"
				+ "var state = " + JSON.toJSONString(state, SerializerFeature.BrowserSecure) + ";\n"
				+ "function share(f) { JSInterface[f](JSON.stringify(state)); }\n"
				+ "function toAward() {}\n"
				+ "JSInterface.pageLoadOver();\n</script></body></html>";
	}

	/** GUESSINGGAMEID + USERID: records the user's share of the web game; 0002 for an unknown game or user. */
	private static Object shareSuccess(Req req) {
		Store store = Server.store();
		if (store.find("guessingGames", "guessingGameId", req.get("GUESSINGGAMEID")) == null
				|| store.find("users", "userId", req.get("USERID")) == null) {
			return Server.code(Server.NO_USER);
		}
		JSONObject share = new JSONObject(true);
		share.put("guessingGameId", req.get("GUESSINGGAMEID"));
		share.put("userId", req.get("USERID"));
		share.put("shareDate", store.now());
		store.add("guessingGameShares", share);
		return Server.ok();
	}
}
