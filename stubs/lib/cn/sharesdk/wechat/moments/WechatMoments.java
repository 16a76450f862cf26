package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK's WechatMoments platform class (served by no registry): only its NAME, the key that
 * ShareSDK.getPlatform and OnekeyShare.setPlatform take.
 */
public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
