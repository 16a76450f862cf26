package com.example.android_xw_toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Small replacement of the NewToast library (served by no registry): {@link #makeText} makes a plain
 * android Toast with the text given; the duration, given in milliseconds, becomes Toast.LENGTH_SHORT
 * (up to 2 s) or Toast.LENGTH_LONG (longer), the two lengths a Toast has. No custom look.
 */
public class NewToast {

	private final Toast toast;

	private NewToast(Toast toast) {
		this.toast = toast;
	}

	public static NewToast makeText(Context context, CharSequence text, int durationMillis) {
		int length = durationMillis <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
		return new NewToast(Toast.makeText(context, text, length));
	}

	public void show() {
		toast.show();
	}
}
