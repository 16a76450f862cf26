package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (served by no registry): a third-party sign-in service (QQ, WeChat,
 * Sina Weibo) with only the members the app calls. No client app or web page is opened:
 * {@link #authorize()} reports, on the main thread through the PlatformActionListener, the account that
 * the Java system property skzq.thirdparty.account names, as "userId|userName|iconUrl" (name and icon
 * may be left out or empty): it fills {@link #getDb()} and calls onComplete(this, ACTION_AUTHORIZING,
 * empty map). Without the property (or with an empty user id) it calls onError. It never calls onCancel
 * and reads no user info (no showUser).
 */
public class Platform {

	/** Action of an authorization; reported by {@link #authorize()}. */
	private static final int ACTION_AUTHORIZING = 1;
	/** Action of a user-info request; never reported here. */
	public static final int ACTION_USER_INFOR = 8;

	/** The setting that names the account a sign-in reports. */
	private static final String ACCOUNT_PROPERTY = "skzq.thirdparty.account";

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Chooses between the client app's single sign-on and a web page; neither exists here, so it does nothing. */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		final String account = System.getProperty(ACCOUNT_PROPERTY);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String[] parts = account == null ? new String[] { "" } : account.split("\\|", -1);
				if (parts[0].isEmpty()) {
					listener.onError(Platform.this, ACTION_AUTHORIZING,
							new Exception("no account for " + name + ": set " + ACCOUNT_PROPERTY));
					return;
				}
				db.userId = parts[0];
				db.userName = parts.length > 1 ? parts[1] : "";
				db.userIcon = parts.length > 2 ? parts[2] : "";
				listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
			}
		});
	}
}
