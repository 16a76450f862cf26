package com.app.skzq.bean;

import java.io.Serializable;

/**
 * A prize of the shop. type 0 is paid with points (integral), 1 with cards (cardIds and
 * cardImgAddress, comma-separated in the same order); prizeType 0 is a real good, 1 a virtual one.
 */
public class TPrizeExchange implements Serializable {
	private static final long serialVersionUID = 1L;

	private String prizeExchangeId;// 兑换奖品id
	private String prizeName;// 奖品名称
	private String title;// 标题
	private String summary;// 描述
	private String imgAddress;// 奖品图片
	private int type;// 兑换方式 0.积分 1.卡牌
	private int prizeType;// 奖品类型 0.实物 1.虚拟
	private int integral;// 所需积分
	private String cardIds;// 所需卡牌id
	private String cardImgAddress;// 所需卡牌图片
	private int isBigPrize;// 是否大奖 1.是

	public String getPrizeExchangeId() {
		return prizeExchangeId;
	}

	public void setPrizeExchangeId(String prizeExchangeId) {
		this.prizeExchangeId = prizeExchangeId;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrizeType() {
		return prizeType;
	}

	public void setPrizeType(int prizeType) {
		this.prizeType = prizeType;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getCardIds() {
		return cardIds;
	}

	public void setCardIds(String cardIds) {
		this.cardIds = cardIds;
	}

	public String getCardImgAddress() {
		return cardImgAddress;
	}

	public void setCardImgAddress(String cardImgAddress) {
		this.cardImgAddress = cardImgAddress;
	}

	public int getIsBigPrize() {
		return isBigPrize;
	}

	public void setIsBigPrize(int isBigPrize) {
		this.isBigPrize = isBigPrize;
	}
}
