package com.app.skzq.util;

import com.app.skzq.R;

/**
 * [表情] The emoji of posts and replies, three arrays in the same order: the picture (drawable) in
 * the emoji grid, the tag that the text carries (a word in square brackets, which passes HTML
 * escaping unchanged), and the address of the same picture for an {@code <img>} in a WebView
 * (WebView reads the app's drawables under file:///android_res/).
 */
public class EmojiUtil {
	private static final String PIC = "file:///android_res/drawable/";

	public static int[] EmojiImgAddress = {
			R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04,
			R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08,
			R.drawable.emoji_09, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12,
			R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16 };

	public static String[] EmojiName = {
			"[微笑]", "[大笑]", "[偷笑]", "[害羞]",
			"[得意]", "[酷]", "[惊讶]", "[疑问]",
			"[流泪]", "[大哭]", "[发怒]", "[再见]",
			"[赞]", "[鼓掌]", "[加油]", "[足球]" };

	public static String[] EmojiPic = {
			PIC + "emoji_01.png", PIC + "emoji_02.png",
			PIC + "emoji_03.png", PIC + "emoji_04.png",
			PIC + "emoji_05.png", PIC + "emoji_06.png",
			PIC + "emoji_07.png", PIC + "emoji_08.png",
			PIC + "emoji_09.png", PIC + "emoji_10.png",
			PIC + "emoji_11.png", PIC + "emoji_12.png",
			PIC + "emoji_13.png", PIC + "emoji_14.png",
			PIC + "emoji_15.png", PIC + "emoji_16.png" };
}
