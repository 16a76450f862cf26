package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for ShareSDK's OnekeyShare (served by no registry): the share dialog, with only the setters
 * the app calls. The app registers no callback, so {@link #show(Context)} shows nothing and sends
 * nothing: it only writes the share (platform, title, text, url) to the log, tag "OnekeyShare".
 */
public class OnekeyShare {

	private String platform;
	private String title;
	private String text;
	private String url;

	public OnekeyShare() {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Ignored here; ShareSDK's share dialog sends it along.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(Context context) {
		Log.i("OnekeyShare", "share to " + platform + ": " + title + " / " + text + " / " + url);
	}
}
