package com.app.skzq.bean;

/**
 * One event of a match (goal, card, substitution), built from TMatch.getImgText() by the match
 * result page; home tells the side.
 */
public class TEvent {
	private String name;// 球员名称
	/**
	 * The minute of the match at which the event happened.
	 */
	private String time;// 分钟
	private String type;// 事件类型
	/**
	 * true puts the event on the home side, false on the away side.
	 */
	private boolean home;// 是否主队

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isHome() {
		return home;
	}

	public void setHome(boolean home) {
		this.home = home;
	}
}
