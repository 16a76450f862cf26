/*
 * Robolectric tests of the personal centre and the screens it opens, run against an in-process
 * server. Each test seeds the shared store through the helpers (users, posts, follows,
 * collections), builds MainPersonalActivity, clicks a row to start the next screen, and waits with
 * TestServer.waitFor because the screens load their data asynchronously. It then asserts on views,
 * started intents, toasts, logs and the store. The logged-in user is the static
 * WelcomeActivity.USER: setUp clears it, and only user(name, true) sets it.
 */
package com.app.skzq.activity;

import static com.app.skzq.TestServer.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.TestServer;
import com.app.skzq.bean.TUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import skzqserver.AccountApi;
import skzqserver.Server;
import skzqserver.Store;

/** J9-J15: the personal centre, from MainPersonalActivity, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

	/**
	 * The server's data, fetched in setUp; helpers write straight into it, so the screens see the
	 * data only through their own server calls.
	 */
	private Store store;

	@Before
	public void setUp() {
		// The server is started before its store is read.
		TestServer.start();
		store = Server.store();
		// Clearing the static user makes each test start as a guest, which
		// guestIsSentToLogInFromEveryPersonalRow relies on.
		WelcomeActivity.USER = null;
	}

	// ---- helpers: seed the server, log in, read screens ----

	/** A new user on the server, with a phone number, logged in as WelcomeActivity.USER when login. */
	private JSONObject user(String name, boolean login) {
		// A new id from the store is appended, so users built from the same name still get
		// distinct names.
		JSONObject u = AccountApi.newUser(name + store.newId(""));
		// The tail 10000000 plus the user count has eight digits, so the number has eleven; with 5
		// users it is 13910000005, which j9 masks as 139****0005.
		u.put("tel", "139" + (10000000 + store.list("users").size()));
		u.put("summary", "签名" + name);
		if (login) {
			// The login is the server's user view serialised and parsed back as TUser, so the app
			// holds the same fields a server answer would give it.
			WelcomeActivity.USER = JSON.parseObject(AccountApi.userView(u).toJSONString(), TUser.class);
		}
		return u;
	}

	private static String id(JSONObject user) {
		return user.getString("userId");
	}

	/** A circle post by the user, written minutesAgo before now (a copy of the seeded post CP2). */
	private JSONObject post(JSONObject user, String title, int minutesAgo) {
		// Cloned from the seeded post CP2, so every field not overwritten below (followNum,
		// imgAddress and the rest) keeps CP2's value; the cast is needed because clone returns
		// Object.
		JSONObject p = (JSONObject) store.find("posts", "postId", "CP2").clone();
		p.put("postId", store.newId("CP"));
		p.put("userId", id(user));
		p.put("userName", user.getString("name"));
		p.put("title", title);
		// The multiplication is done in long; for example 3000 minutes gives 180,000,000 ms before
		// the store's clock.
		p.put("postDate", store.now() - minutesAgo * 60000L);
		// Returns the record store.add gives back, whose postId the tests compare with intent
		// extras.
		return store.add("posts", p);
	}

	private void follow(JSONObject from, JSONObject to) {
		JSONObject f = new JSONObject();
		f.put("userId", id(from));
		f.put("toUserId", id(to));
		// The direction is userId following toUserId, so follow(a, b) adds one to a's follows and
		// one to b's fans.
		store.add("follows", f);
	}

	private void collect(JSONObject user, String postId, int minutesAgo) {
		JSONObject c = new JSONObject();
		c.put("userId", id(user));
		c.put("postId", postId);
		// A smaller minutesAgo is more recent: j13MyCollectionsOpenShareDelete expects CP1,
		// collected 5 minutes ago, above N4 at 60.
		c.put("date", store.now() - minutesAgo * 60000L);
		store.add("collections", c);
	}

	private static MainPersonalActivity personal() {
		// setup() runs create, start and resume, so the screen has sent its load requests before
		// the test reads it.
		return Robolectric.buildActivity(MainPersonalActivity.class).setup().get();
	}

	/** Clicks the view of the screen and starts the screen it opens (the intent's class must be cls). */
	private static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checking the class first makes a wrong target fail here rather than in the build below.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The screen is built from the started intent itself, so it receives the extras the
		// clicked screen put in.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps an inner ListView, which holds the rows, headers and
		// adapter.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The rows of the list (without the pull-to-refresh header). */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// With header views the adapter is wrapped; unwrapping keeps row indexes and counts free
		// of the header.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Taps row i (0 = first row) and returns the intent it started. */
	private static Intent tap(Activity a, ListView list, int i) {
		// The item position counts headers, so with one header, row 0 is clicked at position 1;
		// the id passed is the row index.
		list.performItemClick(null, i + list.getHeaderViewsCount(), i);
		return shadowOf(a).getNextStartedActivity();
	}


	/** Scrolls the list to its end and lets it come to rest, as a fling does. */
	private static void scrollToEnd(Activity a) {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.mypost_pull_refresh_list);
		ListView list = ptr.getRefreshableView();
		// Waits for layout to finish, so the count and visible positions below reflect the loaded
		// rows.
		TestServer.waitFor(() -> !list.isLayoutRequested());
		// getCount includes header and footer views, so the second-to-last position is near the
		// end of the data.
		list.setSelection(list.getCount() - 2);
		TestServer.waitFor(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
		// Reports the idle scroll state straight to the widget's listener, as the end of a fling
		// would.
		ptr.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Drags a finger down the view by dy pixels from near its top, and lifts it. */
	private static void pull(View view, int dy) {
		long t = android.os.SystemClock.uptimeMillis();
		// Starts a quarter of the way down the view, so every event falls inside it.
		int y = view.getHeight() / 4;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 40; i++) {
			// Forty moves 10 ms apart, each dy/40 further down; for dy 800 that is 20 px a step,
			// ending 800 px below the start.
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, 100, y + dy * i / 40, 0));
		}
		// The finger lifts at 500 ms, at the final position of the drag.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, y + dy, 0));
	}


	private static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	// ---- the jobs ----

	@Test
	public void j9PersonalCentreShowsMyCounts() {
		// Seeds one post and one follow for me, plus two fans (the other user and the seeded user
		// U3), so the screen should show 1, 1 and 2.
		JSONObject me = user("计数", true);
		JSONObject other = user("他人", false);
		post(me, "我的帖子", 5);
		follow(me, other);
		follow(other, me);
		follow(store.find("users", "userId", "U3"), me);
		MainPersonalActivity a = personal();
		// The counts arrive asynchronously, so the others are only read once the fan count has
		// shown.
		TestServer.waitFor(() -> text(a, R.id.tv_fans).equals("2"));
		assertEquals("1", text(a, R.id.tv_dynamics));
		assertEquals("1", text(a, R.id.tv_follow));
		assertEquals(me.getString("name"), text(a, R.id.mainPersonal_userName_tv));
		String tel = me.getString("tel");
		// The masked number keeps the first three and last four digits of the eleven.
		assertEquals(tel.substring(0, 3) + "****" + tel.substring(7), text(a, R.id.personal_tel_tv));
	}

	@Test
	public void guestIsSentToLogInFromEveryPersonalRow() {
		// No user is logged in here, because setUp cleared it.
		MainPersonalActivity a = personal();
		for (int row : new int[] { R.id.personal_portrait_rl, R.id.rl_dynamics, R.id.rl_follows, R.id.rl_fans,
				R.id.personal_collect_rl, R.id.personal_binding_rl }) {
			// getNextStartedActivity takes the intent off the queue, so each loop reads the intent
			// from its own click.
			a.findViewById(row).performClick();
			assertEquals(LoginRegisterActivity.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void j10MyPostsNewestFirstAndOpenOne() {
		JSONObject me = user("动态", true);
		// The 3000-minute-old post and the 1-minute-old one must come back with the newer first.
		post(me, "旧帖", 3000);
		JSONObject newest = post(me, "新帖", 1);
		DynamicListActivity a = open(personal(), R.id.rl_dynamics, DynamicListActivity.class);
		// The list screen is told whose posts to load through the userId extra.
		assertEquals(id(me), a.getIntent().getStringExtra("userId"));
		ListView list = list(a, R.id.mainCircle_ptrList);
		TestServer.waitFor(() -> rows(list).getCount() == 2);
		assertEquals("新帖", ((com.app.skzq.bean.TPost) rows(list).getItem(0)).getTitle());
		Intent open = tap(a, list, 0);
		assertEquals(GroupPostsActivity.class.getName(), open.getComponent().getClassName());
		// The post screen gets the id and the follow count of the tapped post; followNum comes
		// from the cloned CP2.
		assertEquals(newest.getString("postId"), open.getStringExtra("postid"));
		assertEquals(newest.getString("followNum"), open.getStringExtra("followcount"));
	}

	@Test
	public void noPostsFollowsOrFansShowTheEmptyText() {
		user("空", true);
		DynamicListActivity posts = open(personal(), R.id.rl_dynamics, DynamicListActivity.class);
		// With no data the list is replaced by the empty-state layout, whose text names the case.
		TestServer.waitFor(() -> posts.findViewById(R.id.rl_followlist_nodata).getVisibility() == View.VISIBLE);
		assertEquals("您还没有发表过动态", text(posts, R.id.tv_list_fail));
		// A fresh personal centre is built for the second click, since open starts the next screen
		// from its own source.
		FollowListActivity fans = open(personal(), R.id.rl_fans, FollowListActivity.class);
		TestServer.waitFor(() -> fans.findViewById(R.id.rl_followlist_nodata).getVisibility() == View.VISIBLE);
		assertEquals("抱歉,还没有人关注您", text(fans, R.id.tv_list_fail));
	}

	@Test
	public void j11MyFollowsAndMyFans() {
		JSONObject me = user("关注", true);
		JSONObject first = user("先关注", false);
		JSONObject second = user("后关注", false);
		follow(me, first);
		follow(me, second);
		follow(first, me);
		FollowListActivity follows = open(personal(), R.id.rl_follows, FollowListActivity.class);
		assertEquals("关注", text(follows, R.id.commonTitle_title_tv));
		ListView list = list(follows, R.id.mainCircle_ptrList);
		TestServer.waitFor(() -> rows(list).getCount() == 2);
		Intent page = tap(follows, list, 0);
		assertEquals(PersonPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(id(second), page.getStringExtra("userId"));
		assertEquals(second.getString("name"), page.getStringExtra("userName"));
		// The person page receives its user's id, name and summary as extras, so it can show them
		// before its own load.
		assertEquals(second.getString("summary"), page.getStringExtra("summary"));

		FollowListActivity fans = open(personal(), R.id.rl_fans, FollowListActivity.class);
		assertEquals("粉丝", text(fans, R.id.commonTitle_title_tv));
		ListView fanList = list(fans, R.id.mainCircle_ptrList);
		TestServer.waitFor(() -> rows(fanList).getCount() == 1);
		// Only first follows me, so the fans list has one row.
		assertEquals(id(first), tap(fans, fanList, 0).getStringExtra("userId"));
	}

	/** Reload after a next page failed (offline) lists the first page again, not twice. */
	@Test
	public void reloadAfterAFailedNextPageReplacesTheList() {
		JSONObject me = user("翻页", true);
		for (int i = 0; i < 11; i++) {
			// Eleven follows make a first page of ten and a second page of one.
			follow(me, user("被关注" + i, false));
		}
		FollowListActivity follows = open(personal(), R.id.rl_follows, FollowListActivity.class);
		ListView list = list(follows, R.id.mainCircle_ptrList);
		TestServer.waitFor(() -> rows(list).getCount() == 10);
		// TestServer.network returns the state it replaces; null takes the device offline, and the
		// saved state is put back before the reload.
		NetworkInfo network = TestServer.network(null);
		// The pull-to-refresh view is itself the scroll listener, so calling it directly simulates
		// the scroll.
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) follows.findViewById(R.id.mainCircle_ptrList);
		// With the first visible row at 0 and as many visible as there are in total, the last row
		// is on screen, which asks for the next page.
		scroll.onScroll(list, 0, list.getCount(), list.getCount()); // to the end: the next page
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// While offline, the next-page request fails and shows the load-failed bar.
		assertEquals(View.VISIBLE, follows.findViewById(R.id.rl_loadfail).getVisibility());
		TestServer.network(network);
		follows.findViewById(R.id.iv_loadRefresh).performClick();
		TestServer.waitFor(() -> list.isShown());
		// With eleven follows, ten rows means the first page alone.
		assertEquals(10, rows(list).getCount());
	}

	@Test
	public void j12FollowAndUnfollowAFanFromTheirPage() {
		JSONObject me = user("我", true);
		JSONObject fan = user("粉丝", false);
		follow(fan, me);
		// The fan follows me and has one post, so their page should show 1 follow, 0 fans and 1
		// post.
		post(fan, "粉丝的帖子", 10);
		FollowListActivity fans = open(personal(), R.id.rl_fans, FollowListActivity.class);
		ListView fanList = list(fans, R.id.mainCircle_ptrList);
		TestServer.waitFor(() -> rows(fanList).getCount() == 1);
		// The intent started by tapping the fan's row builds their page.
		PersonPageActivity page = Robolectric.buildActivity(PersonPageActivity.class, tap(fans, fanList, 0))
				.setup().get();
		TextView button = (TextView) page.findViewById(R.id.bt_focus);
		// Waits for both the follow state and the post count, which come from separate answers.
		TestServer.waitFor(() -> button.getText().toString().equals("+关注") && text(page, R.id.tv_dynamics).equals("1"));
		waitForAnswers(); // the page's own check of the follow has come back too (not followed: "+关注" as laid out)
		assertEquals("1", text(page, R.id.tv_follow));
		assertEquals("0", text(page, R.id.tv_fans));
		assertEquals(fan.getString("summary"), text(page, R.id.mainPersonal_summary_tv));

		button.performClick();
		TestServer.waitFor(() -> button.getText().toString().equals("已关注"));
		// After following, a new personal centre must count one follow of mine.
		MainPersonalActivity mine = personal();
		TestServer.waitFor(() -> text(mine, R.id.tv_follow).equals("1"));
		button.performClick();
		TestServer.waitFor(() -> button.getText().toString().equals("+关注"));
		// After unfollowing, my follows drop to 0 while the fan, who still follows me, keeps my
		// fans at 1.
		MainPersonalActivity again = personal();
		TestServer.waitFor(() -> text(again, R.id.tv_fans).equals("1"));
		assertEquals("0", text(again, R.id.tv_follow));
	}

	@Test
	public void personPageTabsAndNoFollowButtonForGuestOrSelf() {
		JSONObject me = user("自己", true);
		JSONObject friend = user("朋友", false);
		follow(me, friend);
		// An intent for my own page, carrying my id and name.
		Intent own = new Intent().putExtra("userId", id(me)).putExtra("userName", me.getString("name"));
		PersonPageActivity page = Robolectric.buildActivity(PersonPageActivity.class, own).setup().get();
		// On one's own page the follow button is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.bt_focus).getVisibility());
		ListView list = list(page, R.id.lv_personpage);
		// The tab is clicked only after the first list has an adapter.
		TestServer.waitFor(() -> list.getAdapter() != null);
		page.findViewById(R.id.rl_follows).performClick();
		TestServer.waitFor(() -> rows(list).getCount() == 1);
		// The follows tab lists friend, and tapping the row opens their page.
		assertEquals(id(friend), tap(page, list, 0).getStringExtra("userId"));

		// Logged out, so the next page is viewed by a guest, who also gets no follow button.
		WelcomeActivity.USER = null;
		Intent other = new Intent().putExtra("userId", id(friend)).putExtra("userName", friend.getString("name"));
		PersonPageActivity guest = Robolectric.buildActivity(PersonPageActivity.class, other).setup().get();
		assertEquals(View.GONE, guest.findViewById(R.id.bt_focus).getVisibility());
	}

	/** A row tapped while another tab's list is on its way opens the row shown. */
	@Test
	public void personPageRowTappedBeforeTheNextTabsListComes() {
		JSONObject me = user("切换", true);
		JSONObject shown = post(me, "切换前的帖子", 5);
		follow(me, user("被关注", false));
		Intent own = new Intent().putExtra("userId", id(me)).putExtra("userName", me.getString("name"));
		PersonPageActivity page = Robolectric.buildActivity(PersonPageActivity.class, own).setup().get();
		ListView list = list(page, R.id.lv_personpage);
		TestServer.waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 1);
		// The follows tab is clicked and a row tapped at once, before that tab's list can arrive;
		// the tap must still open the post row on screen.
		page.findViewById(R.id.rl_follows).performClick();
		assertEquals(shown.getString("postId"), tap(page, list, 0).getStringExtra("postid"));
	}

	@Test
	public void j13MyCollectionsOpenShareDelete() {
		JSONObject me = user("收藏", true);
		collect(me, "N4", 60);
		// Two seeded posts are collected, CP1 more recently, so it is row 0.
		collect(me, "CP1", 5);
		MyPostActivity a = open(personal(), R.id.personal_collect_rl, MyPostActivity.class);
		assertEquals("我的收藏", text(a, R.id.commonTitle_title_tv));
		ListView list = list(a, R.id.mypost_pull_refresh_list);
		TestServer.waitFor(() -> rows(list).getCount() == 2);

		// open: the post screen gets every extra it reads (B1: followcount)
		Intent open = tap(a, list, 0);
		assertEquals("CP1", open.getStringExtra("postid"));
		// CP1 is expected to carry a follow count of 0.
		assertEquals("0", open.getStringExtra("followcount"));
		GroupPostsActivity post = Robolectric.buildActivity(GroupPostsActivity.class, open).setup().get();
		assertEquals(store.find("posts", "postId", "CP1").getString("title"), text(post, R.id.group_posts_title));
		ImageView collected = (ImageView) post.findViewById(R.id.collect_img);
		// The post screen shows the collected icon, since CP1 is in my collections.
		TestServer.waitFor(() -> shadowOf(collected.getDrawable()).getCreatedFromResId() == R.drawable.group_collect2);

		// share the first row to WeChat: the link is the post's page
		ShadowLog.clear();
		// getView builds a fresh view for the row; its edit button opens the more panel for that
		// row.
		rows(list).getView(0, null, list).findViewById(R.id.mypost_list_item_edit_button).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.mypost_more_ln).getVisibility());
		a.findViewById(R.id.mypost_more_weixin_rl).performClick();
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("post/getPostWithHtml?POSTID=CP1"));

		// delete the second row
		rows(list).getView(1, null, list).findViewById(R.id.mypost_list_item_edit_button).performClick();
		a.findViewById(R.id.mypost_more_del_rl).performClick();
		TestServer.waitFor(() -> rows(list).getCount() == 1);
		assertEquals("删除成功", toast());
		// In the store only CP1's collection remains for me.
		assertEquals(1, store.where("collections", "userId", id(me)).size());
		assertEquals("CP1", store.find("collections", "userId", id(me)).getString("postId"));
	}

	@Test
	public void j13APostWithoutPicturesOpensAndShares() {
		JSONObject me = user("收藏", true);
		JSONObject bare = post(user("作者", false), "没有图片", 5);
		// Without an image address, the tapped row is expected to pass an empty string as imgurl,
		// and the share still links the post page.
		bare.remove("imgAddress");
		collect(me, bare.getString("postId"), 1);
		MyPostActivity a = open(personal(), R.id.personal_collect_rl, MyPostActivity.class);
		ListView list = list(a, R.id.mypost_pull_refresh_list);
		TestServer.waitFor(() -> rows(list).getCount() == 1);
		assertEquals("", tap(a, list, 0).getStringExtra("imgurl"));
		ShadowLog.clear();
		rows(list).getView(0, null, list).findViewById(R.id.mypost_list_item_edit_button).performClick();
		a.findViewById(R.id.mypost_more_weixin_rl).performClick();
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("post/getPostWithHtml?POSTID=" + bare.getString("postId")));
	}

	/** The collections of a new user with twelve, the first page of ten shown. */
	private MyPostActivity twelveCollections() {
		JSONObject me = user("收藏", true);
		for (int i = 1; i <= 12; i++) {
			// N1 to N12, with Ni collected i minutes ago, so N1 is the newest.
			collect(me, "N" + i, i);
		}
		MyPostActivity a = open(personal(), R.id.personal_collect_rl, MyPostActivity.class);
		// The first page shows ten of the twelve.
		TestServer.waitFor(() -> rows(list(a, R.id.mypost_pull_refresh_list)).getCount() == 10);
		return a;
	}

	@Test
	public void j13DeletingWithTwoPagesShownListsEachPostOnce() {
		MyPostActivity a = twelveCollections();
		ListView list = list(a, R.id.mypost_pull_refresh_list);
		// Scrolling to the end loads the second page, bringing the list to all twelve.
		scrollToEnd(a);
		TestServer.waitFor(() -> rows(list).getCount() == 12);
		rows(list).getView(0, null, list).findViewById(R.id.mypost_list_item_edit_button).performClick();
		a.findViewById(R.id.mypost_more_del_rl).performClick();
		TestServer.waitFor(() -> "删除成功".equals(toast()));
		// Waits for every pending answer so the count below is final.
		waitForAnswers();
		// Of the eleven left, only the first page of ten is listed, not the pages added together.
		assertEquals(10, rows(list).getCount()); // the first page again
	}

	@Test
	public void j13AListThatFailsToLoadStopsRefreshingAndLoadsOnTheNextScroll() {
		MyPostActivity a = twelveCollections();
		ListView list = list(a, R.id.mypost_pull_refresh_list);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.mypost_pull_refresh_list);
		// The saved network state is restored before the last scroll.
		android.net.NetworkInfo on = TestServer.network(null);
		// The view needs its laid-out height before the pull can be measured from it.
		TestServer.waitFor(() -> !list.isLayoutRequested());
		pull(ptr, 800);
		// The refresh must stop even though the request failed offline.
		TestServer.waitFor(() -> !ptr.isRefreshing());
		assertEquals("没有网络连接，请检查后再试", toast());
		// The scroll while offline loads nothing; after the network is back, the next scroll loads
		// the second page.
		scrollToEnd(a);
		TestServer.network(on);
		scrollToEnd(a);
		TestServer.waitFor(() -> rows(list).getCount() == 12);
	}

	@Test
	public void j14UpdateCheckAndDownload() {
		// The server's version is saved and restored in finally, so later tests see the seeded
		// value.
		String version = store.root().getString("appVersion");
		try {
			MainPersonalActivity a = personal();
			// Below the app's version, which the toast quotes as 2.2.5, so no update is offered.
			store.root().put("appVersion", "1.2.9");
			a.findViewById(R.id.personal_update_rl).performClick();
			TestServer.waitFor(() -> "当前 2.2.5 为最新版本".equals(toast()));

			// Above 2.2.5, so the app starts a download.
			store.root().put("appVersion", "2.3.0");
			a.findViewById(R.id.personal_update_rl).performClick();
			TestServer.waitFor(() -> "正在为您下载最新版本..".equals(toast()));
			DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
			// The last request queued is the one this check made.
			DownloadManager.Request request = shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
			// The apk is downloaded from under the server address set in the skzq.server property.
			assertEquals(System.getProperty("skzq.server") + "/SKZQ/download/apk/skzq.apk",
					shadowOf(request).getUri().toString());
		} finally {
			store.root().put("appVersion", version);
		}
	}

	/** J14: two quick taps on 版本检测 send two checks at once: neither leaves its loading dialog. */
	@Test
	public void j14TwoQuickChecksLeaveNoLoadingDialog() {
		MainPersonalActivity a = personal();
		a.findViewById(R.id.personal_update_rl).performClick();
		// The second tap comes before the first answer, so two checks are in flight at once.
		a.findViewById(R.id.personal_update_rl).performClick();
		waitForAnswers();
		// Every dialog ever shown must be closed once both answers have arrived.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void j15ClearCacheAndAboutUs() {
		MainPersonalActivity a = personal();
		a.findViewById(R.id.personal_clear_rl).performClick();
		TestServer.waitFor(() -> "清除完毕".equals(toast()));
		// The feedback row opens the About Us screen.
		AboutUsActivity about = open(a, R.id.personal_feedback_rl, AboutUsActivity.class);
		assertEquals("关于我们", text(about, R.id.commonTitle_title_tv));
		assertNotNull(about.findViewById(R.id.commonTitle_back_iv));
	}
}
