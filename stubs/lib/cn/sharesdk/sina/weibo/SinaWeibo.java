package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK's SinaWeibo platform class (served by no registry): only its NAME, the key that
 * ShareSDK.getPlatform and OnekeyShare.setPlatform take.
 */
public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
