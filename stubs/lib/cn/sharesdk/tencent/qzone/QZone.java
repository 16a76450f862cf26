package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for ShareSDK's QZone platform class (served by no registry): only its NAME, the key that
 * ShareSDK.getPlatform and OnekeyShare.setPlatform take.
 */
public class QZone {

	public static final String NAME = "QZone";
}
