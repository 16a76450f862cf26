package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry class (served by no registry): {@link #initSDK} does nothing and
 * {@link #getPlatform} gives a stand-in {@link Platform} of that name, which signs in with the account
 * the setting skzq.thirdparty.account names (see Platform.authorize).
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
