package com.app.skzq.bean;

/**
 * Banner of the home page (carousel_getCarousels). type 0 opens a news post, 1 a circle post;
 * number is the id of that post.
 */
public class TCarousel {
	private String imgAddress;// 图片地址
	private String title;// 标题
	/**
	 * This is the id of the post to open. Its kind is given by type.
	 */
	private String number;// 帖子id
	/**
	 * 0 opens it as a news post; 1 opens it as a circle post.
	 */
	private int type;// 类型 0.资讯 1.圈子

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
