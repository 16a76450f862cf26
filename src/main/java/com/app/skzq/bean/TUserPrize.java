package com.app.skzq.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A prize the user won in the lucky draw. type: 0 real good, 1 virtual, 2 cards, 3 points;
 * an empty tel means the contact data are still to be filled in.
 */
public class TUserPrize implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userPrizeId;// 用户奖品id
	private String prizeName;// 奖品名称
	private String imgAddress;// 奖品图片
	private int type;// 类型 0.实物 1.虚拟 2.卡牌 3.积分
	private Date registerDate;// 中奖时间
	private String appName;// 昵称
	private String userName;// 姓名
	private String tel;// 电话
	private String province;// 省份
	private String city;// 城市
	private String district;// 县,区
	private String address;// 详细地址
	private String content;// 备注

	public String getUserPrizeId() {
		return userPrizeId;
	}

	public void setUserPrizeId(String userPrizeId) {
		this.userPrizeId = userPrizeId;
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

	public Date getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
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
