package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb (served by no registry): the signed-in account of a {@link Platform},
 * filled by Platform.authorize(); all null before that. Only the getters the app calls.
 */
public class PlatformDb {

	String userId;
	String userName;
	String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
