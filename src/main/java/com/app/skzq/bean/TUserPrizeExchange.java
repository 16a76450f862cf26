package com.app.skzq.bean;

import java.util.Date;

/**
 * The user's record of one shop exchange: the goods exchanged (prizeType here also 2, cards) with
 * the time, the user and the delivery details.
 */
public class TUserPrizeExchange extends TPrizeExchange {
	private static final long serialVersionUID = 1L;

	private Date registerDate;// 兑换时间
	private String userId;// 用户id
	private String userName;// 姓名
	private String tel;// 电话
	private String province;// 省份
	private String city;// 城市
	private String district;// 县,区
	private String address;// 详细地址
	private String content;// 备注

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
