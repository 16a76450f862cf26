package com.app.skzq.util;

import android.content.Context;
import android.content.SharedPreferences;

/****
 * 本地字符串键值存储
 * 
 */
public class SharedPreferencesUtil {
	private static SharedPreferences sharedPreferences;
	private static SharedPreferences.Editor editor;
	/**
	 * Every key lives in one file named skzq_xml, private to the app.
	 */
	private static String preferences = "skzq_xml";

	/** 插入方法 **/
	public static void save(Context context, String key, String value) {
		editor = context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk synchronously and blocks the calling thread.
		editor.commit();
	}

	/** 获取方法 **/
	public static String search(Context context, String key) {
		sharedPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
		// A missing key returns an empty string, never null.
		return sharedPreferences.getString(key, "");
	}

}
