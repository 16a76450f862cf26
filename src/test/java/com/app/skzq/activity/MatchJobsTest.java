/*
 * Runs MainMatchActivity's schedule, its data tab's league pages, and MatchDetailActivity under
 * Robolectric against the test server, reading rows straight from list adapters. Every activity
 * built through open is added to opened, and tearDown pauses, stops and destroys each one, which
 * ends timers such as the live page's poll. saveAndEnd removes the last-opened activity and
 * returns its saved Bundle, so a test can recreate the screen from it. Tests change the shared
 * Store's match records in place by clearing lists, editing fields or adding clones, and restore
 * them in finally blocks.
 */
package com.app.skzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.TestServer;
import com.app.skzq.bean.TMatch;
import com.app.skzq.fragment.MatchDataFragment;
import com.app.skzq.fragment.MatchDataLeagueFragment;
import com.app.skzq.fragment.MatchDetailLiveFragment;
import com.app.skzq.fragment.MatchDetailNewDataFragment;
import com.app.skzq.fragment.MatchDetailProspectFragment;
import com.app.skzq.fragment.MatchDetailResultFragment;
import com.app.skzq.view.PullToRefreshView;

import skzqserver.Server;

/** J28-J30: the match schedule, league data and a match's details, from MainMatchActivity, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {

	/**
	 * Kept in opening order, because saveAndEnd ends the last one.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		TestServer.start();
		// The static screen width is set before any screen is built.
		WelcomeActivity.screenWidth = 1080;
		// the league pages load only while their pager is not scrolling (kept in a static)
		new MatchDataFragment().setScrolled(false);
	}

	/** Match details poll on a timer until they are destroyed. */
	@After
	public void tearDown() {
		// Only controllers still in opened are torn down; saveAndEnd has already destroyed the
		// ones it removed.
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		return open(type, intent, null);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent, Bundle state) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// setup(state) creates the activity from a saved Bundle, the way the system recreates a
		// screen.
		opened.add(state == null ? c.setup() : c.setup(state));
		return c.get();
	}

	/** Saves the state of the screen opened last and ends it, as the system does before it creates the screen again. */
	private Bundle saveAndEnd() {
		TestServer.waitForAnswers();
		Bundle state = new Bundle();
		// The controller is taken out of opened so tearDown does not destroy it a second time. Its
		// state is saved before it is paused, stopped and destroyed.
		opened.remove(opened.size() - 1).saveInstanceState(state).pause().stop().destroy();
		return state;
	}

	// ---- reading the screens ----

	private static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		// Returns "" when the row has no view with that id, whereas the Activity overload below
		// throws.
		return view == null ? "" : view.getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list once the screen shows it. */
	private static ListView list(Activity a, int id) {
		// Pages are inflated after their data arrives, so the view can be missing at first.
		TestServer.waitFor(() -> a.findViewById(id) != null);
		return (ListView) a.findViewById(id);
	}

	/** The view of the screen's page (fragment) of the type, once it has one. */
	private static View page(FragmentActivity a, Class<? extends Fragment> type) {
		// Waits for a fragment of the type to exist and to have a view, then uses the first one
		// found.
		TestServer.waitFor(() -> !fragments(a.getSupportFragmentManager(), type).isEmpty()
				&& fragments(a.getSupportFragmentManager(), type).get(0).getView() != null);
		return fragments(a.getSupportFragmentManager(), type).get(0).getView();
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static int rows(ListView list) {
		// A missing list or adapter counts as 0 rows, so this can be used in wait conditions
		// before anything has loaded.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows(list); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	private static <F extends Fragment> List<F> fragments(FragmentManager fm, Class<F> type) {
		List<F> found = new ArrayList<F>();
		// getFragments can return null, which is treated as no fragments.
		for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
			if (type.isInstance(f)) {
				found.add(type.cast(f));
			}
		}
		return found;
	}

	private static JSONObject match(String id) {
		return Server.store().find("matches", "matchId", id);
	}

	/** The intent a schedule row opens for the match. */
	private static Intent detailIntent(String id) {
		// Builds the same "match" extra a schedule row sends: the Store record turned into a
		// serializable TMatch through JSON.
		return new Intent().putExtra("match", JSON.parseObject(match(id).toJSONString(), TMatch.class));
	}

	// ---- J28 the schedule by date and by page ----

	@Test
	public void scheduleByDateAndPage() {
		MainMatchActivity main = open(MainMatchActivity.class, new Intent());
		ListView list = (ListView) main.findViewById(R.id.matchSchedule_schedule_lv);
		TestServer.waitFor(() -> rows(list) > 0);
		// page 1: the matches from today on, earliest first; the live match shows its score
		TMatch first = (TMatch) list.getAdapter().getItem(0);
		// The first page starts with M7, the live match, which shows its current score and its
		// league with the round.
		assertEquals("M7", first.getMatchId());
		assertEquals("0 — 1", text(row(list, 0), R.id.itemMatchSchedule_state_tv));
		assertEquals("中超-3", text(row(list, 0), R.id.itemMatchSchedule_league_tv));
		// The number of rows on the first page, used to find where the earlier matches were
		// inserted.
		int today = rows(list);
		// one date header per day that has matches
		Set<String> days = new HashSet<String>();
		int headers = 0;
		// Each row's date is no earlier than the first row's. The visible date headers are counted
		// against the distinct days, formatted as yyyyMMdd in the default time zone.
		for (int i = 0; i < today; i++) {
			TMatch m = (TMatch) list.getAdapter().getItem(i);
			assertFalse(m.getMatchDate().getTime() < first.getMatchDate().getTime());
			days.add(new java.text.SimpleDateFormat("yyyyMMdd").format(m.getMatchDate()));
			headers += row(list, i).findViewById(R.id.itemMatchSchedule_date_tv).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(days.size(), headers);

		// pull down: the earlier matches above, latest just above today's; then nothing more
		PullToRefreshView pull = (PullToRefreshView) main.findViewById(R.id.matchSchedule_refreshView);
		// Pulling down by 1000 px loads earlier matches above the current ones.
		pull(pull, 1000);
		TestServer.waitFor(() -> rows(list) > today);
		// With earlier rows added at the top, row "earlier" is M7 again, the row above it is M5,
		// and row 0 is A1.
		int earlier = rows(list) - today;
		assertEquals("M7", ((TMatch) list.getAdapter().getItem(earlier)).getMatchId());
		assertEquals("M5", ((TMatch) list.getAdapter().getItem(earlier - 1)).getMatchId());
		assertEquals("A1", ((TMatch) list.getAdapter().getItem(0)).getMatchId());
		assertEquals("0 — 0", text(row(list, earlier - 2), R.id.itemMatchSchedule_state_tv));
		assertEquals(View.VISIBLE, row(list, earlier - 1).findViewById(R.id.itemMatchSchedule_end_tv).getVisibility());
		pull(pull, 1000);
		pull(pull, 1000);
		// Further pulls down end with the toast saying there is nothing more.
		assertEquals("没有内容了", ShadowToast.getTextOfLatestToast());
		// pull up: no later page
		ShadowToast.reset();
		pull(pull, -1000);
		pull(pull, -1000);
		assertEquals("没有内容了", ShadowToast.getTextOfLatestToast());
		// By now every match in the Store is listed.
		assertEquals(Server.store().list("matches").size(), rows(list));

		// a row opens the match's details
		shadowOf(list).performItemClick(earlier);
		// The row tapped is M7's.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MatchDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("M7", ((TMatch) next.getSerializableExtra("match")).getMatchId());
	}

	/** Scrolls the list to its top (down &gt; 0) or bottom, pulls it on with a finger and waits until it has loaded. */
	private static void pull(PullToRefreshView view, int down) {
		// The test treats child 0 as the header, child 1 as the list and child 2 as the footer.
		ListView list = (ListView) view.getChildAt(1);
		// The list is first brought to the edge the drag starts from: the top for a pull down, the
		// bottom for a pull up.
		list.setSelection(down > 0 ? 0 : rows(list) - 1);
		TestServer.waitFor(() -> down > 0 ? list.getFirstVisiblePosition() == 0 : list.getLastVisiblePosition() == rows(list) - 1);
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The finger goes down at y 0, moves 20 px in the pull's direction, moves to the full
		// distance and lifts there. For down = -1000 that is 0, -20, -1000, -1000.
		int[] ys = { 0, Integer.signum(down) * 20, down, down };
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++) {
			// All four events share one timestamp and x = 100.
			MotionEvent event = MotionEvent.obtain(time, time, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		TextView header = (TextView) view.getChildAt(0);
		TextView footer = (TextView) view.getChildAt(2);
		// The pull is treated as done once the header and footer both show their idle labels
		// again.
		TestServer.waitFor(() -> "下拉刷新".equals(header.getText().toString()) && "上拉加载更多".equals(footer.getText().toString()));
	}

	@Test
	public void scheduleWithoutMatchesFromToday() {
		// kept is a copy of the list's contents, so the same list object can be refilled in
		// finally.
		JSONArray all = Server.store().list("matches");
		List<Object> kept = new ArrayList<Object>(all);
		try {
			// Only matches in state 2 stay, so there is nothing from today on, and the screen
			// shows its failure view with no rows.
			all.removeIf(m -> ((JSONObject) m).getIntValue("state") != 2);
			MainMatchActivity main = open(MainMatchActivity.class, new Intent());
			TestServer.waitFor(() -> main.findViewById(R.id.matchSchedule_failure_ll).getVisibility() == View.VISIBLE
					&& text(main, R.id.matchSchedule_failure_tv).equals("暂时没有内容"));
			assertEquals(0, rows((ListView) main.findViewById(R.id.matchSchedule_schedule_lv)));
		} finally {
			all.clear();
			all.addAll(kept);
		}
	}

	// ---- J29 league data ----

	/** MainMatchActivity's data tab, with the league pages loaded. */
	private List<MatchDataLeagueFragment> leagues(MainMatchActivity main) {
		main.findViewById(R.id.commonMenuHead_matchTitleData_tv).performClick();
		// One league page and one tab are expected for each league in the Store.
		int n = Server.store().list("leagues").size();
		TestServer.waitFor(() -> main.findViewById(R.id.matchData_navigationBar_ll) != null);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.matchData_navigationBar_ll);
		// the league pages are the data page's own (child) pages
		FragmentManager data = fragments(main.getSupportFragmentManager(), MatchDataFragment.class).get(0).getChildFragmentManager();
		TestServer.waitFor(() -> tabs.getChildCount() == n && fragments(data, MatchDataLeagueFragment.class).size() == n);
		assertEquals("中超", ((TextView) tabs.getChildAt(0)).getText().toString());
		List<MatchDataLeagueFragment> leagues = fragments(data, MatchDataLeagueFragment.class);
		// Only the first two pages are waited for: the league and the cup that the tests use.
		TestServer.waitFor(() -> leagues.get(0).getView() != null && leagues.get(1).getView() != null);
		return leagues;
	}

	/** Taps the league page's sub-tab (0 schedule, 1 table, 2 scorers, 3 assists, 4 cards) and waits for its list. */
	private static ListView subTab(MatchDataLeagueFragment league, int tab, int listId) {
		((ViewGroup) league.getView().findViewById(R.id.matchDataLeague_navigationBar_ll)).getChildAt(tab).performClick();
		// Carries out the sub-tab's fragment change straight away, before the search for its list.
		league.getChildFragmentManager().executePendingTransactions();
		List<View> found = new ArrayList<View>();
		// More than one shown list can carry the id, so the last one in tree order that has rows
		// is taken.
		TestServer.waitFor(() -> {
			found.clear();
			collect(league.getView(), listId, found);
			return !found.isEmpty() && rows((ListView) found.get(found.size() - 1)) > 0;
		});
		return (ListView) found.get(found.size() - 1);
	}

	private static void collect(View v, int id, List<View> found) {
		// Depth-first search that keeps only views that are shown.
		if (v.getId() == id && v.isShown()) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	@Test
	public void leagueData() {
		MainMatchActivity main = open(MainMatchActivity.class, new Intent());
		MatchDataLeagueFragment league = leagues(main).get(0);
		// schedule by round, from the first
		View page = league.getView();
		// The schedule opens at round 1, with 3 matches, and its back arrow cannot be clicked.
		TestServer.waitFor(() -> "第1轮".equals(text(page, R.id.tv_matchdata_round)));
		ListView round = (ListView) page.findViewById(R.id.lv_matchdata_schedule);
		assertEquals(3, rows(round));
		assertFalse(page.findViewById(R.id.tv_matchdata_before).isClickable());
		// Steps forward to round 4, the last round, where M10 is first and only the back arrow can
		// be clicked.
		for (int r = 2; r <= 4; r++) {
			page.findViewById(R.id.tv_matchdata_after).performClick();
			String label = "第" + r + "轮";
			TestServer.waitFor(() -> label.equals(text(page, R.id.tv_matchdata_round)));
		}
		assertEquals("M10", ((TMatch) round.getAdapter().getItem(0)).getMatchId());
		assertFalse(page.findViewById(R.id.tv_matchdata_after).isClickable());
		assertTrue(page.findViewById(R.id.tv_matchdata_before).isClickable());
		// A schedule row opens the details of its match.
		shadowOf(round).performItemClick(0);
		assertEquals("M10", ((TMatch) shadowOf(main).getNextStartedActivity().getSerializableExtra("match")).getMatchId());

		// the table from the finished matches: 3 points a win, 1 a draw
		ListView table = subTab(league, 1, R.id.lv_matchdata_points);
		// In the table, the leader's 6 points come from 2 played matches, so two wins at 3 points
		// each. The second team's 4 points from 2 matches are a win and a draw (3 + 1).
		assertEquals(List.of("广州恒大", "天津泰达", "北京国安", "江苏苏宁", "上海上港", "山东鲁能"),
				column(table, R.id.itemRankingListTeamRanking_teamName_text));
		assertEquals(List.of("6", "4", "3", "2", "1", "0"), column(table, R.id.itemRankingListTeamRanking_integral_text));
		assertEquals("5/1", text(row(table, 0), R.id.itemRankingListTeamRanking_goalAndLost_text));
		assertEquals("2", text(row(table, 1), R.id.itemRankingListTeamRanking_ranking_text));
		assertEquals("2", text(row(table, 1), R.id.itemRankingListTeamRanking_count_text));
		// scorers, assists and cards from the events
		ListView scorers = subTab(league, 2, R.id.lv_matchdata_points);
		assertEquals(List.of("吴军", "罗勇", "何辉", "孙涛", "徐洋"), column(scorers, R.id.tv_matchdata_playername));
		assertEquals(List.of("2", "2", "1", "1", "1"), column(scorers, R.id.tv_matchdata_goals_first));
		assertEquals("1", text(row(scorers, 1), R.id.tv_matchdata_goals_second));
		assertEquals("2", text(row(scorers, 0), R.id.tv_matchdata_playercount));
		assertEquals("黄辉", text(row(subTab(league, 3, R.id.lv_matchdata_points), 0), R.id.tv_matchdata_playername));
		ListView cards = subTab(league, 4, R.id.lv_matchdata_points);
		assertEquals(List.of("罗洋", "何斌", "张洋", "赵亮", "郭亮"), column(cards, R.id.tv_matchdata_playername));
		assertEquals("山东鲁能", text(row(cards, 0), R.id.tv_matchdata_teamname));
	}

	@Test
	public void scheduleReloadStartsAtRoundOne() {
		MainMatchActivity main = open(MainMatchActivity.class, new Intent());
		View page = leagues(main).get(0).getView();
		TestServer.waitFor(() -> "第1轮".equals(text(page, R.id.tv_matchdata_round)));
		page.findViewById(R.id.tv_matchdata_after).performClick();
		TestServer.waitFor(() -> "第2轮".equals(text(page, R.id.tv_matchdata_round)));
		// the next round comes back empty: the page offers a reload, which shows round 1
		JSONArray all = Server.store().list("matches");
		List<Object> kept = new ArrayList<Object>(all);
		try {
			all.clear();
			page.findViewById(R.id.tv_matchdata_after).performClick();
			TestServer.waitFor(() -> page.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		} finally {
			all.clear();
			all.addAll(kept);
		}
		// The reload starts again at round 1, with the back arrow disabled, rather than at the
		// round that failed.
		page.findViewById(R.id.rl_nodata).performClick();
		TestServer.waitFor(() -> "第1轮".equals(text(page, R.id.tv_matchdata_round)));
		assertFalse(page.findViewById(R.id.tv_matchdata_before).isClickable());
		page.findViewById(R.id.tv_matchdata_after).performClick();
		TestServer.waitFor(() -> "第2轮".equals(text(page, R.id.tv_matchdata_round)));
	}

	@Test
	public void leagueDataAfterRecreate() {
		// the system creates the screen again from its saved state: the league page shows its table
		subTab(leagues(open(MainMatchActivity.class, new Intent())).get(0), 1, R.id.lv_matchdata_points);
		MainMatchActivity main = open(MainMatchActivity.class, new Intent(), saveAndEnd());
		List<View> found = new ArrayList<View>();
		// Anywhere in the recreated screen, a table with 6 rows has to load again.
		TestServer.waitFor(() -> {
			found.clear();
			collect(main.getWindow().getDecorView(), R.id.lv_matchdata_points, found);
			return !found.isEmpty() && rows((ListView) found.get(0)) == 6;
		});
		// the data tab tapped then: its pager shows league pages of its own
		main.findViewById(R.id.commonMenuHead_matchTitleData_tv).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		// The last MatchDataFragment is the one to check, since the recreated screen can hold more
		// than one.
		List<MatchDataFragment> data = fragments(main.getSupportFragmentManager(), MatchDataFragment.class);
		TestServer.waitFor(() -> {
			found.clear();
			collect(data.get(data.size() - 1).getView(), R.id.matchDataLeague_navigationBar_ll, found);
			return !found.isEmpty();
		});
	}

	/** The cup's table in the data tab of the match screen, its first round shown. */
	private ListView cupTableRows(MainMatchActivity main) {
		List<MatchDataLeagueFragment> leagues = leagues(main);
		((ViewGroup) main.findViewById(R.id.matchData_navigationBar_ll)).getChildAt(1).performClick();
		MatchDataLeagueFragment cup = leagues.get(1);
		TestServer.waitFor(() -> cup.getView() != null && "第1轮".equals(text(cup.getView(), R.id.tv_matchdata_round)));
		return subTab(cup, 1, R.id.lv_matchdata_points);
	}

	@Test
	public void cupTable() {
		// the cup: its knock-out tie (two legs and their total), then the group's table
		ListView rows = cupTableRows(open(MainMatchActivity.class, new Intent()));
		// The cup table has 9 rows: a round header, the total row, the two legs, the group header,
		// and then 9 - 5 = 4 team rows.
		assertEquals("八强", text(row(rows, 0), R.id.tv_matchpoint_date));
		assertEquals("总分", text(row(rows, 1), R.id.tv_matchpoint_date));
		assertEquals("VS", text(row(rows, 1), R.id.tv_matchpoints_score));
		assertEquals("广州恒大", text(row(rows, 2), R.id.tv_matchpoints_hometeam));
		assertEquals("悉尼FC", text(row(rows, 3), R.id.tv_matchpoints_hometeam));
		assertEquals("A组", text(row(rows, 4), R.id.itemRankingListTeamRanking_teamName_text));
		assertEquals("广州恒大", text(row(rows, 5), R.id.itemRankingListTeamRanking_teamName_text));
		assertEquals("3/2", text(row(rows, 5), R.id.itemRankingListTeamRanking_goalAndLost_text));
		assertEquals(9, rows(rows));
	}

	@Test
	public void cupRoundOfSingleMatches() {
		// a later knock-out round of two single matches: both are listed
		JSONObject first = (JSONObject) match("A7").clone();
		JSONObject second = (JSONObject) match("A8").clone();
		first.put("matchId", "Q1");
		first.put("toTeamName", "浦和红钻");
		second.put("matchId", "Q2");
		second.put("teamName", "上海上港");
		second.put("toTeamName", "悉尼FC");
		for (JSONObject m : List.of(first, second)) {
			m.put("rounds", "半决赛");
			// Each clone is moved 14 days later, which is 14 × 24 × 3600 × 1000 = 1,209,600,000
			// ms.
			m.put("matchDate", m.getLongValue("matchDate") + 14 * 24 * 3600 * 1000L);
			Server.store().add("matches", m);
		}
		try {
			ListView rows = cupTableRows(open(MainMatchActivity.class, new Intent()));
			// The later round is listed first, with its header and its two matches, and is
			// followed by the quarter-final. That adds 3 rows to the 9 checked in cupTable, giving
			// 12.
			assertEquals("半决赛", text(row(rows, 0), R.id.tv_matchpoint_date));
			assertEquals(List.of("广州恒大", "上海上港"), List.of(text(row(rows, 1), R.id.tv_matchpoints_hometeam),
					text(row(rows, 2), R.id.tv_matchpoints_hometeam)));
			assertEquals("八强", text(row(rows, 3), R.id.tv_matchpoint_date));
			assertEquals(12, rows(rows));
		} finally {
			Server.store().list("matches").removeAll(List.of(first, second));
		}
	}

	// ---- J30 a match's details ----

	@Test
	public void matchDetails() {
		MatchDetailActivity detail = open(MatchDetailActivity.class, detailIntent("M4"));
		assertEquals("2 - 1", text(detail, R.id.matchDetail_score_tv));
		// live text, highlights and live links
		ListView live = list(detail, R.id.matchDetailLive_live_nsLv);
		// Row 0 is the full-time line at minute 90.
		TestServer.waitFor(() -> rows(live) == 5);
		assertEquals("场上比分2:1,全场比赛结束，天津泰达2:1北京国安", text(row(live, 0), R.id.itemMatchDetailLive_content_tv));
		assertEquals("90'", text(row(live, 0), R.id.itemMatchDetailLive_time_tv));
		assertEquals("比赛集锦:天津泰达 2-1 北京国安", text(detail, R.id.matchDetailLive_highlightsTitle_tv));
		// Highlights open the match's video URL with ACTION_VIEW.
		detail.findViewById(R.id.matchDetailLive_highlights_rl).performClick();
		Intent video = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(match("M4").getString("video"), video.getDataString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.matchdetail_liveVideo_iv).getVisibility());
		// The live button opens a popup with two links. Tapping row 1 opens the second entry of
		// livingUrl split on "|".
		detail.findViewById(R.id.matchDetailLive_live_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView links = (ListView) popup.getContentView().findViewById(R.id.popupWindow_liveUrl_lv);
		assertEquals(List.of("体育频道", "网络直播"), column(links, R.id.matchDetailPopup_livingName_tv));
		shadowOf(links).performItemClick(1);
		assertEquals(match("M4").getString("livingUrl").split("\\|")[1], shadowOf(detail).getNextStartedActivity().getDataString());

		// history: the teams' earlier and coming matches
		ViewPager pager = (ViewPager) detail.findViewById(R.id.matchDetail_viewPager);
		// The history tab lists recent results, then coming matches, each under its own title row.
		detail.findViewById(R.id.matchDetail_tabData_rl).performClick();
		ListView history = list(detail, R.id.fragment_matchDetailData_listview);
		TestServer.waitFor(() -> rows(history) > 0);
		assertEquals("近期战绩", text(row(history, 0), R.id.tv_matchtitle));
		assertEquals("天津泰达 1:1 江苏苏宁", text(row(history, 1), R.id.tv_matchscore));
		assertEquals("未来赛事", text(row(history, 2), R.id.tv_matchtitle));
		assertEquals("山东鲁能 0:1 天津泰达", text(row(history, 3), R.id.tv_matchscore));
		assertEquals("天津泰达 VS 上海上港", text(row(history, 4), R.id.tv_matchscore));

		// line-ups and events
		detail.findViewById(R.id.matchDetail_tabAction_rl).performClick();
		assertEquals(2, pager.getCurrentItem());
		ListView events = list(detail, R.id.lv_matchdetail_result);
		TestServer.waitFor(() -> rows(events) == 7);
		assertEquals("吴军 23'", text(row(events, 0), R.id.tv_home_eventinfo));
		assertEquals("阵型   4-2-3-1", text(detail, R.id.tv_zhenxing_away));
		ListView lineUp = list(detail, R.id.lv_match_detail_first);
		assertEquals(14, rows(lineUp));
		assertEquals("守门员    1", text(row(lineUp, 0), R.id.tv_homeplayer_info));

		// statistics
		detail.findViewById(R.id.matchDetail_tabInformation_rl).performClick();
		assertEquals(3, pager.getCurrentItem());
		ListView data = (ListView) page(detail, MatchDetailNewDataFragment.class).findViewById(R.id.fragment_matchDetailData_listview);
		TestServer.waitFor(() -> rows(data) == 12);
		assertEquals("54.0%", text(row(data, 0), R.id.matchDetailData_proportionLift_text));
		assertEquals("14", text(row(data, 1), R.id.matchDetailData_proportionLift_text));

		// the video page a link opens
		Intent media = new Intent().putExtra("videoPath", video.getDataString()).putExtra("posterPath", "");
		MediaActivity player = Robolectric.buildActivity(MediaActivity.class, media).setup().get();
		String html = shadowOf((WebView) player.findViewById(R.id.media_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("src=\"" + video.getDataString() + "\""));
	}

	@Test
	public void liveAndBareMatches() {
		// a live match: its score and live text
		MatchDetailActivity live = open(MatchDetailActivity.class, detailIntent("M7"));
		ListView text = list(live, R.id.matchDetailLive_live_nsLv);
		// M7 starts with 3 lines of live text and a score of 0 - 1.
		TestServer.waitFor(() -> rows(text) == 3);
		assertEquals("0 - 1", text(live, R.id.matchDetail_score_tv));
		JSONObject m7 = match("M7");
		String liveText = m7.getString("liveText");
		try {
			// the 30-second poll (the fragment's timer task) brings a new line
			m7.put("liveText", "1_50'_李明扳平_1:1|" + liveText);
			// The poll's task is run directly on the test thread instead of waiting 30 seconds.
			poll(live);
			TestServer.waitFor(() -> rows(text) == 4);
			assertEquals("场上比分1:1,李明扳平", text(row(text, 0), R.id.itemMatchDetailLive_content_tv));
			// a poll without live text keeps the lines shown
			m7.put("liveText", "");
			// With empty live text, the 4 lines already shown stay. Setting score to 1 changes
			// only the header, to 1 - 1.
			m7.put("score", 1);
			poll(live);
			TestServer.waitFor(() -> "1 - 1".equals(text(live, R.id.matchDetail_score_tv)));
			assertEquals(4, rows(text));
		} finally {
			m7.put("liveText", liveText);
			// score is put back to 0, the value the other checks on M7 expect.
			m7.put("score", 0);
		}

		// a match without details: no live text, links, highlights, events or history
		MatchDetailActivity bare = open(MatchDetailActivity.class, detailIntent("A1"));
		// A1 has no live text, so the highlights and the live button are hidden, the prospect and
		// result pages show their no-data views, and there are no events.
		TestServer.waitFor(() -> "暂无文字直播".equals(text(bare, R.id.matchDetailLive_failureState_tv)));
		assertEquals(View.GONE, bare.findViewById(R.id.matchDetailLive_highlights_ll).getVisibility());
		assertEquals(View.GONE, bare.findViewById(R.id.matchDetailLive_live_btn).getVisibility());
		bare.findViewById(R.id.matchDetail_tabAction_rl).performClick();
		for (Class<? extends Fragment> type : List.of(MatchDetailProspectFragment.class, MatchDetailResultFragment.class)) {
			View noData = page(bare, type).findViewById(R.id.rl_nodata);
			TestServer.waitFor(() -> noData.getVisibility() == View.VISIBLE);
		}
		assertEquals(0, rows(list(bare, R.id.lv_matchdetail_result)));

		// a match the server does not know: the live page offers to retry
		TMatch gone = JSON.parseObject(match("A1").toJSONString(), TMatch.class);
		gone.setMatchId("X1");
		// X1 is not in the Store, so the live page shows its failure view and its retry button can
		// be clicked.
		MatchDetailActivity unknown = open(MatchDetailActivity.class, new Intent().putExtra("match", gone));
		TestServer.waitFor(() -> unknown.findViewById(R.id.matchDetailLive_failure_rl).getVisibility() == View.VISIBLE);
		assertTrue(unknown.findViewById(R.id.matchDetailLive_failureBtn_iv).isClickable());
		// once the server has it, the poll shows its score and live text
		JSONObject known = (JSONObject) match("M7").clone();
		known.put("matchId", "X1");
		// A clone of M7 stored as X1 lets the next poll fill in the score and 3 lines, and hide
		// the failure view.
		Server.store().add("matches", known);
		try {
			poll(unknown);
			ListView lines = list(unknown, R.id.matchDetailLive_live_nsLv);
			TestServer.waitFor(() -> "0 - 1".equals(text(unknown, R.id.matchDetail_score_tv)) && rows(lines) == 3 && lines.isShown());
			assertEquals(View.GONE, unknown.findViewById(R.id.matchDetailLive_failure_rl).getVisibility());
		} finally {
			Server.store().list("matches").remove(known);
		}
	}

	/** Runs the live page's 30-second poll (its timer task) once. */
	private static void poll(MatchDetailActivity detail) {
		((TimerTask) ReflectionHelpers.getField(fragments(detail.getSupportFragmentManager(), MatchDetailLiveFragment.class).get(0), "task")).run();
	}

	@Test
	public void eventsAndLineUpGaps() {
		JSONObject m4 = match("M4");
		JSONObject m5 = match("M5");
		String events4 = m4.getString("imgText");
		String events5 = m5.getString("imgText");
		String players5 = m5.getString("homeplayerinfo");
		try {
			// line-ups but no events yet; an event without its minute
			m4.put("imgText", "");
			m5.put("imgText", "h,林军,罗勇,g#18|a,x,罗洋,y");
			for (String id : List.of("M4", "M5")) {
				MatchDetailActivity detail = open(MatchDetailActivity.class, detailIntent(id));
				detail.findViewById(R.id.matchDetail_tabAction_rl).performClick();
				ListView lineUp = list(detail, R.id.lv_match_detail_first);
				TestServer.waitFor(() -> rows(lineUp) > 0);
				assertEquals(14, rows(lineUp));
				assertEquals("M4".equals(id) ? 0 : 1, rows(list(detail, R.id.lv_matchdetail_result)));
			}
			// a line-up entry without a name fails the page; the reload after the server mends it shows the line-up once
			m5.put("homeplayerinfo", players5.replaceFirst("\\|2,[^|]*", "|2"));
			MatchDetailActivity detail = open(MatchDetailActivity.class, detailIntent("M5"));
			detail.findViewById(R.id.matchDetail_tabAction_rl).performClick();
			View failed = page(detail, MatchDetailResultFragment.class).findViewById(R.id.rl_loadfail);
			TestServer.waitFor(() -> failed.getVisibility() == View.VISIBLE);
			// The line-up is put back before tapping refresh. The reload has to clear the failure
			// view and show 14 rows, not twice that.
			m5.put("homeplayerinfo", players5);
			failed.findViewById(R.id.iv_loadRefresh).performClick();
			ListView lineUp = list(detail, R.id.lv_match_detail_first);
			TestServer.waitFor(() -> failed.getVisibility() == View.GONE);
			assertEquals(14, rows(lineUp));
		} finally {
			// All three fields are restored even if an assertion fails.
			m4.put("imgText", events4);
			m5.put("imgText", events5);
			m5.put("homeplayerinfo", players5);
		}
	}

	@Test
	public void detailsAfterRecreate() {
		// the system creates the screen again from its saved state (e.g. after rotation): its pages show the match
		MatchDetailActivity first = open(MatchDetailActivity.class, detailIntent("M4"));
		TestServer.waitFor(() -> rows(list(first, R.id.matchDetailLive_live_nsLv)) == 5);
		// The statistics tab is selected before the state is saved.
		first.findViewById(R.id.matchDetail_tabInformation_rl).performClick();
		// The same Intent together with the saved Bundle recreates the screen. Each page,
		// statistics, events, live and history, has to load the match again.
		MatchDetailActivity detail = open(MatchDetailActivity.class, detailIntent("M4"), saveAndEnd());
		ListView data = (ListView) page(detail, MatchDetailNewDataFragment.class).findViewById(R.id.fragment_matchDetailData_listview);
		TestServer.waitFor(() -> rows(data) == 12);
		assertEquals("54.0%", text(row(data, 0), R.id.matchDetailData_proportionLift_text));
		detail.findViewById(R.id.matchDetail_tabAction_rl).performClick();
		ListView events = list(detail, R.id.lv_matchdetail_result);
		TestServer.waitFor(() -> rows(events) == 7);
		detail.findViewById(R.id.matchDetail_tabLive_rl).performClick();
		ListView live = list(detail, R.id.matchDetailLive_live_nsLv);
		TestServer.waitFor(() -> rows(live) == 5);
		ListView history = (ListView) page(detail, MatchDetailProspectFragment.class).findViewById(R.id.fragment_matchDetailData_listview);
		TestServer.waitFor(() -> rows(history) > 0);
	}
}
