package com.app.skzq.bean;

import java.io.Serializable;

/**
 * A quiz. content holds the questions, "|" between questions, each "title#option#...#type"
 * (type 0 single, 1 multiple choice); answer holds the right options in the same layout.
 */
public class TGuessing implements Serializable {
	private static final long serialVersionUID = 1L;

	private String guessingId;// 竞猜id
	private String title;// 标题
	private String summary;// 描述
	private String imgAddress;// 图片地址
	private String content;// 题目
	private String answer;// 答案
	private int prizeNum;// 中奖人数
	private int prizeType;// 奖品类型

	public String getGuessingId() {
		return guessingId;
	}

	public void setGuessingId(String guessingId) {
		this.guessingId = guessingId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getPrizeNum() {
		return prizeNum;
	}

	public void setPrizeNum(int prizeNum) {
		this.prizeNum = prizeNum;
	}

	public int getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}
}
