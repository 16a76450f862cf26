/*
 * A serializable card record with a group id, card id, group name, int id, image address and int
 * state, all reached through plain accessors.
 */
package com.app.skzq.bean;

import java.io.Serializable;

public class TCard implements Serializable {
	/**
	 * A fixed version id keeps serialized cards readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String cardGroupId;
	private String cardId;
	private String groupName;
	public int getId() {
		return id;
	}
	/**
	 * Declared between its own getter and setter. Field position does not matter in Java, and the
	 * value defaults to 0.
	 */
	private int id;
	public void setId(int id) {
		this.id = id;
	}
	private String imgAddress;
	/**
	 * An int that defaults to 0 until setState is called.
	 */
	private int state;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setImgAddress(String url) {
		this.imgAddress = url;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCardGroupId() {
		return cardGroupId;
	}

	public void setCardGroupId(String cardGroupId) {
		this.cardGroupId = cardGroupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
