package com.app.skzq.bean;

import java.io.Serializable;

/**
 * The user's sign-in record: sign holds one "|"-ended slot per day since the start, "1" signed,
 * "0" not.
 */
public class TUserSign implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sign;// 签到记录

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
