package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * One activity of the Discover tab. type: 1 guessing, 2 lucky draw, 3 prize shop, 4 guess the score,
 * 5 mini-game. Passed between screens as extra "find".
 */
public class TFind implements Serializable {
	/**
	 * Needed because the object travels between screens as extra "find".
	 */
	private static final long serialVersionUID = 1L;

	private String findId;// 发现id
	private String title;// 标题
	private String imgAddress;// 图片地址
	/**
	 * 1 guessing, 2 lucky draw, 3 prize shop, 4 guess the score, 5 mini-game.
	 */
	private int type;// 类型 1.竞猜 2.抽奖 3.商城 4.猜比分 5.小游戏
	/**
	 * The dates travel inside the serialized object along with the other fields.
	 */
	private Date startDate;// 开始时间
	private Date endDate;// 结束时间

	public String getFindId() {
		return findId;
	}

	public void setFindId(String findId) {
		this.findId = findId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
