/*
 * Robolectric tests that drive the app's lucky draw, sign-in, draw record, prize shop, exchange
 * record and card library screens against an in-process server whose data sits in a Store. Each
 * test seeds store records, opens screens with intents built the way the app builds them, and
 * clicks views. It then checks toasts, texts, the next started screen and the store records.
 * `user` is the server's record and WelcomeActivity.USER is a separate object parsed from it, so
 * tests can set the phone's points apart from the server's. Replies arrive asynchronously, so
 * checks poll through TestServer.waitFor, and setUp must run first to start the server and reset
 * the static fields that tests change.
 */
package com.app.skzq.activity;

import static com.app.skzq.TestServer.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.TestServer;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TMatch;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.bean.TSign;
import com.app.skzq.bean.TUser;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.bean.TUserSign;
import com.app.skzq.fragment.PrizeExchangeCardFragment;
import com.app.skzq.view.PullToRefreshView;

import skzqserver.Server;
import skzqserver.Store;

/**
 * The Discover jobs J37-J43 against the in-process server: the lucky draw, the daily sign-in, the draw
 * record with a prize's delivery details, the prize shop (points and cards), the exchange record and the
 * card library, each from the screen the app opens it on, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizeJobsTest {

	/**
	 * 24 * 3600 is int arithmetic (86,400), and the final 1000L makes the product a long of
	 * 86,400,000 ms.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Static and only ever incremented, so user names, sign ids and shop ids built from it differ
	 * across all tests in one run.
	 */
	private static int seq;
	private Store store;
	/** The logged-in user as the server keeps it. */
	private JSONObject user;

	@Before
	public void setUp() {
		// The store is fetched only after the server is started.
		TestServer.start();
		store = Server.store();
		// What the Discover screen sets: network time makes the zone China's; the shop is its type-3 item.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		// Reset for every test because one test rewrites this shop's findId to get a shop of its
		// own.
		MainFoundActivity.mall = find("F3");
		// Tests set this to 0 or 2, and the shop checks it before exchanging, so it goes back to
		// running (1) here.
		PrizeExchangeActivity.activityState = 1;
		// Cleared so a later wait for the shop's card map sees it filled by the shop that test
		// opens, not left from an earlier test.
		PrizeExchangeActivity.cardMap = null;
	}

	@Test
	public void luckyDrawSpinsToThePrizeAndTheDialogOpensItsRecord() {
		// 50 points, enough for the wheel's cost of 10.
		login(50);
		ActivityController<LuckyDrawActivity> controller = Robolectric
				.buildActivity(LuckyDrawActivity.class, luckyDraw(wheelWithOnePrizeLeft(), 1)).setup();
		LuckyDrawActivity draw = controller.get();
		// The cost text shows 10 once the wheel's sign record (deductIntegral 10) is loaded.
		TestServer.waitFor(() -> "10".equals(text(draw, R.id.luckDraw_minus_text)));
		waitForAnswers(); // the points asked for on opening too (50, as the phone kept them), not after the draw's
		click(draw.findViewById(R.id.luckDraw_start_relative), "Go");
		// 50 minus the cost of 10 gives 40, on the phone and on the server alike.
		assertEquals("我的积分: 40", text(draw, R.id.luckDraw_integral_text));
		assertEquals(40, user.getIntValue("integral"));
		// a turn of the wheel: its thread sleeps about 18 s in all between its steps
		TestServer.waitFor(() -> shadowOf(draw).peekNextStartedActivity() != null, 40);
		// With every other slot out of stock, the only prize left is slot 0's shirt.
		DialogActivity dialog = open(next(draw, DialogActivity.class));
		assertEquals("恭喜您抽到了 球衣!", text(dialog, R.id.dialogActivity_msg_text));
		dialog.findViewById(R.id.dialogActivity_ok_btn).performClick();
		RecordDrawActivity record = open(next(dialog, RecordDrawActivity.class));
		AdapterView<?> list = (AdapterView<?>) record.findViewById(R.id.drawRecord_lv);
		TestServer.waitFor(() -> list.getAdapter() != null);
		// Only the one prize just won is listed for this user and wheel.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("球衣", text(list.getAdapter().getView(0, null, list), R.id.itemWinningRecord_name_text));
		// Destroyed at the end, as the wheel's turn ran on its own thread.
		controller.destroy();
	}

	@Test
	public void aGuestWhoLogsInFromTheLuckyDrawDrawsAndTheLightStopsOnThePrizeEachTime() {
		TFind wheel = wheelWithOnePrizeLeft();
		// The wheel's findId is "F" + signId, so dropping the first character gives the signId
		// back.
		String signId = wheel.getFindId().substring(1);
		// Slot 0 is emptied and slot 11 gets 2 in stock, so each of the two spins can only land on
		// slot 11.
		store.find("prizes", "prizeId", signId + "P0").put("stock", 0);
		store.find("prizes", "prizeId", signId + "P11").put("stock", 2); // the last slot of the ring: 10 points
		// Opened as a guest.
		WelcomeActivity.USER = null;
		ActivityController<LuckyDrawActivity> controller = Robolectric.buildActivity(LuckyDrawActivity.class, luckyDraw(wheel, 1)).setup();
		LuckyDrawActivity draw = controller.get();
		TestServer.waitFor(() -> "10".equals(text(draw, R.id.luckDraw_minus_text)));
		// Logging in after the screen opened; the pause and resume make it pick up the logged-in
		// user.
		login(50);
		controller.pause().resume(); // back from the login page
		View last = draw.findViewById(R.id.luckDraw_prizeBg6_linear);
		for (int spin = 0; spin < 2; spin++) {
			click(draw.findViewById(R.id.luckDraw_start_relative), "Go");
			// Slot 11 is a type-3 prize named '10', which shows as this points toast.
			TestServer.waitFor(() -> "获得积分x10".equals(ShadowToast.getTextOfLatestToast()), 40);
			// Each time the wheel stops, the checked view's background must be the highlighted
			// drawable.
			assertEquals(R.drawable.bg_prize_pre, shadowOf(last.getBackground()).getCreatedFromResId());
		}
		controller.destroy();
	}

	@Test
	public void luckyDrawNeedsARunningActivityEnoughPointsAndALogin() {
		login(5);
		TFind find = find("F2");
		// Activity state 0 is not started and 2 is ended; both are refused before any points
		// check.
		click(loadedDraw(find, 0).findViewById(R.id.luckDraw_start_relative), "活动未开始,请耐心等待");
		click(loadedDraw(find, 2).findViewById(R.id.luckDraw_start_relative), "活动已结束,请期待我们的下次活动");
		// the points the phone kept are refreshed from the server on opening
		WelcomeActivity.USER.setIntegral(100);
		LuckyDrawActivity draw = loadedDraw(find, 1);
		TestServer.waitFor(() -> "我的积分: 5".equals(text(draw, R.id.luckDraw_integral_text)));
		View start = draw.findViewById(R.id.luckDraw_start_relative);
		// 5 points are below the cost of 10, so the phone refuses without asking the server.
		click(start, "您的积分不足");
		// points spent elsewhere, still counted on the phone: the server refuses
		WelcomeActivity.USER.setIntegral(100);
		click(start, "积分不足");
		// The server's refusal leaves its 5 points untouched.
		assertEquals(5, user.getIntValue("integral"));
		WelcomeActivity.USER = null;
		// Without a user, the start button goes to the login screen instead of a toast.
		start.performClick();
		next(draw, LoginRegisterActivity.class);
	}

	@Test
	public void signInAddsTheDaysPointsAndListsTheDaysMatches() {
		login(0);
		LuckyDrawActivity draw = loadedDraw(find("F2"), 1);
		// The sign-in screen is opened from the lucky draw, with the intent kept so its result can
		// be handed back.
		draw.findViewById(R.id.luckDraw_signIn_btn).performClick();
		Intent signInIntent = next(draw, SignInActivity.class);
		SignInActivity signIn = openSignIn(signInIntent);
		// today's matches: one opens its details, handed on as a TMatch
		AdapterView<?> matches = (AdapterView<?>) signIn.findViewById(R.id.signIn_match_nsList);
		// Today's match list must hold at least one match for the click below.
		assertTrue(matches.getAdapter().getCount() > 0);
		matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
		Intent match = next(signIn, MatchDetailActivity.class);
		assertTrue(match.getSerializableExtra("match") instanceof TMatch);
		// it opens (and is closed again, which stops its live-score timer)
		Robolectric.buildActivity(MatchDetailActivity.class, match).setup().pause().stop().destroy();
		// the activity's first day in the calendar has none
		AdapterView<?> calendar = (AdapterView<?>) signIn.findViewById(R.id.signIn_calendar_nsGrid);
		// Item 0 of the calendar is the activity's first day, which has no matches.
		expectToast("当天无赛程", () -> calendar.performItemClick(null, 0, 0));
		// The match list is emptied for that day.
		assertEquals(0, matches.getAdapter().getCount());

		// No days in a row yet, so only the day's 2 points are offered.
		assertEquals("已连续签到0天 可获得2积分", text(signIn, R.id.signIn_continuous_text));
		click(signIn.findViewById(R.id.signIn_signIn_linear), "签到成功");
		// 0 + 2 points, on the server and on the phone.
		assertEquals(2, user.getIntValue("integral"));
		assertEquals(2, WelcomeActivity.USER.getIntegral());
		// Today is the sixth entry of the server's sign string, marked 1.
		assertTrue(userSign().getString("sign").startsWith("0|0|0|0|0|1|0|"));
		// back: the lucky draw keeps the day signed for its next sign-in screen
		signIn.findViewById(R.id.commonTitle_back_iv).performClick();
		// Going back sets result code 1 with the signed days.
		assertEquals(1, shadowOf(signIn).getResultCode());
		// Robolectric does not deliver results by itself, so the sign-in result is handed to the
		// lucky draw here.
		shadowOf(draw).receiveResult(signInIntent, 1, shadowOf(signIn).getResultIntent());
		draw.findViewById(R.id.luckDraw_signIn_btn).performClick();
		TUserSign kept = (TUserSign) next(draw, SignInActivity.class).getSerializableExtra("userSign");
		// The lucky draw passes the signed days it was handed on to its next sign-in screen.
		assertEquals("0|0|0|0|0|1|", kept.getSign());
	}

	@Test
	public void signInOnlyWhileTheActivityRunsOnceADayAndWhenLoggedIn() {
		login(0);
		long now = System.currentTimeMillis();
		TFind later = find("F2");
		// Starts tomorrow and ends in three days, so today it has not started.
		later.setStartDate(new Date(now + DAY));
		later.setEndDate(new Date(now + 3 * DAY));
		click(signInButton(later), "活动未开始,敬请期待");
		TFind over = find("F2");
		// Ended yesterday, three days after starting.
		over.setStartDate(new Date(now - 3 * DAY));
		over.setEndDate(new Date(now - DAY));
		click(signInButton(over), "活动已结束,请期待我们下次活动");
		// Both screens are opened before either signs, so the second still shows an unsigned day.
		View first = signInButton(find("F2"));
		View openedBefore = signInButton(find("F2"));
		click(first, "签到成功");
		// The second screen is refused by the server, as today is already signed.
		click(openedBefore, "今天已签到");
		// Only the first sign-in's 2 points counted.
		assertEquals(2, user.getIntValue("integral"));
		WelcomeActivity.USER = null;
		// Without a user, the sign button asks for a login.
		click(signInButton(find("F2")), "您还没有登录,请返回登录");
	}

	/** A sign record handed in that ends before today keeps its days when today is signed. */
	@Test
	public void signInKeepsARecordThatEndsBeforeToday() {
		login(0);
		TUserSign days = new TUserSign();
		days.setSign("0|0|0|1|1|"); // today is the sixth day
		// S1 is parsed into a new TSign, leaving the store's record as it is.
		TSign sign = JSON.parseObject(store.find("signs", "signId", "S1").toJSONString(), TSign.class);
		SignInActivity signIn = openSignIn(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)
				.putExtra("find", find("F2")).putExtra("sign", sign).putExtra("userSign", days)
				.putExtra("nowTime", System.currentTimeMillis()));
		click(signIn.findViewById(R.id.signIn_signIn_linear), "签到成功");
		signIn.findViewById(R.id.commonTitle_back_iv).performClick();
		TUserSign kept = (TUserSign) shadowOf(signIn).getResultIntent().getSerializableExtra("userSign");
		// Today's 1 is appended after the five days handed in.
		assertEquals("0|0|0|1|1|1|", kept.getSign());
	}

	/** The circle button opens the circle after a failed try whose follow check was answered last. */
	@Test
	public void circleButtonWorksAgainAfterAFailedTry() {
		login(0);
		SignInActivity signIn = signInScreen(find("F2"));
		// The circle is found through S1's postBarId.
		JSONObject circle = store.find("postBars", "postBarId", store.find("signs", "signId", "S1").getString("postBarId"));
		// Without it in the store, the topic lookup fails.
		store.list("postBars").remove(circle);
		try {
			click(signIn.findViewById(R.id.signIn_circle_btn), "获取相关话题失败");
			// Pending answers are awaited so none arrives after the circle is put back.
			waitForAnswers();
		} finally {
			// Restored in finally so a failed check does not leave other tests without the circle.
			store.list("postBars").add(circle);
		}
		// a try's answers in the order that failed (the run's own order varies): the topic's failure, then the follow check
		signIn.updateUI(3, "{\"RETURN_CODE\":\"0002\"}");
		signIn.updateUI(4, "{\"RETURN_CODE\":\"0001\"}");
		// With the circle back, a new try succeeds.
		signIn.findViewById(R.id.signIn_circle_btn).performClick();
		TestServer.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
		next(signIn, GroupListActivity.class);
	}

	@Test
	public void drawRecordCompletesAWonPrizesDeliveryDetails() {
		login(0);
		// A type-0 prize won earlier, with every delivery field empty.
		JSONObject won = JSON.parseObject("{signId:'S1',prizeId:'P8',prizeName:'签名足球',type:0,imgAddress:'prize/P8.png',"
				+ "content:'',tel:'',userName:'',province:'',city:'',district:'',address:''}");
		won.put("userPrizeId", store.newId("UP"));
		won.put("userId", user.getString("userId"));
		won.put("registerDate", System.currentTimeMillis());
		// The final check reads this object back, so it shows the server's update of the record.
		store.add("userPrizes", won);
		LuckyDrawActivity draw = loadedDraw(find("F2"), 1);
		draw.findViewById(R.id.luckDraw_winRecord_btn).performClick();
		RecordDrawActivity record = open(next(draw, RecordDrawActivity.class));
		AdapterView<?> list = (AdapterView<?>) record.findViewById(R.id.drawRecord_lv);
		TestServer.waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		// A row whose details are incomplete only shows this toast when clicked.
		expectToast("请补充完资料后查看", () -> list.performItemClick(row, 0, 0));
		// The row's own button opens the details form.
		row.findViewById(R.id.itemWinningRecord_btn_image).performClick();
		AddInfoActivity info = open(next(record, AddInfoActivity.class));
		// Submitting the empty form is refused.
		click(info.findViewById(R.id.addInfo_submit_btn), "除'备注'外,其他均为必填项");
		info.findViewById(R.id.addInfoReality_region_tv).performClick();
		Intent pick = next(info, DialogRegionActivity.class);
		DialogRegionActivity region = open(pick);
		// Confirming the picker's first selection, which the order check below shows as
		// 北京市-北京市-东城区.
		region.findViewById(R.id.region_ok_btn).performClick();
		// The picker's result is handed back by hand, as Robolectric does not return it.
		shadowOf(info).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
		type(info, R.id.addInfoReality_address_et, "友谊路1号");
		type(info, R.id.addInfoReality_number_et, "13800000009");
		type(info, R.id.addInfoReality_name_et, "王先生");
		type(info, R.id.addInfoReality_note_et, "周末送");
		info.findViewById(R.id.addInfo_submit_btn).performClick();
		TestServer.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		OrderRealityDetailsActivity order = open(next(info, OrderRealityDetailsActivity.class));
		// Both the record list and the form close once the order page opens.
		assertTrue(record.isFinishing() && info.isFinishing());
		assertEquals("收货地址:北京市-北京市-东城区\n友谊路1号\n联系号码:13800000009\n联系人:王先生",
				text(order, R.id.orderReality_info_tv));
		assertEquals("13800000009|王先生|北京市|东城区|友谊路1号|周末送", won.getString("tel") + "|" + won.getString("userName")
				+ "|" + won.getString("city") + "|" + won.getString("district") + "|" + won.getString("address") + "|"
				+ won.getString("content"));
	}

	@Test
	public void drawRecordRowsShowOnlyTheirOwnRemark() {
		login(0);
		// Two records: one with a remark and one whose content is null.
		for (String content : new String[] { "周末送", null }) {
			JSONObject won = JSON.parseObject("{signId:'S1',prizeId:'P2',prizeName:'10',type:3,imgAddress:'prize/P2.png'}");
			won.put("userPrizeId", store.newId("UP"));
			won.put("userId", user.getString("userId"));
			// The null-content record is 60,000 ms older; the checks expect the newer one, with
			// the remark, as row 0.
			won.put("registerDate", System.currentTimeMillis() - (content == null ? 60000 : 0));
			won.put("content", content);
			store.add("userPrizes", won);
		}
		RecordDrawActivity record = open(new Intent(RuntimeEnvironment.getApplication(), RecordDrawActivity.class)
				.putExtra("userid", user.getString("userId")).putExtra("signid", "S1"));
		AdapterView<?> list = (AdapterView<?>) record.findViewById(R.id.drawRecord_lv);
		TestServer.waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("备注:周末送", text(row, R.id.itemWinningRecord_remark_text));
		// Row 0 is passed back as the convert view, so the null remark must clear the text rather
		// than keep 周末送.
		assertEquals("", text(list.getAdapter().getView(1, row, list), R.id.itemWinningRecord_remark_text));
	}

	@Test
	public void prizesAreExchangedForPointsAndForCards() {
		login(100);
		// Two turned cards, C1 and C4.
		card("C1", 1);
		card("C4", 1);
		PrizeExchangeActivity shop = open(new Intent(RuntimeEnvironment.getApplication(), PrizeExchangeActivity.class));
		// Waits for the points and card count and both tabs' grids.
		TestServer.waitFor(() -> "积分:100     卡牌:2张".equals(text(shop, R.id.prizeExchange_integral_text))
				&& adapter(shop, R.id.prizeExchangeIntegral_staggeredGridView)
				&& adapter(shop, R.id.prizeExchangeCard_prize_nsGrid));
		AdapterView<?> pointsGrid = (AdapterView<?>) shop.findViewById(R.id.prizeExchangeIntegral_staggeredGridView);
		AdapterView<?> cardsGrid = (AdapterView<?>) shop.findViewById(R.id.prizeExchangeCard_prize_nsGrid);
		// points: the video card of 30 points, second in the points tab
		pointsGrid.performItemClick(null, 1, 1);
		// 100 - 30 leaves 70 points.
		OrderVirtualDetailsActivity order = exchange(next(shop, PrizeDetailsActivity.class),
				R.id.prizeDetail_integralExchange_iv, "将扣除 30 积分,是否兑换?");
		assertEquals("兑换成功!", text(order, R.id.orderVirtual_title_tv));
		assertEquals("视频会员月卡", text(order, R.id.orderVirtual_name_tv));
		assertEquals(70, WelcomeActivity.USER.getIntegral());
		assertEquals(70, user.getIntValue("integral"));
		// cards: the phone card takes one 天津泰达 card C1 and one 北京国安 card C4, both owned
		shop.findViewById(R.id.prizeExchange_card_btn).performClick();
		View row = cardsGrid.getAdapter().getView(0, null, cardsGrid);
		// Both of the phone card's cards are held: 2 of 2.
		assertEquals("已收集100%", text(row, R.id.itemPrizeexchange_progressbar_collect_tv));
		cardsGrid.performItemClick(row, 0, 0);
		exchange(next(shop, PrizeDetailsActivity.class), R.id.prizeDetail_cardExchange_iv, "将扣除 2 张卡牌,是否兑换?");
		// Both cards are used up.
		assertTrue(store.where("userCards", "userId", user.getString("userId")).isEmpty());
		// A card exchange leaves the points at 70.
		assertEquals(70, user.getIntValue("integral"));
		// One record for the points exchange and one for the card exchange.
		assertEquals(2, store.where("userPrizeExchanges", "userId", user.getString("userId")).size());
	}

	@Test
	public void cardProgressShowsWhereTheDecimalMarkIsAComma() {
		login(0);
		card("C1", 1);
		Locale locale = Locale.getDefault();
		// Germany's locale writes decimals with a comma.
		Locale.setDefault(Locale.GERMANY);
		try {
			PrizeExchangeActivity shop = open(new Intent(RuntimeEnvironment.getApplication(), PrizeExchangeActivity.class));
			TestServer.waitFor(() -> PrizeExchangeActivity.cardMap != null && adapter(shop, R.id.prizeExchangeCard_prize_nsGrid));
			AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.prizeExchangeCard_prize_nsGrid);
			AdapterView<?> big = (AdapterView<?>) shop.findViewById(R.id.prizeExchangeCard_bigPrize_nsList);
			// C1 is one of the phone card's two, and one of the three of 主场球票 (the second big prize: they come last first)
			assertEquals("已收集50%", text(grid.getAdapter().getView(0, null, grid), R.id.itemPrizeexchange_progressbar_collect_tv));
			// 1 of 3 is 33.3..., shown as 33%.
			assertEquals("已收集33%", text(big.getAdapter().getView(1, null, big), R.id.itemHeaderPrizeExchange_collectProgress_tv));
		} finally {
			// The JVM-wide default is restored even when a check fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aFullFirstPageWithABigPrizeLetsTheNextPageLoad() {
		login(0);
		// A findId of its own means only the eleven prizes added here belong to the shop.
		MainFoundActivity.mall.setFindId("F3X" + (++seq)); // a shop of its own: eleven card prizes, the first a big one
		for (int i = 0; i < 11; i++) {
			// Each prize is a fresh copy of E6's record.
			JSONObject prize = JSON.parseObject(store.find("prizeExchanges", "prizeExchangeId", "E6").toJSONString());
			prize.put("prizeExchangeId", MainFoundActivity.mall.getFindId() + "E" + i);
			prize.put("findId", MainFoundActivity.mall.getFindId());
			prize.put("isBigPrize", i == 0 ? 1 : 0);
			store.add("prizeExchanges", prize);
		}
		PrizeExchangeActivity shop = open(new Intent(RuntimeEnvironment.getApplication(), PrizeExchangeActivity.class));
		TestServer.waitFor(() -> adapter(shop, R.id.prizeExchangeCard_prize_nsGrid));
		AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.prizeExchangeCard_prize_nsGrid);
		// The first page holds ten prizes; the big one is taken out of the grid, which leaves 9.
		assertEquals(9, grid.getAdapter().getCount());
		// pulled up at the end of the card tab
		PrizeExchangeCardFragment.Pecf.onFooterRefresh((PullToRefreshView) shop.findViewById(R.id.prizeExchangeCard_ptrView));
		// The second page brings the eleventh prize, for 10 in the grid.
		TestServer.waitFor(() -> grid.getAdapter().getCount() == 10);
	}

	@Test
	public void exchangeNeedsTheShopOpenALoginEnoughPointsAndAllItsCards() {
		login(10);
		// An empty card map means no card is collected.
		PrizeExchangeActivity.cardMap = new HashMap<String, Integer>();
		PrizeDetailsActivity video = open(shopItem("E2"));
		View byPoints = video.findViewById(R.id.prizeDetail_integralExchange_iv);
		// 10 points are below E2's 30.
		click(byPoints, "您的积分不足,签到抽奖可获得更多积分");
		// E6 is a card prize and no cards are held.
		click(open(shopItem("E6")).findViewById(R.id.prizeDetail_cardExchange_iv), "卡片还未集齐");
		PrizeExchangeActivity.activityState = 0;
		click(byPoints, "活动未开始,请耐心等待");
		PrizeExchangeActivity.activityState = 2;
		click(byPoints, "活动已结束,请期待下次活动");
		PrizeExchangeActivity.activityState = 1;
		WelcomeActivity.USER = null;
		// These three refusals use the same button, each after one condition is changed.
		click(byPoints, "请先返回登录");
		// points spent elsewhere, still counted on the phone: the server refuses
		login(10);
		WelcomeActivity.USER.setIntegral(100);
		byPoints.performClick();
		AddInfoActivity info = open(next(video, AddInfoActivity.class));
		// Submitting without name and phone is refused.
		click(info.findViewById(R.id.addInfo_submit_btn), "信息未补充完整");
		confirm(info);
		// The server refuses, and the app shows this failure.
		TestServer.waitFor(() -> "兑换失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, user.getIntValue("integral"));
		// No exchange record was written.
		assertTrue(store.where("userPrizeExchanges", "userId", user.getString("userId")).isEmpty());
	}

	@Test
	public void aCardPrizeWithFewerPicturesThanCardsOpensOnlyThePicturedOnes() {
		Intent intent = shopItem("E6");
		TPrizeExchange prize = (TPrizeExchange) intent.getSerializableExtra("exchangePrize");
		// Only one picture, while E6 takes two cards.
		prize.setCardImgAddress("card/C1.png");
		PrizeDetailsActivity details = open(intent.putExtra("exchangePrize", prize));
		AdapterView<?> cards = (AdapterView<?>) details.findViewById(R.id.prizeddetails_horizontalList);
		assertEquals(2, cards.getAdapter().getCount());
		// The second card has no picture, so clicking it opens nothing.
		cards.performItemClick(null, 1, 0);
		assertTrue(shadowOf(details).getNextStartedActivity() == null);
		cards.performItemClick(null, 0, 0);
		assertEquals("card/C1.png", next(details, DialogCardDetailActivity.class).getStringExtra("image"));
	}

	@Test
	public void exchangeRecordOpensTheOrderAndExchangesAgain() {
		login(100);
		// A past points exchange of E2 for 30 points, with phone and name.
		JSONObject order = JSON.parseObject("{prizeExchangeId:'E2',findId:'F3',prizeName:'视频会员月卡',imgAddress:'shop/E2.png',"
				+ "content:'',tel:'13800000009',userName:'王先生',type:0,prizeType:1,integral:30,cardIds:'',cardImgAddress:'',"
				+ "province:'',city:'',district:'',address:''}");
		order.put("userId", user.getString("userId"));
		order.put("registerDate", System.currentTimeMillis());
		store.add("userPrizeExchanges", order);
		PrizeExchangeActivity shop = open(new Intent(RuntimeEnvironment.getApplication(), PrizeExchangeActivity.class));
		// The title's right text opens the exchange record.
		shop.findViewById(R.id.commonTitle_right_tv).performClick();
		RecordExchangeActivity records = open(next(shop, RecordExchangeActivity.class));
		AdapterView<?> list = (AdapterView<?>) records.findViewById(R.id.recordExchange_listView);
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		OrderVirtualDetailsActivity details = open(next(records, OrderVirtualDetailsActivity.class));
		// A virtual order shows its phone and name on two lines.
		assertEquals("13800000009\n王先生", text(details, R.id.orderVirtual_content_tv));
		View again = details.findViewById(R.id.orderDetail_again_btn);
		// Exchanging again costs another 30: 100 - 30 = 70.
		click(again, "兑换成功");
		assertEquals(70, WelcomeActivity.USER.getIntegral());
		assertEquals(70, user.getIntValue("integral"));
		assertEquals(2, store.where("userPrizeExchanges", "userId", user.getString("userId")).size());
		WelcomeActivity.USER.setIntegral(20);
		// The phone now has 20, below 30, so the phone itself refuses.
		click(again, "积分不足");
	}

	@Test
	public void exchangeRecordSaysWhenEmptyAndNeedsALogin() {
		login(0);
		// Cleared so only this screen's toast ends the wait.
		ShadowToast.reset();
		open(new Intent(RuntimeEnvironment.getApplication(), RecordExchangeActivity.class));
		TestServer.waitFor(() -> "您还没有兑换记录".equals(ShadowToast.getTextOfLatestToast()));
		WelcomeActivity.USER = null;
		open(new Intent(RuntimeEnvironment.getApplication(), RecordExchangeActivity.class));
		// Without a user, the toast is already shown once the screen opens, so no wait is needed.
		assertEquals("您还没有登录，请返回主页登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardLibraryFlipsANewCardTradesFiveForThreePointsAndSharesACard() {
		login(0);
		// An unturned card, kept to watch its state.
		JSONObject unturned = card("C3", 0);
		// Five copies of C4, enough for one trade.
		for (int i = 0; i < 5; i++) {
			card("C4", 1);
		}
		PrizeExchangeActivity shop = open(new Intent(RuntimeEnvironment.getApplication(), PrizeExchangeActivity.class));
		shop.findViewById(R.id.prizeExchange_cardLib_btn).performClick();
		CardLibraryActivity library = open(next(shop, CardLibraryActivity.class));
		View root = library.getWindow().getDecorView();
		// the new card (我要翻牌) first, then 天津泰达 C1-C3 and 北京国安 C4-C6
		TestServer.waitFor(() -> views(root, R.id.itemCardlibraryChildItem_card_image).size() == 7);
		// The first image is the unturned card, and clicking it flips it.
		views(root, R.id.itemCardlibraryChildItem_card_image).get(0).performClick();
		TestServer.waitFor(() -> unturned.getIntValue("state") == 1);
		// The library's card map now counts C3 once.
		assertEquals(Integer.valueOf(1), CardLibraryActivity.cardMap.get("C3"));
		// The list is rebuilt after the flip, so its views are looked up again.
		TestServer.waitFor(() -> views(root, R.id.itemCardlibraryChildItem_card_image).size() == 7);
		// The fifth image, which the check below expects to be C4.
		views(root, R.id.itemCardlibraryChildItem_card_image).get(4).performClick();
		Intent detailIntent = next(library, DialogCardDetailActivity.class);
		assertEquals("C4", detailIntent.getStringExtra("cardId"));
		DialogCardDetailActivity detail = open(detailIntent);
		assertEquals("共5张", text(detail, R.id.cardDetail_cardNum_tv));
		View trade = detail.findViewById(R.id.cardDetail_exchange_btn);
		// Five C4 cards are traded for 3 points: 0 + 3.
		click(trade, "兑换成功");
		assertEquals("共0张", text(detail, R.id.cardDetail_cardNum_tv));
		assertEquals(3, user.getIntValue("integral"));
		assertEquals(3, WelcomeActivity.USER.getIntegral());
		// Only C3 is left.
		assertEquals(1, store.where("userCards", "userId", user.getString("userId")).size());
		// With no C4 left, a second trade is refused.
		click(trade, "卡牌不足");
		detail.findViewById(R.id.cardDetail_share_btn).performClick();
		// The share choice goes back to the library as the detail screen's result.
		shadowOf(library).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(View.VISIBLE, library.findViewById(R.id.cardLibrary_maskV).getVisibility());
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.sharePopup_weixin_ll).performClick();
		// The first log line of the share ends with the card's page address for C4.
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.endsWith("card/getCardWithHtml?CARDID=C4"));
	}

	@Test
	public void cardsWonAtSignInAreFlippedOneByOne() {
		login(0);
		// signed in the last two days: today makes three, the first bonus (5 points and 3 cards)
		JSONObject days = JSON.parseObject("{signId:'S1',sign:'0|0|0|1|1|'}");
		days.put("userId", user.getString("userId"));
		store.add("userSigns", days);
		LuckyDrawActivity draw = loadedDraw(find("F2"), 1);
		draw.findViewById(R.id.luckDraw_signIn_btn).performClick();
		SignInActivity signIn = openSignIn(next(draw, SignInActivity.class));
		// Two days in a row give the 5-point bonus today.
		assertEquals("已连续签到2天 今天可额外获得5积分", text(signIn, R.id.signIn_continuous_text));
		click(signIn.findViewById(R.id.signIn_signIn_linear), "签到成功");
		// 7 is the day's 2 points, as in the other sign-in test, plus the bonus of 5.
		assertEquals(7, user.getIntValue("integral"));
		TestServer.waitFor(() -> "已连续签到3天 获得7积分".equals(text(signIn, R.id.signIn_continuous_text)));
		// The three won cards are shown face down in a dialog.
		Intent won = next(signIn, DialogLuckDrawCardActivity.class);
		DialogLuckDrawCardActivity cards = open(won);
		int[] faces = { R.id.dialogLuckDrawCard_card1_image, R.id.dialogLuckDrawCard_card2_image,
				R.id.dialogLuckDrawCard_card3_image };
		for (int i = 0; i < 3; i++) {
			// The dialog was handed each card as extras card0 to card2.
			TUserCard card = (TUserCard) won.getSerializableExtra("card" + i);
			cards.findViewById(faces[i]).performClick();
			Intent detail = next(cards, DialogCardDetailActivity.class);
			assertEquals(card.getImgAddress(), detail.getStringExtra("image"));
			// Flag 1 marks a detail opened from a card just won.
			assertEquals(1, detail.getIntExtra("flag", 0));
			// Each card is turned on the server after its face is opened.
			TestServer.waitFor(() -> store.find("userCards", "userCardId", card.getUserCardId()).getIntValue("state") == 1);
		}
		// The tip is gone once all three are turned.
		assertEquals(View.GONE, cards.findViewById(R.id.dialogLuckDrawCard_tips_tv).getVisibility());
	}

	// ---- helpers

	/** A new user of the server with the points, logged in on the phone. */
	private void login(int integral) {
		// seq keeps each user name distinct.
		user = JSON.parseObject("{name:'卡友" + (++seq) + "',tel:'',imgAddress:'',keyword:'',navigation:'',summary:''}");
		user.put("userId", store.newId("U"));
		user.put("integral", integral);
		store.add("users", user);
		// A separate object parsed from the record's JSON, so tests can change the phone's points
		// alone.
		WelcomeActivity.USER = JSON.parseObject(user.toJSONString(), TUser.class);
	}

	/** A card of the logged-in user (state 0: not turned yet). */
	private JSONObject card(String cardId, int state) {
		JSONObject card = JSON.parseObject("{imgAddress:'card/" + cardId + ".png'}");
		card.put("userCardId", store.newId("UC"));
		card.put("userId", user.getString("userId"));
		card.put("cardId", cardId);
		card.put("state", state);
		// The returned record is what the tests read back for its state.
		return store.add("userCards", card);
	}

	/**
	 * The first sign record the store finds for this user.
	 */
	private JSONObject userSign() {
		return store.find("userSigns", "userId", user.getString("userId"));
	}

	private TFind find(String findId) {
		// A JSON round trip gives a new TFind, so tests can change its dates without touching the
		// store.
		return JSON.parseObject(store.find("finds", "findId", findId).toJSONString(), TFind.class);
	}

	/** A lucky draw of this test's own (out of the Discover list): a wheel of 12 where only slot 1 (a shirt) is left. */
	private TFind wheelWithOnePrizeLeft() {
		String signId = "ST" + (++seq);
		long now = System.currentTimeMillis();
		// A cost of 10 per spin; the screen's wait for "10" relies on it.
		JSONObject sign = JSON.parseObject("{summary:'抽奖',dateSummary:'',deductIntegral:10,singleIntegral:2,"
				+ "continuityIntegral:'3#5',leagueId:'L1',postBarId:''}");
		sign.put("signId", signId);
		// The find's id is "F" + signId, which the tests use to get the signId back.
		sign.put("findId", "F" + signId);
		sign.put("signDate", now - DAY);
		store.add("signs", sign);
		for (int i = 0; i < 12; i++) {
			// Slot 0 is the shirt with stock 1, and slots 1-11 are type-3 prizes named '10' with
			// stock 0.
			JSONObject prize = JSON.parseObject(i == 0 ? "{prizeName:'球衣',type:0,stock:1}" : "{prizeName:'10',type:3,stock:0}");
			prize.put("prizeId", signId + "P" + i);
			prize.put("signId", signId);
			prize.put("imgAddress", "prize/P1.png");
			store.add("prizes", prize);
		}
		// F2 serves as the template, given this wheel's id and dates from a day ago to a day
		// ahead.
		TFind find = find("F2");
		find.setFindId("F" + signId);
		find.setStartDate(new Date(now - DAY));
		find.setEndDate(new Date(now + DAY));
		return find;
	}

	/** How the Discover list opens a lucky draw. */
	private static Intent luckyDraw(TFind find, int activityState) {
		// The screen is handed the current time as nowTime.
		return new Intent(RuntimeEnvironment.getApplication(), LuckyDrawActivity.class).putExtra("find", find)
				.putExtra("activityState", activityState).putExtra("nowTime", System.currentTimeMillis());
	}

	/** A lucky draw screen once its sign-in and wheel are loaded, and its refresh of the user's points. */
	private static LuckyDrawActivity loadedDraw(TFind find, int activityState) {
		LuckyDrawActivity draw = open(luckyDraw(find, activityState));
		// Once the cost shows 10, the sign record and wheel are loaded.
		TestServer.waitFor(() -> "10".equals(text(draw, R.id.luckDraw_minus_text)));
		// The points refresh sent on opening is awaited too.
		waitForAnswers();
		return draw;
	}


	/** A sign-in screen once its list of the day's matches is answered. */
	private static SignInActivity openSignIn(Intent intent) {
		// Cleared so an earlier toast cannot end the wait below.
		ShadowToast.reset();
		SignInActivity signIn = open(intent);
		AdapterView<?> matches = (AdapterView<?>) signIn.findViewById(R.id.signIn_match_nsList);
		// Either the list is filled or the screen has shown a toast instead.
		TestServer.waitFor(() -> matches.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
		return signIn;
	}

	/** The sign button of a sign-in screen of S1 with the find's dates, as the lucky draw opens it without a day signed. */
	private SignInActivity signInScreen(TFind find) {
		TSign sign = JSON.parseObject(store.find("signs", "signId", "S1").toJSONString(), TSign.class);
		// No userSign extra is passed, so the screen opens with no day signed.
		return openSignIn(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra("find", find)
				.putExtra("sign", sign).putExtra("nowTime", System.currentTimeMillis()));
	}

	private View signInButton(TFind find) {
		return signInScreen(find).findViewById(R.id.signIn_signIn_linear);
	}

	/** How a shop tab opens a prize's details. */
	private Intent shopItem(String prizeExchangeId) {
		TPrizeExchange prize = JSON.parseObject(
				store.find("prizeExchanges", "prizeExchangeId", prizeExchangeId).toJSONString(), TPrizeExchange.class);
		// The shop item is parsed afresh from the store's record.
		return new Intent(RuntimeEnvironment.getApplication(), PrizeDetailsActivity.class).putExtra("exchangePrize", prize);
	}

	/** From a prize's details: exchange, give name and phone, confirm; the order page that follows. */
	private static OrderVirtualDetailsActivity exchange(Intent detailsIntent, int button, String question) {
		PrizeDetailsActivity details = open(detailsIntent);
		details.findViewById(button).performClick();
		AddInfoActivity info = open(next(details, AddInfoActivity.class));
		// The dialog's question must match, such as the points or the cards to be taken.
		assertEquals(question, confirm(info));
		// The order page is started only after the server answers.
		TestServer.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		return open(next(info, OrderVirtualDetailsActivity.class));
	}

	/** Gives name and phone on the info screen and confirms in its dialog; the dialog's question. */
	private static String confirm(AddInfoActivity info) {
		type(info, R.id.addInfo_virtualNmae_edit, "王先生");
		type(info, R.id.addInfo_virtualNum_edit, "13800000009");
		info.findViewById(R.id.addInfo_submit_btn).performClick();
		// The question is opened as the started dialog, and its OK result is handed back by hand.
		Intent question = next(info, DialogActivity.class);
		DialogActivity dialog = open(question);
		dialog.findViewById(R.id.dialogActivity_ok_btn).performClick();
		shadowOf(info).receiveResult(question, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return text(dialog, R.id.dialogActivity_msg_text);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent; a caller expecting another type gets a
			// ClassCastException where it assigns the result.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The screen the activity started last, which must be of the class. */
	private static Intent next(Activity from, Class<?> type) {
		// Robolectric removes the intent it returns here, so each call moves to the next started
		// screen; with none, the line below throws on null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity activity, int id) {
		return text(activity.findViewById(id), id);
	}

	private static String text(View view, int id) {
		// The view itself is used when it carries the id, so this also works on a list row whose
		// root has the id.
		return ((TextView) (view.getId() == id ? view : view.findViewById(id))).getText().toString();
	}

	/** Whether the activity shows the list and it has its adapter. */
	private static boolean adapter(Activity activity, int id) {
		View list = activity.findViewById(id);
		// A view missing from the layout counts as not loaded, instead of throwing.
		return list != null && ((AdapterView<?>) list).getAdapter() != null;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(View view, String toast) {
		expectToast(toast, view::performClick);
	}

	private static void expectToast(String toast, Runnable action) {
		// Reset first so a toast with the same text from an earlier step does not count.
		ShadowToast.reset();
		action.run();
		TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Depth-first and in child order, root included; the card library test relies on this order
	 * for its indexes.
	 */
	private static List<View> views(View root, int id) {
		List<View> found = new ArrayList<View>();
		if (root.getId() == id) {
			found.add(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), id));
		}
		return found;
	}
}
