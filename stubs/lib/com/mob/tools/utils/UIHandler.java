package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for mob's UIHandler (served by no registry): hands a message to a Handler.Callback on the main
 * thread, from any thread. The callback gets a message with the same what and obj. The return value
 * (always true here) tells nothing.
 */
public class UIHandler {

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		Message msg = new Message();
		msg.what = what;
		return sendMessage(msg, callback);
	}

	public static boolean sendMessage(final Message msg, final Handler.Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.handleMessage(msg);
			}
		});
		return true;
	}
}
