package com.app.skzq.bean;

/**
 * A home channel as the server lists it (user_getAllNavigation): content is the channel id that
 * is sent as POSTBARID.
 */
public class TNavigation {
	private String name;// 频道名称
	private String content;// 频道id

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
