package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer (served by no registry). The app shows no map, so
 * {@link #initialize(Context)} does nothing.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
