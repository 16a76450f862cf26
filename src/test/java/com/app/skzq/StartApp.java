package com.app.skzq;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.skzq.activity.GuideViewActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.StartTest;

/**
 * The start command of the README: {@code mvn -q test -Dtest=StartApp}. Starts the replacement server,
 * opens the launcher activity of the manifest as the phone's launcher does, lets the welcome timer run on
 * and, as on a new install (first run), pages through the guide and taps its enter button; then prints what
 * the home screen shows: its channel tabs (read from the server), its footer tabs and the texts of the first
 * channel's page. What the app itself prints while it runs is kept back, and shown only if the start fails.
 * Not part of the normal test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The real streams are kept so the report still reaches the console while the app's own
		// output is captured.
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream appOutput = new ByteArrayOutputStream();
		// The server must run before the app starts, because the app takes its address from
		// skzq.server.
		int port = TestServer.start();
		out.println("replacement server: http://127.0.0.1:" + port + " (skzq.server)");
		System.setOut(new PrintStream(appOutput, true, "UTF-8"));
		// Error output goes into the same buffer, keeping the app's messages in order.
		System.setErr(System.out);
		try {
			Activity welcome = StartTest.launch();
			out.println("launcher (MAIN/LAUNCHER of the manifest): " + welcome.getClass().getName());
			Intent guideIntent = StartTest.next(welcome);
			ImageView picture = (ImageView) welcome.findViewById(R.id.welcome_img);
			out.println("  start picture " + (picture.getDrawable() != null ? "shown" : "not shown"));
			out.println("first run, the timer opens: " + guideIntent.getComponent().getClassName());
			GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class, guideIntent).setup().get();
			ViewPager pager = (ViewPager) guide.findViewById(R.id.guideView_viewPager);
			// This starts at 1 because page 0 is already shown. It stops on the last page, the one
			// that holds the enter button.
			for (int page = 1; page < pager.getAdapter().getCount(); page++) {
				pager.setCurrentItem(page);
			}
			out.println("  paged to the last of " + pager.getAdapter().getCount() + " pages, tapped enter");
			guide.findViewById(R.id.guideView_enterBtn_iv).performClick();
			Intent homeIntent = shadowOf(guide).getNextStartedActivity();
			out.println("the guide opens: " + homeIntent.getComponent().getClassName());
			MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class, homeIntent).setup().get();
			ViewGroup bar = (ViewGroup) home.findViewById(R.id.mainHome_navigationBar_ll);
			// The channel bar fills from the server's answer. This waits until it holds more than
			// two views, and fails after about 10 s.
			TestServer.waitFor(() -> bar.getChildCount() > 2);
			// the first channel's page fills from the server: give it up to about 3 s
			for (int i = 0; i < 75 && texts(page(), new ArrayList<String>()).size() < 2; i++) {
				// Both clocks move. The looper's clock runs posted work, and real time lets the
				// HTTP thread answer. Unlike waitFor, running out of turns does not fail the test.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
			out.println("  channel tabs: " + String.join(" | ", texts(bar, new ArrayList<String>())));
			out.println("  footer tabs: "
					+ String.join(" | ", texts(home.findViewById(R.id.commonMenuFoot_home_ll).getParent(), new ArrayList<String>())));
			out.println("  page of the first channel: " + String.join(" | ", texts(page(), new ArrayList<String>())));
		} catch (Throwable e) {
			// Captured app output is shown only on failure, and the rethrow keeps the test failed.
			out.println(appOutput.toString("UTF-8"));
			throw e;
		} finally {
			// The streams are restored even after a failure, so later tests print normally.
			System.setOut(out);
			System.setErr(err);
		}
	}

	/** The page of the home screen's pager that is shown. */
	private static View page() {
		ViewPager pager = MainHomeActivity.viewPager;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge matches the pager's scroll offset.
			// Hidden children are skipped.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getChildAt(i).isShown()) {
				return pager.getChildAt(i);
			}
		}
		// If no child matches, the whole pager is searched.
		return pager;
	}

	/** The texts of the shown TextViews in the view, in order. */
	private static List<String> texts(Object view, List<String> found) {
		// Empty texts are left out, and line breaks become spaces so each text fits on one line of
		// the report. A hidden group is skipped along with everything inside it.
		if (view instanceof TextView && ((TextView) view).isShown() && ((TextView) view).getText().length() > 0) {
			found.add(((TextView) view).getText().toString().replace('\n', ' '));
		} else if (view instanceof ViewGroup && ((ViewGroup) view).isShown()) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}
}
