/*
 * Drives the circle screens under Robolectric against the in-process TestServer. It checks both
 * what each screen shows and which rows the server's store holds afterwards. Each test starts from
 * a guest with an empty fake album. It builds one activity, clicks its views, takes the intent
 * that activity's shadow recorded, and builds the next screen from it, so a flow such as feed,
 * post, reply is chained by hand. Asynchronous answers are awaited with waitFor and
 * waitForAnswers. Reads of the store are made under a lock on the store object, and pictures()
 * must fill the static album before pick() can tick anything.
 */
package com.app.skzq.activity;

import static com.app.skzq.TestServer.waitFor;
import static com.app.skzq.TestServer.waitForAnswers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.TestServer;
import com.app.skzq.adapter.GroupFragmentPagerAdapter;
import com.app.skzq.adapter.GroupListAdapter;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TSign;
import com.app.skzq.bean.TUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import skzqserver.AccountApi;
import skzqserver.Server;

/**
 * The circle jobs (J21-J27) through the app's own screens against the replacement server, then the rules
 * they rest on: an empty reply or post, at most ten pictures, a guest sent to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

	/**
	 * The post bar id of the one circle these tests use; it is compared with postbarid extras and
	 * with the postBarId fields of stored posts and memberships.
	 */
	private static final String TJ = "PB_20160521180719563_005d4efb-3b10-4d54-9189-75ab2105828c";

	/**
	 * Holds the generated PNG files whose paths Album hands out; JUnit gives each test a fresh
	 * folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The phone's pictures, as MediaStore answers the picture picker's query. */
	public static class Album extends ContentProvider {
		/**
		 * Static, so the provider instance Robolectric creates and the test itself share the same
		 * list; setUp clears it so pictures from one test never reach the next.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are whatever the picker asks for, and each row supplies three
			// values in order: an id, the file path and the folder name "Camera". So every picture
			// lands in one folder, which is why pick() opens folder 0. The URI, selection and sort
			// order are ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < paths.size(); i++) {
				// Ids run from 1, so picture k of the list gets id k + 1, e.g. the first of two
				// files gets 1 and the second gets 2.
				cursor.addRow(new Object[] { i + 1, paths.get(i), "Camera" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// The server must be up before any screen is built, because building one already sends
		// requests.
		TestServer.start();
		// Every test starts as a guest; tests that need a user call logIn, and aGuestIsSentToLogIn
		// relies on this reset.
		WelcomeActivity.USER = null;
		Album.paths.clear();
		// Registers Album under the authority "media", so queries the picture picker sends to
		// MediaStore land on it.
		Robolectric.setupContentProvider(Album.class, "media");
	}

	// J21
	@Test
	public void browseTheCircleFeedPageByPage() {
		// feed() returns only once the first page has rows.
		MainCircleActivity a = feed();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.mainCircle_ptrList);
		GroupListAdapter rows = rows(a);
		// the pinned big-picture post is lifted into the header; the other nine of the first page are rows
		assertEquals(View.VISIBLE, a.findViewById(R.id.circle_header_imageview).getVisibility());
		// The first page brings ten posts; one is lifted into the header, leaving nine rows.
		assertEquals(9, rows.getCount());
		assertEquals(-1, indexOf(rows, "CP1"));
		// all is every post of the circle in the store. The header post never becomes a row, so
		// once every page has loaded the adapter holds all - 1 rows.
		int all = posts(TJ).size();
		scrollToEnd(ptr);
		waitFor(() -> rows.getCount() == all - 1);
		// A scroll past the last page sends no request and shows the no-more-data toast instead.
		scrollToEnd(ptr);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// Click positions in this list run two ahead of adapter rows, so position 2 opens row 0;
		// openPost relies on the same i + 2 offset.
		ptr.getRefreshableView().performItemClick(null, 2, 0);
		Intent post = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupPostsActivity.class.getName(), post.getComponent().getClassName());
		// The post screen gets the post id, and the like count as a string rather than a number.
		assertEquals(rows.getItem(0).getPostId(), post.getStringExtra("postid"));
		assertEquals(rows.getItem(0).getFollowNum().toString(), post.getStringExtra("followcount"));
	}

	// J21: a next page that fails to load comes on the next scroll to the end
	@Test
	public void aFeedPageThatFailedComesOnTheNextScroll() {
		MainCircleActivity a = feed();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.mainCircle_ptrList);
		GroupListAdapter rows = rows(a);
		int all = posts(TJ).size();
		// network(null) takes the connection away and returns the previous state, so it can be
		// restored two lines later.
		android.net.NetworkInfo on = TestServer.network(null);
		scrollToEnd(ptr);
		// Without a connection the page is not fetched; the toast reports it and the rows stay as
		// they were.
		assertEquals("没有网络连接，请检查后再试", ShadowToast.getTextOfLatestToast());
		TestServer.network(on);
		scrollToEnd(ptr);
		// With the connection back, the same scroll fetches the page that failed rather than
		// skipping to the one after it, so the count still ends at all - 1.
		waitFor(() -> rows.getCount() == all - 1);
	}

	// J22
	@Test
	public void readAPostWithItsRepliesSortedOrThePostersOnlyShareItAndZoomAPicture() {
		// The read count is taken only after pending answers have been counted, so reads still in
		// flight cannot move it between here and the assertion below.
		waitForAnswers(); // reads of CP3 asked by an earlier test are counted by now
		int reads = post("CP3").getIntValue("readNum");
		GroupPostsActivity a = Robolectric.buildActivity(GroupPostsActivity.class, openPost("CP3")).setup().get();
		LinearLayout list = (LinearLayout) a.findViewById(R.id.listview);
		// The list's first child is not a reply, so three children mean two replies; names() skips
		// that child.
		waitFor(() -> list.getChildCount() == 3);
		waitForAnswers(); // the read, asked for on opening too
		assertEquals(List.of("国安老炮", "津门球迷"), names(list));
		assertEquals("分享几张现场照片", text(a, R.id.group_posts_title));
		assertEquals("全部回复(2)", text(a, R.id.posts_talkcount));
		assertEquals("已获得2个赞", text(a, R.id.tv_praise));
		// Opening the post counts exactly one read on the server.
		assertEquals(reads + 1, post("CP3").getIntValue("readNum"));

		// daoxu reverses the reply order; the next button leaves only the replies by the post's
		// own author, here one.
		a.findViewById(R.id.daoxu).performClick();
		waitFor(() -> names(list).equals(List.of("津门球迷", "国安老炮")));
		a.findViewById(R.id.commonTitle_postLouzhu_img).performClick();
		waitFor(() -> names(list).equals(List.of("津门球迷")));

		// In the menu opened by the share button, the report entry stays invisible.
		a.findViewById(R.id.share_img).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.more_ln).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.more_jubao_rl).getVisibility());
		a.findViewById(R.id.more_weixin_iv).performClick();
		// The share is checked through its log line under the tag OnekeyShare: the newest entry
		// must end with the HTML page address of CP3.
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
		assertTrue(shares.get(shares.size() - 1).msg.endsWith("post/getPostWithHtml?POSTID=CP3"));

		// a picture of the post, tapped in the page, opens full screen and follows the finger
		WebView web = (WebView) a.findViewById(R.id.posts_webview);
		// The body is loaded as HTML data; the picture address is taken from the first
		// thissrc='...' attribute, so the test taps the same picture a user would.
		Matcher src = Pattern.compile("thissrc='([^']+)'").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertTrue(src.find());
		((GroupPostsActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface")).showImage(src.group(1));
		// showImage is called as the page's script would call it. The zoom screen is started
		// asynchronously, so the test waits until an intent is queued.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent zoom = shadowOf(a).getNextStartedActivity();
		assertTrue(zoom.getStringExtra("imgurl").endsWith("/SKZQ/download/circle/CP3_1.jpg"));
		ZoomImgActivity z = Robolectric.buildActivity(ZoomImgActivity.class, zoom).setup().get();
		ImageView picture = (ImageView) z.findViewById(R.id.zoomImg_iv);
		waitFor(() -> picture.getDrawable() != null);
		// The picture is dragged from (100,100) to (150,120). The X translation of its matrix must
		// grow by exactly 50; the 20 pixels downward are not checked.
		float before = translateX(picture);
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 150, 120, 0));
		assertEquals(before + 50, translateX(picture), 0.01);
	}

	// J22: replies page by page, each page below the last; a page that fails comes on the next pull
	@Test
	public void repliesPageByPage() {
		// The CP2 intent is reused with only the post id swapped for a fresh one from nanoTime, so
		// the post has no replies except the eleven added below.
		Intent open = openPost("CP2");
		String postId = "CPR" + System.nanoTime();
		open.putExtra("postid", postId);
		// Eleven copies of reply R1 are added under the store lock. They are dated from 20 minutes
		// ago (i = 0) to 10 minutes ago (i = 10), each later than the one before. With pages of
		// ten, the eleventh falls on the second page.
		synchronized (Server.store()) {
			for (int i = 0; i < 11; i++) {
				JSONObject r = (JSONObject) Server.store().find("replies", "replyId", "R1").clone();
				r.put("replyId", Server.store().newId("R"));
				r.put("postId", postId);
				r.put("replyDate", Server.store().now() - (20 - i) * 60000L);
				Server.store().add("replies", r);
			}
		}
		GroupPostsActivity g = Robolectric.buildActivity(GroupPostsActivity.class, open).setup().get();
		LinearLayout list = (LinearLayout) g.findViewById(R.id.listview);
		// Eleven children are the leading child plus the first ten replies.
		waitFor(() -> list.getChildCount() == 11);
		com.app.skzq.view.PullToRefreshView pull = g.findViewById(R.id.group_posts_pull_refresh_view);
		android.net.NetworkInfo on = TestServer.network(null);
		// The first footer refresh runs with no connection and fails. The second one, with the
		// connection back, must bring the eleventh reply, making twelve children.
		g.onFooterRefresh(pull);
		TestServer.network(on);
		g.onFooterRefresh(pull);
		waitFor(() -> list.getChildCount() == 12);
	}

	// J23
	@Test
	public void likeAPostOnce() {
		// A new user, so the post has never been liked by them.
		logIn();
		int likes = post("CP2").getIntValue("followNum");
		Intent open = openPost("CP2");
		GroupPostsActivity a = Robolectric.buildActivity(GroupPostsActivity.class, open).setup().get();
		assertEquals("已获得" + likes + "个赞", text(a, R.id.tv_praise));
		// the post's own check of the like has come back (not liked: the picture as laid out)
		waitForAnswers();
		a.findViewById(R.id.iv_praise).performClick();
		// Both the shown count and the stored followNum rise by one.
		waitFor(() -> text(a, R.id.tv_praise).equals("已获得" + (likes + 1) + "个赞"));
		assertEquals(likes + 1, post("CP2").getIntValue("followNum"));
		a.findViewById(R.id.iv_praise).performClick();
		// A second tap is refused with a toast, and the count is unchanged.
		assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());

		// opened again, the post knows the like
		GroupPostsActivity again = Robolectric.buildActivity(GroupPostsActivity.class, open).setup().get();
		ImageView like = (ImageView) again.findViewById(R.id.iv_praise);
		// On a screen opened afresh the liked state comes from the server, and the icon switches
		// to group_zan1 once that check returns.
		waitFor(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.group_zan1);
		like.performClick();
		assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals(likes + 1, post("CP2").getIntValue("followNum"));
	}

	// J24
	@Test
	public void replyWithTextEmojiAndPictures() throws Exception {
		// The reply will be found later as this user's newest reply.
		TUser me = logIn();
		List<File> files = pictures(2);
		int replies = post("CP4").getIntValue("replyNum");
		GroupPostsActivity g = Robolectric.buildActivity(GroupPostsActivity.class, openPost("CP4")).setup().get();
		LinearLayout list = (LinearLayout) g.findViewById(R.id.listview);
		// replies + 1 children are the leading child plus every reply the post already has.
		waitFor(() -> list.getChildCount() == replies + 1);
		waitForAnswers(); // the replies asked for on opening have come back (none: the list shows no sign of it)
		// clickText is used because the reply button has no id; the reply screen is started for a
		// result carrying the post id.
		clickText(g, "写回复...");
		IntentForResult toReply = shadowOf(g).getNextStartedActivityForResult();
		assertEquals("CP4", toReply.intent.getStringExtra("postid"));

		ActivityController<ReplyActivity> rc = Robolectric.buildActivity(ReplyActivity.class, toReply.intent).setup();
		ReplyActivity r = rc.get();
		((EditText) r.findViewById(R.id.text)).setText("欢迎<新人>");
		// Grid item 15 is an emoji; its code is appended to the typed text, and it shows in the
		// stored content as [足球].
		r.findViewById(R.id.choose_emoji).performClick();
		((GridView) r.findViewById(R.id.gridview)).performItemClick(null, 15, 0);
		// After two pictures the second slot's delete mark shows.
		pick(rc, 2);
		assertEquals(View.VISIBLE, r.findViewById(R.id.delete1).getVisibility());
		r.findViewById(R.id.commonTitle_right_tv).performClick();
		// The sending toast appears at once; the success toast comes only when the screen
		// finishes.
		assertEquals("正在回帖，请稍后", ShadowToast.getTextOfLatestToast());
		waitFor(r::isFinishing);
		assertEquals("回帖成功", ShadowToast.getTextOfLatestToast());
		// Result code 2 is what is handed back to the post screen further down.
		assertEquals(2, shadowOf(r).getResultCode());

		JSONObject reply = last("replies", "userId", me.getUserId());
		assertEquals("CP4", reply.getString("postId"));
		// The < and > typed by the user are stored HTML-escaped, followed by the emoji code.
		assertTrue(reply.getString("content").contains("欢迎&lt;新人&gt;[足球]"));
		// imgAddress joins the uploaded addresses with |. Each address must appear in the content,
		// and its stored bytes must equal its file's bytes, in the order the files were picked.
		String[] addresses = reply.getString("imgAddress").split("\\|");
		assertEquals(2, addresses.length);
		for (int k = 0; k < 2; k++) {
			assertTrue(reply.getString("content").contains(addresses[k]));
			assertArrayEquals(Files.readAllBytes(files.get(k).toPath()), Server.store().picture(addresses[k]));
		}

		// Delivering the result makes the post screen reload its replies. It gains one row and the
		// count in its header rises by one. The new reply is last: index replies in names(), which
		// skips the leading child.
		shadowOf(g).receiveResult(toReply.intent, 2, shadowOf(r).getResultIntent());
		waitFor(() -> list.getChildCount() == replies + 2);
		assertEquals("全部回复(" + (replies + 1) + ")", text(g, R.id.posts_talkcount));
		assertEquals(me.getName(), names(list).get(replies));
	}

	// J25
	@Test
	public void publishAPostWithAPicture() throws Exception {
		// The single picture is created before the feed opens, so the picker finds it.
		TUser me = logIn();
		File file = pictures(1).get(0);
		MainCircleActivity feed = feed();
		// The post button on the feed starts the editor for a result, with this circle's id.
		feed.findViewById(R.id.circle_post_iv).performClick();
		IntentForResult toRelease = shadowOf(feed).getNextStartedActivityForResult();
		assertEquals(TJ, toRelease.intent.getStringExtra("postbarid"));

		ActivityController<ReleaseActivity> rc = Robolectric.buildActivity(ReleaseActivity.class, toRelease.intent).setup();
		ReleaseActivity r = rc.get();
		((EditText) r.findViewById(R.id.release_title)).setText("周末看台照片");
		((EditText) r.findViewById(R.id.text)).setText("北看台");
		r.findViewById(R.id.choose_emoji).performClick();
		((GridView) r.findViewById(R.id.gridview)).performItemClick(null, 12, 0);
		// One picture is ticked in the first folder.
		pick(rc, 1);
		r.findViewById(R.id.commonTitle_right_tv).performClick();
		assertEquals("正在发帖，请稍后", ShadowToast.getTextOfLatestToast());
		waitFor(r::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());

		// The user is new, so their last stored post is the one just made.
		JSONObject post = last("posts", "userId", me.getUserId());
		assertEquals(TJ, post.getString("postBarId"));
		assertEquals("周末看台照片", post.getString("title"));
		// The summary holds the text, the emoji code and the picture address.
		assertTrue(post.getString("summary").contains("北看台[赞]"));
		String address = post.getString("imgAddress");
		assertTrue(post.getString("summary").contains(address));
		assertArrayEquals(Files.readAllBytes(file.toPath()), Server.store().picture(address));
		// the feed shows it first (no seeded post lies later), with its picture
		GroupListAdapter rows = rows(feed());
		assertEquals(0, indexOf(rows, post.getString("postId")));
		assertEquals(address, rows.getItem(0).getImgAddress());
	}

	// J26
	@Test
	public void reportAPost() {
		// A logged-in user, so the report entry in the menu is visible.
		TUser me = logIn();
		GroupPostsActivity g = Robolectric.buildActivity(GroupPostsActivity.class, openPost("CP2")).setup().get();
		g.findViewById(R.id.commonTitle_postMore_img).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.more_jubao_rl).getVisibility());
		g.findViewById(R.id.more_jubao_rl).performClick();
		Intent toReport = shadowOf(g).getNextStartedActivity();
		// The report targets the post's author, U2, passed as touserid.
		assertEquals("U2", toReport.getStringExtra("touserid"));

		ReportActivity r = Robolectric.buildActivity(ReportActivity.class, toReport).setup().get();
		EditText other = (EditText) r.findViewById(R.id.et);
		assertEquals(View.GONE, other.getVisibility()); // until "其他问题" is picked
		((ListView) r.findViewById(R.id.listview)).performItemClick(null, 6, 0);
		// Item 6 is the 其他问题 entry, and picking it reveals the free-text field.
		assertEquals(View.VISIBLE, other.getVisibility());
		other.setText("标题和内容不符");
		r.findViewById(R.id.commonTitle_right_tv).performClick();
		waitFor(r::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		JSONObject report = last("reports", "userId", me.getUserId());
		assertEquals("CP2", report.getString("postId"));
		assertEquals("U2", report.getString("toUserId"));
		// The report stores the picked entry's label in report and the typed text in content.
		assertEquals("其他问题", report.getString("report"));
		assertEquals("标题和内容不符", report.getString("content"));
	}

	// J27
	@Test
	public void theCirclePageFromTheSignInScreen() {
		// A logged-in user is needed to follow and unfollow the circle below.
		TUser me = logIn();
		Intent signIn = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class);
		// The find F2 and sign S1 are turned from the store's JSON into the bean classes the
		// sign-in screen reads from its extras.
		signIn.putExtra("find", JSON.parseObject(Server.store().find("finds", "findId", "F2").toJSONString(), TFind.class));
		signIn.putExtra("sign", JSON.parseObject(Server.store().find("signs", "signId", "S1").toJSONString(), TSign.class));
		signIn.putExtra("nowTime", System.currentTimeMillis());
		SignInActivity s = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
		s.findViewById(R.id.signIn_circle_btn).performClick();
		// The circle button starts the circle page asynchronously.
		waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
		Intent page = shadowOf(s).getNextStartedActivity();
		assertEquals(GroupListActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(TJ, page.getStringExtra("postbarid"));
		assertEquals("天津", page.getStringExtra("name"));

		GroupListActivity g = Robolectric.buildActivity(GroupListActivity.class, page).setup().get();
		// The page must show the store's member count for the circle as plain digits.
		String members = String.valueOf(Server.store().where("postBarMembers", "postBarId", TJ).size());
		waitFor(() -> text(g, R.id.attention_people).equals(members));
		waitForAnswers(); // the page's own check of the membership has come back (not a member: "+ 关注" as laid out)
		// The count shows every post of the circle in the store.
		assertEquals(String.valueOf(posts(TJ).size()), text(g, R.id.count));
		assertEquals("天津", text(g, R.id.group_name));
		assertEquals("+ 关注", text(g, R.id.attention));
		// Following adds a membership and changes the label; a second click removes the membership
		// and restores "+ 关注".
		g.findViewById(R.id.attention).performClick();
		waitFor(() -> text(g, R.id.attention).equals("取消关注"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(isMember(me));
		g.findViewById(R.id.attention).performClick();
		waitFor(() -> text(g, R.id.attention).equals("+ 关注"));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertFalse(isMember(me));

		// the 动态 tab lists the circle's posts, the 精华 tab its essence posts; both open a post
		ViewPager pager = (ViewPager) g.findViewById(R.id.viewpager);
		// The pager's adapter gives each tab's fragment; tabList reaches into the fragment's view.
		GroupFragmentPagerAdapter tabs = (GroupFragmentPagerAdapter) pager.getAdapter();
		ListView dongtai = tabList(tabs.getItem(0));
		// The adapter is set only after the first answer, so it is checked for null before
		// counting; the first page holds ten posts.
		waitFor(() -> dongtai.getAdapter() != null && tabRows(dongtai).getCount() == 10);
		g.findViewById(R.id.jinghua).performClick();
		// The jinghua button moves the pager to page 1.
		assertEquals(1, pager.getCurrentItem());
		ListView jinghua = tabList(tabs.getItem(1));
		// The essence tab holds two posts, CP3 second.
		waitFor(() -> jinghua.getAdapter() != null && tabRows(jinghua).getCount() == 2);
		assertEquals("CP3", tabRows(jinghua).getItem(1).getPostId());
		// In the tab lists, click positions run one ahead of rows, so position 1 opens row 0 and
		// position 2 opens row 1, which is CP3.
		dongtai.performItemClick(null, 1, 0);
		assertNotNull(shadowOf(g).getNextStartedActivity().getStringExtra("followcount"));
		jinghua.performItemClick(null, 2, 0);
		Intent essence = shadowOf(g).getNextStartedActivity();
		GroupPostsActivity read = Robolectric.buildActivity(GroupPostsActivity.class, essence).setup().get();
		// The opened essence post shows the like count stored for CP3.
		assertEquals("已获得" + post("CP3").getIntValue("followNum") + "个赞", text(read, R.id.tv_praise));

		// posting into a circle the user does not follow follows it and opens the editor
		clickText(g, "发帖");
		// The editor starts at once, while the follow is sent in the background, so membership is
		// awaited afterwards.
		Intent toRelease = shadowOf(g).getNextStartedActivity();
		assertEquals(ReleaseActivity.class.getName(), toRelease.getComponent().getClassName());
		assertEquals(TJ, toRelease.getStringExtra("postbarid"));
		assertEquals("天津", toRelease.getStringExtra("postbarname"));
		waitFor(() -> isMember(me));
	}

	// J21: a page of a circle's 动态 tab that fails to come (no server answers) is asked for again on the next scroll
	@Test
	public void aFailedPageOfTheCircleTabIsAskedForAgain() {
		// Built directly with the extras the sign-in screen would pass.
		GroupListActivity page = Robolectric.buildActivity(GroupListActivity.class, new Intent()
				.putExtra("name", "天津").putExtra("postbarid", TJ).putExtra("postbarname", "天津")).setup().get();
		Fragment tab = ((GroupFragmentPagerAdapter) ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
		// The tab's view and adapter appear after the activity is set up, so all three are awaited
		// before use.
		waitFor(() -> tab.getView() != null && tabList(tab).getAdapter() != null && tabRows(tabList(tab)).getCount() == 10);
		PullToRefreshListView ptr = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
		// Startup requests are drained so none of them falls inside the unanswered block.
		waitForAnswers();
		// While the block runs, the server leaves requests without a reply, so the page this
		// scroll asks for never arrives.
		TestServer.unanswered(() -> {
			scrollToEnd(ptr);
			waitForAnswers();
		});
		scrollToEnd(ptr);
		// The next scroll asks for that page again, and the tab ends with every post of the
		// circle.
		waitFor(() -> tabRows(tabList(tab)).getCount() == posts(TJ).size());
	}

	@Test
	public void aReplyOrPostNeedsItsText() {
		logIn();
		// The counts are taken first; matching them at the end shows that nothing was stored.
		int replies = Server.store().list("replies").size();
		int posts = Server.store().list("posts").size();
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, new Intent()
				.putExtra("postid", "CP4").putExtra("userid", "U3").putExtra("postbarid", TJ)).setup().get();
		// With empty text the reply is refused with a toast.
		reply.findViewById(R.id.commonTitle_right_tv).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class, new Intent()
				.putExtra("postbarid", TJ).putExtra("postbarname", "天津")).setup().get();
		((EditText) release.findViewById(R.id.text)).setText("只有内容");
		// A post with text but no title is refused; the next attempt, with a title and no text, is
		// refused too.
		release.findViewById(R.id.commonTitle_right_tv).performClick();
		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.text)).setText("");
		((EditText) release.findViewById(R.id.release_title)).setText("只有标题");
		release.findViewById(R.id.commonTitle_right_tv).performClick();
		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());

		// Lets queued work run once, so a request started by any of the clicks would reach the
		// store before the counts are compared.
		waitFor(() -> true);
		assertFalse(reply.isFinishing() || release.isFinishing());
		assertEquals(replies, Server.store().list("replies").size());
		assertEquals(posts, Server.store().list("posts").size());
	}

	@Test
	public void atMostTenPictures() throws Exception {
		// Eleven pictures, one more than the screen accepts.
		pictures(11);
		ActivityController<ReplyActivity> rc = Robolectric.buildActivity(ReplyActivity.class, new Intent()
				.putExtra("postid", "CP4").putExtra("userid", "U3").putExtra("postbarid", TJ)).setup();
		ReplyActivity r = rc.get();
		pick(rc, 11);
		assertEquals("最多选择10张图片", ShadowToast.getTextOfLatestToast());
		// The static list of chosen pictures stops at ten and shows the limit toast.
		assertEquals(10, ReplyActivity.mDataList.size());
		// delete9 belongs to the tenth slot, which is filled.
		assertEquals(View.VISIBLE, r.findViewById(R.id.delete9).getVisibility());
		r.findViewById(R.id.pic9).performClick();
		// Tapping the tenth slot still opens the picker, but with room for 0 more.
		assertEquals(0, shadowOf(r).getNextStartedActivity().getIntExtra("can_add_image_size", -1));
		// deleting one frees a slot for one more
		r.findViewById(R.id.delete0).performClick();
		assertEquals(9, ReplyActivity.mDataList.size());
		assertEquals(View.GONE, r.findViewById(R.id.delete9).getVisibility());
		r.findViewById(R.id.pic9).performClick();
		assertEquals(1, shadowOf(r).getNextStartedActivity().getIntExtra("can_add_image_size", -1));
	}

	@Test
	public void aGuestIsSentToLogIn() {
		MainCircleActivity feed = Robolectric.buildActivity(MainCircleActivity.class).setup().get();
		feed.findViewById(R.id.circle_post_iv).performClick();
		// From the feed the login screen opens without a toast; null skips the toast check.
		assertLogIn(feed, null);

		GroupPostsActivity post = Robolectric.buildActivity(GroupPostsActivity.class, openPost("CP2")).setup().get();
		post.findViewById(R.id.iv_praise).performClick();
		assertLogIn(post, "请先登录");
		clickText(post, "写回复...");
		assertLogIn(post, "请先登录");

		GroupListActivity page = Robolectric.buildActivity(GroupListActivity.class, new Intent()
				.putExtra("name", "天津").putExtra("postbarid", TJ).putExtra("postbarname", "天津")).setup().get();
		page.findViewById(R.id.attention).performClick();
		assertLogIn(page, "请先登录");
		clickText(page, "发帖");
		assertLogIn(page, "请先登录");

		// A guest's report is refused with a toast; the screen stays open and no report is stored.
		int reports = Server.store().list("reports").size();
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, new Intent()
				.putExtra("touserid", "U2").putExtra("postid", "CP2")).setup().get();
		report.findViewById(R.id.commonTitle_right_tv).performClick();
		// The refusal toast can come after the click returns, so it is awaited.
		waitFor(() -> "请登录再举报".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(report.isFinishing());
		assertEquals(reports, Server.store().list("reports").size());
	}

	// ---- helpers

	/** Logs in a new user of the server. */
	private static TUser logIn() {
		// newUser adds a user to the store under its lock. The name gets a suffix from nanoTime
		// mod 100000. The JSON is turned into a TUser, and setting USER is what logs the app in.
		synchronized (Server.store()) {
			JSONObject user = AccountApi.newUser("圈友" + System.nanoTime() % 100000);
			WelcomeActivity.USER = JSON.parseObject(user.toJSONString(), TUser.class);
		}
		return WelcomeActivity.USER;
	}


	/** Puts n pictures (small PNGs of different colours) on the phone. */
	private List<File> pictures(int n) throws Exception {
		// Each 8×8 image differs only in pixel (0,0), coloured 0x102030 × (i + 1): 0x102030 for i
		// = 0, 0x204060 for i = 1. This makes the files' bytes differ, so uploads can be matched
		// to their files. Each path is also put in the album.
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < n; i++) {
			BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, 0x102030 * (i + 1));
			File file = folder.newFile("IMG_" + i + ".png");
			ImageIO.write(image, "png", file);
			files.add(file);
			Album.paths.add(file.getPath());
		}
		return files;
	}

	/** Opens the picture picker from the screen's first slot, ticks n pictures of the first folder, and is done. */
	private static void pick(ActivityController<? extends Activity> screen, int n) {
		// Slot 0 opens the picker. The screen is paused while the chooser runs and resumed once it
		// has finished, the lifecycle a real return from the chooser would give it.
		screen.get().findViewById(R.id.pic0).performClick();
		Intent it = shadowOf(screen.get()).getNextStartedActivity();
		screen.pause();
		ImageBucketChooseActivity chooser = Robolectric.buildActivity(ImageBucketChooseActivity.class, it).setup().get();
		((ListView) chooser.findViewById(R.id.imageBucket_list_lv)).performItemClick(null, 0, 0);
		GridView grid = (GridView) chooser.findViewById(R.id.imageBucket_grid_gv);
		// Ticks the first n pictures of folder 0, which holds them all.
		for (int i = 0; i < n; i++) {
			grid.performItemClick(null, i, 0);
		}
		chooser.findViewById(R.id.commonTitle_right_tv).performClick();
		// The done button must finish the chooser before the screen resumes.
		assertTrue(chooser.isFinishing());
		screen.resume();
	}


	private static MainCircleActivity feed() {
		MainCircleActivity a = Robolectric.buildActivity(MainCircleActivity.class).setup().get();
		// Waits until the first page has given rows, so callers can read the adapter at once.
		waitFor(() -> rows(a).getCount() > 0);
		return a;
	}

	private static GroupListAdapter rows(MainCircleActivity a) {
		// The feed's adapter sits inside a HeaderViewListAdapter; tabRows unwraps it.
		return tabRows(((PullToRefreshListView) a.findViewById(R.id.mainCircle_ptrList)).getRefreshableView());
	}

	/** The intent with which a row of the circle feed opens the post (paging on until the post shows). */
	private static Intent openPost(String postId) {
		// Pages through the feed, one scroll at a time, until the post is a row. Each pass waits
		// for the row count to grow past what it was before the scroll.
		MainCircleActivity a = feed();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.mainCircle_ptrList);
		GroupListAdapter rows = rows(a);
		int i;
		while ((i = indexOf(rows, postId)) < 0) {
			int shown = rows.getCount();
			scrollToEnd(ptr);
			waitFor(() -> rows.getCount() > shown);
		}
		// Click positions are two ahead of rows, as in browseTheCircleFeedPageByPage.
		ptr.getRefreshableView().performItemClick(null, i + 2, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	private static int indexOf(GroupListAdapter rows, String postId) {
		// A linear search by post id; -1 when the post is not among the loaded rows.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i).getPostId().equals(postId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scrolls the list to its end and lets it come to rest, as a fling does. It waits first for the list to lay
	 * out what it was last given: until then its count may still include the post the feed lifted into the header.
	 */
	private static void scrollToEnd(PullToRefreshListView ptr) {
		// setSelection(count - 2) brings the last rows into view. Reporting SCROLL_STATE_IDLE
		// afterwards makes the view react as if a fling had ended there.
		ListView list = ptr.getRefreshableView();
		waitFor(() -> !list.isLayoutRequested());
		list.setSelection(list.getCount() - 2);
		waitFor(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static ListView tabList(Fragment tab) {
		return ((PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static GroupListAdapter tabRows(ListView list) {
		// The list's adapter wraps the GroupListAdapter because of the header views; unwrapping
		// gives the rows without the offset.
		return (GroupListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The authors of the replies shown under a post. */
	private static List<String> names(LinearLayout list) {
		List<String> names = new ArrayList<String>();
		// Starts at 1 because child 0 is not a reply.
		for (int i = 1; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.person_name)).getText().toString());
		}
		return names;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view that shows the text (buttons that have no id). */
	private static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole window for views showing the text and clicks the first match; get(0)
		// throws if none is found.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static void assertLogIn(Activity a, String toast) {
		// The next started activity must be the login screen; a non-null toast is checked too.
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		if (toast != null) {
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
	}

	private static float translateX(ImageView view) {
		// Reads a copy of the image matrix; MTRANS_X is its horizontal translation.
		float[] values = new float[9];
		new Matrix(view.getImageMatrix()).getValues(values);
		return values[Matrix.MTRANS_X];
	}

	private static JSONObject post(String postId) {
		// Store reads take the store's lock, the same one logIn and repliesPageByPage hold while
		// writing.
		synchronized (Server.store()) {
			return Server.store().find("posts", "postId", postId);
		}
	}

	private static List<JSONObject> posts(String postBarId) {
		synchronized (Server.store()) {
			return Server.store().where("posts", "postBarId", postBarId);
		}
	}

	private static JSONObject last(String set, String key, String value) {
		// The last match is taken as the newest row for that key.
		synchronized (Server.store()) {
			List<JSONObject> found = Server.store().where(set, key, value);
			return found.get(found.size() - 1);
		}
	}

	private static boolean isMember(TUser user) {
		synchronized (Server.store()) {
			// Scans this user's memberships for one in the test circle.
			for (JSONObject m : Server.store().where("postBarMembers", "userId", user.getUserId())) {
				if (TJ.equals(m.getString("postBarId"))) {
					return true;
				}
			}
			return false;
		}
	}
}
