/*
 * Pairs an emoji tag string with an int held in emoji_draw, through plain getters and setters.
 */
package com.app.skzq.bean;

public class EmojiInfo {
	String emoji_tag;
	int emoji_draw;
	public String getEmoji_tag() {
		return emoji_tag;
	}
	public void setEmoji_tag(String emoji_tag) {
		this.emoji_tag = emoji_tag;
	}
	public int getEmoji_draw() {
		return emoji_draw;
	}
	public void setEmoji_draw(int emoji_draw) {
		this.emoji_draw = emoji_draw;
	}
}
