/*
 * Carries one reply as plain properties with no logic: the author's id, name and avatar, the reply
 * text, its time and a count.
 */
package com.app.skzq.bean;

import java.util.Date;

/**
 * A reply to a post. content is HTML with emoji tags (see EmojiUtil).
 */
public class TReply {
	private String userId;// 用户id
	private String userName;// 用户昵称
	private String userLogo;// 用户头像
	/**
	 * Stored exactly as received; this class turns no emoji tags into pictures.
	 */
	private String content;// 内容
	private Date replyDate;// 回复时间
	/**
	 * A boxed Integer, unlike the int counts of the other beans, so it is null when unset, and
	 * unboxing it into an int would then throw.
	 */
	private Integer talkNum;// 评论数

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

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getReplyDate() {
		return replyDate;
	}

	public void setReplyDate(Date replyDate) {
		this.replyDate = replyDate;
	}

	public Integer getTalkNum() {
		return talkNum;
	}

	public void setTalkNum(Integer talkNum) {
		this.talkNum = talkNum;
	}
}
