package com.app.skzq.activity;

import static com.app.skzq.TestServer.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.TestServer;
import com.app.skzq.bean.TPost;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.SharedPreferencesUtil;
import com.app.skzq.view.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import skzqserver.AccountApi;
import skzqserver.Server;

/** The news jobs (issue 9): feed and channels, subscriptions, articles, comments, collections, share. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	/**
	 * USER and isChange are static, so each test starts as a guest with no change of subscriptions
	 * pending.
	 */
	@Before
	public void setUp() {
		TestServer.start();
		WelcomeActivity.USER = null;
		MainHomeActivity.isChange = false;
	}

	/** J16: tabs from the server, the carousel, load more up to the last page, pull to refresh, a channel, a carousel tap. */
	@Test
	public void newsFeed() {
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		TestServer.waitFor(() -> feed(home, 0) != null && carousel(home).getVisibility() == View.VISIBLE);
		carousel(home).pushImageCycle(); // keeps the first picture in place for the tap below
		TestServer.waitFor(() -> rows(feed(home, 0)).size() == 10);
		assertEquals("推荐|订阅|中超|英超|西甲|欧洲杯|亚冠|国足", tabs(home));
		assertEquals("欧洲杯今晚揭幕 东道主迎战罗马尼亚", rows(feed(home, 0)).get(0).getTitle()); // newest first

		PullToRefreshListView recommend = feed(home, 0);
		scrollToEnd(recommend);
		TestServer.waitFor(() -> rows(recommend).size() == 11);
		// The scroll is made again on each try of the wait, and the toast is checked after it.
		TestServer.waitFor(() -> { // the next page is empty: then no more is asked for
			scrollToEnd(recommend);
			return "没有更多内容了".equals(ShadowToast.getTextOfLatestToast());
		});
		// A pull reloads from the first page, so the 11th row goes.
		pull(recommend, 800);
		TestServer.waitFor(() -> rows(recommend).size() == 10);

		((LinearLayout) home.findViewById(R.id.mainHome_navigationBar_ll)).getChildAt(2).performClick(); // 中超
		// A tap on a tab turns the pager to that tab's page.
		assertEquals(2, MainHomeActivity.viewPager.getCurrentItem());
		TestServer.waitFor(() -> feed(home, 2) != null && rows(feed(home, 2)).size() == 5);
		for (TPost post : rows(feed(home, 2))) {
			assertEquals("NB_CSL", post.getPostBarId());
		}

		((ViewGroup) carousel(home).getChildAt(0)).getChildAt(0).performClick(); // 津京德比 (type 0: a news post)
		Intent article = waitForNext(home);
		assertEquals(PostsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("N1", article.getStringExtra("postId"));
		assertEquals("天津泰达主场2:1力克北京国安", article.getStringExtra("title"));
	}

	/** J16: a page that fails to come (no server answers) is asked for again on the next scroll. */
	@Test
	public void aPageThatFailedIsAskedForAgain() {
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		TestServer.waitFor(() -> feed(home, 0) != null && rows(feed(home, 0)).size() == 10);
		PullToRefreshListView recommend = feed(home, 0);
		// The scroll's page is asked for while nothing answers, and waitForAnswers lets that
		// request end before answers come again.
		TestServer.unanswered(() -> {
			scrollToEnd(recommend);
			waitForAnswers();
		});
		scrollToEnd(recommend);
		// 11 rows show that the failed second page was asked for again and not passed over.
		TestServer.waitFor(() -> rows(recommend).size() == 11);
	}

	/** J16/J17: a change of subscriptions reloads the feed from its first page, and the list knows of the cleared rows. */
	@Test
	public void aChangeOfSubscriptionsReloadsTheFeedFromItsFirstPage() {
		ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
		MainHomeActivity home = controller.get();
		TestServer.waitFor(() -> feed(home, 0) != null && rows(feed(home, 0)).size() == 10);
		PullToRefreshListView recommend = feed(home, 0);
		scrollToEnd(recommend);
		TestServer.waitFor(() -> rows(recommend).size() == 11);
		MainHomeActivity.isChange = true; // as saving the subscriptions sets it
		controller.pause().resume();
		ListView list = recommend.getRefreshableView(); // told of the cleared rows: else its next layout throws
		assertEquals(list.getAdapter().getCount(), list.getCount());
		TestServer.waitFor(() -> rows(recommend).size() == 10);
		assertEquals("欧洲杯今晚揭幕 东道主迎战罗马尼亚", rows(recommend).get(0).getTitle());
	}

	/** J16: the big picture of a post lower in the feed gets 0.48 of its width as height, though the first row shows none. */
	@Test
	public void bigPictureRowHasItsHeight() {
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		TestServer.waitFor(() -> feed(home, 0) != null && rows(feed(home, 0)).size() == 10);
		ListView list = feed(home, 0).getRefreshableView();
		TestServer.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount()); // the top row is laid out
		// The row's position counts the list's header views before the post's place among the
		// rows.
		list.setSelection(list.getHeaderViewsCount() + titles(rows(feed(home, 0))).indexOf("天津泰达主场2:1力克北京国安"));
		TestServer.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i).findViewById(R.id.itemHomePost_bigPic_rl);
				if (row != null && row.getVisibility() == View.VISIBLE) {
					View picture = row.findViewById(R.id.itemHomePost_bigPic_iv);
					// The cast cuts the fraction: width 1000 gives height 480, and width 1001
					// gives 480 too.
					return picture.getWidth() > 0 && picture.getHeight() == (int) (picture.getWidth() * 0.48);
				}
			}
			return false;
		});
	}

	/** J16: a channel taken out in ChannelActivity goes from the tabs, and stays out on the next start. */
	@Test
	public void editChannels() {
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		TestServer.waitFor(() -> tabs(home).split("\\|").length == 8);
		((LinearLayout) home.findViewById(R.id.mainHome_navigationBar_ll)).getChildAt(7).performClick(); // the last tab
		home.findViewById(R.id.mainHome_columnMore_iv).performClick();
		Intent edit = shadowOf(home).getNextStartedActivity();
		ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, edit).setup().get();
		// The positions count from the list as it stands after each tap. After 中超 (2) goes out: 推荐
		// 订阅 英超 西甲 欧洲杯 亚冠 国足. 中超 comes back at the end, so 西甲 is then at 3, leaving
		// 推荐|订阅|英超|欧洲杯|亚冠|国足|中超.
		click(channels.findViewById(R.id.channel_user_gv), 0); // 推荐 is fixed: stays
		click(channels.findViewById(R.id.channel_user_gv), 2); // 中超 out
		click(channels.findViewById(R.id.channel_other_gv), 0); // and back in, last
		click(channels.findViewById(R.id.channel_user_gv), 3); // 西甲 out
		channels.findViewById(R.id.commonTitle_back_iv).performClick();
		assertTrue(channels.isFinishing());
		assertEquals(MainHomeActivity.CHANNELRESULT, shadowOf(channels).getResultCode());

		// Hands ChannelActivity's result back to the home screen, as its return would.
		shadowOf(home).receiveResult(edit, shadowOf(channels).getResultCode(), null);
		TestServer.waitFor(() -> tabs(home).equals("推荐|订阅|英超|欧洲杯|亚冠|国足|中超"));
		assertEquals("NB_CSL", MainHomeActivity.userChannelList.get(6).getChannelId());
		((LinearLayout) home.findViewById(R.id.mainHome_navigationBar_ll)).getChildAt(2).performClick(); // 英超
		assertEquals(2, MainHomeActivity.viewPager.getCurrentItem());
		// A fresh home screen must read the edited channels back from what was stored.
		MainHomeActivity again = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		TestServer.waitFor(() -> tabs(again).equals("推荐|订阅|英超|欧洲杯|亚冠|国足|中超"));
	}

	/** J17: subscribe to a keyword from the server's list and a typed one; the subscription feed shows them. */
	@Test
	public void subscribeKeywords() {
		TUser user = login();
		// No stored keywords, so the subscription tab starts empty with its add button shown.
		SharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "keyword", "");
		ActivityController<MainHomeActivity> controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
		MainHomeActivity home = controller.get();
		TestServer.waitFor(() -> feed(home, 1) != null);
		View add = ((View) feed(home, 1).getParent()).findViewById(R.id.fragmentHome_addSubscribe_btn);
		assertEquals(View.VISIBLE, add.getVisibility());
		assertTrue(rows(feed(home, 1)).isEmpty());
		add.performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("", next.getStringExtra("keyword"));
		EditSubscribeActivity edit = Robolectric.buildActivity(EditSubscribeActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.nothing).getVisibility());

		edit.findViewById(R.id.add_more_tv).performClick();
		AdapterView<?> offered = edit.findViewById(R.id.all_subscribe_gridview);
		TestServer.waitFor(() -> offered.getAdapter().getCount() == 10);
		String picked = (String) offered.getAdapter().getItem(0);
		click(offered, 0);
		assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
		assertNotEquals(picked, offered.getAdapter().getItem(0)); // another keyword takes its place
		EditText typed = edit.findViewById(R.id.add_edit);
		typed.setText("津京德比");
		edit.findViewById(R.id.add_channel).performClick();
		// The picked keyword and the typed one.
		assertEquals("+2", ((TextView) edit.findViewById(R.id.add_count)).getText().toString());
		typed.setText("津京德比");
		edit.findViewById(R.id.add_channel).performClick();
		assertEquals("已订阅过了", ShadowToast.getTextOfLatestToast());

		edit.findViewById(R.id.save).performClick();
		TestServer.waitFor(edit::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// Keywords are stored comma-joined, in the order they were added.
		String keyword = picked + ",津京德比";
		// The server's record and the local preference must both hold the new list.
		assertEquals(keyword, Server.store().find("users", "userId", user.getUserId()).getString("keyword"));
		assertEquals(keyword, SharedPreferencesUtil.search(edit, "keyword"));

		controller.pause().resume(); // back on the home screen: the subscription tab reloads
		TestServer.waitFor(() -> titles(rows(feed(home, 1))).contains("天津泰达主场2:1力克北京国安"));
	}

	/** J17 with ten keywords or fewer on the server: all are offered, and a tapped one stays in its place. */
	@Test
	public void fewKeywordsAreAllOffered() {
		login();
		// A copy of the server's keyword list, which the finally block puts back for the tests
		// that follow.
		List<Object> keywords = new ArrayList<Object>(Server.store().list("keywords"));
		try {
			EditSubscribeActivity edit = Robolectric.buildActivity(EditSubscribeActivity.class,
					new Intent().putExtra("keyword", "")).setup().get();
			AdapterView<?> offered = edit.findViewById(R.id.all_subscribe_gridview);
			for (int count : new int[] { 10, 9, 3 }) {
				// retainAll can only take keywords away, so the counts must go down: each round
				// keeps a prefix of what the last one left.
				Server.store().list("keywords").retainAll(keywords.subList(0, count));
				edit.findViewById(R.id.my_subscribe_tv).performClick();
				edit.findViewById(R.id.add_more_tv).performClick(); // asks for the keywords again
				TestServer.waitFor(() -> offered.getAdapter().getCount() == count);
			}
			Object picked = offered.getAdapter().getItem(0);
			click(offered, 0);
			assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
			assertEquals(picked, offered.getAdapter().getItem(0)); // no other keyword to take its place
		} finally {
			Server.store().list("keywords").clear();
			Server.store().list("keywords").addAll(keywords);
		}
	}

	/** J17: 添加订阅 under an empty list asks for the keywords twice at once (the tap and the page it turns to): no loading dialog stays. */
	@Test
	public void addSubscriptionLeavesNoLoadingDialog() {
		login();
		EditSubscribeActivity edit = Robolectric.buildActivity(EditSubscribeActivity.class,
				new Intent().putExtra("keyword", "")).setup().get();
		ArrayList<View> add = new ArrayList<View>();
		// The button is found by its text.
		edit.getWindow().getDecorView().findViewsWithText(add, "添加订阅", View.FIND_VIEWS_WITH_TEXT);
		add.get(0).performClick();
		waitForAnswers();
		// Every dialog shown in the test must be closed by the end, not only the last one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	/** J17 rules: a guest is sent to log in; a tapped keyword is taken out; saving none is refused. */
	@Test
	public void subscriptionNeedsLoginAndAKeyword() {
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		TestServer.waitFor(() -> feed(home, 1) != null);
		((View) feed(home, 1).getParent()).findViewById(R.id.fragmentHome_addSubscribe_btn).performClick();
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		login();
		SharedPreferencesUtil.save(home, "keyword", "中超");
		EditSubscribeActivity edit = Robolectric.buildActivity(EditSubscribeActivity.class,
				new Intent(home, EditSubscribeActivity.class).putExtra("keyword", "中超")).setup().get();
		AdapterView<?> mine = edit.findViewById(R.id.my_subscribe_gridview);
		assertEquals("中超", mine.getAdapter().getItem(0));
		click(mine, 0); // a tap takes the keyword out
		assertEquals(0, mine.getAdapter().getCount());
		edit.findViewById(R.id.save).performClick();
		assertEquals("还没订阅任何内容", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	/** J17: a guest's pull on the subscription tab, which asks for nothing, ends. */
	@Test
	public void aGuestsPullOnTheSubscriptionTabEnds() {
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		TestServer.waitFor(() -> feed(home, 1) != null);
		waitForAnswers(); // the tabs as the server has them (which may build the pages again)
		((LinearLayout) home.findViewById(R.id.mainHome_navigationBar_ll)).getChildAt(1).performClick();
		PullToRefreshListView subscribed = feed(home, 1);
		TestServer.waitFor(() -> subscribed.getChildAt(0).getHeight() > 0); // its pull header laid out
		List<PullToRefreshBase.State> states = new ArrayList<PullToRefreshBase.State>();
		// Records each state the pull goes through.
		subscribed.setOnPullEventListener((view, state, direction) -> states.add(state));
		pull(subscribed, 800);
		// REFRESHING must have been reached and then left again.
		TestServer.waitFor(() -> states.contains(PullToRefreshBase.State.REFRESHING) && !subscribed.isRefreshing());
	}

	/** J18: an article opened from the feed: its page, its comments, one more read. */
	@Test
	public void readArticle() {
		waitForAnswers(); // reads of N1 asked by an earlier test are counted by now
		int reads = Server.store().find("posts", "postId", "N1").getIntValue("readNum");
		PostsActivity posts = openFromFeed("N1");
		LinearLayout list = posts.findViewById(R.id.listview);
		TestServer.waitFor(() -> list.getChildCount() == 4); // the article, then its 3 comments
		assertEquals("天津泰达主场2:1力克北京国安", ((TextView) posts.findViewById(R.id.posts_title)).getText().toString());
		assertEquals("评论（3）", ((TextView) posts.findViewById(R.id.posts_talkcount)).getText().toString());
		String page = shadowOf((WebView) posts.findViewById(R.id.posts_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("本报讯，津京德比相关消息"));
		// Picture links in the page start with the server address the tests run against.
		assertTrue(page.contains(System.getProperty("skzq.server") + "/SKZQ/download/news/N1_1.jpg"));
		assertEquals("津门球迷", ((TextView) list.getChildAt(1).findViewById(R.id.person_name)).getText().toString());
		assertEquals("绿茵小将", ((TextView) list.getChildAt(3).findViewById(R.id.person_name)).getText().toString());
		TestServer.waitFor(() -> Server.store().find("posts", "postId", "N1").getIntValue("readNum") == reads + 1);

		ScrollView scroll = (ScrollView) posts.findViewById(R.id.listview).getParent();
		scroll.setSmoothScrollingEnabled(false); // a smooth scroll goes on only as frames are drawn, which no test draws
		scroll.fullScroll(View.FOCUS_DOWN);
		// A negative dy drags upward: a pull for the next page of comments.
		pull(posts.findViewById(R.id.posts_pull_refresh_view), -600); // fewer than 10 comments: no next page
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	/** J18: comments page by page, each page below the last; a page that fails comes on the next pull. */
	@Test
	public void commentsPageByPage() {
		// The eleven adds are made holding the store's monitor, as login and
		// commentCountWithoutACount do for their changes.
		synchronized (Server.store()) {
			for (int i = 0; i < 11; i++) {
				JSONObject r = (JSONObject) Server.store().find("replies", "replyId", "R1").clone();
				r.put("replyId", Server.store().newId("R"));
				r.put("postId", "N8");
				// Each copy of R1 gets a new id and a date (20 - i) minutes back: i = 0 is 20
				// minutes old and i = 10 is 10 minutes old, so the eleven are in order of age.
				r.put("replyDate", Server.store().now() - (20 - i) * 60000L);
				Server.store().add("replies", r);
			}
		}
		PostsActivity posts = openFromFeed("N8");
		LinearLayout list = posts.findViewById(R.id.listview);
		// The article row plus the first page of 10 comments makes 11 children, so the eleventh
		// added comment is left for the next page.
		TestServer.waitFor(() -> list.getChildCount() == 11);
		com.app.skzq.view.PullToRefreshView pull = posts.findViewById(R.id.posts_pull_refresh_view);
		// network(null) takes the network away and hands back the one in place, which network(on)
		// puts back: the first footer refresh fails, the second must bring the missing page,
		// making 12.
		android.net.NetworkInfo on = TestServer.network(null);
		posts.onFooterRefresh(pull);
		TestServer.network(on);
		posts.onFooterRefresh(pull);
		TestServer.waitFor(() -> list.getChildCount() == 12);
	}

	/** An article's video: its page resumes with the screen, and closing it ends its timer. */
	@Test
	public void articleVideo() throws InterruptedException {
		PostsActivity posts = openFromFeed("N1");
		WebView page = posts.findViewById(R.id.posts_webview);
		((PostsActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("JSInterface")).showVideo("news/N1_1.jpg", "video/N1.mp4");
		// The threads alive before MediaActivity starts, so its timer thread can be told apart by
		// being new.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MediaActivity> c = Robolectric.buildActivity(MediaActivity.class, shadowOf(posts).getNextStartedActivity()).setup();
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getClass().getName().endsWith("MediaActivity$CountTimeThread")).findFirst().get();
		WebView video = c.get().findViewById(R.id.media_webview);
		c.pause().resume();
		assertTrue(shadowOf(video).wasOnResumeCalled());
		c.destroy();
		// A bounded wait: the thread must end within 5 seconds of destroy.
		timer.join(5000);
		assertFalse(timer.isAlive());
	}

	/** J19: a guest is sent to log in, an empty comment is refused, a comment is stored and then listed. */
	@Test
	public void commentOnArticle() {
		PostsActivity posts = openFromFeed("N4");
		waitForAnswers(); // the comments asked for on opening have come back (none: the list shows no sign of it)
		EditText edit = posts.findViewById(R.id.edit);
		edit.setText("好球");
		posts.findViewById(R.id.send).performClick();
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());

		login();
		edit.setText("");
		posts.findViewById(R.id.send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		int replies = Server.store().where("replies", "postId", "N4").size();
		edit.setText("好球 <3");
		posts.findViewById(R.id.send).performClick();
		TestServer.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", edit.getText().toString());
		// The count on screen goes up with the comment, without a reload.
		assertEquals("评论（" + (replies + 1) + "）", ((TextView) posts.findViewById(R.id.posts_talkcount)).getText().toString());
		List<JSONObject> stored = Server.store().where("replies", "postId", "N4");
		assertEquals(replies + 1, stored.size());
		// The comment is stored wrapped in a styled paragraph with its text HTML-escaped, so "<3"
		// becomes "&lt;3". The new one follows the earlier ones at index replies.
		assertEquals("<p style='color:#646464;font-size:14px;line-height:1.5'>好球 &lt;3</p>", stored.get(replies).getString("content"));
		assertEquals(replies + 1, Server.store().find("posts", "postId", "N4").getIntValue("replyNum"));

		LinearLayout list = posts.findViewById(R.id.listview); // the new comment shows without a pull
		// The article row, the earlier comments and the new one: replies + 2 children.
		TestServer.waitFor(() -> list.getChildCount() == replies + 2);
		assertEquals(WelcomeActivity.USER.getName(),
				((TextView) list.getChildAt(replies + 1).findViewById(R.id.person_name)).getText().toString());
		edit.setText("再来一个");
		posts.findViewById(R.id.send).performClick(); // the reload keeps the article on top
		TestServer.waitFor(() -> list.getChildCount() == replies + 3);
		assertNotNull(list.getChildAt(0).findViewById(R.id.posts_title));
	}

	/** J19: an article whose feed row has no comment count: the count goes on from 0 with each comment. */
	@Test
	public void commentCountWithoutACount() {
		synchronized (Server.store()) {
			// With replyNum gone, the screen must start the count at 0.
			Server.store().find("posts", "postId", "N7").remove("replyNum");
		}
		login();
		PostsActivity posts = openFromFeed("N7");
		TextView count = posts.findViewById(R.id.posts_talkcount);
		assertEquals("评论（0）", count.getText().toString());
		for (int n = 1; n <= 2; n++) {
			((EditText) posts.findViewById(R.id.edit)).setText("第" + n + "条");
			posts.findViewById(R.id.send).performClick();
			String counted = "评论（" + n + "）";
			TestServer.waitFor(() -> counted.equals(count.getText().toString()));
		}
	}

	/** J20: a guest is sent to log in; collect and un-collect, as the server keeps it. */
	@Test
	public void collectArticle() {
		PostsActivity posts = openFromFeed("N5");
		// the screen's own check of the collection has come back (for a guest: not collected, the picture as laid out)
		waitForAnswers();
		posts.findViewById(R.id.commonTitle_postMore_img).performClick();
		posts.findViewById(R.id.more_shoucang_iv).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());

		TUser user = login();
		ImageView icon = posts.findViewById(R.id.more_shoucang_iv);
		icon.performClick();
		// Collected or not shows as the resource the icon's picture was made from.
		TestServer.waitFor(() -> drawable(icon) == R.drawable.collect_bg_yes);
		assertNotNull(collection(user, "N5"));

		ImageView iconAgain = openFromFeed("N5").findViewById(R.id.more_shoucang_iv);
		// A new screen for N5 must learn from the server that it is collected.
		TestServer.waitFor(() -> drawable(iconAgain) == R.drawable.collect_bg_yes); // the check on opening
		iconAgain.performClick();
		TestServer.waitFor(() -> drawable(iconAgain) == R.drawable.collect_bg_no);
		assertNull(collection(user, "N5"));
	}

	/** J44: share an article to WeChat and Weibo: the share carries its title, first paragraph and page link. */
	@Test
	public void shareArticle() {
		PostsActivity posts = openFromFeed("N1");
		posts.findViewById(R.id.commonTitle_postMore_img).performClick();
		assertEquals(View.VISIBLE, posts.findViewById(R.id.more_ln).getVisibility());
		ShadowLog.clear();
		posts.findViewById(R.id.more_weixin_iv).performClick();
		posts.findViewById(R.id.more_weibo_iv).performClick();
		String link = System.getProperty("skzq.server") + "/SKZQ/post/getPostWithHtml?POSTID=N1";
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
		assertEquals(2, shares.size());
		// The WeChat share reads title / title。first paragraph / link.
		assertEquals("share to Wechat: 天津泰达主场2:1力克北京国安 / 天津泰达主场2:1力克北京国安。本报讯，津京德比相关消息，详情见正文。 / "
				+ link, shares.get(0).msg);
		assertTrue(shares.get(1).msg.startsWith("share to SinaWeibo: "));
		// The Weibo text puts the page link straight after the title.
		assertTrue(shares.get(1).msg.contains("天津泰达主场2:1力克北京国安" + link));
	}

	// ---- helpers ----

	/** A new user of the server, logged in. */
	private static TUser login() {
		JSONObject user;
		synchronized (Server.store()) {
			// The new user is made holding the store's monitor, like the other changes to the
			// store.
			user = AccountApi.newUser("新球迷");
		}
		// The user goes through its JSON text into a TUser, as the app holds the logged-in user.
		WelcomeActivity.USER = JSON.parseObject(AccountApi.userView(user).toJSONString(), TUser.class);
		return WelcomeActivity.USER;
	}

	/** Opens the home screen and the article from the recommended feed, as a tap on its row does. */
	private static PostsActivity openFromFeed(String postId) {
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
		TestServer.waitFor(() -> feed(home, 0) != null && rows(feed(home, 0)).size() == 10);
		ListView list = feed(home, 0).getRefreshableView();
		int position = list.getHeaderViewsCount() + titles(rows(feed(home, 0))).indexOf(
				Server.store().find("posts", "postId", postId).getString("title"));
		// The row view is made afresh from the adapter, and the position counts the header views
		// too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(postId, next.getStringExtra("postId"));
		return Robolectric.buildActivity(PostsActivity.class, next).setup().get();
	}


	private static Intent waitForNext(MainHomeActivity home) {
		// The array lets the lambda hand back the intent it found.
		Intent[] next = new Intent[1];
		TestServer.waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String tabs(MainHomeActivity home) {
		LinearLayout bar = home.findViewById(R.id.mainHome_navigationBar_ll);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			names.add(((TextView) bar.getChildAt(i)).getText().toString());
		}
		return String.join("|", names);
	}

	/** The list of the home page at the index, once its fragment has a view. */
	private static PullToRefreshListView feed(MainHomeActivity home, int index) {
		List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
		// The fragment list may be null and hold null entries. Both are skipped, and null comes
		// back until the page has its view.
		for (int i = 0; fragments != null && i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			if (f != null && f.getArguments().getInt("which_channel") == index && f.getView() != null
					&& MainHomeActivity.userChannelList.size() > index) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.fragmentHome_ptrLv);
			}
		}
		return null;
	}

	private static AdView carousel(MainHomeActivity home) {
		// The carousel is part of the first page's list. feed(home, 0) must already have its view.
		return (AdView) feed(home, 0).getRefreshableView().findViewById(R.id.homeFragment_adView);
	}

	/** The posts a home list shows. */
	private static List<TPost> rows(PullToRefreshListView feed) {
		ListView list = feed.getRefreshableView();
		List<TPost> posts = new ArrayList<TPost>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only posts are taken. Other items of the adapter are skipped.
			if (list.getAdapter().getItem(i) instanceof TPost) {
				posts.add((TPost) list.getAdapter().getItem(i));
			}
		}
		return posts;
	}

	private static List<String> titles(List<TPost> posts) {
		List<String> titles = new ArrayList<String>();
		for (TPost post : posts) {
			titles.add(post.getTitle());
		}
		return titles;
	}

	/** The list is scrolled to its end and stops there. */
	private static void scrollToEnd(PullToRefreshListView feed) {
		ListView list = feed.getRefreshableView();
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) feed;
		// First visible 0 and as many visible as there are rows: the listener sees the last row on
		// screen, then sees the scroll stop.
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void click(View grid, int position) {
		AdapterView<?> view = (AdapterView<?>) grid;
		// The position also serves as the item id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** A finger drags over the view by dy (down: pull to refresh; up: load more) and lets go. */
	private static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starting at a quarter of the height leaves room to drag down, three quarters leaves room
		// to drag up. With dy = 800 the 40 moves step 20 px each, 10 ms apart, and the integer
		// division makes the last move land on exactly y + dy.
		int y = dy > 0 ? view.getHeight() / 4 : view.getHeight() * 3 / 4; // on the list, near its top or bottom
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 40; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 40, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}


	private static int drawable(ImageView view) {
		// The drawable resource the picture was made from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static JSONObject collection(TUser user, String postId) {
		// null when the user has no collection of that post.
		for (JSONObject c : Server.store().where("collections", "userId", user.getUserId())) {
			if (c.getString("postId").equals(postId)) {
				return c;
			}
		}
		return null;
	}
}
