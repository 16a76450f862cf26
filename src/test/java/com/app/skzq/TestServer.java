package com.app.skzq;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

/**
 * Test helper (not a test): starts the replacement server (stubs/server, skzqserver.Server) once per JVM on
 * a free port and points the app at it (system property skzq.server); the app's HTTP answers arrive on the
 * main looper, which {@link #waitFor} runs while the clock moves on. Frames come with the clock, as on a
 * phone: some screens set a picture's height on every layout pass, which asks for the next frame at once.
 */
public class TestServer {

	private static int port;

	/** Starts the server the first time; call it before the app builds an address (e.g. in @Before). */
	public static synchronized int start() {
		// This runs on every call, not only the first, so frames arrive only as idleFor moves the
		// clock.
		ShadowChoreographer.setPaused(true);
		// port stays 0 until the first start. Later calls reuse that server and the property
		// already set.
		if (port == 0) {
			try {
				port = skzqserver.Server.start(0);
			} catch (java.io.IOException e) {
				// Wrapping the exception keeps callers such as @Before methods free of a throws
				// clause.
				throw new IllegalStateException(e);
			}
			System.setProperty("skzq.server", "http://127.0.0.1:" + port);
		}
		return port;
	}

	/**
	 * Runs the main looper until every request the app has made so far has been answered and the answer
	 * handled: the HTTP stand-in asks on a thread of its own ("FinalHttp post") and posts the answer before the
	 * thread ends. For answers that leave the screen as it was (a check that finds nothing, an empty list).
	 */
	public static void waitForAnswers() {
		// The name must match the HTTP thread's name exactly, or this returns at once.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("FinalHttp post")));
		waitFor(() -> true); // the answers of the threads that ended last
	}

	/** Runs the main looper, 20 ms of its clock at a time, until cond holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		waitFor(cond, 10);
	}

	/** The same, failing after about the seconds given. */
	public static void waitFor(BooleanSupplier cond, int seconds) {
		// The deadline uses wall-clock time, not the looper's clock. The 1000L keeps the product a
		// long.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			// The looper runs before the first check, so even a condition that already holds gets
			// one 20 ms pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within " + seconds + " s");
			}
			try {
				// Real sleep gives the server and the HTTP threads time to answer.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Sets the phone's network connection (null: none); the one it had. */
	public static NetworkInfo network(NetworkInfo to) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo was = cm.getActiveNetworkInfo();
		// Passing null leaves the phone with no connection. Callers can restore the old one with
		// the value returned.
		shadowOf(cm).setActiveNetworkInfo(to);
		return was;
	}

	/** Runs the action with the app pointed where no server listens, so that the requests it makes fail. */
	public static void unanswered(Runnable action) {
		String server = System.getProperty("skzq.server");
		// start() must have run first. System.setProperty throws on a null value, so restoring an
		// unset property would fail.
		System.setProperty("skzq.server", "http://127.0.0.1:1");
		try {
			action.run();
		} finally {
			System.setProperty("skzq.server", server);
		}
	}
}
