package com.app.skzq.bean;

/**
 * A card the user owns: a TCard (cardId, imgAddress, state 0 not turned yet, 1 turned) with the id of
 * the user's copy, sent as USERCARDID when it is turned.
 */
public class TUserCard extends TCard {
	private static final long serialVersionUID = 1L;
	private String userCardId;// 用户卡牌id

	public String getUserCardId() {
		return userCardId;
	}

	public void setUserCardId(String userCardId) {
		this.userCardId = userCardId;
	}
}
