package com.app.skzq;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.os.Looper;

/**
 * Test helper (not a test): starts the replacement server (stubs/server, skzqserver.Server) once per JVM on
 * a free port and points the app at it (system property skzq.server); the app's HTTP answers arrive on the
 * main looper, which {@link #waitFor} idles.
 */
public class TestServer {

	private static int port;

	/** Starts the server the first time; call it before the app builds an address (e.g. in @Before). */
	public static synchronized int start() {
		if (port == 0) {
			try {
				port = skzqserver.Server.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("skzq.server", "http://127.0.0.1:" + port);
		}
		return port;
	}

	/** Idles the main looper until cond holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
