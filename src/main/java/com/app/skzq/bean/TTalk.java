/*
 * Holds one listed user as four strings with plain getters and setters and no checks, so any of
 * them may be null.
 */
package com.app.skzq.bean;

/**
 * A user in a follow or fan list.
 */
public class TTalk {
	private String userId;// 用户id
	private String userName;// 用户昵称
	private String summary;// 个性签名
	/**
	 * Only an address string; nothing here loads or validates the picture.
	 */
	private String imgAddress;// 头像地址

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}
}
