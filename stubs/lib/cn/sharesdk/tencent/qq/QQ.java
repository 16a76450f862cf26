package cn.sharesdk.tencent.qq;

/**
 * Stand-in for ShareSDK's QQ platform class (served by no registry): only its NAME, the key that
 * ShareSDK.getPlatform and OnekeyShare.setPlatform take.
 */
public class QQ {

	public static final String NAME = "QQ";
}
