/*
 * Runs the Discover list's activities end to end under Robolectric and checks both the screens and
 * the records in the server's Store. Each test starts the test server and clears the static
 * WelcomeActivity.USER, so it begins as a guest unless it calls login. The helpers chain together:
 * found loads the Discover list, open taps a row and returns the Intent it started, and start
 * checks that Intent's target class and then builds that activity from it. Tests that change a
 * Store record in place, such as a quiz's answer or a find's dates, put the old values back in
 * finally blocks.
 */
package com.app.skzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.TestServer;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TUser;

import skzqserver.AccountApi;
import skzqserver.Server;
import skzqserver.Store;

/** J31-J36: the Discover list, quizzes, score guessing with its wheel and the web game, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GuessJobsTest {

	/**
	 * quizResultAndWinnerDetails stores this as the user's answer to G2 and then counts winners by
	 * comparing each stored answer to it with equals. The assertions that follow expect this
	 * answer to be a winning one.
	 */
	private static final String G2_ANSWER = "天津泰达|天津泰达-北京国安#广州恒大-山东鲁能";

	private Store store;

	@Before
	public void setUp() {
		// The server has to be running before its Store is read on the next line.
		TestServer.start();
		store = Server.store();
		// With USER set to null, a test that never calls login runs as a guest, as
		// guestIsSentToLogIn needs.
		WelcomeActivity.USER = null;
	}

	// ---- helpers ----

	/** A new user on the server, logged in as WelcomeActivity.USER. */
	private JSONObject login() {
		// store.newId("") makes each name unique, so the two login calls in
		// quizResultAndWinnerDetails create two separate users.
		JSONObject u = AccountApi.newUser("竞猜迷" + store.newId(""));
		// The share URL checked in playGuessingGame expects this avatar path.
		u.put("imgAddress", "avatar/U1.png");
		// The app sees the user as a TUser built from userView through a JSON round trip. The
		// JSONObject returned is the server-side record, which tests use for userId lookups.
		WelcomeActivity.USER = JSON.parseObject(AccountApi.userView(u).toJSONString(), TUser.class);
		return u;
	}

	/** The user's answer to the quiz, kept on the server as an answer given in the app is (state 0, no result yet). */
	private JSONObject answer(JSONObject user, String guessingId, String answer) {
		// Passing true gives fastjson an insertion-ordered map, so the keys are kept in the order
		// they are put.
		JSONObject ug = new JSONObject(true);
		ug.put("userGuessingId", store.newId("UG"));
		ug.put("guessingId", guessingId);
		ug.put("userId", user.getString("userId"));
		ug.put("appName", user.getString("name"));
		ug.put("imgAddress", "avatar/U1.png");
		ug.put("answer", answer);
		ug.put("state", 0);
		// The winner's details start empty. quizResultAndWinnerDetails then expects tel and aliPly
		// to be filled after the form is submitted.
		for (String key : new String[] { "tel", "userName", "aliPly" }) {
			ug.put(key, "");
		}
		return store.add("userGuessings", ug);
	}

	/**
	 * Scans the set's records that have key == value and returns the first one owned by the user,
	 * or null. answerRules relies on that null to show that nothing was kept.
	 */
	private JSONObject mine(JSONObject user, String set, String key, String value) {
		for (JSONObject item : store.where(set, key, value)) {
			if (item.getString("userId").equals(user.getString("userId"))) {
				return item;
			}
		}
		return null;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Failing here means a row or button started the wrong screen. setup() then takes the new
		// activity through create, start and resume.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity a) {
		// The peek leaves the started Intent in the queue; getNextStartedActivity then takes it
		// out, so the next call sees only later starts. This is why browseDiscoverList can call
		// open several times on one activity.
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(View root, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
		// missing.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static boolean shown(Activity a, int id) {
		// INVISIBLE and GONE both count as not shown.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void toast(String text) {
		// Used where the toast comes after a server reply. After synchronous checks, tests read
		// the latest toast directly instead.
		TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The Discover tab, loaded. */
	private MainFoundActivity found() {
		MainFoundActivity a = Robolectric.buildActivity(MainFoundActivity.class).setup().get();
		ListView list = a.findViewById(R.id.mainFound_list);
		// The adapter is set only once the finds have loaded, so it not being null is the sign of
		// a loaded list.
		TestServer.waitFor(() -> list.getAdapter() != null);
		return a;
	}

	/** Taps the find's row in the Discover list; the screen it starts. */
	private Intent open(MainFoundActivity a, String findId) {
		List<Object> finds = store.list("finds");
		ListView list = a.findViewById(R.id.mainFound_list);
		// The row position is the find's index in the Store's finds list, so this assumes the list
		// shows finds in Store order. The click passes no view and id 0.
		list.performItemClick(null, finds.indexOf(store.find("finds", "findId", findId)), 0);
		return next(a);
	}

	/** The quiz of the find opened from the Discover list, loaded. */
	private GuessDetailsActivity details(String findId) {
		GuessDetailsActivity d = start(GuessDetailsActivity.class, open(found(), findId));
		// A non-empty quiz name is the sign that the quiz has arrived from the server.
		TestServer.waitFor(() -> text(d, R.id.guessDetails_guessNmae_text).length() > 0);
		return d;
	}

	/** Picks an option of a question on the answering screen. */
	private static void choose(GuessStartActivity s, int question, int option) {
		ListView list = s.findViewById(R.id.guessMatch_nsList);
		// getView with a null convertView builds a fresh row view for the question, and the option
		// grid inside it is clicked.
		View row = list.getAdapter().getView(question, null, list);
		((AdapterView<?>) row.findViewById(R.id.itemGuessMatchQuestion_nsGrid)).performItemClick(null, option, 0);
	}

	private static String http(String url) throws IOException {
		// Reads the whole response body and decodes it as UTF-8; an IOException is passed on to
		// the test.
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	// ---- the jobs ----

	/** J31: the list shows every activity (ended ones masked), keeps the shop, and each row opens its screen. */
	@Test
	public void browseDiscoverList() {
		login();
		MainFoundActivity a = found();
		ListView list = a.findViewById(R.id.mainFound_list);
		// The list has one row per find in the Store.
		assertEquals(store.list("finds").size(), list.getAdapter().getCount());
		// Row 5 holds the ended quiz, so its mask is VISIBLE; row 0's mask is GONE.
		View ended = list.getAdapter().getView(5, null, list);
		assertEquals("中超第二轮竞猜", text(ended, R.id.iteMainFound_name_text));
		assertEquals(View.VISIBLE, ended.findViewById(R.id.iteMainFound_mask).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iteMainFound_mask).getVisibility());
		// The static mall field holds find F3, which opens the prize exchange below.
		assertEquals("F3", MainFoundActivity.mall.getFindId());

		Intent quiz = open(a, "F1");
		assertEquals(GuessDetailsActivity.class.getName(), quiz.getComponent().getClassName());
		assertEquals("F1", ((TFind) quiz.getSerializableExtra("find")).getFindId());
		// activityState tells the quiz screen the activity's phase: F1 is running (1), F6 has
		// ended (2) and F7 has not started (0). These are the cases notStartedOrEnded checks.
		assertEquals(1, quiz.getIntExtra("activityState", -1));
		assertEquals(2, open(a, "F6").getIntExtra("activityState", -1));
		assertEquals(0, open(a, "F7").getIntExtra("activityState", -1));
		assertEquals(LuckyDrawActivity.class.getName(), open(a, "F2").getComponent().getClassName());
		assertEquals(PrizeExchangeActivity.class.getName(), open(a, "F3").getComponent().getClassName());
		Intent score = open(a, "F4");
		assertEquals(GuessScoreActivity.class.getName(), score.getComponent().getClassName());
		// The score guess receives the current time as nowTime; notStartedOrEnded overrides it to
		// test both ends of the window.
		assertTrue(score.getLongExtra("nowTime", -1) > 0);
		Intent game = open(a, "F5");
		assertEquals(GuessGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("F5", game.getStringExtra("findId"));
	}

	/** J32: answer a running quiz; the answer is kept and my answers open in place of the quiz. */
	@Test
	public void answerQuiz() {
		JSONObject me = login();
		GuessDetailsActivity d = details("F1");
		assertEquals("¥ 1000", text(d, R.id.guessDetails_money_text));
		assertTrue(text(d, R.id.guessDetails_activityState_text).startsWith("活动说明:\n活动期间答题一次\n"));
		d.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		// The button starts the answering screen synchronously, so the Intent is taken directly
		// rather than waited for with next.
		GuessStartActivity s = start(GuessStartActivity.class, shadowOf(d).getNextStartedActivity());
		assertEquals("欧洲杯冠军竞猜", text(s, R.id.guessStart_name_text));
		// Question 1 gets option 1, and question 2 gets two picks, options 0 and 3. In the
		// expected string below, the two questions are joined by "|" and the two picks of question
		// 2 by "#".
		choose(s, 0, 1);
		choose(s, 1, 0);
		choose(s, 1, 3);
		s.findViewById(R.id.guessMatch_commit_btn).performClick();
		// Committing goes to the server first, so the next screen has to be waited for.
		Intent mine = next(s);
		assertEquals(GuessNoResultActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals("德国|法国#葡萄牙", mine.getStringExtra("mResult"));
		assertEquals("G1", mine.getStringExtra("guessingid"));
		// Both the answering screen and the quiz screen finish, so going back does not reopen the
		// quiz.
		assertTrue(s.isFinishing() && d.isFinishing());
		JSONObject kept = mine(me, "userGuessings", "guessingId", "G1");
		assertEquals("德国|法国#葡萄牙", kept.getString("answer"));
		// State 0 means the answer has no result yet.
		assertEquals(0, kept.getIntValue("state"));
	}

	/** J33: my answers and the number of players, from a running quiz and (B5) from an ended one not yet announced. */
	@Test
	public void seeMyAnswers() {
		JSONObject me = login();
		// Because an answer is already stored, the quiz button shows the "my answers" label
		// instead of the start label.
		answer(me, "G1", "法国|法国#德国");
		GuessDetailsActivity d = details("F1");
		assertEquals("我的答题记录", text(d, R.id.guessDetails_startGuess_btn));
		d.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		GuessNoResultActivity n = start(GuessNoResultActivity.class, shadowOf(d).getNextStartedActivity());
		// The count is taken after the answer was added, so it includes this user.
		String players = "已有" + store.where("userGuessings", "guessingId", "G1").size() + "人参与";
		TestServer.waitFor(() -> players.equals(text(n, R.id.guessNoResult_participation_tv)));
		ListView questions = n.findViewById(R.id.guessNoResult_nsList);
		// The user's answer to question 2 holds two picks joined by "#", so that question lists 2
		// options, and the second one is row 1.
		View second = questions.getAdapter().getView(1, null, questions);
		assertEquals("哪些球队能进四强?", text(second, R.id.itemGuessNoResult_question_text));
		ListView options = second.findViewById(R.id.itemGuessNoResult_option_nsList);
		assertEquals(2, options.getAdapter().getCount());
		assertEquals("德国", text(options.getAdapter().getView(1, null, options), R.id.itemGuessNoResultOption_text));

		answer(me, "G2", "北京国安|天津泰达-北京国安");
		JSONObject g2 = store.find("guessings", "guessingId", "G2");
		String announced = g2.getString("answer");
		// Blanking G2's announced answer makes an ended quiz that has not been announced yet (case
		// B5). The finally block puts the answer back.
		g2.put("answer", "");
		try {
			GuessDetailsActivity ended = details("F6");
			ended.findViewById(R.id.guessDetails_startGuess_btn).performClick();
			Intent pending = shadowOf(ended).getNextStartedActivity();
			// Without an announced answer, the ended quiz opens the no-result screen for G2
			// instead of the result screen.
			assertEquals("G2", pending.getStringExtra("guessingid"));
			GuessNoResultActivity p = start(GuessNoResultActivity.class, pending);
			String all = "已有" + store.where("userGuessings", "guessingId", "G2").size() + "人参与";
			TestServer.waitFor(() -> all.equals(text(p, R.id.guessNoResult_participation_tv)));
		} finally {
			g2.put("answer", announced);
		}
	}

	/**
	 * J34: an ended quiz's winners and my result, once its answer is announced: a winner who answered in the
	 * app fills in the details for the prize money; a loser is told so.
	 */
	@Test
	public void quizResultAndWinnerDetails() {
		JSONObject me = login();
		JSONObject mine = answer(me, "G2", G2_ANSWER);
		int winners = 0;
		// This counts the winners among all stored answers to G2, including the one just added for
		// this user.
		for (JSONObject ug : store.where("userGuessings", "guessingId", "G2")) {
			winners += G2_ANSWER.equals(ug.getString("answer")) ? 1 : 0;
		}
		GuessDetailsActivity d = details("F6");
		AdapterView<?> heads = d.findViewById(R.id.guessDetails_head_NsGrid);
		TestServer.waitFor(() -> heads.getAdapter() != null);
		assertEquals("活动已结束, " + winners + " 人中奖 :", text(d, R.id.guessDetails_peopleNum_text));
		// The winners' avatar grid shows at most 8 heads.
		assertEquals(Math.min(8, winners), heads.getAdapter().getCount());
		d.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		GuessResultActivity r = start(GuessResultActivity.class, shadowOf(d).getNextStartedActivity());
		r.findViewById(R.id.guessResult_share_btn).performClick(); // Weibo, too, links the finished quiz's page
		// Taps an option in the share popup. The last OnekeyShare log line then has to contain the
		// page of the ended quiz.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sharePopup_weibo_ll).performClick();
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
		assertTrue(shares.get(shares.size() - 1).msg.contains("guessing/getEndGuessingWithHtml?GUESSINGID=G2"));
		assertEquals("共有" + winners + "人预测成功", text(r, R.id.guessResult_winNum_tv));
		assertEquals("您将与大家共享 500 元", text(r, R.id.guessResult_totalBonus_text));
		// The 500 is split evenly among the winners, and DecimalFormat("0") rounds half-even. For
		// example, 4 winners get 125, and 3 winners get 166.67, shown as 167.
		assertEquals("本次您可获得" + new DecimalFormat("0").format(500.0 / winners) + "元", text(r, R.id.guessResult_myBonus_text));
		assertEquals("填写中奖信息", text(r, R.id.guessResult_putWinInfo_btn));
		r.findViewById(R.id.guessResult_putWinInfo_btn).performClick();
		Intent info = shadowOf(r).getNextStartedActivity();
		// The result screen passes flag 3 to the info form. The confirm dialog below also returns
		// result code 3.
		assertEquals(3, info.getIntExtra("flag", -1));
		AddInfoActivity a = start(AddInfoActivity.class, info);
		assertEquals("完善信息", text(a, R.id.commonTitle_title_tv));
		a.findViewById(R.id.addInfo_submit_btn).performClick();
		// Submitting with empty fields only shows a toast and starts nothing.
		assertEquals("您还有信息未填写", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.addInfo_winName_et)).setText("李雷");
		((EditText) a.findViewById(R.id.addInfo_winNum_et)).setText("13900001234");
		((EditText) a.findViewById(R.id.addInfo_winAlipay_et)).setText("lilei@example.com");
		a.findViewById(R.id.addInfo_submit_btn).performClick();
		Intent confirm = shadowOf(a).getNextStartedActivity();
		DialogActivity dialog = start(DialogActivity.class, confirm);
		assertEquals("信息提交后不可更改,是否确认提交?", text(dialog, R.id.dialogActivity_msg_text));
		dialog.findViewById(R.id.dialogActivity_ok_btn).performClick();
		assertEquals(3, shadowOf(dialog).getResultCode());
		// Robolectric does not pass results back by itself, so the dialog's result is handed to
		// the form's onActivityResult here.
		shadowOf(a).receiveResult(confirm, 3, shadowOf(dialog).getResultIntent());
		toast("完善信息成功");
		// The kept record moves to state 3 and holds the submitted phone and payment account.
		assertEquals(3, mine.getIntValue("state"));
		assertEquals("13900001234", mine.getString("tel"));
		assertEquals("lilei@example.com", mine.getString("aliPly"));
		assertTrue(d.isFinishing() && r.isFinishing());
		// Once the details are kept, the form is read-only and its button turns into the back
		// button.
		assertEquals("返回", text(a, R.id.addInfo_submit_btn));
		assertFalse(a.findViewById(R.id.addInfo_winName_et).isEnabled());

		// A second user logs in, replacing USER, and stores an answer that does not match
		// G2_ANSWER.
		answer(login(), "G2", "北京国安|天津泰达-北京国安");
		GuessDetailsActivity lost = details("F6");
		lost.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		GuessResultActivity l = start(GuessResultActivity.class, shadowOf(lost).getNextStartedActivity());
		assertEquals("很遗憾，您未中奖！", text(l, R.id.guessResult_myBonus_text));
	}

	/** J35: guess a match's score, then spin the wheel once; the guess and the prize are kept. */
	@Test
	public void guessScoreAndSpinWheel() {
		JSONObject me = login();
		// The controller is kept so that the activity can be destroyed at the end. Destroying it
		// ends the ticker thread; see guessScoreTickerEndsWithTheScreen.
		ActivityController<GuessScoreActivity> c = Robolectric.buildActivity(GuessScoreActivity.class, open(found(), "F4")).setup();
		GuessScoreActivity g = c.get();
		int before = store.where("userSingleGuessings", "singleGuessingId", "SG1").size();
		// The participant count starts at the number of stored guesses for SG1.
		TestServer.waitFor(() -> String.valueOf(before).equals(text(g, R.id.guessScore_participantsNum_tv)));
		assertEquals("天津泰达", text(g, R.id.guessScore_team1Name_tv));
		// Two taps on the first team's plus button and one on the second's give the score 2 : 1.
		g.findViewById(R.id.guessScore_add1_btn).performClick();
		g.findViewById(R.id.guessScore_add1_btn).performClick();
		g.findViewById(R.id.guessScore_add2_btn).performClick();
		g.findViewById(R.id.guessScore_commit_btn).performClick();
		assertTrue(shown(g, R.id.guessScore_commitDialog_rl));
		assertEquals("2 : 1", text(g, R.id.guessScore_commitDialogScore_tv));
		g.findViewById(R.id.guessScore_commitDialogCommit_btn).performClick();
		// After the server accepts the guess, the commit button shows the guess, and the count on
		// the next line goes up by one.
		TestServer.waitFor(() -> "您预测的结果是 天津泰达2:1上海上港".equals(text(g, R.id.guessScore_commit_btn)));
		assertEquals(String.valueOf(before + 1), text(g, R.id.guessScore_participantsNum_tv));
		assertEquals("天津泰达2:1上海上港", mine(me, "userSingleGuessings", "singleGuessingId", "SG1").getString("answer"));
		assertTrue(shown(g, R.id.guessScore_panBg_rl));
		g.findViewById(R.id.guessScore_commit_btn).performClick();
		// Tapping the button again after the guess shows the commit area.
		assertTrue(shown(g, R.id.guessScore_commit_rl));

		g.findViewById(R.id.guessScore_panStart_iv).performClick();
		long end = System.currentTimeMillis() + 40000;
		// Each pass moves the main looper on by 20 ms of virtual time to run the wheel's animation
		// and posted work. It then sleeps 5 ms of real time so the server reply can arrive. The
		// loop ends when either dialog shows, or after 40 s of real time.
		while (!shown(g, R.id.guessScore_winningDialog_rl) && !shown(g, R.id.guessScore_loseDialog_rl)
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// The server keeps a draw record under SG1 whether the spin wins or loses. On a loss, the
		// record's prize name contains the text checked below.
		JSONObject won = mine(me, "userDrawPrizes", "number", "SG1");
		if (shown(g, R.id.guessScore_winningDialog_rl)) {
			assertTrue(text(g, R.id.guessScore_winPrizeState_tv).startsWith("恭喜您抽中了:" + won.getString("prizeName") + ","));
		} else {
			assertTrue(shown(g, R.id.guessScore_loseDialog_rl));
			assertTrue(won.getString("prizeName").contains("谢谢"));
		}
		c.destroy();
	}

	/** J35: the winners' ticker of the score guess scrolls on one thread while the screen is open, which ends with it. */
	@Test
	public void guessScoreTickerEndsWithTheScreen() {
		// Threads already running the ticker are counted first, so the test checks only the
		// change.
		long loops = tickers();
		ActivityController<GuessScoreActivity> c = Robolectric.buildActivity(GuessScoreActivity.class, open(found(), "F4")).setup();
		TestServer.waitFor(() -> tickers() == loops + 1);
		c.destroy();
		// Destroying the screen has to bring the count back to where it was before.
		TestServer.waitFor(() -> tickers() == loops);
	}

	/** The threads that scroll a VerticalScrollTextView. */
	private static long tickers() {
		// Counts every live thread whose stack has a frame from VerticalScrollTextView's inner
		// updateThread class.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().endsWith("VerticalScrollTextView$updateThread"))).count();
	}

	/** J36: the game's plain page for the user: it is loaded, a button hands its state to the share, the share is kept. */
	@Test
	public void playGuessingGame() throws IOException {
		JSONObject me = login();
		GuessGameActivity g = start(GuessGameActivity.class, open(found(), "F5"));
		WebView web = g.findViewById(R.id.guessGame_wv);
		// The server's base URL is read from the skzq.server system property.
		String server = System.getProperty("skzq.server") + "/SKZQ/";
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server + "game/game.html?FINDID=F5&USERID=" + me.getString("userId"), url);
		// The same page is fetched over HTTP to check that it calls pageLoadOver and defines
		// toAward.
		String page = http(url);
		assertTrue(page.contains("JSInterface.pageLoadOver();") && page.contains("function toAward()"));
		// Robolectric's WebView runs no JavaScript, so the page's callbacks are made directly on
		// the object the activity registered as JSInterface.
		GuessGameActivity.JavaScriptInterface js = (GuessGameActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
		// The cover stays up until pageLoadOver is called.
		assertTrue(shown(g, R.id.guessGame_cover_rl));
		js.pageLoadOver();
		TestServer.waitFor(() -> !shown(g, R.id.guessGame_cover_rl));

		// what the page's button does: hand its state to the app's share bridge
		assertTrue(page.contains("onclick='share(\"shareGr\")'"));
		// Takes the literal that follows "var state = " up to the next ";\n" and passes it to
		// shareGr, as the page's share button would.
		int from = page.indexOf("var state = ") + "var state = ".length();
		js.shareGr(page.substring(from, page.indexOf(";\n", from)));
		TestServer.waitFor(() -> shown(g, R.id.guessGame_mask));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.sharePopup_weixin_ll).performClick();
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
		assertTrue(shares.get(shares.size() - 1).msg.endsWith(" / " + server + "guessingGame/TestTriendsWithHtml?IMGADDRESS="
				+ server.substring("http://".length()) + "getImage?IMGADDRESS=avatar/U1.png&RESIDUEDEGREE=0&PERSONAL=0&CUMULATIVE=0&INTEGRAL="
				+ me.getIntValue("integral") + "&ANSWERNUM=0&HIGHESTSCORE=0&AGGREGATESCORE=0&GUESSINGGAMEID=GG1&USERID="
				+ me.getString("userId") + "&USERNAME=" + URLEncoder.encode(me.getString("name"), StandardCharsets.UTF_8)));
		// H5Turn causes the share to be recorded; the test waits for the user's record under GG1.
		g.H5Turn();
		TestServer.waitFor(() -> mine(me, "guessingGameShares", "guessingGameId", "GG1") != null);
	}

	// ---- the rules the jobs rest on ----

	/** A guest is sent to log in (quiz, web game) or told to (score guess). */
	@Test
	public void guestIsSentToLogIn() {
		// No login has happened, so USER is still null from setUp.
		GuessDetailsActivity d = details("F1");
		d.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// The web game's row sends a guest straight to login, without opening the game.
		assertEquals(LoginRegisterActivity.class.getName(), open(found(), "F5").getComponent().getClassName());
		GuessScoreActivity g = start(GuessScoreActivity.class, open(found(), "F4"));
		TestServer.waitFor(() -> text(g, R.id.guessScore_name_tv).length() > 0);
		g.findViewById(R.id.guessScore_commit_btn).performClick();
		assertEquals("请返回登录", ShadowToast.getTextOfLatestToast());
		// A guest's commit shows a toast, and the confirm dialog never opens.
		assertFalse(shown(g, R.id.guessScore_commitDialog_rl));
	}

	/** A guest who logs in from the quiz comes back to it as the user: the answer given before opens. */
	@Test
	public void guestLogsInFromTheQuiz() {
		ActivityController<GuessDetailsActivity> c = Robolectric.buildActivity(GuessDetailsActivity.class, open(found(), "F1")).setup();
		GuessDetailsActivity d = c.get();
		TestServer.waitFor(() -> text(d, R.id.guessDetails_guessNmae_text).length() > 0);
		// The login and the stored answer happen while the quiz screen is already open as a guest.
		answer(login(), "G1", "法国|法国#德国");
		// A pause and resume reloads the quiz for the user who is now logged in, which brings up
		// the "my answers" label.
		c.pause().resume();
		TestServer.waitFor(() -> "我的答题记录".equals(text(d, R.id.guessDetails_startGuess_btn)));
		d.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		assertEquals(GuessNoResultActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	/** A quiz or score guess that has not started or has ended takes no answer. */
	@Test
	public void notStartedOrEnded() {
		login();
		GuessDetailsActivity later = details("F7");
		later.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		assertEquals("活动暂未开始,请耐心等待..", ShadowToast.getTextOfLatestToast());
		GuessDetailsActivity ended = details("F6");
		ended.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts a screen.
		assertNull(shadowOf(later).getNextStartedActivity());
		assertNull(shadowOf(ended).getNextStartedActivity());

		Intent score = open(found(), "F4");
		TFind find = (TFind) score.getSerializableExtra("find");
		// One time 1 ms before the find's start and one 1 ms after its end. Each goes into a copy
		// of the Intent as nowTime, with the matching toast in says.
		long[] times = { find.getStartDate().getTime() - 1, find.getEndDate().getTime() + 1 };
		String[] says = { "活动未开始,请耐心等待", "活动已结束" };
		for (int i = 0; i < 2; i++) {
			GuessScoreActivity g = start(GuessScoreActivity.class, new Intent(score).putExtra("nowTime", times[i]));
			TestServer.waitFor(() -> text(g, R.id.guessScore_name_tv).length() > 0);
			g.findViewById(R.id.guessScore_commit_btn).performClick();
			assertEquals(says[i], ShadowToast.getTextOfLatestToast());
			assertFalse(shown(g, R.id.guessScore_commitDialog_rl));
		}
	}

	/** Each question needs an answer; the server refuses an answer once the quiz has ended or before it starts. */
	@Test
	public void answerRules() {
		JSONObject me = login();
		GuessDetailsActivity d = details("F1");
		d.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		GuessStartActivity s = start(GuessStartActivity.class, shadowOf(d).getNextStartedActivity());
		s.findViewById(R.id.guessMatch_commit_btn).performClick();
		// The toast names the first unanswered question, counting from 1.
		assertEquals("您第 1 题还没有作答", ShadowToast.getTextOfLatestToast());
		choose(s, 0, 0);
		s.findViewById(R.id.guessMatch_commit_btn).performClick();
		assertEquals("您第 2 题还没有作答", ShadowToast.getTextOfLatestToast());
		choose(s, 1, 2);

		JSONObject find = store.find("finds", "findId", "F1");
		long startDate = find.getLongValue("startDate");
		long endDate = find.getLongValue("endDate");
		try {
			// The find's dates are changed in the Store while the answering screen is open, so the
			// server's refusal is what gets tested: first the quiz ended 1 s ago, then it starts
			// in one minute.
			find.put("endDate", store.now() - 1000);
			s.findViewById(R.id.guessMatch_commit_btn).performClick();
			toast("活动已结束,请期待我们的下次活动");
			find.put("startDate", store.now() + 60000);
			find.put("endDate", endDate);
			s.findViewById(R.id.guessMatch_commit_btn).performClick();
			toast("活动未开始,请耐心等待");
		} finally {
			// The dates are always put back, so other tests see the running quiz.
			find.put("startDate", startDate);
			find.put("endDate", endDate);
		}
		// No answer was kept for this user, and the answering screen stays open.
		assertNull(mine(me, "userGuessings", "guessingId", "G1"));
		assertFalse(s.isFinishing());
	}
}
