package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * The user's record of one shop exchange. prizeType: 0 real good, 1 virtual, 2 cards; type as in
 * TPrizeExchange.
 */
public class TUserPrizeExchange implements Serializable {
	private static final long serialVersionUID = 1L;

	private String prizeExchangeId;// 兑换奖品id
	private String prizeName;// 奖品名称
	private String imgAddress;// 奖品图片
	private int type;// 兑换方式 0.积分 1.卡牌
	private int prizeType;// 奖品类型 0.实物 1.虚拟 2.卡牌
	private int integral;// 所需积分
	private String cardIds;// 所需卡牌id
	private String cardImgAddress;// 所需卡牌图片
	private Date registerDate;// 兑换时间
	private String userId;// 用户id
	private String userName;// 姓名
	private String tel;// 电话
	private String province;// 省份
	private String city;// 城市
	private String district;// 县,区
	private String address;// 详细地址
	private String content;// 备注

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

	public Date getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}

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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
