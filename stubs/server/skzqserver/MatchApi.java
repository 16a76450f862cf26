package skzqserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): matches, leagues,
 * standings and player rankings (match/*). Leagues are the data set "leagues" ({leagueId, leagueName, type
 * (1 = cup), competitionSeason}), matches "matches" (TMatch properties: state 0 not started, 1 live, 2
 * finished; a cup's group matches have a groupName, its knock-out matches none). All answers are worked
 * out from the matches:
 * <ul>
 * <li>the schedule by page (split at the start of today) and by round, and the matches of a day;</li>
 * <li>the tables from the finished matches (3 points a win, 1 a draw; then goal difference, goals);</li>
 * <li>the player lists from the events of the matches begun (imgText: "side,x,player,type#minute", side h
 * home or a away, type g goal, y yellow card, r red card, u came on, d went off; for a goal the second
 * field names the player who gave the assist, or is "点球" for a penalty, or "x") and from their line-ups
 * (homeplayerinfo/awayplayerinfo "number,name,position|...": the first ten started);</li>
 * <li>a match's history from the other matches of the two teams.</li>
 * </ul>
 * Days are China days.
 */
public class MatchApi {

	private static final TimeZone CHINA = TimeZone.getTimeZone("GMT+8");
	private static final String PENALTY = "点球";

	static void register(Map<String, Server.Call> routes) {
		routes.put("match/getMatchsByPageNum", MatchApi::byPage);
		routes.put("match/getMatchById", MatchApi::byId);
		routes.put("match/getAllLeagues",
				req -> Server.ok(Server.page(Server.store().list("leagues"), req.getInt("PAGENO", 1), 10)));
		routes.put("match/getIntegrals", MatchApi::integrals);
		routes.put("match/getSchedule", MatchApi::schedule);
		routes.put("match/getShoot", req -> Server.ok(players(leagueMatches(req), "goalNum")));
		routes.put("match/getAssists", req -> Server.ok(players(leagueMatches(req), "assistNum")));
		routes.put("match/getCard", req -> Server.ok(players(leagueMatches(req), "redCardNum")));
		routes.put("match/getTeamIntegrals", req -> Server.ok(table(finished(leagueMatches(req)))));
		routes.put("match/getPersonalDatas", req -> Server.ok(players(leagueMatches(req), "goalNum")));
		routes.put("match/getMatchWithSign", MatchApi::ofDay);
	}

	/** All matches, earliest first. */
	private static List<JSONObject> matches(Predicate<JSONObject> which) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = Server.store().list("matches");
		for (int i = 0; i < all.size(); i++) {
			if (which.test(all.getJSONObject(i))) {
				found.add(all.getJSONObject(i));
			}
		}
		found.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("matchDate")));
		return found;
	}

	/** LEAGUENAME (and COMPETITIONSEASON when sent): the league's matches, earliest first. */
	private static List<JSONObject> leagueMatches(Req req) {
		return matches(m -> req.get("LEAGUENAME").equals(m.getString("leagueName"))
				&& (req.get("COMPETITIONSEASON").isEmpty()
						|| req.get("COMPETITIONSEASON").equals(m.getString("competitionSeason"))));
	}

	private static List<JSONObject> finished(List<JSONObject> matches) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : matches) {
			if (m.getIntValue("state") == 2) {
				found.add(m);
			}
		}
		return found;
	}

	private static String day(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(CHINA);
		return format.format(new Date(time));
	}

	/**
	 * PAGENUM + PAGESIZE: page 1 is the first PAGESIZE matches from the start of today on, pages 2, 3 ...
	 * the later ones; page -1 (or 0) is the PAGESIZE matches just before page 1, pages -2, -3 ... the
	 * earlier ones, each of them latest first.
	 */
	private static Object byPage(Req req) {
		List<JSONObject> all = matches(m -> true);
		int size = req.getInt("PAGESIZE", 20);
		int page = req.getInt("PAGENUM", 1);
		String today = day(Server.store().now());
		int split = 0;
		while (split < all.size() && day(all.get(split).getLongValue("matchDate")).compareTo(today) < 0) {
			split++;
		}
		int from = page >= 1 ? split + (page - 1) * size : split - Math.max(1, -page) * size;
		List<JSONObject> found = new ArrayList<JSONObject>(
				all.subList(Math.max(0, Math.min(from, all.size())), Math.max(0, Math.min(from + size, all.size()))));
		if (page <= 0) {
			Collections.reverse(found);
		}
		return Server.ok(found);
	}

	/** LEAGUEID + MATCHDATE (yyyy-MM-dd): the league's matches of that day. */
	private static Object ofDay(Req req) {
		return Server.ok(matches(m -> req.get("LEAGUEID").equals(m.getString("leagueId"))
				&& day(m.getLongValue("matchDate")).equals(req.get("MATCHDATE"))));
	}

	/** LEAGUENAME + PAGENUM: the PAGENUM-th round of the league (rounds in the order they begin). */
	private static Object schedule(Req req) {
		Map<String, List<JSONObject>> rounds = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject m : leagueMatches(req)) {
			rounds.computeIfAbsent(m.getString("rounds"), r -> new ArrayList<JSONObject>()).add(m);
		}
		List<String> names = new ArrayList<String>(rounds.keySet());
		int page = req.getInt("PAGENUM", 1);
		JSONObject answer = Server.ok(new JSONArray());
		if (page >= 1 && page <= names.size()) {
			answer.put("DATA", rounds.get(names.get(page - 1)));
			answer.put("ROUNDS", roundName(names.get(page - 1)));
		}
		answer.put("HASMORE", page < names.size());
		return answer;
	}

	private static String roundName(String rounds) {
		return rounds.matches("\\d+") ? "第" + rounds + "轮" : rounds;
	}

	/**
	 * LEAGUENAME + TYPE: a league's table (TMatchIntegral rows); for a cup (TYPE 1) {"teamIntegrals": a
	 * table per group, "elimination": the knock-out matches per round, latest round and match first,
	 * "preliminary": ""} (CupMatchDetail).
	 */
	private static Object integrals(Req req) {
		List<JSONObject> matches = leagueMatches(req);
		if (matches.isEmpty()) {
			return Server.ok(new JSONArray());
		}
		if (!"1".equals(req.get("TYPE"))) {
			return Server.ok(table(finished(matches)));
		}
		Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
		Map<String, List<JSONObject>> rounds = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject m : matches) {
			String group = m.getString("groupName");
			if (group == null || group.isEmpty()) {
				rounds.computeIfAbsent(m.getString("rounds"), r -> new ArrayList<JSONObject>()).add(0, m);
			} else {
				groups.computeIfAbsent(group, g -> new ArrayList<JSONObject>()).add(m);
			}
		}
		JSONArray teamIntegrals = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> group : groups.entrySet()) {
			JSONObject detail = new JSONObject(true);
			detail.put("GROUPNAME", group.getKey());
			detail.put("INTEGRALS", table(group.getValue()));
			teamIntegrals.add(detail);
		}
		JSONArray elimination = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> round : rounds.entrySet()) {
			JSONObject detail = new JSONObject(true);
			detail.put("ROUNDS", roundName(round.getKey()));
			detail.put("MATCHS", round.getValue());
			elimination.add(0, detail);
		}
		JSONObject cup = new JSONObject(true);
		cup.put("preliminary", "");
		cup.put("elimination", elimination.isEmpty() ? "" : elimination);
		cup.put("teamIntegrals", teamIntegrals.isEmpty() ? "" : teamIntegrals);
		return Server.ok(cup);
	}

	/**
	 * The table of the teams of the matches from their finished ones: points, then goal difference, then
	 * goals scored, then name.
	 */
	private static List<JSONObject> table(List<JSONObject> matches) {
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		for (JSONObject m : matches) {
			JSONObject home = row(rows, m.getString("teamName"), m.getString("logoAddress"));
			JSONObject away = row(rows, m.getString("toTeamName"), m.getString("toLogoAddress"));
			if (m.getIntValue("state") == 2) {
				result(home, m.getIntValue("score"), m.getIntValue("toScore"));
				result(away, m.getIntValue("toScore"), m.getIntValue("score"));
			}
		}
		List<JSONObject> table = new ArrayList<JSONObject>(rows.values());
		table.sort(Comparator.comparingInt((JSONObject r) -> -r.getIntValue("integral"))
				.thenComparingInt(r -> r.getIntValue("fumbleNum") - r.getIntValue("goalInNum"))
				.thenComparingInt(r -> -r.getIntValue("goalInNum"))
				.thenComparing(r -> r.getString("teamName")));
		for (int i = 0; i < table.size(); i++) {
			table.get(i).put("ranking", i + 1);
		}
		return table;
	}

	private static JSONObject row(Map<String, JSONObject> rows, String team, String logo) {
		return rows.computeIfAbsent(team, t -> {
			JSONObject row = new JSONObject(true);
			row.put("teamName", t);
			row.put("logoAddress", logo);
			for (String key : new String[] { "winNum", "drawNum", "loseNum", "goalInNum", "fumbleNum", "integral" }) {
				row.put(key, 0);
			}
			row.put("type", 0);
			return row;
		});
	}

	private static void result(JSONObject row, int scored, int conceded) {
		String key = scored > conceded ? "winNum" : scored == conceded ? "drawNum" : "loseNum";
		row.put(key, row.getIntValue(key) + 1);
		row.put("goalInNum", row.getIntValue("goalInNum") + scored);
		row.put("fumbleNum", row.getIntValue("fumbleNum") + conceded);
		row.put("integral", row.getIntValue("integral") + (scored > conceded ? 3 : scored == conceded ? 1 : 0));
	}

	/**
	 * The players (TPersonalData) with a count of the key from the events of the matches begun, most
	 * first: goalNum (then fewer penaltyNum first), assistNum, or redCardNum (then yellowCardNum);
	 * outNum is the matches each played in (started or came on).
	 */
	private static List<JSONObject> players(List<JSONObject> matches, String key) {
		Map<String, JSONObject> players = new LinkedHashMap<String, JSONObject>();
		for (JSONObject m : matches) {
			if (m.getIntValue("state") == 0) {
				continue;
			}
			List<String> played = new ArrayList<String>();
			for (String side : new String[] { "h", "a" }) {
				String lineUp = m.getString("h".equals(side) ? "homeplayerinfo" : "awayplayerinfo");
				String[] entries = lineUp == null || lineUp.isEmpty() ? new String[0] : lineUp.split("\\|");
				for (int i = 0; i < Math.min(10, entries.length); i++) {
					appear(player(players, m, side, entries[i].split(",")[1]), played);
				}
			}
			String events = m.getString("imgText");
			for (String event : events == null || events.isEmpty() ? new String[0] : events.split("\\|")) {
				String[] fields = event.split(",");
				String type = fields[3].split("#")[0];
				JSONObject player = player(players, m, fields[0], fields[2]);
				if (!"d".equals(type)) {
					appear(player, played);
				}
				if ("g".equals(type)) {
					count(player, "goalNum");
					if (PENALTY.equals(fields[1])) {
						count(player, "penaltyNum");
					} else if (!"x".equals(fields[1]) && !fields[1].isEmpty()) {
						appear(player(players, m, fields[0], fields[1]), played);
						count(player(players, m, fields[0], fields[1]), "assistNum");
					}
				} else if ("y".equals(type)) {
					count(player, "yellowCardNum");
				} else if ("r".equals(type)) {
					count(player, "redCardNum");
				}
			}
		}
		String second = "redCardNum".equals(key) ? "yellowCardNum" : key;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : players.values()) {
			if (p.getIntValue(key) + p.getIntValue(second) > 0) {
				found.add(p);
			}
		}
		found.sort(Comparator.comparingInt((JSONObject p) -> -p.getIntValue(key))
				.thenComparingInt(p -> "goalNum".equals(key) ? p.getIntValue("penaltyNum") : -p.getIntValue(second))
				.thenComparing(p -> p.getString("name")));
		return found;
	}

	/** The player of the side ("h" home, else away) of the match, made with zero counts. */
	private static JSONObject player(Map<String, JSONObject> players, JSONObject match, String side, String name) {
		String team = match.getString("h".equals(side) ? "teamName" : "toTeamName");
		return players.computeIfAbsent(team + "," + name, k -> {
			JSONObject p = new JSONObject(true);
			p.put("name", name);
			p.put("teamName", team);
			p.put("logoAddress", match.getString("h".equals(side) ? "logoAddress" : "toLogoAddress"));
			for (String key : new String[] { "outNum", "goalNum", "penaltyNum", "assistNum", "yellowCardNum", "redCardNum" }) {
				p.put(key, 0);
			}
			return p;
		});
	}

	/** Counts the match once among the player's appearances. */
	private static void appear(JSONObject player, List<String> played) {
		String key = player.getString("teamName") + "," + player.getString("name");
		if (!played.contains(key)) {
			played.add(key);
			count(player, "outNum");
		}
	}

	private static void count(JSONObject player, String key) {
		player.put(key, player.getIntValue(key) + 1);
	}

	/**
	 * MATCHID + TYPE: live {video, liveText, livingName, livingUrl, score, toScore}; data (the statistics)
	 * and situation (formations, events, line-ups): the match (TMatch); history (THistory). 0002 for no
	 * such match.
	 */
	private static Object byId(Req req) {
		JSONObject match = Server.store().find("matches", "matchId", req.get("MATCHID"));
		if (match == null) {
			return Server.code(Server.NO_USER);
		}
		switch (req.get("TYPE")) {
		case "live":
			JSONObject live = new JSONObject(true);
			for (String key : new String[] { "video", "liveText", "livingName", "livingUrl", "score", "toScore" }) {
				live.put(key, match.getString(key) == null ? "" : match.getString(key));
			}
			return Server.ok(live);
		case "history":
			return Server.ok(history(match));
		case "situation":
			JSONObject situation = (JSONObject) match.clone();
			for (String key : new String[] { "formation", "toFormation", "imgText", "homeplayerinfo", "awayplayerinfo" }) {
				situation.put(key, match.getString(key) == null ? "" : match.getString(key));
			}
			return Server.ok(situation);
		default:
			return Server.ok(match);
		}
	}

	/**
	 * The two teams' earlier meetings (vshistory), their finished matches before this one
	 * (homehistory/awayhistory) and their matches after it not yet finished (homeFuture/awayFuture), at
	 * most five each, latest past and earliest future first; home and away lists have the same length
	 * (the app reads them in pairs). Records "league,yyyy-MM-dd,home,score (VS before the start),away".
	 */
	private static JSONObject history(JSONObject match) {
		String home = match.getString("teamName");
		String away = match.getString("toTeamName");
		long date = match.getLongValue("matchDate");
		List<JSONObject> before = finished(matches(m -> m.getLongValue("matchDate") < date));
		Collections.reverse(before);
		List<JSONObject> after = matches(m -> m.getLongValue("matchDate") > date && m.getIntValue("state") != 2);
		JSONObject history = new JSONObject(true);
		history.put("vshistory", records(before, m -> plays(m, home) && plays(m, away), 5));
		int recent = Math.min(5, Math.min(count(before, home), count(before, away)));
		history.put("homehistory", records(before, m -> plays(m, home), recent));
		history.put("awayhistory", records(before, m -> plays(m, away), recent));
		int future = Math.min(5, Math.min(count(after, home), count(after, away)));
		history.put("homeFuture", records(after, m -> plays(m, home), future));
		history.put("awayFuture", records(after, m -> plays(m, away), future));
		history.put("homeTeam", home);
		history.put("awayTeam", away);
		return history;
	}

	private static boolean plays(JSONObject match, String team) {
		return team.equals(match.getString("teamName")) || team.equals(match.getString("toTeamName"));
	}

	private static int count(List<JSONObject> matches, String team) {
		int n = 0;
		for (JSONObject m : matches) {
			n += plays(m, team) ? 1 : 0;
		}
		return n;
	}

	private static String records(List<JSONObject> matches, Predicate<JSONObject> which, int max) {
		List<String> records = new ArrayList<String>();
		for (JSONObject m : matches) {
			if (records.size() < max && which.test(m)) {
				records.add(m.getString("leagueName") + "," + day(m.getLongValue("matchDate")) + ","
						+ m.getString("teamName") + ","
						+ (m.getIntValue("state") == 0 ? "VS" : m.getIntValue("score") + ":" + m.getIntValue("toScore")) + ","
						+ m.getString("toTeamName"));
			}
		}
		return String.join("|", records);
	}
}
