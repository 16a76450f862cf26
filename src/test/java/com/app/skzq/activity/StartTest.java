/*
 * Drives the app's start under Robolectric against the test server: a test launches the launcher
 * activity, runs the welcome timer with next, then builds each following screen from the intent
 * that was captured. setUp starts the server and clears the static WelcomeActivity.USER, so a user
 * set by an earlier test does not carry over. Server records are checked the same way each time:
 * the test takes a list's size before an action, waits for it to grow by one, then reads the new
 * entry at the old size. Tests that change static or server state restore it in a finally block,
 * so later tests see the default.
 */
package com.app.skzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.TestServer;
import com.app.skzq.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import skzqserver.Server;

/** The start: launcher, welcome, guide, home with its channels and version check, the tab bar, leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Application context, set anew in setUp and used for preferences and system services.
	 */
	private Context app;

	@Before
	public void setUp() {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// Cleared before each launch, so the later-run test's check of USER reflects only that
		// launch.
		WelcomeActivity.USER = null;
	}

	/** Opens the activity that the manifest's MAIN/LAUNCHER intent resolves to, as the phone's launcher does. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		// Exactly one launcher activity must be declared; otherwise the test fails here instead of
		// picking one.
		assertEquals(1, found.size());
		String name = found.get(0).activityInfo.name;
		// The explicit class name makes the intent carry the resolved component, and NEW_TASK
		// matches a start from the launcher.
		Intent intent = new Intent(main).setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setup() runs create, start and resume, so the welcome screen's timer and requests are
		// already scheduled when this returns.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the welcome timer on and returns the screen it opens. */
	public static Intent next(Activity activity) {
		// Main-looper time is moved on 3.5 seconds so the welcome timer's posted work runs; the
		// wait then covers a start that only happens after a server answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Unlike peek, this takes the intent off the queue, so a later call sees the following
		// start.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Reads the label of each child of the home navigation bar, in order; every child must be a
	 * TextView.
	 */
	private List<String> tabs(Activity home) {
		LinearLayout bar = (LinearLayout) home.findViewById(R.id.mainHome_navigationBar_ll);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			names.add(((TextView) bar.getChildAt(i)).getText().toString());
		}
		return names;
	}

	private void waitForChannels(Activity home) {
		// The bar holds two fixed tabs plus one per stored navigation, so 3 navigations give 5
		// tabs; the wait ends once the server's channels have been added.
		TestServer.waitFor(() -> tabs(home).size() == 2 + Server.store().list("navigations").size());
		assertEquals("推荐", tabs(home).get(0));
		// Index 2 is the first channel tab, right after the two fixed ones.
		assertEquals(Server.store().list("navigations").getJSONObject(0).getString("name"), tabs(home).get(2));
	}

	@Test
	public void firstRunGoesThroughTheGuideToHome() throws Exception {
		// The welcome screen registers this device id; the test later finds it in the new user
		// record and in the imei preference.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000017");
		int newUsers = Server.store().list("newUsers").size();
		Activity welcome = launch();
		assertTrue(welcome instanceof WelcomeActivity);
		// the start picture of the server
		TestServer.waitFor(() -> ((ImageView) welcome.findViewById(R.id.welcome_img)).getDrawable() != null);
		Intent guideIntent = next(welcome);
		assertEquals(GuideViewActivity.class.getName(), guideIntent.getComponent().getClassName());
		assertTrue(welcome.isFinishing()); // back from the next screen does not return to it
		// The new record sits at index newUsers, the size before launch.
		TestServer.waitFor(() -> Server.store().list("newUsers").size() == newUsers + 1);
		JSONObject record = Server.store().list("newUsers").getJSONObject(newUsers);
		assertEquals("860000000000017", record.getString("NUMBER"));
		// This guide flag is what lets a later run skip the guide, as the next test relies on.
		assertEquals("1", SharedPreferencesUtil.search(app, "guide"));
		assertEquals("860000000000017", SharedPreferencesUtil.search(app, "imei"));
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class, guideIntent).setup().get();
		View enter = guide.findViewById(R.id.guideView_enterBtn_iv);
		// The enter button stays hidden until the last page; the loop moves one page at a time,
		// ending on page index 3.
		assertEquals(View.INVISIBLE, enter.getVisibility());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guideView_viewPager);
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
		}
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertTrue(guide.isFinishing());
		Intent homeIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainHomeActivity.class.getName(), homeIntent.getComponent().getClassName());

		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class, homeIntent).setup().get();
		// The first-run overlay shows on home, and its button hides it.
		assertEquals(View.VISIBLE, home.findViewById(R.id.mainHome_showFirst_rl).getVisibility());
		home.findViewById(R.id.mainHome_showFirstBtn_iv).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.mainHome_showFirst_rl).getVisibility());
		waitForChannels(home);
	}

	@Test
	public void laterRunLogsInAgainAndGoesStraightHome() throws Exception {
		// a phone account, and a QQ account (seed user U3)
		String[][] accounts = { { "0", "13800000001", "e10adc3949ba59abbe56e057f20f883e", "U1" },
				{ "1", "QQ10001", "", "U3" } };
		for (String[] account : accounts) {
			// guide set to 1 skips the guide screen; the saved login type, number, password and
			// user make the welcome screen log in again.
			SharedPreferencesUtil.save(app, "guide", "1");
			SharedPreferencesUtil.save(app, "logintype", account[0]);
			SharedPreferencesUtil.save(app, "number", account[1]);
			SharedPreferencesUtil.save(app, "password", account[2]);
			// The saved name is "saved"; after the new login, USER and the saved preference take
			// the server's name, which the waits below check.
			SharedPreferencesUtil.save(app, "user", "{\"userId\":\"" + account[3] + "\",\"name\":\"saved\",\"navigation\":\"\"}");
			int startUps = Server.store().list("startUps").size();
			String name = Server.store().find("users", "userId", account[3]).getString("name");

			Activity welcome = launch();
			// USER comes from the saved preference straight away, before any server answer.
			assertEquals(account[3], WelcomeActivity.USER.getUserId());
			TestServer.waitFor(() -> name.equals(WelcomeActivity.USER.getName()));
			assertTrue(SharedPreferencesUtil.search(app, "user").contains(name));

			Intent homeIntent = next(welcome);
			assertEquals(MainHomeActivity.class.getName(), homeIntent.getComponent().getClassName());
			TestServer.waitFor(() -> Server.store().list("startUps").size() == startUps + 1);
			JSONObject record = Server.store().list("startUps").getJSONObject(startUps);
			assertEquals(account[3], record.getString("USERID"));
			// A later run is recorded as a start-up with type 1 for the account's user id.
			assertEquals("1", record.getString("TYPE"));
			// Finished so the next account starts from a fresh launch.
			welcome.finish();
		}
	}

	@Test
	public void homeLoadsChannelsAndTabBarOpensTabsAndBackTwiceLeaves() throws Exception {
		SharedPreferencesUtil.save(app, "guide", "1");
		// With guide set and a saved imei there is no first-run registration, and page visits
		// record this imei.
		SharedPreferencesUtil.save(app, "imei", "860000000000025");
		Activity welcome = launch();
		MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class, next(welcome)).setup().get();
		waitForChannels(home);
		// The first-run overlay stays hidden on later runs.
		assertEquals(View.GONE, home.findViewById(R.id.mainHome_showFirst_rl).getVisibility());

		// The three arrays run in parallel: index i pairs a tab button, the screen it opens and
		// the page name the visit records.
		int[] tabIds = { R.id.commonMenuFoot_match_ll, R.id.commonMenuFoot_circle_ll, R.id.commonMenuFoot_found_ll,
				R.id.commonMenuFoot_personal_ll };
		Class<?>[] screens = { MainMatchActivity.class, MainCircleActivity.class, MainFoundActivity.class,
				MainPersonalActivity.class };
		String[] pageNames = { "赛事", "圈子", "发现", "个人" };
		for (int i = 0; i < tabIds.length; i++) {
			int visits = Server.store().list("pageVisits").size();
			home.findViewById(tabIds[i]).performClick();
			Intent tab = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), tab.getComponent().getClassName());
			// REORDER_TO_FRONT brings a running tab screen forward instead of stacking a new one.
			assertTrue((tab.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
			TestServer.waitFor(() -> Server.store().list("pageVisits").size() == visits + 1);
			JSONObject record = Server.store().list("pageVisits").getJSONObject(visits);
			assertEquals(pageNames[i], record.getString("PAGENAME"));
			assertEquals("860000000000025", record.getString("NUMBER"));
		}

		// One full back press only shows the exit prompt and keeps home open.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// A second press straight after finishes home; the down event alone is enough.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		// The welcome screen finished itself when it started the next screen.
		assertTrue(welcome.isFinishing());
	}

	/** Offline, the home screen keeps its two first tabs, as wide as the channel tabs. */
	@Test
	public void offlineHomeShowsItsFirstTwoTabs() {
		// Saved here, because the static width is set for this test and put back in finally.
		int screenWidth = WelcomeActivity.screenWidth;
		WelcomeActivity.screenWidth = 1080;
		// Takes the network away; the returned state is what the finally block puts back.
		NetworkInfo network = TestServer.network(null);
		try {
			MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
			// Offline, only the two fixed tabs show, with no channels from the server.
			assertEquals(Arrays.asList("推荐", "订阅"), tabs(home));
			LinearLayout bar = (LinearLayout) home.findViewById(R.id.mainHome_navigationBar_ll);
			assertEquals(200, bar.getChildAt(0).getLayoutParams().width);
		} finally {
			WelcomeActivity.screenWidth = screenWidth;
			TestServer.network(network);
		}
	}

	/** The picture cache that the start sets up keeps to its 50 MiB: older pictures go as new ones come. */
	@Test
	public void pictureCacheKeepsToItsLimit() throws Exception {
		DiskCache cache = ImageLoader.getInstance().getDiskCache();
		// 51 files of 1 MiB each make 51 MiB, one over the 50 MiB limit.
		for (int i = 0; i < 51; i++) {
			cache.save("http://pictures/" + i, new ByteArrayInputStream(new byte[1024 * 1024]), null);
		}
		// 51 << 20 is 53,477,376 bytes; the total must fall below it, so at least one file is
		// removed, and the wait allows that to happen after save returns.
		TestServer.waitFor(() -> Arrays.stream(cache.getDirectory().listFiles()).mapToLong(File::length).sum() < 51 << 20);
	}

	@Test
	public void newerVersionOnTheServerOpensTheUpdateDialog() throws Exception {
		Server.store().root().put("appVersion", "1.2.9");
		try {
			MainHomeActivity older = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
			// All answers must arrive first, or the null check below could pass too early.
			TestServer.waitForAnswers();
			assertNull(shadowOf(older).peekNextStartedActivityForResult());

			Server.store().root().put("appVersion", "2.3.0");
			MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
			TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
			org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(home)
					.getNextStartedActivityForResult();
			assertEquals(DialogUpdateActivity.class.getName(), asked.intent.getComponent().getClassName());

			DialogUpdateActivity dialog = Robolectric.buildActivity(DialogUpdateActivity.class, asked.intent).setup()
					.get();
			dialog.findViewById(R.id.dialogUpdateActivity_ok_btn).performClick();
			assertTrue(dialog.isFinishing());
			// Result code 1 from the ok button is what home takes as consent; receiveResult hands
			// it back as onActivityResult would.
			assertEquals(1, shadowOf(dialog).getResultCode());
			shadowOf(home).receiveResult(asked.intent, shadowOf(dialog).getResultCode(),
					shadowOf(dialog).getResultIntent());
			assertEquals("正在为您下载最新版本..", ShadowToast.getTextOfLatestToast());
			DownloadManager downloads = app.getSystemService(DownloadManager.class);
			assertEquals(1, shadowOf(downloads).getRequestCount());
			String uri = shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
			// The download must come from the apk path under the server the skzq.server property
			// names.
			assertTrue(uri, uri.startsWith(System.getProperty("skzq.server") + "/SKZQ/download/apk/"));
		} finally {
			// Restored in any case, so other tests see no update.
			Server.store().root().put("appVersion", "2.2.5");
		}
	}
}
