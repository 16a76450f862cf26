package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's Wechat platform class (served by no registry): only its NAME, the key that
 * ShareSDK.getPlatform and OnekeyShare.setPlatform take.
 */
public class Wechat {

	public static final String NAME = "Wechat";
}
