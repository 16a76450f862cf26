package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (the 6.x API the app calls is served by no registry): every
 * member the app calls is here and does nothing. It records, stores and sends nothing.
 */
public class MobclickAgent {

	/** Stand-in for the agent's start configuration (app key and channel); it keeps nothing. */
	public static class UMAnalyticsConfig {
		public UMAnalyticsConfig(Context context, String appkey, String channelId) {
		}
	}

	public static void startWithConfigure(UMAnalyticsConfig config) {
	}

	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String puid) {
	}

	public static void onProfileSignIn(String provider, String puid) {
	}

	public static void onProfileSignOff() {
	}
}
