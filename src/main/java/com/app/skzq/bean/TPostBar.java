package com.app.skzq.bean;

/**
 * A circle (postBar_getTPostBar). The sign-in page keeps it and opens the circle page with its name.
 */
public class TPostBar {
	private String name;// 圈子名称

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
